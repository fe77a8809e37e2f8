/*
 * Operations the edit-profile presenter calls on its view: attach the presenter, show avatar,
 * gender and nickname, toggle loading, reset.
 */
package com.elverix.gluon.feature.editprofile.contract;

import com.elverix.gluon.feature.editprofile.EditProfilePresenter;

public interface EditProfileViewContract {
	void setPresenter(EditProfilePresenter presenter);

	void selectGender(int gender);

	void showAvatar(String localFileUrl);

	void reset();

	void showLoading();

	void hideLoading();

	void setNickname(String username);
}
