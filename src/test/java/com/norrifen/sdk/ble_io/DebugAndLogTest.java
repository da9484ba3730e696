/*
 * Covers three side channels of the presenter: a debug callback that sees raw packets, a daily log
 * file of incoming packets, and notification switches kept in SharedPreferences.
 */
package com.norrifen.sdk.ble_io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class DebugAndLogTest extends BandFixture {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void debugModeTakesEveryPacketWhileOpen() {
        presenter.syncTime(System.currentTimeMillis(), record(SyncTimeCallback.class));
        presenter.openDebugMode(record(DebugCallback.class));
        // While debug mode is open, the packet reaches DebugCallback as hex text before the
        // sync-time callback. The copy sent after closeDebugMode adds no event.
        band.send("cb11", 0x7f, 0x20, 0x00);
        presenter.closeDebugMode();
        band.send("cb11", 0x7f, 0x20, 0x00);
        assertEquals(Arrays.asList("onReceived([7f,20,00])", "onSyncTimeSuccess()"), events);
    }

    @Test
    public void saveLogAppendsATimedHexLineWithItsUuidToTodaysFile() throws Exception {
        File dir = new File(folder.getRoot(), "logs");
        presenter.setSaveLog(true, dir.getPath());
        band.send("cb11", 0x7f, 0x20, 0x00);
        band.send("cb01", 0x15, 0x48);
        // There is one file per day, named yyyy-MM-dd.txt, inside the given directory.
        File log = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        // The lines are written on another thread, so the test waits until both are in.
        waitFor(() -> log.length() > 100);
        List<String> packets = new ArrayList<>();
        for (String line : Files.readAllLines(log.toPath())) {
            assertTrue(line, line.matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d .*"));
            // Dropping the 12-character HH:mm:ss.SSS stamp and its space leaves the hex and the
            // UUID.
            packets.add(line.substring(13));
        }
        // The lines are sorted because the two writes may reach the file in either order.
        packets.sort(null);
        assertEquals(Arrays.asList("[15,48] UUID:0a10cb01-0000-0000-00cb-075582842602",
                "[7f,20,00] UUID:0a10cb11-0000-0000-00cb-075582842602"), packets);

        // An empty directory turns logging off even when true is passed.
        presenter.setSaveLog(true, "");
        assertFalse(presenter.isSaveLog());
    }

    @Test
    public void notificationSwitchesAreStoredInThePrivateNotifiFile() {
        presenter.setCallNotifi(true);
        presenter.setSmsNotifi(false);
        presenter.setQqNotifi(true);
        presenter.setWxNotifi(false);
        presenter.setFacebookNotifi(true);
        presenter.setTwitterNotifi(false);
        // Six setters leave seven keys: callanswer appears beside callin, and both are true.
        assertEquals("{callanswer=true, callin=true, facebook=true, qq=true, sms=false, twitter=false, wx=false}",
                new TreeMap<>(context.getSharedPreferences("notifi", Context.MODE_PRIVATE).getAll()).toString());
    }
}
