/*
 * Stand-in for the QQ open SDK's share service (not served by any registry): it hands the shared
 * link to the QQ app with a plain ACTION_SEND text intent, since without a real app id nothing
 * more can be done.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class Tencent {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(params, null, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(params, "qzone", listener);
    }

    private void send(Bundle params, String target, IUiListener listener) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "summary", "targetUrl"}) {
            String value = params.getString(key);
            if (value != null && value.length() > 0) {
                if (text.length() > 0) text.append('\n');
                text.append(value);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.putExtra("appId", appId);
        if (target != null) intent.putExtra("target", target);
        Object images = params.get("imageUrl");
        if (images instanceof ArrayList) intent.putStringArrayListExtra("imageUrls", params.getStringArrayList("imageUrl"));
        intent.setPackage(QQ_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            // Completion is reported as soon as the intent starts, whereas the QQ SDK reports the
            // share's result later, through the calling activity's result.
            if (listener != null) listener.onComplete(null);
        } catch (RuntimeException e) {
            if (listener != null) listener.onCancel();
        }
    }
}
