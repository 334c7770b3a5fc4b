/*
 * String constants for plug call outcomes: a missing plug, missing parameters, a missing method,
 * or a generic error.
 */
package com.pellarix.framework.plug;

public  class PlugResultStatus{
  public  static final String NO_FOUND_PLUG="no_found_plug";
  public  static final String NO_FOUND_PARAMS="no_found_params";
  public  static final String NO_FOUND_METHOD="no_found_method";
  public  static final String ERROR="ERROR";
}
