/*
 * Immutable description of one config file to fetch: its name, local directory and download
 * address.
 */
package com.melleria.config.task;

/**
 * 一个配置文件: 文件名, 本地目录(以分隔符结尾)和下载地址
 */
public class ConfigTask {

    private final String fileName;
    private final String filePath;
    private final String downloadUrl;

    /**
     * Arguments are stored without checks; null or empty values pass through to every getter.
     */
    public ConfigTask(String fileName, String filePath, String downloadUrl) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
