/*
 * Collects a passcode through secure on-screen keypads and reports the outcome to a caller through
 * a ResultReceiver. The integer mode read from the launching intent picks the layout and the flow:
 * 1 uses the new and re-enter fields, 2 uses only the current field, and 3 uses all three. Each
 * keypad hands its entry back through done() as cipher text, a per-entry secure key and a plain
 * length, stored per field index. submitPasscode later decrypts those with TransKeyCipher,
 * compares them, checks passcode rules or verifies through KeyDeriver, and ends through
 * sendResult. The field activeIndex ties clicks, back presses and keypad callbacks to one of three
 * keypad slots, while resultSent keeps onPause from sending a CANCEL after a real result.
 */
package com.priretec.onepass.motp.authnr.passcode.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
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

import com.priretec.onepass.motp.authnr.KeyDeriver;
import com.priretec.onepass.motp.authnr.passcode.AuthnrPasscodeManager;
import com.priretec.onepass.motp.authnr.passcode.ui.api.PasscodeDesign;
import com.priretec.onepass.motp.callback.ISmartOTPPasscodeValidateResultCallback;
import com.priretec.onepass.motp.callback.ISmartOTPValidator;
import com.priretec.onepass.motp.common.ByteWiper;
import com.priretec.onepass.motp.common.Constant;
import com.priretec.onepass.motp.common.Logger2;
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
 * 비밀번호 입력창
 */
public class AuthnrPasscodeActivity extends Activity implements View.OnClickListener, ISmartOTPPasscodeValidateResultCallback,
        ITransKeyActionListener, ITransKeyActionListenerEx, ITransKeyCallbackListener {
    /*
     * 인덱스 0(입력된 비밀번호), 1(신규 비밀번호), 2(기입된 비밀번호 확인)
     */
    EditText[] passcodeInputs = new EditText[3];
    /**
     * Per-field scroll and key-layout views, indexed like passcodeInputs and tagged with that
     * index in bindViews so onClick can map a tapped view back to its field.
     */
    ViewGroup[] keypadScrolls = new ViewGroup[3];
    ViewGroup[] keypadLayouts = new ViewGroup[3];
    private EditText passcodeField = null;
    private EditText secondField = null;
    private EditText thirdField = null;
    private View okButton = null;
    private TextView messageView;
    /**
     * Read from the intent extras; 1, 2 and 3 select the layout and the branch taken in
     * submitPasscode. It stays -1 when no extras arrive, and then onCreate chooses no layout.
     */
    private int mode = -1;
    private final String placeholder = "";
    private int lastFocus = -1;
    private String pendingPasscode = null;
    /**
     * currentKey, newKey and reenterKey are copies of the secure keys that done() receives for
     * fields 0, 1 and 2. submitPasscode loads each one into the cipher before decrypting the
     * matching cipher text. A key is wiped when a new entry replaces it or when its field is
     * refocused.
     */
    private byte[] currentKey;
    private byte[] newKey;
    private byte[] reenterKey;
    /**
     * Maps field index 0, 1, 2 to its container layout; used for view lookups in bindViews and for
     * giving focus in focusInput.
     */
    static final int[] inputLayoutIds = {R.id.inputlayout01, R.id.inputlayout02, R.id.inputlayout03};

    /**
     * Plain-text lengths reported by the keypad, used to size the decrypt buffers.
     * clearStoredPasscode sets them to -1, and submitPasscode treats any value of zero or less as
     * no entry.
     */
    private int currentPasscodeLength;
    private int newPasscodeLength;
    private int reenterLength;

    /**
     * Cipher text of each field as returned by the keypad; null after clearStoredPasscode, which
     * submitPasscode reports as a missing entry.
     */
    private String currentPasscode;
    private String newPasscode;
    private String reenterPasscode;

    /**
     * Read by sendDecryptedPasscode, which compares these two entries as strings before decrypting
     * the confirm entry.
     */
    private String newPasscodeEntry = placeholder;
    private String confirmPasscodeEntry = placeholder;
    /**
     * Defaults of 8 and 16; readIntentExtras replaces both with the values from
     * AuthnrPasscodeManager before any keypad or rule check uses them.
     */
    private int minPasscodeLength = 8;
    private int maxPasscodeLength = 16;
    /**
     * Supplies the three layout ids, the label and hint texts, and optional extra keypad
     * parameters merged into every keypad intent.
     */
    private PasscodeDesign passcodeView;
    private byte[] pendingBuffer;
    private String requestId;
    private int confirmLength;
    private byte[] passcodeKey;
    private int passcodeLengthLimit;
    private byte[] confirmKey;
    // Result Receiver
    private ResultReceiver resultReceiver = null;
    private String callerTag;
    /**
     * Set just before the result is sent so that the onPause following finish() does not report a
     * second, CANCEL result.
     */
    private boolean resultSent = false;
    /**
     * Limit compared with the failure count returned by verification; it is 0 when the intent has
     * no extras.
     */
    private int maxAttempts = 0;
    // Mobile TransKey Settings
    private TransKeyCtrl[] keypadControllers = null;
    /**
     * Index of the field whose keypad is in use; -1 until onCreate sets it from the mode, and
     * updated by onClick and selectInput.
     */
    private int activeIndex = -1;
    /**
     * Built in bindViews with the request id; its verify call returns the number of failed
     * attempts, and 0 means the passcode matched.
     */
    private KeyDeriver passcodeVerifier;

    AuthnrPasscodeManager passcodeManager;

    /**
     * Plain bytes of an accepted new passcode, held in mode 1 between submitPasscode and
     * onSuccess, which puts them in the result.
     */
    private byte[] validatedPasscode;

    /**
     * True only while a keypad is being closed from code (back press, or OK in mode 2), so that
     * done() in mode 2 does not submit by itself during that close.
     */
    private boolean closingKeypad = false;

    private int spareValue;

    /**
     * Order matters: readIntentExtras must run first because the mode and the design object choose
     * the layout. bindViews must run before setupInputs because it creates the keypad slot array
     * that setupKeypad fills. selectInput runs last so the starting field's keypad opens on a
     * ready screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));

        readIntentExtras();
        // Registration starts on the new-passcode field (index 1); authentication and change start
        // on the current-passcode field (index 0).
        if (this.mode == 1) {
            setContentView(this.passcodeView.getRegLayoutResID());
            activeIndex = 1;
        } else if (this.mode == 2) {
            setContentView(this.passcodeView.getAuthLayoutResID());
            activeIndex = 0;
        } else if (this.mode == 3) {
            setContentView(this.passcodeView.getChangeLayoutResID());
            activeIndex = 0;
        }

        logInitState();
        bindViews();

        // The value 5 becomes the show mode of every keypad intent.
        setupInputs(5);

        selectInput(activeIndex);
        Logger2.debug(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));
    }

    /**
     * A missing extras bundle leaves requestId and callerTag null, maxAttempts 0, mode -1 and no
     * receiver. The design object and the length limits are loaded either way.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.requestId = extras.getString("");
            this.callerTag = extras.getString("");
            this.maxAttempts = extras.getInt("");
            this.mode = extras.getInt("");
            this.resultReceiver = getIntent().getParcelableExtra("");
        }

        this.passcodeView = PasscodeDesign.getInstance(this);

        this.passcodeManager = AuthnrPasscodeManager.getInstance();

        // These limits feed the keypad length settings, the label and error texts, and
        // validatePasscodeRules.
        minPasscodeLength = this.passcodeManager.getMinLength();
        maxPasscodeLength = this.passcodeManager.getMaxLength();

        Logger2.debug(placeholder, KeyDeriver.decode(placeholder), new StringBuilder().insert(0,
                Constant.decode(placeholder)).append(this.requestId).toString());
        Logger2.debug(placeholder, KeyDeriver.decode(placeholder), new StringBuilder().insert(0,
                Constant.decode(placeholder)).append(this.callerTag).toString());
        Logger2.debug(placeholder, KeyDeriver.decode(placeholder), new StringBuilder().insert(0,
                Constant.decode(placeholder)).append(this.maxAttempts).toString());
        Logger2.debug(placeholder, KeyDeriver.decode(placeholder), new StringBuilder().insert(0,
                Constant.decode(placeholder)).append(this.resultReceiver != null).toString());
    }

    /**
     * Configures one keypad per field that exists in the layout and is used by the mode: field 0
     * for modes 2 and 3, fields 1 and 2 for modes 1 and 3. Every keypad gets keyboard type 4,
     * maxPasscodeLength as its cap, key rearranging on, the shared container and balloon views,
     * and no caps-lock button.
     */
    private void setupInputs(int keypadType) {

        // inputlayout01
        if (findViewById(R.id.inputlayout01) != null) {
            if (this.mode == 2 || this.mode == 3) {
                setupKeypad(0, keypadType, 4, this.passcodeView.getPassCodeLabelMessage(),
                        this.passcodeView.getPassCodeHintMessage(), maxPasscodeLength, String.format(
                        getString(R.string.passcode_max_passcode), maxPasscodeLength),
                        5, true, (FrameLayout) findViewById(R.id.keypadContainer),
                        (EditText) findViewById(R.id.inputlayout01).findViewById(R.id.editText),
                        (HorizontalScrollView) findViewById(R.id.inputlayout01).findViewById(R.id.keyscroll),
                        (LinearLayout) findViewById(R.id.inputlayout01).findViewById(R.id.keylayout),
                        (ImageButton) findViewById(R.id.inputlayout01).findViewById(R.id.clearall),
                        (RelativeLayout) findViewById(R.id.keypadBallon), null, false);
            }
        }
        // inputlayout02
        if (findViewById(R.id.inputlayout02) != null) {
            if (this.mode == 1 || this.mode == 3) {

                // The new-passcode label and hint are format strings filled with
                // minPasscodeLength, so the user sees the required minimum.
                setupKeypad(1, keypadType, 4, String.format(
                        this.passcodeView.getPassCodeNewLabelMessage(), minPasscodeLength), String.format(
                        getString(R.string.passcode_hint_newpasscode), minPasscodeLength),
                        maxPasscodeLength, String.format(getString(R.string.passcode_max_passcode),
                        maxPasscodeLength), 5, true,
                        (FrameLayout) findViewById(R.id.keypadContainer),
                        (EditText) findViewById(R.id.inputlayout02).findViewById(R.id.editText),
                        (HorizontalScrollView) findViewById(R.id.inputlayout02).findViewById(R.id.keyscroll),
                        (LinearLayout) findViewById(R.id.inputlayout02).findViewById(R.id.keylayout),
                        (ImageButton) findViewById(R.id.inputlayout02).findViewById(R.id.clearall),
                        (RelativeLayout) findViewById(R.id.keypadBallon), null, false);
            }
        }
        // inputlayout03
        if (findViewById(R.id.inputlayout03) != null) {
            if (this.mode == 1 || this.mode == 3) {

                setupKeypad(2, keypadType, 4, this.passcodeView.getPassCodeReNewLabelMessage(),
                        this.passcodeView.getPassCodeReNewHintMessage(), maxPasscodeLength, String.format(
                        getString(R.string.passcode_max_passcode), maxPasscodeLength),
                        5, true, (FrameLayout) findViewById(R.id.keypadContainer),
                        (EditText) findViewById(R.id.inputlayout03).findViewById(R.id.editText),
                        (HorizontalScrollView) findViewById(R.id.inputlayout03).findViewById(R.id.keyscroll),
                        (LinearLayout) findViewById(R.id.inputlayout03).findViewById(R.id.keylayout),
                        (ImageButton) findViewById(R.id.inputlayout03).findViewById(R.id.clearall),
                        (RelativeLayout) findViewById(R.id.keypadBallon), null, false);
            }
        }
    }

    /**
     * The OK button is optional in a layout, but the close button is looked up and used without a
     * check. The loop skips fields whose layout is absent, which leaves null entries in the view
     * arrays for that index.
     */
    private void bindViews() {
        this.okButton = findViewById(R.id.btnOK);
        if (this.okButton != null) {
            this.okButton.setOnClickListener(this);
        }

        ImageButton btnClose = (ImageButton) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        this.messageView = (TextView) findViewById(R.id.txtMessage);

        // Built here because requestId is only known after readIntentExtras has run.
        this.passcodeVerifier = new KeyDeriver(this.requestId, 4, this);

        // Three slots, one per field index; setupKeypad creates a controller only for the fields
        // that the mode configures.
        keypadControllers = new TransKeyCtrl[3];
        for (int i = 0; i < passcodeInputs.length; i++) {
            if (findViewById(inputLayoutIds[i]) != null) {
                this.passcodeInputs[i] = (EditText) findViewById(inputLayoutIds[i]).findViewById(R.id.editText);
                this.passcodeInputs[i].setOnClickListener(this);
                // The Integer tag on each of the three views is what onClick reads to learn which
                // field was tapped.
                this.passcodeInputs[i].setTag(Integer.valueOf(i));

                this.keypadScrolls[i] = (ViewGroup) findViewById(inputLayoutIds[i]).findViewById(R.id.keyscroll);
                this.keypadScrolls[i].setOnClickListener(this);
                this.keypadScrolls[i].setTag(Integer.valueOf(i));

                this.keypadLayouts[i] = (ViewGroup) findViewById(inputLayoutIds[i]).findViewById(R.id.keylayout);
                this.keypadLayouts[i].setOnClickListener(this);
                this.keypadLayouts[i].setTag(Integer.valueOf(i));
            }
        }
    }

    private void logInitState() {
        Logger2.debug(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));
        Logger2.debug(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));
    }

    // TransKey 키패드 Intent 생성
    public Intent createTransKeyIntent(int showMode, int keyboardType, String keypadTitle, String hintMessage,
                                       int maxLength, String maxLengthMessage, int keyloc, int keySize, boolean isShowInputCount) {
        // Each keypad is configured through an intent aimed at TransKeyActivity; TransKeyCtrl.init
        // later reads its settings from it.
        Intent intent = new Intent(getApplicationContext(), TransKeyActivity.class);
        // The design's extra parameters go in first, so the fixed settings put afterwards replace
        // any entry with the same key.
        if (this.passcodeView.getMTKParams() != null) {
            intent.putExtras(this.passcodeView.getMTKParams());
        }

        // Common TransKey Settings
        intent.putExtra(KeyDeriver.decode(placeholder), showMode);
        intent.putExtra(Constant.decode(placeholder), keyboardType);
        intent.putExtra(KeyDeriver.decode(placeholder), keypadTitle);
        intent.putExtra(Constant.decode(placeholder), false);
        intent.putExtra(KeyDeriver.decode(placeholder), maxLength);
        intent.putExtra(Constant.decode(placeholder), maxLengthMessage);
        intent.putExtra(KeyDeriver.decode(placeholder), 1);
        intent.putExtra(Constant.decode(placeholder),
                new byte[]{});
        intent.putExtra(KeyDeriver.decode(placeholder), hintMessage);
        intent.putExtra(Constant.decode(placeholder), 0);
        intent.putExtra(KeyDeriver.decode(placeholder), true);
        intent.putExtra(Constant.decode(placeholder), keySize);
        intent.putExtra(KeyDeriver.decode(placeholder), false);
        intent.putExtra(Constant.decode(placeholder),
                KeyDeriver.decode(placeholder));

        intent.putExtra(Constant.decode(placeholder), true);
        intent.putExtra(KeyDeriver.decode(placeholder), true);
        intent.putExtra(Constant.decode(placeholder), false);
        intent.putExtra(KeyDeriver.decode(placeholder), 6);
        intent.putExtra(Constant.decode(placeholder), true);
        intent.putExtra(KeyDeriver.decode(placeholder), isShowInputCount);
        intent.putExtra(Constant.decode(placeholder), false);
        intent.putExtra(KeyDeriver.decode(placeholder), false);
        intent.putExtra(Constant.decode(placeholder), false);
        intent.putExtra(KeyDeriver.decode(placeholder), true);
        intent.putExtra(Constant.decode(placeholder), true);
        intent.putExtra(KeyDeriver.decode(placeholder), 1.0f);
        intent.putExtra(Constant.decode(placeholder), 0.44f);
        intent.putExtra(KeyDeriver.decode(placeholder), false);
        intent.putExtra(Constant.decode(placeholder), false);
        intent.putExtra(KeyDeriver.decode(placeholder), Constant.decode(
                placeholder));

        return intent;
    }

    /**
     * 입력칸별 TransKey 키패드 설정
     */
    public void setupKeypad(int inputNum, int showMode, int keyboardType, String keypadTitle, String hintMessage,
                            int maxLength, String maxLengthMessage, int keySize, boolean reArrangeKeapad,
                            FrameLayout keypadContainer, EditText editText, HorizontalScrollView keyscroll, LinearLayout keylayout,
                            ImageButton clearall, RelativeLayout keypadBallon, ImageView capsLockButton, boolean isShowInputCount) {
        // A controller is created once per field and reused if this runs again for the same index.
        // The activity registers itself as every listener, so all keypads report to the same
        // callbacks and done() uses activeIndex to tell which field finished.
        if (this.keypadControllers[inputNum] == null) {
            this.keypadControllers[inputNum] = new TransKeyCtrl(this);
        }

        // 1. 패드창세팅
        Intent intent = createTransKeyIntent(showMode, keyboardType, keypadTitle, hintMessage, maxLength,
                maxLengthMessage, keySize, 40, isShowInputCount);
        // 2. inputtype별 추가옵션 설정.
        if (inputNum == 1 || inputNum == 2) {
            // The new and re-enter fields get two flags plus the minimum and maximum passcode
            // lengths, so the keypad itself can enforce the range and call minTextSizeCallback or
            // maxTextSizeCallback.
            intent.putExtra(Constant.decode(placeholder), true);
            intent.putExtra(KeyDeriver.decode(placeholder), true);
            intent.putExtra(Constant.decode(placeholder), minPasscodeLength);
            intent.putExtra(KeyDeriver.decode(placeholder), this.maxPasscodeLength);
        } else if (inputNum == 0) {
            // The current-passcode field gets its own flag and an integer setting of 1 in place of
            // the length range.
            intent.putExtra(Constant.decode(placeholder), true);
            intent.putExtra(KeyDeriver.decode(placeholder), 1);
            // 3. inputtype별(keypadView는 전역변수를 활용하는것이 아니라 (findViewById() 를 사용하여 패드별 정보를 따로 전달해주고 있음.) 적용.
        }
        // Binds this controller to the views of the given field; the views come from findViewById
        // per field rather than from the activity's fields.
        this.keypadControllers[inputNum].init(intent, keypadContainer, editText, keyscroll, keylayout, clearall,
                keypadBallon, capsLockButton);
        this.keypadControllers[inputNum].setReArrangeKeapad(reArrangeKeapad);
        this.keypadControllers[inputNum].setTransKeyListener(this);
        this.keypadControllers[inputNum].setTransKeyListenerEx(this);
        this.keypadControllers[inputNum].setTransKeyListenerCallback(this);
    }

    /**
     * A negative index, such as the -1 left when the mode was not recognised, returns before any
     * keypad is touched.
     */
    private void focusInput(int inputIndex) {
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(placeholder));
        Logger2.debug(placeholder, Constant.decode(placeholder), new StringBuilder().insert(0,
                KeyDeriver.decode(placeholder)).append(inputIndex).toString());

        if (inputIndex < 0) {
            return;
        }
        // 이전 입력값 초기화 후 키패드 표시
        clearStoredPasscode(inputIndex);
        // Clearing first means a reopened field always starts empty and its old secure key is
        // wiped before a new entry arrives.
        this.keypadControllers[inputIndex].showKeypad(5);
        if (findViewById(inputLayoutIds[inputIndex]) != null) {
            findViewById(inputLayoutIds[inputIndex]).setFocusable(true);
            findViewById(inputLayoutIds[inputIndex]).setFocusableInTouchMode(true);
            findViewById(inputLayoutIds[inputIndex]).requestFocus();
        }
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(placeholder));
    }

    /**
     * With no receiver the method only logs and returns, so the screen stays open and resultSent
     * stays false. Otherwise the code, the message and the mode are added to the bundle (a new one
     * when data is null), the receiver is called and the activity finishes.
     */
    void sendResult(int resultCode, String message, Bundle data) {
        Logger2.info(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));
        if (this.resultReceiver == null) {
            Logger2.error(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));
            Logger2.debug(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));
            return;
        }
        if (data == null) {
            data = new Bundle();
        }
        data.putInt("", resultCode);
        data.putString("", message);
        data.putInt("", this.mode);

        // Set before send and finish so the onPause that finish() brings on sees a result already
        // sent.
        this.resultSent = true;
        this.resultReceiver.send(resultCode, data);
        finish();
        Logger2.info(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));
    }

    /**
     * An open keypad is closed first, and only a back press with no keypad showing cancels the
     * whole entry. closingKeypad stays true during the close so a done() delivered then does not
     * submit in mode 2.
     */
    @Override
    public void onBackPressed() {
        Logger2.debug(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));
        if (this.activeIndex >= 0 && this.keypadControllers[this.activeIndex].isShown()) {
            this.closingKeypad = true;
            this.keypadControllers[this.activeIndex].finishTransKey(true);
            this.closingKeypad = false;
        } else {
            cancelEntry();
        }
    }

    @Override
    protected void onPause() {
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(placeholder));
        super.onPause();
        // Turns off the transition animation when the screen pauses or closes.
        overridePendingTransition(0, 0);

        // 결과값을 보내지 않고 화면이 종료될때 CANCEL 용으로 사용
        if (!this.resultSent) {
            // Any pause before a result, such as leaving the screen, reports CANCEL and finishes
            // through sendResult.
            cancelEntry();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.keypadControllers[this.activeIndex] != null) {
            // Asks the keypad of the active field to redraw for the new orientation.
            this.keypadControllers[this.activeIndex].showKeypad_changeOrientation(); // 수평회전
        }
    }

    /**
     * Returns false whenever it shows an error or sends a failure result, and true when it reaches
     * the end. That includes a success already sent and a hand-off to an external validator whose
     * answer comes later.
     */
    private boolean submitPasscode() {
        Logger2.debug(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));
        Bundle data = new Bundle();
        data.putInt("", this.mode);
        boolean flag;
        /**************************************************************************/
        /* Passcode 등록 */
        /**************************************************************************/
        if (this.mode == 1) {
            // Entries are checked in field order, so the first missing one decides the message; a
            // length of -1 from clearStoredPasscode counts as missing.
            if (TextUtils.isEmpty(this.newPasscode) || this.newPasscodeLength <= 0) {
                showError(String.format(getString(R.string.passcode_error_min), minPasscodeLength));
                return false;
            }
            if (TextUtils.isEmpty(this.reenterPasscode) || this.reenterLength <= 0) {
                showError(getString(R.string.passcode_error_034));
                return false;
            }
            // Buffers are sized to the plain lengths the keypad reported; getDecryptCipherData
            // fills them and returns false on failure.
            byte[] newPasscodeBuffer = new byte[this.newPasscodeLength];
            byte[] reenterPasscodeBuffer = new byte[this.reenterLength];

            // One cipher object serves both fields; setSecureKey swaps in each field's own key
            // before its text is decrypted.
            TransKeyCipher cipher = new TransKeyCipher(KeyDeriver.decode(placeholder));
            cipher.setSecureKey(this.newKey);
            flag = cipher.getDecryptCipherData(this.newPasscode, newPasscodeBuffer);
            if (!flag) {
                Logger2.error(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                        placeholder));
                sendResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, Constant.decode(
                        placeholder), data);
                return false;
            }
            cipher.setSecureKey(this.reenterKey);
            flag = cipher.getDecryptCipherData(this.reenterPasscode, reenterPasscodeBuffer);
            if (!flag) {
                Logger2.error(placeholder, KeyDeriver.decode(placeholder), Constant.decode(placeholder));
                sendResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, KeyDeriver.decode(placeholder),
                        data);
                return false;
            }
            // byte 값을 비교함
            if (!ByteWiper.isEqual(newPasscodeBuffer, reenterPasscodeBuffer)) {
                // New and re-entered passcodes are compared as decrypted bytes, because each entry
                // was encrypted under a different key.
                showError(getString(R.string.passcode_error_004));
                return false;
            }

            ISmartOTPValidator passcodeValidator = this.passcodeManager.getPasscodeValidator();
            if (passcodeValidator == null) {

                flag = validatePasscodeRules(newPasscodeBuffer, minPasscodeLength, maxPasscodeLength);

                if (!flag) // if not OK.
                {
                    return flag;
                }
                // save key
                this.validatedPasscode = newPasscodeBuffer;

                // It's used in #onSuccess()
                onSuccess(null);
            } else {
                // save key
                this.validatedPasscode = newPasscodeBuffer;
                // validatedPasscode is stored before the validator runs, because the validator
                // reports back through onSuccess on this activity and onSuccess sends those bytes.
                // A failure comes back through onError, which only shows the message.
                passcodeValidator.onValidate(newPasscodeBuffer, this);
            }
        }
        /**************************************************************************/
        /* Passcode 인증 */
        /**************************************************************************/
        else if (this.mode == 2) {
            // Authentication needs only field 0; its decrypted bytes go to the verifier and, on a
            // match, into the result.
            if (TextUtils.isEmpty(this.currentPasscode) || this.currentPasscodeLength <= 0) {
                showError(getString(R.string.passcode_error_007));
                return false;
            }
            byte[] currentPasscodeBuffer = new byte[this.currentPasscodeLength];

            TransKeyCipher cipher = new TransKeyCipher(Constant.decode(placeholder));
            cipher.setSecureKey(this.currentKey);
            flag = cipher.getDecryptCipherData(this.currentPasscode, currentPasscodeBuffer);
            if (!flag) {
                Logger2.error(placeholder, KeyDeriver.decode(placeholder), Constant.decode(
                        placeholder));
                sendResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, KeyDeriver.decode(placeholder),
                        data);
                return false;
            }
            // Starts at -1, but every exception path returns, so only a value from verify is ever
            // tested below.
            int failCount = -1;
            try {
                failCount = verifyPasscodeRemote(currentPasscodeBuffer);
            } catch (SmartOTPException e) {
                Logger2.error(placeholder, Constant.decode(placeholder),
                        new StringBuilder().insert(0, KeyDeriver.decode(placeholder)).append(e.getMessage()).toString());

                sendResult(e.getCode(), e.getMessage(), null);

                return false;
            }

            // 정상일 경우에만
            if (failCount == 0) {
                // Only a failure count of 0 counts as success, and the plain passcode bytes go
                // back to the caller in the bundle.
                data.putByteArray("", currentPasscodeBuffer);
                sendResult(SmartOTPError.SUCCESS, Constant.decode(placeholder), data);
            } else {
                // Example with maxAttempts 5: a count of 5 sends ERROR_LOGIN_FAIL and closes the
                // screen, while a count of 3 shows the remaining-tries message and reopens field
                // 0, which clears the old entry.
                if (failCount >= maxAttempts) {
                    sendResult(SmartOTPError.ERROR_LOGIN_FAIL, KeyDeriver.decode(
                            placeholder), data);
                } else {
                    // The format string gets maxAttempts, failCount and maxAttempts again, in that
                    // order.
                    showError(String.format(getString(R.string.str_tryover_count), maxAttempts, failCount, maxAttempts));
                    selectInput(activeIndex);
                    Logger2.debug(placeholder, Constant.decode(placeholder),
                            KeyDeriver.decode(placeholder));
                }
                return false;
            }
        }
        /**************************************************************************/
        /* Passcode 재등록 */
        /**************************************************************************/
        else if (this.mode == 3) {
            // A password change needs all three entries, checked in field order before any
            // decryption.
            if (TextUtils.isEmpty(this.currentPasscode) || this.currentPasscodeLength <= 0) {
                showError(getString(R.string.passcode_error_007));
                Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                        placeholder));
                return false;
            }
            if (TextUtils.isEmpty(this.newPasscode) || this.newPasscodeLength <= 0) {
                showError(getString(R.string.passcode_error_021));
                Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                        placeholder));
                return false;
            }
            if (TextUtils.isEmpty(this.reenterPasscode) || this.reenterLength <= 0) {
                showError(getString(R.string.passcode_error_034));
                Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                        placeholder));
                return false;
            }

            byte[] currentPasscodeBuffer = new byte[this.currentPasscodeLength];
            byte[] newPasscodeBuffer = new byte[this.newPasscodeLength];
            byte[] reenterPasscodeBuffer = new byte[this.reenterLength];

            TransKeyCipher cipher = new TransKeyCipher(Constant.decode(placeholder));
            cipher.setSecureKey(this.currentKey);
            flag = cipher.getDecryptCipherData(this.currentPasscode, currentPasscodeBuffer);
            if (!flag) {
                Logger2.error(placeholder, KeyDeriver.decode(placeholder), Constant.decode(
                        placeholder));
                sendResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, KeyDeriver.decode(placeholder),
                        data);
                return false;
            }
            cipher.setSecureKey(this.newKey);
            flag = cipher.getDecryptCipherData(this.newPasscode, newPasscodeBuffer);
            if (!flag) {
                Logger2.error(placeholder, Constant.decode(placeholder),
                        KeyDeriver.decode(placeholder));
                sendResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, Constant.decode(
                        placeholder), data);
                return false;
            }
            cipher.setSecureKey(this.reenterKey);
            flag = cipher.getDecryptCipherData(this.reenterPasscode, reenterPasscodeBuffer);
            if (!flag) {
                Logger2.error(placeholder, KeyDeriver.decode(placeholder),
                        Constant.decode(placeholder));
                sendResult(SmartOTPError.ERROR_PASSCODE_MTKDECRYPT, KeyDeriver.decode(placeholder),
                        data);
                return false;
            }
            // 현 패스코드를 인증로직을 태운다.
            int failCount = -1;
            // The current passcode is verified before the new one is compared with its re-entry,
            // so a wrong current passcode is reported first and costs an attempt.
            try {
                failCount = verifyPasscodeRemote(currentPasscodeBuffer);
            } catch (SmartOTPException e) {
                Logger2.error(placeholder, Constant.decode(placeholder),
                        new StringBuilder().insert(0, KeyDeriver.decode(placeholder)).append(e.getMessage()).toString());

                sendResult(e.getCode(), e.getMessage(), null);

                return false;
            }

            // 현패스코드 인증 오류가 있으면
            if (failCount > 0) {
                // Any positive count shows the message with the count and the limit, and reaching
                // the limit also sends ERROR_LOGIN_FAIL. Below the limit the entries stay in place
                // and no field is reopened, unlike mode 2.
                showError(String.format(getString(R.string.passcode_error_022), failCount, maxAttempts));
                if (failCount >= maxAttempts) {
                    sendResult(SmartOTPError.ERROR_LOGIN_FAIL, Constant.decode(
                            placeholder), data);
                }
                Logger2.debug(placeholder, KeyDeriver.decode(placeholder),
                        Constant.decode(placeholder));
                return false;
            }
            // byte값을 비교함
            if (!ByteWiper.isEqual(newPasscodeBuffer, reenterPasscodeBuffer)) {
                showError(getString(R.string.passcode_error_004));
                Logger2.debug(placeholder, KeyDeriver.decode(placeholder),
                        Constant.decode(placeholder));
                return false;
            }

            ISmartOTPValidator passcodeValidator = this.passcodeManager.getPasscodeValidator();
            if (passcodeValidator == null) {
                flag = validatePasscodeRules(newPasscodeBuffer, minPasscodeLength, maxPasscodeLength);
                if (!flag) {
                    return flag;
                }
                // A successful change returns both the new and the current passcode bytes in the
                // same bundle.
                data.putByteArray("", newPasscodeBuffer);
                data.putByteArray("", currentPasscodeBuffer);
                sendResult(SmartOTPError.SUCCESS, KeyDeriver.decode(placeholder), data);
            } else {
                // With an external validator, the bundle and both buffers go to a
                // PasscodeValidateCallback rather than to this activity, so mode 3 results do not
                // pass through onSuccess.
                passcodeValidator.onValidate(newPasscodeBuffer, new PasscodeValidateCallback(this, data,
                        currentPasscodeBuffer, newPasscodeBuffer));
            }
        }
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                placeholder));
        return true;
    }

    /**
     * Delegates to passcodeVerifier.verify with the constant 4 and returns its failure count
     * unchanged. A SmartOTPException propagates to submitPasscode, which forwards its code and
     * message as the result.
     */
    private int verifyPasscodeRemote(byte[] pincode) throws SmartOTPException {
        Logger2.debug(placeholder, Constant.decode(placeholder),
                KeyDeriver.decode(placeholder));
        int failCount = this.passcodeVerifier.verify(pincode, 4);
        Logger2.debug(placeholder, Constant.decode(placeholder),
                new StringBuilder().insert(0, KeyDeriver.decode(placeholder)).append(failCount).toString());

        return failCount;
    }

    /**
     * Mode 1 compares the new and confirm entries as cipher strings, ignoring case, then decrypts
     * the confirm entry with confirmKey and confirmLength. Mode 2 decrypts pendingPasscode with
     * passcodeKey and passcodeLengthLimit. A failed decrypt or an exception returns without any
     * result, while success sends the bytes with SUCCESS.
     */
    private void sendDecryptedPasscode() {
        String currentEntry = null;
        byte[] currentKey = null;
        int decryptLength = 0;
        if (this.mode == 1) {
            if (this.newPasscodeEntry == null || this.confirmPasscodeEntry == null || this.newPasscodeEntry.isEmpty() ||
                    this.confirmPasscodeEntry.isEmpty()) {
                showError(getString(R.string.passcode_error_007));
                return;
            }
            if (!this.confirmPasscodeEntry.equalsIgnoreCase(this.newPasscodeEntry)) {
                showError(getString(R.string.passcode_error_004));
                return;
            }
            currentKey = this.confirmKey;
            currentEntry = this.confirmPasscodeEntry;
            decryptLength = this.confirmLength;
        } else if (this.mode == 2) {
            if (this.pendingPasscode == null || this.pendingPasscode.isEmpty()) {
                showError(getString(R.string.passcode_error_007));
                return;
            }
            currentKey = this.passcodeKey;
            currentEntry = this.pendingPasscode;
            decryptLength = this.passcodeLengthLimit;
        }

        byte[] passcodeBuffer = new byte[decryptLength];
        try {
            TransKeyCipher cipher = new TransKeyCipher(Constant.decode(placeholder));
            cipher.setSecureKey(currentKey);
            if (!cipher.getDecryptCipherData(currentEntry, passcodeBuffer)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Bundle data = new Bundle();
        data.putByteArray("", passcodeBuffer);
        sendResult(SmartOTPError.SUCCESS, KeyDeriver.decode(placeholder), data);
    }

    /**
     * Checks run in a fixed order, and the first rule that fails shows its own message and returns
     * false. Bytes are compared as ASCII values.
     */
    public boolean validatePasscodeRules(byte[] passcodeBuffer, int minPasscodeCount, int maxPasscodeCount) {
        boolean isRegularPwd = false;

        // 입력받은 비밀번호에 대한 유효성 검사
        // 특수문자가 하나도 없으면 사용 불가
        boolean hasSpecialChar = false;
        for (int i = 0; i < passcodeBuffer.length; i++) {
            // The four ranges cover every printable ASCII character that is neither a digit nor a
            // letter, including the space. Example: "abc12345" has none and is rejected here.
            if ((passcodeBuffer[i] >= ' ' && passcodeBuffer[i] <= '/')
                    || (passcodeBuffer[i] >= ':' && passcodeBuffer[i] <= '@')
                    || (passcodeBuffer[i] >= '[' && passcodeBuffer[i] <= '`')
                    || (passcodeBuffer[i] >= '{' && passcodeBuffer[i] <= '~')) {
                hasSpecialChar = true;
                break;
            }
        }
        if (!hasSpecialChar) {
            showError(getString(R.string.passcode_error_025));
            return false;
        }

        // Both a too-short and a too-long passcode get the minimum-length message, filled with
        // minPasscodeCount.
        if (passcodeBuffer.length < minPasscodeCount || passcodeBuffer.length > maxPasscodeCount) {
            showError(String.format(getString(R.string.passcode_error_min), minPasscodeCount));
            return false;
        }

        // 같은 두 글자가 뒤에서 두 번 더 나오면 사용 불가
        byte[] passcodeChars = new byte[3];
        // For each adjacent pair, later occurrences that start at least two bytes on are counted,
        // and a second one rejects. So a pair may appear twice but not three times. Example:
        // "ab!ab!ab" finds "ab" again at 3 and 6 and is rejected.
        for (int i = 0; i < passcodeBuffer.length - 1; i++) {
            passcodeChars[0] = passcodeBuffer[i];
            passcodeChars[1] = passcodeBuffer[i + 1];
            int sampleLookup = 0;
            for (int j = i + 2; j < passcodeBuffer.length - 1; j++) {
                if (passcodeChars[0] == passcodeBuffer[j] && passcodeChars[1] == passcodeBuffer[j + 1]) {
                    sampleLookup++;
                }
                if (sampleLookup == 2) {
                    ByteWiper.wipe(passcodeChars);
                    showError(getString(R.string.passcode_error_026));
                    return false;
                }
            }
        }

        // 같은 세 글자가 반복되면 사용 불가
        for (int i = 0; i < passcodeBuffer.length - 3; i++) {
            // A triple that appears again later, not overlapping the first one, rejects. Example:
            // "ab#xab#" matches "ab#" at 0 and 4.
            passcodeChars[0] = passcodeBuffer[i];
            passcodeChars[1] = passcodeBuffer[i + 1];
            passcodeChars[2] = passcodeBuffer[i + 2];
            for (int j = i + 3; j < passcodeBuffer.length - 2; j++) {
                if (passcodeChars[0] == passcodeBuffer[j] && passcodeChars[1] == passcodeBuffer[j + 1] && passcodeChars[2] == passcodeBuffer[j + 2]) {
                    ByteWiper.wipe(passcodeChars);
                    showError(getString(R.string.passcode_error_027));
                    return false;
                }
            }
        }

        ByteWiper.wipe(passcodeChars);

        // 같은 문자 3연속이 두 번 이상이면 사용 불가
        int consecutiveCount = 0;
        // Counts runs of three equal bytes; after a hit, i jumps two places (plus the loop step)
        // so one long run is not counted twice. Example: "aaa1bbb!" reaches a count of 2 and is
        // rejected, while a single "aaa" passes this check.
        for (int i = 0; i < passcodeBuffer.length - 2; i++) {
            if (passcodeBuffer[i] == passcodeBuffer[i + 1] && passcodeBuffer[i] == passcodeBuffer[i + 2]) {
                consecutiveCount++;
                i += 2;
            }
            if (consecutiveCount >= 2) {
                showError(getString(R.string.passcode_error_028));
                return false;
            }
        }

        // Four equal bytes in a row reject on their own, so "aaaa!" passes the run count above
        // (one run) but fails here.
        for (int i = 0; i < passcodeBuffer.length - 3; i++) {
            if (passcodeBuffer[i] == passcodeBuffer[i + 1] && passcodeBuffer[i] == passcodeBuffer[i + 2] && passcodeBuffer[i] == passcodeBuffer[i + 3]) {
                showError(getString(R.string.passcode_error_032));
                return false;
            }
        }

        // Rejects four bytes whose values fall by one each step, such as "4321" or "dcba".
        for (int i = 0; i < passcodeBuffer.length - 3; i++) {
            if (passcodeBuffer[i] == passcodeBuffer[i + 1] + 1 && passcodeBuffer[i] == passcodeBuffer[i + 2] + 2 && passcodeBuffer[i] == passcodeBuffer[i + 3] + 3) {
                showError(getString(R.string.passcode_error_029));
                return false;
            }
        }

        // Rejects four bytes whose values rise by one each step, such as "1234" or "abcd".
        for (int i = 0; i < passcodeBuffer.length - 3; i++) {
            if (passcodeBuffer[i] == passcodeBuffer[i + 1] - 1 && passcodeBuffer[i] == passcodeBuffer[i + 2] - 2 && passcodeBuffer[i] == passcodeBuffer[i + 3] - 3) {
                showError(getString(R.string.passcode_error_029));
                return false;
            }
        }

        // 문자 종류와 길이 조건을 합산하여 3이어야 사용 가능
        int charCategoryCount = 0;
        // The score adds 1 for any byte from '0' to '?' (digits and ":;<=>?"), 1 for any byte from
        // '@' up or in the special ranges, and 1 for a length within range, and takes 1 off for
        // four equal bytes in a row. The earlier checks already ensure a special character, a
        // valid length and no run of four. So by this point the score is 3 exactly when some byte
        // lies from '0' to '?'.
        for (int i = 0; i < passcodeBuffer.length; i++) {
            if (passcodeBuffer[i] >= '0' && passcodeBuffer[i] < '@') {
                charCategoryCount++;
                break;
            }
        }

        for (int i = 0; i < passcodeBuffer.length; i++) {
            if (passcodeBuffer[i] >= '@'
                    || (passcodeBuffer[i] >= ' ' && passcodeBuffer[i] <= '/')
                    || (passcodeBuffer[i] >= ':' && passcodeBuffer[i] <= '@')
                    || (passcodeBuffer[i] >= '[' && passcodeBuffer[i] <= '`')
                    || (passcodeBuffer[i] >= '{' && passcodeBuffer[i] <= '~')) {
                charCategoryCount++;
                break;
            }
        }

        for (int i = 0; i < passcodeBuffer.length - 3; i++) {
            if (passcodeBuffer[i] == passcodeBuffer[i + 1] && passcodeBuffer[i] == passcodeBuffer[i + 2] && passcodeBuffer[i] == passcodeBuffer[i + 3]) {
                charCategoryCount--;
                break;
            }
        }

        if (passcodeBuffer.length >= minPasscodeCount && passcodeBuffer.length <= maxPasscodeCount) {
            charCategoryCount++;
        }

        // Example: "Abc!2xyz" scores 1 for '2', 1 for the letters and '!', and 1 for its length of
        // 8, giving 3 with the default limits.
        if (charCategoryCount == 3) {
            isRegularPwd = true;
            return isRegularPwd;
        }

        showError(getString(R.string.passcode_error_030));
        return false;
    }

    /**
     * Besides logging, the message is written to the on-screen text view; if the layout has none,
     * it is only logged.
     */
    private void showError(String message) {
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                placeholder));
        Logger2.debug(placeholder, Constant.decode(placeholder),
                new StringBuilder().insert(0, KeyDeriver.decode(placeholder)).append(message).toString());
        if (this.messageView == null) {
            Logger2.error(placeholder, Constant.decode(placeholder),
                    KeyDeriver.decode(placeholder));
            return;
        }
        this.messageView.setText(message);
    }

    /**
     * Sends CANCEL with no bundle, and sendResult then builds an empty one for the code, the
     * message and the mode.
     */
    private void cancelEntry() {
        sendResult(SmartOTPError.CANCEL, Constant.decode(placeholder), null);
    }

    /**
     * Mode 1 calls this directly with null, and an external validator may call it as well. The
     * incoming bundle is ignored, and the result always carries validatedPasscode and the current
     * mode.
     */
    @Override
    public void onSuccess(Bundle result) {
        byte[] validatedKey = this.validatedPasscode;
        Bundle data = new Bundle();
        data.putByteArray("", validatedKey);
        data.putInt("", this.mode);
        sendResult(SmartOTPError.SUCCESS, Constant.decode(placeholder), data);
    }

    /**
     * A validator rejection only shows its message, so the screen stays open and the user can
     * change the entry and press OK again.
     */
    @Override
    public void onError(String message, Bundle data) {
        showError(message);
    }

    /**
     * Single key presses need no handling; entries are read in full when done() is called.
     */
    @Override
    public void input(int key) {
    }

    /**
     * The stored cipher text, key and length go to the slot of the field in activeIndex. The old
     * key is wiped and the new one copied into a fresh array, so the activity does not keep the
     * keypad's own array.
     */
    @Override
    public void done(Intent intent) {
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                placeholder));
        String cipher = intent.getStringExtra(Constant.decode(placeholder));
        intent.getStringExtra(KeyDeriver.decode(placeholder));
        byte[] secureKey = intent.getByteArrayExtra(Constant.decode(placeholder));
        int length = intent.getIntExtra(KeyDeriver.decode(placeholder), 0);

        // Only an entry with cipher text and a positive length is stored; otherwise the previous
        // state of the field stays unchanged.
        if (cipher != null? length > 0 : false) {
            if (activeIndex == 0) {
                this.currentPasscode = cipher;
                if (this.currentKey != null) {
                    ByteWiper.wipe(this.currentKey);
                }
                this.currentKey = new byte[secureKey.length];
                ByteWiper.copy(secureKey, this.currentKey);
                this.currentPasscodeLength = length;
                // In mode 2, closing the keypad normally submits at once. The submit is skipped
                // while closingKeypad is set, because OK then calls submitPasscode itself and back
                // should not submit at all.
                if (!this.closingKeypad && this.mode == 2) {
                    submitPasscode();
                }
            } else if (activeIndex == 1) {
                this.newPasscode = cipher;
                if (this.newKey != null) {
                    ByteWiper.wipe(this.newKey);
                }
                this.newKey = new byte[secureKey.length];
                ByteWiper.copy(secureKey, this.newKey);
                this.newPasscodeLength = length;
            } else if (activeIndex == 2) {
                this.reenterPasscode = cipher;
                if (this.reenterKey != null) {
                    ByteWiper.wipe(this.reenterKey);
                }
                this.reenterKey = new byte[secureKey.length];
                ByteWiper.copy(secureKey, this.reenterKey);
                this.reenterLength = length;
            }
        }
    }

    /**
     * The current-passcode field gets the generic "enter passcode" message; the other fields get
     * the minimum-length message filled with minPasscodeLength.
     */
    @Override
    public void minTextSizeCallback() {
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                placeholder));
        Logger2.debug(placeholder, Constant.decode(placeholder),
                new StringBuilder().insert(0, KeyDeriver.decode(placeholder)).append(activeIndex).toString());
        if (activeIndex == 0) {
            showError(getString(R.string.passcode_error_007));
            return;
        }
        showError(String.format(getString(R.string.passcode_error_min), minPasscodeLength));
    }

    @Override
    public void maxTextSizeCallback() {
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                placeholder));
        // The text is filled with maxPasscodeLength, the same limit passed to every keypad.
        showError(String.format(getString(R.string.passcode_error_max), maxPasscodeLength));
    }

    /**
     * A cancelled keypad is only logged; no result is sent and the stored entries stay as they
     * were.
     */
    @Override
    public void cancel(Intent intent) {
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                placeholder));
        String errorMessage = Constant.decode(placeholder);
        if (intent != null && intent.getExtras() != null) {
            Logger2.error(placeholder, KeyDeriver.decode(placeholder),
                    new StringBuilder().insert(0, Constant.decode(placeholder)).append(intent.getExtras().toString()).toString());
            errorMessage = intent.getExtras().getString(KeyDeriver.decode(placeholder));
        }
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                placeholder));
    }

    /**
     * Untagged views, such as the OK and close buttons, get index 0, but that index is used only
     * when the view id is one of the three field views.
     */
    @Override
    public void onClick(View view) {
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                placeholder));
        int viewId = view.getId();
        Object tag = view.getTag();
        int keypadIndex = tag != null ? (Integer) tag : 0;
        if ((viewId == R.id.keylayout || viewId == R.id.editText || viewId == R.id.keyscroll)
                && (keypadIndex == 0 || keypadIndex == 1 || keypadIndex == 2)) {
            // 다른 입력칸으로 이동하면 기존 키패드를 닫는다
            if (activeIndex != keypadIndex) {
                // The keypad of the field being left is closed first. Opening a field through
                // focusInput then clears that field's stored entry, so tapping a field always
                // restarts its input.
                keypadControllers[activeIndex].finishTransKey(true);
            }
            activeIndex = keypadIndex;
            focusInput(activeIndex);
        } else if (viewId == R.id.btnOK) {
            // In modes 1 and 3, done() on an open keypad stores the field's current entry before
            // submitPasscode reads it.
            if (this.mode == 1) {
                // 등록화면에서 확인버튼 클릭시 입력된 비밀번호 체크
                if (this.keypadControllers[this.activeIndex].isShown()) {
                    this.keypadControllers[this.activeIndex].done();
                }
                submitPasscode();
            } else if (this.mode == 2) {
                // 인증화면에서 확인버튼 클릭시 입력된 비밀번호 체크
                if (this.keypadControllers[this.activeIndex].isShown()) {
                    // In mode 2, closingKeypad keeps the done() callback from submitting, so the
                    // passcode is verified once, by the call below, and uses only one attempt.
                    this.closingKeypad = true;
                    this.keypadControllers[this.activeIndex].done();
                    this.closingKeypad = false;
                }
                submitPasscode();
            } else if (this.mode == 3) {
                // 변경화면에서 확인버튼 클릭시 입력된 비밀번호 체크
                if (this.keypadControllers[this.activeIndex].isShown()) {
                    this.keypadControllers[this.activeIndex].done();
                }
                submitPasscode();
            }
        } else if (viewId == R.id.btnClose) {
            cancelEntry();
        }
        Logger2.debug(placeholder, Constant.decode(placeholder), KeyDeriver.decode(
                placeholder));
    }

    /**
     * Resetting the length to -1 and the cipher text to null makes submitPasscode treat the field
     * as empty until done() stores a new entry.
     */
    private void clearStoredPasscode(int inputIndex) {
        if (inputIndex == 0) {
            this.currentPasscode = null;
            ByteWiper.wipe(this.currentKey);
            this.currentPasscodeLength = -1;
        } else if (inputIndex == 1) {
            this.newPasscode = null;
            ByteWiper.wipe(this.newKey);
            this.newPasscodeLength = -1;
        } else if (inputIndex == 2) {
            this.reenterPasscode = null;
            ByteWiper.wipe(this.reenterKey);
            this.reenterLength = -1;
        }
    }

    /**
     * Opens the field's keypad and then records it as active; onCreate and a failed mode-2 attempt
     * both go through here.
     */
    private void selectInput(int inputIndex) {
        focusInput(inputIndex);
        this.activeIndex = inputIndex;
    }
}
