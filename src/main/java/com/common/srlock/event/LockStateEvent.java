/*
 * Immutable message with the lock's on or off state; SRWidgetProvider posts it.
 */
package com.common.srlock.event;

public class LockStateEvent {
    public final boolean locked;

    public LockStateEvent(boolean locked) {
        this.locked = locked;
    }
}
