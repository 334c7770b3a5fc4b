/*
 * The contract an HTTP backend meets: run one request with its callback, and release.
 */
package com.pellarix.framework.http;

import com.pellarix.framework.http.callback.Callback;

public interface HttpAdapter {
    void release();
    void execute(RequestParams params, Callback callback);
}
