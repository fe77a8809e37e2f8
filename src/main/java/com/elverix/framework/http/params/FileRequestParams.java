/*
 * Adds one file upload to the signed form fields. HttpClientProxy sends it as a multipart part
 * named fieldName, using body when set and otherwise the file read with mediaType. getFileName
 * supplies the part's filename.
 */
package com.elverix.framework.http.params;

import java.io.File;

import okhttp3.RequestBody;

public final class FileRequestParams extends RequestParams {
    public String fieldName;
    public File file;
    public String mediaType;

    public RequestBody body;

    public FileRequestParams(String fieldName, File file, String mediaType) {
        super();
        this.fieldName = fieldName;
        this.file = file;
        this.mediaType = mediaType;
    }

    public final String getFileName() {
        if (file != null) {
            return file.getName();
        }
        return "";
    }

}
