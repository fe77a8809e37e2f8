/*
 * Hosts the shop screen. A tab bar picks between two product lists, and a RecyclerView shows them
 * through ShopAdapter. Dialogs handle product intros, religion exchanges and coin purchases. Views
 * are bound in onFinishInflate, and setShopActionProcessor must be called before the close button
 * or the background is tapped. The adapter gets its own listener that opens the dialogs, while a
 * confirmed purchase quantity goes to the outer listener's onBuy together with the buy dialog.
 */
package com.elverix.gluon.feature.game.shop;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.DialogBuilder;
import com.elverix.gluon.common.dialog.WarnDialog;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.widgets.SpaceItemDecoration;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.GameConfig;
import com.elverix.gluon.feature.game.GoodType;
import com.elverix.gluon.feature.game.guide.GuideStore;

import java.util.concurrent.atomic.AtomicInteger;

public class ShopView extends RelativeLayout {

    /**
     * Outer listener supplied by the host; it is used for closing and for confirmed purchases.
     */
    private ShopActionListener actionListener;
    public RecyclerView recyclerView;
    private TabLayout tabLayout;
    /**
     * 0 means the first tab and any other position the second; refreshList maps this to the
     * adapter's list type.
     */
    private int tabIndex = 0;
    private TextView tipView;

    private RelativeLayout rootLayout;
    private FrameLayout.LayoutParams listLayoutParams;

    WarnDialog curBuyDialog;

    public interface ShopActionListener {
        void onBuy(String productId, int count, WarnDialog dialog);

        void onProductClick(GoodType g);

        void onShowIntro(String productId);

        void onClose();
    }

    public ShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onClose();
            }
        });

        rootLayout = findViewById(R.id.layout_root);
        rootLayout.setOnClickListener(this::onRootClick);


        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) DensityUtil.dpToPx(8)));
        recyclerView.setHasFixedSize(true);
        listLayoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();

        tipView = findViewById(R.id.tvTip);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setUnboundedRipple(true);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 places the list 50dp from the top with the tip hidden; the other tab shows
                // the tip and pushes the list down to 60dp to make room for it.
                tabIndex = tab.getPosition();

                tipView.setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);

                if (tabIndex == 0) {
                    listLayoutParams.topMargin = (int) DensityUtil.dpToPx(50);
                    tipView.setVisibility(View.GONE);
                } else {
                    listLayoutParams.topMargin = (int) DensityUtil.dpToPx(60);
                    tipView.setVisibility(View.VISIBLE);
                }

                // The params are assigned again so that the changed margin is applied.
                recyclerView.setLayoutParams(listLayoutParams);

                // The adapter is rebuilt for the new tab rather than updated in place.
                refreshList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ImageView bgImageView = findViewById(R.id.iv_bg);
        ViewGroup.LayoutParams bgParams = bgImageView.getLayoutParams();
        // The background is sized to the screen height minus 120dp.
        bgParams.height = DensityUtil.getScreenHeight() - (int) DensityUtil.dpToPx(120);
        bgImageView.setLayoutParams(bgParams);
    }


    private void onRootClick(View view) {
        // While GuideStore.guideFlag is set, background taps are ignored and the shop stays open.
        if (GuideStore.guideFlag){
            return;
        }
        actionListener.onClose();
    }


    public void setShopActionProcessor(ShopActionListener l) {
        this.actionListener = l;
    }

    public final void refreshList() {
        // Tab 0 passes type 1 to the adapter and the other tab passes 3.
        recyclerView.setAdapter(new ShopAdapter(tabIndex == 0 ? 1 : 3, new ShopActionListener() {
            @Override
            public void onShowIntro(String productId) {
                new ReligionExchangeDialog(getContext(), productId).show();
            }

            @Override
            public void onProductClick(GoodType good) {
                // The intro dialog is opened in mode 1, so its OK button stays visible and leads
                // to the buy dialog.
                ProductIntroDialog dialog = new ProductIntroDialog(getActivityContext(ShopView.this), good, 1);
                dialog.payListener = this::payProduct;
                dialog.show();
            }

            @Override
            public void onBuy(final String name, int num, WarnDialog dialog) {
                // A direct buy and the intro's OK both open the same quantity picker; the count
                // and dialog passed in here are not used.
                showBuyDialog(getContext(), name);
            }

            private void payProduct(String name) {
                // Uses the unwrapped activity context, just as the intro dialog does.
                showBuyDialog(ShopView.getActivityContext(ShopView.this), name);
            }

            @Override
            public void onClose() {

            }
        }));
    }

    /**
     * Walks down the ContextWrapper chain until it finds an Activity. If none is found, it returns
     * the innermost context reached, which may not be an Activity. A null view gives null.
     */
    public static Context getActivityContext(View view) {
        if (view == null) {
            return null;
        }
        Context ctx = view.getContext();
        if (ctx instanceof Activity) {
            return ctx;
        }
        while (ctx instanceof ContextWrapper) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
            if (ctx instanceof Activity) {
                return ctx;
            }
        }
        return ctx;
    }


    public WarnDialog getCurBuyDialog() {
        return curBuyDialog;
    }

    private void requestBuy(AtomicInteger num, String name, WarnDialog dialog) {
        // A quantity of zero is ignored; any other value goes to the outer listener along with the
        // name and the dialog.
        if (num.get() == 0) {
            return;
        }

        actionListener.onBuy(name, num.get(), dialog);
    }

    // Shows the quantity picker for buying a product with coins.
    private void showBuyDialog(Context ctx, String name) {
        UserStore store = ObjectRegistry.Holder.get().get(UserStore.class);
        final GameProfile user = store.getUser(UserManager.getInstance().getUserId());
        final GoodType g = GameConfig.getInstance().getGoodById(name);
        // A zero price or a missing profile returns early; the zero-price check also keeps the
        // division below from dividing by zero.
        if (g.price == 0 || user == null) {
            return;
        }

        // Whole units the user can afford. Example: 250 gems at price 100 gives 2.
        final int maxBuyCount = (int) (user.gems / g.price);
        // Free slots, taken as energy minus the number of items held; this can be zero or
        // negative.
        final int space = user.energy - user.items.size();

        // Holds the picker's latest value so the click lambda reads the current count; it starts
        // at 1 to match countValue.
        AtomicInteger buyNum = new AtomicInteger(1);

        DialogBuilder dialogBuilder = new DialogBuilder(ctx);
        dialogBuilder.bannerUrl = g.productIcon;
        dialogBuilder.bannerRes = R.drawable.dialog_warn_head_image_bg;
        dialogBuilder.message = g.seedName;
        dialogBuilder.countMin = 1;
        // The picker is bounded to 1..99 whatever the coins or space; those limits only produce
        // error tips.
        dialogBuilder.countMax = 99;
        dialogBuilder.countValue = 1;
        dialogBuilder.buttonText = String.format(GluonApplication.instance.getString(R.string.gluon_pay_tip), buyNum.get() * g.price);
        dialogBuilder.rightListener = new WarnDialog.WarnDialogListener() {
            @Override
            public void onValueChanged(WarnDialog dialog1, int val) {
                buyNum.set(val);
                dialog1.setButtonText(String.format(GluonApplication.instance.getString(R.string.gluon_pay_tip), g.price * val));
                // Coins are checked before space. Example: with 250 gems, price 100 and val 3, the
                // tip shows 50 coins short; with val 2 and 1 free slot, it shows 1 slot short.
                if (val > maxBuyCount) {
                    dialog1.showErrorTip(String.format(GluonApplication.instance.getString(R.string.gluon_lack_of_coins2), val * g.price - user.gems));
                } else if (val > space) {
                    dialog1.showErrorTip(String.format(GluonApplication.instance.getString(R.string.gluon_lack_of_space2), val - space));
                } else {
                    dialog1.hideErrorTip();
                }
            }

            @Override
            public void onOverflow(WarnDialog dialog1) {
                // Input above the picker's bound shows the over-max tip.
                dialog1.showErrorTip(GluonApplication.instance.getString(R.string.gluon_over_max));
            }

            @Override
            public void onEmptyInput(WarnDialog dialog1) {
                dialog1.hideErrorTip();
            }
        };

        // Confirming does not look at the coin or space tips; any nonzero value is passed on.
        dialogBuilder.clickListener = n -> requestBuy(buyNum, name, n);
        // Kept so the host can reach the open picker through getCurBuyDialog; each new picker
        // replaces the previous reference.
        curBuyDialog = dialogBuilder.build();
        curBuyDialog.show();
    }
}
