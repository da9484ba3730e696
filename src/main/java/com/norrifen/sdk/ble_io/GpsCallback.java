/*
 * Receives a GPS read: the count first, one call per fix, then a finish.
 */
package com.norrifen.sdk.ble_io;

public interface GpsCallback {
    void onStartReadGps(int count);

    void onGetGps(long date, double lat, double lon, double speed, double altitude);

    void onGetGpsFinished();
}
