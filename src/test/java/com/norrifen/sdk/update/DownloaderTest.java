package com.norrifen.sdk.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norrifen.standin.StandInAgpsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final StringBuilder events = new StringBuilder();

    /**
     * Starts the download, then polls up to 500 times at 10 ms each, about five seconds in all,
     * until the events show finish or failed. It idles the main looper on each pass so that posted
     * callbacks run.
     */
    private void download(String url, File file) throws InterruptedException {
        new Downloader(url, file.getPath(), new Downloader.DownloadCallback() {
            public void onDownloadFinish(String savePath) {
                events.append("finish ").append(savePath.equals(file.getPath()));
            }

            public void onDownloadFaild() {
                events.append("failed");
            }

            public void updateProgress(int fileLength, int downloadedLength) {
                events.append(downloadedLength).append('/').append(fileLength).append(' ');
            }
        }).execute();
        for (int i = 0; i < 500 && !events.toString().matches(".*(finish|failed).*"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchesTheFileWithProgressAndReportsA404AsFailed() throws Exception {
        File served = folder.newFile("served");
        Files.write(served.toPath(), "assistance-data".getBytes());
        StandInAgpsServer server = new StandInAgpsServer(served);
        File file = new File(folder.getRoot(), "agps.data");
        download(server.url(), file);
        // assistance-data is 15 bytes, so one progress step of 15/15 comes before finish, and true
        // confirms the callback got the requested path.
        assertEquals("15/15 finish true", events.toString());
        assertArrayEquals("assistance-data".getBytes(), Files.readAllBytes(file.toPath()));

        events.setLength(0);
        // With the file gone, the server answers 404 for any path.
        served.delete();
        download(server.url(), new File(folder.getRoot(), "other.data"));
        server.stop();
        assertEquals("failed", events.toString());
    }
}
