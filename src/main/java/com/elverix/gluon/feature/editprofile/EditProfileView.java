/*
 * Drives the first-login profile screen by inflating its layout into the given activity, wiring
 * clicks on the avatar, gender, save and skip views, and forwarding user actions to the
 * EditProfilePresenter given through setPresenter. The presenter pushes state back through the
 * contract methods: avatar, gender, nickname and the loading dialog. The chosen gender and the
 * nickname last set by the presenter are kept here and read when saving. setPresenter must be
 * called before clicks arrive, since every click branch except the gender ones goes through
 * presenter.
 */
package com.elverix.gluon.feature.editprofile;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.uc.gluon.R;
import com.elverix.framework.report.EventReporter;
import com.elverix.gluon.common.dialog.BottomListBuilder;
import com.elverix.gluon.common.dialog.BottomListDialog;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.image.UrlCacheKey;
import com.elverix.gluon.common.util.KeyboardUtil;
import com.elverix.gluon.common.widgets.SimpleTextWatcher;
import com.elverix.gluon.feature.editprofile.contract.EditProfileViewContract;
import com.elverix.gluon.feature.main.MainActivity;

import java.io.File;

public final class EditProfileView implements View.OnClickListener, EditProfileViewContract {
	EditProfilePresenter presenter;
	private Activity activity;

	private TextView skipView;
	private LinearLayout container;

	/**
	 * Selected gender: -1 until the user or the presenter picks one, then 1 for the male views or
	 * 2 for the female views; passed unchanged to saveProfile.
	 */
	private int gender;
	/**
	 * Nickname last pushed by setNickname; it stays null if that was never called, so any saved
	 * text then counts as changed.
	 */
	private String originalNickname;

	private ImageView avatarView;
	private EditText nicknameInput;
	private TextView saveButton;
	private ImageView maleIcon;
	private ImageView femaleIcon;
	private TextView maleLabel;
	private TextView femaleLabel;

	public EditProfileView(Activity ac) {
		gender = -1;
		activity = ac;
		// Replaces the activity's content, so the view lookups below only work after this call.
		ac.setContentView(R.layout.layout_first_login_edit_profile);
		container = this.findView(R.id.edit_main_container);
		container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocus();
				KeyboardUtil.hideKeyboard(nicknameInput, v.getContext());
				// Returning false leaves the touch unconsumed, so normal handling still runs after
				// focus moves off the input and the keyboard closes.
				return false;
			}

		});
		skipView = this.findView(R.id.iv_skip);
		this.skipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		avatarView = this.findView(R.id.iv_avatar);
		avatarView.setOnClickListener(this);
		nicknameInput = this.findView(R.id.etNickName);
		saveButton = this.findView(R.id.tvSave);
		saveButton.setOnClickListener(this);
		maleIcon = this.findView(R.id.ivMale);
		femaleIcon = this.findView(R.id.ivFemale);
		maleLabel = this.findView(R.id.tvMale);
		femaleLabel = this.findView(R.id.tvFemale);
		maleIcon.setOnClickListener(this);
		femaleIcon.setOnClickListener(this);
		maleLabel.setOnClickListener(this);
		femaleLabel.setOnClickListener(this);
		nicknameInput.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
				updateSaveState();
			}

		});
		this.skipView.setOnClickListener(this);
		// Runs once against the still-empty field, so save starts disabled.
		this.updateSaveState();
	}

	private <T extends View> T findView(int id) {
		return this.activity.<T>findViewById(id);
	}

	/**
	 * Save is enabled only while the field holds at least one character; whitespace counts, so a
	 * single space enables it.
	 */
	private void updateSaveState() {
		boolean flag = !TextUtils.isEmpty(nicknameInput.getText());
		saveButton.setEnabled(flag);
	}

	@Override
	public final void setPresenter(EditProfilePresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void onClick(View view) {
		// Each gender's icon and label share one branch; the chosen icon gets its selected
		// drawable and the other icon is reset.
		switch (view.getId()) {
			case R.id.ivMale: // fall through
			case R.id.tvMale:
				gender = 1;
				maleIcon.setImageResource(R.drawable.sex_man);
				femaleIcon.setImageResource(R.drawable.sex_unknown);
				EventReporter.report("person_sex_click");
				break;
			case R.id.ivFemale: // fall through
			case R.id.tvFemale:
				gender = 2;
				maleIcon.setImageResource(R.drawable.sex_unknown);
				femaleIcon.setImageResource(R.drawable.sex_woman);
				EventReporter.report("person_sex_click");
				break;
			case R.id.iv_avatar:
				// Builds a two-item bottom sheet whose actions hand off to the presenter's gallery
				// or camera flow; the sheet is built and shown in one chain.
				BottomListBuilder builder = DialogFactory.newWarnBuilder(activity);
				BottomListDialog.Item choosePhoto = new BottomListDialog.Item();
				choosePhoto.titleRes = R.string.me_profile_avatar_dialog_item_choose_photo;
				choosePhoto.iconRes = R.drawable.choose_photo;
				choosePhoto.action = new BottomListDialog.Action() {
					@Override
					public void perform() {
						presenter.pickAvatarFromGallery();
					}
				};
				BottomListDialog.Item takePhoto = new BottomListDialog.Item();
				takePhoto.titleRes = R.string.me_profile_avatar_dialog_item_take_photo;
				takePhoto.iconRes = R.drawable.choose_camera;
				takePhoto.action = new BottomListDialog.Action() {
					@Override
					public void perform() {
						presenter.takeAvatarPhoto();
					}
				};
				((BottomListDialog) builder
						.setTitle(this.activity.getString(R.string.me_profile_choose_upload_method))
						.addItem(choosePhoto)
						.addItem(takePhoto)
						.enableDismissFirst()
						.get())
						.show();
				EventReporter.report("person_photo_click");
				break;
			case R.id.tvSave:
				this.presenter.saveProfile(nicknameInput.getText().toString(), gender);
				EventReporter.report("person_save_click");
				// Reports an extra event only when the saved text differs from the value last
				// given to setNickname.
				if (!nicknameInput.getText().toString().equals(originalNickname)) {
					EventReporter.report("person_username_click");
				}
				break;
			case R.id.iv_back_id:
				presenter.closePage();
				break;
			case R.id.iv_skip:
				// Finishes the presenter's activity unless it is already finishing, then opens the
				// main screen.
				if (!presenter.activity.isFinishing()) {
					presenter.activity.finish();
				}
				MainActivity.start();
				EventReporter.report("person_skip_click");
				break;
			default:
				break;
		}
	}

	@Override
	public final void showAvatar(String avatarPath) {
		// Null or empty paths are ignored, so whatever image is already showing stays.
		if (TextUtils.isEmpty(avatarPath)) {
			return;
		}
		// Network URLs (http or https) are loaded through UrlCacheKey, and anything else is read
		// as a local file path; both are center-cropped.
		boolean isUrl = URLUtil.isNetworkUrl(avatarPath);
		RequestOptions options = RequestOptions.centerCropTransform();
		if (isUrl) {
			Glide.with(this.avatarView)
					.load(new UrlCacheKey(avatarPath))
					.apply(options)
					.into(this.avatarView);
		} else {
			Glide.with(this.avatarView)
					.load(new File(avatarPath))
					.apply(options)
					.into(this.avatarView);
		}
	}

	@Override
	public final void selectGender(int selectGender) {
		// Only 1 and 2 change state, so any other value keeps the current choice; unlike a click,
		// no event is reported.
		if (selectGender == 1) {
			gender = 1;
			maleIcon.setImageResource(R.drawable.sex_man);
			femaleIcon.setImageResource(R.drawable.sex_unknown);
		} else if (selectGender == 2) {
			gender = 2;
			maleIcon.setImageResource(R.drawable.sex_unknown);
			femaleIcon.setImageResource(R.drawable.sex_woman);
		}
	}

	@Override
	public final void reset() {

	}

	@Override
	public final void setNickname(String nickname) {
		// setText fires the text watcher, so the save button follows the new value.
		nicknameInput.setText(nickname);
		originalNickname = nickname;
	}
	private LoadingDialog dialog;
	/**
	 * Created on first use and then reused, so showLoading and hideLoading act on the same dialog.
	 */
	private LoadingDialog getLoadingDialog() {
		if (dialog == null) {
			dialog = (LoadingDialog) DialogFactory.newLoadingBuilder(activity).get();
		}
		return dialog;
	}
	@Override
	public final void showLoading() {
		getLoadingDialog().show();
	}

	@Override
	public final void hideLoading() {
		getLoadingDialog().dismiss();
	}
}
