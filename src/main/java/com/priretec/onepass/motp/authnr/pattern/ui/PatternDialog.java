/*
 * Builds the pattern dialog in code and relays between the embedded PatternAuthView and the
 * caller's ResultReceiver. The caller sets the receiver, then setIds starts the controller with
 * the stage. Status codes from the controller update the content text or are announced through
 * accessibility, and onComplete turns the outcome into one result Bundle before dismissing. The
 * handled flag makes the first result the only one sent, and a TextToSpeech engine lives from
 * onStart until dismiss.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.onepass.motp.authnr.pattern.ui.api.PatternDesign;
import com.priretec.onepass.motp.authnr.pattern.ui.api.PatternMessages;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternView;
import com.priretec.onepass.motp.authnr.pattern.ui.view.PatternAuthView;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.sdk.R;

/**
 * The pattern dialog of PatternAuthActivity: title, content, the PatternAuthView (controller) and a close button;
 * mode = stage (1 register, 2 auth, 3 change). Its result goes once to the ResultReceiver: 0 with the pattern data
 * ("securedata"), -1 cancel, 979 locked, or the error code.
 */
public class PatternDialog extends Dialog implements PatternAuthView.Listener {
    final Context context;
    final int mode;
    final PatternDesign style;
    final PatternMessages messages;
    final PatternAuthView controller;
    final PatternView patternView;
    final TextView titleText;
    final TextView contentText;
    final Button closeButton;
    /**
     * A single event, obtained once and kept for the dialog's lifetime.
     */
    final AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain();
    TextToSpeech tts;
    private ResultReceiver resultReceiver;
    private String siteId;
    private String svcId;
    /**
     * Set by the first sendResult call; every later call returns early, so at most one result is
     * ever sent.
     */
    private boolean handled;

    public PatternDialog(Activity activity, int theme, int stage) {
        super(activity, theme);
        this.context = activity;
        this.mode = stage;
        this.style = PatternDesign.getInstance(activity);
        this.messages = new PatternMessages(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setAccessibilityDelegate(new AccessibilityEventFilter(this));
        titleText = new TextView(activity);
        contentText = new TextView(activity);
        controller = new PatternAuthView(activity);
        patternView = controller.getPatternView();
        closeButton = new Button(activity);
        closeButton.setText(R.string.pat_close);
        closeButton.setOnClickListener(new CancelClickListener(this));
        closeButton.setOnHoverListener(new CloseHoverListener(this));
        titleText.setText(messages.getTitle());
        // Stage 1 follows the registration flag; every other stage follows the authentication
        // flag.
        if (stage == 1 ? style.isHideRegistTitle() : style.isHideAuthTitle()) titleText.setVisibility(View.GONE);
        if (style.isHideContent()) contentText.setVisibility(View.GONE);
        // The grid is a 280 dp square converted to pixels; for example, density 2.0 gives 560 px
        // per side.
        int side = (int) (280 * activity.getResources().getDisplayMetrics().density);
        root.addView(titleText);
        root.addView(contentText);
        root.addView(controller, new LinearLayout.LayoutParams(side, side));
        root.addView(closeButton);
        setContentView(root);
        // Not cancelable, so the back key and touches outside do not close the dialog; the close
        // button's listener is the route out.
        setCancelable(false);
    }

    public void setResultReceiver(ResultReceiver receiver) {
        this.resultReceiver = receiver;
    }

    /** Binds the receiver and starts the pattern step of this stage. */
    public void bindReceiver(ResultReceiver receiver) {
        this.resultReceiver = receiver;
    }

    public void setIds(String siteId, String svcId) {
        this.siteId = siteId;
        this.svcId = svcId;
        // The stage is passed both as the mode and as the request id. Bind the receiver before
        // this call: a result sent while no receiver is set is dropped.
        controller.start(mode, siteId, mode, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new engine is created on every start and shut down in dismiss.
        tts = new TextToSpeech(context, new TtsInitListener(this));
        new TimeoutTimer(this, 500, 500).schedule();
    }

    public boolean isHandled() {
        return handled;
    }

    void sendResult(int code, String message, byte[] secureData, Bundle extras) {
        if (handled) return;
        handled = true;
        // When extras are given, that Bundle is filled in place, and these keys overwrite any
        // values it already held.
        Bundle b = extras == null ? new Bundle() : extras;
        b.putInt("resultCode", code);
        b.putString("resultMsg", message);
        b.putInt("STAGE", mode);
        if (secureData != null) b.putByteArray("securedata", secureData);
        // The code goes out both as the receiver's result code and under "resultCode". With no
        // receiver the result is lost, yet handled stays true.
        if (resultReceiver != null) resultReceiver.send(code, b);
    }

    @Override
    public void onStatus(int code, String message, int requestId) {
        // Code 1 replaces the content text and codes 2 and 4 are announced on the grid. Other
        // codes, such as 7, are ignored.
        if (code == 1) contentText.setText(message);
        else if (code == 2 || code == 4) patternView.announceForAccessibility(message);
    }

    @Override
    public void onComplete(boolean success, byte[] authInfo, int requestId, Bundle extras) {
        // Success reports SmartOTPError.SUCCESS with the pattern bytes. A failure carrying a
        // resultCode extra forwards that code without data, and any other failure goes through
        // FailureDismissListener.
        if (success) sendResult(SmartOTPError.SUCCESS, "", authInfo, extras);
        else if (extras != null && extras.containsKey("resultCode")) sendResult(extras.getInt("resultCode"), "", null, null);
        else new FailureDismissListener(this).onDismiss(this);
        // Reached on every path, so the dialog closes after any outcome.
        dismiss();
    }

    @Override
    public void dismiss() {
        // Releases the engine created in onStart before the window goes away.
        if (tts != null) tts.shutdown();
        super.dismiss();
    }
}
