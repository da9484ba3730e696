/*
 * Checks the settings commands written to cb12 against the band's answers on cb11, cb01 and the
 * battery characteristic, comparing the exact hex with the recorded callbacks. For the
 * acknowledged commands here, a status byte of 00 after 0x7f and the command means success, and
 * the other statuses shown mean failure.
 */
package com.norrifen.sdk.ble_io;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class SettingsTest extends BandFixture {

    @Test
    public void syncTimeWritesTheDateFrom2015AndReadsTheStatus() throws Exception {
        // 2026-12-18 09:30:45 becomes 20 0b 0c 12 09 1e 2d: year 11 counted from 2015, then month,
        // day, hour, minute and second in one byte each.
        presenter.syncTime(TIME.parse("2026-12-18 09:30:45").getTime(), record(SyncTimeCallback.class));
        assertEquals(Arrays.asList("200b0c12091e2d"), band.written("cb12"));
        band.send("cb11", 0x7f, 0x20, 0x00);
        band.send("cb11", 0x7f, 0x20, 0x01);
        assertEquals(Arrays.asList("onSyncTimeSuccess()", "onSyncTimeError()"), events);
    }

    @Test
    public void setUserInfoWritesHeightAndFourByteWeight() {
        presenter.setUserInfo(170, 65000, record(UserInfoSetCallback.class));
        // 170 takes one byte, aa; 65000 takes four, 0000fde8.
        assertEquals(Arrays.asList("21aa0000fde8"), band.written("cb12"));
        band.send("cb11", 0x7f, 0x21);
        assertEquals(Arrays.asList("onUserInfoIsSet()"), events);
    }

    @Test
    public void setSportAimReportsWhetherTheBandTookIt() {
        presenter.setSportAim(10000, record(SportAimSetCallback.class));
        // 10000 is written in four bytes as 00002710.
        assertEquals(Arrays.asList("2400002710"), band.written("cb12"));
        band.send("cb11", 0x7f, 0x24, 0x00);
        band.send("cb11", 0x7f, 0x24, 0x02);
        assertEquals(Arrays.asList("onResult(true)", "onResult(false)"), events);
    }

    @Test
    public void getSettingsDecodesThirteenValuesAndAsksAgainWhenTheBandSaysTheyChanged() {
        presenter.getSettings(record(SettingsListener.class));
        // After 7f 62 01 come height 170, weight 0000fde8 = 65000, three single bytes, long_sit
        // 003c = 60, and then seven single bytes. These fill the thirteen listener arguments in
        // order.
        band.send("cb11", 0x7f, 0x62, 0x01, 170, 0x00, 0x00, 0xfd, 0xe8, 1, 0, 5, 0x00, 0x3c, 1, 22, 0, 7, 30, 1, 10);
        assertEquals(Arrays.asList("onGetSettings(170, 65000, 1, 0, 5, 60, 1, 22, 0, 7, 30, 1, 10)"), events);
        // 0x63 01 on cb01 makes the presenter write a second 6201 request without being asked.
        band.send("cb01", 0x63, 0x01, 0x01);
        assertEquals(Arrays.asList("6201", "6201"), band.written("cb12"));
    }

    @Test
    public void brightenScreenOnHandUpWritesTheWindowAndReadsTheStatus() {
        presenter.brightenScreenOnHandUp(true, 22, 0, 7, 30, record(BrightenScreenOnHandUpCallback.class));
        // The enable flag is followed by the window 22:00 to 07:30 in four bytes.
        assertEquals(Arrays.asList("29011600071e"), band.written("cb12"));
        band.send("cb11", 0x7f, 0x29, 0x00);
        band.send("cb11", 0x7f, 0x29, 0x01);
        assertEquals(Arrays.asList("onSetBrightenScreenOnHandUpSuccess()", "onSetBrightenScreenOnHandUpEorrer()"), events);
    }

    @Test
    public void plainSettingsReachTheBandInCallOrder() {
        presenter.switchLight(1, 0);
        presenter.setLanguage(1);
        presenter.setTimeMode(1);
        presenter.setScreenMode(2);
        presenter.resetDefault();
        presenter.shutdown();
        // Six calls produce six packets in call order; resetDefault is 2b and shutdown is 26.
        assertEquals(Arrays.asList("f2010100", "2a01", "2c01", "2d02", "2b", "26"), band.written("cb12"));
    }

    @Test
    public void setDfuModeIsAcknowledged() {
        presenter.setDfuMode(record(DfuModeCallback.class));
        assertEquals(Arrays.asList("0f"), band.written("cb12"));
        band.send("cb11", 0x7f, 0x0f);
        assertEquals(Arrays.asList("onStartDfuMode()"), events);
    }

    @Test
    public void lastChargeDecodesThePackedTime() {
        presenter.requestLastCharge(record(LastChargeCallback.class));
        assertEquals(Arrays.asList("64"), band.written("cb12"));
        // 2026-12-31 23:59:59: 5 bits year from 2015, 4 month, 5 day, 5 hour, 6 minute, 7 second.
        band.send("cb11", 0x65, 0x5e, 0x7e, 0xfd, 0xbb);
        // 0x58886205 gives year 01011 = 11, month 0001, day 00010, hour 00011, minute 000100 and
        // second 0000101: 2026-01-02 03:04:05.
        band.send("cb11", 0x65, 0x58, 0x88, 0x62, 0x05);
        assertEquals(Arrays.asList("onGetLastChargeTime(2026-12-31 23:59:59)", "onGetLastChargeTime(2026-01-02 03:04:05)"), events);
    }

    @Test
    public void batteryMacAddressAndUnknownPacketsFromTheBand() {
        presenter.setRequestMacAddressCallback(record(RequestMacAddressCallback.class));
        // Battery comes on the 2a19 characteristic. 0xe4 has the top bit set with 0x64 = 100 below
        // it, reported as charging at 100; 0x32 = 50 has no top bit.
        band.send("00002a19-0000-1000-8000-00805f9b34fb", 0xe4);
        band.send("00002a19-0000-1000-8000-00805f9b34fb", 0x32);
        // 0x28 and six bytes give the MAC as signed bytes, so cb appears as -53.
        band.send("cb11", 0x28, 0x0a, 0x10, 0xcb, 0x00, 0x00, 0x01);
        // This packet and the cb13 0x99 after it match no command and add no event.
        band.send("cb11", 0x7f, 0x55);
        band.send("cb13", 0x99);
        assertEquals(Arrays.asList("onGetBattaryQuantity(true, 100)", "onGetBattaryQuantity(false, 50)",
                "onReceiveMacAddress([10, 16, -53, 0, 0, 1])"), events);
    }
}
