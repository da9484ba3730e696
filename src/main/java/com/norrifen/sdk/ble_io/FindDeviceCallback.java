package com.norrifen.sdk.ble_io;

/**
 * 查找手表回调
 */

public interface FindDeviceCallback {
    /** 停止查找手表 */
    public void onStopFindDevice();
}
