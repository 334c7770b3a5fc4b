package com.melleria.config.entity;

/**
 * Comma-separated language codes that get the birth-year chooser; "all" matches every language.
 */
public class BirthyearConfig {

    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
