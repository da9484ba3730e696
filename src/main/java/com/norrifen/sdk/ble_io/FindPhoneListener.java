/*
 * Two argument-free events that start or stop finding the phone.
 */
package com.norrifen.sdk.ble_io;

public interface FindPhoneListener {
    /** 停止查找 */
    public void onStopFindPhone();

    /** 开始查找手机 */
    public void onFindPhone();

}
