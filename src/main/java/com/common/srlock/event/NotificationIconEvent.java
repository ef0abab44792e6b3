/*
 * Immutable message pairing a show flag with a position string, both fixed at construction.
 */
package com.common.srlock.event;

public class NotificationIconEvent {
    public final boolean show;
    public final String position;

    public NotificationIconEvent(boolean show, String position) {
        this.show = show;
        this.position = position;
    }
}
