/*
 * Plain holder for three String values, two named as URLs and one as a corporate name; each field
 * is null until set and is returned exactly as stored, with no validation.
 */
package com.melleria.config.entity;

public class AccountConfig {
    private String destroyAccountUrl;
    private String cancelDestroyUrl;
    private String corporateName;

    public String getDestroyAccountUrl() {
        return destroyAccountUrl;
    }

    public void setDestroyAccountUrl(String destroyAccountUrl) {
        this.destroyAccountUrl = destroyAccountUrl;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public String getCancelDestroyUrl() {
        return cancelDestroyUrl;
    }

    public void setCancelDestroyUrl(String cancelDestroyUrl) {
        this.cancelDestroyUrl = cancelDestroyUrl;
    }
}
