package com.elverix.gluon.feature.contacts.profile;

/**
 * Holds the profile header shown above a user's moments and sets its friend button.
 */
public final class MomentsListController {

    final ProfileHeaderView headerView;

    public MomentsListController(ProfileHeaderView headerView) {
        this.headerView = headerView;
    }

    /**
     * 0 none, 1 request sent, 2 request received, 3 friends.
     */
    public void setFriendButtonState(int stage) {
        headerView.setFriendButtonState(stage);
    }
}
