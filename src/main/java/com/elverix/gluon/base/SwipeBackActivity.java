/*
 * A PageActivity whose onCreate only defers to PageActivity, so subclasses still supply
 * createPage.
 */
package com.elverix.gluon.base;

import android.os.Bundle;

public abstract class SwipeBackActivity extends PageActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
