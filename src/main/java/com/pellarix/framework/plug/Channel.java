/*
 * Base for channel integrations. Each one registers with the shared AndroidLifeSubject before the
 * subclass constructor body runs, and its init runs when that subject dispatches onCreate.
 */
package com.pellarix.framework.plug;

import android.app.Application;
import android.content.Context;

import pelrivex.AbstractLifecycleListener;
import pelrivex.AppInitializer;

public abstract class Channel extends AbstractLifecycleListener implements AppInitializer {

  public Channel() {
    AndroidLifeSubject.getInstanse().addListener(this);
  }

  @Override public abstract void init(Context hostContext);
  @Override public abstract void initOnApplication( Application mainApplication);

  @Override
  public void onCreate(Context context) {
    init(context);
  }

}
