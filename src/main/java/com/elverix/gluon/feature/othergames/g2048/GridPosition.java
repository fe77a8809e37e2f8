/*
 * A row and column pair that TimedItem extends to place an item on the board.
 */
package com.elverix.gluon.feature.othergames.g2048;

public class GridPosition {

    int row;
    int column;

    public GridPosition(int row,int column){
        this.row = row;
        this.column = column;
    }

}
