/*
 * Receives the outcome of a plug function call, either its result or its thrown error.
 */
package com.pellarix.framework.plug;

public interface PlugExecuteResultListener {
  void executeResult(String funcName, String plugName, String category, Object result,
      Throwable throwable);
}
