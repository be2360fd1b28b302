/*
 * Sends GET and POST requests with OkHttp and delivers the outcome to a JieResponse. Every public
 * method ends in send, which builds the URL, headers and optional body, picks a client and
 * enqueues the call. The OkHttp callback then hands either the body text or an error message to
 * answer, which posts onSuccess or onFailure to the main looper.
 */
package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.ui.handler.JieResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests run on OkHttp's threads; the body text or the failure message is answered on the main
 * thread. When the system property jie.http.base is set (such as http://127.0.0.1:8123), every
 * request goes to that base with its own path and query.
 */
public class JieHttpClient {
    /**
     * One shared client, so calls reuse its connection pool and threads; per-call timeout clients
     * are derived from it.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void get(String url, JieResponse response) {
        get(url, null, response);
    }

    public static void get(String url, HashMap<String, String> headers, JieResponse response) {
        get(url, headers, response, 0);
    }

    /**
     * A timeOut of 0 or less keeps the shared client's own timeouts.
     */
    public static void get(String url, HashMap<String, String> headers, JieResponse response, int timeOut) {
        send(url, headers, null, response, timeOut);
    }

    public static void post(String url, HashMap<String, String> headers, HashMap<String, String> formParams, JieResponse response) {
        FormBody.Builder body = new FormBody.Builder();
        if (formParams != null) {
            for (Map.Entry<String, String> param : formParams.entrySet()) {
                body.add(param.getKey(), param.getValue());
            }
        }
        send(url, headers, body.build(), response, 0);
    }

    public static void postJson(String url, HashMap<String, String> headers, String json, JieResponse response, int timeOut) {
        send(url, headers, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json), response, timeOut);
    }

    private static void send(String url, HashMap<String, String> headers, RequestBody body, final JieResponse response, int timeOut) {
        // Made on the calling thread but bound to the main looper, so answers reach the main
        // thread whatever thread called send.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            // Throws IllegalArgumentException for a malformed URL or a scheme other than http or
            // https, which is caught below and answered as a failure.
            HttpUrl httpUrl = HttpUrl.get(url);
            String base = System.getProperty("jie.http.base");
            if (base != null) {
                // Keeps the base's scheme, host and port, and replaces any base path with the
                // request's path and query. For example, a request for /a/b?x=1 on any host goes
                // to /a/b?x=1 on the base host.
                httpUrl = HttpUrl.get(base).newBuilder().encodedPath(httpUrl.encodedPath()).encodedQuery(httpUrl.encodedQuery()).build();
            }
            Request.Builder request = new Request.Builder().url(httpUrl);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                request.post(body);
            }
            // callTimeout bounds the whole call, from connecting to reading the body; for example,
            // 5000 gives five seconds.
            OkHttpClient callClient = timeOut > 0 ? client.newBuilder().callTimeout(timeOut, TimeUnit.MILLISECONDS).build() : client;
            callClient.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // getMessage can be null, and String.valueOf turns that into "null" so that
                    // answer still takes the failure path.
                    answer(handler, response, null, String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response httpResponse) {
                    try {
                        String text = httpResponse.body().string();
                        if (httpResponse.isSuccessful()) {
                            answer(handler, response, text, null);
                        } else {
                            // A non-2xx status fails with only its code, such as "HTTP 404", and
                            // the body text is dropped.
                            answer(handler, response, null, "HTTP " + httpResponse.code());
                        }
                    } catch (IOException e) {
                        answer(handler, response, null, String.valueOf(e.getMessage()));
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            answer(handler, response, null, e.getMessage());
        }
    }

    private static void answer(Handler handler, final JieResponse response, final String result, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null error means success, so each failure path has to pass a non-null message.
                if (error == null) {
                    response.onSuccess(result);
                } else {
                    response.onFailure(error);
                }
            }
        });
    }
}
