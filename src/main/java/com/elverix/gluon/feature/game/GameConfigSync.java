/*
 * Keeps the game config in step with the server and loads it into GameConfig. init loads what is
 * already saved; fetchConfigInBackground posts gaming/config from a worker thread, and on success
 * records a server time estimate, saves the decoded config and reloads it on the main thread, and
 * starts the hourly stamina alarm once. A failed attempt schedules a retry 5 seconds later, at
 * most 10 retries per instance. fetchReligionFormula fetches religion formulas when forced or when
 * the saved date differs from DateUtils.getCurrentDate(), otherwise reloading the saved copy.
 */
package com.elverix.gluon.feature.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elverix.framework.EnvironmentHolder;
import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.utils.PayloadUtils;
import com.elverix.framework.executor.ThreadPool;
import com.elverix.gluon.base.EnvironmentParams;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.service.farmgame.StaminaGrowManager;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.ServerTime;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class GameConfigSync {

    /**
     * Read without locking in getInstance, so volatile makes a fully constructed instance visible
     * to other threads.
     */
    private static volatile GameConfigSync instance;

    /**
     * Sent as game_vercode with every config request; nothing in this class changes it.
     */
    private int gameVersionCode = 1;

    private int pendingFetches = 0;
    /**
     * Counts failed config attempts and is never reset, so after the tenth retry fails no further
     * attempt is scheduled.
     */
    private int retryCount = 0;

    private GameConfigSync() {

    }

    public static GameConfigSync getInstance() {
        if (instance == null) {
            synchronized (GameConfigSync.class) {
                if (instance == null) {
                    instance = new GameConfigSync();
                }
            }
        }
        return instance;
    }

    /**
     * Reads saved data only; formula ranges and goods stay empty until loadConfig has run.
     */
    public static void init() {
        GameConfig.getInstance().loadConfig();
        GameConfig.getInstance().loadReligionFormula();
    }

    public final void fetchConfigInBackground() {
        final GameConfigSync self = this;
        // The request uses a blocking execute(), so it runs on the ThreadPool, off the main
        // thread.
        ThreadPool.Holder.get().execute(self::requestConfig);
    }

    private void requestConfig() {
        try {
            String apiPath = "gaming/config";
            String url = ApiUrlBuilder.buildApiUrl(apiPath);
            FormBody.Builder builder = new FormBody.Builder();
            // Environment parameters follow game_vercode; without an environment only the version
            // is sent.
            builder.add("game_vercode", "" + gameVersionCode);
            EnvironmentParams environment = (EnvironmentParams) EnvironmentHolder.getInstance().getEnvironment();
            if (environment != null) {
                Map<String, String> params = environment.getParams();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            Request request = new Request.Builder().url(url).method("POST", builder.build()).build();
            OkHttpClient client = new OkHttpClient.Builder().build();
            Call call = client.newCall(request);

            // Elapsed-realtime readings around the blocking call give the round trip used for the
            // server time estimate.
            long sendRequestTime = SystemClock.elapsedRealtime();
            Response response = call.execute();
            long receiveResponseTime = SystemClock.elapsedRealtime();
            if (response.isSuccessful()) {
                // string() consumes and closes the body, so only the unsuccessful branch closes
                // the response explicitly.
                String body = response.body().string();
                JSONObject apiJson = new JSONObject(body);
                int status = apiJson.optInt("status");
                // Only status 1 with non-empty data counts as success; every other path falls
                // through to the retry below.
                if (status == 1) {
                    String data = apiJson.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        String output = PayloadUtils.decode(data);
                        JSONObject outputJson = new JSONObject(output);
                        outputJson = outputJson.getJSONObject("output");
                        String configJson = outputJson.toString();
                        long configTime = outputJson.optLong("config_timestamp");


                        long currentTIme = SystemClock.elapsedRealtime();

                        // config_timestamp is in seconds; the estimate adds half the round trip as
                        // one-way latency plus the time since the response. Timestamp 1000, a 200
                        // ms round trip and 10 ms of parsing give 1,000,000 + 100 + 10 = 1,000,110
                        // ms.
                        long elapsedTime = configTime * 1000L + (receiveResponseTime - sendRequestTime) / 2 + (currentTIme - receiveResponseTime);

                        ServerTime.startTimeMillis = elapsedTime;
                        ServerTime.startElapsedRealtime = SystemClock.elapsedRealtime();

                        FileLogger.info("SystemUtils",  "当前服务端时间 " + "startTimeMillis=" + ServerTime.startTimeMillis + ",startlapsedRealtime=" + ServerTime.startElapsedRealtime);
                        // Saving and reloading run on the main thread, not on this worker thread.
                        MainThreadUtil.runOnMainThread(() -> saveGameConfig(configJson));
                        StaminaGrowManager staminaGrowManager = StaminaGrowManager.getInstance();
                        // compareAndSet lets only the first successful fetch schedule the alarm.
                        if (staminaGrowManager.isGrowing.compareAndSet(false, true)) {
                            long currentMillis = ServerTime.now();

                            Date currentHour = new Date(currentMillis);
                            Calendar nextHour = Calendar.getInstance();
                            nextHour.setTime(currentHour);
                            // Adding an hour and zeroing minutes and seconds gives the start of
                            // the next hour, e.g. 14:37:12 becomes 15:00:00; milliseconds are left
                            // as they are.
                            nextHour.add(Calendar.HOUR, 1);
                            nextHour.set(Calendar.MINUTE, 0);
                            nextHour.set(Calendar.SECOND, 0);

                            AlarmManager am = (AlarmManager) GluonApplication.instance.getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(GluonApplication.instance, StaminaGrowManager.StaminaGrowReceiver.class);
                            intent.setAction("StaminaGrowService");
                            staminaGrowManager.alarmIntent = PendingIntent.getBroadcast(GluonApplication.instance, 0, intent, 0);
                            FileLogger.debugArgs("StaminaGrowManager", nextHour.getTime());
                            // Inexact hourly repeating alarm from that point, waking the device
                            // and delivered to StaminaGrowReceiver.
                            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextHour.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, staminaGrowManager.alarmIntent);
                        }


                        return;
                    }
                }
            } else {
                response.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached on any failure, including exceptions; the retry is posted to the main thread and
        // then hands the request back to the thread pool.
        retryCount++;
        if (retryCount > 10) {
            return;
        }
        final GameConfigSync self = this;
        MainThreadUtil.postToMainThreadDelayed(self::retryFetchConfig, 5000);

    }

    private void retryFetchConfig() {
        fetchConfigInBackground();
    }

    public final void fetchReligionFormula(boolean force) {
        String date = PrefsUtil.getString(GluonApplication.instance, "religion_formula_config_date", "");
        // A successful fetch stores today's date, so unforced calls refresh at most once per date
        // string.
        if (force || !date.equals(DateUtils.getCurrentDate())) {
            String apiPath = "religion/queryformula";
            String url = ApiUrlBuilder.buildApiUrl(apiPath);
            RequestParams params = new RequestParams();
            GluonRequest.Builder requestBuilder = new GluonRequest.Builder().
                    setMethod(0).
                    setUrl(url);
            requestBuilder.params = params;
            requestBuilder.
                    setCallback(new RequestCallback() {
                        @Override
                        public void onSuccess(int statusCode, String content, int task_id, Map<String, Object> headers) {
                            // 数据正常返回
                            if (statusCode == 1) {
                                if (!TextUtils.isEmpty(content)) {
                                    MainThreadUtil.runOnMainThread(() -> getInstance().saveReligionFormula(content));
                                }
                            }
                        }

                        @Override
                        public void onError(int task_id, Exception e, Map<String, Object> headers) {
                            // 网络错误
                        }
                    }).build().sendOnMainThread();
        } else {
            // Not forced and already fetched today: reload the saved formulas without a network
            // call.
            MainThreadUtil.runOnMainThread(GameConfigSync::applyReligionFormula);
        }
    }

    private static void applyReligionFormula() {
        GameConfig.getInstance().loadReligionFormula();
    }

    /**
     * Saved first because loadConfig reads the config back from preferences.
     */
    private static void saveGameConfig(String config) {
        PrefsUtil.putString(GluonApplication.instance, "game_config_key", config);
        GameConfig.getInstance().loadConfig();
    }

    /**
     * The date is stored with the content so later unforced calls on the same date skip the
     * network.
     */
    private static void saveReligionFormula(String content) {
        PrefsUtil.putString(GluonApplication.instance, "religion_formula_config", content);
        PrefsUtil.putString(GluonApplication.instance, "religion_formula_config_date", DateUtils.getCurrentDate());
        GameConfig.getInstance().loadReligionFormula();
    }
}
