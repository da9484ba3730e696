package com.norrifen.sdk.ble_io;

/**
 * 睡眠数据的回调
 */

public interface SleepDataCallback {
    /**
     * 总的睡眠数据
     *
     * @param count     睡眠数据条数
     * @param sleepTime 睡眠时间
     * @param sportTime 运动时间
     */
    public void onGetTotalSleepData(final int count, long sleepTime, long sportTime);

    /**
     * Called once per sleep record; type takes the SLEEP_STATE values.
     */
    public void onGetSleepItemData(final int type, long time1, long time2);

    public void onSyncSleepDataFinish();
}
