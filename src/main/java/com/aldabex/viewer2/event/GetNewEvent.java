/*
 * Carries no data; its type alone serves as the signal.
 */
package com.aldabex.viewer2.event;

public class GetNewEvent {

    public GetNewEvent() {
    }
}
