/*
 * Same three methods and signatures as the historical heart-rate callback, kept separate for the
 * sport history sync.
 */
package com.norrifen.sdk.ble_io;

public interface HistoricalSportHeartRateCallback {
    /** 总的实时数据数量 */
    public void onGetTotalRealtimeHeartRateData(int totalCount);

    /** 实时心率的数据 */
    public void onGetRealtimeHeartRateItemData(long date, int heartRate);

    public void onSyncRealtimeHeartRateFinished(int count);
}
