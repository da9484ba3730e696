/*
 * Reports the result of a time sync, with one method for success and one for error.
 */
package com.norrifen.sdk.ble_io;

/**
 * 处理时间同步回调
 *
 */

public interface SyncTimeCallback {

    public void onSyncTimeSuccess();
    public void onSyncTimeError();
}
