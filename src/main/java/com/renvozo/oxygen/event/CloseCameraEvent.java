package com.renvozo.oxygen.event;

/**
 * Posted when a new camera screen starts, so that older camera screens close.
 */
public class CloseCameraEvent {
}
