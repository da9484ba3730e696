package com.norrifen.sdk.ble_io;

/**
 * Device settings read back from the band, in the order the band sends them.
 */
public interface SettingsListener {
    void onGetSettings(int height, int weight, int unitType_len_weight, int unitType_temp,
                       int screen_time, int long_sit, int is_upwrist_on, int upwrist_start_hour,
                       int upwrist_start_minute, int upwrist_end_hour, int upwrist_end_minute,
                       int can_do_not_disturb, int HeartRateMonitorRate);
}
