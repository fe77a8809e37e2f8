/*
 * Screen for composing a post from text and up to nine pictures. onCreate finishes at once unless
 * there is a UserStore, a stored profile for the current user and a non-empty INTENT_UID extra.
 * INTENT_NORMAL set to false opens the picture picker immediately and makes a cancelled first
 * result close the screen. One picUris list instance is handed to both CreatePostPresenter and
 * PostPicAdapter. Picker results (code 120) append to it, and edit results (code 121) replace it.
 * The post button tracks hasContent. Publishing blocks with a loading dialog and ends with
 * RESULT_OK.
 */
package com.elverix.gluon.feature.moments.post;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.picker.ImagePicker;
import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.dialog.DialogFactory;
import com.elverix.gluon.common.dialog.LoadingDialog;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.g.PermissionManager;
import com.elverix.gluon.common.service.EventSinkBase;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.util.KeyboardUtil;
import com.elverix.gluon.common.widgets.RoundImageView;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.analytics.ReportHelper;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.moments.MomentPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreatePostActivity extends BaseActivity implements View.OnClickListener {

    private RoundImageView avatarView;
    private TextView nameView;
    private RecyclerView picRecycler;
    private RelativeLayout addPicLayout;
    private EditText editText;
    private TextView postButton;
    private NestedScrollView contentLayout;

    private UserStore userService;
    private ImagePicker imagePicker;
    private LoadingDialog loadingDialog;
    private GameProfile userProfile;

    /**
     * Cap on pictures per post; the picker is asked only for the slots still free.
     */
    private final int maxPicCount = 9;

    /**
     * Created before onCreate runs so the presenter and the adapter receive this same instance,
     * which later adds and replacements go into.
     */
    private ArrayList<Uri> picUris = new ArrayList<>(maxPicCount);

    private CreatePostPresenter publisher;
    private PostPicAdapter picAdapter;
    private String userId = "";
    /**
     * False only while the screen was opened straight into the picker; onActivityResult resets it
     * to true on its first result.
     */
    private boolean isNormal = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        userService = ObjectRegistry.Holder.get().get(UserStore.class);
        // A missing ImagePicker does not end the screen; every later use checks it for null
        // instead.
        imagePicker = ObjectRegistry.Holder.get().get(ImagePicker.class);
        if (null == userService) {
            finish();
            return;
        }

        userProfile = userService.getUser(UserManager.getInstance().getUserId());
        if (null == userProfile) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // A missing or empty INTENT_UID ends the screen, since the presenter needs the uid.
        if (null != intent && !TextUtils.isEmpty(intent.getStringExtra("INTENT_UID"))) {
            userId = intent.getStringExtra("INTENT_UID");
            isNormal = intent.getBooleanExtra("INTENT_NORMAL", true);
        } else {
            finish();
            return;
        }

        publisher = new CreatePostPresenter(userId, picUris);

        // Back cannot cancel this dialog, so the user cannot close it while a publish is in
        // flight.
        loadingDialog = (LoadingDialog) DialogFactory.newLoadingBuilder(this)
                .setBackCancelable(false)
                .disableCancelOnTouchOutside()
                .get();

        initView();
    }

    private void initView() {
        avatarView = findViewById(R.id.head);
        nameView = findViewById(R.id.name);
        picRecycler = findViewById(R.id.pic_layout);
        addPicLayout = findViewById(R.id.add_pic_layout);
        editText = findViewById(R.id.edit_text);
        postButton = findViewById(R.id.post_btn);
        contentLayout = findViewById(R.id.content_layout);

        ImageLoader.loadUrl(userProfile.uid, avatarView);
        nameView.setText(userProfile.title);

        // Three columns, so a full set of nine pictures fills three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        picRecycler.setLayoutManager(layoutManager);
        GridSpacingDecoration.GridSpacingBuilder builder = new GridSpacingDecoration.GridSpacingBuilder(this);
        builder.color = -1;
        builder.includeEdge = false;
        builder.setHorizontalSpacing().setVerticalSpacing();
        picRecycler.addItemDecoration(builder.build());
        picAdapter = new PostPicAdapter(picUris, true);
        picRecycler.setHasFixedSize(true);
        picRecycler.setAdapter(picAdapter);

        addPicLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        // Returning false leaves the event unconsumed, so the click listener on the same view
        // still runs; the keyboard is hidden on finger-up.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    KeyboardUtil.hideKeyboard(CreatePostActivity.this);
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // hasContent also updates the hint, so the hint follows every text change.
                if (hasContent()) {
                    postButton.setEnabled(true);
                } else {
                    postButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });

        // Opened straight into the picture picker
        if (!isNormal) {
            // Runs the same add-picture branch of onClick as a tap, including the permission
            // request.
            addPicLayout.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_pic_layout:
                // With nine pictures the toast replaces the picker.
                if (maxPicCount == picUris.size()) {
                    ToastUtils.showOverNineError();
                    return;
                }

                PermissionManager.getInstance().requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Both storage permissions are checked again before the picker opens.
                        // Example: with 4 pictures chosen, the picker is asked for 9 - 4 = 5.
                        if (null != imagePicker &&
                                PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(CreatePostActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(CreatePostActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            imagePicker.pickImage(CreatePostActivity.this, maxPicCount-picUris.size());
                        }
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showResource(R.string.me_profile_call_gallery_failure);
                    }
                });
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.content_layout:
                KeyboardUtil.hideKeyboard(this);
                break;
            case R.id.post_btn:
                if (!hasContent()) {
                    return;
                }

                if (!loadingDialog.isShowing()) {
                    // Any Throwable from show is swallowed, so a dialog that cannot be shown does
                    // not stop the publish.
                    try {
                        loadingDialog.show();
                    } catch (Throwable t) {
                    }
                }

                // Disabled until a result arrives so a second tap cannot publish twice; both
                // outcomes re-enable it.
                postButton.setEnabled(false);
                KeyboardUtil.hideKeyboard(editText, this);
                publisher.publish(editText.getText().toString(), new EventSinkBase() {
                    @Override
                    public void onEvent(final Object... objects) {
                        ReportHelper.report("actives_sendsuccess_click");
                        // The result may arrive off the main thread, so each outcome hops to the
                        // main thread before touching views.
                        MainThreadUtil.runOnMainThread(() -> onSendSuccess(objects));
                    }

                    private void onSendSuccess(Object[] objects) {
                        postButton.setEnabled(true);
                        dismissLoading();
                        setResult(RESULT_OK);
                        // The returned post gets the profile uid as its avatar; the result set
                        // above carries no data.
                        if(null != objects[0]){
                            ((MomentPost)objects[0]).avatar = userProfile.uid;
                        }
                        finish();
                    }

                    @Override
                    public void onEvent(final int status, final String message, final Map<String, Object> map) {
                        // Only the message is used; status and map are ignored.
                        MainThreadUtil.runOnMainThread(() -> onSendFailed(message));
                    }

                    private void onSendFailed(final String message) {
                        postButton.setEnabled(true);
                        dismissLoading();
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.show(message);
                        }
                    }
                });
                ReportHelper.report("actives_send_click");
                break;
        }
    }

    private boolean hasContent() {
        // The hint asks about the pictures when some exist and the text is empty, and shows the
        // generic prompt when both are empty. Text is not trimmed, so a single space with no
        // pictures still counts as content.
        if (!picUris.isEmpty() && TextUtils.isEmpty(editText.getText().toString())) {
            editText.setHint(R.string.say_something_about_this);
        } else if (TextUtils.isEmpty(editText.getText().toString())) {
            editText.setHint(R.string.whats_new);
        }

        return !TextUtils.isEmpty(editText.getText().toString()) || !picUris.isEmpty();
    }

    public void dismissLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the picker on a screen opened straight into it closes the screen, since
        // nothing has been chosen. Because isNormal is reset below, later cancels only return.
        if (resultCode == RESULT_CANCELED && !isNormal) {
            finish();
            return;
        }
        isNormal = true;
        if (resultCode != RESULT_OK) {
            return;
        }

        if (120 == requestCode && null != imagePicker) {
            List<Uri> uris = imagePicker.parseUris(data);
            if (null != uris && !uris.isEmpty()) {
                // Picked URIs are appended to the shared list, and the adapter is told to redraw
                // all rows.
                picUris.addAll(uris);
                picAdapter.notifyDataSetChanged();
            }

            if (hasContent()) {
                postButton.setEnabled(true);
            } else {
                postButton.setEnabled(false);
            }
            return;
        }

        if (121 == requestCode && null != data) {
            ArrayList<Uri> list = data.getParcelableArrayListExtra("KEY_EDIT");
            // The edit screen returns its whole list, which replaces this one, so removals made
            // there appear here.
            picUris.clear();
            picUris.addAll(list);
            picAdapter.notifyDataSetChanged();

            if (hasContent()) {
                postButton.setEnabled(true);
            } else {
                postButton.setEnabled(false);
            }
            return;
        }

        // Any other request code is left to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
