package com.norrifen.sdk.ble_io;

/**
 * 运动数据的回调
 */
public interface SportDataCallback {

    /** 读取到的数据总条数 */
    public void onGetItemCount(final int count);

    /**
     * 每条运动数据都会回调该方法
     *
     * @param startTime 运动开始时间
     * @param endTime   运动结束时间
     * @param step      步数
     * @param distance  距离
     * @param calorie   卡路里
     * @param type      运动类型
     */
    public void onGetSportItemData(long startTime, long endTime, int step, int distance, int calorie, int type);

    /**
     * 运动数据同步完成
     */
    public void onSyncSportDataFinished();

}
