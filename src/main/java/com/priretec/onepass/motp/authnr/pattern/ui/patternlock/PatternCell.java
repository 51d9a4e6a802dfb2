/*
 * Immutable row and column pair that names one cell of the pattern grid. Each call to of() builds
 * a new instance, and equals is not overridden, so two cells with the same row and column are not
 * equal.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import com.priretec.onepass.motp.common.ByteUtil;
import com.priretec.onepass.motp.data.SvcInfo;

/**
 * 패턴셀 (Row, Column) 형태로 이루어진다
 */
public final class PatternCell {

	final int row;

	final int column;

	public static final int SIZE = 14;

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

	public static PatternCell of(int row, int column) {
		return new PatternCell(row, column);
	}

	@Override
	public String toString() {
		return ByteUtil.decodeString("") + this.row + SvcInfo.decodeString("") + this.column + ByteUtil.decodeString("");
	}

	public char[] getChars() {
		return new char[] {};
	}
}
