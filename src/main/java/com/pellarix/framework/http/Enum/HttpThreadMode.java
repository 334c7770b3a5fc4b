/*
 * The two thread modes a request can name; RequestParams defaults to MAIN.
 */
package com.pellarix.framework.http.Enum;

public enum HttpThreadMode {
    MAIN, BACKGROUND
}
