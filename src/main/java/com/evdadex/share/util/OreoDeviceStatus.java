/*
 * States of a device connection attempt, from scanning to connected, disconnected or failure.
 */
package com.evdadex.share.util;

public enum OreoDeviceStatus {
    SCANNING,
    CONNECTED,
    DISCONNECTED,
    UNABLE_TO_CONNECT
}
