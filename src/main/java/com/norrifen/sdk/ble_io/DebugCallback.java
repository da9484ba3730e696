/*
 * Single callback handing over a received string parameter.
 */
package com.norrifen.sdk.ble_io;

public interface DebugCallback {
    void onReceived(String params);
}
