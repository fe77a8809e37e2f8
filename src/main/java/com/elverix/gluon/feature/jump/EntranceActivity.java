/*
 * Invisible trampoline activity that passes its launch intent through an IntentDispatcher chain,
 * then finishes at once, whether or not any handler acted on the intent.
 */
package com.elverix.gluon.feature.jump;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.elverix.gluon.base.BaseActivity;

public class EntranceActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set background to transparent
        View contentView = findViewById(android.R.id.content);
        // The content view may be absent, so the background is cleared only when it is found.
        if (contentView != null) {
            contentView.setBackgroundColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        if (intent != null) {
            IntentDispatcher intentDispatcher = new IntentDispatcher(this);
            intentDispatcher.handle(intent);
        }
        // Reached on every path, so this activity never stays on screen; a handler that needs a
        // screen must start one itself.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
