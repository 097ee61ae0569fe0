package com.midatec.app.tool.download;

import android.content.Context;

/**
 * The unzip half of DownloadExtractorTask: it unpacks a zip already on disk into outDir, with the
 * same progress dialog, running guard and completion listener.
 */
public class ZipExtractorTask extends DownloadExtractorTask {

    public ZipExtractorTask(String zipPath, String outDir, Context context, boolean replaceAll, boolean showDialog) {
        super(null, "", zipPath, context, showDialog, outDir);
    }

    @Override
    protected String doInBackground(String... params) {
        return unzip() < 0 ? "unzip failed" : null;
    }
}
