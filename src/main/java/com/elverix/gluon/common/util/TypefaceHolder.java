/*
 * Public static slot for one shared Typeface, null until assigned.
 */
package com.elverix.gluon.common.util;

import android.graphics.Typeface;

public final class TypefaceHolder {
    public static Typeface typeface;
}
