/*
 * Tab presenter for the friend game screen that also fills the header with the visited friend's
 * details before the base class sets up its tabs.
 */
package com.elverix.gluon.feature.friends;

import android.os.Bundle;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.TabSwitcher;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.session.FriendService;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

public final class FriendGamePresenter extends TabSwitcher {
	private FriendGameView gameView;

	GameProfile friend;

	public FriendGamePresenter(FriendGameView gameView) {
		super();
		this.gameView = gameView;
	}

	@Override
	public final void onCreateContent(Bundle extras) {
		// Friends come from the FriendService registered for the current user; if userId is not
		// found, friend stays null and the header keeps its inflated content.
		final String userId = extras.getString("userId");
		FriendService friendService = ObjectRegistry.Holder
				.get()
				.getWithKey(FriendService.class, UserManager.getInstance().getUserId());
		friend = friendService.getFriend(userId);
		if (friend != null) {
			ImageLoader.loadUrl(friend.uid, gameView.avatarView);
			gameView.nameView.setText(friend.title);
			int level = friend.level;
			// A level of 12 is shown as Lv12.
			gameView.levelView.setText(String.format("Lv%d", Integer.valueOf(level)));
		}
		super.onCreateContent(extras);
	}
}
