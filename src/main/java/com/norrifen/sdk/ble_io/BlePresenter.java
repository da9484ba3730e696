/*
 * Drives a wearable over BLE by wrapping a BleManager. Each public command method packs its
 * arguments into a small byte frame, pairs it with a characteristic UUID in a Task, and appends it
 * to one shared queue. tryDo drains that queue one write at a time. A task whose needLock is set
 * halts the drain until clearTimeout is called or a one-second main-looper timer calls unLock.
 * Device replies come through the BleDataReceiver built with this presenter, while the callback
 * fields hold one listener per request kind. Every write uses the address stored by connect, and
 * the constructor's connection observer starts and stops AGPS use.
 */
package com.norrifen.sdk.ble_io;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.norrifen.sdk.a16.internal.AgpsUtil;
import com.norrifen.sdk.a16.internal.BleDataReceiver;
import com.norrifen.sdk.a16.internal.Task;
import com.norrifen.sdk.blesdk.BleConnectionObserver;
import com.norrifen.sdk.blesdk.BleManager;
import com.norrifen.sdk.blesdk.OperationMonitor;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @Title: BlePresenter
 * @Description: ble功能类，提供各类数据的命令下达及响应的返回数据
 *
 */
public class BlePresenter {

    /**
     * Carries every scan, connection, state query and characteristic write this class makes. Each
     * call that targets a device passes it the single stored address.
     */
    private BleManager mBleManager;
    /**
     * Set only by connect, and only when that device was disconnected. Writes, isConnected, the
     * device-info getters and a blank disconnect all use this value, so it is null until connect
     * has run once.
     */
    private String address;
    /**
     * The "notifi" private preferences file. Only the notification toggle setters near the end of
     * the class write to it.
     */
    private SharedPreferences mSp;
    /**
     * Codes that sendMessage copies into the second byte of each frame it builds. Only the values
     * declared here exist; there is no 0x3.
     */
    public static class MessageType {

        /**
         * 来电
         */
        public static final int TYPE_CALL_IN = 0x1;
        /**
         * 接通
         */
        public static final int TYPE_CALL_ANSWERED = 0x2;
        /**
         * 短信
         */
        public static final int TYPE_SMS = 0x4;
        /**
         * qq
         */
        public static final int TYPE_QQ = 0x5;
        /**
         * 微信
         */
        public static final int TYPE_WX = 0x6;

        /**
         * facebook
         */
        public static final int TYPE_FACEBOOK = 0x7;
        /**
         * 推特
         */
        public static final int TYPE_TWITTERd = 0x8;

    }


    /**
     * 任务队列
     */
    private ConcurrentLinkedQueue<Task> taskQueue = new ConcurrentLinkedQueue<>();
    private RealtimeRateTestListener realtimeRateTestListener;

    /**
     * The receiver and the observer are registered on the same BleManager that every command uses.
     * That is why the presenter is passed into BleDataReceiver and the observer reaches back into
     * this instance.
     */
    public BlePresenter(Context context, OperationMonitor om, WarnCallback
            warnCallback) {

        mSp = context.getSharedPreferences("notifi", Context.MODE_PRIVATE);
        mBleManager = new BleManager(context);
        this.om = om;
        setWarnCallback(warnCallback);
        // The receiver is given this presenter, so code outside this class can reach the queue
        // control (clearTimeout) and the callback getters through it.
        mBleManager.registerBleDataDemander(new BleDataReceiver(this));
        agpsUtil = new AgpsUtil();
        // AGPS use follows the link state: it is started on a successful connect and stopped on
        // both a disconnect and a failed connect, so it is never left running after the link
        // drops.
        mBleManager.registerBleConnectionObserver(new BleConnectionObserver() {
            @Override
            public void onDisconnected(BluetoothDevice bluetoothDevice) {
                agpsUtil.stopUseAgps();
            }

            @Override
            public void onConnectSuccess(BluetoothDevice bluetoothDevice) {
                // getAgpsAutoSyncListener() is read at the moment each connection succeeds, not at
                // construction. A listener set later with setAgpsAutoSyncListener is used on the
                // next successful connect.
                agpsUtil.startUseAgps(BlePresenter.this, context
                                .getApplicationContext(),
                        true, getAgpsAutoSyncListener());
            }

            @Override
            public void onConnectFaild(BluetoothDevice bluetoothDevice) {
                agpsUtil.stopUseAgps();
            }
        });

    }

    /**
     * 开启调试模式
     */
    public void openDebugMode(DebugCallback debugCallback) {
        setDebugCallback(debugCallback);
    }

    /**
     * 关闭调试模式
     */
    public void closeDebugMode() {
        setDebugCallback(null);
    }

    /**
     * 注册连接状态监听器
     */
    public void registerBleConnectionObserver(BleConnectionObserver
                                                      connectionObserver) {
        mBleManager.registerBleConnectionObserver(connectionObserver);
    }

    /**
     * 解除注册连接状态监听器
     */
    public void unregisterBleConnectionObserver(BleConnectionObserver
                                                        connectionObserver) {
        mBleManager.unregisterBleConnectionObserver(connectionObserver);
    }


    /**
     * Stays false when setSaveLog is given a null or empty directory, even if true was requested.
     */
    private boolean saveLog;
    private String saveDir;

    /**
     * 开启调试模式，保存调试数据至指定文件夹
     */
    public void setSaveLog(boolean saveLog, String dir) {
        // An empty or null directory turns logging off and leaves saveDir at its earlier value.
        // getSaveLogDir can therefore still return an old directory while isSaveLog is false.
        if (TextUtils.isEmpty(dir)) {
            this.saveLog = false;
        } else {
            this.saveDir = dir;
            this.saveLog = saveLog;
        }
    }

    public boolean isSaveLog() {
        return saveLog;
    }

    public String getSaveLogDir() {
        return saveDir;
    }

    /**
     * Passed through to each BleManager operation that accepts one: opening Bluetooth, scanning,
     * connecting and every characteristic write.
     */
    private OperationMonitor om;

    /**
     * true lets BleManager switch Bluetooth on by itself. false passes the activity and request
     * code to BleManager, presumably so the user is asked and the result comes back to that
     * activity under requestCode.
     */
    public void openBle(boolean automatically, Activity activity, int requestCode) {
        if (automatically) {
            mBleManager.openBleAutomatically(om);
        } else {
            mBleManager.openBleByUser(activity, requestCode, om);
        }
    }

    public boolean isConnected() {
        // False before any connect call, because address is still null. Otherwise it asks
        // BleManager for the live state of the last address connect stored.
        return address != null && mBleManager.getState(address) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * 扫描
     *
     * @param leScanCallback
     */
    public void startScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        mBleManager.startScanBle(leScanCallback, om);
    }

    public void stopScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        mBleManager.stopScanBle(leScanCallback);
    }

    /**
     * 连接成功后会回调{@link BleConnectionObserver#onConnectSuccess(BluetoothDevice)}
     *
     * @param address
     */
    public void connect(String address) {
        // Does nothing unless the device reports STATE_DISCONNECTED. A connect while connecting or
        // connected neither restarts the attempt nor replaces the stored address.
        if (mBleManager.getState(address) == BluetoothProfile.STATE_DISCONNECTED) {
            this.address = address;
            mBleManager.connect(address, true, om);
        }
    }

    public void disconnect(String address) {
        // A null or empty argument falls back to the address stored by connect.
        if (TextUtils.isEmpty(address)) address = this.address;
        mBleManager.disconnect(address);
    }

    /**
     * 关机
     */
    public void shutdown() {
        // One-byte command with no callback. Like every command it goes through the queue, so it
        // is written only after all tasks queued before it.
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                new byte[]{BleConfig.BT_SHUTDOWN});
        addTask(task);
    }

    /**
     * Tasks may be offered from any thread. The ConcurrentLinkedQueue takes the offer without
     * locking, and the synchronized tryDo is then tried at once. If the queue is locked, the task
     * simply waits until the next unLock.
     */
    private void addTask(Task task) {
        taskQueue.offer(task);
        tryDo();
    }

    /**
     * Read and written from the calling thread and from the main looper, always under this
     * presenter's lock (unLock and tryDo are synchronized).
     */
    private boolean isLocked;

    /**
     * Clearing the flag and then calling tryDo in the same synchronized call lets the next queued
     * task be written at once. Because Java monitors are reentrant, tryDo can take the same lock
     * again.
     */
    private synchronized void unLock() {
        isLocked = false;
        tryDo();
    }

    /**
     * Any message it receives unlocks the queue. In this class only message 0x01, posted by
     * initTimeout with a one-second delay, is ever sent to it, so a locked task that gets no
     * clearTimeout is released after about a second.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            unLock();
        }
    };

    /**
     * 清除超时计时器
     */
    public void clearTimeout() {
        // Removing the pending timer first keeps it from firing later and unlocking a different,
        // newer locked task. unLock then advances the queue without waiting for the second to
        // pass.
        mHandler.removeMessages(0x01);
        unLock();
    }

    /**
     * 初始化超时计时器
     */
    public void initTimeout() {
        // 移除旧计时器
        mHandler.removeMessages(0x01);
        // 重新添加计时器
        mHandler.sendEmptyMessageDelayed(0x01, 1000);
    }


    /**
     * 尝试对队列取出数据
     */
    private synchronized void tryDo() {
        // Runs under the presenter's monitor, so addTask callers, unLock from the main looper and
        // clearTimeout never pop or write tasks at the same time.
        Log.i("ble", "tryDo" + "  isLocked=" + isLocked);
        // While a locked task is waiting, newly added tasks only pile up in the queue; nothing is
        // written until unLock runs.
        if (!isLocked) {
            if (!taskQueue.isEmpty()) {
                Task task = taskQueue.poll();
                // Only logs. The find-device frame is the one whose characteristic is the notice
                // UUID and whose first byte is BT_FIND_DEVICE; it is written exactly like any
                // other task.
                if (BleConfig.SETTING_NOTICE_RX_CHAR_UUID.equalsIgnoreCase
                        (task.uuid)&&task.data[0]==BleConfig.BT_FIND_DEVICE) {
                    Log.i("ble",
                            "查找设备，从上层队列发往下层队列");
                }
                // The write is requested before the lock decision. A locked task is therefore
                // already on its way to the device when the one-second timer starts.
                mBleManager.writeCharacteristic(address, task.uuid, task
                        .data, om);
                // 是否需要等待设备响应
                if (task.needLock) {
                    Log.i("ble", "in tryDo Locking");
                    // 等待设备响应，锁队列
                    isLocked = true;
                    // 开启计时器计时，如果超过阈值，则结束当前任务，推进队列
                    initTimeout();
                } else {
                    // 顺序执行任务队列
                    tryDo();
                }
            }
        }
    }

    /**
     * Payload bytes per AGPS data frame. Each frame adds a 3-byte header, which is why
     * sendAgpsData allocates 19 bytes.
     */
    private static final int AGPS_GROUP_SIZE = 16;

    /**
     * 写入AGPS文件
     */

    public void uploadAgpsFile(AgpsFileCallback addAgpsFileCallback) {
        // A non-null argument becomes the presenter's stored AGPS callback. The file length used
        // below is read from the argument directly.
        if (addAgpsFileCallback != null) this.agpsFileCallback = addAgpsFileCallback;

        Log.d("agps", "length=" + addAgpsFileCallback.getFileLength());
        // Ceiling division into 16-byte groups: a 1000-byte file gives (1000 + 15) / 16 = 63
        // packages, the last holding 1000 - 992 = 8 bytes.
        int packageCount = (int) ((addAgpsFileCallback.getFileLength() +
                AGPS_GROUP_SIZE - 1) /
                AGPS_GROUP_SIZE);
        Log.d("agps", "packageCount=" + packageCount);
        byte[] value = new byte[3];
        value[0] = BleConfig.BT_AGPS_START;
        // The package count is sent big-endian in two bytes, so only its low 16 bits reach the
        // device. 63 is sent as 0x00, 0x3F.
        value[1] = (byte) (packageCount >> 8);
        value[2] = (byte) (packageCount);

        Task task = new Task(BleConfig.DATA_GPS_W,
                value);
        addTask(task);

    }


    /**
     * 发送数据
     *
     * @param currentPage
     * @param addAgpsFileCallback
     */
    public void sendAgpsData(int currentPage, AgpsFileCallback addAgpsFileCallback) {

        Log.d("agps", "send 第 " + currentPage + " 组");
        // currentPage is 1-based: page 1 covers bytes 0 to 15 and page 63 of a 1000-byte file
        // covers 992 to 999. Page 0 gives start -16, which makes the seek in inflateData fail and
        // reach onError.
        long start = currentPage * AGPS_GROUP_SIZE - AGPS_GROUP_SIZE;
        long end = Math.min(addAgpsFileCallback.getFileLength(), start + AGPS_GROUP_SIZE);
        Log.d("agps", "start =" + start + "   end=" + end);
        // A page past the end of the file gives start at or beyond end. For example, page 64 of
        // 1000 bytes gives start 1008 and end 1000, which is reported through onError and queues
        // nothing.
        if (start >= end) {
            addAgpsFileCallback.onError();
            return;
        }

        // Header is command, page high byte, page low byte. The full 19 bytes are always sent, so
        // in a short last group the unused tail stays zero.
        byte[] temp = new byte[19];
        temp[0] = BleConfig.BT_AGPS_DATA_SEND;
        temp[1] = (byte) (currentPage >> 8);
        temp[2] = (byte) currentPage;

        // The file is reopened for every page, so pages can be sent in any order and a failed read
        // leaves the queue untouched.
        if (!inflateData(addAgpsFileCallback.getFilePath(), start, end, temp)) {
            addAgpsFileCallback.onError();
            return;
        }
        Task task = new Task(BleConfig.DATA_GPS_W,
                temp);
        addTask(task);
        // Progress is reported as the byte offset just covered once the frame is queued, before
        // the device has received or acknowledged it.
        addAgpsFileCallback.updateProgress(end);

    }

    private boolean inflateData(String filePath, long start, long end, byte[] temp) {
        // try-with-resources closes the file on every path, including the early false return after
        // a short read.
        try (RandomAccessFile r = new RandomAccessFile(filePath, "r")) {
            r.seek(start);
            int needCount = (int) Math.min(AGPS_GROUP_SIZE, end - start);
            // A single read call fills temp from index 3, just after the header. Fewer bytes than
            // requested, or -1 at end of file, counts as failure rather than being retried.
            int readCount = r.read(temp, 3, needCount);
            Log.d("agps", "readCount=" + readCount + "   needCount=" + needCount);
            if (readCount != needCount) {
                return false;
            }
        } catch (IOException e) {
            Log.d("agps", " error:" + e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * 同步系统时间
     *
     * @param time              系统时间
     * @param syncTimeCallback
     */
    public void syncTime(long time, SyncTimeCallback syncTimeCallback) {
        if (syncTimeCallback != null) setSyncTimeCallback(syncTimeCallback);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The year is sent as a one-byte offset from 2015. Calendar.getInstance uses the default
        // time zone, so the fields are local wall-clock time for the given instant.
        byte year = (byte) (calendar.get(Calendar.YEAR) - 2015);
        // Calendar.MONTH is zero-based, so adding 1 sends 1 to 12. Day, hour (0 to 23), minute and
        // second are sent as they are.
        byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
        byte day = (byte) (calendar.get(Calendar.DATE));
        byte hour = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
        byte minute = (byte) (calendar.get(Calendar.MINUTE));
        byte second = (byte) (calendar.get(Calendar.SECOND));
        byte[] values = new byte[7];
        values[0] = BleConfig.BT_CMD_SET_TIME;
        values[1] = year;
        values[2] = month;
        values[3] = day;
        values[4] = hour;
        values[5] = minute;
        values[6] = second;
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                values);
        addTask(task);
    }

    /**
     * 写用户身高体重
     *
     * @param height         身高
     * @param weight         体重
     * @param userInfoSetCallback
     */
    public void setUserInfo(int height, int weight, UserInfoSetCallback userInfoSetCallback) {
        if (userInfoSetCallback != null) setUserInfoSetCallback(userInfoSetCallback);
        byte[] value = new byte[6];
        value[0] = BleConfig.BT_CMD_SET_USER_INFO;
        // Height is a single byte, so only its low 8 bits are sent.
        value[1] = (byte) height;
        // Weight is sent as four bytes, most significant first. For example, 70000 (0x00011170)
        // becomes 00 01 11 70.
        value[2] = (byte) ((weight >>> 24) & 0xff);
        value[3] = (byte) ((weight >>> 16) & 0xff);
        value[4] = (byte) ((weight >>> 8) & 0xff);
        value[5] = (byte) ((weight) & 0xff);
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                value);
        addTask(task);
    }

    /**
     * 设置运动目标
     *
     * @param sportAim           目标步数
     * @param sportAimSetCallback
     */
    public void setSportAim(int sportAim, SportAimSetCallback sportAimSetCallback) {
        if (sportAimSetCallback != null) setSportAimSetCallback(sportAimSetCallback);
        byte[] value = new byte[5];
        value[0] = BleConfig.BT_CMD_SET_SPORT_AIM;
        // Big-endian 32-bit target. For example, 10000 steps (0x2710) becomes 00 00 27 10.
        value[1] = (byte) ((sportAim >>> 24) & 0xff);
        value[2] = (byte) ((sportAim >>> 16) & 0xff);
        value[3] = (byte) ((sportAim >>> 8) & 0xff);
        value[4] = (byte) ((sportAim) & 0xff);
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                value);
        addTask(task);
    }


    /**
     * 获取系统设置信息
     */
    public void getSettings(SettingsListener settingsListener) {
        if (settingsListener != null) setSettingsListener(settingsListener);
        byte[] value = new byte[2];
        value[0] = BleConfig.BT_GET_SETTINGS;
        // The second byte is always 1 for this request.
        value[1] = 1;
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                value);
        addTask(task);
    }

    /**
     * 设置灯色
     *
     * @param red   红灯
     * @param green 绿灯
     */
    public void switchLight(int red, int green) {
        byte[] value = new byte[4];
        // Raw command bytes are written here instead of a BleConfig constant. Only the low byte of
        // red and of green is sent.
        value[0] = (byte) 0xf2;
        value[1] = (byte) 0x01;
        value[2] = (byte) red;
        value[3] = (byte) green;
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                value);
        addTask(task);
    }

    /**
     * @param state                          开启或关闭“翻腕亮屏”
     * @param brightenScreenOnHandUpCallback
     */
    public void brightenScreenOnHandUp(boolean state, int startHour, int
            startMinute, int endHour, int endMinute, BrightenScreenOnHandUpCallback
                                               brightenScreenOnHandUpCallback) {
        if (brightenScreenOnHandUpCallback != null) setBrightenScreenOnHandUpCallback(brightenScreenOnHandUpCallback);
        byte[] settings = new byte[6];
        settings[0] = BleConfig.BT_CMD_UPWRIST;
        // Frame layout is command, on/off flag (1 or 0), then start hour, start minute, end hour
        // and end minute, one byte each.
        settings[1] = (byte) (state ? 1 : 0);
        settings[2] = (byte) startHour;
        settings[3] = (byte) startMinute;
        settings[4] = (byte) endHour;
        settings[5] = (byte) endMinute;
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                settings);
        addTask(task);
    }

    /**
     * 设置语言
     *
     * @param language 0=英文
     *                 1=中文
     */
    public void setLanguage(int language) {
        byte[] value = new byte[2];
        value[0] = BleConfig.BT_CMD_SET_LANGUAGE;
        // The language code is truncated to one byte. The same single-byte pattern is used by
        // setTimeMode and setScreenMode.
        value[1] = (byte) language;
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                value);
        addTask(task);
    }


    /**
     * 恢复出厂设置
     */
    public void resetDefault() {
        byte[] value = new byte[1];
        value[0] = BleConfig.BT_RESET_DEFAULT;

        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                value);
        addTask(task);
    }


    /**
     * 设置时间模式
     *
     * @param timeMode 0 24 小时
     *                 1 12 小时
     */
    public void setTimeMode(int timeMode) {
        byte[] value = new byte[2];
        value[0] = BleConfig.BT_CMD_SET_TIMEFORMAT;
        value[1] = (byte) timeMode;

        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                value);
        addTask(task);

    }

    /**
     * 设置屏幕模式
     *
     * @param screenMode 0 数字表盘
     *                   1预留
     *                   2单色表盘
     *                   3彩色表盘
     */
    public void setScreenMode(int screenMode) {

        byte[] value = new byte[2];
        value[0] = BleConfig.BT_CMD_SET_SCREEN_MODE;
        value[1] = (byte) screenMode;

        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                value);
        addTask(task);
    }


    /**
     * 进入DFU升级模式
     */
    public void setDfuMode(DfuModeCallback dfuModeCallback) {
        if (dfuModeCallback != null) setDfuModeCallback(dfuModeCallback);
        byte[] value = new byte[1];
        value[0] = BleConfig.BT_CMD_START_DFU;
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                value);
        addTask(task);
    }


    /**
     * 同步计步数据（height、weight 未写入指令）
     */
    public void syncStepData(int height, int weight, StepDataCallback stepDataCallback) {
        if (stepDataCallback != null) setStepDataCallback(stepDataCallback);
        byte[] data = new byte[1];
        data[0] = BleConfig.BT_CMD_REQ_STEP_DATA;
        // Unlike the setting commands, this Task is built with a third argument of true. When a
        // task's needLock is set, tryDo holds the queue until clearTimeout or the one-second
        // timer.
        Task task = new Task(BleConfig.DATA_STEP_RX_UUID, data, true);
        addTask(task);
    }

    /**
     * 同步运动数据
     */
    public void syncSportData(SportDataCallback sportDataCallback) {
        if (sportDataCallback != null) this.setSportDataCallback( sportDataCallback);
        byte[] data = new byte[1];
        data[0] = BleConfig.BT_CMD_REQ_SPORT_DATA;
        Task task = new Task(BleConfig.DATA_STEP_RX_UUID, data, true);
        addTask(task);
    }


    /**
     * @param callback 同步睡眠数据
     */
    public void syncSleepData(SleepDataCallback callback) {
        if (callback != null) setSleepDataCallback(callback);
        byte[] data = new byte[1];
        data[0] = BleConfig.BT_CMD_REQ_SLEEP_DATA;
        Task task = new Task(BleConfig.DATA_SLEEP_RX_UUID, data, true);
        addTask(task);
    }


    /**
     * 获取按照整点采样的历史心率数据
     *
     * @param callback
     */
    public void requestHistoricalHeartRate(HistoricalHeartRateCallback callback) {
        if (callback != null) setHistoricalHeartRateCallback(callback);
        byte[] data = new byte[1];
        data[0] = BleConfig.BT_CMD_REQ_TIMEHEART_DATA;
        Task task = new Task(BleConfig.HEARTTIME_RX_UUID,
                data, true);
        addTask(task);
    }

    /**
     * 获取按照两分钟采样的历史心率数据
     *
     * @param callback
     */
    public void requestHistoricalSportHeartRate(HistoricalSportHeartRateCallback callback) {
        // Assigns the field directly, which has the same effect as
        // setHistoricalSportHeartRateCallback.
        if (callback != null) this.historicalSportHeartRateCallback = callback;
        byte[] data = new byte[1];
        data[0] = BleConfig.BT_CMD_REQ_SPORT_TIMEHEART_DATA;
        Task task = new Task(BleConfig.HEARTTIME_RX_UUID,
                data, true);
        addTask(task);
    }

    // ------------------充电信息-------------------------

    /**
     * 获取上一次充电信息
     */
    public void requestLastCharge(LastChargeCallback callback) {
        if (callback != null) this.lastChargeCallback = callback;
        byte[] settings = new byte[1];
        settings[0] = BleConfig.BT_REQUEST_LAST_CHARGE;
        // Passes false explicitly, unlike the history requests above that pass true.
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                settings, false);
        addTask(task);
    }

    // --------------------------------------------------------------

    /**
     * 获取gps信息
     *
     * @param callback
     */
    public void getGpsInfo(GpsCallback callback) {
        if (callback != null) setGpsCallback(callback);
        byte[] value = new byte[1];
        value[0] = BleConfig.BT_GET_GPS;
        Task task = new Task(BleConfig.DATA_GPS_W,
                value, true);
        addTask(task);
    }

    /**
     * 设置提醒
     *
     * @param state         0 关闭
     *                      1 开启
     * @param circulation   重复提醒
     * @param year          年（255 时原样发送）
     * @param month         月
     * @param day           日
     * @param hour          小时
     * @param minute        分钟
     * @param week          星期
     * @param id            提醒编号
     */
    public void setAlarmClock(boolean state, int circulation, int year, int month, int day, int hour, int minute, byte week, int id) {
        // 0xff (255) is sent unchanged. Any other year becomes an offset from 2015, and only its
        // low byte fits the frame.
        if (year != 0xff) year = year - 2015;

        byte[] value = new byte[10];
        // Ten-byte frame: command, on/off, repeat value, year, month, day, hour, minute, week and
        // id, each one byte.
        value[0] = BleConfig.CLOCK_WARN_SETTING;//cmd
        value[1] = (byte) (state ? 1 : 0);//state开启或关闭
        value[2] = (byte) (circulation);//circulation
        value[3] = (byte) (year);//year
        value[4] = (byte) (month);//month
        value[5] = (byte) (day);//day
        value[6] = (byte) (hour);//hour
        value[7] = (byte) (minute);//minute
        value[8] = (byte) (week);//week
        value[9] = (byte) (id);//id
        Task task = new Task(BleConfig.SETTING_NOTICE_RX_CHAR_UUID, value);
        addTask(task);

    }

    /**
     * 关闭预警提醒（只能单次关闭）
     */
    public void stopAlarmClockWarn() {
        byte[] value = new byte[1];
        value[0] = BleConfig.CLOCK_WARN_CANCEL;
        Task task = new Task(BleConfig.SETTING_NOTICE_RX_CHAR_UUID, value);
        addTask(task);
    }

    /**
     * 设置吃药提醒
     *
     * @param state         提醒状态
     * @param id            提醒内容
     * @param hour1         时
     * @param minute1       分
     * @param hour2         时
     * @param minute2       分
     * @param hour3         时
     * @param minute3       分
     */
    public void setMedicine(boolean state, int id, int hour1, int minute1, int hour2, int minute2, int hour3, int minute3) {
        byte[] value = null;
        // The date in the frame is always today's local date, taken when this method runs; only
        // the times come from the parameters.
        Calendar c = Calendar.getInstance();
        byte year = (byte)(c.get(Calendar.YEAR)-2015);
        byte month = (byte)(c.get(Calendar.MONTH)+1);
        byte day = (byte) c.get(Calendar.DAY_OF_MONTH);
        // -1 in hour2 selects a single time (9 bytes), and hour3 is then never looked at. -1 in
        // hour3 selects two times (11 bytes). Otherwise all three times are sent (13 bytes).
        // Minute values are not checked.
        if (hour2 == -1) {

            value = new byte[9];
            value[0] = BleConfig.MEDICINE_WARN_SETTING;
            value[1] = (byte) (state ? 1 : 0);
            // This byte is fixed at 1 in all three layouts, and the id follows it at index 3.
            value[2] = 1;
            value[3] = (byte) id;
            value[4] = year;
            value[5] = month;
            value[6] = day;
            value[7] = (byte) hour1;
            value[8] = (byte) minute1;
        } else if (hour3 == -1) {
            value = new byte[11];
            value[0] = BleConfig.MEDICINE_WARN_SETTING;
            value[1] = (byte) (state ? 1 : 0);
            value[2] = 1;
            value[3] = (byte) id;
            value[4] = year;
            value[5] = month;
            value[6] = day;
            value[7] = (byte) hour1;
            value[8] = (byte) minute1;
            value[9] = (byte) hour2;
            value[10] = (byte) minute2;
        } else {
            value = new byte[13];
            value[0] = BleConfig.MEDICINE_WARN_SETTING;
            value[1] = (byte) (state ? 1 : 0);
            value[2] = 1;
            value[3] = (byte) id;
            value[4] = year;
            value[5] = month;
            value[6] = day;
            value[7] = (byte) hour1;
            value[8] = (byte) minute1;
            value[9] = (byte) hour2;
            value[10] = (byte) minute2;
            value[11] = (byte) hour3;
            value[12] = (byte) minute3;
        }
        Task task = new Task(BleConfig.SETTING_NOTICE_RX_CHAR_UUID, value);
        addTask(task);
    }

    /**
     * 关闭预警提醒（只能单次关闭）
     */
    public void stopMedicineWarn() {
        byte[] value = new byte[1];
        value[0] = BleConfig.MEDICINE_WARN_CANCEL;
        Task task = new Task(BleConfig.SETTING_NOTICE_RX_CHAR_UUID, value);
        addTask(task);
    }

    /**
     * 设置久坐提醒
     *
     * @param interval 久坐时间间隔（单位：分钟）
     */
    public void setLongTimeSit(int interval) {
        byte[] value = new byte[3];
        value[0] = BleConfig.LONG_REST_START;
        // The interval is sent big-endian in two bytes. For example, 90 minutes becomes 0x00,
        // 0x5A; only the low 16 bits fit.
        value[1] = (byte) (interval >>> 8);
        value[2] = (byte) interval ;
        Task task = new Task(BleConfig.SETTING_NOTICE_RX_CHAR_UUID, value);
        addTask(task);
    }

    /**
     * 关闭久坐预警提醒（只能单次关闭）
     */
    public void stopLongTimeSitWarn() {
        byte[] value = new byte[1];
        value[0] = BleConfig.LONG_REST_CANCEL;
        Task task = new Task(BleConfig.SETTING_NOTICE_RX_CHAR_UUID, value);
        addTask(task);
    }

    /**
     * 发送信息
     *
     * @param type    信息类型，见 {@link MessageType}
     * @param message 内容
     */
    public void sendMessage(int type, String message) {
        try {
            // A null message throws NullPointerException here. An empty message gives length 0, so
            // the loop never runs and nothing is queued. The catch is for the checked exception of
            // getBytes; UTF-8 is a charset every Java platform must support.
            byte[] messages = message.getBytes("utf-8");
            int len = messages.length;
            // The UTF-8 bytes are split into 15-byte pieces. A 40-byte message becomes pieces of
            // 15, 15 and 10 bytes, queued as frames of 20, 20 and 15 bytes in order.
            for (int i = 0; i < len; i += 15) {
                int endIndex = Math.min(i + 15, len);
                // Five header bytes plus this piece's length. Only the last piece can be shorter
                // than 15.
                byte[] temp = new byte[5 + endIndex - i];
                temp[0] = BleConfig.BT_SMS_NOTICE;
                temp[1] = (byte) type;
                // Every piece repeats the total byte length, big-endian in two bytes, so the
                // receiver can tell when the message is complete.
                temp[2] = (byte) (len >>> 8);
                temp[3] = (byte) (len & 0x000000ff);
                // Zero-based piece index: 0, 1 and 2 for the 40-byte example. As a byte it only
                // counts up to 255 pieces without wrapping.
                temp[4] = (byte) (i / 15);
                for (int j = 5; j < temp.length; j++) {
                    temp[j] = messages[i + (j - 5)];
                }
                Task task = new Task(BleConfig.SETTING_NOTICE_RX_CHAR_UUID, temp);
                addTask(task);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void stopFindPhone() {
        byte[] value = new byte[2];
        value[0] = BleConfig.BT_FIND_PHONE;
        // The second byte 0x00 is the only value this class ever sends with BT_FIND_PHONE. The
        // task uses Task's three-argument form with true.
        value[1] = 0x00;
        Task task = new Task(BleConfig.SETTING_RX_CHAR_UUID,
                value, true);
        addTask(task);
    }

    public void findDevice(int state, FindDeviceCallback findDeviceCallback) {
        if (findDeviceCallback != null) setFindDeviceCallback(findDeviceCallback);

        byte[] value = new byte[2];
        value[0] = BleConfig.BT_FIND_DEVICE;
        // state is passed through as one byte, unlike testHeartRate, which maps it to one of two
        // commands.
        value[1] = (byte) state;
        Task task = new Task(BleConfig.SETTING_NOTICE_RX_CHAR_UUID,
                value);
        Log.i("ble", "查找设备 指令 加入队列");
        addTask(task);
    }

    /**
     * @param autoHeartMinutes  自动心率测试间隔
     * @param dangerHeartRate   危险心率
     * @param calmHeartRate     心跳过缓
     * @param sportHeartMinutes 运动心率间隔
     * @param callback
     */
    public void setRealtimeHeartRate(int autoHeartMinutes, int dangerHeartRate,
                                     int calmHeartRate, int sportHeartMinutes,
                                     RealtimeHeartRateSetupCallback callback) {
        if (callback != null) setRealtimeHeartRateSetupCallback(callback);
        byte[] value = new byte[7];
        value[0] = BleConfig.BT_CMD_TIMEHEART_SET;
        value[1] = (byte) (autoHeartMinutes >>> 8);
        value[2] = (byte) (autoHeartMinutes & 0x000000ff);
        // The calm rate is written before the danger rate, the reverse of the parameter order.
        // Both intervals are big-endian two-byte values; only the low byte of each rate is sent.
        value[3] = (byte) calmHeartRate;
        value[4] = (byte) dangerHeartRate;
        value[5] = (byte) (sportHeartMinutes >>> 8);
        value[6] = (byte) (sportHeartMinutes & 0x000000ff);

        Task task = new Task(BleConfig.HEART_RX_UUID,
                value);
        addTask(task);
    }

    public void testHeartRate(int state, TestCallback callback) {
        if (callback != null) setTestCallback(callback);
        byte[] value = new byte[1];
        // Exactly 1 starts the test; any other value, including 0, sends the end command.
        // testBreathe follows the same rule.
        value[0] = (byte) (state == 1 ? BleConfig.BT_SYNC_DATA_HEART : BleConfig.BT_SYNC_DATA_HEART_END);
        Task task = new Task(BleConfig.HEART_RX_UUID,
                value);
        addTask(task);
    }

    public void testBreathe(int state, TestCallback callback) {
        if (callback != null) setTestCallback(callback);
        byte[] value = new byte[1];
        value[0] = (byte) (state == 1 ? BleConfig.BT_HEART_BREATHE_START : BleConfig.BT_HEART_BREATHE_END);
        Task task = new Task(BleConfig.HEART_RX_UUID,
                value);
        addTask(task);
    }

    public void testBloodPressureStart(TestCallback callback) {
        if (callback != null) setTestCallback(callback);
        byte[] value = new byte[1];
        value[0] = BleConfig.BT_ACK_PPGECG_START;
        Task task = new Task(BleConfig.HEART_RX_UUID,
                value);
        addTask(task);
    }

    /**
     * 血压校准
     *
     * @param diastolic_BP 舒张压
     * @param systolic_BP  收缩压
     */
    public void testBloodPressureFinish(int diastolic_BP, int systolic_BP) {
        byte[] value = new byte[5];
        value[0] = BleConfig.BT_ACK_PPGECG_END;
        // Diastolic then systolic, each big-endian in two bytes. For example, 80 and 120 become 00
        // 50 00 78.
        value[1] = (byte) (diastolic_BP >>> 8);
        value[2] = (byte) diastolic_BP;
        value[3] = (byte) (systolic_BP >>> 8);
        value[4] = (byte) systolic_BP;
        Task task = new Task(BleConfig.HEART_RX_UUID,
                value);
        addTask(task);
    }

    public void testOnlyBloodPressureStart(TestCallback callback) {
        if (callback != null) setTestCallback(callback);
        byte[] value = new byte[1];
        value[0] = BleConfig.BT_PPG_START;
        Task task = new Task(BleConfig.HEART_RX_UUID,
                value);
        addTask(task);
    }

    /**
     * 单独血压校准
     *
     * @param diastolic_BP 舒张压
     * @param systolic_BP  收缩压
     */
    public void testOnlyBloodPressureFinish(int diastolic_BP, int systolic_BP) {
        byte[] value = new byte[5];
        // Same five-byte layout as testBloodPressureFinish; only the command byte differs.
        value[0] = BleConfig.BT_PPG_END;
        value[1] = (byte) (diastolic_BP >>> 8);
        value[2] = (byte) diastolic_BP;
        value[3] = (byte) (systolic_BP >>> 8);
        value[4] = (byte) systolic_BP;
        Task task = new Task(BleConfig.HEART_RX_UUID,
                value);
        addTask(task);
    }

    // ------------------------------ get set with begin -------------------------------------------
    public String getModelNumber() {
        // Looks up the stored address, so it reflects the device given to the last successful
        // connect call, or null if connect was never called.
        return mBleManager.getModelNumber(address);
    }

    public String getFirmwareRevision() {
        return mBleManager.getFirmwareRevision(address);
    }

    public SyncTimeCallback getSyncTimeCallback() {
        return syncTimeCallback;
    }

    public void setSyncTimeCallback(SyncTimeCallback syncTimeCallback) {
        this.syncTimeCallback = syncTimeCallback;
    }

    public UserInfoSetCallback getUserInfoSetCallback() {
        return userInfoSetCallback;
    }

    public void setUserInfoSetCallback(UserInfoSetCallback
                                               userInfoSetCallback) {
        this.userInfoSetCallback = userInfoSetCallback;
    }

    public RequestMacAddressCallback getRequestMacAddressCallback() {
        return requestMacAddressCallback;
    }

    public void setRequestMacAddressCallback(RequestMacAddressCallback
                                                     requestMacAddressCallback) {
        this.requestMacAddressCallback = requestMacAddressCallback;
    }

    public BrightenScreenOnHandUpCallback getBrightenScreenOnHandUpCallback() {
        return brightenScreenOnHandUpCallback;
    }

    public void setBrightenScreenOnHandUpCallback(BrightenScreenOnHandUpCallback brightenScreenOnHandUpCallback) {
        this.brightenScreenOnHandUpCallback = brightenScreenOnHandUpCallback;
    }

    public DfuModeCallback getDfuModeCallback() {
        return dfuModeCallback;
    }

    public void setDfuModeCallback(DfuModeCallback dfuModeCallback) {
        this.dfuModeCallback = dfuModeCallback;
    }

    public StepDataCallback getStepDataCallback() {
        return stepDataCallback;
    }

    public void setStepDataCallback(StepDataCallback stepDataCallback) {
        this.stepDataCallback = stepDataCallback;
    }

    public SleepDataCallback getSleepDataCallback() {
        return sleepDataCallback;
    }

    public void setSleepDataCallback(SleepDataCallback sleepDataCallback) {
        this.sleepDataCallback = sleepDataCallback;
    }

    public HistoricalHeartRateCallback getHistoricalHeartRateCallback() {
        return historicalHeartRateCallback;
    }

    public void setHistoricalHeartRateCallback(HistoricalHeartRateCallback historicalHeartRateCallback) {
        this.historicalHeartRateCallback = historicalHeartRateCallback;
    }

    public WarnCallback getWarnCallback() {
        return warnCallback;
    }

    public void setWarnCallback(WarnCallback warnCallback) {
        this.warnCallback = warnCallback;
    }

    public FindDeviceCallback getFindDeviceCallback() {
        return findDeviceCallback;
    }

    public void setFindDeviceCallback(FindDeviceCallback findDeviceCallback) {
        this.findDeviceCallback = findDeviceCallback;
    }

    public RealtimeHeartRateSetupCallback getRealtimeHeartRateSetupCallback() {
        return realtimeHeartRateSetupCallback;
    }

    public void setRealtimeHeartRateSetupCallback(RealtimeHeartRateSetupCallback realtimeHeartRateSetupCallback) {
        this.realtimeHeartRateSetupCallback = realtimeHeartRateSetupCallback;
    }

    public TestCallback getTestCallback() {
        return testCallback;
    }

    public void setTestCallback(TestCallback testCallback) {
        this.testCallback = testCallback;
    }

    /**
     * Only one callback of each kind is held. Each request method replaces it when given a
     * non-null one and keeps the earlier one when given null, so two requests of the same kind
     * share the later callback.
     */
    private SyncTimeCallback syncTimeCallback;
    private UserInfoSetCallback userInfoSetCallback;
    private RequestMacAddressCallback requestMacAddressCallback;
    private BrightenScreenOnHandUpCallback brightenScreenOnHandUpCallback;
    private DfuModeCallback dfuModeCallback;
    private StepDataCallback stepDataCallback;
    private SleepDataCallback sleepDataCallback;
    private HistoricalHeartRateCallback historicalHeartRateCallback;
    private WarnCallback warnCallback;
    private FindDeviceCallback findDeviceCallback;
    private RealtimeHeartRateSetupCallback realtimeHeartRateSetupCallback;
    private TestCallback testCallback;

    // ------------------------------ get set with end -------------------------------------------

    //--------------------------- local setting with begin --------------------------------------

    public void setTwitterNotifi(boolean isChecked) {
        // commit() writes to storage on the calling thread; its true/false result is ignored by
        // every setter here.
        mSp.edit().putBoolean("twitter", isChecked).commit();
    }

    public void setFacebookNotifi(boolean isChecked) {
        mSp.edit().putBoolean("facebook", isChecked).commit();
    }

    public void setWxNotifi(boolean isChecked) {
        mSp.edit().putBoolean("wx", isChecked).commit();
    }

    public void setQqNotifi(boolean isChecked) {
        mSp.edit().putBoolean("qq", isChecked).commit();
    }

    public void setSmsNotifi(boolean isChecked) {

        mSp.edit().putBoolean("sms", isChecked).commit();
    }

    public void setCallNotifi(boolean isChecked) {

        // One switch controls two keys: the incoming-call flag and the answered-call flag always
        // get the same value from this method.
        mSp.edit().putBoolean("callin", isChecked).putBoolean("callanswer"
                , isChecked).commit();
    }

    public String getAddress() {
        return address;
    }
//--------------------------- local setting with end --------------------------------------


    public RealtimeRateTestListener getRealtimeRateTestListener() {
        return realtimeRateTestListener;
    }

    public void setRealtimeRateTestListener(RealtimeRateTestListener
                                                    realtimeRateTestListener) {
        this.realtimeRateTestListener = realtimeRateTestListener;
    }


    public SportDataCallback getSportDataCallback() {
        return sportDataCallback;
    }

    public void setSportDataCallback(SportDataCallback sportDataCallback) {
        this.sportDataCallback = sportDataCallback;
    }

    public SportAimSetCallback getSportAimSetCallback() {
        return sportAimSetCallback;
    }

    public void setSportAimSetCallback(SportAimSetCallback
                                               sportAimSetCallback) {
        this.sportAimSetCallback = sportAimSetCallback;
    }

    public FindPhoneListener getFindPhoneListener() {
        return findPhoneListener;
    }

    public void setFindPhoneListener(FindPhoneListener findPhoneListener) {
        this.findPhoneListener = findPhoneListener;
    }

    public DebugCallback getDebugCallback() {
        return debugCallback;
    }

    public void setDebugCallback(DebugCallback debugCallback) {
        this.debugCallback = debugCallback;
    }

    public GpsCallback getGpsCallback() {
        return gpsCallback;
    }

    public void setGpsCallback(GpsCallback gpsCallback) {
        this.gpsCallback = gpsCallback;
    }

    private GpsCallback gpsCallback;

    public HistoricalSportHeartRateCallback
    getHistoricalSportHeartRateCallback() {
        return historicalSportHeartRateCallback;
    }

    public void setHistoricalSportHeartRateCallback(HistoricalSportHeartRateCallback historicalSportHeartRateCallback) {
        this.historicalSportHeartRateCallback = historicalSportHeartRateCallback;
    }

    private HistoricalSportHeartRateCallback historicalSportHeartRateCallback;

    public LastChargeCallback getLastChargeCallback() {
        return lastChargeCallback;
    }

    public void setLastChargeCallback(LastChargeCallback lastChargeCallback) {
        this.lastChargeCallback = lastChargeCallback;
    }

    private LastChargeCallback lastChargeCallback;

    public AgpsFileCallback getAgpsFileCallback() {
        return agpsFileCallback;
    }

    public void setAgpsFileCallback(AgpsFileCallback agpsFileCallback) {
        this.agpsFileCallback = agpsFileCallback;
    }


    public AgpsUtil.AgpsAutoSyncListener getAgpsAutoSyncListener() {
        return agpsAutoSyncListener;
    }

    /**
     * To reach AgpsUtil, this must be set before a connection succeeds, because the constructor's
     * observer reads the current value only at that moment.
     */
    public void setAgpsAutoSyncListener(AgpsUtil.AgpsAutoSyncListener agpsAutoSyncListener) {
        this.agpsAutoSyncListener = agpsAutoSyncListener;
    }

    public SettingsListener getSettingsListener() {
        return settingsListener;
    }

    public void setSettingsListener(SettingsListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    private AgpsFileCallback agpsFileCallback;
    private FindPhoneListener findPhoneListener;
    /**
     * Created once in the constructor and shared by the connection observer. Each successful
     * connect calls startUseAgps with this presenter, and each disconnect or failed connect calls
     * stopUseAgps.
     */
    private AgpsUtil agpsUtil;
    private SettingsListener settingsListener;

    private AgpsUtil.AgpsAutoSyncListener agpsAutoSyncListener;
    private SportDataCallback sportDataCallback;
    private SportAimSetCallback sportAimSetCallback;

    private DebugCallback debugCallback;

}
