/*
 * Checks the reminder and health commands by comparing the exact hex written to cb14 or cb32 with
 * the callbacks that the band's replies on cb13 or cb31 cause. Each test writes first and then
 * feeds replies. 0x7f plus the command byte acknowledges a setting, and other leading bytes carry
 * warnings or data.
 */
package com.norrifen.sdk.ble_io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

public class RemindersTest extends BandFixture {

    @Test
    public void alarmClock() {
        // Written as 30 01 01 0b 0c 12 07 1e 7f 02: enabled, 1, the year as 2026 − 2015 = 11,
        // month 12, day 18, 07:30, the 0x7f byte and 2.
        presenter.setAlarmClock(true, 1, 2026, 12, 18, 7, 30, (byte) 0x7f, 2);
        // Year 255 is written unchanged as ff, not offset from 2015.
        presenter.setAlarmClock(false, 0, 255, 0, 0, 6, 0, (byte) 0x1f, 3);
        presenter.stopAlarmClockWarn();
        assertEquals(Arrays.asList("3001010b0c12071e7f02", "300000ff000006001f03", "32"), band.written("cb14"));
        band.send("cb13", 0x7f, 0x30);
        // The warning packet holds year, month, day, hour and minute (0b 0c 12 07 1e) but no
        // seconds, so only the prefix of the time is checked.
        band.send("cb13", 0x31, 0x0b, 0x0c, 0x12, 0x07, 0x1e);
        band.send("cb13", 0x32);
        assertEquals("onAlarmClockSetSuccess()", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("onAlarmclockWarn(2026-12-18 07:30:"));
        assertEquals("onNeedStopAlarmClock()", events.get(2));
    }

    @Test
    public void medicineSendsOneTwoOrThreeTimesWithTodaysDate() {
        // An hour of -1 leaves that time out. One time gives 0800, two give 0800 0c1e, and three
        // add 140f.
        presenter.setMedicine(true, 4, 8, 0, -1, 0, -1, 0);
        presenter.setMedicine(true, 4, 8, 0, 12, 30, -1, 0);
        presenter.setMedicine(false, 5, 8, 0, 12, 30, 20, 15);
        presenter.stopMedicineWarn();
        Calendar today = Calendar.getInstance();
        // Today's date is written as year minus 2015, month counted from 1, and day; for example,
        // 2026-12-18 becomes 0b0c12.
        String date = String.format("%02x%02x%02x", today.get(Calendar.YEAR) - 2015, today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        assertEquals(Arrays.asList("33010104" + date + "0800", "33010104" + date + "0800" + "0c1e",
                "33000105" + date + "0800" + "0c1e" + "140f", "35"), band.written("cb14"));
        band.send("cb13", 0x7f, 0x33);
        // The six bytes after 0x34 arrive as the six onMedicineWarn arguments, in order.
        band.send("cb13", 0x34, 8, 0, 1, 2, 3, 4);
        band.send("cb13", 0x35);
        assertEquals(Arrays.asList("onSetMedicineSuccess()", "onMedicineWarn(8, 0, 1, 2, 3, 4)", "onNeedStopMedicineWarn()"), events);
    }

    @Test
    public void longTimeSit() {
        presenter.setLongTimeSit(90);
        presenter.stopLongTimeSitWarn();
        assertEquals(Arrays.asList("36005a", "38"), band.written("cb14"));
        band.send("cb13", 0x7f, 0x36);
        // 00 5a is 90 in two bytes, passed on to onLongTimeSitWarn.
        band.send("cb13", 0x37, 0x00, 0x5a);
        band.send("cb13", 0x38);
        assertEquals(Arrays.asList("onSetLongTimeSitSuccess()", "onLongTimeSitWarn(90)", "onNeedStopLongTimeSitWarn()"), events);
    }

    @Test
    public void messageGoesInFifteenByteChunks() {
        // The text is 19 bytes of UTF-8: 16 ASCII bytes plus three for U+4F60, so the header reads
        // 0013. Chunk 00 carries 15 bytes and chunk 01 the last four, 3f e4 bd a0.
        presenter.sendMessage(BlePresenter.MessageType.TYPE_SMS, "Dinner at 8, ok?\u4f60");
        assertEquals(Arrays.asList("39040013" + "00" + "44696e6e657220617420382c206f6b",
                "39040013" + "01" + "3fe4bda0"), band.written("cb14"));
    }

    @Test
    public void findDeviceAndFindPhone() {
        presenter.findDevice(1, record(FindDeviceCallback.class));
        presenter.setFindPhoneListener(record(FindPhoneListener.class));
        // Three cb13 packets produce two onStopFindDevice events. 0x14 01 and 0x14 00 on cb01
        // start and stop the phone search.
        band.send("cb13", 0x3e);
        band.send("cb13", 0x7f, 0x3d, 0x01);
        band.send("cb13", 0x7f, 0x3d, 0x00);
        band.send("cb01", 0x14, 0x01);
        band.send("cb01", 0x14, 0x00);
        presenter.stopFindPhone();
        // Only findDevice writes to cb14; stopFindPhone sends 14 00 on cb12.
        assertEquals(Arrays.asList("3d01"), band.written("cb14"));
        assertEquals(Arrays.asList("1400"), band.written("cb12"));
        assertEquals(Arrays.asList("onStopFindDevice()", "onStopFindDevice()", "onFindPhone()", "onStopFindPhone()"), events);
    }

    @Test
    public void heartRateMonitoring() {
        presenter.setRealtimeHeartRate(10, 150, 50, 2, record(RealtimeHeartRateSetupCallback.class));
        presenter.setRealtimeRateTestListener(record(RealtimeRateTestListener.class));
        // The arguments 10, 150, 50, 2 are written as 000a, 32, 96, 0002, so the 50 goes before
        // the 150.
        assertEquals(Arrays.asList("4b000a32960002"), band.written("cb32"));
        band.send("cb31", 0x7f, 0x4b);
        // Realtime heart rate comes on cb01 with opcode 0x15, and the following byte, 72, is
        // passed through unchanged.
        band.send("cb01", 0x15, 72);
        assertEquals(Arrays.asList("onSetRealtimeHeartRateSuccess()", "onGetRealtimeRateTestData(72)"), events);
    }

    @Test
    public void healthTests() {
        TestCallback callback = record(TestCallback.class);
        presenter.testHeartRate(1, callback);
        presenter.testHeartRate(0, callback);
        presenter.testBreathe(1, callback);
        presenter.testBreathe(0, callback);
        presenter.testBloodPressureStart(callback);
        // Finish writes each number in two bytes: 80 as 0050 and 300 as 012c.
        presenter.testBloodPressureFinish(80, 300);
        presenter.testOnlyBloodPressureStart(callback);
        presenter.testOnlyBloodPressureFinish(70, 110);
        assertEquals(Arrays.asList("40", "41", "44", "45", "49", "4a0050012c", "4c", "4d0046006e"), band.written("cb32"));
        band.send("cb31", 0x42, 0x01);
        // 0x43 and 0x4e each pass their 18 following bytes to onGetTestData unchanged.
        band.send("cb31", 0x43, 72, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18);
        band.send("cb31", 0x4e, 120, 80, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18);
        // Both 0x42 00 and the 0x7f 0x4a acknowledgement end a test with onTestfinish.
        band.send("cb31", 0x42, 0x00);
        band.send("cb31", 0x7f, 0x4a);
        assertEquals(Arrays.asList("onTestStart()", "onGetTestData([72, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18])",
                "onGetTestData([120, 80, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18])",
                "onTestfinish()", "onTestfinish()"), events);
    }
}
