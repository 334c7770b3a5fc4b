/*
 * Base for plugins. Each instance registers with the shared AndroidLifeSubject in its constructor,
 * and its onCreate passes the dispatched context to the subclass's init. Name and priority are
 * plain settable fields that stay null and 0 until a setter runs.
 */
package com.pellarix.framework.plug;

import android.app.Application;
import android.content.Context;

import pelrivex.AbstractLifecycleListener;
import pelrivex.AppInitializer;

public abstract class Plug extends AbstractLifecycleListener implements AppInitializer {

  private String plugName;

  private int priority;

  public Plug() {
    AndroidLifeSubject.getInstanse().addListener(this);
  }

  public String getPlugName() {
    return plugName;
  }

  public int getPriority() {
    return priority;
  }

  @Override
  public void onCreate(Context context) {
    init(context);
  }

  public void setPlugName(String plugName) {
    this.plugName = plugName;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  @Override public abstract void init(Context hostContext);
  @Override public abstract void initOnApplication( Application mainApplication);
}
