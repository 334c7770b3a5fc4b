/*
 * Lazily creates its value once under a lock; a null result from create is retried on the next
 * call.
 */
package com.pellarix.framework.base;

public abstract class Singleton<T> {

    public T value;

    public final T get() {

        synchronized(this) {
            if(null == value) {
                value = create();
            }
            return value;
        }
    }

    public abstract T create();
}
