/*
 * Contract for native HTTP request callbacks: a response, progress, an error and a download
 * outcome each arrive through their own method.
 */
package app.http;

/**
 * 原生 HTTP 请求回调（NetWorkNativeManager 按请求句柄调用）
 */
public interface HttpCallback {

    void onResponse(String json, int nCode, double elapse, double dataLen);

    void onProgress(double received, double total);

    void onError(String error);

    void onDownload(boolean ok);
}
