package com.elverix.gluon.feature.othergames.host;

public interface GameActionListener {

    /**
     * Called when the game ends.
     *
     * @param score the score reached in the game
     */
    void onGameOver(boolean success, long score);
}
