/*
 * Asks Android for runtime permissions only when some are missing. requestPermissions passes the
 * list through filterUngranted, which keeps the non-empty names that ContextCompat reports as not
 * granted. If none remain, the callback's onGranted runs at once on the caller's thread. Otherwise
 * a PendingRequest holding the request code, the missing names and the callback is stored in
 * pendingRequests, and the system request is launched from the main looper.
 */
package com.elverix.gluon.common.g;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附带权限请求管理
 */
public final class PermissionRequester {

    /**
     * 权限请求回调
     */
    public interface PermissionCallback {

        /**
         * 权限授权成功
         */
        void onGranted();

        /**
         * 权限拒绝
         */
        void onDenied(String[] illegalPermissions);

    }


    /**
     * Record of one outstanding request; permissions holds only the names that were still missing,
     * not the caller's full list.
     */
    public final static class PendingRequest {

        int requestCode;

        String[] permissions;

        public PermissionCallback callback;

        PendingRequest() {}

    }

    public HashMap<Integer, PendingRequest> pendingRequests = new HashMap<>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void requestPermissions(final Activity activity, String[] permissions, int requestCode, PermissionCallback callback) {
        String[] notGrantedPermissions = filterUngranted(activity, permissions);
        if (notGrantedPermissions == null || notGrantedPermissions.length <= 0) {
            // no permission not granted
            callback.onGranted();
        } else {
            // some permissions need grant, request
            final PendingRequest pending = new PendingRequest();
            pending.requestCode = requestCode;
            pending.permissions = notGrantedPermissions;
            pending.callback = callback;
            // The map is keyed by requestCode, so reusing a code replaces the entry and callback
            // of an earlier request that is still pending.
            pendingRequests.put(requestCode, pending);
            // Posting to the main looper means the system request starts on the main thread even
            // when this is called from another thread, and only after this method has returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity, pending.permissions, pending.requestCode);
                }
            });
        }
    }

    /**
     * 过滤已经赋予的权限
     */
    private static String[] filterUngranted(Context context, String[] requestPermissions) {
        List<String> notGrantedPermissions = new ArrayList<>();
        if(requestPermissions != null)
        {
            for(String p : requestPermissions)
            {
                if(!TextUtils.isEmpty(p) && !isGranted(context, p))
                {
                    notGrantedPermissions.add(p);
                }
            }
        }

        // Returns null instead of an empty array when nothing is missing, for example for null
        // input, a list of only empty names, or all permissions granted; requestPermissions treats
        // each of these as already granted.
        if(notGrantedPermissions.size() > 0)
        {
            String[] notGranted = new String[notGrantedPermissions.size()];
            for (int i=0;i<notGrantedPermissions.size();i++)
            {
                notGranted[i] = notGrantedPermissions.get(i);
            }
            return notGranted;
        } else {
            return null;
        }
    }

    /**
     *校验app是否有权限
     */
    private static boolean isGranted(Context ctx, String permission) {
        return ContextCompat.checkSelfPermission(ctx, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

}
