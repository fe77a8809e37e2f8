/*
 * Inflates the contact-list layout, wires the back button and a FriendListAdapter into the
 * FindListView, and handles the add action on each row. A contact with no user id gets an SMS
 * invitation. A registered contact gets a friend request through the model's service. setPresenter
 * must be called before a registered contact's add button is clicked, because that path reads
 * presenter.model.
 */
package com.elverix.gluon.feature.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.uc.gluon.R;
import com.elverix.gluon.common.util.ViewUtils;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.GameProfile;

import java.util.List;

public final class ContactListView extends LinearLayout {

    FindListView contactList;
    private FriendListAdapter adapter;

    private ContactListPresenter presenter;

    public ContactListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.activity_contact, this);
        findViewById(R.id.iv_back).setOnClickListener(backClickListener);

        contactList = (FindListView) findViewById(R.id.fl_content);
        adapter = new FriendListAdapter(getContext(), 3);
        adapter.listener = new FriendListAdapter.ItemListener() {
            @Override
            public void onItemClick(GameProfile contact) {
            }


            @Override
            public void onAddClick(GameProfile contact) {
                // An empty user id means the phone number has no matching user, so the contact is
                // invited by SMS instead.
                boolean userRegistered = !TextUtils.isEmpty(contact.userId);
                if (!userRegistered) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SENDTO);
                    sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // channel holds the formatted number built by ContactManager, for example
                    // 91-9876543210.
                    sendIntent.setData(Uri.parse("smsto:" + contact.channel));
                    sendIntent.putExtra("sms_body", getResources().getString(R.string.sms_invite_body));

                    final PackageManager packageManager = getContext().getPackageManager();// 获取packagemanager
                    List<ResolveInfo> list = packageManager.queryIntentActivities(sendIntent, 1);// 获取所有可以处理发送信息的应用

                    // A null or empty result means the SMS intent has no handler. The method stops
                    // with a toast instead of reaching startActivity, which would throw
                    // ActivityNotFoundException.
                    if ((list != null ? list.size() : 0) == 0) {
                        // 不存在可以处理发送信息的应用
                        ToastUtils.show("can not open sms app");
                        return;
                    }
                    getContext().startActivity(sendIntent);
                } else {
                    ContactListModel model = presenter.model;
                    if (model.contactService != null) {
                        model.contactService.sendFriendRequest(contact.userId, new ContactAddCallback(model));
                    }
                    // The row is marked stage 1 and redrawn at once, without waiting for
                    // ContactAddCallback. This also happens when the service is null. A failed
                    // request only shows a toast.
                    contact.stage = 1;
                    adapter.notifyDataSetChanged();
                }
            }
        };

        contactList.setAdapter(adapter);
    }

    /**
     * The order matters: resetState writes the default grey styling and text, and setEmptyText
     * then replaces them with a white background and the friend-empty message.
     */
    public final void showEmpty() {
        contactList.resetState();
        contactList.setEmptyText(R.string.friend_empty);
    }

    public final void setPresenter(ContactListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Checks the view id, so only the back button finishes the activity that hosts the clicked
     * view.
     */
    private View.OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    ((Activity) ViewUtils.getActivity(v)).finish();
                    break;
            }
        }


    };


    /**
     * Success shows nothing because the row was already updated when it was clicked.
     */
    public static void showAddResult(boolean result) {
        if (!result) {
            ToastUtils.show("add fail");
        }
    }
}
