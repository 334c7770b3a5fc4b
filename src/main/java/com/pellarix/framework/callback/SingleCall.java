/*
 * Receives one value of type T through a single callback method.
 */
package com.pellarix.framework.callback;

public interface SingleCall<T> {

    void call(T value);
}
