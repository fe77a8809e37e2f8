/*
 * Builds the rank screen: three game tabs, a rank-type popup and a deity popup that is visible
 * only for game type 3, placed above a RankListView. It keeps its own copy of the selected game
 * type, rank type and date. Each tab or popup choice updates one of them and reports all three
 * through ViewCallback.onFilterChanged. The callback then loads data and calls back into showRanks
 * or the list's loading and error views. The list's item-count query and its row actions go to the
 * same callback, so setViewCallback must be called before any click or list request reaches this
 * view.
 */
package com.elverix.gluon.feature.friends.rank;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.common.widgets.OptionPopupWindow;
import com.elverix.gluon.common.widgets.OptionPopupWindow.OptionItem;
import com.elverix.gluon.feature.deity.model.WorshipProgress;
import com.elverix.gluon.feature.game.GameConfig;

import java.util.ArrayList;
import java.util.List;

public final class RankView extends FrameLayout implements View.OnClickListener, RankListView.RankItemListener {
    public interface ViewCallback {
        void onFilterChanged(int gameType, int rankType, int rankDate);

        int loadRank();

        void onFriendRequest(WorshipProgress result);
    }

    /**
     * Public so the presenter can switch it straight to its loading or error views and redraw
     * rows.
     */
    public RankListView rankList;

    private TextView flappyBirdTab;

    private TextView game2048Tab;

    private TextView deityTab;

    private TextView dateText;

    private TextView deityText;

    private ImageView rankTypeArrow;

    private ImageView deityArrow;

    private View divider;

    private OptionPopupWindow datePopup;

    private OptionPopupWindow deityPopup;

    private ViewCallback callback;

    /**
     * Rank-type options; the chosen item's code becomes rankType.
     */
    private List<OptionItem> typeItems = new ArrayList<OptionItem>();

    /**
     * Deity options built from GameConfig; the chosen item's code becomes rankDate.
     */
    private List<OptionItem> deityItems = new ArrayList<OptionItem>();

    private int gameType = 1;

    private int rankType = 2;

    /**
     * Selected deity code for game type 3. RankLoader passes it as the date argument of the deity
     * leaderboard request.
     */
    private int rankDate = 1;

    public RankView(Context context) {
        super(context);
        View.inflate(context, R.layout.layout_rank, this);

        rankList = (RankListView) findViewById(R.id.rankListView);
        rankList.setListViewCallback(this);

        flappyBirdTab = (TextView) findViewById(R.id.tvTypeFlappyBird);
        game2048Tab = (TextView) findViewById(R.id.tvType2048);
        deityTab = (TextView) findViewById(R.id.tvTypeDeity);
        flappyBirdTab.setOnClickListener(this);
        game2048Tab.setOnClickListener(this);
        deityTab.setOnClickListener(this);

        dateText = (TextView) findViewById(R.id.tvRankDate);
        rankTypeArrow = (ImageView) findViewById(R.id.ivRankTypeArrow);
        deityText = (TextView) findViewById(R.id.tvDeity);
        deityArrow = (ImageView) findViewById(R.id.ivDeityArrow);
        // The deity selector starts hidden because the default tab is game type 1; setButtonState
        // shows it only for game type 3.
        deityText.setVisibility(View.GONE);
        deityArrow.setVisibility(View.GONE);
        rankTypeArrow.setOnClickListener(this);
        deityArrow.setOnClickListener(this);
        divider = findViewById(R.id.viewDivider);

        // Codes 1, 2, 3 and 0 are sent as rank_type or to the deity loader. Code 2 is preselected
        // to match the starting rankType of 2.
        typeItems.add(new OptionItem(1,
                GluonApplication.instance.getString(R.string.rank_type_today),false));
        typeItems.add(new OptionItem(2,
                GluonApplication.instance.getString(R.string.rank_type_week),true));
        typeItems.add(new OptionItem(3,
                GluonApplication.instance.getString(R.string.rank_type_month),false));
        typeItems.add(new OptionItem(0,
                GluonApplication.instance.getString(R.string.rank_type_all),false));



        datePopup = new OptionPopupWindow(getContext());
        datePopup.setWidth(LayoutParams.MATCH_PARENT);
        datePopup.setHeight(LayoutParams.WRAP_CONTENT);
        datePopup.setModal(true);
        datePopup.setAnchorView(divider);
        datePopup.setOptions(typeItems);
        dateText.setOnClickListener(this);
        rankTypeArrow.setOnClickListener(this);
        // Dismissing the popup rotates the arrow back from 180 to 0 degrees, undoing the turn made
        // in onClick when the popup opened.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rankTypeArrow.startAnimation(createRotateAnimation(180f, 0f));
            }
        });
        // Choosing a rank type keeps the current game and date, so the choice still holds after
        // switching tabs.
        datePopup.listener = new OptionPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(OptionItem item) {
                rankType = item.code;
                dateText.setText(item.text);
                callback.onFilterChanged(gameType, rankType, rankDate);
            }
        };

        populateDeityMenu();
    }

    private void populateDeityMenu() {
        // For each deity, the sort order becomes the option code and the id becomes the displayed
        // text, and the first one is marked selected. An empty deity list yields an empty popup.
        List<FarmItem> deities = GameConfig.getInstance().getDeities();
        for (int i = 0; i < deities.size(); ++i) {
            deityItems.add(new OptionItem(deities.get(i).sortOrder, deities.get(i).id, i == 0));
        }
        deityPopup = new OptionPopupWindow(getContext());
        deityPopup.setWidth(LayoutParams.MATCH_PARENT);
        deityPopup.setHeight(LayoutParams.WRAP_CONTENT);
        deityPopup.setModal(true);
        deityPopup.setAnchorView(divider);
        deityPopup.setOptions(deityItems);
        deityText.setOnClickListener(this);
        deityArrow.setOnClickListener(this);
        deityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                deityArrow.startAnimation(createRotateAnimation(180f, 0f));
            }
        });
        deityPopup.listener = new OptionPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(OptionItem item) {
                rankDate = item.code;
                deityText.setText(item.text);
                callback.onFilterChanged(gameType, rankType, rankDate);
            }
        };
    }

    public void showRanks(List<WorshipProgress> ranks) {
        rankList.setData(ranks);
    }

    /**
     * Highlights the tab for the given game type, grays the other two, and shows the deity
     * selector only for type 3; any other value leaves the tabs as they are.
     */
    private void setButtonState(int gameType) {
        switch (gameType) {
            case 1:
                flappyBirdTab.setBackgroundResource(R.drawable.selector_btn_edit_profile);
                flappyBirdTab.setTextColor(ResourceUtils.getColorById(R.color.white));
                game2048Tab.setBackgroundResource(R.drawable.selector_btn_setting);
                deityTab.setBackgroundResource(R.drawable.selector_btn_setting);
                game2048Tab.setTextColor(ResourceUtils.getColorById(R.color.leave_send_gray));
                deityTab.setTextColor(ResourceUtils.getColorById(R.color.leave_send_gray));
                deityText.setVisibility(View.GONE);
                deityArrow.setVisibility(View.GONE);
                break;
            case 2:
                flappyBirdTab.setBackgroundResource(R.drawable.selector_btn_setting);
                game2048Tab.setBackgroundResource(R.drawable.selector_btn_edit_profile);
                game2048Tab.setTextColor(ResourceUtils.getColorById(R.color.white));
                deityTab.setBackgroundResource(R.drawable.selector_btn_setting);
                flappyBirdTab.setTextColor(ResourceUtils.getColorById(R.color.leave_send_gray));
                deityTab.setTextColor(ResourceUtils.getColorById(R.color.leave_send_gray));
                deityText.setVisibility(View.GONE);
                deityArrow.setVisibility(View.GONE);
                break;
            case 3:
                flappyBirdTab.setBackgroundResource(R.drawable.selector_btn_setting);
                game2048Tab.setBackgroundResource(R.drawable.selector_btn_setting);
                deityTab.setBackgroundResource(R.drawable.selector_btn_edit_profile);
                deityTab.setTextColor(ResourceUtils.getColorById(R.color.white));
                flappyBirdTab.setTextColor(ResourceUtils.getColorById(R.color.leave_send_gray));
                game2048Tab.setTextColor(ResourceUtils.getColorById(R.color.leave_send_gray));
                deityText.setVisibility(View.VISIBLE);
                deityArrow.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDeityArrow:
            case R.id.tvDeity:
                // The isShowing checks stop a second tap from reopening a popup that is already
                // showing and turning its arrow again.
                if (!deityPopup.isShowing()) {
                    deityArrow.startAnimation(createRotateAnimation(0f, 180f));
                    deityPopup.show();
                }
                break;
            case R.id.ivRankTypeArrow:
            case R.id.tvRankDate:
                if (!datePopup.isShowing()) {
                    rankTypeArrow.startAnimation(createRotateAnimation(0f, 180f));
                    datePopup.show();
                }
                break;
            case R.id.tvType2048:
                // Tapping the tab that is already selected does nothing. A switch keeps the
                // current rank type and date and reports them with the new game type.
                if (gameType != 2) {
                    gameType = 2;
                    setButtonState(2);
                    callback.onFilterChanged(gameType, rankType, rankDate);
                }
                break;
            case R.id.tvTypeDeity:
                if (gameType != 3) {
                    gameType = 3;
                    setButtonState(3);
                    callback.onFilterChanged(gameType, rankType, rankDate);
                }
                break;
            case R.id.tvTypeFlappyBird:
                if (gameType != 1) {
                    gameType = 1;
                    setButtonState(1);
                    callback.onFilterChanged(gameType, rankType, rankDate);
                }
                break;
            default:
                break;
        }
    }

    public void setViewCallback(ViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // Forwards to the callback's loadRank, so every item-count query also starts a rank
        // request and returns whatever that call returns.
        return callback.loadRank();
    }

    @Override
    public void onItemAction(WorshipProgress progress) {
        // Row actions go to the callback unchanged; the presenter decides between accepting and
        // sending a friend request.
        callback.onFriendRequest(progress);

    }

    /**
     * Rotates around the view's center over 200 ms; setFillAfter keeps the final angle, so the
     * arrow stays flipped while its popup is open.
     */
    private static RotateAnimation createRotateAnimation(float fromRotate, float toRotate) {
        RotateAnimation rotateAnim = new RotateAnimation(fromRotate, toRotate,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(200);
        rotateAnim.setFillAfter(true);
        return rotateAnim;
    }
}
