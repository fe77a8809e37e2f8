/*
 * Holds one card's definition and the user's owned count.
 */
package com.elverix.gluon.feature.deity.blessing.card;

public final class Card {
    public int id;
    public String name;
    public int type;
    public int index;
    public String image;
    public int count;
}
