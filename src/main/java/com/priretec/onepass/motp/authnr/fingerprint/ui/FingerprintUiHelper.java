/*
 * Runs one fingerprint authentication with FingerprintManager and shows its progress in an icon, a
 * title and a hint view. startAuthentication registers this object as the framework callback. Help
 * and failure messages are shown and later reset, and success shows a success screen or dismisses.
 * Errors are shown, then forwarded to the FingerprintUiCallback 1600 ms later through
 * AuthErrorRunnable. Every event restarts an inactivity timer through message 1 of messageHandler,
 * and when the timer expires CancelTimeoutTask sends message 0 to cancel the attempt. release()
 * must be the last call, since it nulls the views, callback and context the other methods use.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.motp.api.SmartOTPManager;
import com.priretec.onepass.motp.authnr.fingerprint.ui.api.FingerprintDesign;
import com.priretec.onepass.motp.authnr.passcode.ui.api.PasscodeDesign;
import com.priretec.onepass.motp.common.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public class FingerprintUiHelper
        extends FingerprintManager.AuthenticationCallback {
    private static final String TAG = "FingerprintUiHelper";

    /**
     * Package-visible because AuthErrorRunnable reads it when its delayed run fires; release()
     * sets it to null.
     */
    FingerprintUiCallback callback;
    /**
     * Non-null from startAuthentication until cancelAuthentication. The message handler may also
     * cancel it on timeout without clearing it.
     */
    CancellationSignal cancellationSignal;
    TextView titleView, hintView;
    private FingerprintManager fingerprintManager;
    private ImageView iconView;
    /**
     * True only after cancelAuthentication. It makes onAuthenticationError drop the error the
     * framework reports for that cancel, and startAuthentication resets it.
     */
    private boolean cancelled = false;
    /**
     * Set by error code 7 and never reset in this class, so every later error shows the over-try
     * icon instead of the fail icon.
     */
    private boolean lockedOut = false;
    private Context context;
    /**
     * Created on the constructing thread's looper. It holds the delayed error report, the hint
     * reset and the post-success runnable, and removeCallbacksAndMessages(null) drops all three at
     * once.
     */
    private Handler delayHandler;
    private Timer timer;
    private TimerTask timeoutTask;
    private AnimationDrawable animation = null;
    FingerprintDesign design;

    /**
     * Counts rejected fingers since construction; this class never reads the count.
     */
    int failedAttempts = 0;
    /**
     * Time before a help or failure message is replaced by resetHintRunnable. The delayed error
     * report uses the same 1600 ms as a literal.
     */
    private static final long ERROR_DELAY_MS = 1600;
    private static final long HINT_DELAY_MS = 1300;

    private Runnable resetHintRunnable = new FailureHintRunnable(this);

    /**
     * Built during field initialisation, so it runs on the thread that creates the helper; the
     * timer thread reaches the UI only through it.
     */
    Handler messageHandler = new FingerprintMessageHandler(this);

    /**
     * Applies the design's title and hint texts and colours at once, so titleView and hintView
     * must be non-null here.
     */
    public FingerprintUiHelper(FingerprintManager fingerprintManager,
                               ImageView iconView, TextView titleView,
                               TextView hintView, FingerprintUiCallback callback, Context context) {
        Logger2.trace(TAG, "FingerprintUiHelper", SmartOTPManager.unscramble(""));

        delayHandler = new Handler();

        this.fingerprintManager = fingerprintManager;
        this.iconView = iconView;
        this.titleView = titleView;
        this.hintView = hintView;
        this.callback = callback;
        this.context = context;

        failedAttempts = 0;

        design = FingerprintDesign.getInstance(context);

        this.hintView.setTextColor(design.getHintColor());
        this.hintView.setText(design.getHintText());

        this.titleView.setTextColor(design.getTitleColor());
        this.titleView.setText(design.getTitleText());

        Logger2.trace(TAG, "FingerprintUiHelper", PasscodeDesign.unscramble(""));
    }

    public boolean isFingerprintAvailable() {
        // Both detected hardware and at least one enrolled fingerprint are required; if either is
        // missing, startAuthentication does nothing.
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startAuthentication(FingerprintManager.CryptoObject object) {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        if (isFingerprintAvailable()) {
            // A new signal for each attempt, plus clearing cancelled, keeps an earlier cancel from
            // muting this attempt's errors.
            cancellationSignal = new CancellationSignal();
            cancelled = false;
            // Flags are 0 and the handler is null, so the framework delivers these callbacks on
            // the main looper.
            fingerprintManager.authenticate(object, cancellationSignal, 0, this, null);
            // The hint icon is set without starting any frame animation.
            setIconResource(design.getHintImgResId(), false);

            startCancelTimer();
        } else {
            Logger2.error(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
            Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
            return;
        }
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }

    public void cancelAuthentication() {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        if (cancellationSignal != null) {
            // Set before cancel() so the cancellation error the framework sends back is ignored.
            // Nulling the signal makes a second call do nothing.
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble("") + errString);
        Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble("") + errMsgId);
        if (cancelled) {
            Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
            return;
        }

        // 7 is FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, and only this code sets lockedOut.
        if (errMsgId == 7) {
            lockedOut = true;
        }

        // With init true, showError clears every pending delayed runnable. It must therefore run
        // before the error report is posted below, or the report would be removed too.
        showError(errString, true);

        // The 1600 ms pause leaves the error text on screen before the callback hears the outcome.
        delayHandler.postDelayed(
                new AuthErrorRunnable(this, errMsgId),
                1600);

        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble("") + helpMsgId);
        Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble("") + helpString);
        // Any fingerprint event restarts the inactivity timer. showError sends the same message
        // again, and the two restarts still leave one timer because each one stops the previous
        // timer first.
        sendRestartTimerMessage();

        // With init false, resetHintRunnable replaces the help text after ERROR_DELAY_MS.
        showError(helpString, false);
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }

    @Override
    public void onAuthenticationFailed() {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        failedAttempts++;

        sendRestartTimerMessage();

        showError(design.getFailText(), false);
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        sendRestartTimerMessage();

        // A delay of 0 or less skips the success screen and calls onDismiss at once. A delay of
        // 500, for example, shows the success icon and text, then runs FingerprintHideRunnable
        // after 500 ms.
        long delayMillis = design.getPostDelayMillis();
        if (delayMillis > 0) {
            showIcon(design.getSucccesImgResId());
            // Clearing pending runnables first stops a queued hint reset from overwriting the
            // success text.
            delayHandler.removeCallbacksAndMessages(null);
            titleView.setText(design.getTitleText());
            titleView.setTextColor(design.getTitleColor());
            hintView.setTextColor(design.getSuccessTextColor());
            hintView.setText(design.getSuccessText());
            delayHandler.postDelayed(
                    new FingerprintHideRunnable(this), delayMillis);
        } else {
            delayHandler.removeCallbacksAndMessages(null);
            this.callback.onDismiss();
        }

        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }

    private void showError(CharSequence errString, Boolean init) {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        sendRestartTimerMessage();

        // The over-try icon is used once a lockout has been seen, otherwise the fail icon; both
        // are shown animated.
        if (lockedOut) {
            showIcon(design.getOverTryImgResId());
        } else {
            showIcon(design.getFailImgResId());
        }

        if (hintView == null) {
            Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        }

        hintView.setText(errString);
        hintView.setTextColor(design.getFailColor());
        titleView.setText(design.getFailTitleText());
        titleView.setTextColor(design.getFailTitleColor());
        // Recoverable messages get the hint reset after ERROR_DELAY_MS. A terminal error (init
        // true) instead cancels all pending delayed work, including an earlier reset.
        if (!init) {
            delayHandler.postDelayed(resetHintRunnable, ERROR_DELAY_MS);
        } else {
            delayHandler.removeCallbacksAndMessages(null);
        }
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }

    public void setContext(Context context) {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        this.context = context;
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }

    public int getResourceId(String resourceType, String name) {
        // Resolves a resource by name in the current context's package; Resources.getIdentifier
        // returns 0 when no such resource exists.
        return context.getResources().getIdentifier(name, resourceType, context.getPackageName());
    }

    public void release() {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));

        fingerprintManager = null;

        callback = null;

        resetHintRunnable = null;

        // Removing pending runnables keeps a delayed AuthErrorRunnable or hint reset from touching
        // the views and callback nulled here.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }

        titleView = null;
        hintView = null;

        iconView = null;

        context = null;

        // Runs after the callback is nulled, but it sets cancelled first, so the framework's
        // cancellation error is ignored instead of reaching the null callback.
        cancelAuthentication();
        stopCancelTimer();
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }


    public void startIconAnimation() {
        Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        if (iconView == null) {
            Logger2.warn(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
            return;
        }

        Drawable drawable = iconView.getDrawable();

        if (drawable == null) {
            return;
        }

        Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble("") + drawable.toString());
        // Only frame animations are started and remembered. Any other drawable leaves animation
        // null, so stopIconAnimation has nothing to stop.
        if (drawable instanceof AnimationDrawable) {
            Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
            animation = (AnimationDrawable) drawable;
            if (animation != null) {
                animation.start();
            }
        } else {
            Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
            animation = null;
        }
        Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }

    public void stopIconAnimation() {
        Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        if (animation != null) {
            animation.stop();
            animation = null;
        }
    }

    void showIcon(int id) {
        setIconResource(id, true);
    }

    private void setIconResource(int id, boolean isShow) {
        // Stopping first keeps the previous AnimationDrawable from running after its image is
        // replaced.
        stopIconAnimation();
        if (iconView == null) {
            Logger2.warn(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
            return;
        }

        iconView.setImageResource(id);
        if (isShow) {
            startIconAnimation();
        }
    }

    // Message 1 makes the message handler restart the cancel timer.
    private void sendRestartTimerMessage() {
        if (messageHandler != null) {
            // The restart is queued, so it runs after the current callback returns.
            messageHandler.sendEmptyMessage(1);
        }
    }

    final void startCancelTimer() {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        // The design gives the timeout in seconds, and 0 or less turns the timer off. A value of
        // 30, for example, schedules the cancel 30000 ms after the last event.
        if (design.getFingerCancelTime() <= 0) {
            Logger2.debug(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
            return;
        }

        // Stopping first leaves at most one pending timeout. A new Timer is built because a
        // cancelled Timer rejects further tasks.
        stopCancelTimer();
        timeoutTask = new CancelTimeoutTask(this);
        timer = new Timer();
        timer.schedule(timeoutTask, design.getFingerCancelTime() * 1000);
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }

    private void stopCancelTimer() {
        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
        if (timer != null) {
            // Timer.cancel also ends the timer's background thread.
            timer.cancel();
            timer = null;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        Logger2.trace(TAG, SmartOTPManager.unscramble(""), PasscodeDesign.unscramble(""));
    }
}
