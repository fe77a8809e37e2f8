/*
 * Sends one GET or POST call through HttpClientProxy, unwraps the JSON envelope of the reply and
 * hands the result to a RequestCallback, logging start and end to the file log and reporting
 * elapsed time. A Builder collects method, URL, params and callback. setCallback wraps the
 * callback in DispatchingCallback, which tells every listener in the shared static statusListeners
 * list the code of each successful reply. send handles the reply inside the HTTP client's
 * callback, while sendOnMainThread hands it to DelayedTaskRunner. Both paths end in handleSuccess
 * or handleFailure, the only places the callback is invoked.
 */
package com.elverix.gluon.common.network;

import android.text.TextUtils;

import com.elverix.framework.http.HttpCallback;
import com.elverix.framework.http.HttpClientProxy;
import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.utils.PayloadUtils;
import com.elverix.framework.utils.thread.task.DelayedTaskRunner;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.analytics.ReportHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class GluonRequest {
    /**
     * Static, so shared by every request; a CopyOnWriteArrayList iterates over a snapshot, so a
     * listener added during a dispatch is first told on the next reply.
     */
    private static final CopyOnWriteArrayList<ResponseCodeListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * 0 sends a GET and 1 a POST; with any other value send and sendOnMainThread issue nothing and
     * never call back.
     */
    private int method;
    private RequestCallback callback;
    private RequestParams params;
    private String url;
    private Map<String, Object> extras;

    public interface ResponseCodeListener {
        void onStatusCode(int statusCode);
    }

    /**
     * The constructor copies these fields as they stand. params has no setter and is assigned
     * directly; it must be non-null, since buildLinkHtml reads it on every send.
     */
    public static final class Builder {
        RequestCallback callback;
        Map<String, Object> extras;
        int method = -1;
        public RequestParams params;
        String url = "";

        public final Builder setMethod(int method) {
            if (method == 0 || method == 1) {
                this.method = method;
                return this;
            }
            throw new RuntimeException("method must be get or post but now is " + method);
        }

        public final Builder setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                throw new RuntimeException("request url must not be empty");
            }
            this.url = url;
            return this;
        }

        /**
         * Only this wrapper passes codes to the status listeners. handleSuccess and handleFailure
         * call the callback directly, so setCallback must be called before send.
         */
        public final Builder setCallback(RequestCallback requestCallback) {
            this.callback = new DispatchingCallback(requestCallback);
            return this;
        }

        public final GluonRequest build() {
            return new GluonRequest(this);
        }
    }

    /**
     * Notifies the registered status listeners of every response code before forwarding it.
     */
    static final class DispatchingCallback implements RequestCallback {
        RequestCallback delegate = null;

        public DispatchingCallback(RequestCallback callback) {
            this.delegate = callback;
        }

        @Override
        public final void onSuccess(int errorCode, String op, int next, Map<String, Object> extras) {
            // Listeners run before the delegate, and only on success, so an unexpected status or a
            // transport failure never reaches them. The code they get may already be the
            // err_op_code substituted in handleSuccess.
            Iterator<ResponseCodeListener> it = statusListeners.iterator();
            while (it.hasNext()) {
                it.next().onStatusCode(errorCode);
            }
            if (this.delegate != null) {
                this.delegate.onSuccess(errorCode, op, next, extras);
            }
        }

        @Override
        public final void onError(int errorCode, Exception exception, Map<String, Object> extras) {
            if (this.delegate != null) {
                this.delegate.onError(errorCode, exception, extras);
            }
        }
    }

    /**
     * Holds the parsed reply inside handleSuccess; when the reply carries no data, next stays 0
     * and output stays null.
     */
    final class ResponseData {
        int code;
        String output;
        int next;

        private ResponseData() {
        }
    }

    /**
     * The list is static, so the listener hears the codes of all later requests; adding the same
     * instance twice makes it hear each code twice.
     */
    public static void addStatusListener(ResponseCodeListener listener) {
        statusListeners.add(listener);
    }

    GluonRequest(Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.params = builder.params;
        this.callback = builder.callback;
        this.extras = builder.extras;
    }

    public final void send() {
        logInfo("[start] " + buildLinkHtml());
        // Taken before the request; in send the reported time also covers handleSuccess or
        // handleFailure, because reportNetworkTime runs after them.
        final long startTime = System.currentTimeMillis();
        if (this.method == 0) {
            HttpClientProxy.get(this.url, this.params, new HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    handleSuccess(data);
                    ReportHelper.reportNetworkTime(true, System.currentTimeMillis() - startTime);
                }

                @Override
                public void onFailure(int errorCode, Exception exception) {
                    handleFailure(errorCode, exception);
                    ReportHelper.reportNetworkTime(false, System.currentTimeMillis() - startTime);
                }
            });
        } else if (this.method == 1) {
            HttpClientProxy.post(this.url, this.params, new HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    handleSuccess(data);
                    ReportHelper.reportNetworkTime(true, System.currentTimeMillis() - startTime);
                }

                @Override
                public void onFailure(int errorCode, Exception exception) {
                    handleFailure(errorCode, exception);
                    ReportHelper.reportNetworkTime(false, System.currentTimeMillis() - startTime);
                }
            });
        }
    }

    /**
     * Reports the elapsed time before handing the reply to DelayedTaskRunner, so the callback's
     * work is not counted. For example, a 300 ms call whose handling takes 50 ms reports 300,
     * where send would report about 350.
     */
    public final void sendOnMainThread() {
        logInfo("[start] " + buildLinkHtml());
        final long startTime = System.currentTimeMillis();
        if (this.method == 0) {
            HttpClientProxy.getAsync(this.url, this.params, new HttpCallback() {
                @Override
                public void onSuccess(final String data) {
                    ReportHelper.reportNetworkTime(true, System.currentTimeMillis() - startTime);
                    DelayedTaskRunner.post(2, new Runnable() {
                        @Override
                        public void run() {
                            handleSuccess(data);
                        }
                    });
                }

                @Override
                public void onFailure(final int errorCode, final Exception exception) {
                    ReportHelper.reportNetworkTime(false, System.currentTimeMillis() - startTime);
                    DelayedTaskRunner.post(2, new Runnable() {
                        @Override
                        public void run() {
                            handleFailure(errorCode, exception);
                        }
                    });
                }
            });
        } else if (this.method == 1) {
            HttpClientProxy.postAsync(this.url, this.params, new HttpCallback() {
                @Override
                public void onSuccess(final String data) {
                    ReportHelper.reportNetworkTime(true, System.currentTimeMillis() - startTime);
                    DelayedTaskRunner.post(2, new Runnable() {
                        @Override
                        public void run() {
                            handleSuccess(data);
                        }
                    });
                }

                @Override
                public void onFailure(final int errorCode, final Exception exception) {
                    ReportHelper.reportNetworkTime(false, System.currentTimeMillis() - startTime);
                    DelayedTaskRunner.post(2, new Runnable() {
                        @Override
                        public void run() {
                            handleFailure(errorCode, exception);
                        }
                    });
                }
            });
        }
    }

    // Frequently polled message endpoints are kept out of the log.
    private static void logDebug(String message) {
        if (message != null && !message.contains("newmessage/get") && !message.contains("message/getfriendrequest")) {
            FileLogger.error("GluonRequest", message);
        }
    }

    /**
     * Like logDebug it skips messages naming the polled endpoints, but it writes at FileLogger's
     * debug level, while logDebug writes at error level.
     */
    private static void logInfo(String message) {
        if (message != null && !message.contains("newmessage/get") && !message.contains("message/getfriendrequest")) {
            FileLogger.debug("GluonRequest", message);
        }
    }

    /**
     * Rebuilds the full URL with the query from params, then puts it as both href and text of a
     * styled HTML anchor.
     */
    private String buildLinkHtml() {
        String httpUri = this.params.buildUrl(this.url);
        return "<a style='color:#1A75FF;font-size:16px;' target='_blank' href='" + httpUri + "'>" + httpUri + "</a>";
    }

    /**
     * Expects an envelope with an int status and an encoded data string; PayloadUtils decodes
     * data, and the result is parsed as JSON holding next and output.
     */
    private void handleSuccess(String data) {
        String decodedData = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt reads a missing status as 0, so a reply without one is treated as success.
            int status = jsonObject.optInt("status");
            String dataStr = jsonObject.optString("data");
            if (!TextUtils.isEmpty(dataStr)) {
                decodedData = PayloadUtils.decode(dataStr);
            }
            // Status 0 and 1 both count as success. Any other status, say 2, calls onError(2, new
            // Exception(decodedData)) and skips the status listeners.
            if (1 == status || status == 0) {
                ResponseData output = new ResponseData();
                output.code = status;
                if (!TextUtils.isEmpty(decodedData)) {
                    JSONObject dataObj = new JSONObject(decodedData);
                    int next = dataObj.optInt("next");
                    String outputStr = dataObj.optString("output");
                    output.next = next;
                    output.output = outputStr;
                    // With status 0 and a non-empty output, output is parsed again and its fields
                    // replace code and output. Example: status 0, next 3, and output
                    // {"err_op_code":-7,"message":"m"} give onSuccess(-7, "m", 3, extras). With
                    // status 1, the same output is passed raw with code 1.
                    if (output.code != 1 && !TextUtils.isEmpty(outputStr)) {
                        JSONObject outputObj = new JSONObject(outputStr);
                        output.code = outputObj.optInt("err_op_code");
                        output.output = outputObj.optString("message");
                    }
                }
                this.callback.onSuccess(output.code, output.output, output.next, this.extras);
                // Replies of the polled endpoints are not logged; the decoded data is logged at
                // info level only when present and free of those names.
                if (!(this.url.contains("newmessage/get") || this.url.contains("message/getfriendrequest"))) {
                    logInfo("[end] code =" + output.code + " " + buildLinkHtml());
                    if (!(decodedData == null || decodedData.contains("newmessage/get") || decodedData.contains("message/getfriendrequest"))) {
                        FileLogger.info("GluonRequest", decodedData);
                    }
                }
                return;
            }
            this.callback.onError(status, new Exception(decodedData), this.extras);
            logDebug("[end error] status = " + status + " " + buildLinkHtml());
        } catch (JSONException e) {
            e.printStackTrace();
            this.callback.onError(-1, e, this.extras);
            logDebug("[end error] errorMessage = " + e.getMessage() + " " + buildLinkHtml());
        }
    }

    /**
     * Passes the client's code through unchanged; a null exception is logged with an empty
     * message.
     */
    private void handleFailure(int errorCode, Exception exception) {
        this.callback.onError(errorCode, exception, this.extras);
        logDebug("[end error] errorCode =" + errorCode + ", errorMessage = " + (exception != null ? exception.getMessage() : "") + " " + buildLinkHtml());
    }
}
