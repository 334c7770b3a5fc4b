/*
 * Adapts the HttpCallback methods onto abstract handle methods, passing most values straight
 * through and turning the received and total progress pair into a percentage.
 */
package callback;

import app.http.HttpCallback;

/**
 * 把原生回调 HttpCallback 转成 handleXxx 形式
 */
public abstract class ResponseCallback implements HttpCallback {

    public abstract void handleResponse(String response, long code, double connectTimes, double totleTimes);

    public abstract void handleError(String error);

    public abstract void handleProgress(double total, double progress);

    public abstract void handleComplete(boolean isSuccess);

    @Override
    public void onResponse(String json, int nCode, double elapse, double dataLen) {
        // The int code is widened to long, and elapse and dataLen fill the third and fourth
        // parameters in that order.
        handleResponse(json, nCode, elapse, dataLen);
    }

    /**
     * progress 为百分比
     */
    @Override
    public void onProgress(double received, double total) {
        // The total goes first, then the percentage: received 250 of total 1000 gives
        // handleProgress(1000, 25.0). A total of zero or less gives 0, so the percentage is never
        // infinite or NaN.
        handleProgress(total, total > 0 ? received * 100 / total : 0);
    }

    @Override
    public void onError(String error) {
        handleError(error);
    }

    @Override
    public void onDownload(boolean ok) {
        handleComplete(ok);
    }
}
