/*
 * An empty base type that HttpManager's setup and builder methods accept.
 */
package com.pellarix.framework.http;

public abstract class HttpAnalysisInterceptor {
}
