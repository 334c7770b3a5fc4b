package com.melleria.config.entity;

/**
 * The default language code; "system" means the device language.
 */
public class LocalizationConfig {

    private String defaultLanguage;

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }
}
