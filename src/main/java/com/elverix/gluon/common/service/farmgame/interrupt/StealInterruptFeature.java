/*
 * Mirrors the reap guard for actions on another player's farm: every StealOperation, and every
 * ReapOperation on land that is not the player's own, counts as a steal. blocks lets each one run,
 * adds its land id to stealingIds, and shows a guide overlay when the set first reaches one id.
 * Once ids are pending, any other task is blocked, and resumeFarm shows a waiting dialog or, when
 * the service reports isFull, a load-fail prompt. The result callbacks fill success and failure
 * sets, and checkFinished clears everything once those sets cover every stealing id.
 */
package com.elverix.gluon.common.service.farmgame.interrupt;

import android.app.Activity;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.gluon.common.overlay.GuideOverlay;
import com.elverix.gluon.common.service.farmgame.operation.ReapOperation;
import com.elverix.gluon.common.service.farmgame.operation.StealOperation;
import com.elverix.gluon.common.service.farmgame.sync.OpResultListener;
import com.elverix.gluon.common.service.farmgame.sync.OperationFilter;
import com.elverix.gluon.common.service.farmgame.b.task.Task;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.game.FarmView;

import java.util.HashSet;
import java.util.Set;

public final class StealInterruptFeature implements OperationFilter, OpResultListener {
    private GuideOverlay guide;
    /**
     * Unlike the other sets, this one is public, so code outside the class can read or change the
     * pending batch.
     */
    public Set<Integer> stealingIds = new HashSet<>();
    private Set<Integer> succeededIds = new HashSet<>();
    private Set<Integer> failedIds = new HashSet<>();
    /**
     * Set to true after resumeFarm shows the dialog; it makes checkFinished call performAction
     * even when nothing failed.
     */
    private boolean waiting = false;
    private FarmView farmView;
    private Activity activity;
    private FarmGameService networkMonitor;

    public StealInterruptFeature(Activity activity, FarmView farmView, FarmGameService networkMonitor) {
        this.farmView = farmView;
        this.activity = activity;
        this.networkMonitor = networkMonitor;
    }

    @Override
    public final boolean blocks(Task other) {
        // Steals and foreign-land reaps both key the set by landId, so a steal and a reap on the
        // same land id count only once.
        final boolean isSteal = other instanceof StealOperation;
        if (isSteal|| (other instanceof ReapOperation && !((ReapOperation) other).isOwnLand)) {
            if (isSteal) {
                stealingIds.add(((StealOperation) other).landId);
            } else {
                stealingIds.add(((ReapOperation) other).landId);
            }
            if (stealingIds.size() == 1) {
                guide = new GuideOverlay("", activity, R.layout.view_guide_bg_only) {
                    @Override
                    public void onContentReady(View contentView) {
                        // This overlay highlights main_game and lets ivHome and layout_energy
                        // dismiss it.
                        View main = activity.findViewById(R.id.main_game);
                        View friend = activity.findViewById(R.id.ivHome);
                        View tabLayout = activity.findViewById(R.id.layout_energy);
                        addTarget(main);
                        addDismissView(friend);
                        addDismissView(tabLayout);
                    }

                    // Closing the overlay while steals are still pending shows the waiting dialog
                    // through resumeFarm.
                    @Override
                    public void onCancel() {
                        if (!stealingIds.isEmpty()) resumeFarm();
                    }
                };
                guide.show();
            }
            return false;
        }

        // While steals are pending, an own-land reap or any other task is blocked.
        if (!stealingIds.isEmpty()) {
            FileLogger.error("StealIntrruptFeature", "其他操作，应该转圈");
            resumeFarm();
            return true;
        }

        return false;
    }

    public final void resumeFarm() {
        if (networkMonitor != null && networkMonitor.isFull()) {
            farmView.getPresenter().showLoadFailDialog();
        } else {
            waiting = true;
            farmView.showDialog();
        }
    }

    // Runs once every pending steal has reported success or failure.
    private void checkFinished() {
        if (stealingIds.isEmpty() || stealingIds.size() != succeededIds.size() + failedIds.size()) return;

        FileLogger.error("StealIntrruptFeature", "onNetworkFree，size=" + stealingIds.size() + ",suc=" + succeededIds.size() + ",fail=" + failedIds.size());

        if (stealingIds.isEmpty()) {
            waiting = false;
            dismissGuide();
            return;
        }

        // With no failures and no waiting dialog, the results are dropped silently; for example,
        // stealingIds {4} with 4 succeeded.
        if (failedIds.isEmpty() && !waiting) {
            succeededIds.clear();
            stealingIds.clear();
            waiting = false;
            dismissGuide();
            return;
        }

        // Otherwise the dialog closes and the counts go to performAction. For example, {4,8} with
        // 8 failed and waiting true gives performAction(1, 1).
        farmView.dismissDialog();
        farmView.performAction(succeededIds.size(), failedIds.size());

        waiting = false;

        stealingIds.clear();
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

    @Override
    public void onSuccess(Task task) {
        FileLogger.error("StealIntrruptFeature", "onOpSuceess，size=" + stealingIds.size() + ",suc=" + succeededIds.size() + ",fail=" + failedIds.size());
        if (task instanceof StealOperation || (task instanceof ReapOperation && !((ReapOperation) task).isOwnLand)) {
            // Ids that are not in stealingIds are not recorded, yet checkFinished still runs and
            // returns early while the counts differ.
            if (task instanceof StealOperation) {
                if (stealingIds.contains(((StealOperation) task).landId)) succeededIds.add(((StealOperation) task).landId);
            } else {
                if (stealingIds.contains(((ReapOperation) task).landId)) succeededIds.add(((ReapOperation) task).landId);
            }
            checkFinished();
        }
    }

    @Override
    public void onFailure(Task task) {
        FileLogger.error("StealIntrruptFeature", "onOpFail，size=" + stealingIds.size() + ",suc=" + succeededIds.size() + ",fail=" + failedIds.size());
        if (task instanceof StealOperation || (task instanceof ReapOperation && !((ReapOperation) task).isOwnLand)) {
            if (task instanceof StealOperation) {
                if (stealingIds.contains(((StealOperation) task).landId)) failedIds.add(((StealOperation) task).landId);
            } else {
                if (stealingIds.contains(((ReapOperation) task).landId)) failedIds.add(((ReapOperation) task).landId);
            }
            checkFinished();
        }
    }

}
