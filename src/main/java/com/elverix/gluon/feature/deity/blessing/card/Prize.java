/*
 * Plain data holder for one reward entry, read by the prize dialog and the claimer.
 */
package com.elverix.gluon.feature.deity.blessing.card;

public final class Prize {
  public int count;
  public String itemId;
  public int type;
  public String prizeId;
}
