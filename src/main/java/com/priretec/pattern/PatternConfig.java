/*
 * Holds fixed build constants, plus an enabled flag parsed once from a string that PatternEncoder
 * produces when the class is initialized.
 */
package com.priretec.pattern;

import com.priretec.lockmodule.patternlock.PatternEncoder;

public final class PatternConfig {
    public static final String packageName = "com.example.pattern";
    public static final String version = "1.0.35.6";
    public static final String flavor = "";
    public static final String buildType = "debug";
    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case and false for anything
     * else, including null.
     */
    public static final boolean enabled = Boolean.parseBoolean(PatternEncoder.decode(""));
}
