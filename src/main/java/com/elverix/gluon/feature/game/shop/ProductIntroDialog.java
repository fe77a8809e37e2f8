/*
 * Shows a product's name, its unlock text and three images (seed, growing, product), with an OK
 * button and a close area. OK hands the product's name to an optional pay listener. Mode 2 hides
 * the OK button, so the dialog only gives information.
 */
package com.elverix.gluon.feature.game.shop;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.common.dialog.FrameDialog;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.feature.game.GoodType;

public final class ProductIntroDialog extends FrameDialog implements View.OnClickListener {

    private int mode;
    private GoodType product;
    private TextView detailView, nameView, okButton;
    private ImageView seedImage, growImage, productImage;
    private FrameLayout closeLayout;

    /**
     * Set by the creator after construction and cleared in dismiss, so a dismissed dialog keeps no
     * reference to it.
     */
    PayListener payListener;
    public interface PayListener{
        void pay(String productId);
    }


    public ProductIntroDialog(Context context, GoodType g, int mode) {
        super(context);
        this.product = g;
        this.mode = mode;
        setContent(getLayoutInflater().inflate(R.layout.dialog_product_intro_info, null));
        okButton = findViewById(R.id.tvOK);
        okButton.setOnClickListener(this);
        nameView = findViewById(R.id.tvName);
        detailView = findViewById(R.id.tvDetail);
        seedImage = findViewById(R.id.ivSeed);
        growImage = findViewById(R.id.ivGrow);
        productImage = findViewById(R.id.ivProduct);
        closeLayout = findViewById(R.id.flClose);
        closeLayout.setOnClickListener(this);

        nameView.setText(product.seedName);
        // The config text carries literal backslash-n sequences, which are turned into real line
        // breaks here.
        detailView.setText(product.unlockText.replace("\\n", "\n"));

        ImageLoader.loadUrlNoPlaceholder(product.seedIcon, seedImage);
        ImageLoader.loadUrlNoPlaceholder(product.growIcon, growImage);
        ImageLoader.loadUrlNoPlaceholder(product.productIcon, productImage);

        if (this.mode == 2){
            okButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvOK){
            if (payListener!=null){
                // The listener receives product.name, the identifier, while the title shows
                // seedName.
                payListener.pay(product.name);
            }
            dismiss();
        }else if (view.getId() == R.id.flClose){
            dismiss();
        }


    }

    @Override
    public void dismiss() {
        // Because the listener is cleared after super.dismiss, the OK path calls the listener
        // first and only then drops it while dismissing.
        super.dismiss();
        payListener = null;
    }
}
