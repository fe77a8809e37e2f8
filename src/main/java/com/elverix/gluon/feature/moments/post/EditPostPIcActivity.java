/*
 * Screen for editing the pictures chosen for a post, shown as a vertical list with 12 dp spacing.
 * It starts from the KEY_EDIT list in its intent and can append pictures through ImagePicker up to
 * nine in total. It hands the list back to its caller through finish.
 */
package com.elverix.gluon.feature.moments.post;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.registry.picker.ImagePicker;
import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.g.PermissionManager;
import com.elverix.gluon.common.service.session.UserStore;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.KeyboardUtil;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑九宫格图片的Activity
 */

public class EditPostPIcActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView picRecycler;
    private RelativeLayout addPicLayout;

    private UserStore userService;
    private ImagePicker imagePicker;
    private GameProfile userProfile;
    private EditPicAdapter adapter;

    private final int maxPicCount = 9;
    /**
     * Filled from the KEY_EDIT extra; the adapter and the returned result both use this instance.
     */
    private ArrayList<Uri> picUris = new ArrayList<>(maxPicCount);

    /**
     * Needs a KEY_EDIT list extra and a stored profile for the current user. An early exit still
     * goes through finish() below, which then leaves the result unset, so the caller keeps its
     * pictures.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post_pic);

        userService = ObjectRegistry.Holder.get().get(UserStore.class);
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
        // Only a missing KEY_EDIT list ends the screen; an empty list is accepted.
        if(null != intent && null != intent.getParcelableArrayListExtra("KEY_EDIT")){
            ArrayList<Uri> list = intent.getParcelableArrayListExtra("KEY_EDIT");
            picUris.addAll(list);
        }else {
            finish();
            return;
        }

        initView();
    }

    private void initView() {
        addPicLayout = findViewById(R.id.add_pic_layout);
        picRecycler = findViewById(R.id.edit_pic_layout);
        addPicLayout.setOnClickListener(this);

        // Orientation 1 is RecyclerView.VERTICAL, giving one picture per row.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        picRecycler.setLayoutManager(layoutManager);
        picRecycler.addItemDecoration(new UniformSpacingDecoration(DensityUtil.dpToPx(this, 12.0F)));
        adapter = new EditPicAdapter(picUris);
        // RecyclerView throws if stable ids change after observers are attached, so this must
        // precede setAdapter.
        adapter.setHasStableIds(true);
        picRecycler.setHasFixedSize(true);
        picRecycler.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike CreatePostActivity, a cancelled pick never closes this screen.
        if (resultCode != RESULT_OK) {
            return;
        }

        if(120 == requestCode && null != imagePicker) {
            // Picked URIs are appended; the edited list reaches the caller only when finish runs.
            List<Uri> uris = imagePicker.parseUris(data);
            if (null != uris && !uris.isEmpty()) {
                picUris.addAll(uris);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_pic_layout:
                // Same nine-picture cap as the compose screen. Example: with 7 pictures the picker
                // is asked for 9 - 7 = 2.
                if (maxPicCount == picUris.size()) {
                    ToastUtils.showOverNineError();
                    return;
                }

                PermissionManager.getInstance().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Both storage permissions are checked again before the picker opens.
                        if (null != imagePicker &&
                                PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(EditPostPIcActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(EditPostPIcActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            imagePicker.pickImage(EditPostPIcActivity.this, maxPicCount - picUris.size());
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
            default:
                break;
        }
    }

    /**
     * Once the list is shown, every call to finish reports RESULT_OK with the current list under
     * KEY_EDIT. The caller therefore replaces its pictures with this list on any such exit
     * through finish, including the back button.
     */
    @Override
    public void finish() {
        if (null != adapter) {
            Intent intent = new Intent();
            // Put as a Parcelable list so the caller can read it back with
            // getParcelableArrayListExtra under the same key.
            intent.putExtra("KEY_EDIT", picUris);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
