/*
 * Empty event type that carries no data; its arrival is the signal.
 */
package com.zenderen.floattube.event;

public class PlayerResetEvent {
}
