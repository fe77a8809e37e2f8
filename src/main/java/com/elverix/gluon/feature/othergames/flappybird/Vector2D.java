/*
 * A mutable pair of float x and y coordinates.
 */
package com.elverix.gluon.feature.othergames.flappybird;

public final class Vector2D {
    float x;
    float y;

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
