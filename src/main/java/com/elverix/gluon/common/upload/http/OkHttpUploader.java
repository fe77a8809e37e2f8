/*
 * Sends one upload as a synchronous multipart POST through OkHttp and turns the server's JSON
 * reply into an UploadResult. execute builds form fields from uploadInfo.params and adds the file
 * part under a name from getFileName. It hands the body of a successful response to parseResponse.
 * Every failure path, whether a missing file, a non-2xx status or an exception, returns
 * UploadResult(false, false).
 */
package com.elverix.gluon.common.upload.http;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sharkupload.core.task.UploadClient;
import com.alibaba.upload.log.Logger;
import com.elverix.framework.utils.PayloadUtils;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class OkHttpUploader implements UploadClient {
    private OkHttpClient client;

    public OkHttpUploader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final UploadClient.UploadResult execute(UploadClient.UploadInfo uploadInfo) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Keys and values are cast to String and become plain form fields ahead of the file part.
        if (uploadInfo.params != null) {
            for (Map.Entry entry : uploadInfo.params.entrySet()) {
                builder.addFormDataPart((String) entry.getKey(), (String) entry.getValue());
            }
        }
        File file = new File(uploadInfo.filePath);
        // A missing or zero-length file is rejected before any request is built.
        if (!file.exists() || file.length() == 0) {
            return new UploadClient.UploadResult(false, false);
        }
        // The file field is named by the "filekey" param when present, otherwise "file", and its
        // content is sent as raw octet-stream.
        builder.addFormDataPart((uploadInfo.params != null && uploadInfo.params.containsKey("filekey") ? uploadInfo.params.get("filekey") : "file"), getFileName(uploadInfo), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(uploadInfo.serverUrl).method("POST", builder.build()).build();
        try {
            Response response = this.client.newCall(request).execute();
            // Only a 2xx response is parsed, and its whole body is read into one string.
            if (response.isSuccessful()) {
                return parseResponse(response.body().string());
            }
            response.close();
            return new UploadClient.UploadResult(false, false);
        } catch (Exception e) {
            Logger.getInstance();
            return new UploadClient.UploadResult(false, false);
        }
    }

    /**
     * Takes the last path segment of filePath as the name, e.g. "/sdcard/a/b.png" gives "b.png";
     * if there is none, it uses fileMD5 plus ".jpg".
     */
    private static String getFileName(UploadClient.UploadInfo uploadInfo) {
        try {
            String lastPathSegment = Uri.parse(uploadInfo.filePath).getLastPathSegment();
            if (!TextUtils.isEmpty(lastPathSegment)) {
                return lastPathSegment;
            }
        } catch (Throwable e) {
            Logger.getInstance();
        }
        return uploadInfo.fileMD5 + ".jpg";
    }

    /**
     * Reads "status" and the "data" string, unwraps data with PayloadUtils and takes its "output"
     * field. A parse error stops the steps but keeps what was read so far. For example, status 1
     * with unparsable unwrapped data still succeeds, with the raw unwrapped text as output.
     */
    private static UploadClient.UploadResult parseResponse(String body) {
        int status = 0;
        String output = "";
        try {
            JSONObject json = new JSONObject(body);
            status = json.optInt("status");
            String string = json.getString("data");
            if (!TextUtils.isEmpty(string)) {
                output = PayloadUtils.unwrap(string);
            }
            output = new JSONObject(output).getString("output");
        } catch (Throwable e) {
            Logger.getInstance();
        }
        // Only status 1 counts as success; the status code and output are copied into either
        // result.
        if (1 == status) {
            UploadClient.UploadResult uploadResult = new UploadClient.UploadResult(true, true);
            uploadResult.responseBody = output;
            uploadResult.responseCode = status;
            return uploadResult;
        }
        UploadClient.UploadResult uploadResult2 = new UploadClient.UploadResult(false, false);
        uploadResult2.responseCode = status;
        uploadResult2.responseBody = output;
        return uploadResult2;
    }
}
