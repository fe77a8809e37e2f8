/*
 * Starts three image flows behind the ShareService interface: a gallery pick, a camera capture and
 * a crop in CropActivity. Each flow first requests permissions and then launches its activity with
 * its own request code. handleActivityResult turns the matching result into a list of Uri or path
 * strings. The Activity passed in must forward its onActivityResult to handleActivityResult. The
 * camera and crop flows clear pendingPath and then store their target path in it before launching,
 * so a second camera or crop launch replaces the path the first result would read.
 */
package com.elverix.gluon.common.service.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.g.PermissionManager;
import com.elverix.gluon.common.service.session.ShareService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ImagePicker implements ShareService {
    /**
     * Target file path of the last camera or crop launch. It is empty until one of those flows is
     * granted, and cleared at the start of each.
     */
    private String pendingPath = "";

    @Override
    public final void shareToPlatform(final Activity activity) {
        PermissionManager.getInstance().requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionManager.PermissionCallback() {
                    @Override
                    public final void onGranted() {
                        // The picker is started only if the activity is non-null and not
                        // finishing.
                        if (null != activity && !activity.isFinishing()) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, 23001);
                        }
                    }

                    @Override
                    public final void onDenied() {
                        Toast.makeText(activity, activity.getString(R.string.me_profile_call_gallery_failure), Toast.LENGTH_LONG).show();
                    }
                });

    }

    @Override
    public final void shareImage(final Activity activity, final String path) {
        pendingPath = "";
        PermissionManager.getInstance().requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionManager.PermissionCallback() {
                    @Override
                    public final void onGranted() {
                        if (null != activity && !activity.isFinishing() && !TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            // Any existing file at the target path is deleted before the camera is
                            // asked to write there.
                            if (file.exists()) {
                                file.delete();
                            }
                            pendingPath = path;
                            Uri outputUri = Uri.fromFile(new File(path));
                            if (null != outputUri && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                outputUri = toFileProviderUri(outputUri);
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                            activity.startActivityForResult(intent, 23002);
                        }
                    }

                    @Override
                    public final void onDenied() {
                        Toast.makeText(activity, activity.getString(R.string.me_profile_call_camera_failure), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public final void shareLink(final Activity activity, final String path, final String link) {
        pendingPath = "";
        PermissionManager.getInstance()
                .requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.PermissionCallback() {
                    @Override
                    public final void onGranted() {
                        if (null != activity && !activity.isFinishing() && !TextUtils.isEmpty(link)) {
                            // Here link is the local file the crop is written to, and path is the
                            // source image Uri string passed on to CropActivity.
                            File file = new File(link);
                            if (file.exists()) {
                                file.delete();
                            }
                            pendingPath = link;
                            Intent intent = new Intent(activity, CropActivity.class);
                            intent.setDataAndType(Uri.parse(path), "image/*");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(link)));
                            activity.startActivityForResult(intent, 23003);
                        }
                    }

                    @Override
                    public final void onDenied() {
                        Toast.makeText(activity, activity.getString(R.string.me_profile_call_camera_failure), Toast.LENGTH_LONG).show();
                    }
                });
    }

    // Request codes: 23001 gallery pick, 23002 camera capture, 23003 crop
    @Override
    public final List<String> handleActivityResult(int requestCode, int resultCode, Intent backData) {
        List<String> paths = new ArrayList<>();
        // Any result other than RESULT_OK, or any other request code, gives an empty list.
        if (Activity.RESULT_OK == resultCode
                && (requestCode == 23002 || requestCode == 23001 || requestCode == 23003)) {
            if (null != backData && requestCode == 23001 && null != backData.getData()) {
                paths.add(backData.getData().toString());
            } else if (requestCode == 23002 && !TextUtils.isEmpty(pendingPath)) {
                paths.add(Uri.fromFile(new File(pendingPath)).toString());
            } else if (requestCode == 23003 && !TextUtils.isEmpty(pendingPath)) {
                paths.add(pendingPath);
            }
        }
        return paths;
    }

    /**
     * Maps a file Uri to a content Uri for the same file from the FileProvider with this
     * authority. If that throws, for example for a file outside the provider's configured paths,
     * the original file Uri is returned.
     */
    private static Uri toFileProviderUri(Uri fileUri) {
        Uri outputUri = fileUri;
        try {
            File file = new File(fileUri.getPath());
            outputUri = FileProvider.getUriForFile(GluonApplication.instance, "com.uc.gluon.fileprovider", file);
        } catch (Exception ignored) {
        }
        return outputUri;
    }
}
