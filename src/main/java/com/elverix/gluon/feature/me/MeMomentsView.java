/*
 * Subclass of MomentsView that adds no behavior; it only passes its context to the parent
 * constructor.
 */
package com.elverix.gluon.feature.me;

import android.content.Context;

import com.elverix.gluon.feature.moments.MomentsView;

public final class MeMomentsView extends MomentsView {
    public MeMomentsView(Context context) {
        super(context);
    }
}
