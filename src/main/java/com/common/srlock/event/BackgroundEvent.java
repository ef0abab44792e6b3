/*
 * Immutable message carrying one background type number, fixed at construction.
 */
package com.common.srlock.event;

public class BackgroundEvent {
    public final int backgroundType;

    public BackgroundEvent(int backgroundType) {
        this.backgroundType = backgroundType;
    }
}
