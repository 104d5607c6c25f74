/*
 * An immutable EventBus message whose only content is the int code given at construction.
 */
package com.brarinix.zoemob.api.events;

/**
 * EventBus event asking for, or reporting on, a sync. The type tells which (e.g. 3 check-ins sent,
 * 4 check-in sync failed, 5 send the answered forms).
 */
public final class SyncRequestEvent {

  private final int type;

  public SyncRequestEvent(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
