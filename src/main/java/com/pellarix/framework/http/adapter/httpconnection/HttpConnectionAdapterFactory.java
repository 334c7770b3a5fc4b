/*
 * An adapter factory that returns a new RequestDispatcher on every getAdapter call, so no two
 * requests share an adapter.
 */
package com.pellarix.framework.http.adapter.httpconnection;

import com.pellarix.framework.http.HttpAdapter;
import com.pellarix.framework.http.HttpAdapterFactory;

import httpclient.RequestDispatcher;

public class HttpConnectionAdapterFactory extends HttpAdapterFactory {

    @Override
    public HttpAdapter getAdapter() {
        return new RequestDispatcher();
    }
}
