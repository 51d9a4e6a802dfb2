/*
 * Holds the accessibility description text for one pattern cell, together with the helper that
 * created it.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

class CellInfo {
    final PatternExploreHelper owner;
    CharSequence text;

    public CellInfo(PatternExploreHelper owner, CharSequence s) {

        this.owner = owner;
        text = s;
    }
}
