package com.norrifen.sdk.ble_io;

/**
 * Device settings read back from the band, in the order the band sends them.
 */
public interface SettingsListener {
    void onGetSettings(int height, int weight, int unitType_len_weight, int unitType_temp,
                       int scree_time, int long_sit, int is_taiwan_time_on, int taitai_start_hour,
                       int taitai_start_minute, int taitai_end_hour, int taitai_end_minute,
                       int can_do_not_disturb, int HeartRateMonitorRate);
}
