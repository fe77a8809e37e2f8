/*
 * Non-cancelable card showing the player's ID, avatar, level and a share message, with ShareLayout
 * supplying the share targets. A tap on a target requests the write-external-storage permission.
 * Once it is granted, the dialog renders `mainContent` into a bitmap on the main thread and saves
 * it as a PNG in the external cache. The target's `packageName` then picks the action: "save" adds
 * the file to the gallery, "more" opens a generic share, and anything else shares straight to that
 * package. Only the "save" and "more" paths dismiss the dialog.
 */
package com.elverix.gluon.feature.levelup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.FrameDialog;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.g.PermissionManager;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.MediaFileUtils;
import com.elverix.gluon.common.util.ShareUtils;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.deity.view.dialog.ShareLayout;

import java.io.File;

public final class LevelUpShareDialog extends FrameDialog implements View.OnClickListener {

  private String avatarUrl = "";
  private TextView levelTipView;
  private RelativeLayout mainContent;
  private int level;
  private ImageView avatarView;
  private RelativeLayout shareContent;
  private String userId;
  private TextView userIdView;
  private ShareLayout shareLayout;

  public LevelUpShareDialog(Context context, int level, String avatarUrl, String userId) {
    super(context);
    this.level = level;
    this.avatarUrl = avatarUrl;
    this.userId = userId;
    setContentView(R.layout.layout_level_upgrade_share_dialog);

    userIdView = findViewById(R.id.user_id);
    // Shows the ID with an "ID: " prefix and no further formatting.
    userIdView.setText("ID: " + this.userId);
    mainContent = findViewById(R.id.main_content);

    avatarView = findViewById(R.id.ivAvatar);
    ImageLoader.loadUrl(this.avatarUrl, avatarView);
    TextView levelView = findViewById(R.id.levelView);

    SpannableString span = new SpannableString("Lv" + this.level);
    // Shrinks the "Lv" prefix to 40%, the same as in LevelUpDialog.
    span.setSpan(new RelativeSizeSpan(0.4f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    levelView.setText(span);

    levelTipView = findViewById(R.id.level_tip);
    levelTipView.setText(String.format(getContext()
        .getResources().getString(R.string.gluon_level_up_tip_share), this.level));

    shareLayout = findViewById(R.id.share_layout);

    shareLayout.setShareTitle("Share your AajaFrenz Level to:");
    shareLayout.loadDefaultShareData();
    shareLayout.setOnItemClickLisenter(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PermissionManager.getInstance().requestPermissions(
            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
            new PermissionManager.PermissionCallback() {

              @Override
              public void onGranted() {
                // The clicked target view's tag is cast to ShareItem, so every target that
                // ShareLayout supplies must carry one.
                ShareLayout.ShareItem shareItem = (ShareLayout.ShareItem) v.getTag();
                // Capture and saving run on the main thread because they draw live views.
                MainThreadUtil.runOrPost(() -> handleShare(shareItem, v));
              }

              @Override
              public void onDenied() {
                ToastUtils.show("share fail");
              }

              private void handleShare(ShareLayout.ShareItem shareItem, View v) {
                // The file name is the current time in milliseconds, so each share writes a new
                // file instead of overwriting the last one.
                File file = new File(GluonApplication.instance.getExternalCacheDir(),
                    System.currentTimeMillis() + ".png");
                Bitmap bitmap = captureView(mainContent);
                boolean ret = MediaFileUtils.saveBitmap(bitmap, file.getAbsolutePath());
                // A failed save shows a toast and stops before any sharing.
                if (!ret) {
                  ToastUtils.show("save fail");
                  return;
                }
                // "save" and "more" are marker values rather than real package names.
                if (TextUtils.equals(shareItem.packageName, "save")) {
                  ToastUtils.showLong("save success! file in " + file.getAbsolutePath());
                  dismiss();
                  /** 通知相册更新 **/
                  MediaFileUtils.addImageToGallery(file.getAbsolutePath());
                  return;
                } else if (TextUtils.equals(shareItem.packageName, "more")) {
                  ShareUtils.shareContent(Uri.fromFile(file), null);
                  dismiss();
                } else {
                  // The share text is the level message followed by a store link.
                  String str = String.format(getContext()
                      .getResources().getString(R.string.gluon_level_up_tip_share), level)
                      + "\nhttps://play.google.com/store/apps/details?id=com.uc.gluon";
                  // One specific package receives only the image, with a null message.
                  String shareMsg =
                      "com.instagram.android".equals(shareItem.packageName) ? null : str;
                  ShareUtils
                      .shareToPackage(v.getContext(), Uri.fromFile(file), shareMsg,
                          shareItem.packageName);
                }
              }
            });
      }
    });

    shareLayout.setCancelBtnLisenter(this::onCancelClick);

    setCancelable(false);
  }

  private void onCancelClick(View view) {
    dismiss();
  }

  /**
   * Draws the view at its current size into an RGB_565 bitmap, which uses 2 bytes per pixel and no
   * alpha. For example, a 1080x1920 view takes about 4 MB. Running out of memory returns null
   * instead of throwing.
   */
  private static Bitmap captureView(View v) {
    try {
      Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(bitmap);
      v.draw(canvas);
      return bitmap;
    } catch (OutOfMemoryError e) {
      return null;
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.share_btn) {
      shareContent.setVisibility(View.VISIBLE);
    }
  }
}
