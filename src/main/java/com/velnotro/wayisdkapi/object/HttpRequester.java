/*
 * sendGet, sendPost and sendPostWithBasicAuth all pass to send, and they differ only in whether a
 * form body and an Authorization header are attached; a null body means GET. Each call starts its
 * own thread and fills a fresh ResponseData. It then posts the listener call to the Handler
 * captured at construction, so every request from one requester answers on the same thread.
 */
package com.velnotro.wayisdkapi.object;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.velnotro.wayisdkapi.classdef.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one request off the calling thread and answers on the calling thread's Looper (the main
 * Looper where the thread has none). A 2xx answer goes to success with the body in msg; any other
 * to failure with the HTTP status; no answer at all to failure with 999 and the error's text.
 */
public class HttpRequester {

    /**
     * Milliseconds, used for both the connect and the read timeout; hitting either ends in the 999
     * failure.
     */
    private static final int TIMEOUT = 15000;

    private final CallbackListener.OnCallbackListener listener;
    private final Handler handler;

    public HttpRequester(CallbackListener.OnCallbackListener listener) {
        this.listener = listener;
        // The Looper is captured here, so the requester must be built on the thread that should
        // receive the callbacks.
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void sendGet(String url) {
        send(url, null, null);
    }

    public void sendPost(String url, Map<String, String> params) {
        send(url, encode(params), null);
    }

    public void sendPostWithBasicAuth(String url, Map<String, String> params, String user, String password) {
        // For example, user "a" and password "b" encode "a:b" as YTpi. NO_WRAP keeps line breaks
        // out of the header value.
        String credentials = Base64.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        send(url, encode(params), "Basic " + credentials);
    }

    /**
     * Builds a form-encoded body in the map's iteration order and turns a null value into an empty
     * one; for example, {q="a b", n=null} gives q=a+b&n=.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private void send(final String url, final String body, final String authorization) {
        new Thread() {
            public void run() {
                final ResponseData responseData = new ResponseData();
                boolean ok = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    if (authorization != null)
                        connection.setRequestProperty("Authorization", authorization);
                    // Only a non-null body switches to POST; otherwise HttpURLConnection's default
                    // GET is sent.
                    if (body != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    responseData.code = connection.getResponseCode();
                    ok = responseData.code >= 200 && responseData.code < 300;
                    // Non-2xx bodies come from getErrorStream, which can be null, for example when
                    // there is no body; the reason phrase then becomes msg.
                    InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                    responseData.msg = in == null ? connection.getResponseMessage() : read(in);
                    connection.disconnect();
                } catch (Exception e) {
                    // 999 marks that no HTTP status was obtained, as with a bad URL, a timeout or
                    // an I/O error.
                    responseData.code = 999;
                    responseData.msg = e.toString();
                }
                // The value is copied into a final local so that the posted Runnable can read it.
                final boolean success = ok;
                handler.post(new Runnable() {
                    public void run() {
                        if (success)
                            listener.success(responseData);
                        else
                            listener.failure(responseData);
                    }
                });
            }
        }.start();
    }

    /**
     * Reads to the end in 4 KB chunks and decodes all bytes as UTF-8 at once, so a character split
     * across chunks still decodes correctly.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
