/*
 * Serializable record of one post image, its URL and index, filled by MomentPost.fromJson.
 */
package com.elverix.gluon.feature.moments;

import java.io.Serializable;

public final class MomentPicture implements Serializable {
    int imgIndex;
    String picUrl;
}
