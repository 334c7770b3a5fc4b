/*
 * Reports a completed result with optional extra values, or a failure.
 */
package com.pellarix.framework.callback;

public interface OptCallBack<T> {

    void onComplete(T result,Object... ext);

    void onError(Throwable throwable);
}
