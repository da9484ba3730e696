/*
 * Receives each real-time heart-rate reading as a single int.
 */
package com.norrifen.sdk.ble_io;

/**
 * 实时心率回调
 */
public interface RealtimeRateTestListener {

    public void onGetRealtimeRateTestData(int rate);
}
