/*
 * Checks the history syncs. Each request byte goes to a vendor characteristic (cb22, cb24, cb26 or
 * cb34), and the band replies on its partner with a count packet, item packets and a finish
 * packet, each decoded into callback arguments. While a sync runs, later commands are held until
 * its finish packet or one second after its last packet. Item times use a packed 32-bit form: 5
 * bits of year from 2015, then 4 bits month, 5 day, 5 hour, 6 minute and 7 second.
 */
package com.norrifen.sdk.ble_io;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SyncDataTest extends BandFixture {

    @Test
    public void stepDataHoldsLaterCommandsUntilItsFinishPacket() {
        presenter.syncStepData(170, 65, record(StepDataCallback.class));
        // The 2a01 language packet is held until the step sync finishes.
        presenter.setLanguage(1);
        assertEquals(Arrays.asList("50"), band.written("cb22"));
        // Totals: count 0002, then steps 001f40 = 8000, distance 001770 = 6000 and calorie 00012c
        // = 300 in three bytes each, and sport time 003c = 60 in two.
        band.send("cb21", 0x51, 0x00, 0x02, 0x00, 0x1f, 0x40, 0x00, 0x17, 0x70, 0x00, 0x01, 0x2c, 0x00, 0x3c);
        // 0x5e492f00 gives year 11, month 12, day 18, hour 9, minute 30 and second 0, which is
        // 2026-12-18 09:30:00. Then come 000fa0 = 4000 steps, 0bb8 = 3000 and 0096 = 150.
        band.send("cb21", 0x52, 0x5e, 0x49, 0x2f, 0x00, 0x0f, 0xa0, 0x0b, 0xb8, 0x00, 0x96, 0, 0, 10, 20, 30, 40);
        // 0x5e494000 differs only in the hour and minute bits, giving 10:00. The values one higher
        // confirm the field order.
        band.send("cb21", 0x52, 0x5e, 0x49, 0x40, 0x00, 0x0f, 0xa1, 0x0b, 0xb9, 0x00, 0x97, 0, 0, 1, 2, 3, 4);
        assertEquals(Collections.emptyList(), band.written("cb12"));
        band.send("cb21", 0x53);
        assertEquals(Arrays.asList("2a01"), band.written("cb12"));
        // Realtime steps arrive on cb01 as 0x10: 03e8 = 1000, 02bc = 700 and 0028 = 40, passed as
        // steps, calorie and distance.
        band.send("cb01", 0x10, 0x03, 0xe8, 0x02, 0xbc, 0x00, 0x28);
        assertEquals(Arrays.asList("onGetTotalStepData(2, 8000, 6000, 300, 60)",
                "onGetStepItemData(2026-12-18 09:30:00, 4000, 3000, 150, 10, 20, 30, 40)",
                "onGetStepItemData(2026-12-18 10:00:00, 4001, 3001, 151, 1, 2, 3, 4)",
                "onSyncStepDataFinished()", "onGetRealtimeStepData(1000, 700, 40)"), events);
    }

    @Test
    public void aSyncWithNoFinishReleasesTheQueueOneSecondAfterItsLastPacket() {
        presenter.syncSleepData(record(SleepDataCallback.class));
        presenter.setTimeMode(1);
        // After 900 ms with no packet, commands are still held.
        idle(900);
        band.send("cb23", 0x55, 0x02, 0x5e, 0x4a, 0xc7, 0x80, 0x5e, 0x4c, 0xd6, 0x9e);
        // The packet restarts the one-second wait, so nothing is written 900 ms after it, and 100
        // ms more releases 2c01.
        idle(900);
        assertEquals(Collections.emptyList(), band.written("cb12"));
        idle(100);
        assertEquals(Arrays.asList("2c01"), band.written("cb12"));
    }

    @Test
    public void sportData() {
        presenter.syncSportData(record(SportDataCallback.class));
        assertEquals(Arrays.asList("5c"), band.written("cb22"));
        band.send("cb21", 0x5d, 0x00, 0x02);
        // Start 0x5b050000 is 2026-06-01 08:00:00 and end 0x5b050100 is 08:02:00. Then come 00c8 =
        // 200, 0096 = 150, 000a = 10 and one byte, 3.
        band.send("cb21", 0x5e, 0x5b, 0x05, 0x00, 0x00, 0x5b, 0x05, 0x01, 0x00, 0x00, 0xc8, 0x00, 0x96, 0x00, 0x0a, 3);
        // 0100 reads as 256, so the two-byte fields are big-endian.
        band.send("cb21", 0x5e, 0x5e, 0x49, 0x2f, 0x00, 0x5e, 0x49, 0x40, 0x00, 0x01, 0x00, 0x00, 0x02, 0x00, 0x03, 1);
        band.send("cb21", 0x5f);
        assertEquals(Arrays.asList("onGetItemCount(2)",
                "onGetSportItemData(2026-06-01 08:00:00, 2026-06-01 08:02:00, 200, 150, 10, 3)",
                "onGetSportItemData(2026-12-18 09:30:00, 2026-12-18 10:00:00, 256, 2, 3, 1)",
                "onSyncSportDataFinished()"), events);
    }

    @Test
    public void sleepData() {
        presenter.syncSleepData(record(SleepDataCallback.class));
        // Sleep requests go to cb24, while step and sport requests share cb22.
        assertEquals(Arrays.asList("54"), band.written("cb24"));
        // Count 02, then start 0x5e4ac780 and end 0x5e4cd69e, reported as 22:15:00 and the next
        // morning's 06:45:30.
        band.send("cb23", 0x55, 0x02, 0x5e, 0x4a, 0xc7, 0x80, 0x5e, 0x4c, 0xd6, 0x9e);
        // 0x56 items start with the item index, followed by start and end in the same packed form.
        band.send("cb23", 0x56, 0x01, 0x5e, 0x4a, 0xc7, 0x80, 0x5e, 0x4c, 0xd6, 0x9e);
        band.send("cb23", 0x56, 0x02, 0x5e, 0x49, 0x2f, 0x00, 0x5e, 0x49, 0x40, 0x00);
        band.send("cb23", 0x57);
        assertEquals(Arrays.asList("onGetTotalSleepData(2, 2026-12-18 22:15:00, 2026-12-19 06:45:30)",
                "onGetSleepItemData(1, 2026-12-18 22:15:00, 2026-12-19 06:45:30)",
                "onGetSleepItemData(2, 2026-12-18 09:30:00, 2026-12-18 10:00:00)", "onSyncSleepDataFinish()"), events);
    }

    @Test
    public void heartRateHistoryAndSportHeartRateHistory() {
        presenter.requestHistoricalHeartRate(record(HistoricalHeartRateCallback.class));
        // 0x59 gives the count, 0x5a a packed time plus one byte of heart rate, and 0x5b repeats
        // the count on finish. The sport history uses 0x67, 0x68 and 0x69 in the same way.
        band.send("cb33", 0x59, 0x00, 0x02);
        band.send("cb33", 0x5a, 0x5e, 0x49, 0x2f, 0x00, 72);
        band.send("cb33", 0x5a, 0x5e, 0x49, 0x40, 0x00, 180);
        band.send("cb33", 0x5b, 0x00, 0x02);
        presenter.requestHistoricalSportHeartRate(record(HistoricalSportHeartRateCallback.class));
        band.send("cb33", 0x67, 0x00, 0x01);
        band.send("cb33", 0x68, 0x5b, 0x05, 0x01, 0x00, 130);
        band.send("cb33", 0x69, 0x00, 0x01);
        assertEquals(Arrays.asList("58", "66"), band.written("cb34"));
        assertEquals(Arrays.asList("onGetTotalRealtimeHeartRateData(2)",
                "onGetRealtimeHeartRateItemData(2026-12-18 09:30:00, 72)",
                "onGetRealtimeHeartRateItemData(2026-12-18 10:00:00, 180)", "onSyncRealtimeHeartRateFinished(2)",
                "onGetTotalRealtimeHeartRateData(1)", "onGetRealtimeHeartRateItemData(2026-06-01 08:02:00, 130)",
                "onSyncRealtimeHeartRateFinished(1)"), events);
    }

    @Test
    public void gpsFixesTakeTheirSignsFromTheFlagBitsAndAreScaled() {
        presenter.getGpsInfo(record(GpsCallback.class));
        // The GPS read uses cb26, the same characteristic the A-GPS upload writes to.
        assertEquals(Arrays.asList("70"), band.written("cb26"));
        band.send("cb25", 0x71, 0x00, 0x02);
        // Flag 0x02: north, east, above sea level; 0x05: south, west, below.
        band.send("cb25", 0x72, 0x02, 0x01, 0x12, 0xa8, 0x80, 0x04, 0x1c, 0xdb, 0x40,
                0x5e, 0x49, 0x2f, 0x00, 0x00, 0x03, 0xe8, 0x00, 0x04, 0xd2);
        // Latitude 0112a880 = 18,000,000 comes out as 30.0 and longitude 041cdb40 = 69,000,000 as
        // 115.0, both divided by 600,000. The last two bytes, 04d2 = 1234, give 123.4. Only the
        // flag and the time differ from the fix above.
        band.send("cb25", 0x72, 0x05, 0x01, 0x12, 0xa8, 0x80, 0x04, 0x1c, 0xdb, 0x40,
                0x5e, 0x49, 0x40, 0x00, 0x00, 0x03, 0xe8, 0x00, 0x04, 0xd2);
        // 0x73 closes the read with onGetGpsFinished.
        band.send("cb25", 0x73);
        assertEquals(Arrays.asList("onStartReadGps(2)",
                "onGetGps(2026-12-18 09:30:00, 30.0, 115.0, 1.84, 123.4)",
                "onGetGps(2026-12-18 10:00:00, -30.0, -115.0, 1.84, -123.4)", "onGetGpsFinished()"), events);
    }
}
