/*
 * Maps a file Uri to a content Uri from the app's FileProvider under the authority given; if that
 * throws, the input Uri is returned unchanged.
 */
package com.elverix.gluon.common.util;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.elverix.gluon.base.GluonApplication;

import java.io.File;

public final class FileUriHelper {
    public static Uri toFileProviderUri(Uri uri) {
        try {
            return FileProvider.getUriForFile(GluonApplication.instance, "com.uc.gluon.fileprovider", new File(uri.getPath()));
        } catch (Exception e) {
            return uri;
        }
    }
}
