/*
 * Receives the stages of pattern input: start, each progress step, the finished cell list, and
 * clearing.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import java.util.List;

/**
 * 패턴결과 리스너
 */
public interface PatternListener {
    void onPatternStarted();

    void onPatternProgress(List<PatternCell> p);

    void onPatternDetected(List<PatternCell> p);

    void onPatternCleared();

}
