package com.quarira.transkey.pattern.zhanghai;

class PatternLabel {

    final PatternDelegate owner;
    CharSequence text;

    public PatternLabel(PatternDelegate owner, CharSequence text) {
        this.owner = owner;
        this.text = text;
    }
}
