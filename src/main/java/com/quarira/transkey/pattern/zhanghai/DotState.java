/*
 * Adds three package-visible float fields to the inherited dot state; each stays 0 until something
 * sets it.
 */
package com.quarira.transkey.pattern.zhanghai;

/** State of one dot: motp's DotState with the centre and radius the dot animations move. */
class DotState extends com.priretec.onepass.motp.authnr.pattern.ui.patternlock.DotState {
    float x;
    float y;
    float radius;
}
