/*
 * Signals, with no arguments, that user info has been set.
 */
package com.norrifen.sdk.ble_io;

public interface UserInfoSetCallback {
    public void onUserInfoIsSet();
}
