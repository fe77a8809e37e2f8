/*
 * Adapts upload requests into GluonRequest HTTP calls. onFinish reports whether a request is a
 * NetworkRequest. onPrepare copies its params, method and server URL into a GluonRequest and maps
 * the reply back into an UploadResponse for the request's callback.
 */
package com.elverix.gluon.common.network;

import com.alibaba.upload.UploadObserver;
import com.alibaba.upload.UploadRequest;
import com.alibaba.upload.UploadResponse;
import com.alibaba.upload.config.UploadConfig;
import com.elverix.framework.http.params.RequestParams;

import java.util.Map;

public final class NetworkRequestHandler implements UploadObserver {
    /**
     * Keeps no configuration, so init and reload do nothing.
     */
    @Override
    public final void init(UploadConfig config) {

    }

    @Override
    public final void reload(UploadConfig config) {

    }

    @Override
    public final boolean onFinish(UploadRequest request) {
        return request instanceof NetworkRequest;
    }

    @Override
    public final void onPrepare(UploadRequest request) {
        // Precondition: request must be a NetworkRequest, or this cast throws ClassCastException.
        final NetworkRequest networkRequest = (NetworkRequest) request;

        GluonRequest.Builder builder = new GluonRequest.Builder();
        RequestParams params = new RequestParams();
        if (networkRequest.getParams() != null) {
            for (Map.Entry<String, String> entry : networkRequest.getParams().entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        // The REQUEST_METHOD property must hold an Integer; a missing value fails unboxing with a
        // NullPointerException.
        GluonRequest.Builder methodBuilder = builder.setMethod(((Integer) networkRequest.getProperty("REQUEST_METHOD")).intValue());
        methodBuilder.params = params;
        methodBuilder
            .setUrl(networkRequest.getServerUrl())
            .setCallback(new RequestCallback() {
                @Override
                public void onSuccess(int id, String response, int responseType, Map<String, Object> headers) {
                    // On success the id becomes the response code and the response string becomes
                    // the body.
                    UploadResponse uploadResponse = new UploadResponse();
                    uploadResponse.setResponseCode(id);
                    uploadResponse.setResponseBody(response);

                    if (networkRequest.getCallback() != null) {
                        networkRequest.getCallback().onSuccess(uploadResponse);
                    }
                }

                @Override
                public void onError(int id, Exception e, Map<String, Object> headers) {
                    UploadResponse uploadResponse = new UploadResponse();
                    uploadResponse.setResponseCode(id);
                    // Errors carry no body, so the exception's toString text is used as the
                    // response body.
                    uploadResponse.setResponseBody(e.toString());

                    if (networkRequest.getCallback() != null) {
                        networkRequest.getCallback().onFailure(uploadResponse);
                    }
                }
            });
        builder.build().sendOnMainThread();
    }
}
