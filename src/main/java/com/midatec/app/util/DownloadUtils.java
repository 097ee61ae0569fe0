/*
 * Streams a URL into a file named update.apk at the root of external storage, moving the dialog's
 * progress as bytes arrive. The dialog's maximum is the content length the server reports. Network
 * and file errors propagate to the caller.
 */
package com.midatec.app.util;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package to external storage, showing the progress in the given dialog.
 */
public final class DownloadUtils {
    private DownloadUtils() {
    }

    /**
     * @return the downloaded file, or null when external storage is not mounted
     */
    public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        // The maximum is set before reading, so each progress value is measured against the full
        // length.
        pd.setMax(conn.getContentLength());
        File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(file);
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // Copies 1 KB at a time; total counts the bytes written so far and is the value the
            // dialog shows.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }
        } finally {
            // The streams and the connection are closed even when the copy throws.
            fos.close();
            bis.close();
            conn.disconnect();
        }
        return file;
    }
}
