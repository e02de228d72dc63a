/*
 * Resolves two per-device identifiers, "uuid" and "ei", through content providers and, for "ei", a
 * network request. readAccountValue asks the launcher package's provider first, then providers of
 * other apps found through an intent action, then this app's own provider, copying any foreign
 * value into the own store. When no ei is stored, requestEi hands a FetchTask to a one-thread
 * executor that builds a signed query from hashed device attributes, retries a limited number of
 * times and saves the result. Failures are counted in shared preferences, and six within 24 hours
 * of the first one block further fetches. setContext must be called (EIProvider.onCreate does so)
 * before lookups can succeed.
 */
package com.ralsadex.mibc.common.library.ei;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralsadex.mibc.common.library.TCommon;
import com.ralsadex.mibc.common.library.utils.DeviceUtils;
import com.ralsadex.mibc.common.library.utils.EILog;
import com.ralsadex.mibc.common.library.utils.Md5Utils;
import com.ralsadex.mibc.common.library.utils.SharedPrefsUtils;
import com.ralsadex.mibc.common.library.utils.SignUtils;
import com.ralsadex.mibc.common.library.utils.UrlEncoder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EIAccountManager {
    /**
     * Read from the "ei.base.url" system property with a built-in fallback; deviceIdUrl is derived
     * from it once at class load.
     */
    private static final String baseUrl;
    private static ThreadPoolExecutor executor;

    static {
        baseUrl = System.getProperty("ei.base.url", " http://equipment.example");
    }

    static {
        // One worker with a SynchronousQueue means a task is accepted only when the worker is
        // free. Otherwise the handler rejects the task and reports null to its listener. Because
        // core timeout is allowed, the idle worker thread ends after 30 seconds.
        executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(final Runnable runnable,
                    ThreadPoolExecutor threadPoolExecutor) {
                    if(runnable != null && runnable instanceof FetchTask) {
                        final FetchTask task = (FetchTask) runnable;

                        if(task != null) {
                            if(task.listener != null) {
                                task.listener.onEi(null);
                            }
                        }
                    }
                }
            });
        executor.allowCoreThreadTimeOut(true);
    }

    private static final String deviceIdUrl = baseUrl + "/api/v1/deviceId/get";
    /**
     * Set inside the synchronized requestEi and cleared in fetchEi's finally block, so it drops
     * back to false after each HTTP attempt rather than after the whole task.
     */
    private static volatile boolean requesting = false;

    /**
     * Assigned by setContext; provider, preference and package-manager calls all go through it, so
     * lookups made before it is set end with null or empty results.
     */
    private Context context;

    private static class SingletonHolder {
        private static final EIAccountManager INSTANCE = new EIAccountManager();
    }

    public static EIAccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Priority is launcher, then the first other app answering the intent action with a non-empty
     * value, then the own provider. For example, if the launcher returns "A" and the own store
     * holds "B", "A" is written to the own store and returned. Only "uuid" is generated when all
     * sources are empty; "ei" then yields null. Any exception, including the IllegalStateException
     * from the own provider, returns null without generating anything.
     */
    private String readAccountValue(String key) {
        String eiFromLauncherDb = null;
        String eiFromSelfDb = null;

        try {
            eiFromLauncherDb = queryAccountProvider("com.ralsalia.launcher", key);

            if(TextUtils.isEmpty(eiFromLauncherDb)) {
                Intent intent = new Intent("com.ralsadex.mibc.common.library.Action1");
                // The launcher and this app are skipped here because they are queried separately,
                // before and after this loop.
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                for(ResolveInfo info : list) {
                    String pkgName = info.activityInfo.packageName;
                    if(pkgName.equals("com.ralsalia.launcher") || pkgName.equals(context.getPackageName())) {
                        continue;
                    }
                    eiFromLauncherDb = queryAccountProvider(pkgName, key);
                    if(!TextUtils.isEmpty(eiFromLauncherDb)) {
                        break;
                    }
                }
            }

            eiFromSelfDb = queryAccountProvider(context.getPackageName(), key);

            String savedEI = null;

            if(!TextUtils.isEmpty(eiFromLauncherDb)) {
                if(!eiFromLauncherDb.equals(eiFromSelfDb)) {
                    // 同步更新
                    saveAccountValue(key, eiFromLauncherDb);
                }

                // 优先使用从 Launcher 查询到的值
                savedEI = eiFromLauncherDb;
            } else if(!TextUtils.isEmpty(eiFromSelfDb)) {
                savedEI = eiFromSelfDb;
            } else {
                if(key.equals("uuid")) {
                    // 生成 uuid
                    savedEI = UUID.randomUUID().toString();
                    saveAccountValue(key, savedEI);
                }
            }

            return savedEI;
        } catch (Exception e) {
            // DO NOTHING
        }

        return null;
    }

    /**
     * Builds the authority as "<pkg>.EIProvider" and passes the key as the only selection
     * argument. This library's EIProvider applies "_key = ?" itself, so the unique key yields at
     * most one row. The method returns that row's value or null, and errors from other packages
     * are swallowed as null.
     */
    private String queryAccountProvider(String pkgName, String key) {
        String eiFound = null;

        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://" + pkgName + ".EIProvider/" + "account3");
            cursor = context.getContentResolver().query(uri,
                    null, null, new String[]{key}, null);

            // A null cursor comes back when no provider answers the URI.
            if(cursor == null || cursor.getCount() == 0) {
                return null;
            }

            if(cursor.moveToNext()) {
                eiFound = cursor.getString(cursor.getColumnIndex(DatabaseHelper.FIELD_VALUE));
            }

            return eiFound;
        } catch (Exception e) {
            // A failure of this app's own provider is no proof that nothing is stored: it goes on
            // to readAccountValue, which then makes no new uuid.
            if (pkgName.equals(context.getPackageName())) {
                throw new IllegalStateException(e);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Runs on the executor thread; the rejection handler also reads listener, so a rejected task
     * still reports null.
     */
    private class FetchTask implements Runnable {
        private EiListener listener;

        public FetchTask(EiListener listener) {
            this.listener = listener;
        }

        /**
         * params collects uuid, hashed Android ID, hashed serial, hashed MAC, model and package
         * name in that order, skipping empty ones, and SignUtils signs that list. The version is
         * appended after the signature and is not part of it. The same values go to the statistics
         * listener under short keys, where the model key is "md" while the URL uses "dto".
         */
        private String buildRequestUrl() {
            final HashMap<String, String> tcommonRequestParams = new HashMap<String, String>();

            StringBuilder builder = new StringBuilder();
            List<String> params = new ArrayList<String>();

            // getUuid is synchronized on the manager and may generate and persist a uuid on first
            // use.
            String uuid = getUuid();

            builder.append(deviceIdUrl);
            builder.append("?si=");
            builder.append(uuid);
            params.add(uuid);

            tcommonRequestParams.put("uuid", uuid);

            // 获取安卓ID
            String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(!TextUtils.isEmpty(androidid)) {
                androidid = Md5Utils.md5Hex(androidid);
                params.add(androidid);

                builder.append("&");
                builder.append("ad");
                builder.append("=");
                builder.append(androidid);

                tcommonRequestParams.put("ad", androidid);
            }

            String serialNo = DeviceUtils.getSerialNumber(context);
            if(!TextUtils.isEmpty(serialNo)) {
                serialNo = Md5Utils.md5Hex(serialNo);
                params.add(serialNo);

                builder.append("&");
                builder.append("se");
                builder.append("=");
                builder.append(serialNo);

                tcommonRequestParams.put("se", serialNo);
            }

            String mac = DeviceUtils.getMacAddress(context);
            if(!TextUtils.isEmpty(mac)) {
                mac = Md5Utils.md5Hex(mac);
                params.add(mac);

                builder.append("&");
                builder.append("mc");
                builder.append("=");
                // Only the MAC and model are passed through UrlEncoder; the other values are
                // appended as they are.
                builder.append(UrlEncoder.encode(mac));

                tcommonRequestParams.put("mc", mac);
            }

            String model = Build.MODEL;
            if(!TextUtils.isEmpty(model)) {
                params.add(model);

                builder.append("&");
                builder.append("dto");
                builder.append("=");
                builder.append(UrlEncoder.encode(Build.MODEL));

                tcommonRequestParams.put("md", model);
            }

            String packageName = context.getPackageName();
            if(!TextUtils.isEmpty(packageName)) {
                params.add(packageName);

                builder.append("&");
                builder.append("pkg");
                builder.append("=");
                builder.append(packageName);

                tcommonRequestParams.put("pkg", packageName);
            }

            //加签名
            String sign = SignUtils.buildSignature(params.toArray(new String[] {}));
            if(!TextUtils.isEmpty(sign)) {
                builder.append("&");
                builder.append("sign");
                builder.append("=");
                builder.append(sign);
            }

            builder.append("&");
            builder.append("vn");
            builder.append("=");
            builder.append("1.0.8.08");

            tcommonRequestParams.put("vn", "1.0.8.08");

            TCommon.StatisticsListener statisticsListener = TCommon.mStatisticsListener;
            if(statisticsListener != null) {
                statisticsListener.onEvent("tcommon_request_ei_params", tcommonRequestParams);
            }

            return builder.toString();
        }

        /**
         * 加载数据
         */
        private String fetchEi(String urlStr) {
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;

            try {
                URL url = new URL(urlStr);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(5 * 1000);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

                // Any 2xx code counts as success. For example, 204 gives code / 100 == 2, but
                // parsing its empty body throws, and the catch records a failure.
                int code = urlConnection.getResponseCode();
                if(code / 100 == 2) {
                    inputStream = urlConnection.getInputStream();
                    JSONObject jsonObj = readJsonObject(inputStream);

                    // getJSONObject throws when "data" is missing, which lands in the catch; a
                    // "data" object without "ei" falls through to recordFetchFailure.
                    JSONObject resultObj = jsonObj.getJSONObject("data");
                    if(resultObj != null && resultObj.has("ei")) {
                        return resultObj.getString("ei");
                    }
                }

                recordFetchFailure();
            } catch (Exception e) {
                EILog.printStackTrace(e);
                recordFetchFailure();
            } finally {
                requesting = false;

                closeQuietly(inputStream);

                if(urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // run() treats this empty string as failure via TextUtils.isEmpty.
            return "";
        }

        private JSONObject readJsonObject(InputStream inputStream) throws IOException, JSONException {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int len = 0;

            while((len = inputStream.read(buffer)) != -1) {
                bytestream.write(buffer, 0, len);
            }

            // Decodes with the platform default charset.
            String str = bytestream.toString();

            bytestream.close();

            return new JSONObject(str);
        }

        private void closeQuietly(Closeable... closeables) {
            try {
                for(Closeable closeable : closeables) {
                    if(closeable != null) {
                        closeable.close();
                    }
                }
            } catch (IOException e) {
                // DO NOTHING
            }
        }

        @Override
        public void run() {
            // Trace: attempt 1 fails and canFetch allows it, so attempts becomes 1 and the thread
            // sleeps 1s; attempt 2 fails, attempts becomes 2 and the loop ends. So each task makes
            // at most two requests, fewer if the daily limit is hit. fetchEi has already recorded
            // each failure before canFetch is consulted.
            boolean fetching = true;
            int attempts = 0;

            String ei = null;

            while(fetching) {
                ei = fetchEi(buildRequestUrl());

                // 判断是否需要重试
                if(!TextUtils.isEmpty(ei)) {
                    fetching = false;
                } else {
                    if(canFetch()) {
                        attempts++;
                    } else {
                        fetching = false;
                    }

                    if(fetching && attempts < 2) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        fetching = false;
                    }
                }
            }

            // Only a non-empty result is persisted; the listener still receives the empty string
            // on failure.
            if(!TextUtils.isEmpty(ei) && context != null) {
                saveAccountValue("ei", ei);
            }

            if(listener != null) {
                listener.onEi(ei);
            }
        }
    }


    /**
     * Synchronized so the requesting check and set happen together. Callers turned away here (no
     * context, daily limit reached, or a fetch in flight) get null immediately on their own
     * thread.
     */
    private synchronized void requestEi(final EiListener listener) {
        if(context == null || !canFetch() || requesting) {
            // 让 listener onEi 返回 null
            if(listener != null) {
                listener.onEi(null);
            }

            return;
        }

        requesting = true;

        executor.execute(new FetchTask(listener));
    }

    /**
     * Writes only to this app's own provider, and the table's REPLACE rule makes this an upsert.
     * Errors are printed and dropped.
     */
    private void saveAccountValue(final String key, final String value) {
        try {
            Uri uri = Uri.parse("content://" + context.getPackageName() + ".EIProvider/account3");
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.FIELD_KEY, key);
            values.put(DatabaseHelper.FIELD_VALUE, value);
            context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The window is anchored at the first failure. If no failure is recorded or it is over 24
     * hours old, the window restarts with count 1; otherwise the count grows. For example,
     * failures at 0h, 5h and 23h give count 3, and a failure at 25h resets it to 1.
     */
    private void recordFetchFailure() {
        /*拉取 EI 失败统计*/
        long oneDay = 24 * 60 * 60 * 1000;
        long firstFetchFailTime = SharedPrefsUtils.getPrefLong(context, "GET_EI_FAIL_FIRST_TIME", -1L);
        if(firstFetchFailTime < 0 || System.currentTimeMillis() - firstFetchFailTime > oneDay) {
            SharedPrefsUtils.putPrefLong(context, "GET_EI_FAIL_FIRST_TIME", System.currentTimeMillis());
            SharedPrefsUtils.putPrefInt(context, "GET_EI_FAIL_COUNT_IN_24_HOURS", 1);
        } else {
            int count = SharedPrefsUtils.getPrefInt(context, "GET_EI_FAIL_COUNT_IN_24_HOURS", 0);
            count++;
            SharedPrefsUtils.putPrefInt(context, "GET_EI_FAIL_COUNT_IN_24_HOURS", count);
            EILog.v("TCommon", "24 小时内拉取失败次数：" + count);
        }
        /*拉取 EI 失败统计完毕*/
    }

    /**
     * Blocks only inside the window: a count of 6 or more within 24 hours of the first failure
     * returns false. Once the window expires, fetching is allowed again even though the count is
     * reset only by the next failure.
     */
    private boolean canFetch() {
        int maxTimesInOneDay = 6;
        long oneDay = 24 * 60 * 60 * 1000;
        long firstFetchFailTime = SharedPrefsUtils.getPrefLong(context, "GET_EI_FAIL_FIRST_TIME", -1L);
        if(firstFetchFailTime >= 0 && System.currentTimeMillis() - firstFetchFailTime <= oneDay) {
            int count = SharedPrefsUtils.getPrefInt(context, "GET_EI_FAIL_COUNT_IN_24_HOURS", 0);
            if(count >= maxTimesInOneDay) {
                EILog.v("TCommon", "24 小时拉取失败次数超过 " + maxTimesInOneDay + " 次，不允许拉取");
                return false;
            }
        }

        return true;
    }

    public static interface EiListener {
        void onEi(String ei);
    }

    /**
     * Called from EIProvider.onCreate with the provider's context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A stored value is delivered synchronously; otherwise the listener goes to requestEi and is
     * called later on the executor thread, or at once with null.
     */
    public void getEi(EiListener listener) {
        String ei = readAccountValue("ei");

        if(!TextUtils.isEmpty(ei)) {
            if(listener != null) {
                listener.onEi(ei);
            }
        } else {
            requestEi(listener);
        }
    }

    /**
     * Returns "" when nothing is stored while starting a listener-less background fetch, whose
     * result reaches the store for a later call.
     */
    public String getEi() {
        String ei = readAccountValue("ei");

        if(!TextUtils.isEmpty(ei)) {
            return ei;
        } else {
            requestEi(null);
            return "";
        }
    }

    /**
     * Synchronized so two first callers in this process cannot each generate and save a different
     * uuid.
     */
    public synchronized String getUuid() {
        return readAccountValue("uuid");
    }
}
