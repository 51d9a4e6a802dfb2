/*
 * Builds and sends a spoken announcement for the pattern dialog that owns the timer, and runs once
 * TimeoutTimer's handler delay has passed. It acts only while the pattern view is enabled and
 * touch exploration is on. It fills the owner's shared accessibility event with the announcement
 * type, this class name and the app package. It then appends the visible title and content texts
 * and sends the event through the pattern view.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.view.accessibility.AccessibilityEvent;

import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.crypto.Sha1Digest;
import com.priretec.onepass.motp.data.SvcInfo;

class AccessibilityEventRunnable implements Runnable
{
	final TimeoutTimer timer;

	AccessibilityEventRunnable(TimeoutTimer timer)
	{
		this.timer = timer;
	}

	@Override
	public void run()
	{
		// Accessibility 가 활성화 된 상태에서만 해당 이벤트 처리
		if(timer.owner.patternView.isEnabled() && timer.owner.patternView.isTouchExplorationEnabled())
		{
			Logger2.info(Sha1Digest.decodeString(""), SvcInfo.decodeString(""), Sha1Digest.decodeString(""));
			timer.owner.accessibilityEvent.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);

			timer.owner.accessibilityEvent.setClassName(getClass().getName());
			timer.owner.accessibilityEvent.setPackageName(timer.owner.getContext().getPackageName());
			// Mode 1 checks isHideRegistTitle and every other mode checks isHideAuthTitle. In both
			// branches the content text follows the title under the same isHideContent flag.
			if(timer.owner.mode == 1)
			{
				if(!timer.owner.style.isHideRegistTitle())
				{
					// String.valueOf turns a null text into the four letters "null" rather than
					// throwing.
					timer.owner.accessibilityEvent.getText().add(String.valueOf(timer.owner.titleText.getText()));
				}
				if(!timer.owner.style.isHideContent())
				{
					timer.owner.accessibilityEvent.getText().add(String.valueOf(timer.owner.contentText.getText()));
				}
			}
			else
			{
				if(!timer.owner.style.isHideAuthTitle())
				{
					timer.owner.accessibilityEvent.getText().add(String.valueOf(timer.owner.titleText.getText()));
				}
				if(!timer.owner.style.isHideContent())
				{
					timer.owner.accessibilityEvent.getText().add(String.valueOf(timer.owner.contentText.getText()));
				}
			}

			timer.owner.patternView.sendAccessibilityEvent(timer.owner.accessibilityEvent);
		}
	}
}
