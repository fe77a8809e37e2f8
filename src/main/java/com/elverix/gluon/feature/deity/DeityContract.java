/*
 * Defines the MVP contract for the deity feature. An abstract Presenter keeps the Screen and Model
 * it is given and exposes lifecycle hooks plus back-key handling. Model covers deity lookup, the
 * leaderboard and a per-user first-use flag, and delivers data through CallbackAdapter. Screen is
 * a passive view that the presenter drives, and user actions come back through its nested
 * ViewListener, which also receives deity picks from the switch dialog.
 */
package com.elverix.gluon.feature.deity;

import android.view.View;
import android.view.ViewGroup;

import com.elverix.gluon.common.service.CallbackAdapter;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;
import com.elverix.gluon.feature.deity.model.WorshipProgress;
import com.elverix.gluon.feature.deity.view.dialog.DeitySwitchDialog;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.List;

public interface DeityContract {

    abstract class Presenter {

        /**
         * Protected so concrete presenters read the view and model directly; both are fixed at
         * construction and never reassigned here.
         */
        protected Screen view;
        protected Model model;

        public Presenter(Screen view, Model model) {
            this.view = view;
            this.model = model;
        }

        public abstract void start();

        public abstract void release();

        public abstract void resume();

        public abstract void pause();

        /**
         * 处理返回键事件，返回值表示消费事件
         */
        public abstract boolean handleBackPress();
    }

    /**
     * Implemented by DeityModelImpl, which scopes each stored value to one user id.
     */
    interface Model {

        /**
         * 加载当前神明信息，异步
         * @param id 神明ID
         * @param callback FarmItem of the deity
         */
        void loadDeity(int id, CallbackAdapter<FarmItem> callback);

        /**
         * 加载当前所有神明信息，同步
         * @param callback List of FarmItem of the all deities
         */
        void loadAllDeities(CallbackAdapter<List<FarmItem>> callback);

        /**
         * 保存上次当前展示的神明id，用于下次打开神殿页面时的默认选中
         * @param id 神明id
         */
        void setLastDeityId(int id);

        /**
         * 加载指定神明的排行榜信息，异步
         * @param deityId 神明id
         * @param dateType 时间范围类型
         * @param callback List of WorshipProgress represent each user's worship info
         */
        void loadLeaderboard(String deityId, int dateType, CallbackAdapter<List<WorshipProgress>> callback);

        /**
         * 是否是用户体验该功能，缓存键值:KEY_FIRST_SERVICE
         * @return true是
         */
        boolean isFirstService();

        /**
         * 用户体验该功能完成，缓存键值置为false:KEY_FIRST_SERVICE
         */
        void markFirstServiceDone();
    }


    /**
     * Every display change goes through these calls; the screen holds no feature logic of its own.
     */
    interface Screen {

        ViewGroup getRootContainer();

        void showContent();

        void setLoading(boolean loading);

        void showError(String message);

        void hideEmptyView();

        void showDeity(int deityId);

        void showProgress(int progress, int max);

        void showUserRanking(GameProfile user, List<FarmItem> deities);

        /**
         * DeityActivity passes the presenter here, so that object receives every ViewListener
         * callback.
         */
        void setListener(ViewListener listener);

        View getShareButton();

        void showLeaderboard(List<WorshipProgress> progresses);

        void showDeityDetail(WorshipProgress progress);

        void dismissDialog();

        void showRule();

        void hideRule();

        void showRank();

        void hideRank();

        /**
         * The hunger level, duration and next-level figures are passed in already computed; the
         * screen only renders the card.
         */
        void showShareCard(String deityId, int hungerLevel, int duration, int nextLev, int nextNeed);

        void showToast(String message);

        /**
         * Exposes the switch dialog so the presenter can work with it directly, besides using
         * dismissDialog.
         */
        DeitySwitchDialog getDialog();

        /**
         * By extending the dialog's selection listener, one object handles both screen buttons and
         * deity picks made in DeitySwitchDialog.
         */
        interface ViewListener extends DeitySwitchDialog.OnDeitySelectedListener {

            void onShare();

            void onRule();

            void onRank();

            void onClose();

            void onFollow();

            void onRankUserClick(WorshipProgress progress);

            void onRefresh();

            /**
             * Carries the full deity list once it has loaded, as returned by Model.loadAllDeities.
             */
            void onDataLoaded(List<FarmItem> deities);

            void onTabSelected();

            void onSearch();

            void onWorship();

            void onPageChange();

            void onLike();

            void onRetry2();

            void onDismiss2();

            void onDeityChanged(int type);
        }
    }

}
