package com.norrifen.sdk.ble_io;

/**
 * 计步数据的回调
 */
public interface StepDataCallback {
    /** 当总的计步数据 */
    public void onGetTotalStepData(final int count, final int step, final int distance, final int calorie, final int sportTime);

    /** 条数的计步数据 */
    public void onGetStepItemData(long time, int step, int distance, int calorie, int runTime, int runStep, int runDistance, int runCalorie);

    /** 实时计步数据 */
    public void onGetRealtimeStepData(int step, int distance, int calorie);

    /** 计步数据同步完毕 */
    public void onSyncStepDataFinished();
}
