/*
 * Lets the user exchange completed crops for a religion good, following a recipe from GameConfig.
 * The constructor looks up the recipe's card list and counts the user's completed items for each
 * required good. It shows an owned/needed tile per requirement and sets the seek bar's maximum to
 * the smallest number of whole exchanges any requirement allows. The bottom button does one of two
 * things. It sends the chosen count to the per-user GameLifecycle service and closes on the reply.
 * When nothing can be exchanged, it instead closes the dialog and finishes DeityActivity if that
 * activity is current.
 */
package com.elverix.gluon.feature.game.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.FrameDialog;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.session.GameLifecycle;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.widgets.TextSeekBar;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.deity.DeityActivity;
import com.elverix.gluon.feature.deity.blessing.CardInfo;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.CropItem;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;

import java.util.List;
import java.util.Map;

public final class ReligionExchangeDialog extends FrameDialog implements View.OnClickListener {


    private String religionId;
    /**
     * Recipe entries from GameConfig.religionFormulas: each one names a required good in title and
     * gives the quantity per exchange in cardCount.
     */
    private List<CardInfo> requirements;

    public TextSeekBar seekBar;

    private GoodType religion;
    private GameProfile playerInfo;
    private List<CropItem> ownedProducts;

    /**
     * Per-user service keyed by the current user id; its queryFriend call carries out the exchange
     * request.
     */
    private GameLifecycle exchangeService;
    /**
     * Created on the first exchange tap and reused for later taps.
     */
    LoadingDialog loadingDialog;

    /**
     * Starts at 1000 as an upper cap and is lowered to the smallest per-requirement quotient; if
     * every requirement is skipped, it stays at 1000.
     */
    private int maxExchangeCount = 1000;
    private LinearLayout goodsGroup;
    public ImageView closeButton;
    private LinearLayout bottomBtnLayout;
    private TextView bottomBtnText;
    private TextView titleCount;

    public ReligionExchangeDialog(Context context, String id) {
        super(context);
        this.religionId = id;

        ObjectRegistry reg = ObjectRegistry.Holder.get();
        exchangeService = reg.getWithKey(GameLifecycle.class, UserManager.getInstance().getUserId());

        setContent(getLayoutInflater().inflate(R.layout.dialog_religion_exchange, null));
        goodsGroup = findViewById(R.id.llGoodGroup);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        bottomBtnLayout = findViewById(R.id.bottom_btn_layout);
        bottomBtnLayout.setOnClickListener(this);
        bottomBtnText = findViewById(R.id.bottom_btn_text);
        bottomBtnText.setOnClickListener(this);
        seekBar = findViewById(R.id.textSeekBar);
        titleCount = findViewById(R.id.tvTitleCount);

        final GameConfig gc = GameConfig.getInstance();
        requirements = gc.religionFormulas.get(religionId);
        religion = gc.getGoodById(religionId);


        // Requires the user store to hold a profile for the current user; the requirement counts
        // come from that profile's item list.
        playerInfo = ((UserStore) reg.get(UserStore.class)).getUser(UserManager.getInstance().getUserId());
        ownedProducts = playerInfo.items;

        // With no recipe, the dialog dismisses itself and leaves the constructor early, so no
        // tiles are built and the seek bar keeps its default maximum.
        if (requirements == null || requirements.isEmpty()) {
            dismiss();
            return;
        }

        for (int i = 0; i < requirements.size(); i++) {
            GoodType goodType = GameConfig.getInstance().getGoodById(requirements.get(i).title);
            // A requirement naming a good missing from the config gets no tile and does not limit
            // the exchange count.
            if (goodType == null) {
                continue;
            }
            int count = 0;
            // Only items whose name matches and that report isComplete are counted; every matching
            // item adds one.
            for (CropItem item : ownedProducts) {
                if (item.getName().equals(requirements.get(i).title) && item.isComplete()) {
                    count++;
                }
            }

            // Integer division counts whole exchanges only. Example: 7 completed items with
            // cardCount 3 allow 2; if another requirement allows 5, the maximum becomes 2.
            int canExchange = count / requirements.get(i).cardCount;
            if (canExchange < maxExchangeCount) {
                maxExchangeCount = canExchange;
            }


            // Each tile is an 80dp cell that holds a 60dp icon above a small white count label.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) DensityUtil.dpToPx(80), (int) DensityUtil.dpToPx(80));
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams iconLayoutPara = new LinearLayout.LayoutParams((int) DensityUtil.dpToPx(60), (int) DensityUtil.dpToPx(60));
            ImageLoader.loadUrlNoPlaceholder(goodType.productIcon, imageView);
            linearLayout.addView(imageView, iconLayoutPara);

            LinearLayout.LayoutParams textLayoutPara = new LinearLayout.LayoutParams(-1, -2);
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(12);
            textView.setTextColor(Color.WHITE);
            // Shows owned over needed per exchange, for example 7/3, not the total needed for the
            // chosen count.
            textView.setText(count + "/" + requirements.get(i).cardCount);
            linearLayout.addView(textView, textLayoutPara);

            goodsGroup.addView(linearLayout, params);
        }

        seekBar.setMax(maxExchangeCount);
        // When no exchange is possible, the title switches to the shortage text and the button is
        // relabelled; onClick then takes its close path.
        if (maxExchangeCount>0){
            titleCount.setText(GluonApplication.instance.getString(R.string.religion_exchange_title));
        }else{
            titleCount.setText(GluonApplication.instance.getString(R.string.religion_exchange_title_lack));
            bottomBtnText.setText("Plant Some Crops");
        }

    }

    /**
     * Runs the parent's window setup, then removes the decor padding and makes the window fill the
     * screen, centred, with the background dimmed to 0.7.
     */
    public final void setupWindow(Context context, Window window) {
        super.onInitWindow(context, window);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.7f;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {

        if (view.getId()==R.id.iv_close){
            dismiss();
        }else if (view.getId()==R.id.bottom_btn_layout || view.getId() == R.id.bottom_btn_text){
            // This branch depends on the maximum computed in the constructor, not on the inventory
            // at the time of the tap.
            if (maxExchangeCount>0){
                // With the seek bar at zero the tap does nothing, so no request is sent for an
                // empty exchange.
                if (seekBar.getProgress()>0){
                    if (loadingDialog==null){
                        loadingDialog = (LoadingDialog) DialogFactory.newLoadingBuilder(
                                ActivityTracker.instance.getCurrentActivity()).setBackCancelable(true).disableCancelOnTouchOutside().get();
                    }
                    loadingDialog.show();
                    // Captured as final so the success toast reports the count that was sent, even
                    // if the bar moves in the meantime.
                    final int exchangeCount = seekBar.getProgress();
                    exchangeService.queryFriend(religionId, exchangeCount,
                            new EventSinkBase() {
                                @Override
                                public void onEvent(Object... args) {
                                    // A reply that arrives after the current activity is gone or
                                    // finishing is ignored, and both dialogs are left as they are.
                                    Activity activity = ActivityTracker.instance.getCurrentActivity();
                                    if (activity == null || activity.isFinishing()) {
                                        return;
                                    }

                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    ToastUtils.show(String.format(GluonApplication.instance
                                            .getString(R.string.religion_exchange_success), exchangeCount));
                                    ReligionExchangeDialog.this.dismiss();
                                }

                                @Override
                                public void onEvent(int errorCode, String errorMsg, Map<String, Object> args) {
                                    Activity activity = ActivityTracker.instance.getCurrentActivity();
                                    if (activity == null || activity.isFinishing()) {
                                        return;
                                    }

                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    ReligionExchangeDialog.this.dismiss();
                                    ToastUtils.show("exchange error");
                                }
                            });
                }
            }else {
                // With nothing to exchange, the button works as a way back: it closes the dialog
                // and also finishes the current activity when that is a DeityActivity.
                dismiss();
                Activity activity = ActivityTracker.instance.getCurrentActivity();
                if (activity instanceof DeityActivity){
                    activity.finish();
                }
            }
        }
    }
}
