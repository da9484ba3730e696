/*
 * Keeps a GPS assistance file fresh on a connected BLE device. startUseAgps stores its arguments
 * and starts a main-thread runnable that reposts itself every five minutes. Each run with no cycle
 * in progress calls check, which downloads a file once 100 minutes have passed since the last
 * successful upload; uploadFile then sends that file through the presenter. The volatile doing
 * flag marks a cycle in progress and is cleared wherever one ends.
 */
package com.norrifen.sdk.a16.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norrifen.sdk.ble_io.AgpsFileCallback;
import com.norrifen.sdk.ble_io.BlePresenter;
import com.norrifen.sdk.update.Downloader;

import java.io.File;

public class AgpsUtil {
    private static final String TAG = "agps";
    /**
     * 300,000 ms between ticks. The 100-minute gap is only tested on a tick, so a new download
     * starts up to five minutes after the gap has passed.
     */
    private static final int DELAY_MILLIS = 5 * 60 * 1000;
    private Context mContext;
    private Handler mHandler;
    /**
     * Volatile because download and upload callbacks, which may not run on the main thread, write
     * it while the main-thread runnable reads it.
     */
    protected volatile boolean doing;
    private boolean online;
    private BlePresenter mBlePresenter;

    public static String urlOnline = "https://online-live1.services.u-blox.com/GetOnlineData.ashx?token=YOUR_UBLOX_TOKEN;gnss=gps;datatype=eph;filteronpos;format=aid";
    public static String urlOffline = "https://offline-live1.services.u-blox.com/GetOfflineData.ashx?token=YOUR_UBLOX_TOKEN;gnss=gps;format=aid;days=1";
    private AgpsAutoSyncListener agpsAutoSyncListener;

    public interface AgpsAutoSyncListener {
        void onStartDownloadAgpsDataFormInternet();

        void onDownloadAgpsDataFormInternetFailed();

        void onDownloadAgpsDataFormInternetFinished();

        /**
         * reason is 1 when the link dropped between download and upload, and 2 when the device
         * transfer reported an error.
         */
        void onUploadToBleFailed(int reason, String message);

        void updateDownloadAgpsDataFormInternetProgress(int length, int progress);

        void onStartUploadToBle();

        void onUploadToBleSuccess();

        void onUploadToBleProgressChanged(long sent, long total);
    }

    public AgpsUtil() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The runnable reads these fields, so they are set before the first post. Each call starts one
     * more self-reposting chain, and stopUseAgps removes every pending post of it.
     */
    public void startUseAgps(BlePresenter blePresenter, Context context, boolean online, AgpsAutoSyncListener agpsAutoSyncListener) {
        Log.d(TAG, "startUseAgps");
        this.agpsAutoSyncListener = agpsAutoSyncListener;
        this.mBlePresenter = blePresenter;
        this.online = online;
        this.mContext = context;
        mHandler.post(runnable);
    }

    /**
     * Only stops future ticks: a download or upload already running is not cancelled and still
     * reports to the listener.
     */
    public void stopUseAgps() {
        Log.d(TAG, "stopUseAgps");
        doing = false;
        mHandler.removeCallbacks(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!doing) {
                doing = true;
                check(mContext, online);
            }
            // Reposts on every tick, even while a cycle runs, so ticks that fall during a long
            // transfer simply skip check.
            mHandler.postDelayed(runnable, DELAY_MILLIS);
        }
    };

    protected void check(Context context, boolean online) {
        Log.d(TAG, "check");
        SharedPreferences sp = context.getSharedPreferences("agpsfile", Context.MODE_PRIVATE);
        // Defaults to 0 while no upload has succeeded, so diff is the whole epoch time and the
        // first connected tick downloads at once.
        long time = sp.getLong("lastTime", 0);
        long diff = System.currentTimeMillis() - time;
        // Download again only after 100 minutes since the last successful upload
        if (diff < 100 * 60 * 1000 || !mBlePresenter.isConnected()) {
            // Not due or not connected, so clearing the flag lets the next tick test again.
            // Example: a last upload 99 minutes ago gives diff 5,940,000 < 6,000,000, so it skips;
            // at 100 minutes it downloads.
            doing = false;
        } else {
            if (agpsAutoSyncListener != null) {
                agpsAutoSyncListener.onStartDownloadAgpsDataFormInternet();
            }
            String url = online ? urlOnline : urlOffline;
            downloadFile(url);
        }
    }

    private void downloadFile(String url) {
        Log.d(TAG, "downloadFile");
        File file = new File(mContext.getExternalCacheDir(), "agps.data");
        String savePath = file.getAbsolutePath();
        Downloader downloader = new Downloader(url, savePath, new Downloader.DownloadCallback() {

            public void onDownloadFinish(String savePath) {
                Log.d(TAG, "onDownloadFinish");
                if (agpsAutoSyncListener != null) {
                    agpsAutoSyncListener.onDownloadAgpsDataFormInternetFinished();
                }
                // The link is tested again because it may have dropped while downloading.
                if (mBlePresenter.isConnected()) {
                    uploadFile(savePath);
                } else {
                    if (agpsAutoSyncListener != null) {
                        agpsAutoSyncListener.onUploadToBleFailed(1, "ble not connected");
                    }
                    doing = false;
                }

            }

            public void onDownloadFaild() {
                Log.d(TAG, "onDownloadFaild");
                doing = false;
                if (agpsAutoSyncListener != null) {
                    agpsAutoSyncListener.onDownloadAgpsDataFormInternetFailed();
                }
            }

            public void updateProgress(int fileLength, int downloadedLength) {
                if (agpsAutoSyncListener != null) {
                    agpsAutoSyncListener.updateDownloadAgpsDataFormInternetProgress(fileLength, downloadedLength);
                }
            }
        });
        downloader.execute();
    }

    private void uploadFile(String savePath) {
        Log.d(TAG, "uploadFile");
        if (agpsAutoSyncListener != null) {
            agpsAutoSyncListener.onStartUploadToBle();
        }
        mBlePresenter.uploadAgpsFile(new AgpsFileCallback(savePath) {
            @Override
            public void onError() {
                Log.d(TAG, "onError");
                doing = false;
                if (agpsAutoSyncListener != null) {
                    agpsAutoSyncListener.onUploadToBleFailed(2, "agps data send error");
                }
            }

            @Override
            public void onFinished() {
                Log.d(TAG, "onFinished");
                // lastTime is written only here, so a failed download or upload leaves the old
                // time and the next tick retries. Posting keeps this write and the flag reset on
                // the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences sp = mContext.getSharedPreferences("agpsfile", Context.MODE_PRIVATE);
                        sp.edit().putLong("lastTime", System.currentTimeMillis()).commit();
                        doing = false;
                    }
                });
                // Called straight away, so the listener can hear of success before the posted
                // write has run.
                if (agpsAutoSyncListener != null) {
                    agpsAutoSyncListener.onUploadToBleSuccess();
                }

            }

            @Override
            public void updateProgress(long sent) {
                if (agpsAutoSyncListener != null) {
                    // The total comes from getFileLength, which reads the file size again on every
                    // progress call.
                    agpsAutoSyncListener.onUploadToBleProgressChanged(sent, getFileLength());
                }
            }


        });
    }
}
