/*
 * Reads the best score from the private "flappy_bird" preferences under "key_score", returning 0
 * when none is stored.
 */
package com.elverix.gluon.feature.othergames.flappybird;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储当前游戏积分
 *
 */
public final class ScoreStore {
    public static int loadBestScore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("flappy_bird", Context.MODE_PRIVATE);
        return preferences.getInt("key_score", 0);
    }
}
