/*
 * Runs the publish flow for a new moment post. publish copies the picked image Uris and hands
 * uploadImages to MainThreadUtil.runOrPost. uploadImages resolves each Uri to a file path,
 * compresses non-GIF pictures into a cached JPEG, and uploads the files one at a time to
 * post/imgupload, collecting the returned URLs. The first failure reports an error event to the
 * listener and stops the whole publish. When every image succeeds, the URLs, the post type and the
 * text go to MomentRepository.addPost, whose callback forwards the new post or the error code to
 * the same listener.
 */
package com.elverix.gluon.feature.moments.post;

import android.content.ContentUris;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elverix.framework.http.params.FileRequestParams;
import com.elverix.framework.mediapick.internal.util.SdkVersion;
import com.elverix.framework.utils.HashUtils;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.ImageCompressor;
import com.elverix.gluon.common.util.UriPathUtils;
import com.elverix.gluon.feature.moments.MomentPost;
import com.elverix.gluon.feature.moments.MomentRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreatePostPresenter {

    /**
     * Held by reference; publish takes a copy, so the upload loop walks a fixed snapshot of this
     * list.
     */
    private List<Uri> imageUris;
    private MomentRepository postRepository;
    private String postType;

    public CreatePostPresenter(String postType, List<Uri> imageUris) {
        this.imageUris = imageUris;
        this.postType = postType;
        this.postRepository = new MomentRepository();
    }

    public final void publish(String content, EventSinkBase listener) {
        // A LinkedList copy of the current Uris, read by index in the upload loop.
        List uris = new LinkedList(this.imageUris);
        MainThreadUtil.runOrPost(() -> {
            uploadImages(uris, listener, content);
        });
    }

    /**
     * Builds one path per Uri and stops at the first Uri that yields no path or fails to upload,
     * so a post is only created when every image has a URL.
     */
    private void uploadImages(List uris, EventSinkBase listener, String content) {
        String path;
        File file;
        List imageUrls = new ArrayList();
        int i = 0;
        while (i < uris.size()) {
            GluonApplication context = GluonApplication.instance;
            Uri uri = (Uri) uris.get(i);
            // Plain content or file Uris are resolved by scheme, and document Uris by their
            // provider authority; any other scheme or authority leaves path null.
            if (!SdkVersion.supportsDocumentUri() || !DocumentsContract.isDocumentUri(context, uri)) {
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    // Reads the path from the provider's data column with no selection.
                    path = UriPathUtils.getDataColumnPath(context, uri, null, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                } else {
                    path = null;
                }
            } else {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // Document ids here take the form volume:relative path, so
                    // "primary:DCIM/a.jpg" becomes the external storage directory plus
                    // "/DCIM/a.jpg"; other volumes give null.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        path = null;
                    }
                } else {
                    if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        // The document ID is parsed as a long, so a non-numeric ID yields null and
                        // fails the upload.
                        try {
                            path = UriPathUtils.getDataColumnPath(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri))), null, null);
                        } catch (NumberFormatException e) {
                            path = null;
                        }
                    } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        // Media document ids take the form type:id, such as "image:42", where the
                        // type picks the MediaStore table and the id is matched against _id; an
                        // unknown type leaves contentUri null.
                        String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
                        String type = idParts[0];
                        Uri contentUri = null;
                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        String selection = "_id=?";
                        String[] selectionArgs = {idParts[1]};

                        path = UriPathUtils.getDataColumnPath(context, contentUri, selection, selectionArgs);
                    } else {
                        path = null;
                    }
                }
            }
            // A missing path ends the publish: URLs already uploaded are dropped and no post is
            // created.
            if (TextUtils.isEmpty(path)) {
                if (listener != null) {
                    listener.onEvent(0, "Upload img fail!please retry", null);
                }
                return;
            }
            // GIFs are uploaded as they are, so compression cannot drop their animation. The check
            // is case-sensitive; the compressor passes other GIFs, and pictures that it cannot
            // decode, back as they are.
            if (path.endsWith(".gif")) {
                file = new File(path);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the picture's bounds are decoded into options, which the compressor then
                // receives.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Naming the cache file after a hash of the source path lets a second publish of
                // the same picture reuse the compressed file; a timestamp is the fallback name
                // when the hash is null.
                String fileName = HashUtils.hash(path);
                if (fileName != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(fileName);
                    sb.append(".jpg");
                    fileName = sb.toString();
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(System.currentTimeMillis());
                    sb2.append(".jpg");
                    fileName = sb2.toString();
                }
                file = new File(GluonApplication.instance.getCacheDir(), fileName);
                // Compression runs only when no usable cached file exists, and the path the
                // compressor returns replaces file.
                if (!file.exists() || file.length() == 0) {
                    file = new File(ImageCompressor.compressImageFile(path, file.getAbsolutePath(), options));
                }
                // Logs the source size and the size of the file that will be uploaded.
                FileLogger.errorArgs("CreatePostPresenter", "压缩前=" + new File(path).length() + ",压缩后=" + file.length());
            }
            // Starts as a failure, so an outcome the callback never fills in counts as a failed
            // upload.
            UploadResult result = new UploadResult();
            GluonRequest.Builder requestBuilder = new GluonRequest.Builder().setMethod(1).setUrl(ApiUrlBuilder.buildApiUrl("post/imgupload"));
            // The picture is sent as the multipart field post_img.
            FileRequestParams fileRequestParams = new FileRequestParams("post_img", file, "");
            requestBuilder.params = fileRequestParams;
            requestBuilder.setCallback(new RequestCallback() {
                @Override
                public final void onSuccess(int status, String response, int code, Map<String, Object> extras) {
                    // Only status 1 with a non-empty body is parsed; a body without post_img_url
                    // throws, leaving result failed.
                    if (status == 1 && !TextUtils.isEmpty(response)) {
                        FileLogger.info("CreatePostPresenter", response);
                        try {
                            result.url = new JSONObject(response).getString("post_img_url");
                            result.success = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public final void onError(int status, Exception exception, Map<String, Object> extras) {
                    // Only logs; result keeps its failed defaults.
                    FileLogger.errorArgs("CreatePostPresenter");
                }
            }).build().send();
            // The check reads result right after send(), so it sees success only if the callback
            // has already run by then.
            boolean uploaded = true;
            if (!result.success || TextUtils.isEmpty(result.url)) {
                uploaded = false;
            }
            if (!uploaded) {
                if (listener != null) {
                    listener.onEvent(0, "Upload img fail!please retry", null);
                }
                return;
            }
            // URLs are added in the same order as the picked Uris.
            imageUrls.add(result.url);
            i++;
        }
        // Runs once all images have uploaded; both outcomes go to the listener, which may be null.
        this.postRepository.addPost(this.postType, content, imageUrls, new MomentRepository.PostCallback() {
            @Override
            public final void onPostAdded(MomentPost post) {
                if (listener != null) {
                    listener.onEvent(post);
                }
            }

            @Override
            public final void onPostFailed(int code, String message) {
                if (listener != null) {
                    listener.onEvent(code, message, null);
                }
            }
        });
    }

    /**
     * Filled in by the upload callback; defaults of false and an empty URL mean failure.
     */
    public static final class UploadResult {
        public boolean success = false;
        public String url = "";
    }
}
