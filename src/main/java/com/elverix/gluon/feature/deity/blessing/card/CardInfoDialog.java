/*
 * Shows one blessing card in a dimmed dialog. The constructor fills in the card name and loads the
 * card image into a square view sized from the screen width, and the OK button closes the dialog.
 */
package com.elverix.gluon.feature.deity.blessing.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.common.dialog.FrameDialog;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.util.DensityUtil;

public final class CardInfoDialog extends FrameDialog implements View.OnClickListener {

  private Card info;
  private TextView okButton;
  private TextView nameView;
  private ImageView imageView;

  public CardInfoDialog(Context context, Card info) {
    super(context);
    this.info = info;

    // The content must be set before the findViewById calls below, because they search the
    // inflated dialog layout.
    setContent(getLayoutInflater().inflate(R.layout.dialog_card_info, null));
    setDimAmount(0.8f);

    okButton = findViewById(R.id.tvOK);
    okButton.setOnClickListener(this);
    nameView = findViewById(R.id.tvName);
    imageView = findViewById(R.id.ivImage);

    nameView.setText(info.name);
    ImageLoader.loadUrlNoPlaceholder(info.image, imageView);

    // The cast requires the image view's parent to be a LinearLayout. Each side is the screen
    // width minus 40dp on both sides: on a 1080px screen at density 3, that is 1080 - 120 * 2 =
    // 840px for both width and height.
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) imageView.getLayoutParams();
    layoutParams.width =
        layoutParams.height = DensityUtil.getScreenWidth() - (int) DensityUtil.dpToPx(40f) * 2;
    imageView.setLayoutParams(layoutParams);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvOK:
        {
          dismiss();
        }
        break;
    }
  }
}
