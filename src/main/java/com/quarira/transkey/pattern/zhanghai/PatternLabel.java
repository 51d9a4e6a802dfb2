/*
 * Pairs a piece of text with the helper that owns it; the owner is fixed, but the text can be
 * replaced.
 */
package com.quarira.transkey.pattern.zhanghai;

import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternExploreHelper;

class PatternLabel {

    final PatternExploreHelper owner;
    CharSequence text;

    public PatternLabel(PatternExploreHelper owner, CharSequence text) {
        this.owner = owner;
        this.text = text;
    }
}
