/*
 * Runs two periodic syncs off the shared tick count. The last-message list syncs on every tenth
 * tick and friend requests sync two ticks later, so the two never fire on the same tick.
 */
package com.elverix.gluon.common.work;

import com.elverix.gluon.feature.friends.request.FriendRequestModel;
import com.elverix.gluon.feature.messages.MessageModel;

final class RefreshTask implements TickListener {
    private int interval = 10;

    public RefreshTask() {
    }

    @Override
    public final void tick(long tickCount) {
        // With interval 10, messages sync on ticks 0, 10 and 20, and friend requests on ticks 2,
        // 12 and 22.
        if (tickCount % interval == 0) {
            MessageModel.getInstance().syncLastMessageList();
        }

        if (tickCount % interval == 2) {
            FriendRequestModel.getInstance().syncFriendRequest();
        }
    }
}
