package com.midatec.app.ui.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.midatec.app.App;
import com.midatec.app.tool.web.RequestManager;
import com.midatec.app.util.CLog;

/**
 * BaseFragment基类,封装fragment基本操作: the request queue, the error toast, and the two calls a
 * host sends to its current page (doit, scrollTopAndRefresh), which do nothing unless a page
 * overrides them.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    public void executeRequest(Request<?> request) {
        // Requests are registered with this fragment as the tag, so they can be grouped or
        // cancelled per page.
        RequestManager.addRequest(request, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed page gets no more answers: its views are gone.
        RequestManager.cancelAll(this);
    }

    /**
     * Logs the Volley error and shows it as a short toast on the application context.
     */
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CLog.e("basefragment " + error.toString());
                Toast.makeText(App.getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * An action sent by the host, e.g. "shuaxin" (refresh) when the current tab is tapped again.
     */
    public void doit(String action) {
    }

    public void scrollTopAndRefresh() {
    }
}
