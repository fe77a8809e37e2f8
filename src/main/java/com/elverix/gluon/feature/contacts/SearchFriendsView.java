/*
 * Builds the friend search screen: a focused text field, a cancel button and a result list backed
 * by a mode 4 adapter. Typing six or more characters schedules a search 800 ms after the last
 * change. The search key runs it at once. Shorter text cancels any pending search and passes null
 * to the list. Searches go through ContactsPresenter, whose callbacks fill the list through
 * showResults. Add taps send friend requests, and row taps open the profile screen.
 */
package com.elverix.gluon.feature.contacts;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.util.ViewUtils;
import com.elverix.gluon.common.widgets.SimpleTextWatcher;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.contacts.profile.FriendProfileActivity;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.List;

public final class SearchFriendsView extends LinearLayout implements FindListView.Requester {

    private EditText searchInput;

    FindListView resultList;

    FriendListAdapter adapter;

    private ContactsPresenter presenter;

    /**
     * The delayed post and the search key both run this. It first reveals the result list, which
     * the constructor hides.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (resultList.getVisibility() != VISIBLE) {
                resultList.setVisibility(VISIBLE);
            }
            // The presenter must already be set through setPresenter; ContactsPresenter does this
            // right after creating the view.
            presenter.search(searchInput.getText().toString());
        }
    };

    public SearchFriendsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.activity_search_friends, this);
        resultList = findViewById(R.id.fl_content);
        searchInput = findViewById(R.id.ev_search);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        findViewById(R.id.tv_cancel).setOnClickListener(cancelListener);
        // In mode 4, rows with no rank keep their uid or channel description.
        adapter = new FriendListAdapter(getContext(), 4);
        adapter.listener = new FriendListAdapter.ItemListener() {
            @Override
            public void onAddClick(GameProfile data) {
                ContactsModel model = presenter.model;
                // The outcome reaches ContactsPresenter.onAddResult through ContactsAddCallback.
                // The stage is set to 1 first, so the row reads request sent before the reply
                // arrives.
                model.service.sendFriendRequest(data.userId, new ContactsAddCallback(model));
                data.stage = 1;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(GameProfile data) {
                if (data == null) {
                    return;
                }
                // Unlike FindFriendsView, this opens the profile without a request code and takes
                // mIdentify from UserManager.
                new IntentBuilder.Builder().setTarget(FriendProfileActivity.class)
                        .putExtra("userId", data.userId).putExtra("userName", data.title)
                        .putExtra("mIdentify", UserManager.getInstance().getUserId())
                        .putExtra("relation", data.stage).start();
            }
        };
        resultList.setAdapter(adapter);
        resultList.setRequester(this);
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // For example, with the text abcdef each keystroke reschedules the search, so it
                // fires 800 ms after the last change. Deleting back to five characters cancels the
                // search.
                if (s != null && s.length() >= 6) {
                    removeCallbacks(searchRunnable);
                    postDelayed(searchRunnable, 800);
                } else {
                    removeCallbacks(searchRunnable);
                    showResults(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        searchInput.setOnEditorActionListener(this::onEditorAction);
        resultList.setVisibility(GONE);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // This bypasses the six-character check, so the search key searches for any text, even
            // an empty field.
            searchRunnable.run();
            return true;
        }
        return false;
    }

    public void showResults(List<GameProfile> results) {
        resultList.setData(results);
    }

    public void setPresenter(ContactsPresenter presenter) {
        this.presenter = presenter;
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    ((Activity) ViewUtils.getActivity(v)).finish();
                    break;
            }
        }
    };

    /**
     * Only a failure is shown, as a toast. Success changes nothing on screen.
     */
    public static void onAddResult(boolean result) {
        if (!result) {
            ToastUtils.show("add fail");
        }
    }

    @Override
    public boolean isEmptyState() {
        // Refills an empty list only when the query has six characters or more.
        if (searchInput.length() >= 6) {
            presenter.search(searchInput.getText().toString());
            // Returns true only when a search has actually been issued.
            return true;
        }
        return false;
    }
}
