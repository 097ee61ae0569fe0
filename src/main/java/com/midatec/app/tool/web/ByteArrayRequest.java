/*
 * Wraps a Volley GET so its listener gets the body as an in-memory stream, not a decoded string.
 * Volley calls parseNetworkResponse on its network thread, then passes the result to
 * deliverResponse for the listener.
 */
package com.midatec.app.tool.web;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;

/**
 * GET request that hands the answer's raw bytes to its listener as a stream.
 */
public class ByteArrayRequest extends Request<ByteArrayInputStream> {
    private final Response.Listener<ByteArrayInputStream> listener;

    public ByteArrayRequest(String url, Response.Listener<ByteArrayInputStream> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<ByteArrayInputStream> parseNetworkResponse(NetworkResponse response) {
        // The stream reads response.data with no copy or decoding. The cache entry comes from the
        // answer's headers, although the RequestManager queue is built with NoCache.
        return Response.success(new ByteArrayInputStream(response.data), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ByteArrayInputStream response) {
        listener.onResponse(response);
    }
}
