/*
 * Hosts a PatternAuthView inside one of two inflated layouts and stands between it and the app.
 * Every result and message from the auth view goes on to appListener, after this view updates its
 * texts or removes itself. Both layouts expose the same view ids, so only the constructor depends
 * on the mode.
 */
package com.priretec.lockmodule.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalleria.onepassauthplus.databinding.PtDefaultPatternAuthBinding;
import com.dalleria.onepassauthplus.databinding.PtDefaultPatternRegistBinding;
import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.AuthenListener;

/**
 * The pattern lock screen: pt_default_pattern_regist (viewMode 4) or pt_default_pattern_auth, with its title,
 * content and hint texts fed by the PatternAuthView's messages, a close button (cancel) and an accessibility announce.
 */
public class PatternCustomView extends FrameLayout implements AuthenListener {
    final int viewMode;
    final PatternAuthView authView;
    final TextView titleView;
    final TextView contentView;
    final TextView hintView;
    final PatternDesign options = PatternDesign.getInstance();
    final AccessibilityManager accessibilityManager;
    /**
     * Obtained once, when the view is built.
     */
    final AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain();
    final CancelSender handler = new CancelSender();
    private final AuthenListener appListener;

    /** Sends the cancel result to the app's listeners. */
    class CancelSender {
        /**
         * Reports action -1 to appListener, and result -1 with count -1 to the PatternManager
         * listener when one is set.
         */
        void sendCancel() {
            appListener.AuthenResult(false, -1, 0, null);
            if (PatternManager.getInstance().getiAuthenPatternResult() != null)
                PatternManager.getInstance().getiAuthenPatternResult().patternResult(-1, null, (short) -1, null);
        }
    }

    public PatternCustomView(Context context, int viewMode, String userId, String serviceId, AuthenListener appListener) {
        super(context);
        this.viewMode = viewMode;
        this.appListener = appListener;
        LayoutInflater inflater = LayoutInflater.from(context);
        View close;
        if (viewMode == PatternAuthView.MODE_REGIST) {
            // With attachToParent true, the inflated layout is added as this view's child.
            PtDefaultPatternRegistBinding b = PtDefaultPatternRegistBinding.inflate(inflater, this, true);
            authView = b.patternAuthAniView;
            titleView = b.txtTitle;
            contentView = b.txtContent;
            hintView = b.txtDesc;
            close = b.imageClose;
        } else {
            PtDefaultPatternAuthBinding b = PtDefaultPatternAuthBinding.inflate(inflater, this, true);
            authView = b.patternAuthAniView;
            titleView = b.txtTitle;
            contentView = b.txtContent;
            hintView = b.txtDesc;
            close = b.imageClose;
        }
        // MODE_REGIST uses the regist flag, while MODE_AUTH and MODE_CHANGE use the auth flag. The
        // flags are read only here, so later PatternDesign changes do not reach this view.
        if (viewMode == PatternAuthView.MODE_REGIST ? options.isHideRegistTitle() : options.isHideAuthTitle())
            titleView.setVisibility(View.GONE);
        if (options.isHideContent()) contentView.setVisibility(View.GONE);
        close.setOnClickListener(new CancelClickListener(this));
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Must come after the text views are set, because start sends its first message straight
        // back to AuthenMessage, which writes the title.
        authView.start(viewMode, userId, serviceId, this);
        new DelayedAction(this, 0, 500).post();
    }

    @Override
    public boolean AuthenResult(boolean success, int action, int kindType, android.os.Bundle extras) {
        // The app hears the result before this view decides whether to close.
        boolean r = appListener.AuthenResult(success, action, kindType, extras);
        // Example: with a maximum of 3, a failed result whose kindType is 3 closes the screen;
        // action 7 always closes it.
        if (success || action == 7 || kindType >= options.getMaxWrongCnt()) finishView();
        return r;
    }

    @Override
    public boolean AuthenMessage(int messageCode, String messageString, int patternCount) {
        // Code 0 sets the title, 1 the content, 2 and 4 show the hint, and 7 runs HideViewTask at
        // once on this thread; any other code only passes through.
        if (messageCode == 0) titleView.setText(messageString);
        else if (messageCode == 1) contentView.setText(messageString);
        else if (messageCode == 2 || messageCode == 4) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(messageString);
        } else if (messageCode == 7) new HideViewTask(this).run();
        // Every code is forwarded, and the app listener's answer is returned.
        return appListener.AuthenMessage(messageCode, messageString, patternCount);
    }

    void finishView() {
        // Detaches itself when it has a parent, and also finishes the hosting Activity when the
        // context is one; both steps can happen.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        if (getContext() instanceof Activity) ((Activity) getContext()).finish();
    }
}
