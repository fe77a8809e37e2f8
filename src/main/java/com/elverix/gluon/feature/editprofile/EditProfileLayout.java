/*
 * Drives the edit-profile screen used outside the login flow. It inflates its layout into the
 * activity, wires clicks and text changes, and passes user actions to the presenter, which fills
 * the fields back through the contract methods. Gender is kept here as -1 until chosen, 1 for male
 * and 2 for female, and is sent with the nickname on save. The save button stays disabled while
 * the nickname is empty.
 */
package com.elverix.gluon.feature.editprofile;

import android.app.Activity;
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
import com.elverix.gluon.common.dialog.BottomListBuilder;
import com.elverix.gluon.common.dialog.BottomListDialog;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.image.UrlCacheKey;
import com.elverix.gluon.common.util.KeyboardUtil;
import com.elverix.gluon.common.widgets.ImmerseRelativeLayout;
import com.elverix.gluon.common.widgets.SimpleTextWatcher;
import com.elverix.gluon.feature.editprofile.contract.EditProfileViewContract;

import java.io.File;

/**
 * 非登录入口进入时的编辑资料界面.
 */
public final class EditProfileLayout implements View.OnClickListener,
        EditProfileViewContract {

    /**
     * Set through setPresenter, which the presenter's constructor calls; every click that reaches
     * the presenter goes through this field.
     */
    EditProfilePresenter presenter;
    private Activity activity;

    private ImmerseRelativeLayout immerseLayout;
    private ImageView avatarView;
    private EditText nicknameInput;
    private TextView saveButton;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private TextView maleLabel;
    private TextView femaleLabel;

    /**
     * Stays -1 while nothing is chosen, and saveProfile then receives -1.
     */
    private int gender = -1;
    private LoadingDialog loadingDialog;
    private LinearLayout mainContainer;

    public EditProfileLayout(Activity activity) {
        this.activity = activity;
        this.activity.setContentView(R.layout.layout_edit_profile);
        mainContainer = findView(R.id.edit_main_container);
        // Touching the background clears focus from the nickname field and hides the keyboard;
        // returning false lets the touch continue to its normal handling.
        mainContainer.setOnTouchListener((View v, MotionEvent event) -> {
            v.requestFocus();//请求焦点，让输入框失去焦点
            KeyboardUtil.hideKeyboard(nicknameInput, v.getContext());//隐藏软键盘
            return false;
        });
        immerseLayout= findView(R.id.imID);
        avatarView = findView(R.id.iv_avatar);
        avatarView.setOnClickListener(this);
        nicknameInput = findView(R.id.etNickName);
        saveButton = findView(R.id.tvSave);
        saveButton.setOnClickListener(this);
        maleIcon = findView(R.id.ivMale);
        femaleIcon = findView(R.id.ivFemale);
        maleLabel = findView(R.id.tvMale);
        femaleLabel = findView(R.id.tvFemale);
        maleIcon.setOnClickListener(this);
        femaleIcon.setOnClickListener(this);
        maleLabel.setOnClickListener(this);
        femaleLabel.setOnClickListener(this);
        nicknameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                updateSaveButton();
            }
        });
        // 返回键
        findView(R.id.ivBack).setOnClickListener(this);
        // Sets the initial state, because the watcher only fires on later edits.
        updateSaveButton();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        // This is an unchecked cast, so a wrong target type fails with ClassCastException at the
        // caller's assignment.
        return (T) activity.findViewById(id);
    }

    private void updateSaveButton() {
        // A nickname made only of spaces still counts as non-empty.
        boolean enabled = !TextUtils.isEmpty(nicknameInput.getText());
        saveButton.setEnabled(enabled);
    }

    @Override
    public void setPresenter(EditProfilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void reset() {
        immerseLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back_id:
                presenter.closePage();
                break;
            case R.id.iv_avatar:
                // Tapping the avatar opens a bottom sheet with two choices, gallery and camera,
                // and each calls the presenter.
                BottomListBuilder builder = DialogFactory.newWarnBuilder(this.activity);
                BottomListDialog.Item uploadItem = new BottomListDialog.Item();
                uploadItem.titleRes = R.string.me_profile_avatar_dialog_item_choose_photo;
                uploadItem.iconRes = R.drawable.choose_photo;
                uploadItem.action = new BottomListDialog.Action() {
                    @Override
                    public void perform() {
                        presenter.pickAvatarFromGallery();
                    }
                };
                BottomListDialog.Item cameraItem = new BottomListDialog.Item();
                cameraItem.titleRes = R.string.me_profile_avatar_dialog_item_take_photo;
                cameraItem.iconRes = R.drawable.choose_camera;
                cameraItem.action = new BottomListDialog.Action() {
                    @Override
                    public void perform() {
                        presenter.takeAvatarPhoto();
                    }
                };
                BottomListDialog uploadImgSelDialog = (BottomListDialog) builder.setTitle(
                        this.activity.getString(R.string.me_profile_choose_upload_method))
                        .addItem(uploadItem)
                        .addItem(cameraItem)
                        .enableDismissFirst()
                        .get();
                uploadImgSelDialog.show();
                break;
            case R.id.ivMale:
            case R.id.tvMale:
                // The icons swap to show the choice; a tap on a label takes the same branch as its
                // icon.
                gender = 1;
                maleIcon.setImageResource(R.drawable.sex_man);
                femaleIcon.setImageResource(R.drawable.sex_unknown);
                break;
            case R.id.ivFemale:
            case R.id.tvFemale:
                gender = 2;
                maleIcon.setImageResource(R.drawable.sex_unknown);
                femaleIcon.setImageResource(R.drawable.sex_woman);
                break;
            case R.id.tvSave:
                // gender is -1 here if neither option was picked.
                presenter.saveProfile(nicknameInput.getText().toString(), gender);
                break;
            case R.id.ivBack:
                // Finishes the activity directly rather than through presenter.closePage.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示头像
     *
     * @param imageUrl String
     */
    @Override
    public void showAvatar(String imageUrl) {
        // A null or empty path keeps whatever is already shown.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        RequestOptions imageOptions = RequestOptions.centerCropTransform();
        // Network URLs load through UrlCacheKey; anything else is treated as a local file path,
        // such as the one a picker result produces.
        boolean isNet = URLUtil.isNetworkUrl(imageUrl);
        if (isNet) {
            Glide.with(avatarView).load(new UrlCacheKey(imageUrl)).apply(imageOptions).placeholder(R.drawable.default_avatar).into(avatarView);
        } else {
            Glide.with(avatarView).load(new File(imageUrl)).apply(imageOptions).placeholder(R.drawable.default_avatar).into(avatarView);
        }
    }

    @Override
    public void selectGender(int gender) {
        // Goes through performClick so the gender field and icons change exactly as on a tap; any
        // other value leaves the current choice in place.
        if (gender == 1) {
            maleIcon.performClick();
        } else if (gender == 2) {
            femaleIcon.performClick();
        }
    }

    @Override
    public void setNickname(String nickname) {
        // Also fires the text watcher, so the save button follows the loaded nickname.
        nicknameInput.setText(nickname);
    }

    private LoadingDialog getLoadingDialog() {
        // Created on first use and then reused, so show and dismiss act on the same dialog.
        if (loadingDialog == null) {
            loadingDialog = (LoadingDialog) DialogFactory.newLoadingBuilder(activity)
                    .get();
        }
        return loadingDialog;
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    @Override
    public void hideLoading() {
        getLoadingDialog().dismiss();
    }

}
