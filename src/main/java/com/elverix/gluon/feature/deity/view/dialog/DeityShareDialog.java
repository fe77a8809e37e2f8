/*
 * Shows a deity's image in a bottom sheet with a row of share targets, and turns a tap on a target
 * into a shared or saved PNG of that image. A tap first asks for the external-storage write
 * permission. Once it is granted, shareTo renders the image container bgLayout into a file named
 * after the deity's sortOrder. It then saves that file to the gallery, passes it to a general
 * share, or sends it to one app package. A non-empty file from an earlier tap is reused without
 * being redrawn, so every later share of the same deity sends the first capture.
 */
package com.elverix.gluon.feature.deity.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.BottomSheetDialog;
import com.elverix.gluon.common.g.PermissionManager;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.MediaFileUtils;
import com.elverix.gluon.common.util.ShareUtils;
import com.elverix.gluon.common.widgets.RoundImageView;
import com.elverix.gluon.common.widgets.RoundRectRelativeLayout;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;

import java.io.File;

public final class DeityShareDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Supplies the title (id), the background resource (stage), the file name (sortOrder) and the
     * share text (id and imageUrl).
     */
    private FarmItem deity;
    private RoundImageView bgImage;
    private ShareLayout shareLayout;
    private RoundRectRelativeLayout bgLayout;

    public DeityShareDialog(Context context, FarmItem item) {
        super(context);
        deity = item;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_deity, null);
        setContent(view);
        // A tap on the inflated root closes the sheet, just as the cancel button does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DeityShareDialog.this.dismiss();
            }
        });
        bgImage = (RoundImageView) view.findViewById(R.id.deity_bg);
        shareLayout = (ShareLayout) view.findViewById(R.id.share_layout);
        bgLayout = (RoundRectRelativeLayout) view.findViewById(R.id.deity_bg_layout);
        // Passing stage as an Integer makes Glide load it as a drawable resource id, and
        // clearOnDetach drops the request once the image view is detached.
        Glide.with(GluonApplication.instance).load(Integer.valueOf(deity.stage)).into(bgImage).clearOnDetach();
        shareLayout.setShareTitle("Send " + deity.id + " to friends:");
        shareLayout.loadDefaultShareData();
        // This dialog is the single click listener for every share icon, and onClick tells the
        // targets apart by the view's tag.
        shareLayout.setOnItemClickLisenter(this);
        shareLayout.setCancelBtnLisenter(view1 -> onCancelClick(view1));
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    public final void onClick(View view) {
        // ShareAdapter.onBindViewHolder set this tag to the bound ShareItem, and its packageName
        // picks the branch in shareTo.
        ShareLayout.ShareItem item =
                (ShareLayout.ShareItem) view.getTag();
        if (bgImage == null || deity == null) {
            ToastUtils.show("share fail");
            return;
        }
        // The PNG is written under the external storage root, so nothing is drawn or shared until
        // this permission is granted; a denial only shows a toast.
        PermissionManager.getInstance().requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionManager.PermissionCallback() {
            @Override
            public final void onGranted() {
                MainThreadUtil.runOrPost(() -> shareTo(item, view));
            }

            private void shareTo(ShareLayout.ShareItem item, View view) {
                // The Images folder under the external storage root is created the first time it
                // is needed.
                File imageDir = new File(Environment.getExternalStorageDirectory(), "Images");
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                // The name depends only on sortOrder, so sortOrder 3 always maps to deity_3.png,
                // and prepareShareImage returns that file early once it is non-empty.
                final File imageFile = new File(imageDir, "deity_" + deity.sortOrder + ".png");
                // "save" and "more" are marker values from ShareOptions.defaultItems, not real app
                // packages.
                if (TextUtils.equals(item.packageName, "save")) {
                    if (prepareShareImage(imageFile)) {
                        ToastUtils.show("save fail");
                        return;
                    }
                    ToastUtils.showLong("save success! file in " + imageFile.getAbsolutePath());
                    // The saved path is passed to MediaFileUtils so the image can appear in the
                    // gallery.
                    MediaFileUtils.addImageToGallery(imageFile.getAbsolutePath());
                    return;
                }
                String shareContent = "🌼🙏" + deity.id + "🙏🌼\n" + deity.imageUrl + "\n🌸🌺🌸🌺🌸🌺\n" + "Get the blessings on AajaFrenz ! \uD83D\uDC49\uD83C\uDFFEhttps://play.google.com/store/apps/details?id=com.uc.gluon";
                // Every target is called only after the image is written, and either failure shows
                // a toast.
                if (TextUtils.equals(item.packageName, "more")) {
                    // For "more" no package is given, so the image Uri and text go to a general
                    // share.
                    if (!prepareShareImage(imageFile)) {
                        ShareUtils.shareContent(Uri.fromFile(imageFile), shareContent);
                    }
                } else if (!prepareShareImage(imageFile) && !ShareUtils.shareToPackage(view.getContext(), Uri.fromFile(imageFile),
                        // Instagram gets the image only, without the text
                        "com.instagram.android".equals(item.packageName) ? null : shareContent, item.packageName)) {
                    ToastUtils.show("share fail");
                }
            }

            @Override
            public final void onDenied() {
                ToastUtils.show("share fail");
            }
        });
    }

    // Returns true when the share image could not be written.
    private boolean prepareShareImage(File file) {
        if (file.exists() && file.length() != 0) {
            return false;
        }
        View captureView = bgLayout;
        if (captureView == null) {
            ToastUtils.show("share fail");
            return true;
        }
        try {
            // The bitmap takes bgLayout's current size, which Bitmap.createBitmap needs to be
            // non-zero; RGB_565 uses two bytes a pixel, so a 1000×1500 view needs about 3 MB.
            Bitmap bitmap = Bitmap.createBitmap(captureView.getWidth(), captureView.getHeight(), Bitmap.Config.RGB_565);
            captureView.draw(new Canvas(bitmap));
            if (bitmap == null) {
                ToastUtils.show("share fail");
                return true;
            }
            MediaFileUtils.saveBitmap(bitmap, file.getAbsolutePath());
        } catch (OutOfMemoryError error) {
            ToastUtils.show("share fail");
            return true;
        }
        return false;
    }
}
