/*
 * Forwards Android lifecycle and result callbacks to every listener in the list inherited from
 * LifecycleDispatcher. Each override logs the event through MLog, then calls the same method on
 * each registered AbstractLifecycleListener in the list's iteration order, passing the arguments
 * through unchanged. Plug and Channel add themselves to the shared instance from their
 * constructors, so a dispatched event reaches every plug and channel built before it. No override
 * catches exceptions, so a listener that throws stops delivery to the listeners after it.
 */
package com.pellarix.framework.plug;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.pellarix.framework.log.MLog;

import pelrivex.AbstractLifecycleListener;
import pelrivex.LifecycleCallbacks;
import pelrivex.LifecycleDispatcher;

/**
 * Both the dispatcher that owns the listener list and a LifecycleCallbacks receiver, so the host
 * can call it directly as its lifecycle sink.
 */
public class AndroidLifeSubject extends LifecycleDispatcher implements LifecycleCallbacks {

  public AndroidLifeSubject() {
    super();
  }

  /**
   * The JVM initializes this holder class only on first access, so the shared instance is built
   * lazily and once, even when first calls arrive concurrently.
   */
  public static class SingletonHolder {
    public static final AndroidLifeSubject instance = new AndroidLifeSubject();

    public static AndroidLifeSubject getInstance() {
      return instance;
    }
  }

  /**
   * Plug and Channel constructors call this to register themselves with the shared instance.
   */
  public static AndroidLifeSubject getInstanse() {
    return SingletonHolder.getInstance();
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    MLog.d("==========onActivityResult=========");
    for (AbstractLifecycleListener l : listeners) {
      l.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    MLog.d("==========onConfigurationChanged=========");
    for (AbstractLifecycleListener l : listeners) {
      l.onConfigurationChanged(newConfig);
    }
  }

  /**
   * Plug and Channel listeners respond by calling their own init with this same context.
   */
  @Override
  public void onCreate(Context context) {
    MLog.d("==========onCreate=========");
    for (AbstractLifecycleListener l : listeners) {
      l.onCreate(context);
    }
  }

  @Override
  public void onDestroy() {
    MLog.d("==========onDestroy=========");
    for (AbstractLifecycleListener l : listeners) {
      l.onDestroy();
    }
  }

  @Override
  public void onNewIntent(final Intent intent) {

    MLog.d("==========onNewIntent=========");
    for (AbstractLifecycleListener l : listeners) {
      l.onNewIntent(intent);
    }
  }

  @Override
  public void onPause() {
    MLog.d("==========onPause=========");
    for (AbstractLifecycleListener l : listeners) {
      l.onPause();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    MLog.d("==========onRequestPermissionsResult=========");
    for (AbstractLifecycleListener l : listeners) {
      l.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onRestart() {
    MLog.d("==========onRestart=========");
    for (AbstractLifecycleListener l : listeners) {
      l.onRestart();
    }
  }

  @Override
  public void onResume() {
    MLog.d("==========onResume=========");
    for (AbstractLifecycleListener l : listeners) {
      l.onResume();
    }
  }

  @Override
  public void onStart() {
    MLog.d("==========onStart=========");
    for (AbstractLifecycleListener l : listeners) {
      l.onStart();
    }
  }

  @Override
  public void onStop() {
    MLog.d("==========onStop=========");

    for (AbstractLifecycleListener l : listeners) {
      l.onStop();
    }
  }
}
