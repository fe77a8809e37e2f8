/*
 * Activity that hosts a PageDelegate. onCreate builds the page through createPage and, if the page
 * has no back listener, gives it one that finishes the activity. It then sets the page view as
 * content and forwards creation to the page. Resume and pause map to page start and stop, destroy
 * to page destroy. Back presses go to the page's listener instead of the default handling.
 */
package com.elverix.gluon.base;

import android.content.Intent;
import android.os.Bundle;

public abstract class PageActivity extends BaseActivity {
    PageDelegate page;

    protected abstract PageDelegate createPage();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = createPage();
        if (page.getBackListener() == null) {
            page.setBackListener(new PageDelegate.BackListener() {
                @Override
                public void onBack() {
                    finish();
                }
            });
        }
        setContentView(page.getView());
        page.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        page.onStart();
    }

    @Override
    public void onPause() {
        // Page teardown runs before the superclass call, the reverse of the start order in
        // onResume.
        page.onStop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        page.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        page.dispatchBack();
    }
}
