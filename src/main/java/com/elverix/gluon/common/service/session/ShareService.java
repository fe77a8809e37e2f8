/*
 * Declares sharing from an activity to a platform, as an image or as a link with image and text,
 * and turning an activity result into strings.
 */
package com.elverix.gluon.common.service.session;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * 分享接口
 *
 */
public interface ShareService {

  void shareToPlatform(Activity activity);

  void shareImage(Activity activity, String imagePath);

  void shareLink(Activity activity, String imgPath, String text);

  List<String> handleActivityResult(int requestCode, int resultCode, Intent data);
}
