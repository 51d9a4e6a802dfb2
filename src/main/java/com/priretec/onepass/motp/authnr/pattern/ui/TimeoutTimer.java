/*
 * Schedules an AccessibilityEventRunnable for its owning pattern dialog. The runnable goes on a
 * Handler bound to the looper of the thread that built the timer, so the announcement runs on that
 * thread after the stored delay.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.os.Handler;

import com.priretec.onepass.motp.authnr.pattern.ui.widget.PatternCrypto;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.data.SvcInfo;

/*
 * 지정된 지연 후 접근성 안내 이벤트를 보내는 타이머 클래스
 */
class TimeoutTimer
{
	final PatternDialog owner;

	Handler handler;
	Runnable task;
	private long delayMillis;

	TimeoutTimer(PatternDialog owner, long delayMillis, long defaultDelay)
	{
		this.owner = owner;
		handler = new Handler();
		task = new AccessibilityEventRunnable(this);

		Logger2.debug("PatternDialog", SvcInfo.decodeString(""), PatternCrypto.decodeString(""));
		Logger2.info("PatternDialog", SvcInfo.decodeString(""), PatternCrypto.decodeString("") + defaultDelay);
		// The stored delay is defaultDelay, read in milliseconds by postDelayed.
		this.delayMillis = defaultDelay;
		Logger2.debug("PatternDialog", SvcInfo.decodeString(""), PatternCrypto.decodeString(""));
	}

	final void schedule()
	{
		// Each call posts the same task again without removing earlier posts, so two calls give
		// two announcements.
		handler.postDelayed(task, delayMillis);
	}
}
