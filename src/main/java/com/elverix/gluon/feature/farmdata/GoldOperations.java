/*
 * Defines a request callback for gold operations that reports its outcome through a one-element
 * int array. On success it stores the server error code; on failure it stores 3 when there is no
 * network connection and 2 otherwise. Each response is logged with the operation's gmid and type.
 */
package com.elverix.gluon.feature.farmdata;

import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.NetworkUtils;

import java.util.Map;

public final class GoldOperations {

    public interface OperationCallback {
    }

    public static class BaseCallback implements RequestCallback {
        private final OperationCallback callback;
        private final int type;
        private final int extra;
        private final int gmid;
        /**
         * A single-slot output shared with whoever created the callback. Both onSuccess and
         * onError write index 0, so the array must have a length of at least 1.
         */
        private final int[] resultCode;

        public BaseCallback(final int[] resultCode, final int type, final int extra, final int gmid) {
            this.callback = null;
            this.type = type;
            this.extra = extra;
            this.gmid = gmid;
            this.resultCode = resultCode;
        }

        @Override
        public void onSuccess(final int errorCode, final String result, final int size,
                              final Map<String, Object> extra) {
            FileLogger.debug("UserEFRequester", "operateGold end, gmid = " + gmid
                    + ", type = " + type + ", code = " + errorCode + ", data = " + result);

            resultCode[0] = errorCode;
            if (callback == null) {
                return;
            }
        }

        @Override
        public void onError(final int errorCode, final Exception ex,
                             final Map<String, Object> extra) {
            FileLogger.debug("UserEFRequester", "operateGold end, gmid = " + gmid
                    + ", onError errorCode = " + errorCode + " msg = "
                    + (ex != null ? ex.getMessage() : ""));

            if (callback != null) {
                if (ex != null) {
                    String s = ex.getMessage();
                }
            }

            // 3: no network connection, 2: request failed while connected
            if (!NetworkUtils.isConnected()) {
                resultCode[0] = 3;
                return;
            }

            resultCode[0] = 2;
        }
    }
}
