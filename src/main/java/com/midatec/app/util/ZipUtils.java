package com.midatec.app.util;

import com.midatec.app.tool.download.DownloadExtractorTask;

/**
 * Unpacks a zip on the calling thread with the extractor's unzip, which skips entries that would
 * land outside the target folder; failures are logged, not thrown.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    public static void UnZipFolder(String zipFile, String outDir) {
        new DownloadExtractorTask(null, "", zipFile, null, false, outDir).unzip();
    }
}
