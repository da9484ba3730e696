package com.norrifen.sdk.ble_io;

/**
 * 睡眠数据的回调
 */

public interface SleepDataCallback {
    /**
     * 总的睡眠数据
     *
     * @param startIndex 从0开始的索引
     * @param endIndex   最后一条睡眠数据的索引
     */
    public void onGetTotalSleepData(final int count, long startIndex, long endIndex);

    /**
     * Called once per sleep record; type takes the SLEEP_STATE values.
     */
    public void onGetSleepItemData(final int count, long date, long type);

    public void onSyncSleepDataFinish();
}
