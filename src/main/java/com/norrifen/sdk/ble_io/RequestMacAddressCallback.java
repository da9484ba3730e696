/*
 * Delivers the device's MAC address as a raw byte array.
 */
package com.norrifen.sdk.ble_io;

public interface RequestMacAddressCallback {
    public void onReceiveMacAddress(byte[] address);
}
