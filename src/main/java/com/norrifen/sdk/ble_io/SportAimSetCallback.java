/*
 * Reports in one boolean whether setting the sport aim succeeded.
 */
package com.norrifen.sdk.ble_io;

public interface SportAimSetCallback {
    public void onResult(boolean success);
}
