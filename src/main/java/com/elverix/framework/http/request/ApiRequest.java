/*
 * Wraps one API call. Builder collects the method, URL, params and callback, and execute sends the
 * request asynchronously through HttpClientProxy. A response counts as success only when its JSON
 * "status" is "1"; the "data" string is then decoded by PayloadUtils and passed to onSuccess. Any
 * other status, a parse or decode error, or an HTTP failure goes to onFailure, with -1 for errors
 * detected here. Both outcomes are posted through DelayedTaskRunner.post with argument 2 rather
 * than being delivered on the network thread.
 */
package com.elverix.framework.http.request;

import android.text.TextUtils;

import com.elverix.framework.http.HttpCallback;
import com.elverix.framework.http.HttpClientProxy;
import com.elverix.framework.http.RequestCallback;
import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.utils.PayloadUtils;
import com.elverix.framework.utils.thread.task.DelayedTaskRunner;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class ApiRequest {
    private int method;
    private String url;
    private RequestParams params;
    /**
     * Invoked without a null check in both outcomes, so it must be set before execute.
     */
    public RequestCallback callback;
    public Map<String, Object> extras;

    public ApiRequest(Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.params = builder.params;
        this.callback = builder.callback;
        this.extras = builder.extras;
    }


    // method 0 is sent as GET, 1 as POST
    public final Call execute() {
        if (this.method == 0) {
            return HttpClientProxy.getAsync(url, params, new HttpCallback() {
                @Override
                public void onSuccess(String content) {
                    ApiRequest.this.handleResponse(content);
                }

                @Override
                public void onFailure(int responseCode, Exception e) {
                    ApiRequest.this.handleError(responseCode, e);
                }
            });
        } else if (this.method == 1) {
            return HttpClientProxy.postAsync(url, params, new HttpCallback() {
                @Override
                public void onSuccess(String content) {
                    ApiRequest.this.handleResponse(content);
                }

                @Override
                public void onFailure(int responseCode, Exception e) {
                    ApiRequest.this.handleError(responseCode, e);
                }
            });
        }
        return null;
    }

    protected void handleResponse(String httpBody) {
        try {
            JSONObject jsonObject = new JSONObject(httpBody);
            // optString turns a numeric 1 into "1", so both "status":1 and "status":"1" pass. A
            // missing status yields "" and fails.
            String status = jsonObject.optString("status");
            if (!"1".equals(status)) {
                throw new RuntimeException("status is " + status);
            }
            final Result result = new Result();
            // optInt gives 0 when "next" is absent. Only data is passed on to the callback.
            result.next = jsonObject.optInt("next");
            String dataStr = jsonObject.optString("data");
            String origin = PayloadUtils.decode(dataStr);
            result.data = origin;
            // result is final so the Runnable can capture it and read the decoded data later.
            DelayedTaskRunner.post(2, new Runnable() {
                @Override
                public void run() {
                    ApiRequest.this.callback.onSuccess(result.data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // This catches the status check's own exception as well as JSON and decode errors, and
            // reports them all as -1.
            handleError(-1, e);
        }
    }

    /**
     * Keeps the caller's code, for example 404 or the transport -1, and delivers it through the
     * same runner as successes.
     */
    final void handleError(final int code, final Exception e) {
        DelayedTaskRunner.post(2, new Runnable() {
            @Override
            public void run() {
                ApiRequest.this.callback.onFailure(code, e);
            }
        });
    }


    /**
     * Starts with method -1 and an empty url, so a request needs both set before it can be sent.
     * setUrl rejects null or empty strings.
     */
    public static final class Builder {
        public int method = -1;
        String url = "";
        private int reserved = 0;
        public RequestParams params;
        public RequestCallback callback;
        Map<String, Object> extras;

        public final Builder setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                throw new RuntimeException("request url must not be empty");
            }
            this.url = url;
            return this;
        }
    }

    /**
     * Holds the decoded data and next until the posted Runnable runs.
     */
    final class Result {
        String data;
        int next;
    }
}
