/*
 * Collects a numeric PIN on an embedded secure keypad and reports the outcome to the caller
 * through a ResultReceiver. onCreate reads the mode, try limit and receiver from the intent,
 * builds the keypad through a TransKeyCtrl, and creates one dot view per PIN position. Key presses
 * arrive in input(), which fills or clears dots. Each finished entry arrives in done() as
 * encrypted text plus key and is stored in slot A, B or C according to stage. advanceFlow then
 * either prompts for another entry or runs verifyPasscode, which decrypts with TransKeyCipher and
 * compares entries, checks them through KeyDeriver, or both. finishWithResult sends the bundle and
 * sets the finished flag that onPause consults.
 */
package com.priretec.onepass.motp.authnr.pincode.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.onepass.motp.authnr.fingerprint.ui.api.FingerprintDesign;
import com.priretec.onepass.motp.authnr.KeyDeriver;
import com.priretec.onepass.motp.authnr.pincode.OtpManager;
import com.priretec.onepass.motp.authnr.pincode.ui.config.PasscodeConfig;
import com.priretec.onepass.motp.callback.ISmartOTPPasscodeValidateResultCallback;
import com.priretec.onepass.motp.callback.ISmartOTPValidator;
import com.priretec.onepass.motp.common.Constant;
import com.priretec.onepass.motp.common.RaonHandler;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.common.ByteWiper;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;
import com.priretec.onepass.motp.sdk.R;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.ITransKeyCallbackListener;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;

/**
 * Acts as its own click listener, as the result callback for an external ISmartOTPValidator, and
 * as the action, extended action and callback listener of the keypad controller. The keypad
 * therefore calls input, done, cancel and the text-size callbacks directly on this instance, and
 * the validator calls onSuccess or onError.
 */
public class AuthnrPincodeActivity extends Activity implements View.OnClickListener, ISmartOTPPasscodeValidateResultCallback, ITransKeyActionListener, ITransKeyActionListenerEx, ITransKeyCallbackListener {

    /**
     * Used as the key for the intent extras read in readIntentExtras and for the bundle entries
     * written by finishWithResult, verifyPasscode and onSuccess. It is also passed as the first
     * logger argument and as the argument to every decode call.
     */
    private final String emptyText = "";

    private final int defaultStep = 1;

    // 보안키패드 관련
    private KeyDeriver keyDeriver;
    /**
     * One EditText per PIN position, allocated by initPinItems with exactly passcodeLength
     * entries. It stays null if the layout has no layoutPinItems container, and resetPinFields,
     * input, markDigitEntered and clearDigits all index it without a null check.
     */
    private EditText[] passcodeEditTexts = null;
    /**
     * The keypad's own input field inside inputlayout01. It is focused before the keypad is shown,
     * and it is also wired to onClick with tag 0.
     */
    private EditText passcodeEditText = null;
    /**
     * The keypad's key scroll row and key layout inside inputlayout01. Both are tagged 0 and
     * routed to onClick, but onClick acts only on btnOK.
     */
    ViewGroup keyScrollView = null;
    ViewGroup keyLayout = null;
    private EditText secretField = null;
    private EditText confirmField = null;
    private EditText resultField = null;
    private View okButton = null;
    /**
     * Selects which of the secret, confirm or result triples onActivityResult fills. It starts at
     * -1, which matches none of the three branches.
     */
    private int pendingStep = -1;
    /**
     * Each text, key and length triple holds one encrypted entry returned through
     * onActivityResult: cipher text, the key needed to decrypt it, and the plain length used to
     * size the decryption buffer.
     */
    private String secretText = null;
    private byte[] secretBytes;
    private int secretLength;
    private String confirmText = "";
    private byte[] confirmBytes;
    private int confirmLength;
    private String resultText = "";
    private byte[] resultBytes;
    private int resultLength;
    private TextView helpText;

    // passcode length
    public int maxPasscodeLength = 6;
    /**
     * Number of dots shown and the maximum entry length passed to the keypad. input() treats an
     * entry as complete when enteredCount equals this value, so with 6, the sixth key press
     * triggers completion.
     */
    public int passcodeLength = 6;

    public boolean verified = false;
    /**
     * Decrypted PIN from the setting flow. It is held between validator.onValidate and the
     * onSuccess callback, which copies it into the result bundle.
     */
    private byte[] verifiedKey;

    /**
     * The only channel for reporting the outcome. While it is null, finishWithResult only logs and
     * the activity is not finished.
     */
    private ResultReceiver resultReceiver = null;

    /**
     * Passed to the KeyDeriver constructor in initViews; that KeyDeriver later checks entries in
     * checkOtpCode.
     */
    private String keyInput;

    private String secondaryId;

    // mode (1: Setting, 2: Authentication, 3: ReSetting)
    private int mode = -1;

    // 최대 반복횟수
    private int maxTries = 0;

    /**
     * Singleton that supplies the layout id, the passcode and confirm help texts, and optional
     * extra keypad settings.
     */
    private PasscodeConfig config;

    // 키패드 관련
    TransKeyCtrl keypadCtrl = null;
    /**
     * Index of the entry currently being typed (0, 1 or 2). done() uses it to pick slot A, B or C,
     * and advanceFlow moves it forward. A mismatch in the setting flow puts it back to 0.
     */
    private int stage = 0;

    /**
     * Slots filled by done(): encrypted entry, its key and its plain length. In mode 1, A is the
     * new PIN and B its confirmation. In mode 3, A is the current PIN checked by KeyDeriver, while
     * B and C are the new PIN and its confirmation, compared with each other.
     */
    private String cipherA;
    private byte[] keyA;
    private int lengthA;
    private String cipherB;
    private byte[] keyB;
    private int lengthB;
    private String cipherC;
    private byte[] keyC;
    private int lengthC;

    /**
     * Starts at 1 and is not reassigned here. Only 1 sets the content view, builds the dots and
     * makes input() react; any other value only starts keypad type 5.
     */
    private int layoutMode = 1;
    /**
     * Count of dots currently filled. input() raises and lowers it, and resetAll and the clear-all
     * key set it back to 0.
     */
    private int enteredCount = 0;
    /**
     * Set by finishWithResult just before the result is sent, so the onPause that follows finish()
     * does not send a second, cancelling result.
     */
    private boolean finished = false;

    /**
     * Only the first id is read. It locates the keypad's edit text, scroll row, key layout and
     * clear button.
     */
    static final int[] inputLayoutIds = {
            R.id.inputlayout01,
            R.id.inputlayout02,
            R.id.inputlayout03
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        // Must run before setContentView, because it loads config, which supplies the layout id.
        // It also sets keyInput, which initViews needs to build the KeyDeriver.
        readIntentExtras();

        if (layoutMode == 1) {
            setContentView(config.getLayoutResId());
        }
        // Must follow setContentView because it looks views up by id. It dereferences
        // inputlayout01 without a check.
        initViews();
        if (layoutMode == 1) {
            // Creates keypadCtrl first. initPinItems then allocates the dots, and resetPinFields
            // needs both of them, since it clears the dots and opens the keypad.
            startKeypad(4);
            initPinItems();
            resetPinFields();
        } else {
            startKeypad(5);
        }
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
    }

    /**
     * Blanks the text of every dot and gives it the unchecked drawable, then focuses the input
     * field and shows the keypad. It loops to passcodeLength, which matches the array size set by
     * initPinItems.
     */
    private void resetPinFields() {
        Logger2.trace(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        for(int i = 0; i < this.passcodeLength; ++i) {
            this.passcodeEditTexts[i].setText(emptyText);
            this.passcodeEditTexts[i].setBackgroundResource(this.getUncheckedDrawable());
        }

        this.focusAndShowKeypad();
        Logger2.trace(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
    }

    /**
     * With no extras, the fields keep their defaults: mode -1, maxTries 0, and a null receiver. In
     * that case verifyPasscode matches no mode branch and finishWithResult cannot deliver a
     * result.
     */
    private void readIntentExtras() {
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.keyInput = extras.getString(emptyText);
            this.secondaryId = extras.getString(emptyText);
            this.maxTries = extras.getInt(emptyText);
            this.mode = extras.getInt(emptyText);
            // The receiver comes from the intent's parcelable extra, not from the extras bundle
            // read above.
            this.resultReceiver = (ResultReceiver)this.getIntent().getParcelableExtra(emptyText);
        }

        // Loaded whether or not extras were present, because onCreate needs the layout id in every
        // case.
        this.config = PasscodeConfig.getInstance(this);
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText) + this.keyInput);
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText) + this.secondaryId);
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText) + this.maxTries);
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText) + (this.resultReceiver != null));
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
    }

    /**
     * Configures the keypad only when inputlayout01 exists; otherwise keypadCtrl stays null.
     * Arguments are positional: keypadType is the input type, 4 the cipher type, passcodeLength
     * goes into the textSize parameter, the formatted maximum-length message into guideText, and 5
     * into language. Re-arranging is on, there is no image view, and live is false.
     */
    private void startKeypad(int keypadType) {
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText) + keypadType);
        if(this.findViewById(inputLayoutIds[0]) != null) {
            this.showKeypad(0,
                    keypadType,
                    4,
                    emptyText,
                    emptyText,
                    passcodeLength,
                    String.format(this.getString(R.string.passcode_max_passcode), passcodeLength),
                    5,
                    true,
                    (FrameLayout)this.findViewById(R.id.keypadContainer),
                    (EditText)this.findViewById(inputLayoutIds[0]).findViewById(R.id.editText),
                    (HorizontalScrollView)this.findViewById(inputLayoutIds[0]).findViewById(R.id.keyscroll),
                    (LinearLayout)this.findViewById(inputLayoutIds[0]).findViewById(R.id.keylayout),
                    (ImageButton)this.findViewById(inputLayoutIds[0]).findViewById(R.id.clearall),
                    (RelativeLayout)this.findViewById(R.id.keypadBallon), null, false);
        }
    }

    /**
     * Looks up the views and the help text and builds the KeyDeriver. It needs setContentView to
     * have run, and it needs keyInput to have been read.
     */
    private void initViews() {
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        this.okButton = this.findViewById(R.id.btnOK);
        // The OK button is optional in the layout. Without it, verification starts only from
        // advanceFlow when the keypad reports a finished entry.
        if(this.okButton != null) {
            this.okButton.setOnClickListener(this);
        }

        // The same 16384 is passed again to keyDeriver.verify in checkOtpCode.
        this.keyDeriver = new KeyDeriver(keyInput, 16384, this);
        this.passcodeEditText = (EditText)this.findViewById(R.id.inputlayout01).findViewById(R.id.editText);
        this.passcodeEditText.setOnClickListener(this);
        this.passcodeEditText.setTag(0);
        this.keyScrollView = (ViewGroup)this.findViewById(R.id.inputlayout01).findViewById(R.id.keyscroll);
        this.keyScrollView.setOnClickListener(this);
        this.keyScrollView.setTag(0);
        this.keyLayout = (ViewGroup)this.findViewById(R.id.inputlayout01).findViewById(R.id.keylayout);
        this.keyLayout.setOnClickListener(this);
        this.keyLayout.setTag(0);
        this.helpText = (TextView)this.findViewById(R.id.pin_help);
        // Starts with the passcode prompt. advanceFlow and the mismatch path later switch between
        // this text and the confirm text.
        this.showHelpText(this.config.getPasscodeHelpText());
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
    }

    /**
     * Relies on helpText having been looked up by initViews, which happens before the first call.
     */
    private void showHelpText(String text) {
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        Logger2.debug(emptyText, Constant.decode(emptyText),text);
        this.helpText.setText(text);
    }

    private void logPlaceholder() {
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
    }

    /**
     * Builds the settings intent consumed by TransKeyCtrl.init; the activity is not started here.
     * The keypad extras from config are added after the first five values and before the rest.
     * They therefore replace any of those five that share a key, and are replaced by later puts
     * with the same key.
     */
    public Intent buildKeypadIntent(int inputType, int cipherType, String uuid, String stateKey,
                                    int textSize, String guideText, int language, int flags,
                                    boolean live) {
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        Intent intent = new Intent(this.getApplicationContext(), TransKeyActivity.class);
        intent.putExtra(Constant.decode(emptyText), inputType);
        intent.putExtra(FingerprintDesign.decode(emptyText), cipherType);
        intent.putExtra(Constant.decode(emptyText), uuid);
        intent.putExtra(FingerprintDesign.decode(emptyText), false);
        intent.putExtra(Constant.decode(emptyText), textSize);
        if(this.config.getKeypadExtras() != null) {
            intent.putExtras(this.config.getKeypadExtras());
        }

        intent.putExtra(FingerprintDesign.decode(emptyText), guideText);
        intent.putExtra(Constant.decode(emptyText), 1);
        intent.putExtra(FingerprintDesign.decode(emptyText), new byte[0]);
        intent.putExtra(Constant.decode(emptyText), stateKey);
        intent.putExtra(FingerprintDesign.decode(emptyText), 0);
        intent.putExtra(Constant.decode(emptyText), true);
        intent.putExtra(FingerprintDesign.decode(emptyText), flags);
        intent.putExtra(Constant.decode(emptyText), false);
        intent.putExtra(FingerprintDesign.decode(emptyText), Constant.decode(emptyText));
        intent.putExtra(FingerprintDesign.decode(emptyText), true);
        intent.putExtra(Constant.decode(emptyText), true);
        intent.putExtra(FingerprintDesign.decode(emptyText), false);
        intent.putExtra(Constant.decode(emptyText), 6);
        intent.putExtra(FingerprintDesign.decode(emptyText), true);
        intent.putExtra(Constant.decode(emptyText), live);
        intent.putExtra(FingerprintDesign.decode(emptyText), false);
        intent.putExtra(Constant.decode(emptyText), true);
        intent.putExtra(FingerprintDesign.decode(emptyText), Constant.decode(emptyText));
        intent.putExtra(FingerprintDesign.decode(emptyText), 2);
        intent.putExtra(Constant.decode(emptyText), FingerprintDesign.decode(emptyText));
        intent.putExtra(Constant.decode(emptyText), false);
        intent.putExtra(FingerprintDesign.decode(emptyText), 1.0f);
        intent.putExtra(Constant.decode(emptyText), (float)0.44);
        intent.putExtra(FingerprintDesign.decode(emptyText), Constant.decode(emptyText));
        intent.putExtra(FingerprintDesign.decode(emptyText), false);
        intent.putExtra(Constant.decode(emptyText), false);
        intent.putExtra(FingerprintDesign.decode(emptyText), Constant.decode(emptyText));
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        return intent;
    }

    /**
     * Creates the controller once and re-initialises it with a fresh settings intent on every
     * call, passing flags 40. It registers this activity as all three listeners, so key presses,
     * finished entries and cancellation come back to input, done and cancel. The first argument is
     * not read.
     */
    public void showKeypad(int unused, int inputType, int cipherType, String uuid, String stateKey,
                           int textSize, String guideText, int language, boolean reArrange,
                           FrameLayout keypadContainer, EditText passcodeEditText,
                           HorizontalScrollView keyScrollView, LinearLayout keyLayout,
                           ImageButton clearButton, RelativeLayout balloonLayout,
                           ImageView imageView, boolean live) {
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        if(this.keypadCtrl == null) {
            this.keypadCtrl = new TransKeyCtrl(this);
        }

        Intent intent = this.buildKeypadIntent(inputType, cipherType, uuid, stateKey, textSize, guideText, language, 40, live);
        this.keypadCtrl.init(intent, keypadContainer, passcodeEditText, keyScrollView, keyLayout, clearButton, balloonLayout, imageView);
        this.keypadCtrl.setReArrangeKeapad(reArrange);
        this.keypadCtrl.setTransKeyListener(this);
        this.keypadCtrl.setTransKeyListenerEx(this);
        this.keypadCtrl.setTransKeyListenerCallback((ITransKeyCallbackListener)this);
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
    }

    /**
     * Requires keypadCtrl to be non-null, which means startKeypad found inputlayout01. The input
     * field is focused before the keypad is shown.
     */
    private void focusAndShowKeypad() {
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        this.passcodeEditText.requestFocus();
        this.keypadCtrl.setSecureKey(this.keypadCtrl.getSecureKey());
        // Type 4 matches the keypad type that onCreate starts in layout mode 1.
        this.keypadCtrl.showKeypad(4);
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
    }

    /**
     * When a receiver exists, it puts the result code, the message and the mode into the bundle,
     * or into a new bundle if data is null. It then marks the activity finished, sends the result
     * and finishes. Without a receiver it only logs; the activity stays open and finished stays
     * false.
     */
    private void finishWithResult(int resultCode, String message, Bundle data) {
        Logger2.trace(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        if(this.resultReceiver == null) {
            Logger2.error(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
            Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        } else {
            if(data == null) {
                data = new Bundle();
            }

            data.putInt(emptyText, resultCode);
            data.putString(emptyText, message);
            data.putInt(emptyText, this.mode);
            // Set before send and finish so that the onPause caused by finish() sees a result
            // already delivered and does not call cancel.
            this.finished = true;
            this.resultReceiver.send(resultCode, data);
            this.finish();
            Logger2.trace(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        }
    }

    @Override
    public void onClick(View v) {
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        // Only the OK button triggers verification. It takes the same path that advanceFlow takes
        // automatically once the last entry arrives.
        if(v.getId() == R.id.btnOK) {
            this.verifyPasscode();
        }

        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
    }

    /**
     * Decrypts the entries stored by done() and decides the outcome for the current mode. A
     * missing entry shows passcode_error_007 and keeps the activity open. A failed decryption ends
     * the flow with ERROR_PASSCODE_MTKDECRYPT. Other failures either finish with a result code or
     * reset for another try.
     */
    private void verifyPasscode() {
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        Bundle bundle = new Bundle();
        // The mode goes into the bundle first, so every result sent from here carries it.
        bundle.putInt(emptyText, this.mode);
        if(this.mode == 1) {
            // Setting impl
            boolean result;


            // An entry counts as present only with non-empty cipher text and a positive length.
            // Pressing OK before the confirmation exists shows an error and keeps waiting.
            if (this.cipherA == null || this.cipherA.isEmpty() || this.lengthA <= 0) {
                showError(this.getString(R.string.passcode_error_007));
                return;
            }
            if (this.cipherB == null || this.cipherB.isEmpty() || this.lengthB <= 0) {
                showError(this.getString(R.string.passcode_error_007));
                return;
            }

            // Buffers are sized from the plain lengths reported by the keypad; decryption writes
            // the plain PIN bytes into them.
            byte[] comparisonBytes = new byte[lengthA];
            byte[] confirmBytes = new byte[lengthB];

            TransKeyCipher cipher = new TransKeyCipher(FingerprintDesign.decode(emptyText));
            // Each entry is decrypted with the key delivered alongside it. The same cipher object
            // is reused by swapping keys.
            cipher.setSecureKey(this.keyA);
            result = cipher.getDecryptCipherData(cipherA, comparisonBytes);
            if (!result) {
                Logger2.error(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
                finishWithResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, Constant.decode(emptyText), bundle);
                return;
            }

            cipher.setSecureKey(this.keyB);
            result = cipher.getDecryptCipherData(cipherB, confirmBytes);
            if (!result) {
                Logger2.error(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
                finishWithResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, FingerprintDesign.decode(emptyText), bundle);
                return;
            }

            // A mismatch restarts the setting flow from the first entry. It sets stage to 0,
            // clears the keypad and dots, shows the passcode prompt again and reopens the keypad.
            // Slots A and B keep their old contents until the next done() overwrites them.
            if (!ByteWiper.isEqual(comparisonBytes, confirmBytes)) {
                this.showError(this.getString(R.string.passcode_error_004));
                this.stage = 0;
                this.resetAll();
                this.showHelpText(this.config.getPasscodeHelpText());
                this.resetPinFields();
                return;
            } else {
                // When OtpManager has a validator, the decision is deferred. The plain PIN goes to
                // onValidate with this activity as callback, and onSuccess or onError then
                // decides. Without a validator, onSuccess runs at once.
                ISmartOTPValidator validator = OtpManager.getInstance().getValidator();
                if (validator != null) {
                    verifiedKey = comparisonBytes;
                    validator.onValidate(comparisonBytes, this);
                    return;
                } else {
                    verifiedKey = comparisonBytes;
                    onSuccess(null);
                }
            }
        } else if(this.mode == 2) {
            // Authentication Impl.

            if (this.cipherA == null || this.cipherA.isEmpty() || this.lengthA <= 0) {
                showError(this.getString(R.string.passcode_error_007));
                return;
            }

            // Authentication needs only the single entry in slot A.
            byte[] cmp = new byte[this.lengthA];

            TransKeyCipher cipher;
            boolean result;

            cipher = new TransKeyCipher(Constant.decode(emptyText));
            cipher.setSecureKey(this.keyA);
            result = cipher.getDecryptCipherData(cipherA, cmp);
            if (!result) {
                Logger2.error(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
                this.finishWithResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, FingerprintDesign.decode(emptyText), bundle);
                return;
            }

            int errCnt;
            try {
                // The error count comes from KeyDeriver. A SmartOTPException ends the flow with
                // the exception's code and message in a fresh bundle.
                errCnt = checkOtpCode(cmp);
            } catch (SmartOTPException e) {
                Logger2.error(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText) + e.getMessage());
                this.finishWithResult(e.getCode(), e.getMessage(), null);
                return;
            }

            // A count of 0 returns the decrypted PIN. A count at or above maxTries ends with
            // ERROR_LOGIN_FAIL. Any other count allows a retry: with maxTries 5, a count of 2
            // shows both numbers, clears the keypad and reopens it. Stage stays 0, so the next
            // done() verifies again. With maxTries 0, any non-zero count ends the flow at once.
            if (errCnt == 0) {
                bundle.putByteArray(emptyText, cmp);
                this.finishWithResult(SmartOTPError.SUCCESS, Constant.decode(emptyText), bundle);
            } else if (errCnt >= maxTries) {
                this.showError(this.getString(R.string.str_tryover));
                this.finishWithResult(SmartOTPError.ERROR_LOGIN_FAIL, FingerprintDesign.decode(emptyText), bundle);
            } else {
                this.showError(Constant.decode(emptyText)+errCnt+ FingerprintDesign.decode(emptyText)+maxTries+Constant.decode(emptyText));
                resetAll();
                focusAndShowKeypad();
                Logger2.debug(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
            }
        } else if(this.mode == 3) {
            // Re-Setting Impl.

            if (this.cipherA == null || this.cipherA.isEmpty() || this.lengthA <= 0) {
                showError(this.getString(R.string.passcode_error_007));
                Logger2.debug(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
                return;
            }
            if (this.cipherB == null || this.cipherB.isEmpty() || this.lengthB <= 0) {
                showError(this.getString(R.string.passcode_error_007));
                Logger2.debug(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
                return;
            }

            TransKeyCipher cipher;
            byte[] cmp = new byte[this.lengthA];
            byte[] confirm = new byte[this.lengthB];
            byte[] resultPassCode = new byte[this.lengthC];
            boolean result;

            cipher = new TransKeyCipher(FingerprintDesign.decode(emptyText));
            cipher.setSecureKey(this.keyA);
            result = cipher.getDecryptCipherData(cipherA, cmp);
            if (!result) {
                Logger2.error(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
                this.finishWithResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, Constant.decode(emptyText), bundle);
                return;
            }

            cipher.setSecureKey(this.keyB);
            result = cipher.getDecryptCipherData(cipherB, confirm);
            if (!result) {
                Logger2.error(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
                this.finishWithResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, FingerprintDesign.decode(emptyText), bundle);
                return;
            }

            cipher.setSecureKey(this.keyC);
            result = cipher.getDecryptCipherData(cipherC, resultPassCode);
            if (!result) {
                Logger2.error(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
                this.finishWithResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, Constant.decode(emptyText), bundle);
                return;
            }

            // The new PIN and its confirmation are compared first. A mismatch returns before
            // checkOtpCode runs, so KeyDeriver is not consulted.
            if (!ByteWiper.isEqual(confirm, resultPassCode)) {
                this.showError(this.getString(R.string.passcode_error_004));
                Logger2.debug(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
                return;
            }

            int errCnt;
            try {
                errCnt = checkOtpCode(cmp);
            } catch (SmartOTPException e) {
                Logger2.error(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText) + e.getMessage());
                this.finishWithResult(e.getCode(), e.getMessage(), null);
                return;
            }

            // On success, both the new PIN bytes and the current PIN bytes are added to the
            // bundle.
            if (errCnt == 0) {
                bundle.putByteArray(emptyText, confirm);
                bundle.putByteArray(emptyText, cmp);
                this.finishWithResult(SmartOTPError.SUCCESS, FingerprintDesign.decode(emptyText), bundle);
            } else {
                if (errCnt >= maxTries) {
                    this.showError(this.getString(R.string.str_tryover));
                    this.finishWithResult(SmartOTPError.ERROR_LOGIN_FAIL, Constant.decode(emptyText), bundle);
                } else {
                    // Below the limit, the count and limit are formatted into passcode_error_022,
                    // for example 1 and 5, and the method returns without finishing.
                    this.showError(String.format(this.getString(R.string.passcode_error_022), new Object[]{errCnt, maxTries}));
                    Logger2.debug(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
                    return;
                }
            }
        }

        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
    }

    /**
     * Delegates to keyDeriver.verify with the same 16384 used at construction. verifyPasscode
     * reads a return of 0 as a match and any other value as an error count. Exceptions propagate
     * to the caller.
     */
    private int checkOtpCode(byte[] passcode) throws SmartOTPException {
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        int errCnt = this.keyDeriver.verify(passcode, 16384);
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText) + errCnt);
        return errCnt;
    }


    private void validateAndReturnKey() {
        byte[] cipherKey = null;
        String ciphered = null;
        int blockSize = 0;

        if(this.mode == 1) {
            if (this.confirmText == null || this.resultText == null || this.confirmText.isEmpty() || this.resultText.isEmpty()) {
                this.showError(this.getString(R.string.passcode_error_007));
                return;
            }

            if (!resultText.equalsIgnoreCase(confirmText)) {
                this.showError(this.getString(R.string.passcode_error_004));
                return;
            }

            cipherKey = resultBytes;
            ciphered = resultText;
            blockSize = resultLength;
        } else if(this.mode == 2) {
            if (this.secretText == null || this.secretText.isEmpty()) {
                this.showError(this.getString(R.string.passcode_error_007));
                return;
            }

            cipherKey = secretBytes;
            ciphered = secretText;
            blockSize = secretLength;
        }

        byte[] decrypted = new byte[blockSize];
        try {
            TransKeyCipher cipher = new TransKeyCipher(Constant.decode(emptyText));
            cipher.setSecureKey(cipherKey);
            if(!cipher.getDecryptCipherData(ciphered,decrypted)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        Bundle result = new Bundle();
        result.putByteArray(emptyText, decrypted);
        this.finishWithResult(SmartOTPError.SUCCESS, FingerprintDesign.decode(emptyText), result);
    }

    /**
     * Applies composition rules in a fixed order. The first rule that fails shows its toast and
     * returns false; true is returned only when every rule passes. The bytes are read as ASCII
     * codes. Bounds are inclusive: with minLength 8 and maxLength 16, 7 bytes fail.
     */
    public boolean checkPasscodeStrength(byte[] passcode, int minLength, int maxLength, boolean allowRepeats) {
        boolean isSpecial = false;
        int i;
        for (i=0; i < passcode.length; i++) {
            byte b = passcode[i];
            // These ranges are ASCII space and punctuation. For example, '!' (0x21) counts as
            // special, while a letter or digit does not.
            if ((b >= 0x20 && b <= 0x2f) || (b >= 0x3a && b <=0x40) || (b>=0x5b&&b<=0x60) || (b>=0x7b&&b<=0x7e)) {
                isSpecial = true;
                break;
            }
        }

        // 특수 문자가 없으면 실패
        if (!isSpecial) {
            Toast.makeText(this, R.string.passcode_error_025, Toast.LENGTH_SHORT).show();
            return false;
        }
        if ((passcode.length < minLength) || (passcode.length >maxLength)) {
            Toast.makeText(this, R.string.passcode_error_024, Toast.LENGTH_SHORT).show();
            return false;
        }

        byte[] compare = new byte[3];
        {
            // 2자리 패턴이 반복되는 경우
            int repeatCount = 0;
            // For each adjacent pair, it counts matching pairs that start at least two positions
            // later. A second later match fails. For example, in "ab!ab!ab" the pair "ab" recurs
            // at positions 3 and 6, which gives passcode_error_026.
            for (i=0; i < passcode.length-1; i++) {
                compare[0] = passcode[i];
                compare[1] = passcode[i+1];
                repeatCount = 0;
                for (int j=i+2; j < passcode.length-1; j++) {
                    if (compare[0] == passcode[j] && compare[1] == passcode[j+1]) {
                        repeatCount++;
                    }
                    if (repeatCount == 2) {
                        ByteWiper.wipe(compare);
                        Toast.makeText(this, R.string.passcode_error_026, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }

        {
            // 3자리 패턴이 반복되는 경우
            for (i=0; i < passcode.length-3; i++) {
                compare[0] = passcode[i];
                compare[1] = passcode[i+1];
                compare[2] = passcode[i+2];
                for (int j=i+3; j < passcode.length-2; j++) {
                    if (compare[0] == passcode[j] && compare[1] == passcode[j+1] && compare[2] == passcode[j+2]) {
                        ByteWiper.wipe(compare);
                        Toast.makeText(this, R.string.passcode_error_027, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            // The comparison buffer is wiped on this path as well as on the early failure paths
            // above.
            ByteWiper.wipe(compare);
        }

        {
            {
                // 같은 문자 3개가 두 번 이상 나오는 경우
                int count = 0;
                // Counts runs of three identical bytes. After a hit it skips ahead so the same run
                // is not counted twice: "aaaa" counts once, while "aaa!aaa" and "aaaaaa" count
                // twice and give passcode_error_028.
                for (i=0; i < passcode.length-2; i++) {
                    if (passcode[i] == passcode[i+1] && passcode[i] == passcode[i+2]) {
                        i = i+2;
                        count++;
                    }
                    if (count >= 2) {
                        Toast.makeText(this, R.string.passcode_error_028, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            {
                // Four identical bytes in a row, for example "!1111", make the method return false
                // here.
                for (i=0; i < passcode.length-3; i++) {
                    if ((passcode[i] == passcode[i+1]) && (passcode[i] == passcode[i+2]) && (passcode[i] == passcode[i+3])) {
                        return false;
                    }
                }
                // 연속적인 숫자 또는 특수 문자
                for (i=0; i < passcode.length-3; i++) {
                    // Catches four bytes that each drop by one, such as "4321" or "dcba", and
                    // gives passcode_error_029.
                    if ((passcode[i] == (passcode[i+1] + 1)) && (passcode[i] == (passcode[i+2] + 2)) &&  (passcode[i] == (passcode[i+3] + 3))){
                        Toast.makeText(this, R.string.passcode_error_029, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // Catches four bytes that each rise by one, such as "1234" or "abcd", and gives
                // passcode_error_030.
                for (i=0; i < passcode.length-3; i++) {
                    // 연속적인 숫자 또는 특수 문자
                    if ((passcode[i] == (passcode[i+1] - 1)) &&  (passcode[i] == (passcode[i+2] - 2)) &&  (passcode[i] == (passcode[i+3] - 3))) {
                        Toast.makeText(this, R.string.passcode_error_030, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                // The range 0x30 to 0x3F covers the digits 0x30-0x39 and also the bytes 0x3A-0x3F.
                boolean hasNumber = false;
                for (i=0; i < passcode.length; i++) {
                    if (passcode[i] >= 0x30 && passcode[i] < 0x40) {
                        hasNumber = true;
                        break;
                    }
                }
                // Set by any byte of 64 or above, which includes letters, or by any of the
                // punctuation ranges.
                boolean hasOthers = false;
                for (i=0; i < passcode.length; i++) {
                    int b = passcode[i];
                    if (b >= 64 || (b >= 32 && b <= 47) || (b >= 58 && b <= 64) || (b >= 91 && b <= 96)
                            || (b >= 123 && b <= 126)) {
                        hasOthers = true;
                        break;
                    }
                }
                // Tally: +1 for a byte in 0x30-0x3F, +1 for an other-class byte, +1 for a length
                // within bounds, and -1 for four identical bytes; only 3 passes. Earlier checks
                // already enforce length and the four-byte run, so the result depends on the two
                // classes. "!ab3#xyz" scores 3, while "!abc#xyz" has no byte in 0x30-0x3F, scores
                // 2, and gives passcode_error_030.
                int rule = 0;
                if (hasNumber) { rule++;}
                if (hasOthers) { rule++;}
                for (i=0; i < passcode.length-3; i++) {
                    if (passcode[i] == passcode[i+1] && passcode[i] == passcode[i+2] && passcode[i] == passcode[i+3]) {
                        rule--;
                        break;
                    }
                }
                if ((passcode.length >= minLength) && (passcode.length <= maxLength)) {
                    rule++;
                }
                if (rule == 3) {
                    return true;
                } else {
                    Toast.makeText(this, R.string.passcode_error_030, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return false;
    }

    /**
     * Logs the message and shows it as a short toast. It changes no state, so the caller decides
     * whether to reset or finish.
     */
    private void showError(String message) {
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText) + message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Required by the keypad callback interface; nothing is done when the text reaches its size
     * limits.
     */
    @Override
    public void maxTextSizeCallback() {

    }

    @Override
    public void minTextSizeCallback() {

    }

    /**
     * Reached from the external validator after onValidate, or called directly when no validator
     * exists. It returns verifiedKey and the mode with a SUCCESS code. The bundle argument is not
     * read.
     */
    @Override
    public void onSuccess(Bundle bundle) {
        Bundle result = new Bundle();
        result.putByteArray(emptyText, verifiedKey);
        result.putInt(emptyText, mode);
        finishWithResult(SmartOTPError.SUCCESS, FingerprintDesign.decode(emptyText), result);
    }

    /**
     * A validator rejection only shows the message. The activity stays open with its stored
     * entries and stage unchanged.
     */
    @Override
    public void onError(String s, Bundle bundle) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the keypad, and also from onBackPressed and onPause with a null intent, which is
     * not read. It reports CANCEL with a fresh bundle through finishWithResult.
     */
    @Override
    public void cancel(Intent intent) {
        Logger2.debug(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        this.finishWithResult(SmartOTPError.CANCEL, Constant.decode(emptyText), null);
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
    }

    /**
     * Receives one finished keypad entry: encrypted text, key and plain length. The entry is
     * ignored when the text is null or the length is not positive. If stage is outside 0 to 2,
     * nothing is stored but advanceFlow still runs.
     */
    @Override
    public void done(Intent intent) {
        String cipher = intent.getStringExtra(Constant.decode(emptyText));
        intent.getStringExtra(FingerprintDesign.decode(emptyText));
        byte[] key = intent.getByteArrayExtra(Constant.decode(emptyText));
        int blockSize = intent.getIntExtra(FingerprintDesign.decode(emptyText), 0);
        if (cipher != null && blockSize > 0) {
            if (stage == 0) {
                cipherA = cipher;
                keyA = key;
                lengthA = blockSize;
            } else if (stage == 1) {
                cipherB = cipher;
                keyB = key;
                lengthB = blockSize;
            } else if (stage == 2) {
                cipherC = cipher;
                keyC = key;
                lengthC = blockSize;
            }
            advanceFlow();
        }
    }

    /**
     * Decides what follows a stored entry. Mode 1 moves from stage 0 to 1 with the confirm prompt,
     * then verifies. Mode 2 verifies at stage 0. Mode 3 moves from 0 to 1 with the passcode prompt
     * and from 1 to 2 with the confirm prompt, then verifies once C is filled. Each step to a new
     * entry clears the keypad and dots before reopening.
     */
    private void advanceFlow() {
        if (mode == 1) {
            if (stage == 0) {
                stage = 1;
                resetAll();
                showHelpText(config.getConfirmHelpText());
                resetPinFields();
            } else if (stage == 1) {
                verifyPasscode();
            }
        } else if (mode == 2) {
            if (stage == 0) {
                verifyPasscode();
            }
        } else if (mode == 3) {
            if (stage == 2) {
                verifyPasscode();
            } else {
                stage++;
                resetAll();
                showHelpText(stage == 1 ? config.getPasscodeHelpText() : config.getConfirmHelpText());
                resetPinFields();
            }
        }
    }

    /**
     * Keypad key events drive the dot display and react only in layout mode 1. Type 0 is a typed
     * key, type 1 a delete and type 2 a clear-all.
     */
    @Override
    public void input(int type) {
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        Logger2.debug(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText) + type);
        if (layoutMode == 1) {
            if (type == 0) {
                if (enteredCount <= passcodeLength) {

                    // The count is raised first, because markDigitEntered fills the dot at index
                    // enteredCount-1.
                    enteredCount++;
                    markDigitEntered();
                    // Check length
                    if (passcodeLength == enteredCount) {
                        RaonHandler h = new RaonHandler(0, new PasscodeCallback(this));
                        h.sendEmptyMessage(1);
                    }
                }
                // delete
            } else if (type == 1) {
                if (enteredCount > 0) {
                    // The dot is cleared before the count drops, because clearDigits(false) uses
                    // index enteredCount-1: with 4 entered, dot 3 is cleared and then the count
                    // becomes 3.
                    clearDigits(false);
                    enteredCount--;
                }
                //  reset
            } else if (type == 2) {
                // Blanks the text and drawable of every dot and sets the count to 0.
                for (int k = 0; k < passcodeEditTexts.length; k++) {
                    passcodeEditTexts[k].setText(emptyText);
                    passcodeEditTexts[k].setBackgroundResource(getUncheckedDrawable());
                    enteredCount = 0;
                }
            }
        }
        Logger2.trace(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
    }

    /**
     * Handles an encrypted entry returned by a separately started keypad activity. Cancelled
     * results are dropped. Otherwise pendingStep picks which triple is filled and which field
     * shows the masked text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            if  (data != null) {
                data.getStringExtra(FingerprintDesign.decode(emptyText));
            }
            return;
        }

        Bundle bundle = data.getExtras();
        String cipherText = bundle.getString(Constant.decode(emptyText));
        String hidden = bundle.getString(FingerprintDesign.decode(emptyText));
        byte[] key = bundle.getByteArray(Constant.decode(emptyText));
        int padLen = bundle.getInt(FingerprintDesign.decode(emptyText), 0);

        if (pendingStep == 0) {
            secretText = cipherText;
            secretLength = padLen;
            secretBytes = key;
            secretField.setText(hidden);
        }
        else if (pendingStep == 1) {
            confirmText = cipherText;
            confirmLength = padLen;
            confirmBytes = key;
            confirmField.setText(hidden);
        }
        else if (pendingStep == 2) {
            resultText = cipherText;
            resultLength = padLen;
            resultBytes = key;
            resultField.setText(hidden);
        }
    }

    /**
     * Drawable for an empty PIN position, used by resets and deletes.
     */
    private int getUncheckedDrawable() {
        Logger2.trace(emptyText, Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        return R.drawable.passcode_pin_uncheck;
    }

    /**
     * Drawable for a filled PIN position, used by markDigitEntered.
     */
    private int getCheckedDrawable() {
        Logger2.trace(emptyText, FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        return R.drawable.passcode_pin_check;
    }

    /**
     * Marks the dot for the newest key. After the third key press, enteredCount is 3 and dot index
     * 2 is filled: its text is set, its tag becomes true and it gets the checked drawable.
     */
    private void markDigitEntered() {
        Logger2.trace(emptyText,Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        int i = enteredCount-1;
        EditText target = passcodeEditTexts[i];
        if (target != null) {
            target.setText(Constant.decode(emptyText));
            passcodeEditTexts[i].setTag(true);
            passcodeEditTexts[i].setBackgroundResource(getCheckedDrawable());
        }
        Logger2.trace(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
    }

    /**
     * With all true, every dot gets tag false and the unchecked drawable, but its text is kept;
     * resetPinFields blanks the text. With all false, only the dot at enteredCount-1 is cleared,
     * so the call must come before the count is lowered.
     */
    private void clearDigits(boolean all) {
        Logger2.trace(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        Logger2.debug(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText) + all);
        if (all) {
            Logger2.debug(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
            for (int i = 0; i < passcodeEditTexts.length; i++) {
                EditText target = passcodeEditTexts[i];
                if (target != null) {
                    target.setTag(false);
                    passcodeEditTexts[i].setBackgroundResource(getUncheckedDrawable());
                }
            }
            Logger2.trace(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        }
        else {
            int i = enteredCount-1;
            EditText target = passcodeEditTexts[i];
            if (target != null) {
                target.setTag(false);
                passcodeEditTexts[i].setBackgroundResource(getUncheckedDrawable());
            }
            Logger2.trace(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        }
    }

    /**
     * Inflates one pin item per position into layoutPinItems and keeps each item's EditText in
     * passcodeEditTexts. Without that container, it logs and leaves the array null.
     */
    private void initPinItems() {
        Logger2.trace(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        LinearLayout passcodeLayout= (LinearLayout)findViewById(R.id.layoutPinItems);
        if (passcodeLayout == null) {
            Logger2.warn(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
            Logger2.trace(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(FingerprintDesign.decode(emptyText));
        passcodeEditTexts = new EditText[passcodeLength];
        for (int i=0; i < passcodeLength ; i++) {

            View itemView = inflater.inflate(R.layout.layout_motp_pin_item, null);
            EditText pinItem = itemView.findViewById(R.id.editPinItem);
            passcodeEditTexts[i] = pinItem;

            passcodeLayout.addView(itemView);
        }
        Logger2.trace(emptyText,Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
    }

    /**
     * super finishes the activity, and cancel then reports CANCEL. With a receiver present, the
     * finished flag is set there, so the later onPause does not send a second cancel.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger2.debug(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        cancel(null);
    }


    /**
     * Any pause that happens before a result is sent ends the flow through cancel, whether the
     * user leaves or another window covers the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger2.debug(emptyText,FingerprintDesign.decode(emptyText),Constant.decode(emptyText));
        // 결과 없이 화면을 벗어나면 취소 처리
        if (!this.finished) {
            this.cancel(null);
        }
    }


    /**
     * Asks the keypad to lay itself out again for the new orientation. This needs keypadCtrl to
     * have been created by startKeypad.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.debug(emptyText,Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        keypadCtrl.showKeypad_changeOrientation();
    }


    /**
     * Clears the keypad's typed data, the entry count and all dot drawables. It is used between
     * entries and before a retry. The stored cipher slots are left as they are.
     */
    public void resetAll() {
        Logger2.trace(emptyText,Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
        keypadCtrl.clearAllData();
        enteredCount = 0;
        clearDigits(true);
        Logger2.trace(emptyText,Constant.decode(emptyText),FingerprintDesign.decode(emptyText));
    }
}
