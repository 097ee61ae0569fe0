/*
 * Downloads a file from the URL held in in to the file outfile under out, then extracts it into
 * the save_path folder, showing progress in an optional horizontal ProgressDialog. yunxing starts
 * the task only while the shared FragmentUtils.extractorRunning flag is false; onPreExecute sets
 * that flag and onPostExecute clears it. doInBackground streams the download, publishing (bytes so
 * far, content length), then calls unzip. unzip publishes the total uncompressed size as the new
 * maximum, and ProgressReportingOutputStream then publishes the running byte count as entries are
 * written. A null result tells the IsLoadDataListener and deletes the archive at out+outfile.
 */
package com.midatec.app.tool.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.midatec.app.util.CLog;
import com.midatec.app.util.FileUtils;
import com.midatec.app.util.FragmentUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DownloadExtractorTask extends AsyncTask<String, Integer, String> implements DialogShowingInstance{
    private final String TAG = "DownloadExtractorTask";
    Context mContext;
    /**
     * in is the download URL; out and outfile name the folder and file the archive is saved to.
     */
    String in;
    String out;
    String outfile;


    /**
     * Folder that entries are extracted into; the constructor creates it if missing, and
     * isInsideOutput measures every entry against it.
     */
    private File mOutput;

    /**
     * Creates progress dialog for zip extraction.
     */
    private ProgressDialog mDialog;
    /**
     * Running total of extracted bytes across all entries, shared by every
     * ProgressReportingOutputStream, so the bar keeps rising from one entry to the next instead of
     * restarting.
     */
    private int mProgress = 0;

    private IsLoadDataListener loadListener;

    /**
     * A failed mkdirs is only logged and construction continues.
     */
    public DownloadExtractorTask(String in, String out,String outfile, Context context,boolean showDialog,String save_path) {
        this.mContext = context;

        this.in=in;this.out=out;this.outfile=outfile;
        mOutput = new File(save_path);
        if (!mOutput.exists()) {
            if (!mOutput.mkdirs()) {
                Log.e(TAG, "Failed to make directories:" + mOutput.getAbsolutePath());
            }
        }

        // Without showDialog or a context there is no dialog, and every dialog call below is
        // skipped.
        if (showDialog&&context != null) {
            mDialog = new ProgressDialog(context);
        } else {
            mDialog = null;
        }

    }

    /**
     * Executes the task unless FragmentUtils.extractorRunning is already set; the flag is set only
     * later, in onPreExecute.
     */
    public void yunxing(){
        if (!FragmentUtils.extractorRunning) {
            this.execute();
        }
    }

    public void setLoadDataComplete(IsLoadDataListener dataComplete) {
        this.loadListener = dataComplete;

    }


    public interface IsLoadDataListener {
        void loadComplete();
    }

    /**
     * result is null when the download and extraction went through, else the error; only then is
     * the listener told and the archive deleted.
     */
    @Override
    protected void onPostExecute(String result) {
        // A cancelled task skips all of this, including the dismiss and clearing extractorRunning.
        if (!isCancelled()) {
            if (loadListener != null && result == null){
                loadListener.loadComplete();
                FileUtils.deleteFile(out+outfile);

            }
            if (mDialog!=null&&mDialog.isShowing()) {
                mDialog.dismiss();
            }
            FragmentUtils.extractorRunning = false;
        }

    }



    @Override
    protected String doInBackground(String... params) {

        InputStream is=null;
        try {
            URL url=new URL(in);//地址

            HttpURLConnection urlc=(HttpURLConnection)url.openConnection();//打开连接
            // Only the connect timeout is set; reads keep the connection's default.
            urlc.setConnectTimeout(5000);//超时时间

            // getContentLength gives -1 when the server sends no length, and that value is passed
            // on unchanged as the dialog maximum.
            int length=urlc.getContentLength();


            is=urlc.getInputStream();//下载文件

            File file = new File(out,outfile);//目标文件

            FileOutputStream fos=new FileOutputStream(file);

            BufferedInputStream bis=new BufferedInputStream(is);

            byte[] buffer=new byte[1024];

            int len=0,total=0;
            CLog.i("downliad start");
            // Each chunk of up to 1024 bytes publishes (total, length), which onProgressUpdate
            // turns into setProgress and setMax.
            while((len=bis.read(buffer))!=-1){

                fos.write(buffer, 0, len);
                total+=len;
                publishProgress(total,length);


            }
            CLog.i("downliad stop");
            fos.close();
            bis.close();
            is.close();

            CLog.i(url+" "+out+outfile+" "+mOutput.getAbsolutePath());


            // unzip reopens the file just written; a negative result becomes an error string, so
            // onPostExecute neither notifies nor deletes.
            if (unzip() < 0) return "unzip failed";


        } catch (Exception e) {
            CLog.e(e.toString());
            return e.toString();
        }
        return null;


    }
    protected void onPreExecute() {
        FragmentUtils.extractorRunning = true;
        if (mDialog != null) {
            mDialog.setTitle("第一次启动正在下载必要库");
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.show();
            // Called after show; a dialog that can't be cancelled stays up until onPostExecute
            // dismisses it.
            mDialog.setCancelable(false);

        }
    }

    /**
     * Two values are (progress, max), as sent by doInBackground and at the start of unzip. One
     * value is the running mProgress and keeps the last max. For example, with three 100-byte
     * entries unzip sends (0,300), then 100, 200 and 300.
     */
    protected void onProgressUpdate(Integer... progress) {
        if (mDialog != null) {
            if (progress.length > 1) {
                mDialog.setMax(progress[1]);
                mDialog.setProgress(progress[0]);
            } else {
                mDialog.setProgress(progress[0]);
            }
        }
    }

    /**
     * Adds each written chunk to mProgress and publishes it; because copy wraps it in an 8192-byte
     * BufferedOutputStream, reports arrive once per flushed buffer rather than per read.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {

        public ProgressReportingOutputStream(File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount)
                throws IOException {
            super.write(buffer, byteOffset, byteCount);
            mProgress += byteCount;
            DownloadExtractorTask.this.publishProgress(mProgress);
        }
    }

    /**
     * True only while a dialog exists and is on screen; a task built without a dialog always
     * answers false.
     */
    public boolean showing() {
        return mDialog != null && mDialog.isShowing();
    }


    /**
     * Returns the bytes extracted, or -1 when the archive can't be read or an entry can't be
     * written.
     */
    public long unzip(){
        long extractedSize = 0L;
        Enumeration<ZipEntry> entries;
        ZipFile zip = null;
        try {
            zip = new ZipFile(new File(out+outfile));
            // The sum of the known entry sizes becomes the bar maximum and is narrowed to int when
            // published.
            long uncompressedSize = getOriginalSize(zip);

            publishProgress(0, (int) uncompressedSize);

            // Iterate over entries
            entries = (Enumeration<ZipEntry>) zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped; parent folders are created for each file.
                if (!entry.isDirectory()) {
                    File destination = new File(mOutput, entry.getName());
                    // Names resolving outside mOutput, such as ../x, are logged and skipped rather
                    // than written.
                    if (!isInsideOutput(destination)) {
                        Log.e(TAG, "skip entry outside output folder: " + entry.getName());
                        continue;
                    }
                    // Zip files need not list folder entries, so each file's parent folders are
                    // made here.
                    if (!destination.getParentFile().exists()) {
                        Log.e(TAG, "make=" + destination.getParentFile().getAbsolutePath());
                        destination.getParentFile().mkdirs();
                    }

                    ProgressReportingOutputStream outStream = new ProgressReportingOutputStream(destination);
                    try {
                        extractedSize += copy(zip.getInputStream(entry), outStream);
                    } catch (IOException e) {
                        destination.delete(); // a cut-off entry is not left as if extracted
                        throw e;
                    }
                    outStream.close();
                }
            }

        } catch (ZipException e) {
            e.printStackTrace();
            extractedSize = -1;
        } catch (IOException e) {
            e.printStackTrace();
            extractedSize = -1;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return extractedSize;
    }


    /**
     * Compares canonical paths, so .. segments are resolved first. The appended separator stops a
     * sibling folder from matching by prefix; for example, /data/out2/x does not start with
     * /data/out/.
     */
    private boolean isInsideOutput(File destination) throws IOException {
        String base = mOutput.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return destination.getCanonicalPath().startsWith(base);
    }

    /**
     * Sizes of -1 (unknown) are left out, so the maximum can fall below the bytes actually
     * written.
     */
    private long getOriginalSize(ZipFile file) {
        Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) file.entries();
        long originalSize = 0L;
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry.getSize() >= 0) {
                originalSize += entry.getSize();
            }
        }
        return originalSize;
    }

    /**
     * Copies the content of the input stream into the output stream through
     * an 8192-byte buffer and closes both streams; a read or write error is passed on.
     *
     * @return the number of bytes copied
     */
    private int copy(InputStream input, OutputStream output) throws IOException {
        long count = 0;
        byte[] buffer = new byte[8192];
        BufferedInputStream in = new BufferedInputStream(input, 8192);
        BufferedOutputStream out = new BufferedOutputStream(output, 8192);

        int n = 0;
        try {
            // Reads up to 8192 bytes per pass until end of stream, counting what was written.
            while ((n = in.read(buffer, 0, 8192)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            // Flushing pushes the last partial buffer through ProgressReportingOutputStream, which
            // publishes the final progress.
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Each close has its own try, so a failure closing the output still lets the input
            // close.
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The long count is narrowed to int here, and unzip adds it back into a long.
        return (int) count;
    }




}
