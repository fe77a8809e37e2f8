/*
 * Mutable data holder for one game row: its name, the activity to launch, the displayed score and
 * two drawable resource ids.
 */
package com.elverix.gluon.feature.othergames;

public final class GameItem {

    public String name;
    public Class activityClass;
    public long highScore;
    public int iconRes;
    public int bgRes;

}
