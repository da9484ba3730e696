/*
 * Holds the GATT UUID strings and one-byte command codes of the device protocol as constants, with
 * no logic. Custom services share the form 0a10cbNN-0000-0000-00cb-075582842602: the service takes
 * the NN that ends in 0, and its characteristics count up from it. Command codes run from 0x0f to
 * 0x7f, so each fits a signed byte as a positive value.
 */
package com.norrifen.sdk.ble_io;

public class BleConfig {
    /** 设备其他信息服务 */
    public static final String DEVICE_INFO_UUID = "0000180A-0000-1000-8000-00805F9B34FB";

    /** 设备厂商名称 */
    public static final String DEVICE_MANUFACTURER_NAME_UUID = "00002A29-0000-1000-8000-00805F9B34FB";

    /** 设备型号 */
    public static final String DEVICE_MODEL_NUMBER_UUID = "00002A24-0000-1000-8000-00805F9B34FB";

    /** 设备固件版本 */
    public static final String DEVICE_FIRMWARE_REVISION_UUID = "00002A26-0000-1000-8000-00805F9B34FB";

    /** 设备硬件版本 */
    public static final String DEVICE_HARDWARE_REVISION_UUID = "00002A27-0000-1000-8000-00805F9B34FB";

    /** 实时数据 */
    public static final String RT_DATA_SERVICE_UUID = "0a10cb00-0000-0000-00cb-075582842602";
    /**
     * TX is cb01 and RX is cb02, under service cb00.
     */
    public static final String RT_DATA_TX_CHAR_UUID = "0a10cb01-0000-0000-00cb-075582842602";
    public static final String RT_DATA_RX_CHAR_UUID = "0a10cb02-0000-0000-00cb-075582842602";

    /** 命令服务 */
    public static final String SETTING_SERVICE_UUID = "0a10cb10-0000-0000-00cb-075582842602";
    public static final String SETTING_TX_CHAR_UUID = "0a10cb11-0000-0000-00cb-075582842602";
    public static final String SETTING_RX_CHAR_UUID = "0a10cb12-0000-0000-00cb-075582842602";

    /**
     * A second TX/RX pair, cb13 and cb14, under the cb10 setting service after cb11 and cb12.
     */
    public static final String SETTING_NOTICE_TX_CHAR_UUID = "0a10cb13-0000-0000-00cb-075582842602";
    public static final String SETTING_NOTICE_RX_CHAR_UUID = "0a10cb14-0000-0000-00cb-075582842602";

    /** 电池电量通知 */

    public static final String DEFAULT_CHANEL_BATTARY_NOTIFY_CHAR_UUID = "00002a19-0000-1000-8000-00805f9b34fb";

    /**
     * Service cb20 carries the step pair cb21/cb22, the sleep pair cb23/cb24 and the GPS pair
     * cb25/cb26.
     */
    public static final String DATA_SERVICE_UUID = "0a10cb20-0000-0000-00cb-075582842602";
    public static final String DATA_STEP_TX_UUID = "0a10cb21-0000-0000-00cb-075582842602";
    public static final String DATA_STEP_RX_UUID = "0a10cb22-0000-0000-00cb-075582842602";

    public static final String DATA_SLEEP_TX_UUID = "0a10cb23-0000-0000-00cb-075582842602";
    public static final String DATA_SLEEP_RX_UUID = "0a10cb24-0000-0000-00cb-075582842602";

    // gps
    public static final String DATA_GPS_R = "0a10cb25-0000-0000-00cb-075582842602";
    /**
     * W is cb26, directly after R at cb25 in the cb2x block.
     */
    public static final String DATA_GPS_W = "0a10cb26-0000-0000-00cb-075582842602";


    /** 心率数据服务 */
    public static final String HEART_SERVICE_UUID = "0a10cb30-0000-0000-00cb-075582842602";
    /**
     * Heart service cb30 carries four characteristics, cb31 to cb34, in TX/RX pairs.
     */
    public static final String HEART_TX_UUID = "0a10cb31-0000-0000-00cb-075582842602";
    public static final String HEART_RX_UUID = "0a10cb32-0000-0000-00cb-075582842602";
    public static final String HEARTTIME_TX_UUID = "0a10cb33-0000-0000-00cb-075582842602";
    public static final String HEARTTIME_RX_UUID = "0a10cb34-0000-0000-00cb-075582842602";




    public static final int BT_RT_STEP_INFO = 0x10;

    /** 系统部分 */
    public static final int BT_CMD_SET_TIME = 0x20;
    public static final int BT_CMD_SET_USER_INFO = 0x21;
    public static final int BT_CMD_SET_OWNER_INFO = 0x23;
    public static final int BT_CMD_RESET = 0x24;
    public static final int BT_CMD_VIBRATE = 0x25;
    public static final int BT_SHUTDOWN = 0x26;

    /** 计步数据部分 */
    public static final int BT_CMD_REQ_STEP_DATA = 0x50;
    /**
     * Step codes run request 0x50, total 0x51, per-record 0x52, finish 0x53; the sleep codes
     * 0x54–0x57 and the sport codes 0x5c–0x5f repeat this order.
     */
    public static final int BT_ACK_TOTAL_STEP_DATA = 0x51;
    public static final int BT_ACK_STEP_RECODER_DETAIL = 0x52;
    public static final int BT_CMD_STEP_DATA_FINISH = 0x53;
    public static final int BT_ACK_FLAG = 0x7f;

    /** 心率数据 */
    public static final int BT_SYNC_DATA_HEART = 0x40;
    /**
     * Heart sync starts at 0x40 and ends at 0x41, with state and data acks at 0x42 and 0x43.
     */
    public static final int BT_SYNC_DATA_HEART_END = 0x41;
    public static final int BT_ACK_HEART_DATA_STATE = 0x42;
    public static final int BT_ACK_HEART_DATA = 0x43;

    public static final int BT_HEART_BREATHE_START = 0x44;
    public static final int BT_HEART_BREATHE_END = 0x45;


    /** 睡眠相关数据 */
    public static final int BT_CMD_REQ_SLEEP_DATA = 0x54;
    public static final int BT_ACK_SLEEP_SUMMAY_DATA = 0x55;
    public static final int BT_ACK_SLEEP_RECODER_DETAIL = 0x56;
    public static final int BT_CMD_SLEEP_DATA_FINISH = 0x57;

    /**
     * Sleep state values 0 to 3 are payload values, not command codes, so their overlap with low
     * numbers is harmless.
     */
    public static final int SLEEP_STATE_SOBER = 0x00;
    public static final int SLEEP_STATE_LIGHT_SLEEP = 0x01;
    public static final int SLEEP_STATE_DEEP_SLEEP = 0x02;
    public static final int SLEEP_STATE_DEVICE_PLACED = 0x03;


    /** PPG/ECG 血氧血压 */
    public static final int BT_CMD_REQ_PPGECG_DATA = 0x48;
    public static final int BT_ACK_PPGECG_START = 0x49;
    public static final int BT_ACK_PPGECG_END = 0x4a;
    /**
     * PPG start, end and data take 0x4c, 0x4d and 0x4e, just after the 0x4b timer-set code.
     */
    public static final int BT_PPG_START = 0x4c;
    public static final int BT_PPG_END = 0x4d;
    public static final int BT_PPG_DATA = 0x4e;
    /** PPG/ECG timer set*/
    public static final int BT_CMD_TIMEHEART_SET = 0x4b;
    /**
     * Timed heart data runs request 0x58, count 0x59, record 0x5a, end 0x5b; the sport variant
     * repeats this order at 0x66–0x69.
     */
    public static final int BT_CMD_REQ_TIMEHEART_DATA= 0x58;
    public static final int BT_NUMBER_TIMEHEART_DATA = 0x59;
    public static final int BT_SYNC_TIMEHEART_DATA = 0x5a;
    public static final int BT_END_TIMEHEART_DATA = 0x5b;
    public static final int BT_CMD_REQ_SPORT_TIMEHEART_DATA= 0x66;
    public static final int BT_NUMBER_SPORT_TIMEHEART_DATA = 0x67;
    public static final int BT_SYNC_SPORT_TIMEHEART_DATA = 0x68;
    public static final int BT_END_SPORT_TIMEHEART_DATA = 0x69;

    //横竖屏设置
    public static final int BT_CMD_SET_SCREEN_MODE = 0x2D;
    /**
     * Screen mode, time format and language all use 0x01 and 0x02 as parameter values; each is
     * only meaningful after its own command code.
     */
    public static final int SCREEN_MODE_LANDSCAPE = 0x01;
    public static final int SCREEN_MODE_PORTRAIT = 0x02;

    public static final int BT_CMD_SET_TIMEFORMAT = 0x2C;
    public static final int TIME_MODE_12 = 0x01;
    public static final int TIME_MODE_24 = 0x02;


    /** 充电电量 */
    public static final int BT_REQUEST_LAST_CHARGE = 0x64;
    /**
     * A request/response pair, with the response one above the request.
     */
    public static final int BT_RESPONSE_LAST_CHARGE = 0x65;

    /** 设置系统语言 */
    public static final int BT_CMD_SET_LANGUAGE = 0x2a;
    public static final int LANGUAGE_ZH = 0x01;
    public static final int LANGUAGE_EN = 0x02;

    /** 进入DFU模式 */
    public static final int BT_CMD_START_DFU = 0x0f;

    /** 短信通知 */
    public static final int BT_SMS_NOTICE = 0x39;

    /** 查找手表 */
    public static final int BT_FIND_DEVICE = 0x3D;
    /**
     * Find device (0x3D) and stop (0x3E) are adjacent, while find phone sits apart at 0x14.
     */
    public static final int BT_NOTIFI_STOP_FIND_DEVICE = 0x3E;
    public static final int BT_FIND_PHONE = 0x14;

    /** 抬手亮屏 */
    public static final int BT_CMD_UPWRIST = 0x29;
    /**
     * Long rest, medicine and clock each run setting, warn, cancel in that order, together filling
     * 0x30 to 0x38.
     */
    public static final int LONG_REST_START = 0x36; //长时间静止警醒开始
    public static final int LONG_REST_WARN = 0x37;//长时间静止警醒
    public static final int LONG_REST_CANCEL = 0x38;//长时间静止解除



    /** 吃药提醒 */
    public static final int MEDICINE_WARN_SETTING  = 0x33; //参数设置
    public static final int MEDICINE_WARN = 0x34; //吃药警醒
    public static final int MEDICINE_WARN_CANCEL = 0x35; //取消吃药提醒

    /** 闹钟 */
    public static final int CLOCK_WARN_SETTING  = 0x30;
    public static final int CLOCK_WARN = 0x31;
    public static final int CLOCK_WARN_CANCEL = 0x32;

    /** SPORT */
    public static final int BT_CMD_REQ_SPORT_DATA = 0x5c;
    /**
     * Sport records follow the same request, total, per-record, finish order as steps.
     */
    public static final int BT_ACK_TOTAL_SPORT_DATA = 0x5d;
    public static final int BT_ACK_SPORT_RECODER_DETAIL = 0x5e;
    public static final int BT_CMD_SPORT_DATA_FINISH = 0x5f;

    /**
     * Shares 0x24 with BT_CMD_RESET, so a switch cannot list both as case labels, and a bare 0x24
     * cannot tell the two apart.
     */
    public static final int BT_CMD_SET_SPORT_AIM = 0x24;


    /** 获取设备配置 */
    public static final int BT_GET_SETTINGS = 0x62;
    /**
     * Settings request 0x62 is answered by 0x63.
     */
    public static final int BT_GET_SETTINGS_RESPONSE = 0x63;

    //gps
    public static final int BT_GET_GPS = 0x70;
    /**
     * GPS read runs request 0x70, total count 0x71, per-fix item 0x72, finish 0x73.
     */
    public static final int BT_ACK_TOTAL_GPS_COUNT = 0x71;
    public static final int BT_ACK_ITEM_GPS_INFO = 0x72;
    public static final int BT_ACK_FINISH_GPS = 0x73;

    //agps
    public static final int BT_AGPS_START = 0x74;
    /**
     * AGPS runs start 0x74, data request 0x75, data send 0x76, finish 0x77.
     */
    public static final int BT_AGPS_DATA_REQUEST = 0x75;
    public static final int BT_AGPS_DATA_SEND = 0x76;
    public static final int BT_AGPS_DATA_FINISH = 0x77;



    /** 获取MAC地址 */
    public static final int BT_REQUEST_MAC_ADDRESS = 0x27;
    /**
     * MAC address request 0x27 is answered by 0x28.
     */
    public static final int BT_RESPONSE_MAC_ADDRESS = 0x28;

    /** 恢复出厂 */
    public static final int BT_RESET_DEFAULT = 0x2b;

    /** 发送实时心率手环主动上报 */
    public static final int BT_REALTIME_RATE_TEST = 0x15;


}
