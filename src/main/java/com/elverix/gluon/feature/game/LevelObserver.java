/*
 * Recomputes the experience bar and texts whenever the total score changes, using the profile's
 * level and GameConfig.getExpForLevel for the level's start and the next level's start.
 */
package com.elverix.gluon.feature.game;

import androidx.lifecycle.Observer;

import com.elverix.gluon.feature.farmdata.GameProfile;

final class LevelObserver implements Observer<Long> {

    final GameView view;
    final GameProfile profile;

    LevelObserver(GameView view, GameProfile profile) {
        this.view = view;
        this.profile = profile;
    }

    @Override
    public final void onChanged(Long longValue) {
        int level = profile.level;
        // Example: if level 3 starts at 100 and level 4 at 250, a score of 160 gives 60 of 150,
        // progress 40, text 60/150 and Lv3.
        assert longValue != null;
        long f = longValue;
        long curLevelTotalExp = GameConfig.getInstance().getExpForLevel(level);
        long curLevelGapExp = GameConfig.getInstance().getExpForLevel(level + 1) - curLevelTotalExp;
        long curLevelExp = f - curLevelTotalExp;
        view.progressBar.setProgress((int) (curLevelExp * 100 / curLevelGapExp));
        view.experienceText.setText(String.format("%d/%d", curLevelExp, curLevelGapExp));
        view.levelText.setText(String.format("Lv%d", level));
    }
}
