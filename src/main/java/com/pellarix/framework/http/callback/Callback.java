package com.pellarix.framework.http.callback;

/**
 * Receives a request's outcome; R is the response type, File in FileCallback and String in
 * StringCallback.
 */
public abstract class Callback<R> {

    /**
     * called when error occurs
     *
     * @param e exception's instance
     */
    public abstract void onError(Throwable e);

    /**
     * called when response has been received
     *
     * @param response response's instance
     */
    public abstract void onResponse(R response, long code, double speed, double progress);

    /**
     * called when receive data
     *
     * @param total     bytes in all
     * @param done      is reading finish
     */
    public abstract void onProgress(int progress,long total, boolean done);
}
