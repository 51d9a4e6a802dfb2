/*
 * PatternView saves the ordinal of the current mode and restores it by index, so the order of
 * these constants must not change.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

/** How the drawn pattern is shown: being drawn / accepted, replayed, or refused. */
public enum DisplayMode {
    CORRECT, ANIMATE, WRONG
}
