/*
 * Abstract upload callback bound to a file path. Subclasses get error, finish and sent-byte
 * progress events, and getFileLength reads the file's current size, which is 0 if the file is
 * absent.
 */
package com.norrifen.sdk.ble_io;

import java.io.File;

public abstract class AgpsFileCallback {
    String filePath;

    public AgpsFileCallback(String filePath) {
        this.filePath = filePath;
    }

    public abstract void onError();

    public abstract void onFinished();

    public abstract void updateProgress(long sent);

    public long getFileLength(){
        return new File(filePath).length();
    }

    public String getFilePath(){
        return filePath;
    }
}
