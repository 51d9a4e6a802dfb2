/*
 * Callbacks for the stages of drawing a pattern: start, each added cell, clearing, and completion
 * with the final cells.
 */
package com.priretec.lockmodule.patternlock;

import java.util.List;

public interface PatternListener {

    void onPatternStart();

    void onPatternProgress(List<PatternCell> pattern);

    void onPatternCleared();

    void onPatternDetected(List<PatternCell> pattern);

}
