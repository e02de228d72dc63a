package com.ralsalia.calculator.http;

import java.io.IOException;

import okhttp3.Call;

/**
 * Receives the outcome of one request. onResponse is only called for a success status with a
 * non-empty body decoded as UTF-8 text; anything else goes to onFailure.
 */
public interface Callback {
    void onFailure(Call call, IOException exception);

    void onResponse(Call call, String response);
}
