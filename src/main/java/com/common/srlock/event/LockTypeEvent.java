/*
 * Immutable message carrying one lock type number, fixed at construction.
 */
package com.common.srlock.event;

public class LockTypeEvent {
    public final int lockType;

    public LockTypeEvent(int lockType) {
        this.lockType = lockType;
    }
}
