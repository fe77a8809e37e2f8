/*
 * Holds back other farm actions while the player's own-land reaps are in flight, then reports how
 * they ended. blocks lets each own-land ReapOperation through and records its land id, and it
 * shows a guide overlay on the first one. While ids are pending, blocks stops any other task, and
 * resumeFarm shows either a waiting dialog or a load-fail prompt. onSuccess and onFailure sort
 * each reported land id into a success set or a failure set, and checkFinished resets all state
 * once every pending id is accounted for.
 */
package com.elverix.gluon.common.service.farmgame.interrupt;

import android.app.Activity;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.common.service.farmgame.operation.ReapOperation;
import com.elverix.gluon.common.service.farmgame.sync.OpResultListener;
import com.elverix.gluon.common.service.farmgame.sync.OperationFilter;
import com.elverix.gluon.common.service.farmgame.b.task.Task;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.game.FarmView;

import java.util.HashSet;
import java.util.Set;

public final class ReapInterruptFeature implements OperationFilter, OpResultListener {
    private GuideOverlay guide;
    /**
     * Land ids of the own-land reaps let through since the last reset. The field is
     * package-visible and is read by the overlay's onCancel.
     */
    Set<Integer> pendingIds = new HashSet<>();
    private Set<Integer> succeededIds = new HashSet<>();
    private Set<Integer> failedIds = new HashSet<>();
    /**
     * resumeFarm sets this when it shows the dialog, and it makes checkFinished report results
     * even when nothing failed.
     */
    private boolean waiting = false;
    private FarmView farmView;
    private Activity activity;
    private FarmGameService networkMonitor;

    public ReapInterruptFeature(Activity activity, FarmView farmView, FarmGameService networkMonitor) {
        this.farmView = farmView;
        this.activity = activity;
        this.networkMonitor = networkMonitor;
    }

    @Override
    public final boolean blocks(Task other) {
        if (other instanceof ReapOperation && ((ReapOperation) other).isOwnLand) {
            pendingIds.add(((ReapOperation) other).landId);
            // A set size of one after the add marks the start of a batch, so the overlay is built
            // at that point. Later distinct ids in the same batch leave it as it is.
            if (pendingIds.size() == 1) {
                guide = new GuideOverlay("", activity, R.layout.view_guide_bg_only) {
                    @Override
                    public void onContentReady(View contentView) {
                        // The overlay highlights main_home and registers the tab bar, shop,
                        // storage, energy and other controls as views that dismiss it.
                        View main = activity.findViewById(R.id.main_home);
                        View friend = activity.findViewById(R.id.iv_friend);
                        View deity = activity.findViewById(R.id.iv_deity);
                        View store = activity.findViewById(R.id.iv_store);
                        View depot = activity.findViewById(R.id.ivStorage);
                        View tabLayout = activity.findViewById(R.id.main_tab_layout);
                        View reqPowerLayout = activity.findViewById(R.id.layout_energy);
                        View rmbBuy = activity.findViewById(R.id.layout_ex);
                        addTarget(main);
                        addDismissView(friend);
                        addDismissView(deity);
                        addDismissView(store);
                        addDismissView(depot);
                        addDismissView(tabLayout);
                        addDismissView(reqPowerLayout);
                        addDismissView(rmbBuy);
                    }

                    // If the guide is dismissed while reaps are still pending, it falls back to
                    // resumeFarm.
                    @Override
                    public void onCancel() {
                        if (!pendingIds.isEmpty()) resumeFarm();
                    }
                };
                guide.show();
            }
            return false;
        }

        // While a batch is pending, any task other than an own-land reap is blocked, including a
        // reap on another player's land.
        if (!pendingIds.isEmpty()) {
            FileLogger.error("ReapIntrruptFeature", "其他操作，应该转圈");
            resumeFarm();
            return true;
        }

        return false;
    }

    // Runs once every pending reap has reported success or failure.
    private void checkFinished() {
        if (pendingIds.isEmpty() || pendingIds.size() != succeededIds.size() + failedIds.size()) return;

        FileLogger.error("ReapIntrruptFeature", "onNetworkFree，size=" + pendingIds.size() + ",suc=" + succeededIds.size() + ",fail=" + failedIds.size());

        if (pendingIds.isEmpty()) {
            waiting = false;
            dismissGuide();
            return;
        }

        // Example: pending is {3,5}, both succeed and waiting is false, so the sets are cleared
        // with no dialog and no result call.
        if (failedIds.isEmpty() && !waiting) {
            succeededIds.clear();
            pendingIds.clear();
            waiting = false;
            dismissGuide();
            return;
        }

        // Reached when a reap failed or the user was waiting. For example, pending {3,5,7} with 7
        // failed gives performAction(2, 1).
        farmView.dismissDialog();
        farmView.performAction(succeededIds.size(), failedIds.size());

        waiting = false;

        pendingIds.clear();
        failedIds.clear();
        succeededIds.clear();

        dismissGuide();
    }

    private void dismissGuide() {
        if (guide != null) {
            guide.dismiss();
            guide = null;
        }
    }

    final void resumeFarm() {
        // A null service skips the isFull check and goes straight to the waiting dialog.
        if (networkMonitor != null && networkMonitor.isFull()) {
            farmView.getPresenter().showLoadFailDialog();
        } else {
            waiting = true;
            farmView.showDialog();
        }
    }

    @Override
    public void onSuccess(Task operation) {
        FileLogger.error("ReapIntrruptFeature", "onOpSuceess，size=" + pendingIds.size() + ",suc=" + succeededIds.size() + ",fail=" + failedIds.size());
        if (operation instanceof ReapOperation && ((ReapOperation) operation).isOwnLand) {
            // An id is recorded only if blocks saw it, but checkFinished runs for every own-land
            // reap result, whether it matched or not.
            if (pendingIds.contains(((ReapOperation) operation).landId)) succeededIds.add(((ReapOperation) operation).landId);
            checkFinished();
        }
    }

    @Override
    public void onFailure(Task operation) {
        FileLogger.error("ReapIntrruptFeature", "onOpFail，size=" + pendingIds.size() + ",suc=" + succeededIds.size() + ",fail=" + failedIds.size());
        if (operation instanceof ReapOperation && ((ReapOperation) operation).isOwnLand) {
            if (pendingIds.contains(((ReapOperation) operation).landId)) failedIds.add(((ReapOperation) operation).landId);
            checkFinished();
        }
    }
}
