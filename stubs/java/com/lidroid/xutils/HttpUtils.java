/*
 * Stand-in for xUtils 2's HttpUtils (no registry serves xUtils 2): only the file download the app
 * calls. Downloads run on a small pool of worker threads; every callback comes on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * Downloads url into target. With autoResume an existing partial file is continued with a
     * Range request; autoRename (naming the file after the server's) is not supported.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        File file = new File(target);
        HttpHandler<File> handler = new HttpHandler<File>(url, file, autoResume, file, callBack);
        EXECUTOR.execute(handler);
        return handler;
    }
}
