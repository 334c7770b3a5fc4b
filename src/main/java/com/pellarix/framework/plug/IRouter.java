/*
 * Contract for invoking a named function, either reporting through a callback or returning its
 * result.
 */
package com.pellarix.framework.plug;

import com.pellarix.framework.callback.OptCallBack;

public interface IRouter {

  void executeSDKFuncAsync(OptCallBack callback, String funcName, Object... args);

  Object executeSDKFuncSync(String funcName, Object... args);
}
