/*
 * A single step run by InterceptDepatch; it must report through the given OptCallBack for the
 * chain to continue.
 */
package com.pellarix.framework.intercept;

import android.content.Context;

import com.pellarix.framework.callback.OptCallBack;

public interface ILifecycleIntercept {
    public void intercept(Context context, OptCallBack callback);
}
