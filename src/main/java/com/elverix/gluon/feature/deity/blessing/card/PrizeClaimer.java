/*
 * Sends a single receive-prize request for a list of prizes. It turns the reply into a success
 * carrying the prize id, or a failure carrying a message.
 */
package com.elverix.gluon.feature.deity.blessing.card;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;

import java.util.List;
import java.util.Map;

public final class PrizeClaimer {

  public final void claim(List<Prize> prizes, ClaimCallback callback) {
    // Only the first prize's id is sent, and it stands for the whole list. An empty list throws
    // IndexOutOfBoundsException here.
    String prizeId = prizes.get(0).prizeId;
    String url = ApiUrlBuilder.buildApiUrl("religion/receiveprize");
    RequestParams params = new RequestParams();
    params.put("prize_id", prizeId);

    GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
    builder.params = params;
    builder
        .setCallback(
            new RequestCallback() {
              @Override
              public void onSuccess(
                  int code, String msg, int errorCode, Map<String, Object> resultMap) {
                // With a null callback the request still goes out, but its result is ignored.
                if (callback == null) {
                  return;
                }
                // A reply code of 1 means success; any other code passes the server message on as
                // the failure text.
                if (code == 1) {
                  callback.onSuccess(prizeId);
                } else {
                  callback.onFailure(msg);
                }
              }

              @Override
              public void onError(int errorCode, Exception e, Map<String, Object> resultMap) {
                if (callback == null) {
                  return;
                }
                // Transport errors pass null, so the caller picks its own generic message.
                callback.onFailure(null);
              }
            })
        .build()
        .sendOnMainThread();
  }

  public interface ClaimCallback {
    void onSuccess(String prizeId);

    void onFailure(String msg);
  }
}
