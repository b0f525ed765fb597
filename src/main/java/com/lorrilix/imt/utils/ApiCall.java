/*
 * Builds GET, form POST and multipart POST requests against the base URL from ApiConstants, and
 * queues each on one Volley RequestQueue created on first use. Every request goes through send,
 * which tags it, turns caching off, sets a 30 second timeout with no retries, and logs the URL.
 * ApiRequest decodes the reply body as UTF-8 and passes it to the listener with the caller's
 * request code; Volley errors become a message string for onError. The singleton and its queue are
 * created lazily, and both getters are synchronized.
 */
package com.lorrilix.imt.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.lorrilix.imt.interfaces.ApiResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends every backend request through one Volley queue and hands the reply body to an {@link ApiResponseListener}.
 */
public class ApiCall {

    private static final String TAG = "ApiCall";
    private static ApiCall instance;
    private RequestQueue requestQueue;

    private ApiCall() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one.
     */
    public static synchronized ApiCall getInstance() {
        if (instance == null) {
            instance = new ApiCall();
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context keeps the long-lived queue from holding on to the activity
            // or fragment that first asked for it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public void makeGetRequest(Context context, String path, Map<String, String> params, Map<String, String> headers,
                               ApiResponseListener listener, String tag, int requestCode) {
        // Parameters are appended as a query string, for example {"a":"1","b":"x y"} gives
        // "?a=1&b=x+y"; null or empty params add nothing.
        String url = ApiConstants.getBaseUrl() + path + encode(params, true);
        send(context, new ApiRequest(Request.Method.GET, url, null, null, headers, listener, requestCode), tag);
    }

    /**
     * Builds exactly the same request as makeGetRequest.
     */
    public void makeGetRequestForEPG(Context context, String path, Map<String, String> params, Map<String, String> headers,
                                     ApiResponseListener listener, String tag, int requestCode) {
        makeGetRequest(context, path, params, headers, listener, tag, requestCode);
    }

    public void makePostRequest(Context context, String path, Map<String, String> params, Map<String, String> headers,
                                ApiResponseListener listener, String tag, int requestCode) {
        // The same encoding as GET but without the leading "?", for example "a=1&b=x+y", sent as a
        // UTF-8 form body.
        byte[] body = encode(params, false).getBytes(StandardCharsets.UTF_8);
        send(context, new ApiRequest(Request.Method.POST, ApiConstants.getBaseUrl() + path, body,
                "application/x-www-form-urlencoded; charset=UTF-8", headers, listener, requestCode), tag);
    }

    public void makeMultiPartRequest(Context context, String path, File file, Map<String, String> params,
                                     ApiResponseListener listener, String tag, int requestCode) {
        // A random boundary, with the UUID dashes removed, makes a clash with the file bytes
        // unlikely.
        String boundary = "----imt" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each parameter becomes its own form-data part; a null value is written as an
                    // empty string.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + nonNull(entry.getValue()) + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            if (file != null) {
                // The file part is always named user_image and declared as image/jpeg, whatever
                // the file really holds.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"user_image\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // The file is copied in 8 KB chunks, so the whole image is held in memory as part
                // of the body.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing boundary ends in "--" as multipart requires.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // On a read failure the error is only logged, and the bytes written up to that point
            // are still sent.
            Log.e(TAG, "multipart body", e);
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        // Multipart calls take no headers argument and always send the app header and stored
        // session id.
        headers.put("authorization", AppSharedPrefrence.getString(context, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        send(context, new ApiRequest(Request.Method.POST, ApiConstants.getBaseUrl() + path, out.toByteArray(),
                "multipart/form-data; boundary=" + boundary, headers, listener, requestCode), tag);
    }

    private void send(Context context, ApiRequest request, String tag) {
        request.setTag(tag);
        request.setShouldCache(false);
        // 30000 ms timeout, 0 retries, backoff multiplier 1: a timed-out request goes straight to
        // the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        Log.d(TAG, request.getUrl());
        getRequestQueue(context).add(request);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static String encode(Map<String, String> params, boolean query) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A separator is written before every pair but the first; only query strings
                    // open with "?".
                    sb.append(sb.length() == 0 ? (query ? "?" : "") : "&");
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(nonNull(entry.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this cannot normally happen.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /** A request whose reply body is read as a UTF-8 string. */
    private static class ApiRequest extends Request<String> {

        private final byte[] body;
        private final String contentType;
        private final Map<String, String> headers;
        private final ApiResponseListener listener;
        private final int requestCode;

        ApiRequest(int method, String url, byte[] body, String contentType, Map<String, String> headers,
                   final ApiResponseListener listener, final int requestCode) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The message falls back first to the error reply's body as UTF-8 text, then
                    // to the error's toString, so onError gets text rather than null.
                    String message = error.getMessage();
                    if (message == null) {
                        message = error.networkResponse != null
                                ? new String(error.networkResponse.data, StandardCharsets.UTF_8) : error.toString();
                    }
                    if (listener != null) {
                        listener.onError(message, requestCode);
                    }
                }
            });
            this.body = body;
            this.contentType = contentType;
            // The headers are copied, with null values turned into empty strings, so the map
            // returned to Volley holds no null values.
            this.headers = new HashMap<>();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    this.headers.put(entry.getKey(), nonNull(entry.getValue()));
                }
            }
            this.listener = listener;
            this.requestCode = requestCode;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }

        @Override
        public String getBodyContentType() {
            // A null content type, as for GET, leaves Volley's default.
            return contentType != null ? contentType : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return body;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The body is always decoded as UTF-8, whatever charset the reply declares.
            return Response.success(new String(response.data, StandardCharsets.UTF_8),
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            if (listener == null) {
                return;
            }
            try {
                // An IOException thrown by the listener while handling a reply is passed back to
                // the same listener's onError with the same request code.
                listener.onResponse(response, requestCode);
            } catch (IOException e) {
                listener.onError(e.getMessage(), requestCode);
            }
        }
    }
}
