/*
 * Sends GET and POST requests through one shared OkHttpClient and reports each outcome to an
 * HttpCallback. post and get block the calling thread, while postAsync and getAsync enqueue the
 * call and return the Call. In all four, a 2xx response's body is read as a string and passed to
 * onSuccess. A non-2xx status, or a failure while reading the body, goes to onFailure with the
 * HTTP code and status message. A transport failure is reported with code -1. POST bodies come
 * from buildRequestBody, and GET parameters are appended to the URL by RequestParams.buildUrl.
 */
package com.elverix.framework.http;

import android.util.Log;

import com.elverix.framework.http.params.FileRequestParams;
import com.elverix.framework.http.params.RequestParams;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpClientProxy {

    /**
     * Built once in the static block and shared by every request, so one connection pool and
     * dispatcher serve all calls.
     */
    private static OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write timeouts.
        builder.connectTimeout(200L, TimeUnit.SECONDS);
        builder.readTimeout(300L, TimeUnit.SECONDS);
        builder.writeTimeout(300L, TimeUnit.SECONDS);
        HttpClientProxy.client = builder.build();
    }

    /**
     * Null-safe wrapper used by the asynchronous paths. The blocking paths call the callback
     * directly.
     */
    private static void notifyFailure(int code, Exception e, HttpCallback callback) {
        if (callback != null) {
            callback.onFailure(code, e);
        }
    }

    /**
     * Blocks until the response arrives. On Android this has to run off the main thread, and
     * callback must be non-null because it is invoked without a check.
     */
    public static void post(final String url, final RequestParams params,
                            final HttpCallback callback) {
        RequestBody requestBody = buildRequestBody(params);
        Request request = new Request.Builder().url(url).method("POST", requestBody).build();
        Log.d("OkHttpClientProxy", "submitPostRequest url = " + url);

        // An IOException is only printed here. response then stays null and is reported below as
        // code -1.
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response == null) {
            callback.onFailure(-1, new Exception("not response"));
            return;
        }
        // isSuccessful covers codes 200 to 299.
        if (response.isSuccessful()) {
            try {
                // string() reads the whole body into memory and closes it.
                String result = response.body().string();
                callback.onSuccess(result);
            } catch (Exception e) {
                // A failure reading the body keeps the HTTP code, for example 200, but reports the
                // status message rather than the read error.
                callback.onFailure(response.code(), new RuntimeException(response.message()));
            }
        } else {
            callback.onFailure(response.code(), new RuntimeException(response.message()));
            // Closing releases the connection back to the pool, because the body of a failed
            // response is never read.
            response.close();
        }
    }

    /**
     * OkHttp runs the callbacks on its dispatcher thread, not the caller's. The returned Call can
     * be cancelled, and that arrives as onFailure with -1.
     */
    public static Call postAsync(final String url, final RequestParams params,
                                 final HttpCallback callback) {
        RequestBody requestBody = buildRequestBody(params);
        Request request = new Request.Builder().url(url).method("POST", requestBody).build();
        Log.d("OkHttpClientProxy", "submitPostRequest url = " + url);

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 separates transport failures, such as timeouts or cancellation, from real
                // HTTP status codes.
                notifyFailure(-1, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response)  {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } catch (Exception e) {
                        notifyFailure(response.code(), new RuntimeException(response.message()), callback);
                    }
                } else {
                    notifyFailure(response.code(), new RuntimeException(response.message()), callback);
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * params must be non-null, because it both builds the query and adds the environment
     * parameters.
     */
    public static void get(String url, RequestParams params, final HttpCallback callback) {
        String paramsUrl = params.buildUrl(url);
        Log.d("OKHttp", "submitRequest paramUrl = " + paramsUrl);
        Request request = new Request.Builder().url(paramsUrl).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response == null) {
            callback.onFailure(-1, new Exception("not response"));
            return;
        }
        if (response.isSuccessful()) {
            try {
                String result = response.body().string();
                callback.onSuccess(result);
            } catch (Exception e) {
                callback.onFailure(response.code(), new RuntimeException(response.message()));
            }
        } else {
            callback.onFailure(response.code(), new RuntimeException(response.message()));
            response.close();
        }
    }

    /**
     * Asynchronous twin of get, with the same -1 and status-code mapping as postAsync.
     */
    public static Call getAsync(String url, RequestParams params, final HttpCallback callback) {
        String paramsUrl = params.buildUrl(url);
        Log.d("OKHttp", "submitRequest paramUrl = " + paramsUrl);
        Request request = new Request.Builder().url(paramsUrl).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(-1, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } catch (Exception e) {
                        notifyFailure(response.code(), new RuntimeException(response.message()), callback);
                    }
                } else {
                    notifyFailure(response.code(), new RuntimeException(response.message()), callback);
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * Both branches use getSignedParams, so every POST carries the "sign" field along with the
     * caller's and environment parameters.
     */
    private static RequestBody buildRequestBody(RequestParams params) {
        RequestBody requestBody = null;
        if (params instanceof FileRequestParams) {
            FileRequestParams fileRequestParams = (FileRequestParams) params;
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);
            Map<String, String> requestParams = fileRequestParams.getSignedParams();
            for (Map.Entry<String, String> kv : requestParams.entrySet()) {
                bodyBuilder.addFormDataPart(kv.getKey(), kv.getValue());
            }
            // A prebuilt body takes precedence over the file. When file is null, no file part is
            // added even if body is set. For example, fieldName "image" with file a.jpg adds a
            // part named image with filename a.jpg.
            if (fileRequestParams.file != null) {
                requestBody = fileRequestParams.body;
                if (requestBody == null) {
                    requestBody = RequestBody.create(MediaType.parse(fileRequestParams.mediaType),
                            fileRequestParams.file);
                }
                bodyBuilder.addFormDataPart(fileRequestParams.fieldName, fileRequestParams.getFileName(),
                        requestBody);
            }
            // The FORM type makes the body multipart/form-data, with the boundary generated by
            // OkHttp.
            requestBody = bodyBuilder.build();
        } else {
            // Without a file, the fields are sent as application/x-www-form-urlencoded.
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            Map<String, String> requestParams = params.getSignedParams();
            for (Map.Entry<String, String> kv : requestParams.entrySet()) {
                bodyBuilder.add(kv.getKey(), kv.getValue());
            }
            requestBody = bodyBuilder.build();
        }
        return requestBody;
    }

}
