/*
 * Immutable message carrying one hidden-mode flag, fixed at construction.
 */
package com.common.srlock.event;

public class HiddenModeEvent {
    public final boolean hidden;

    public HiddenModeEvent(boolean hidden) {
        this.hidden = hidden;
    }
}
