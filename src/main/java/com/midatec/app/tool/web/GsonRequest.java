/*
 * Builds Volley requests whose JSON answer Gson decodes into an instance of the given class. The
 * shorter constructors pass null headers or params to the full one, which also sets the retry
 * policy. While sending, Volley asks getHeaders and getParams; it calls parseNetworkResponse off
 * the main thread and gives the decoded object to deliverResponse. A gzip body is inflated before
 * decoding, and any failure during parsing reaches the error listener as a ParseError.
 */
package com.midatec.app.tool.web;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Volley request whose UTF-8 JSON answer is parsed by Gson into the given class. Params, when
 * given, are posted as a form; headers, when given, go with the request.
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, null, null, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, clazz, headers, null, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
        // Each try has a 10 second timeout, and there is one retry. With a multiplier of 1, the
        // retry's timeout grows by its own size to 20 seconds, so a dead server is reported after
        // about 30 seconds.
        setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    protected Map<String, String> getParams() {
        // When this is null, Volley's getBody sends no form body. When params are given, it
        // form-encodes them for POST or PUT.
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] data = response.data;
            // A gzip answer arrives as it was sent when the caller set Accept-Encoding itself.
            if ("gzip".equalsIgnoreCase(response.headers.get("Content-Encoding"))) {
                data = gunzip(data);
            }
            // The charset comes from the Content-Type header. It falls back to UTF-8 when the
            // header names none.
            String json = new String(data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // This one catch covers Gson syntax errors, gzip IOExceptions and an unsupported
            // charset name alike. Each of them arrives at the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, so the loop stops on any count that is not
        // above zero.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
