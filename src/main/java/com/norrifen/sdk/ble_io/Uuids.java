/*
 * Collects GATT UUID strings. The standard ones follow the Bluetooth base form
 * 0000xxxx-0000-1000-8000-00805F9B34FB, with a 16-bit ID in the first group.
 */
package com.norrifen.sdk.ble_io;

public class Uuids {
    // 电池
    public static final String CHAR_UUID_BATTARY_NOTIFY = "00002a19-0000-1000-8000-00805f9b34fb";

    /** 设备厂商名称 */
    public static final String DEVICE_MANUFACTURER_NAME_UUID = "00002A29-0000-1000-8000-00805F9B34FB";

    /** 设备型号 */
    public static final String DEVICE_MODEL_NUMBER_UUID = "00002A24-0000-1000-8000-00805F9B34FB";

    /** 设备固件版本 */
    public static final String DEVICE_FIRMWARE_REVISION_UUID = "00002A26-0000-1000-8000-00805F9B34FB";

    /** 设备硬件版本 */
    public static final String DEVICE_HARDWARE_REVISION_UUID = "00002A27-0000-1000-8000-00805F9B34FB";

    /**
     * The standard Client Characteristic Configuration descriptor, through which notifications or
     * indications are enabled.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * 设备名称
     */
    public static final String CHARACTERISTIC_DEVICE_NAME = "00002a00-0000-1000-8000-00805f9b34fb";


    public static final String CHARACTERISTIC_CONNECT_PARAMS = "00002a04-0000-1000-8000-00805f9b34fb";


    /**
     * Same value as BleConfig.DEVICE_INFO_UUID apart from letter case. UUID.fromString ignores
     * case, but String.equals does not, so the two match only when parsed.
     */
    public static final String SERVICE_BROADCAST = "0000180a-0000-1000-8000-00805f9b34fb";


}
