/*
 * Plain holder pairing a card title with a card count.
 */
package com.elverix.gluon.feature.deity.blessing;

public final class CardInfo {
    public String title;
    public int cardCount;
}
