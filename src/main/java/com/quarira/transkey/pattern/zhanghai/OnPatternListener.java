/*
 * Callback contract that PatternView drives: pattern start, clear, a cell added and the finished
 * pattern, with cells given as Cell lists.
 */
package com.quarira.transkey.pattern.zhanghai;

import java.util.List;

/** Events of a pattern being drawn on a PatternView. */
public interface OnPatternListener {
	void onPatternStart();

	void onPatternCleared();

	void onPatternCellAdded(List<Cell> pattern);

	void onPatternDetected(List<Cell> pattern);
}
