/*
 * Downloads a URL to a local file on an AsyncTask worker thread and reports back through
 * DownloadCallback on the main thread. doInBackground streams the body in 4096-byte reads and
 * publishes the expected length and running total after each one; onProgressUpdate forwards these
 * to updateProgress. The Boolean result then picks onDownloadFinish with the save path, or
 * onDownloadFaild, in onPostExecute. A status other than 200 or any IOException ends as a failure.
 */
package com.norrifen.sdk.update;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL into the file at savePath in the background; progress and the outcome reach the
 * callback on the main thread.
 */
public class Downloader extends AsyncTask<Void, Integer, Boolean> {
    private String url;
    private String savePath;
    private DownloadCallback downloadCallback;

    public interface DownloadCallback {
        void onDownloadFinish(String savePath);

        void onDownloadFaild();

        void updateProgress(int fileLength, int downloadedLength);
    }

    public Downloader(String url, String savePath, DownloadCallback downloadCallback) {
        this.url = url;
        this.savePath = savePath;
        this.downloadCallback = downloadCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 fails before savePath is opened, so no file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length, and updateProgress then receives -1 as
            // fileLength.
            int fileLength = connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(savePath)) {
                byte[] buffer = new byte[4096];
                int downloadedLength = 0;
                int count;
                // For a 10,000-byte body read in full chunks, the totals run 4096, 8192, 10000,
                // with one progress event each. read may return fewer bytes per call, which only
                // adds events.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloadedLength += count;
                    publishProgress(fileLength, downloadedLength);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The connection is released on every exit path, including the early return for a
            // status other than 200.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the length from the header and values[1] the bytes written so far, in the
        // order publishProgress passed them.
        downloadCallback.updateProgress(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(Boolean finished) {
        if (finished) {
            downloadCallback.onDownloadFinish(savePath);
        } else {
            downloadCallback.onDownloadFaild();
        }
    }
}
