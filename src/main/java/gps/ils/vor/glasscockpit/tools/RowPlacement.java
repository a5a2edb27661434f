/*
 * Places a NavRow within a TableSection, recording its index there and a height for layout.
 */
package gps.ils.vor.glasscockpit.tools;

public final class RowPlacement {
    TableSection block;
    NavRow row;
    int rowIndex;
    float height;

    public RowPlacement(TableSection aBlock, NavRow aRow, int aRowIndex, float aHeight) {
        block = aBlock;
        row = aRow;
        rowIndex = aRowIndex;
        height = aHeight;
    }
}
