/*
 * Checks HTTP resume in xUtils' HttpUtils.download against StandInServer. A first full download
 * supplies the expected bytes. A file holding only the first 1000 of them is then resumed, and the
 * test checks that progress starts at 1000, that the reported total is the full length and that
 * the contents end up identical. A third download of the already complete file must fail with
 * status 416. Callbacks arrive through the main looper, so the download helper keeps idling it
 * until one of them ends the request.
 */
package com.midatec.app.tool.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.midatec.app.data.DataConest;
import com.midatec.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** A game download the way Downloader starts it: resumed from a partial file, then 416 once complete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the network classes need no App
public class DownloadResumeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void server() throws Exception {
        // startShared runs once for the whole class, so every test talks to the same server.
        StandInServer.startShared();
    }

    @Test
    public void partialFileIsResumedThenReportedComplete() throws Exception {
        // DataConest.HOST sends the request to the server that startShared launched.
        String link = DataConest.HOST + "static/game/com.example.skyfarm.apk";
        File whole = folder.newFile("whole.apk");
        // TemporaryFolder.newFile creates an empty file, and it is deleted so that the first
        // download is a plain fetch rather than a resume from zero bytes.
        whole.delete();
        // -1 is Callback's initial failure value, so it means onFailure never ran.
        assertEquals(-1, download(link, whole).failure);
        byte[] expected = Files.readAllBytes(whole.toPath());

        File part = new File(folder.getRoot(), "pujia/part.apk");
        part.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(part)) {
            // Arrays.copyOf keeps the first 1000 bytes. This relies on the full file being longer
            // than 1000 bytes, because copyOf would otherwise pad the copy with zeros.
            out.write(Arrays.copyOf(expected, 1000));
        }
        Callback resumed = download(link, part);
        assertEquals(-1, resumed.failure);
        // The first onLoading already counts the 1000 bytes on disk, and the total is the size of
        // the whole file rather than the part still to fetch.
        assertEquals(1000, resumed.firstCurrent);
        assertEquals(expected.length, resumed.total);
        assertArrayEquals(expected, Files.readAllBytes(part.toPath()));

        // Resuming a file that is already complete asks for a range past its end. The server
        // answers 416, which reaches onFailure as the exception code.
        assertEquals(416, download(link, part).failure);
    }

    private static Callback download(String link, File target) throws Exception {
        Callback callback = new Callback();
        // The two flags are autoResume=true, which sends a range from the current file length, and
        // autoRename=false, which keeps the target path.
        new HttpUtils().download(link, target.getPath(), true, false, callback);
        // The loop waits at most 10 seconds. idle() delivers callbacks posted to the main looper,
        // and the sleep gives the download thread time to progress.
        for (long end = System.currentTimeMillis() + 10000; !callback.done && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return callback;
    }

    private static class Callback extends RequestCallBack<File> {
        long firstCurrent = -1;
        long total;
        int failure = -1;
        boolean done;

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Only the first progress report is kept, because it shows where the transfer started.
            if (firstCurrent < 0) firstCurrent = current;
            this.total = total;
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            done = true;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // For an HTTP error response the exception code holds the status, here 416.
            failure = error.getExceptionCode();
            done = true;
        }
    }
}
