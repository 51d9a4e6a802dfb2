/*
 * Single-method callback interface; callers invoke onFinish() with no arguments and get no result
 * back.
 */
package com.priretec.lockmodule.view;

public interface ResultCallback {
    void onFinish();
}
