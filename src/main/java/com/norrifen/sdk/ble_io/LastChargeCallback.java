/*
 * Single callback delivering the time of the last charge as a long.
 */
package com.norrifen.sdk.ble_io;

public interface LastChargeCallback {
    /** 获取到上次充电时间 */
    public void onGetLastChargeTime(long time);
}
