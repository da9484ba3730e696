/*
 * The one short example: an app's part, run under Robolectric against the stand-in band.
 * Run it with: mvn -B -ntp test -Dtest=BandExample
 */
package com.norrifen.example;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.norrifen.sdk.a16.internal.AgpsUtil;
import com.norrifen.sdk.ble_io.BlePresenter;
import com.norrifen.sdk.ble_io.StepDataCallback;
import com.norrifen.sdk.ble_io.SyncTimeCallback;
import com.norrifen.sdk.ble_io.WarnCallback;
import com.norrifen.sdk.blesdk.BleConnectionObserver;
import com.norrifen.sdk.blesdk.OperationMonitor;
import com.norrifen.standin.StandInBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * Robolectric supplies the Android framework, so the presenter's Bluetooth calls reach the
 * StandInBand instead of a radio.
 */
@RunWith(RobolectricTestRunner.class)
public class BandExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // No A-GPS server here: the auto sync on connect is pointed at this machine.
        AgpsUtil.urlOnline = AgpsUtil.urlOffline = "http://127.0.0.1:1/agps";
        // The band reports model NB-2 and firmware 1.0.7, which the connect callback prints back
        // through getModelNumber and getFirmwareRevision.
        StandInBand band = new StandInBand(context, "NB-2", "1.0.7");

        // OperationMonitor receives the refusals: no BLE, adapter off, or no connected band.
        // WarnCallback carries the band's reminders and battery level, and only the battery report
        // is printed here.
        BlePresenter presenter = new BlePresenter(context, new OperationMonitor() {
            public void onOperationFailedByUnsupportBle() { System.out.println("BLE unsupported"); }
            public void onOperationFailedByStateOFF() { System.out.println("Bluetooth is off"); }
            public void onOperationFailedDeviceDisconnected() { System.out.println("band not connected"); }
        }, new WarnCallback() {
            public void onNeedStopLongTimeSitWarn() { }
            public void onNeedStopMedicineWarn() { }
            public void onNeedStopAlarmClock() { }
            public void onSetLongTimeSitSuccess() { }
            public void onSetMedicineSuccess() { }
            public void onAlarmClockSetSuccess() { }
            public void onLongTimeSitWarn(int type) { }
            public void onMedicineWarn(int hour, int min, int minOfTheDay, int cycle, int bindId, int warn) { }
            public void onAlarmclockWarn(long time) { }
            public void onGetBattaryQuantity(boolean charging, int quantity) {
                System.out.println("battery " + quantity + "%" + (charging ? ", charging" : ""));
            }
        });
        // These step callbacks are reached only through syncStepData below. onGetRealtimeStepData
        // stays empty because no realtime step packet is sent here.
        StepDataCallback steps = new StepDataCallback() {
            public void onGetTotalStepData(int count, int steps, int distance, int calorie, int sportTime) {
                System.out.println("totals: " + count + " records, steps " + steps + ", distance " + distance
                        + ", calorie " + calorie + ", sport time " + sportTime);
            }
            public void onGetStepItemData(long time, int steps, int distance, int calorie,
                                          int runTime, int runSteps, int runDistance, int runCalorie) {
                // time is milliseconds since the epoch, decoded from the packed four-byte field at
                // the start of each record.
                System.out.println("record " + new Date(time) + ": steps " + steps + ", distance " + distance
                        + ", calorie " + calorie + ", run " + runTime + "/" + runSteps + "/" + runDistance + "/" + runCalorie);
            }
            public void onGetRealtimeStepData(int steps, int calorie, int distance) { }
            public void onSyncStepDataFinished() { System.out.println("step data synced"); }
        };
        // The observer is registered before connect so that onConnectSuccess reaches it. The
        // callback captures presenter, so that variable must stay effectively final.
        presenter.registerBleConnectionObserver(new BleConnectionObserver() {
            public void onConnectSuccess(BluetoothDevice device) {
                System.out.println("connected: model " + presenter.getModelNumber()
                        + ", firmware " + presenter.getFirmwareRevision());
                // Time sync and step sync are issued back to back. The time packet goes to cb12
                // and the step request to cb22, and the two written(...) lines below print them.
                presenter.syncTime(System.currentTimeMillis(), new SyncTimeCallback() {
                    public void onSyncTimeSuccess() { System.out.println("time synced"); }
                    public void onSyncTimeError() { System.out.println("time sync refused"); }
                });
                presenter.syncStepData(170, 65, steps);
            }
            public void onConnectFaild(BluetoothDevice device) { System.out.println("connect failed"); }
            public void onDisconnected(BluetoothDevice device) { System.out.println("disconnected"); }
        });

        // connect alone reports nothing. By the time linkUp returns, onConnectSuccess has run.
        presenter.connect(StandInBand.ADDRESS);
        band.linkUp();
        // The band's step data: totals (2 records, 8000 steps, 6000, 300, 60), two records
        // (2026-12-18 09:30 and 10:00, packed time), then finish.
        band.send("cb21", 0x51, 0x00, 0x02, 0x00, 0x1f, 0x40, 0x00, 0x17, 0x70, 0x00, 0x01, 0x2c, 0x00, 0x3c);
        // 0x5e492f00 splits into year 01011 = 11 (2026 from 2015), month 1100 = 12, day 10010 =
        // 18, hour 01001 = 9, minute 011110 = 30 and second 0. Then come 000fa0 = 4000 steps, 0bb8
        // = 3000 and 0096 = 150.
        band.send("cb21", 0x52, 0x5e, 0x49, 0x2f, 0x00, 0x0f, 0xa0, 0x0b, 0xb8, 0x00, 0x96, 0, 0, 10, 20, 30, 40);
        // Only the time differs: 0x5e494000 changes the hour bits to 10 and the minute bits to 0.
        band.send("cb21", 0x52, 0x5e, 0x49, 0x40, 0x00, 0x0f, 0xa0, 0x0b, 0xb8, 0x00, 0x96, 0, 0, 0, 0, 0, 0);
        // 0x53 ends the step sync: it prints onSyncStepDataFinished and lets commands held behind
        // the sync go out.
        band.send("cb21", 0x53);
        // written gives the packets written to that characteristic as hex strings, in write order.
        System.out.println("written to cb12: " + band.written("cb12"));
        System.out.println("written to cb22: " + band.written("cb22"));

        // disconnect(null) is a requested disconnect, so ConnectionTest sees no reconnect scan
        // after it. drop then reports onDisconnected.
        presenter.disconnect(null);
        band.drop();
    }
}
