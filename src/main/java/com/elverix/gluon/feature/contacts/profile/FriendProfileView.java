/*
 * A MomentsView with its title hidden, used as the whole content of the profile screen.
 */
package com.elverix.gluon.feature.contacts.profile;

import android.content.Context;

import com.elverix.gluon.feature.moments.MomentsView;

public final class FriendProfileView extends MomentsView {
  public FriendProfileView(Context context) {
    super(context);

    // Profile 页面不需要显示 title
    hideTitle();
  }
}
