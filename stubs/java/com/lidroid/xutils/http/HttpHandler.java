/*
 * Stand-in for xUtils 2's HttpHandler: one running download, written to a file with HTTP Range
 * resume, reporting to its callback on the main thread until it ends or is cancelled.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs as a plain Runnable on HttpUtils's thread pool and sends no start callback before the first
 * onLoading, unlike xUtils 2, whose HttpHandler is an async task that calls onStart first.
 */
public class HttpHandler<T> implements Runnable {
    private static final long RATE = 1000;
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final T result;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpHandler(String url, File target, boolean autoResume, T result, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.result = result;
        this.callBack = callBack;
    }

    /** Stops the download; no callback follows. */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    @Override
    public void run() {
        try {
            long start = autoResume && target.exists() ? target.length() : 0;
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (start > 0) c.setRequestProperty("Range", "bytes=" + start + "-");
            int status = c.getResponseCode();
            if (status == 416) {
                failure(new HttpException(416, "maybe the file has downloaded completely"));
                return;
            }
            if (status >= 300) {
                failure(new HttpException(status, c.getResponseMessage()));
                return;
            }
            // Only a 206 answer continues the file; a 200 sends it whole again.
            if (status != 206) start = 0;
            long length = c.getContentLengthLong();
            long total = length < 0 ? -1 : start + length;
            long current = start;
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(target, start > 0);
            try {
                loading(total, current);
                long last = System.currentTimeMillis();
                byte[] buffer = new byte[8192];
                for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (System.currentTimeMillis() - last >= RATE) {
                        last = System.currentTimeMillis();
                        loading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            loading(total < 0 ? current : total, current);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>(result));
                }
            });
        } catch (IOException e) {
            failure(new HttpException(0, e.toString()));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void failure(final HttpException error) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private void post(final Runnable callback) {
        if (cancelled) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) callback.run();
            }
        });
    }
}
