/*
 * Plays game sounds through AudioPlayer instances that are created on first use from the activity
 * and a raw resource, then kept and reused. playLose and playLevelUp start their sound;
 * getWinPlayer only returns its player and leaves starting it to the caller.
 */
package com.elverix.gluon.feature.game;

import android.app.Activity;

import com.uc.gluon.R;
import com.elverix.gluon.common.audio.AudioPlayer;

public final class SoundPlayer {
    public Activity activity;
    public AudioPlayer levelUpSound;
    public AudioPlayer winSound;
    /**
     * Made on first use by the deity card screens (raw card_flip, reward).
     */
    public AudioPlayer cardFlipPlayer;
    public AudioPlayer rewardPlayer;
    AudioPlayer spareSound;
    private AudioPlayer winPlayer;
    private AudioPlayer losePlayer;
    private AudioPlayer levelUpPlayer;

    public SoundPlayer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each player is made once per SoundPlayer, and later calls reuse that same instance.
     */
    public final void playLose() {
        if (losePlayer == null) {
            losePlayer = new AudioPlayer(activity, R.raw.lost_money, false);
        }
        losePlayer.start();
    }

    public final AudioPlayer getWinPlayer() {
        if (winPlayer != null) {
            return winPlayer;
        }
        winPlayer = new AudioPlayer(activity, R.raw.win_money, false);
        return winPlayer;
    }

    public final void playLevelUp() {
        if (levelUpPlayer == null) {
            levelUpPlayer = new AudioPlayer(activity, R.raw.levelup, false);
        }
        levelUpPlayer.start();
    }
}
