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
     * @param startIndex 运动开始从0开始的索引
     * @param endIndex   运动结束从0开始的索引
     * @param type       运动类型
     * @param timeHeart  运动时间
     * @param calorie    卡路里
     * @param distance   距离
     */
    public void onGetSportItemData(long startIndex, long endIndex, int type, int timeHeart, int calorie, int distance);

    /**
     * 运动数据同步完成
     */
    public void onSyncSportDataFinished();

}
