/*
 * Supplies HttpAdapter instances; HttpManager asks it for one on each execute and release.
 */
package com.pellarix.framework.http;

public abstract class HttpAdapterFactory {

    public abstract HttpAdapter getAdapter();
}
