/*
 * An adapter factory that returns a new NativeHttpClient on every getAdapter call, so each request
 * and release gets its own.
 */
package com.pellarix.framework.http.adapter.mhttp;

import app.net.http.NativeHttpClient;

import com.pellarix.framework.http.HttpAdapter;
import com.pellarix.framework.http.HttpAdapterFactory;

public class MHttpAdapterFactory extends HttpAdapterFactory {

    @Override
    public HttpAdapter getAdapter() {
        return new NativeHttpClient();
    }
}
