/*
 * Signals, with no arguments, that DFU mode has started.
 */
package com.norrifen.sdk.ble_io;

public interface DfuModeCallback {
    void onStartDfuMode();
}
