/*
 * Connects Java to an HTTP client in the native scm library. createRequest gets a native task
 * handle and stores its HttpCallback under that handle, and every Set*, AddHeader and execute call
 * then takes that handle. Native code reports back through the nativeCallJBy* methods, which look
 * up the callback by handle. Only the response path removes the entry, so progress, error or
 * download reports that arrive after a response are ignored.
 */
package com.pellarix.framework.scm.http;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.http.HttpCallback;

public class NetWorkNativeManager {

  static {
    System.loadLibrary("scm");
  }

  public native boolean initHttp();

  public native void setProxyStatus(boolean ok);

  public native boolean getProxyStatus();

  /**
   * Returns a raw handle with no callback registered, so any callbacks for it find nothing;
   * createRequest registers one.
   */
  public native long CreateRequest();

  public native void AddHeader(long ptr_task, String key, String value);

  public native void SetUrl(long ptr_task, String url);

  public native void SetPort(long ptr_task, long port);

  public native void SetParams(long ptr_task, String key, String value);

  public native void SetMode(long ptr_task, int mode);

  public native void SetCookie(long ptr_task, String cookie);

  public native void SetUserAgent(long ptr_task, String Agent);

  public native void SetTimeout(long ptr_task, int timeout);

  public native void SetCustomizeParamsStr(long ptr_task, String params);

  public native void SetStorageFile(long ptr_task, String Storage_File);

  public native void SetStorageFileName(long ptr_task, String File_Name);

  public native void SetConnectTimeout(long ptr_task, int CT);

  public native void SetSyncMode(long ptr_task, int mode);

  public native void SetCookieFile(long ptr_task, String cookie_File);

  public native void release();

  public native void execute(long ptr_task);

  /**
   * ConcurrentHashMap rejects null keys and values, so passing a null callback makes createRequest
   * throw NullPointerException.
   */
  public Map<Long, HttpCallback> requests = new ConcurrentHashMap<>();

  //供C++侧 回调JAVA
  public void nativeCallJByResponseCallback(long ptr_task, String json, int nCode,
      double elapse_time, double data_len) {
    // An unknown handle is only logged here. The entry is removed only after onResponse returns,
    // so an exception thrown by onResponse leaves it in the map.
    HttpCallback requestCallBack = requests.get(ptr_task);
    if (requestCallBack != null) {

      requestCallBack.onResponse(json, nCode, elapse_time, data_len);
      requests.remove(ptr_task);
    } else {
      Log.e("matl", "~~~~~~~~~~~~~~~~~~no found req!");
    }
  }

  public void nativeCallJByProgressCallback(long ptr_task, double receive_data,
      double total_data) {
    HttpCallback requestCallBack = requests.get(ptr_task);
    if (requestCallBack != null) {
      requestCallBack.onProgress(receive_data, total_data);
    }
  }

  /**
   * Unlike the response path, this keeps the entry, so the same callback can still receive a later
   * response.
   */
  public void nativeCallJByErrorCallback(long ptr_task, String errorMessage) {
    HttpCallback requestCallBack = requests.get(ptr_task);
    if (requestCallBack != null) {
      requestCallBack.onError(errorMessage);
    }
  }

  public void nativeCallJByDownloadCallback(long ptr_task, boolean bsuccess) {
    HttpCallback requestCallBack = requests.get(ptr_task);
    if (requestCallBack != null) {
      requestCallBack.onDownload(bsuccess);
    }
  }

  public long createRequest(HttpCallback callback) {
    long taskId = CreateRequest();
    requests.put(taskId, callback);
    return taskId;
  }

  /**
   * The result of initHttp is ignored, so construction succeeds even when native setup reports
   * failure.
   */
  public NetWorkNativeManager() {
    initHttp();
  }

  public static class SingletonHolder {
    public static final NetWorkNativeManager instance = new NetWorkNativeManager();

    public static NetWorkNativeManager getInstance() {
      return instance;
    }
  }

  public static NetWorkNativeManager getInstanse() {
    return SingletonHolder.getInstance();
  }
}
