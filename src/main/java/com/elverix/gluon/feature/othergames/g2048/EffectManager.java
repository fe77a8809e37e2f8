/*
 * Tracks timed items either as free items or in a 4x4 grid of per-cell lists chosen by row and
 * column. update advances every item by the same delta, gathers the expired ones and removes them
 * only after all lists have been walked. count mirrors the number of live items, and consumeChange
 * turns it into a "still changing" signal that holds for one call after the last item ends.
 */
package com.elverix.gluon.feature.othergames.g2048;

import java.lang.reflect.Array;
import java.util.ArrayList;

public final class EffectManager {

    public final ArrayList<TimedItem> items;
    private int count;
    private boolean changed;
    /**
     * Indexed [row][column] and sized 4x4, so grid-bound items need both indices in 0..3.
     */
    final ArrayList<TimedItem>[][] itemGrid;

    public EffectManager() {
        items = new ArrayList<>();
        // Array.newInstance is used because Java cannot create a generic array of ArrayList
        // directly; each slot is filled with an empty list below.
        itemGrid = (ArrayList[][]) Array.newInstance(ArrayList.class, new int[]{4, 4});
        count = 0;
        changed = false;
        for (int i = 0; i < 4; i++) {
            for (int i2 = 0; i2 < 4; i2++) {
                itemGrid[i][i2] = new ArrayList<TimedItem>();
            }
        }
    }

    // row and column both -1 mark an item that is not bound to a cell
    public final void add(int row, int column, int value, long duration, long startTime, int[] metadata) {
        TimedItem timedItem = new TimedItem(row, column, value, duration, startTime, metadata);
        // Only the pair (-1, -1) selects the free list; any other value, including a single -1,
        // indexes the grid and throws ArrayIndexOutOfBoundsException if out of 0..3.
        if (row == -1 && column == -1) {
            items.add(timedItem);
        } else {
            itemGrid[row][column].add(timedItem);
        }
        count++;
    }

    public final void update(long delta) {
        // Expired items are collected first and removed afterwards, because removing from a list
        // inside its for-each loop would throw ConcurrentModificationException.
        ArrayList<TimedItem> timedItems = new ArrayList<>();
        for (TimedItem timedItem : items) {
            timedItem.advance(delta);
            if (timedItem.isExpired()) {
                timedItems.add(timedItem);
                count--;
            }
        }
        for (ArrayList<TimedItem>[] arrayLists : itemGrid) {
            for (ArrayList<TimedItem> arrayList : arrayLists) {
                for (TimedItem timedItem2: arrayList) {
                    timedItem2.advance(delta);
                    // Example: an item with startTime 0 and duration 100 survives one update of 60
                    // and expires on the second, when elapsed reaches 120.
                    if (timedItem2.isExpired()) {
                        timedItems.add(timedItem2);
                        count--;
                    }
                }
            }
        }
        for (TimedItem timedItem3 : timedItems) {
            if (timedItem3.row == -1 && timedItem3.column == -1) {
                items.remove(timedItem3);
            } else {
                itemGrid[timedItem3.row][timedItem3.column].remove(timedItem3);
            }
        }
    }

    // Returns true while items are running and once more after the last one has finished.
    public final boolean consumeChange() {
        if (count != 0) {
            changed = true;
            return true;
        }
        if (changed) {
            changed = false;
            return true;
        }
        return false;
    }

    /**
     * clear resets count but leaves changed alone, so if items were running, the next
     * consumeChange still returns true once and then false.
     */
    public final void clear() {
        for (ArrayList<TimedItem>[] arrayLists : itemGrid) {
            for (ArrayList<TimedItem> arrayList : arrayLists) {
                arrayList.clear();
            }
        }
        items.clear();
        count = 0;
    }
}
