package com.quarira.transkey.pattern.zhanghai;

/** Stage of the pattern screen after a pattern was drawn. */
public enum PatternStage {
    /** Fewer cells than the minimum were drawn. */
    TOO_SHORT
}
