/*
 * Reports a test run as raw byte packets between start and finish events.
 */
package com.norrifen.sdk.ble_io;

public interface TestCallback {
    void onGetTestData(byte[] data);

    void onTestfinish();

    void onTestStart();
}
