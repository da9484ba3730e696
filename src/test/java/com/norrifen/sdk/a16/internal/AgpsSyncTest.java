/*
 * Tests the A-GPS sync that starts when the band connects. The file is fetched over HTTP from a
 * local server, the band is told the page count on cb26, and each 16-byte page goes out when the
 * band asks for it on cb25. beforeConnect serves a 40-byte file and points AgpsUtil.urlOnline at
 * the server, and awaitUpload waits until the data reaches the band.
 */
package com.norrifen.sdk.a16.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norrifen.sdk.ble_io.BandFixture;
import com.norrifen.standin.StandInAgpsServer;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class AgpsSyncTest extends BandFixture {
    private File served;
    private StandInAgpsServer server;

    /**
     * Overriding without calling the base method skips its lastTime stamp, which would otherwise
     * stop the download on connect.
     */
    @Override
    protected void beforeConnect() throws Exception {
        // The file holds bytes 1 to 40, so each page's content can be read straight off the hex,
        // and 40 splits into pages of 16, 16 and 8.
        served = File.createTempFile("agps", ".data");
        byte[] file = new byte[40];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i + 1);
        }
        Files.write(served.toPath(), file);
        server = new StandInAgpsServer(served);
        AgpsUtil.urlOnline = server.url();
        presenter.setAgpsAutoSyncListener(record(AgpsUtil.AgpsAutoSyncListener.class));
    }

    @After
    public void stopServer() {
        server.stop();
        served.delete();
    }

    private void awaitUpload() throws InterruptedException {
        idle(0);
        // The download runs off the main thread, so the test polls while the looper delivers the
        // callbacks.
        waitFor(() -> events.contains("onStartUploadToBle()"));
        assertEquals(Arrays.asList("onStartDownloadAgpsDataFormInternet()", "updateDownloadAgpsDataFormInternetProgress(40, 40)",
                "onDownloadAgpsDataFormInternetFinished()", "onStartUploadToBle()"), events);
        // 74 followed by 0003 announces three pages, since 40 / 16 rounds up to 3.
        assertEquals(Arrays.asList("740003"), band.written("cb26"));
        events.clear();
    }

    @Test
    public void downloadsOnConnectAndUploadsThePagesTheBandAsksFor() throws Exception {
        awaitUpload();
        band.send("cb25", 0x75, 0x00, 0x01);
        band.send("cb25", 0x75, 0x00, 0x02);
        band.send("cb25", 0x75, 0x00, 0x03);
        // The band asks for pages 1 to 3 with 0x75. The last reply carries bytes 33 to 40, padded
        // with eight zero bytes to a full 16.
        assertEquals(Arrays.asList("740003",
                "760001" + "0102030405060708090a0b0c0d0e0f10",
                "760002" + "1112131415161718191a1b1c1d1e1f20",
                "760003" + "2122232425262728" + "0000000000000000"), band.written("cb26"));
        // 0x77 from the band ends the upload. The progress events count 16, 32 and 40 of 40 bytes.
        band.send("cb25", 0x77);
        idle(0);
        assertEquals(Arrays.asList("onUploadToBleProgressChanged(16, 40)", "onUploadToBleProgressChanged(32, 40)",
                "onUploadToBleProgressChanged(40, 40)", "onUploadToBleSuccess()"), events);

        // The next five-minute check falls within 100 minutes of the upload: nothing is downloaded.
        events.clear();
        idle(5 * 60 * 1000);
        assertEquals(Arrays.asList(), events);
        // Once the upload is over 100 minutes old, the next check downloads again.
        context.getSharedPreferences("agpsfile", Context.MODE_PRIVATE).edit()
                .putLong("lastTime", System.currentTimeMillis() - 101 * 60 * 1000).commit();
        // Clearing the record lets awaitUpload check that only the new 740003 was written.
        band.written("cb26").clear();
        idle(5 * 60 * 1000);
        awaitUpload();
    }

    @Test
    public void aPageOutOfRangeOrA404FailsAndDisconnectingStopsTheChecks() throws Exception {
        awaitUpload();
        // Page 4 does not exist for a 40-byte file, so the upload fails with code 2.
        band.send("cb25", 0x75, 0x00, 0x04);
        assertEquals(Arrays.asList("onUploadToBleFailed(2, agps data send error)"), events);

        // Nothing was stored, so the next check downloads again; now the server answers 404.
        events.clear();
        served.delete();
        idle(5 * 60 * 1000);
        // Only start and failure arrive, with no progress event and no upload.
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("onStartDownloadAgpsDataFormInternet()", "onDownloadAgpsDataFormInternetFailed()"), events);

        events.clear();
        presenter.disconnect(null);
        band.drop();
        // Five more minutes after disconnecting bring no A-GPS events, so the periodic check ends
        // with the link.
        idle(5 * 60 * 1000);
        assertEquals(Arrays.asList("onDisconnected(" + band.device + ")"), events);
    }
}
