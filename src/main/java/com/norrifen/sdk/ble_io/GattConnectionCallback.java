package com.norrifen.sdk.ble_io;

/**
 * Gatt连接回调
 *
 */

public interface GattConnectionCallback {

    /** GattServer连接成功 */
    public void onConnectSuccess();

    /** GattServer断开连接 */
    public void onDisconnected();

    /** GattServer连接失败 */
    public void onConnectFaild();
}
