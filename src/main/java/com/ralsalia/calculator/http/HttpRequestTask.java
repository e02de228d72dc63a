/*
 * Fetches live currency rates in the background and reports the outcome through NotificationCenter
 * under the CURRENCY_RESULT key. doInBackground checks for a connected network, then passes a URL
 * and form parameters to ServiceConnectFetch. The asynchronous reply is parsed as JSON, its
 * timestamp is formatted with the device's date and 12/24-hour settings, and the quotes are stored
 * through SPUtils and DBOperation. Outcomes are published as CURRENCY_UPDATE_SUCCESS,
 * CURRENCY_UPDATE_FAIL or CURRENCY_FETCH_FAIL. Once a request is sent, publishing happens on
 * OkHttp's callback thread rather than the UI thread.
 */
package com.ralsalia.calculator.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.utils.SPUtils;
import com.ralsalia.calculator.utils.notification.NotificationCenter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

    public class HttpRequestTask extends AsyncTask<Void, Void, Void> {
        private static final String TAG = "HttpRequestTask";
        /**
         * Key that each outcome code below is published under; listeners for this key receive one
         * of the three codes.
         */
        public static final String CURRENCY_RESULT = "currency_result";
        public static final int CURRENCY_UPDATE_SUCCESS = 0x03;
        public static final int CURRENCY_UPDATE_FAIL = 0x04;
        public static final int CURRENCY_FETCH_FAIL = 0x05;
        @Override
        protected Void doInBackground(Void... params) {

            // This returns as soon as the request is queued, so the task finishing does not mean
            // the rates have been updated yet.
            startQuery();

            return null;
        }

        private void startQuery() {
            // Stays null when the connectivity service is unavailable, and that case is treated
            // the same as having no network.
            NetworkInfo networkInfo = null;
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) CalculatorApplication.getInstance().getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            // With no connected network, UPDATE_FAIL is published and no request is made.
            // FETCH_FAIL is reserved for request, parse or error replies.
            if (networkInfo != null && networkInfo.isConnected()) {
                fetchCurrencyData();
            } else {
                NotificationCenter.defaultCenter().publish(CURRENCY_RESULT, CURRENCY_UPDATE_FAIL);
            }
        }

        private void fetchCurrencyData() {
            // The currency.url system property overrides the built-in URL. Because the parameter
            // map is not empty, ServiceConnectFetch sends it as a multipart POST body.
            ServiceConnectFetch.getInstance().fetchValueWithURL(
                    System.getProperty("currency.url", "https://apilayer.net/api/live?access_key=YOUR_ACCESS_KEY"), getCurrencyParam(),
                    new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    NotificationCenter.defaultCenter().publish(CURRENCY_RESULT, CURRENCY_FETCH_FAIL);
                }

                @Override
                public void onResponse(Call call, String response) {
                    // Callback only delivers non-empty success bodies here, and a body that is not
                    // a JSON object is reported as FETCH_FAIL.
                    try {
                        JSONObject object = new JSONObject(response);
                        doJsonParse(object);
                    } catch (JSONException e) {
                        NotificationCenter.defaultCenter().publish(CURRENCY_RESULT, CURRENCY_FETCH_FAIL);
                    }
                }
            });

        }

        private HashMap<String, String> getCurrencyParam() {
            HashMap<String, String> currencyParams = new HashMap<>();
            currencyParams.put("currencies", "");
            // Each entry becomes one multipart form field. The source value must match the USD
            // check in doJsonParse, which rejects replies for any other source.
            currencyParams.put("source", "USD");
            currencyParams.put("format", "1");
            return  currencyParams;
        }

        private void doJsonParse(JSONObject jsonObj) {

            // optBoolean and optLong return false and 0 for missing fields, so a reply without
            // success fails the check below, and a missing timestamp formats as time zero.
            boolean success = jsonObj.optBoolean("success");
            long timestamp = jsonObj.optLong("timestamp");

            String systemDateFormat = Settings.System.getString(
                    CalculatorApplication.getInstance().getContentResolver(),
                    Settings.System.DATE_FORMAT);
            String timeFormat;
            boolean is24Hour = DateFormat.is24HourFormat(CalculatorApplication.getInstance());
            if (is24Hour) {
                timeFormat = " HH:mm:ss";
            }else{
                timeFormat = " hh:mm a";
            }
            String dateFormat;
            // The user's system date pattern is used when it is set, and yyyy-MM-dd otherwise. For
            // example, with 24-hour time on and no system pattern, the result is "yyyy-MM-dd
            // HH:mm:ss".
            if(systemDateFormat != null && !systemDateFormat.isEmpty()){
                dateFormat = systemDateFormat.concat(timeFormat);
            }else{
                dateFormat = "yyyy-MM-dd".concat(timeFormat);
            }

            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
            // The timestamp is treated as seconds, while SimpleDateFormat takes milliseconds, so
            // 1,000 becomes 1,000,000.
            String when = formatter.format(timestamp * 1000L);

            String source =  jsonObj.optString("source");
            // optString turns the quotes object into JSON text, which is passed to DBOperation
            // without further parsing.
            String currencies = jsonObj.optString("quotes");

            // Rates and their time are stored, and success published, only when the reply says
            // success with source USD; an error reply is published as FETCH_FAIL.
            if(success && source.equals("USD")){
                // The same formatted time is saved under when_update and stored with the rates.
                SPUtils.getInstance().put("when_update", when);
                DBOperation.getInstance(CalculatorApplication.getInstance().getApplicationContext())
                        .saveCurrencyFromLayer(currencies, when, source);
                NotificationCenter.defaultCenter().publish(CURRENCY_RESULT, CURRENCY_UPDATE_SUCCESS);
            } else {
                NotificationCenter.defaultCenter().publish(CURRENCY_RESULT, CURRENCY_FETCH_FAIL);
            }
        }
    }
