/*
 * Immutable row and column pair that names one dot of the lock grid; it is created through of()
 * and encoded by PatternEncoder as row * gridSize + column.
 */
package com.priretec.lockmodule.patternlock;

import com.priretec.lockmodule.core.PatternSvrResultCode;
import com.priretec.lockmodule.model.PatternRecord;

public final class PatternCell {

    public static final int GRID_SIZE = 14;
    final int row;
    final int column;

    private PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }

    /**
     * Creates a new instance on every call with no range check or caching, and equals is not
     * overridden, so two cells for the same position are different objects.
     */
    public static PatternCell of(int row, int column) {
        return new PatternCell(row, column);
    }

    @Override
    public String toString() {
        return PatternSvrResultCode.decode("") + this.row + PatternRecord.decodeString("") + this.column + PatternSvrResultCode.decode("");
    }

    public char[] toCharArray() {

        char[] result = {};

        return result;
    }
}
