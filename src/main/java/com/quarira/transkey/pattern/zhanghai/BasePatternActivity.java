/*
 * Builds the pattern lock screen in code as a vertical layout of message, pattern view and cancel
 * button. Subclasses fill in the message texts and colors. updateStage reacts to a too-short
 * pattern: it shows the wrong message, switches the view to WRONG display mode and schedules
 * clearPatternTask on the pattern view after the manager's delay.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.DisplayMode;
import com.quarira.transkey.pattern.TransKeyPatternManager;
import com.quarira.transkey.pattern.TransKeyPatternView;

/**
 * Screen of the pattern lock, built in code: a message line, the pattern view and the action (cancel) button,
 * on a background view.
 */
public class BasePatternActivity extends Activity {

    protected Context context;
    protected View backgroundView;
    protected TextView messageView;
    protected TransKeyPatternView patternView;
    protected Button actionButton;
    /** Animation drawable shown as background when the caller asks for it (none is set here). */
    protected int animationResId;
    protected int minCellCount;
    protected int maxCellCount;
    protected String messageText;
    protected String wrongMessageText;
    protected int messageTextColor;
    protected int wrongMessageTextColor;

    /**
     * One shared instance, so removeCallbacks can find and cancel the pending clear.
     */
    private final Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        backgroundView = root;
        messageView = new TextView(this);
        patternView = new TransKeyPatternView(this);
        actionButton = new Button(this);
        actionButton.setText(android.R.string.cancel);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the pattern view all the space left between the message
        // and the button.
        root.addView(patternView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(actionButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Cancels a pending clear, so a pattern drawn after a refusal is not wiped by the old timer.
     */
    protected void removeClearPatternTask() {
        patternView.removeCallbacks(clearPatternTask);
    }

    /** Shows the refusal of a drawn pattern, then clears it. */
    protected void updateStage(PatternStage stage) {
        // Other stages change nothing here.
        if (stage == PatternStage.TOO_SHORT) {
            // Texts and colors come from fields that stay null or 0 unless a subclass sets them.
            messageView.setText(wrongMessageText);
            messageView.setTextColor(wrongMessageTextColor);
            patternView.setDisplayMode(DisplayMode.WRONG);
            // Removing first keeps at most one clear pending, so repeated refusals restart the
            // delay instead of stacking.
            removeClearPatternTask();
            patternView.postDelayed(clearPatternTask, TransKeyPatternManager.CLEAR_PATTERN_DELAY_MILLI);
        }
    }
}
