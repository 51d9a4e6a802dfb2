/*
 * Schedules one accessibility announcement for a PatternCustomView after a fixed delay. The
 * constructor binds an OPHandler and an AccessibilityAnnouncer that reads its state back through
 * this object's view field. post() then queues that announcer on the handler after delayMillis.
 */
package com.priretec.lockmodule.view;

import com.priretec.lockmodule.core.PatternProcessor;
import com.priretec.lockmodule.core.PatternSvrResultCode;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;

class DelayedAction {
    final PatternCustomView view;
    Runnable action;
    private long delayMillis;
    OPHandler handler;

    DelayedAction(PatternCustomView view, long startDelay, long delayMillis) {
        this.view = view;
        this.handler = new OPHandler();
        // The announcer keeps this object as its parent and reaches the view only through it.
        this.action = new AccessibilityAnnouncer(this);
        OnePassLogger.d("PatternCustomView", PatternSvrResultCode.decode(""), PatternProcessor.xorDecode(""));
        OnePassLogger.i("PatternCustomView", PatternSvrResultCode.decode(""), PatternProcessor.xorDecode("") + delayMillis);
        this.delayMillis = delayMillis;
        OnePassLogger.d("PatternCustomView", PatternSvrResultCode.decode(""), PatternProcessor.xorDecode(""));
    }

    final void post() {
        // Each call queues another run of the same announcer, so posting twice announces twice.
        this.handler.postDelayed(this.action, this.delayMillis);
    }
}
