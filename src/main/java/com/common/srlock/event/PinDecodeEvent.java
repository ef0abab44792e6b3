/*
 * Immutable message carrying one PIN string, fixed when it is constructed.
 */
package com.common.srlock.event;

public class PinDecodeEvent {
    public final String pin;

    public PinDecodeEvent(String pin) {
        this.pin = pin;
    }
}
