/*
 * A String-response callback with an empty onProgress, which leaves subclasses to implement only
 * onError and onResponse.
 */
package com.pellarix.framework.http.callback;

/***
 * 回调接口
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public void onProgress( int progress, long total, boolean done) {

    }
}
