/*
 * Holds a map of configuration entries keyed by string together with an md5 string; both are plain
 * fields set and read without checks.
 */
package com.pellarix.framework.config.delegate;

import java.util.Map;

public class ConfigData {

    private Map<String,Object> configData;
    private String md5;

    public Map<String, Object> getConfigData() {
        return configData;
    }

    public String getMd5() {
        return md5;
    }

    public void setConfigData(Map<String, Object> configData) {
        this.configData = configData;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
