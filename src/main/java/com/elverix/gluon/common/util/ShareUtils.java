/*
 * Builds ACTION_SEND intents to share a URI, text or both, either through a chooser from the
 * tracked activity or aimed at one installed package. On Android N and later the URI is first
 * converted by FileUriHelper.toFileProviderUri, and MediaFileUtils decides whether the file counts
 * as an image.
 */
package com.elverix.gluon.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.widgets.ToastUtils;

import java.util.List;

public final class ShareUtils {
    public static void shareContent(Uri uri, String text) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (uri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileUriHelper.toFileProviderUri(uri);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (MediaFileUtils.isImageFile(uri.getPath())) {
                intent.setType("image/*");
            }
        }

        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        ActivityTracker.instance.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * A null or empty package name counts as not installed, and any lookup exception, such as a
     * missing package, also gives false.
     */
    private static boolean isPackageInstalled(Context context, String pkg) {
        if (pkg == null || "".equals(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean shareToPackage(Context context, Uri uri, String text, String pkg) {
        // Sharing needs at least a URI or nonempty text; otherwise it returns false without
        // showing a toast.
        if (uri == null && TextUtils.isEmpty(text)) return false;
        if (!isPackageInstalled(context, pkg)) {
            ToastUtils.show("Sorry, you have not installed this App");
            return false;
        }

        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileUriHelper.toFileProviderUri(uri);
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setPackage(pkg);
        if (uri != null && !TextUtils.isEmpty(text)) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, text);
        } else if (uri != null) {
            if (MediaFileUtils.isImageFile(uri.getPath())) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);

        } else if (!TextUtils.isEmpty(text)){
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(intent, 1);
        int linfosize = activityList != null ? activityList.size() : 0;
        // More than one matching activity in the package opens a chooser, and exactly one is
        // started directly; with none, nothing starts, yet the method still returns true.
        if (linfosize > 1) {
            context.startActivity(Intent.createChooser(intent, "Share"));
        } else if (linfosize == 1) {
            context.startActivity(intent);
        }
        return true;

    }
}
