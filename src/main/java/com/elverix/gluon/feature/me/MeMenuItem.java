/*
 * Plain data for one menu row; the adapter uses iconRes for the icon and title for the label.
 */
package com.elverix.gluon.feature.me;

public final class MeMenuItem {
    public int position;
    public int iconRes;
    public String title;
}
