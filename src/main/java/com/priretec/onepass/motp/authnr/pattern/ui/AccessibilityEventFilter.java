/*
 * Filters the accessibility events that child views of a dialog layout try to pass upward.
 * Window-content changes, announcements and accessibility-focus events are dropped. Every other
 * type goes on to the default delegate handling. Each decision is logged.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.priretec.onepass.motp.authnr.fingerprint.ui.api.FingerprintDesign;
import com.priretec.onepass.motp.common.Logger2;

class AccessibilityEventFilter extends View.AccessibilityDelegate
{
	final PatternDialog dialog;

	AccessibilityEventFilter(PatternDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event)
	{
		int eType = event.getEventType();
		if(eType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED || eType == AccessibilityEvent.TYPE_ANNOUNCEMENT || eType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
		{
			Logger2.debug("PatternDialog", FingerprintDesign.decodeString(""), FingerprintDesign.decodeString(""));
			// Returning false stops the event at this host, so it is never dispatched further.
			return false;
		}

		Logger2.debug("PatternDialog", FingerprintDesign.decodeString(""), FingerprintDesign.decodeString(""));

		return super.onRequestSendAccessibilityEvent(host, child, event);
	}
}
