/*
 * Drives an on-screen fingerprint prompt. startListening asks FingerprintManager to authenticate
 * with this object as the system callback, and the four callback overrides turn each result into
 * icon, text and colour changes on the views passed to the constructor. They then report the
 * outcome to the caller's Callback. Failures and help messages are shown briefly and then reset by
 * a delayed runnable on mUiHandler. Errors are shown as final and reported after
 * ERROR_TIMEOUT_MILLIS, while success is reported at once or after a configurable delay. release
 * drops the views, context and callback, cancels the request and clears every pending handler
 * task.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.asm.context.LocalFailCountContext;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.storage.AuthSetup;
import com.dalleria.oms.auth.utility.crypto.SealedEnvelope;
import com.dalleria.oms.callback.IOnePassFingerPrintErrorMessageCallback;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    private final static String CLASS_NAME = "FingerprintUiHelper";
    /**
     * Delay before a transient failure text is reset, and also before a final error is reported to
     * the Callback.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * Fallback success delay, used only when the configured delay from OMSFingerPrintManager is
     * negative.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    private FingerprintManager mFingerprintManager;
    private ImageView mIcon;
    private TextView mDescTextView;
    private TextView mErrorTextView;
    private Callback mCallback;
    /**
     * Signal for the request in progress, or null when none is running; stopListening relies on
     * the null to know there is nothing to cancel.
     */
    private CancellationSignal mCancellationSignal;

    private Context mContext = null;
    private ImageView mIvErrorIcon;
    private View mCancelButton;

    /**
     * All delayed work (the text reset, the error report and the success report) is posted here,
     * so one removeCallbacksAndMessages(null) call drops all of it.
     */
    private OPHandler mUiHandler = new OPHandler();

    /**
     * Set by stopListening and cleared by startListening. While it is true, all four
     * authentication callbacks return early, so the error the system sends for a cancelled request
     * never reaches the UI or the Callback.
     */
    private boolean mSelfCancelled;

    /**
     * Set when the system reports error 7. From then on in this instance, showError uses the
     * over-try icon instead of the fail icon.
     */
    private boolean mTryOver = false;

    /**
     * Kept so that stopIconAnimation can stop the drawable that startIconAnimation started.
     */
    private AnimationDrawable mIconAniDrawale = null;

    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    public FingerprintUiHelper(FingerprintManager fingerprintManager,
                        ImageView icon, TextView descTextView, TextView errorTextView, ImageView errorIcon,
                        View cancelButton, Callback callback, Context context) {
        // Stores the views and callback, zeroes the fail count, and shows the hint text and title
        // in their initial colours. errorTextView and descTextView are dereferenced here without
        // checks, so they must not be null, even though later methods test them for null.
        OnePassLogger.d(CLASS_NAME, "FingerprintUiHelper",
                RandomKeyGenerator.unscramble(""));

        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mDescTextView = descTextView;
        mErrorTextView = errorTextView;
        mCallback = callback;
        mContext = context;
        mIvErrorIcon = errorIcon;
        mAuthFailCount = 0;

        this.mCancelButton = cancelButton;

        // UI 초기화
        mErrorTextView.setTextColor(FingerPrintInterfaceUI.GetHintColor(context));
        mErrorTextView.setText(FingerPrintInterfaceUI.GetHintStr(context));

        mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(context));
        mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStr(context));

        if (mIvErrorIcon != null) {
            // The error icon id is looked up by name only while the shared value is 0, and the
            // result is stored in OMSFingerPrintManager so later instances reuse it; the icon then
            // starts hidden.
            if (OMSFingerPrintManager.GetErrorIconResId() == 0) {
                int fingerprintErrIconID = this.getResourceId(AuthSetup.decodeText(""), RandomKeyGenerator.unscramble(""));
                OMSFingerPrintManager.SetErrorIconResId(fingerprintErrIconID);
            }
            mIvErrorIcon.setImageResource(OMSFingerPrintManager.GetErrorIconResId());
            showErrorIcon(false);
        }

        OnePassLogger.d(CLASS_NAME, "FingerprintUiHelper", AuthSetup.decodeText(""));
    }

    /**
     * The icon becomes visible only when the caller asks and OMSFingerPrintManager allows it.
     * Otherwise it is set INVISIBLE, which keeps its layout space.
     */
    private void showErrorIcon(boolean show) {
        if (mIvErrorIcon != null) {
            if (OMSFingerPrintManager.IsShowErrorIcon() && show) {
                mIvErrorIcon.setVisibility(View.VISIBLE);
            } else {
                mIvErrorIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * @return true if fingerprint is available.
     */
    public boolean isFingerprintAuthAvailable() {
        // A null manager, for example after release, counts as unavailable.
        if (mFingerprintManager == null) {
            return false;
        }
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));

        // Without hardware or an enrolled print, no request starts and no callback will ever
        // arrive.
        if (!isFingerprintAuthAvailable()) {
            OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
            return;
        }

        // Each request gets a fresh signal, and the self-cancel flag is cleared so that this
        // request's callbacks are handled.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        // The hint icon is set without starting its animation.
        setIconResource(FingerPrintInterfaceUI.GetHintIconResId(mContext), false);

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
    }

    public void stopListening() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        if (mCancellationSignal != null) {
            // The flag is set before cancel so the cancellation error that follows is ignored. The
            // signal is then nulled, so a second call does nothing.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        // 1. errMsgId 번호에 따라 오류 메시지 처리
        // 2. OMS UI 표시
        // 3. 종료
        final String errMsg = FingerPrintInterfaceUI.getFingerPrintInterfaceErrStr(errMsgId, errString.toString());

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0,
                AuthSetup.decodeText("")).append(errMsg).toString());
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0,
                AuthSetup.decodeText("")).append(errMsgId).toString());

        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0,
                    AuthSetup.decodeText("")).append(mSelfCancelled).toString());

            return;
        }

        if (mCancelButton != null) {
            mCancelButton.setEnabled(false);
        }

        // over try 처리
        if (errMsgId == 7) {
            mTryOver = true;
        }

        // A registered message callback supplies the text. It receives 243 for codes 7 or 9 when
        // no rejected print was counted, 241 for those codes after rejections, and any other code
        // unchanged. For example, error 9 after two rejected prints passes 241 with a count of 2.
        final IOnePassFingerPrintErrorMessageCallback callBack = OMSFingerPrintManager.GetErrorMessageCallback();
        if (callBack != null) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                    AuthSetup.decodeText(""));
            showError(callBack.onAuthenticationError((errMsgId == 7 || errMsgId == 9) && mAuthFailCount <= 0 ? 243 : (errMsgId == 7 || errMsgId == 9) && mAuthFailCount > 0 ? 241 : errMsgId, errMsg, mAuthFailCount), true);
        } else {
            showError(errMsg, true);
        }

        // 원패스에 에러 타입 리턴(딜레이 연출을 위해 Handler 사용)
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Lockout with no counted rejections goes to onLockout and lockout after
                // rejections to onError(-1). Code 10, FINGERPRINT_ERROR_USER_CANCELED, goes to
                // onCancel, and any other code to onError(errMsgId + 2000), so code 5 becomes
                // 2005.
                if ((errMsgId == 7 || errMsgId == 9) && mAuthFailCount <= 0) {
                    doLockout();
                } else if ((errMsgId == 7 || errMsgId == 9) && mAuthFailCount > 0) {
                    doError(-1);
                } else if (errMsgId == 10) {
                    doCancel();
                } else {
                    doError(errMsgId + 2000);
                }
            }
        }, ERROR_TIMEOUT_MILLIS);

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        // Help messages are transient: they are shown in the error style and reset after
        // ERROR_TIMEOUT_MILLIS.
        final String errMsg = FingerPrintInterfaceUI.getFingerPrintInterfaceErrStr(helpMsgId, helpString.toString());
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                new StringBuilder().insert(0, AuthSetup.decodeText("")).append(helpMsgId).toString());
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                new StringBuilder().insert(0, AuthSetup.decodeText("")).append(errMsg).toString());
        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                    new StringBuilder().insert(0, AuthSetup.decodeText("")).append(mSelfCancelled).toString());
            return;
        }

        // Each help and rejected-print event sends message 1 to the shared cancel handler, if one
        // is registered.
        if(OMSFingerPrintManager.GetCancelHandler() != null){
            OMSFingerPrintManager.GetCancelHandler().sendEmptyMessage(1);
        }

        showError(errMsg, false);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
    }

    @Override
    public void onAuthenticationFailed() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                    new StringBuilder().insert(0, AuthSetup.decodeText("")).append(mSelfCancelled).toString());
            return;
        }
        // The count feeds the lockout-versus-error choice in onAuthenticationError and the value
        // passed to the message callback.
        mAuthFailCount++;

        if(OMSFingerPrintManager.GetCancelHandler() != null){
            OMSFingerPrintManager.GetCancelHandler().sendEmptyMessage(1);
        }

        showError(FingerPrintInterfaceUI.GetFailStr(mContext), false);
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));

        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                    new StringBuilder().insert(0, AuthSetup.decodeText("")).append(mSelfCancelled).toString());
            return;
        }

        // In delayed mode, the success icon and texts are shown and pending resets or reports are
        // cleared so they cannot overwrite success; the Callback is told after the delay.
        if (OMSFingerPrintManager.IsPostDelayedSuccessStatus() == true) {
            long successDelayMillis = OMSFingerPrintManager.GetPostDelayMillis();
            // A negative configured delay falls back to 1300 ms. A delay of 0 is kept and still
            // goes through the handler.
            if (successDelayMillis < 0) {
                successDelayMillis = SUCCESS_DELAY_MILLIS;
            }

            setIconResource(FingerPrintInterfaceUI.GetSuccessIconResId(mContext));

            if (mUiHandler != null) {
                mUiHandler.removeCallbacksAndMessages(null);
            }
            if (mDescTextView != null) {
                mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStr(mContext));
                mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(mContext));
            }
            if (mErrorTextView != null) {
                mErrorTextView.setTextColor(FingerPrintInterfaceUI.GetSuccessColor(mContext));
                mErrorTextView.setText(FingerPrintInterfaceUI.GetSuccessStr(mContext));
            }

            // 지연 후 성공 처리
            if (mUiHandler != null) {
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doAuthenticated();
                    }
                }, successDelayMillis);
            }
        } else {
            // Without a delay, pending tasks are cleared and the Callback is told synchronously.
            if (mUiHandler != null) {
                mUiHandler.removeCallbacksAndMessages(null);
            }
            doAuthenticated();
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
    }

    /**
     * Counts rejected prints since construction; startListening does not reset it.
     */
    private int mAuthFailCount = 0;

    /**
     * Restores the prompt after a transient failure: it re-enables cancel, hides the error icon,
     * sets the hint icon with animation, and shows the fail variants of the hint and title texts.
     */
    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            OnePassLogger.d(CLASS_NAME, SealedEnvelope.xorReverseChars(""), LocalFailCountContext.decode(""));

            // After release or setContext(null), the context is null and nothing is touched.
            if (mContext == null) {
                OnePassLogger.i(CLASS_NAME, SealedEnvelope.xorReverseChars(""), LocalFailCountContext.decode(""));
                return;
            }

            if (mCancelButton != null) {
                mCancelButton.setEnabled(true);
            }

            // UI 처리
            showErrorIcon(false);
            setIconResource(FingerPrintInterfaceUI.GetHintIconResId(mContext));
            if (mErrorTextView != null) {
                mErrorTextView.setText(FingerPrintInterfaceUI.GetHintStrFail(mContext));
                mErrorTextView.setTextColor(FingerPrintInterfaceUI.GetHintColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME, SealedEnvelope.xorReverseChars(""), LocalFailCountContext.decode(""));
            }
            if (mDescTextView != null) {
                mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStrFail(mContext));
                mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME, SealedEnvelope.xorReverseChars(""), LocalFailCountContext.decode(""));
            }

            OnePassLogger.d(CLASS_NAME, SealedEnvelope.xorReverseChars(""), LocalFailCountContext.decode(""));
        }
    };

    /**
     * With a context, this shows the error icon, the over-try or fail icon, the message in the
     * fail colour and the default title. Without a context, only the scheduling below runs.
     */
    private void showError(CharSequence error, Boolean isFinal) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, AuthSetup.decodeText("")).append(error).toString());

        if (mContext != null) {
            showErrorIcon(true);

            if (mTryOver == true) {
                setIconResource(FingerPrintInterfaceUI.GetOverTryIconResId(mContext));
            } else {
                setIconResource(FingerPrintInterfaceUI.GetFailIconResId(mContext));
            }

            if (mErrorTextView != null) {
                mErrorTextView.setText(error);
                mErrorTextView.setTextColor(FingerPrintInterfaceUI.GetFailColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
            }

            if (mDescTextView != null) {
                mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStr(mContext));
                mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
            }
        }

        if (mUiHandler != null) {
            // Transient messages schedule the reset runnable. Final ones clear every pending task,
            // including earlier resets, so the caller can post its own report afterwards.
            if (isFinal == false) {
                mUiHandler.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
            } else {
                mUiHandler.removeCallbacksAndMessages(null);
            }
        } else {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        }
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
    }

    /**
     * A null context makes showError skip view updates and the reset runnable return early.
     */
    public void setContext(Context context) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        mContext = context;
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
    }

    /**
     * Resolves a resource by name in the app's own package; Resources.getIdentifier returns 0 when
     * nothing matches. mContext must not be null here.
     */
    public int getResourceId(String resourceType, String resourceName) {
        return mContext.getResources().getIdentifier(resourceName, resourceType, mContext.getPackageName());
    }

    public void release() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));

        // Views, context and callback are cleared first. stopListening then sets the self-cancel
        // flag so late system callbacks return early, and clearing the handler keeps queued
        // reports and resets from reaching the cleared callback.
        mFingerprintManager = null;
        mCallback = null;

        mResetErrorTextRunnable = null;
        mDescTextView = null;
        mErrorTextView = null;
        mIcon = null;
        mContext = null;

        // cancels the running authentication and clears the signal
        stopListening();

        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
    }

    public void startIconAnimation() {
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));

        // Animation runs only when OMSFingerPrintManager enables animated icons, and only if the
        // current image is an AnimationDrawable.
        if (OMSFingerPrintManager.IsUseAniGIF() == false) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                    AuthSetup.decodeText(""));
            return;
        }

        if (mIcon == null) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
            return;
        }

        Drawable dwIcon = mIcon.getDrawable();
        if (dwIcon == null) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                new StringBuilder().insert(0, AuthSetup.decodeText("")).append(dwIcon.toString()).toString());

        // A non-animated image clears the stored reference so that stopIconAnimation has nothing
        // to stop.
        if (dwIcon instanceof AnimationDrawable) {
            mIconAniDrawale = (AnimationDrawable) dwIcon;
            if (mIconAniDrawale != null) {
                mIconAniDrawale.start();
            }
        } else {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                    AuthSetup.decodeText(""));
            mIconAniDrawale = null;
        }

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
    }

    public void stopIconAnimation() {
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));

        // With animated icons disabled, nothing is stopped, even if a drawable reference remains.
        if (OMSFingerPrintManager.IsUseAniGIF() == false) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                    AuthSetup.decodeText(""));
            return;
        }

        if (mIconAniDrawale != null) {
            mIconAniDrawale.stop();
            mIconAniDrawale = null;
        }
    }

    /**
     * The one-argument form always starts the animation on the new image.
     */
    private void setIconResource(int iconResourceId) {
        this.setIconResource(iconResourceId, true);
    }

    private void setIconResource(int iconResourceId, boolean isStartAnimation) {
        // The previous animation is stopped first, so an old AnimationDrawable is not left running
        // after the image is replaced.
        stopIconAnimation();

        if (mIcon == null) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
            return;
        }

        mIcon.setImageResource(iconResourceId);

        if (isStartAnimation == false) {
            return;
        }

        startIconAnimation();
    }

    /**
     * Each of the do* methods forwards to the Callback and does nothing after release has nulled
     * it.
     */
    private void doAuthenticated() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        if (mCallback != null) {
            mCallback.onAuthenticated();
        }
    }

    private void doError(int errorCode) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        if (mCallback != null) {
            mCallback.onError(errorCode);
        }
    }

    private void doLockout() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        if (mCallback != null) {
            mCallback.onLockout();
        }
    }

    private void doCancel() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), AuthSetup.decodeText(""));
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    /**
     * Callback interface for {@link FingerprintUiHelper}. This is used to notify the caller.
     */
    public interface Callback {
        void onAuthenticated();
        /**
         * Receives -1 for a lockout after rejected prints, or the system error code plus 2000 for
         * other non-cancel errors.
         */
        void onError(int errCode);
        void onLockout();
        void onCancel();
    }
}
