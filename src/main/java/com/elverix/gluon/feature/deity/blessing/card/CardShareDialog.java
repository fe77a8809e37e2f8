/*
 * Bottom-sheet picker for sharing a blessing card. The constructor wires a ShareLayout so that
 * item clicks come back to onClick and its cancel button dismisses the sheet. On each pick,
 * onClick draws the given card view into a PNG in the external cache directory. It then saves that
 * file to the gallery, opens a generic share with the image and the blessing text, or sends both
 * to the chosen app package.
 */
package com.elverix.gluon.feature.deity.blessing.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.BottomSheetDialog;
import com.elverix.gluon.common.util.MediaFileUtils;
import com.elverix.gluon.common.util.ShareUtils;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.deity.view.dialog.ShareLayout;

import java.io.File;

public final class CardShareDialog extends BottomSheetDialog implements View.OnClickListener {

  private ShareLayout shareLayout;
  private View cardView;
  private String blessingText;

  public CardShareDialog(Context context, View cardView, String blessingText) {
    super(context);

    this.cardView = cardView;
    this.blessingText = blessingText;

    View shareView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_card_share, null);
    setContent(shareView);

    shareLayout = shareView.findViewById(R.id.share_layout);
    shareLayout.setShareTitle("Share");
    shareLayout.loadDefaultShareData();
    shareLayout.setOnItemClickLisenter(this);
    shareLayout.setCancelBtnLisenter(
        v -> {
          onCancel(v);
        });
  }

  private void onCancel(View view) {
    dismiss();
  }

  @Override
  public void onClick(View view) {
    // Each share item view carries its ShareItem as its tag, and packageName also holds the
    // sentinel values "save" and "more".
    ShareLayout.ShareItem item = (ShareLayout.ShareItem) view.getTag();
    // The timestamp in the name gives each tap its own file.
    File f =
        new File(
            GluonApplication.instance.getExternalCacheDir(), System.currentTimeMillis() + ".png");
    // The bitmap takes the card view's current size, so the card must already be laid out, because
    // a zero width or height makes createBitmap throw. RGB_565 drops alpha.
    Bitmap bitmap =
        Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    cardView.draw(canvas);
    boolean ok = MediaFileUtils.saveBitmap(bitmap, f.getAbsolutePath());

    if (!ok) {
      ToastUtils.show("save fail");
      return;
    }

    // The save choice stops here and needs no share text. The file is added to the gallery after
    // the sheet is dismissed.
    if (TextUtils.equals(item.packageName, "save")) {
      ToastUtils.showLong("save success! file in " + f.getAbsolutePath());
      dismiss();
      MediaFileUtils.addImageToGallery(f.getAbsolutePath());
      return;
    }

    // The share text puts the blessing into the string resource's format and appends the store
    // listing line.
    String text =
        String.format(
                GluonApplication.instance.getString(R.string.blessing_card_share_text), blessingText)
            + "\nhttps://play.google.com/store/apps/details?id=com.uc.gluon";

    if (TextUtils.equals(item.packageName, "more")) {
      ShareUtils.shareContent(Uri.fromFile(f), text);
      dismiss();
      return;
    }

    // Instagram gets the image without text
    if ("com.instagram.android".equals(item.packageName)) {
      text = null;
    }
    ShareUtils.shareToPackage(view.getContext(), Uri.fromFile(f), text, item.packageName);
    dismiss();
    return;
  }
}
