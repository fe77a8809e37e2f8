/*
 * Marker subclass of UploadRequest that NetworkRequestHandler recognizes and sends as an HTTP
 * request.
 */
package com.elverix.gluon.common.network;

import com.alibaba.upload.UploadRequest;

public final class NetworkRequest extends UploadRequest {
}
