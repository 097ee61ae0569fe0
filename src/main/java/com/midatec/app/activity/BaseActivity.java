/*
 * Shared base for the app's activities: it removes the window title before the frame is built,
 * queues Volley requests through RequestManager tagged with the activity, and cancels those
 * requests in onDestroy. Subclasses send requests with executeRequest and can pass errorListener
 * to log a failure and show its text in a short toast.
 */
package com.midatec.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.midatec.app.App;
import com.midatec.app.tool.web.RequestManager;
import com.midatec.app.util.CLog;

/**
 * BaseActivity基类,封装activity基本操作
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    /**
     * Unlike the override above, this overload does not request FEATURE_NO_TITLE, and
     * initActionBar is not read.
     */
    protected void onCreate(Bundle savedInstanceState, boolean initActionBar) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed activity gets no more answers to the requests it queued.
        RequestManager.cancelAll(this);
    }

    public void executeRequest(Request<?> request) {
        // Tagging with this is what lets cancelAll(this) in onDestroy find the request.
        RequestManager.addRequest(request, this);
    }

    protected Response.ErrorListener errorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CLog.e("baseactivity "+error.toString());
                Toast.makeText(App.getContext(),error.toString(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void tag(int code){

    }
}
