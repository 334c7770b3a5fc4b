/*
 * A mutable holder for one request's settings, filled by HttpManager.RequestBuilder and handed as
 * it is to an HttpAdapter's execute. The getters return the live maps, so the builder's addParam,
 * addHeader and addFile calls write straight into them.
 */
package com.pellarix.framework.http;

import com.pellarix.framework.http.Enum.HttpThreadMode;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    public String url;
    /**
     * Stays 0 unless setTimeout is called; the builder calls it only with positive values, and
     * connectTimeout follows the same rule.
     */
    public int timeout;
    public int connectTimeout;
    /**
     * The builder puts only String values here, and File values into files.
     */
    public Map<String, Object> params = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();
    public Map<String, Object> files = new HashMap<>();
    /**
     * Null until a builder method picks one; the builder writes GET, POST, POSTJSON, POSTFILE,
     * DOWNLOAD or any string passed to mode.
     */
    public String method;
    public String saveFilePath;
    public String saveFileName;
    /**
     * Null unless Async or Sync has set it to async or sync.
     */
    public String asyncMode;
    /**
     * Defaults to MAIN; setThreadMode(null) replaces it with null.
     */
    public HttpThreadMode threadMode = HttpThreadMode.MAIN;
    public String jsonBody;
    /**
     * Read through getRetryCount(); it stays 0 unless the public field is assigned.
     */
    public int retryCount;

    public String getJsonBody() {
        return jsonBody;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public String getAsyncMode() {
        return asyncMode;
    }

    public Map<String, Object> getFiles() {
        return files;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public HttpThreadMode getThreadMode() {
        return threadMode;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getMethod() {
        return method;
    }

    public void setAsyncMode(String asyncMode) {
        this.asyncMode = asyncMode;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setThreadMode(HttpThreadMode threadMode) {
        this.threadMode = threadMode;
    }

    public void setJsonBody(String jsonBody){
        this.jsonBody=jsonBody;
    }
}
