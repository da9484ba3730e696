/*
 * One argument-free callback for a successful real-time heart-rate setting, with no failure
 * method.
 */
package com.norrifen.sdk.ble_io;

/**
 * 处理开启实时心率和停止实时心率
 */

public interface RealtimeHeartRateSetupCallback {

    public void onSetRealtimeHeartRateSuccess();
}
