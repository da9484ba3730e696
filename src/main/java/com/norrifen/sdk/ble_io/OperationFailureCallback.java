/*
 * Tells why an operation could not run: no connection, Bluetooth off, or no BLE support.
 */
package com.norrifen.sdk.ble_io;

public interface OperationFailureCallback {
    public void onFaildBecauseBleUnconnect();

    public void onFaildBecauseBleIsOff();

    public void onFaildBecauseUnsupportBle();
}
