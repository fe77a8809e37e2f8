package com.elverix.gluon.common.network;

import com.alibaba.upload.b_2;
import com.alibaba.upload.d_2;
import com.elverix.framework.http.params.RequestParams;

import java.util.Map;

public final class NetworkRequestHandler implements d_2 {
    @Override
    public final void a(com.alibaba.a.c.a_2 config) {

    }

    @Override
    public final void b(com.alibaba.a.c.a_2 config) {

    }

    @Override
    public final boolean b(com.alibaba.a.a_2 request) {
        final NetworkRequest nRequest = (NetworkRequest) request;
        if (nRequest == null) {
            return false;
        }

        return true;
    }

    @Override
    public final void a(com.alibaba.a.a_2 request) {
        final NetworkRequest networkRequest = (NetworkRequest) request;

        GluonRequest.Builder builder = new GluonRequest.Builder();
        RequestParams params = new RequestParams();
        if (networkRequest.c() != null) {
            for (Map.Entry<String, String> entry : networkRequest.c().entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        GluonRequest.Builder methodBuilder = builder.setMethod(((Integer) networkRequest.c("REQUEST_METHOD")).intValue());
        methodBuilder.params = params;
        methodBuilder
            .setUrl(networkRequest.b())
            .setCallback(new RequestCallback() {
                @Override
                public void onSuccess(int id, String response, int responseType, Map<String, Object> headers) {
                    b_2 uploadResponse = new b_2();
                    uploadResponse.a(id);
                    uploadResponse.a(response);

                    if (networkRequest.d() != null) {
                        networkRequest.d().a(uploadResponse);
                    }
                }

                @Override
                public void onError(int id, Exception e, Map<String, Object> headers) {
                    b_2 uploadResponse = new b_2();
                    uploadResponse.a(id);
                    uploadResponse.a(e.toString());

                    if (networkRequest.d() != null) {
                        networkRequest.d().b(uploadResponse);
                    }
                }
            });
        builder.build().sendOnMainThread();
    }
}
