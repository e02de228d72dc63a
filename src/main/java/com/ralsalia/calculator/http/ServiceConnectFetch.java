/*
 * Sends HTTP requests with OkHttp and reports results through the app's Callback interface.
 * fetchValueWithURL turns a parameter map into a multipart form body. request builds a client with
 * fixed timeouts and tagged sockets, then queues the call asynchronously. The response is read
 * fully as UTF-8 text, and only a success status with a non-empty body reaches onResponse; error
 * statuses and empty bodies go to onFailure. One shared instance is obtained through getInstance.
 */
package com.ralsalia.calculator.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServiceConnectFetch {

    private static final int WRITE_TIMEOUT = 20;
    private static final int CONNECT_TIMEOUT = 20;
    private static final int READ_TIMEOUT = 30;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ServiceConnectFetch sInstance;

    private ServiceConnectFetch() {
    }

    public static ServiceConnectFetch getInstance() {
        if (sInstance == null) {
            synchronized (ServiceConnectFetch.class) {
                if (sInstance == null) {
                    sInstance = new ServiceConnectFetch();
                }
            }
        }
        return sInstance;
    }

    public void fetchValueWithURL(String url, Map<String, String> map, Callback callback) {
        request(url, createRequestBody(map), callback);
    }

    private MultipartBody createRequestBody(Map<String, String> params) {
        // Stays null for a null or empty map, which makes request send a GET instead of a POST.
        MultipartBody body = null;

        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();

        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                bodyBuilder.addPart(MultipartBody.Part.createFormData(key, params.get(key)));
            }
            body = bodyBuilder.build();
        }
        return body;
    }

    private void request(String url, MultipartBody body, Callback callback) {
        // A new client is built for each call. Timeouts are in seconds: 20 to connect and write,
        // 30 to read.
        final OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

            // Each socket comes from the platform default factory and is tagged for traffic stats
            // before use.
            okHttpBuilder.socketFactory(new DelegatingSocketFactory(SocketFactory.getDefault()));

        OkHttpClient client = okHttpBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();

        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) {
            builder.post(body);
        }

        Request request = builder.build();
        Call call = client.newCall(request);

        // enqueue returns at once, and both callbacks below run on an OkHttp background thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into memory before the status is checked, so a failure
                // can report its length; a 500 reply of 12 characters fails as "HTTP 500, 12
                // characters".
                String result = new String(response.body().bytes(), "UTF-8");
                // An error status or an empty body reaches the caller as a failure.
                if (callback != null && (!response.isSuccessful() || TextUtils.isEmpty(result))) {
                    callback.onFailure(call, new IOException("HTTP " + response.code() + ", " + result.length() + " characters"));
                } else if (callback != null) {
                    // Exceptions thrown by the caller's onResponse are caught and printed so they
                    // do not propagate into OkHttp, and the body is closed afterwards.
                    try {
                        callback.onResponse(call, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (response.body() != null) {
                            response.body().close();
                        }
                    }
                }
            }
        });
    }
}
