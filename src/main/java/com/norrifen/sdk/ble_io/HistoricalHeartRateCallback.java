/*
 * Receives a heart-rate history sync: a total count, then one call per record with date and rate,
 * then a finish with a count.
 */
package com.norrifen.sdk.ble_io;

public interface HistoricalHeartRateCallback {
    /** 总的实时数据数量 */
    public void onGetTotalRealtimeHeartRateData(int totalCount);

    /** 实时心率的数据 */
    public void onGetRealtimeHeartRateItemData(long date, int heartRate);

    public void onSyncRealtimeHeartRateFinished(int count);
}
