package com.norrifen.sdk.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private final byte[] body = "assistance-data".getBytes();
    private final StringBuilder events = new StringBuilder();

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/agps", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void download(String path, File file) throws InterruptedException {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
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
        File file = new File(folder.getRoot(), "agps.data");
        download("/agps", file);
        assertEquals("15/15 finish true", events.toString());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        events.setLength(0);
        download("/missing", new File(folder.getRoot(), "other.data"));
        assertEquals("failed", events.toString());
    }
}
