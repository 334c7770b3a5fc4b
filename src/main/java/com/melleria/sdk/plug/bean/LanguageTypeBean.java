package com.melleria.sdk.plug.bean;

/**
 * One entry of the language list sent to the game: {code, name}.
 */
public class LanguageTypeBean {

    private String code;
    private String name;

    public LanguageTypeBean(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
