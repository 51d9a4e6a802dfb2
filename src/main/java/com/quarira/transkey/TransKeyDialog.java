/*
 * Shows a secure on-screen keypad inside an Android Dialog and turns each key press into an
 * encrypted 16-byte block, so no plain key value is stored. init(Intent) reads the configuration
 * into a TransKeyViewData (keypadParams) and builds the TransKeyCipher. showKeypad then checks the
 * license, works out the keypad width and calls show(); onCreate inflates the layout and onStart
 * builds the KeypadViewDialog through showKeypadAtPosition. Key events come in through onKey,
 * which appends or removes cipher blocks, keeps dataLength and the random maskedInput string in
 * step, and adds masked views to keyRow. Finishing or cancelling reports to the
 * ITransKeyActionListener, and putCipherExtras packs the hex data, digests and key into the result
 * Intent.
 */
package com.quarira.transkey;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.asymmetric.RsaSecureKeyEncrypt;
import com.quarira.transkey.pattern.zhanghai.StringCodec;
import com.quarira.transkey.sha.DigestHelper;
import com.quarira.transkey.ui.TransKeyAlertDialog;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.LicenseVerifier;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Objects;

public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener {
    /**
     * Drawable name for the generic masked-character image. addKeyImages, addDivider,
     * updateDigitViews and keyLayoutColumn all look it up by name with getIdentifier.
     */
    static String passwordInputName = "transkey_input_password";
    private static final String logTag = "TransKeyCtrl";
    // Prefixes of the drawable names used to show typed keys
    static String[] resourcePrefixes = {StringCodec.decode((Object) ""),
            SecureKeyHelper.decode((Object) ""),
            StringCodec.decode((Object) ""),
            SecureKeyHelper.decode((Object) ""),
            StringCodec.decode((Object) "")};
    /**
     * Static, so the value initFromIntent copies from the mTK_use_dummy_string extra is shared by
     * every instance of this dialog in the process.
     */
    protected static String defaultText = "";
    /**
     * Frame that holds the current keypad view. showKeypadAtPosition empties it and adds the newly
     * built KeypadViewDialog each time the layout changes.
     */
    private FrameLayout keypadContainer;
    /**
     * Called once at the very end of onCreate with the dialog and one view of the inflated layout,
     * after buttons and backgrounds are configured.
     */
    DialogClickListener dialogListener;
    /**
     * Current keypad view, replaced on every layout switch. Its keyboardType becomes byte 0 of
     * each encrypted block and drives the shift and symbol navigation in onKey and
     * updateNavigation.
     */
    private KeypadViewDialog keypadDialog;
    /**
     * Text size of the input field, read before the hint text size is applied. addMaskChar and
     * addKeyViewsWithText scale masked characters from it.
     */
    private float textSize;
    ITransKeyCallbackListener callbackListener;
    /**
     * Sound resource handle from loadSounds. It stays 0 when the resource is missing or sounds are
     * off, and playSound skips playback in that case.
     */
    private int soundId;
    ITransKeyActionListenerEx extendedActionListener;
    private HorizontalScrollView keypadScroll;
    private EditText inputField;
    /**
     * Keypad type passed to showKeypad. onCreate picks one of two layouts by checking whether it
     * equals 4, and onStart rebuilds the keypad with it.
     */
    int keypadType;
    /**
     * Row that holds one view per typed key, followed by the cursor and its invisible placeholder
     * when showCursor is set.
     */
    private LinearLayout keyRow;
    private SoundPool soundPool;
    private TransKeyCipher cipher;
    /**
     * Receives keypadParams.dataLength after each accepted key, each deletion and each
     * clear-button press.
     */
    ITransKeyLengthListener lengthHolder;
    ITransKeyActionListener actionListener;
    private final String className = getClass().getSimpleName();
    /**
     * Handler bound to the constructing thread's looper. hideRunnable is posted on it after a
     * typed key and removed on delete, clear, done and cancel.
     */
    private Handler handler = new Handler();
    /**
     * Posted with a delay of hideTimerDelay seconds after a key view is added, but only while
     * keypadParams.keypadVisible is false and inputType is not 4.
     */
    private Runnable hideRunnable = new HideTimerRunnable(this);
    String pendingText = null;
    String inputHint = null;
    String extraLabel = null;
    private TransKeyViewData keypadParams = null;
    int unusedIndex = 0;
    /**
     * Copied from keypadParams.keypadMargin in initFromIntent and passed to the KeypadViewDialog
     * constructors for types 5 to 9.
     */
    int keyRowCount = 0;
    /**
     * A single Toast reused for the max-length message, so repeated presses update one toast
     * instead of queueing new ones.
     */
    Toast toast = null;
    /**
     * Clear button. A click wipes all input. It is GONE when showButtonFlag is false, and
     * refreshInputState makes it invisible while nothing is typed.
     */
    ImageButton cancelButton = null;
    /**
     * Set to true just before dismiss() on the finish and cancel paths, and reset to false by
     * showKeypad. notifyCancel wipes the typed data only when it is true.
     */
    private boolean dismissing = false;
    /**
     * Pixel width handed to the keypad. 0 means the showKeypad methods derive it from the screen
     * width.
     */
    private int keypadWidthPx = 0;
    private final String emptyValue;
    /**
     * Shift state for the 5/6 layouts when useShiftOption is on. It is toggled by updateNavigation
     * and passed to new keypads. While it is false, handleKeyInput drops back to the lower layout
     * after one key.
     */
    boolean cursorFlag;
    /**
     * Taken from keypadParams.useClearButton. When false, the clear button is hidden and gets no
     * click listener.
     */
    boolean showButtonFlag;
    /**
     * When true, init sets FLAG_SECURE on the dialog window.
     */
    boolean preventCapture;
    /**
     * Delay for hideRunnable in seconds; it is multiplied by 1000 when posted.
     */
    int hideTimerDelay;
    /**
     * Forwarded to KeyRearrangeSetting before every keypad build and by setReArrangeKeapad.
     */
    boolean reArrangeFlag;
    /**
     * View whose enabled state and visibility follow cancelEnabled; it is found in onCreate.
     */
    private View completeButton;
    private boolean cancelEnabled;
    /**
     * View whose enabled state and visibility follow completeNaviEnabled; it is found in onCreate.
     */
    private View cancelView;
    private boolean completeNaviEnabled;
    private final int keypadHeightBase;
    private final int keypadHeightSmall;
    /**
     * Keypad width in dp from the intent, 300 by default for type 4 and 600 otherwise.
     * showKeypad(int, int) clamps it and uses it as the upper limit for the automatic width.
     */
    private int keypadWidth;
    /**
     * Read from mTK_SameKeyEncrypt. When true, bytes 2 to 15 of each key block are filled from a
     * secure random source, so two presses of the same key give different plaintext blocks. When
     * false, those bytes stay zero.
     */
    boolean cursorAnimationOn;
    /**
     * When non-empty, putCipherExtras adds an RSA-wrapped block to the result.
     */
    private String rsaPublicKey;
    private String alertTitle;
    private View.OnClickListener completeClickListener;
    private View.OnClickListener cancelClickListener;
    private Context context;
    Resources resources;
    /**
     * scaledDensity, which includes the user's font scale. It converts the dp margin extras and
     * the 3-unit right margin of masked characters.
     */
    private float density;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, or the
        // platform throws.
        requestWindowFeature(1);
        // Type 4 gets one layout and every other type gets another. Both are looked up by name at
        // runtime.
        setContentView(keypadType == 4
                ? resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName())
                : resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName()));
        int backgroundId = resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName());
        findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName()))
                .setBackgroundResource(backgroundId);
        // initViews must run before restoreState, because restoreState reads inputField's text
        // size without a null check.
        initViews();
        restoreState();
        // A key is generated only when none is present, so a key supplied through init or
        // setSecureKey is kept.
        byte[] secureKey = cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            cipher.generateSecureKey();
        }
        View buttonView = findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName()));
        completeButton = buttonView;
        // INVISIBLE rather than GONE keeps the button's space in the bar when it is disabled.
        if (buttonView != null) {
            buttonView.setEnabled(cancelEnabled);
            if (!cancelEnabled) {
                completeButton.setVisibility(View.INVISIBLE);
            } else {
                completeButton.setVisibility(View.VISIBLE);
            }
            completeButton.setOnClickListener(completeClickListener);
        }
        View naviView = findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName()));
        cancelView = naviView;
        if (naviView != null) {
            naviView.setEnabled(completeNaviEnabled);
            if (!completeNaviEnabled) {
                cancelView.setVisibility(View.INVISIBLE);
            } else {
                cancelView.setVisibility(View.VISIBLE);
            }
            cancelView.setOnClickListener(cancelClickListener);
        }
        // With both navigation views disabled, the whole bar is removed with GONE so it takes no
        // space.
        if (!completeNaviEnabled && !cancelEnabled) {
            RelativeLayout layout = (RelativeLayout) findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                    SecureKeyHelper.decode((Object) ""), context.getPackageName()));
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
        // Navigation button backgrounds depend on the keypad language
        switch (keypadParams.language) {
            case 1:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 2:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 3:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 4:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 5:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 6:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 7:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 8:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 9:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 10:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 11:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 12:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 13:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            case 14:
                if (cancelView != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    cancelView.setBackgroundResource(identifier1);
                }
                if (completeButton != null) {
                    int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                            SecureKeyHelper.decode((Object) ""), context.getPackageName());
                    completeButton.setBackgroundResource(identifier1);
                }
                break;
            // Language 0 and any value outside 1 to 14 leave the layout's default backgrounds on
            // both views.
            default:
                break;
        }
        int identifier1 = resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName());
        // Notified last, so the listener sees views that are already found, enabled and styled.
        DialogClickListener listener = dialogListener;
        if (listener != null) {
            listener.onDialogClick(this, findViewById(identifier1));
        }
    }

    /**
     * Sets defaults only. keypadParams and cipher stay null until init(Intent) is called, and most
     * other methods need them.
     */
    public TransKeyDialog(Context context) {
        super(context);
        emptyValue = "";
        cursorFlag = false;
        showButtonFlag = true;
        preventCapture = false;
        hideTimerDelay = 2;
        reArrangeFlag = true;
        completeButton = null;
        cancelEnabled = false;
        cancelView = null;
        completeNaviEnabled = false;
        keypadHeightBase = 600;
        keypadHeightSmall = 300;
        keypadWidth = 0;
        cursorAnimationOn = true;
        rsaPublicKey = "";
        alertTitle = "";
        completeClickListener = new FinishClickListener(this);
        cancelClickListener = new CancelClickListener(this);
        this.context = context;
        resources = context.getResources();
        // Captured once, so a later font-scale change does not affect margins computed by this
        // instance.
        density = context.getResources().getDisplayMetrics().scaledDensity;
    }

    private void initFromIntent(Intent intent) {
        // Throws NullPointerException when the intent carries no extras at all.
        keypadParams = new TransKeyViewData(Objects.requireNonNull(intent.getExtras()));
        cipher = new TransKeyCipher(intent.getStringExtra("mTK_cryptAlgorithm"));
        // Passes the mTK_secureKey bytes, two further byte-array extras and the
        // mTK_Pbkdf_initalVector int to the cipher. A missing int extra becomes 0.
        cipher.setSecureKeyWithPBKDF(intent.getByteArrayExtra("mTK_secureKey"),
                intent.getByteArrayExtra(""), intent.getByteArrayExtra(""),
                intent.getIntExtra("mTK_Pbkdf_initalVector", 0));
        int keypadTypeValue = intent.getIntExtra("mTK_keypadType", 5);
        int inputType = intent.getIntExtra("mTK_inputType", 0);
        // 16 stays the maximum unless the extra is positive; for example 0 or -3 give 16, and 8
        // gives 8.
        int maxLength = 16;
        int maxLengthExtra = intent.getIntExtra("mTK_maxLength", 16);
        int minLength = intent.getIntExtra("mTK_minLength", 0);
        String label = intent.getStringExtra("mTK_label");
        boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
        String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
        boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
        boolean sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);
        boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
        rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
        if (maxLengthExtra > 0) {
            maxLength = maxLengthExtra;
        }
        if (minLength < 0) {
            minLength = 0;
        }
        // Any input type outside 0 to 4 falls back to 0, which uses the image-based display path.
        if (inputType != 0 && inputType != 1 && inputType != 2 && inputType != 3 && inputType != 4) {
            inputType = 0;
        }
        if (label == null) {
            label = "";
        }
        int typeExtra = intent.getIntExtra("", 0);
        // Only the value 1 survives and everything else becomes 0; for example 2 turns into 0.
        // putCipherExtras adds device-hash extras only when it is 1.
        int keypadTypeExtra = typeExtra != 1 ? 0 : typeExtra;
        String hint = intent.getStringExtra("mTK_setHint");
        float hintTextSizeValue = intent.getFloatExtra("mTK_setHintTextSize", 0.0F);
        // A positive float extra is turned into a string with a fixed suffix appended. Otherwise
        // the same key is read as a string, which may be null.
        String hintTextSize = hintTextSizeValue > 0.0F
                ? hintTextSizeValue + StringCodec.decode((Object) "")
                : intent.getStringExtra("mTK_setHintTextSize");
        String maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
        String minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
        // A fixed default hint is used when the caller gives none.
        if (hint == null) {
            hint = "\ubcf4\uc548\uc785\ub825\ud544\ub4dc\uc785\ub2c8\ub2e4.";
        }
        int keypadMarginDp = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        int keypadTopMarginDp = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        int keypadHighestTopMarginDp = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
        float scale = density;
        // dp values become pixels by multiplying with scaledDensity and truncating; for example 10
        // dp at 2.5 gives 25 px.
        int keypadMargin = (int) (keypadMarginDp * scale);
        int keypadTopMargin = (int) (keypadTopMarginDp * scale);
        int keypadHighestTopMargin = (int) (keypadHighestTopMarginDp * scale);
        int reduceRateExtra = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        // Values outside 30 to 100 fall back to 30, while the default 40 is kept. For example 20
        // and 120 both give 30, and 50 stays 50.
        int charReduceRate = reduceRateExtra < 30 || reduceRateExtra > 100 ? 30 : reduceRateExtra;
        boolean playButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
        int buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
        boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
        boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
        boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
        int language = intent.getIntExtra("mTK_Language", 0);
        boolean useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
        preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
        hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);
        // The width default depends on the keypad type read above, not on the type later passed to
        // showKeypad.
        if (keypadTypeValue == 4) {
            keypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width", 300);
        } else {
            keypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width", 600);
        }
        cursorAnimationOn = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
        defaultText = intent.getStringExtra("mTK_use_dummy_string");
        alertTitle = intent.getStringExtra("mTK_alertdialog_title");
        // Everything is copied into keypadParams. keypadDialogType starts equal to keypadType and
        // is later overwritten by showKeypadAtPosition with the type actually built.
        keypadParams.alertTitle = alertTitle;
        keypadParams.keypadType = keypadTypeValue;
        keypadParams.inputType = inputType;
        keypadParams.label = label;
        keypadParams.keypadDialogType = keypadTypeValue;
        keypadParams.maxLength = maxLength;
        keypadParams.minLength = minLength;
        keypadParams.keypadTypeExtra = keypadTypeExtra;
        keypadParams.disableSymbol = disableSymbol;
        keypadParams.disableSpace = disableSpace;
        keypadParams.sequentialKey = sequentialKey;
        keypadParams.hint = hint;
        keypadParams.hintTextSize = hintTextSize;
        keypadParams.maxLengthMessage = maxLengthMessage;
        keypadParams.minLengthMessage = minLengthMessage;
        keypadParams.keypadMargin = keypadMargin;
        keypadParams.keypadTopMargin = keypadTopMargin;
        keypadParams.keypadHighestTopMargin = keypadHighestTopMargin;
        keypadParams.charReduceRate = charReduceRate;
        keypadParams.showCursor = showCursor;
        keypadParams.disableSymbolMessage = disableSymbolMessage;
        keypadParams.playButtonSound = playButtonSound;
        keypadParams.buttonEventListenerType = buttonEventListenerType;
        keypadParams.useTalkBack = useTalkBack;
        keypadParams.supportSpeakPassword = supportSpeakPassword;
        keypadParams.useShiftOption = useShiftOption;
        keypadParams.language = language;
        keypadParams.useClearButton = useClearButton;
        keyRowCount = keypadParams.keypadMargin;
        showButtonFlag = keypadParams.useClearButton;
        // Resets the cipher buffer, length and masked string. It reads keypadParams, so it must
        // come after the assignments above.
        clearAllData();
        // inputField is only set once onCreate has run, so this branch only acts when init is
        // called on a dialog that has already been created.
        EditText field = inputField;
        if (field != null) {
            textSize = field.getTextSize();
            Utils.setTextSizeFromString(inputField, keypadParams.hintTextSize);
        }
        if (keypadParams.maskedInput.length() > 0) {
            if (keypadParams.inputType != 0 && keypadParams.inputType != 2 && keypadParams.inputType != 3
                    && keypadParams.inputType != 4) {
                addKeyViewsWithText();
            } else {
                addKeyImages();
            }
        }
        ImageButton button = cancelButton;
        // The listener is attached only when the clear button is enabled, so a hidden button never
        // triggers onClick.
        if (button != null && showButtonFlag) {
            button.setOnClickListener(this);
        }
        if (!showButtonFlag) {
            ImageButton hiddenButton = cancelButton;
            if (hiddenButton != null) {
                hiddenButton.setVisibility(View.GONE);
            }
        }
        KeypadViewDialog dialog = keypadDialog;
        if (dialog != null) {
            dialog.setVisibility(View.INVISIBLE);
        }
        // Sounds load here only when the option is on; otherwise playSound finds soundId 0 and
        // does nothing.
        if (keypadParams.playButtonSound) {
            loadSounds(context);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        KeypadViewDialog dialog = keypadDialog;
        if (dialog != null) {
            dialog.setVisibility(View.VISIBLE);
        }
        // Every start begins with empty input, so reopening the dialog never shows earlier keys.
        clearAllData();
        showKeypadAtPosition(keypadType, keypadWidthPx);
        // The container is made as wide as the keypad's total width plus the padding dimension on
        // both sides, for example 900 + 2 × 12 = 924 px. Without a measured width it falls back to
        // keypadWidthPx, and the height wraps content.
        if ((int) keypadDialog.getTotalWidth() > 0) {
            int paddingId = resources.getIdentifier(StringCodec.decode((Object) ""),
                    SecureKeyHelper.decode((Object) ""), context.getPackageName());
            int padding = (int) resources.getDimension(paddingId);
            findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                    SecureKeyHelper.decode((Object) ""), context.getPackageName()))
                    .setLayoutParams(new FrameLayout.LayoutParams((int) keypadDialog.getTotalWidth() + padding * 2, -2));
        } else {
            findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                    SecureKeyHelper.decode((Object) ""), context.getPackageName()))
                    .setLayoutParams(new FrameLayout.LayoutParams(keypadWidthPx, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        TextView labelView = (TextView) findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName()));
        if (labelView != null) {
            labelView.setText(keypadParams.label);
        }
        // Cursor first, then refreshInputState, so the hint and clear button reflect the empty
        // state.
        resumeCursor();
        refreshInputState();
        // If the new keypad reports it is not available, the input is wiped again.
        if (!keypadDialog.isAvailable()) {
            clearAllData();
        }
    }

    /**
     * Width unit 1 means dp and 0 means pixels. Any other value auto-sizes the keypad, but only
     * while keypadWidthPx is still 0.
     */
    public void showKeypad(int type, float width, int widthUnit) {
        int licenseResult = new LicenseVerifier(context.getApplicationContext(),
                keypadParams.licenseName).checkLicense();
        // A negative license result cancels with the code appended to a message, shows a long
        // toast and returns without showing the dialog. actionListener must already be set.
        if (licenseResult < 0) {
            Intent intent = new Intent();
            intent.putExtra("mTK_errorMessage",
                    new StringBuilder()
                    .insert(0,
                    StringCodec.decode((Object) ""))
                    .append(licenseResult).toString());
            actionListener.cancel(intent);
            Toast.makeText(context,
                    new StringBuilder()
                    .insert(0,
                    SecureKeyHelper.decode((Object) ""))
                    .append(licenseResult).toString(), 1).show();
            return;
        }
        byte[] secureKey = cipher.getSecureKey();
        // Same rule as in onCreate: only an empty key is replaced.
        if (secureKey == null || secureKey.length == 0) {
            cipher.generateSecureKey();
        }
        Display defaultDisplay = ((WindowManager) context.getSystemService(StringCodec.decode((Object) "")))
                .getDefaultDisplay();
        keypadType = type;
        if (widthUnit == 1) {
            keypadWidthPx = (int) Utils.convertDpToPixel(width, context);
        } else if (widthUnit == 0) {
            keypadWidthPx = (int) width;
        } else {
            // Auto width is 90% of the display width in dp, capped at 300 dp for type 4 or 600 dp
            // otherwise. For example, a 360 dp screen gives 324 dp, which is capped to 300 for
            // type 4 and kept at 324 for other types.
            int maxWidthDp = type == 4 ? 300 : 600;
            if (keypadWidthPx == 0) {
                float widthDp = Utils.convertPixelsToDp(defaultDisplay.getWidth(), context) * 0.9F;
                float maxWidth = maxWidthDp;
                keypadWidthPx = (int) Utils.convertDpToPixel(widthDp > maxWidth ? maxWidth : widthDp, context);
            }
        }
        // show() runs onCreate on first display and onStart each time, and those rebuild the
        // keypad with the type and width set above.
        show();
        dismissing = false;
    }

    /**
     * Width in pixels; 0 asks for automatic sizing with the clamped keypadWidth as the upper
     * limit.
     */
    public void showKeypad(int type, int widthPx) {
        int licenseResult = new LicenseVerifier(context.getApplicationContext(),
                keypadParams.licenseName).checkLicense();
        if (licenseResult < 0) {
            Intent intent = new Intent();
            intent.putExtra("mTK_errorMessage",
                    new StringBuilder()
                    .insert(0,
                    SecureKeyHelper.decode((Object) ""))
                    .append(licenseResult).toString());
            actionListener.cancel(intent);
            Toast.makeText(context,
                    new StringBuilder()
                    .insert(0,
                    StringCodec.decode((Object) ""))
                    .append(licenseResult).toString(), 1).show();
            return;
        }
        byte[] secureKey = cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            cipher.generateSecureKey();
        }
        Display defaultDisplay = ((WindowManager) context.getSystemService(SecureKeyHelper.decode((Object) "")))
                .getDefaultDisplay();
        keypadType = type;
        keypadWidthPx = widthPx;
        int maxWidthDp;
        // Clamp the configured keypad width to the supported range
        if (type == 4) {
            // Type 4 keeps keypadWidth within 200 to 400 dp, and other types within 500 to 1000.
            // For example, 1200 becomes 1000 and 300 becomes 500. The clamped value is stored back
            // into the field.
            int currentWidth = this.keypadWidth;
            if (currentWidth >= 400) {
                this.keypadWidth = 400;
            } else if (currentWidth <= 200) {
                this.keypadWidth = 200;
            }
            maxWidthDp = this.keypadWidth;
        } else {
            int currentWidth = this.keypadWidth;
            if (currentWidth >= 1000) {
                this.keypadWidth = 1000;
            } else if (currentWidth <= 500) {
                this.keypadWidth = 500;
            }
            maxWidthDp = this.keypadWidth;
        }
        DebugLogger.debug(className,
                new StringBuilder()
                .insert(0,
                StringCodec.decode((Object) ""))
                .append(maxWidthDp).toString());
        // Only an unset width is derived: 90% of the display width in dp, limited to maxWidthDp.
        // For example, a 411 dp screen gives about 370 dp, and since that is below the 500 dp
        // minimum limit it is kept.
        if (keypadWidthPx == 0) {
            ((WindowManager) context.getSystemService(SecureKeyHelper.decode((Object) "")))
                    .getDefaultDisplay().getRotation();
            float widthDp = Utils.convertPixelsToDp(defaultDisplay.getWidth(), context) * 0.9F;
            resources.getDisplayMetrics();
            float maxWidth = maxWidthDp;
            keypadWidthPx = (int) Utils.convertDpToPixel(widthDp > maxWidth ? maxWidth : widthDp, context);
        }
        show();
        dismissing = false;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
        extendedActionListener = listener;
    }

    public void setTransKeyDialogListener(DialogClickListener listener) {
        dialogListener = listener;
    }

    /**
     * Must run after setContentView, since every view is looked up by its resource name in the
     * inflated layout.
     */
    private void initViews() {
        keyRow = (LinearLayout) findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName()));
        inputField = (EditText) findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName()));
        keypadScroll = (HorizontalScrollView) findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName()));
        int clearButtonId = resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName());
        ImageButton button = (ImageButton) findViewById(clearButtonId);
        cancelButton = button;
        // When the clear button is hidden, the scroll view gets 8 dp margins on both sides in its
        // existing layout params.
        if (clearButtonId != 0) {
            if (button != null && showButtonFlag) {
                button.setOnClickListener(this);
            }
            if (!showButtonFlag) {
                ImageButton hiddenButton = cancelButton;
                if (hiddenButton != null) {
                    hiddenButton.setVisibility(View.GONE);
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) keypadScroll.getLayoutParams();
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, context.getResources().getDisplayMetrics());
                layoutParams.setMargins(margin, 0, margin, 0);
            }
        }
        keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(StringCodec.decode((Object) ""),
                SecureKeyHelper.decode((Object) ""), context.getPackageName()));
    }

    /**
     * Repeats the license check on every layout switch; a failure cancels through actionListener
     * and leaves the current keypad in place.
     */
    private void showKeypadAtPosition(int type, int width) {
        int licenseResult = new LicenseVerifier(context.getApplicationContext(),
                keypadParams.licenseName).checkLicense();
        if (licenseResult < 0) {
            Intent intent = new Intent();
            intent.putExtra("mTK_errorMessage",
                    new StringBuilder()
                    .insert(0,
                    SecureKeyHelper.decode((Object) ""))
                    .append(licenseResult).toString());
            actionListener.cancel(intent);
            Toast.makeText(context,
                    new StringBuilder()
                    .insert(0,
                    StringCodec.decode((Object) ""))
                    .append(licenseResult).toString(), 1).show();
            return;
        }
        // The rearrange setting is applied before the new keypad is constructed.
        KeyRearrangeSetting.setEnabled(context, reArrangeFlag);
        KeypadViewDialog dialog = keypadDialog;
        // The old keypad is hidden before the field is replaced, so it is not left visible if it
        // stays attached.
        if (dialog != null) {
            dialog.setVisibility(View.INVISIBLE);
        }
        // Type 4 uses a shorter constructor without the symbol, row-count and cursor arguments.
        // Types 5 to 9 share the long one. Any other type leaves the previous keypad in
        // keypadDialog.
        if (type == 4) {
            keypadDialog = new KeypadViewDialog(context, 4, 2, keypadParams.dataLength, keypadParams.sequentialKey, width,
                    keypadParams.playButtonSound, keypadParams.buttonEventListenerType, keypadParams.keypadTopMargin,
                    keypadParams.keypadHighestTopMargin, keypadParams.useTalkBack, keypadParams.supportSpeakPassword,
                    keypadParams.language);
            keypadDialog.setKeyListener(this);
            // Only types 4 and 5 store their root view in rowKeys[0].
            keypadParams.rowKeys[0] = keypadDialog.keypadRootView;
        } else {
            if (type == 5) {
                keypadDialog = new KeypadViewDialog(context, 5, 5, keypadParams.dataLength, keypadParams.sequentialKey,
                        keyRowCount, keypadParams.keypadTopMargin, keypadParams.keypadHighestTopMargin,
                        keypadParams.disableSymbol, width, keypadParams.playButtonSound,
                        keypadParams.buttonEventListenerType, keypadParams.useTalkBack,
                        keypadParams.supportSpeakPassword, cursorFlag, keypadParams.language, keypadParams.keyRowMargin);
                keypadDialog.setKeyListener(this);
                keypadParams.rowKeys[0] = keypadDialog.keypadRootView;
            } else if (type == 6) {
                keypadDialog = new KeypadViewDialog(context, 6, 5, keypadParams.dataLength, keypadParams.sequentialKey,
                        keyRowCount, keypadParams.keypadTopMargin, keypadParams.keypadHighestTopMargin,
                        keypadParams.disableSymbol, width, keypadParams.playButtonSound,
                        keypadParams.buttonEventListenerType, keypadParams.useTalkBack,
                        keypadParams.supportSpeakPassword, cursorFlag, keypadParams.language, keypadParams.keyRowMargin);
                keypadDialog.setKeyListener(this);
            } else if (type == 7) {
                keypadDialog = new KeypadViewDialog(context, 7, 5, keypadParams.dataLength, keypadParams.sequentialKey,
                        keyRowCount, keypadParams.keypadTopMargin, keypadParams.keypadHighestTopMargin,
                        keypadParams.disableSymbol, width, keypadParams.playButtonSound,
                        keypadParams.buttonEventListenerType, keypadParams.useTalkBack,
                        keypadParams.supportSpeakPassword, cursorFlag, keypadParams.language, keypadParams.keyRowMargin);
                keypadDialog.setKeyListener(this);
            } else if (type == 8) {
                keypadDialog = new KeypadViewDialog(context, 8, 5, keypadParams.dataLength, keypadParams.sequentialKey,
                        keyRowCount, keypadParams.keypadTopMargin, keypadParams.keypadHighestTopMargin,
                        keypadParams.disableSymbol, width, keypadParams.playButtonSound,
                        keypadParams.buttonEventListenerType, keypadParams.useTalkBack,
                        keypadParams.supportSpeakPassword, cursorFlag, keypadParams.language, keypadParams.keyRowMargin);
                keypadDialog.setKeyListener(this);
            } else if (type == 9) {
                keypadDialog = new KeypadViewDialog(context, 9, 5, keypadParams.dataLength, keypadParams.sequentialKey,
                        keyRowCount, keypadParams.keypadTopMargin, keypadParams.keypadHighestTopMargin,
                        keypadParams.disableSymbol, width, keypadParams.playButtonSound,
                        keypadParams.buttonEventListenerType, keypadParams.useTalkBack,
                        keypadParams.supportSpeakPassword, cursorFlag, keypadParams.language, keypadParams.keyRowMargin);
                keypadDialog.setKeyListener(this);
            }
            keypadDialog.setVisibility(View.VISIBLE);
            // Records the type actually built, which onKey and the block encoding then read back
            // through keyboardType.
            keypadParams.keypadDialogType = keypadDialog.keyboardType;
        }
        FrameLayout container = keypadContainer;
        if (container != null) {
            // The container holds exactly one keypad at a time.
            container.removeAllViews();
            keypadContainer.addView(keypadDialog);
        }
    }

    /**
     * Must be called before showKeypad. It fills keypadParams and cipher, which the show path
     * reads without null checks.
     */
    public void init(Intent intent) {
        initFromIntent(intent);
        if (preventCapture) {
            // FLAG_SECURE keeps the dialog's window out of screenshots and off non-secure
            // displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public byte[] getSecureKey() {
        return cipher.getSecureKey();
    }

    /**
     * Only the enabled state changes immediately; visibility is applied from the flag when
     * onCreate runs.
     */
    public void setCompleteNaviBtnEnable(boolean enable) {
        this.completeNaviEnabled = enable;
        View view = this.cancelView;
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    /**
     * Called from onCreate after initViews. It resets input, applies the hint text size and hides
     * the keypad until onStart shows it.
     */
    private void restoreState() {
        clearAllData();
        textSize = inputField.getTextSize();
        Utils.setTextSizeFromString(inputField, keypadParams.hintTextSize);
        if (keypadParams.maskedInput.length() > 0) {
            if (keypadParams.inputType != 0 && keypadParams.inputType != 2 && keypadParams.inputType != 3
                    && keypadParams.inputType != 4) {
                addKeyViewsWithText();
            } else {
                addKeyImages();
            }
        }
        KeypadViewDialog dialog = keypadDialog;
        if (dialog != null) {
            dialog.setVisibility(View.INVISIBLE);
        }
        if (keypadParams.playButtonSound) {
            loadSounds(context);
        }
    }

    /**
     * Reports whether the dialog window is showing. isShown reports the keypad view instead.
     */
    public boolean isShowKeypad() {
        return isShowing();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
        callbackListener = listener;
    }

    /**
     * Stores the flag and updates the enabled state of completeButton, the view that onCreate ties
     * to cancelEnabled.
     */
    public void setCancelNaviBtnEnable(boolean enable) {
        this.cancelEnabled = enable;
        View view = completeButton;
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    /**
     * Rebuilds the keypad at the current pixel width with the given type.
     */
    private void showKeypadType(int type) {
        showKeypadAtPosition(type, keypadWidthPx);
    }

    public void setSecureKey(byte[] key) {
        cipher.setSecureKey(key);
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        this.actionListener = listener;
    }

    public void setTransKeyListenerLength(ITransKeyLengthListener listener) {
        this.lengthHolder = listener;
    }

    /**
     * refreshInputState runs before dismiss. Because dismissing is set, the cancel path also wipes
     * the typed data.
     */
    public void finishTransKey(boolean done) {
        refreshInputState();
        dismissing = true;
        dismiss();
        if (done) {
            notifyDone(null);
            return;
        }
        notifyCancel(null);
    }

    @Override
    public void onKey(KeypadButton key) {
        DebugLogger.debug(className, SecureKeyHelper.decode((Object) ""));
        // Key code -8 deletes the last entry and reports input(1) and the new length.
        if (key.keyCode == -8) {
            deleteLastInput();
            ITransKeyActionListenerEx ex = extendedActionListener;
            if (ex != null) {
                ex.input(1);
            }
            ITransKeyLengthListener listener = this.lengthHolder;
            if (listener != null) {
                listener.onLengthChanged(keypadParams.dataLength);
            }
        } else if (key.keyCode == -6) {
            updateNavigation();
        } else {
            // -5 finishes. When minLength is positive and not reached, for example minLength 4
            // with 3 keys, an alert is shown and the dialog stays open.
            if (key.keyCode == -5) {
                if (keypadParams.minLength > 0 && keypadParams.dataLength < keypadParams.minLength) {
                    showErrorAlert();
                    return;
                }
                if (keypadParams.showCursor) {
                    removeDivider(keyRow);
                }
                // dismissing is set before dismiss. notifyDone does not clear the data, so
                // getInputLength still reports the typed length afterwards.
                dismissing = true;
                dismiss();
                notifyDone(null);
                playSound(key);
                return;
            }
            // -10 cancels. Because dismissing is true, notifyCancel wipes the data, and the method
            // returns before sound and vibration.
            if (key.keyCode == -10) {
                if (keypadParams.showCursor) {
                    removeDivider(keyRow);
                }
                dismissing = true;
                dismiss();
                notifyCancel(null);
                return;
            }
            // -1 without sequentialKey rebuilds the current type. With sequentialKey, types 5 and
            // 6 go to 7, types 7 and 8 go to 5, and others stay.
            if (key.keyCode == -1) {
                if (!keypadParams.sequentialKey) {
                    showKeypadType(keypadDialog.keyboardType);
                } else if (keypadDialog.keyboardType != 5 && keypadDialog.keyboardType != 6) {
                    if (keypadDialog.keyboardType == 7 || keypadDialog.keyboardType == 8) {
                        showKeypadType(5);
                    }
                } else {
                    showKeypadType(7);
                }
            } else if (key.keyCode == -2) {
                // -2 opens symbol keypad 9 and remembers the current type in nextKeypadType, so -3
                // can return to it. When symbols are disabled, an alert is shown instead.
                if (!keypadParams.disableSymbol) {
                    if (keypadDialog.keyboardType != 9) {
                        keypadParams.nextKeypadType = keypadDialog.keyboardType;
                        showKeypadType(9);
                    }
                } else {
                    // The button text is chosen by language: 0 and 2 each have their own text, and
                    // all other values keep the first.
                    String buttonText = StringCodec.decode((Object) "");
                    int language = keypadParams.language;
                    if (language != 0) {
                        if (language == 2) {
                            buttonText = SecureKeyHelper.decode((Object) "");
                        }
                    } else {
                        buttonText = StringCodec.decode((Object) "");
                    }
                    String defaultMessage = SecureKeyHelper.decode((Object) "");
                    String message = keypadParams.disableSymbolMessage != null && keypadParams.disableSymbolMessage.length() > 0
                            ? keypadParams.disableSymbolMessage : defaultMessage;
                    new TransKeyAlertDialog(context).setTitle(alertTitle).setMessage(message)
                            .setPositiveButton(buttonText, (dialog, which) -> dialog.dismiss()).show();
                }
            } else if (key.keyCode == -3) {
                // -3 returns to the remembered type, or to 5 when none was recorded.
                if (keypadParams.nextKeypadType == 0) {
                    keypadParams.nextKeypadType = 5;
                }
                showKeypadType(keypadParams.nextKeypadType);
            } else {
                // A disabled space key is dropped completely, with no sound, vibration or refresh.
                if (keypadParams.disableSpace && key.keyCode == -4) {
                    return;
                }
                // Listeners are told only when handleKeyInput accepted the key; a full buffer or
                // an encryption failure returns false.
                if (handleKeyInput(key)) {
                    ITransKeyActionListenerEx ex = extendedActionListener;
                    if (ex != null) {
                        ex.input(0);
                    }
                    ITransKeyLengthListener listener = this.lengthHolder;
                    if (listener != null) {
                        listener.onLengthChanged(keypadParams.dataLength);
                    }
                }
            }
        }
        // Common tail for every key that did not return early: sound, vibration, then the hint and
        // clear-button refresh.
        playSound(key);
        refreshDrawables();
        refreshInputState();
    }

    @Override
    public void onBackPressed() {
        // Dialog.onBackPressed cancels the dialog when it is cancelable. The code then reports a
        // cancel with dismissing set, so the input is wiped.
        super.onBackPressed();
        if (keypadParams.showCursor) {
            removeDivider(keyRow);
        }
        dismissing = true;
        dismiss();
        notifyCancel(null);
    }

    private void refreshInputState() {
        // When empty, the hint is shown in grey and the clear button is made invisible. After the
        // first key, the hint is blanked and the button appears.
        if (keypadParams.dataLength == 0) {
            EditText field = inputField;
            if (field != null) {
                field.setHint(keypadParams.hint);
                inputField.setVisibility(View.VISIBLE);
                inputField.setHintTextColor(Color.GRAY);
            }
            ImageButton button = cancelButton;
            if (button != null && showButtonFlag) {
                button.setVisibility(View.INVISIBLE);
            }
        } else {
            EditText field = inputField;
            if (field != null) {
                field.setHint("");
            }
            ImageButton button = cancelButton;
            if (button != null && showButtonFlag) {
                button.setVisibility(View.VISIBLE);
            }
        }
        // Below the maximum length, computeLayoutHeight runs and makes the key returned by
        // findSpecialKey clickable again.
        if (keypadParams.maxLength <= keypadParams.dataLength) {
            return;
        }
        computeLayoutHeight();
    }

    /**
     * Removes the cursor and its placeholder from keyRow when the cursor option is on.
     */
    public void pauseCursor() {
        if (keypadParams.showCursor) {
            removeDivider(keyRow);
        }
    }

    /**
     * Adds the cursor and its placeholder to the end of keyRow when the cursor option is on.
     */
    public void resumeCursor() {
        if (keypadParams.showCursor) {
            addDivider(keyRow, context);
        }
    }

    private void deleteLastInput() {
        if (this.keypadParams.inputType != 0 && this.keypadParams.inputType != 2 && this.keypadParams.inputType != 3
                && this.keypadParams.inputType != 4) {
            // Any pending hide timer is cancelled so it cannot fire against a row that is about to
            // shrink.
            handler.removeCallbacks(hideRunnable);
            // The cursor pair is removed first, so the last child removed below is the last key
            // view rather than the cursor placeholder.
            if (this.keypadParams.showCursor) {
                removeDivider(keyRow);
            }
            int childCount = keyRow.getChildCount();
            if (childCount > 0) {
                keyRow.removeViewAt(childCount - 1);
                if (this.keypadParams.showCursor) {
                    addDivider(keyRow, context);
                }
                scrollToEnd();
            } else if (childCount == 0 && this.keypadParams.showCursor) {
                // An empty row still gets its cursor back, so the cursor stays visible after
                // deleting past the start.
                addDivider(keyRow, context);
            }
        } else {
            handler.removeCallbacks(hideRunnable);
            if (this.keypadParams.showCursor) {
                removeDivider(keyRow);
            }
            int childCount = keyRow.getChildCount();
            if (childCount > 0) {
                keyRow.removeViewAt(childCount - 1);
                if (this.keypadParams.showCursor) {
                    addDivider(keyRow, context);
                }
                scrollToEnd();
            } else if (childCount == 0 && this.keypadParams.showCursor) {
                addDivider(keyRow, context);
            }
        }
        if (this.keypadParams.maskedInput.length() > 0) {
            try {
                // Each typed key occupies one 16-byte encrypted block
                if (this.keypadParams.dataLength > 1) {
                    // For example, with 3 keys typed, the first 32 bytes are copied into a new
                    // array and dataLength becomes 2. With a single key, the buffer becomes null
                    // and the length 0.
                    byte[] remaining = new byte[(this.keypadParams.dataLength - 1) * 16];
                    System.arraycopy(this.keypadParams.cipherBuffer, 0, remaining, 0, (this.keypadParams.dataLength - 1) * 16);
                    this.keypadParams.cipherBuffer = remaining;
                    this.keypadParams.dataLength--;
                } else {
                    this.keypadParams.cipherBuffer = null;
                    this.keypadParams.dataLength = 0;
                }
            } catch (Exception e) {
                // A failure is reported through notifyDone with the exception message and leaves
                // maskedInput untouched.
                notifyDone(e.getMessage());
                DebugLogger.debug(StringCodec.decode((Object) ""),
                        e.getStackTrace().toString());
                return;
            }
            TransKeyViewData params = this.keypadParams;
            // Drops the last dummy character, so maskedInput keeps one character per stored block.
            params.maskedInput = params.maskedInput.substring(0, this.keypadParams.maskedInput.length() - 1);
        }
    }

    private boolean handleKeyInput(KeypadButton key) {
        // Only non-negative key codes and -4 produce input. Any other code skips to the shift
        // handling below and still returns true.
        if (key.keyCode >= 0 || key.keyCode == -4) {
            // When full, the key is refused. A non-empty maxLengthMessage is shown in the reused
            // toast and returns false; otherwise it returns false silently.
            if (this.keypadParams.maxLength <= this.keypadParams.dataLength) {
                if (this.keypadParams.maxLengthMessage == null) {
                    return false;
                }
                if (this.keypadParams.maxLengthMessage.length() == 0) {
                    return false;
                }
                Toast currentToast = this.toast;
                if (currentToast != null) {
                    currentToast.setText(this.keypadParams.maxLengthMessage);
                } else {
                    this.toast = Toast.makeText(context, this.keypadParams.maxLengthMessage, Toast.LENGTH_LONG);
                }
                // The toast is moved up by a tenth of the keypad height; for example, an 800 px
                // keypad gives a y offset of -80.
                int yOffset = 0 - keypadDialog.getHeight() / 10;
                this.toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
                this.toast.show();
                return false;
            }
            // Block layout: keyboard type + 1, key code + 1, then 14 padding bytes
            byte[] block = new byte[16];
            // For example, keyboard type 5 with key code 12 gives block[0] = 6 and block[1] = 13.
            // The +1 keeps a real key distinct from the all-zero padding blocks in
            // putCipherExtras.
            block[0] = (byte) (keypadDialog.keyboardType + 1);
            block[1] = (byte) (key.keyCode + 1);
            if (cursorAnimationOn) {
                SecureRandomSource random = SecureRandomSource.getInstance();
                byte[] padding = new byte[14];
                random.fillBytes(padding);
                System.arraycopy(padding, 0, block, 2, 14);
            }
            // Code -4 replaces both leading bytes with the fixed values 6 and 37, regardless of
            // the current layout.
            if (key.keyCode == -4) {
                block[0] = 6;
                block[1] = 37;
            }
            try {
                byte[] encrypted = cipher.encryptData(block, 16);
                // The new 16-byte block is appended after the existing ones; for example, 2 stored
                // keys (32 bytes) grow into a 48-byte buffer.
                if (this.keypadParams.dataLength > 0) {
                    byte[] combined = new byte[(this.keypadParams.dataLength + 1) * 16];
                    System.arraycopy(this.keypadParams.cipherBuffer, 0, combined, 0, this.keypadParams.cipherBuffer.length);
                    System.arraycopy(encrypted, 0, combined, this.keypadParams.cipherBuffer.length, encrypted.length);
                    this.keypadParams.cipherBuffer = combined;
                } else {
                    this.keypadParams.cipherBuffer = encrypted;
                }
                this.keypadParams.dataLength++;
            } catch (Exception e) {
                notifyDone(e.getMessage());
                DebugLogger.debug(SecureKeyHelper.decode((Object) ""),
                        e.getStackTrace().toString());
                return false;
            }
            handleKeyFeedback(key);
            // The appended character is random and does not depend on the key, so maskedInput only
            // mirrors the count of keys.
            char dummyChar = randomPrintableChar(key.keyCode);
            TransKeyViewData params = this.keypadParams;
            params.maskedInput = params.maskedInput + dummyChar;
            // Input type 1 shows blank text views, while types 0, 2, 3 and 4 show images through
            // keyLayoutColumn.
            if (this.keypadParams.inputType != 0 && this.keypadParams.inputType != 2 && this.keypadParams.inputType != 3
                    && this.keypadParams.inputType != 4) {
                addMaskChar(key);
            } else {
                keyLayoutColumn(key);
            }
        }
        // One-shot shift: with useShiftOption on and cursorFlag false, the upper layouts 6 and 8
        // drop back to 5 and 7 after a key.
        if (this.keypadParams.useShiftOption && !cursorFlag) {
            if (keypadDialog.keyboardType == 6) {
                showKeypadType(5);
            } else if (keypadDialog.keyboardType == 8) {
                showKeypadType(7);
            }
        }
        return true;
    }

    /**
     * Adds one blank text view per key. The cursor is taken off first and put back after it, so
     * the cursor stays last.
     */
    private void addMaskChar(KeypadButton key) {
        if (keypadParams.showCursor) {
            removeDivider(keyRow);
        }
        TextView view = new PasswordCharView(this, context);
        view.setText("");
        view.setTextColor(Color.BLACK);
        float size = textSize;
        if (keypadParams.charReduceRate > 0) {
            // Size is reduced by charReduceRate percent and scaled by the keypad; for example, 40
            // with rate 40 and scale 1 gives 24.
            view.setTextSize(size * (100 - keypadParams.charReduceRate) / 100.0F * keypadDialog.getScale());
        } else {
            view.setTextSize(size);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) (density * 3.0F);
        view.setLayoutParams(params);
        keyRow.addView(view);
        if (keypadParams.showCursor) {
            addDivider(keyRow, context);
        }
        // When keys are not meant to stay visible, the hide timer restarts after each key, except
        // for input type 4.
        if (!keypadParams.keypadVisible) {
            handler.removeCallbacks(hideRunnable);
            if (keypadParams.inputType != 4) {
                handler.postDelayed(hideRunnable, hideTimerDelay * 1000);
            }
        }
    }

    /**
     * Rebuilds the image row from the stored cipher blocks, decrypting each one. It runs only
     * while maskedInput is non-empty.
     */
    private void addKeyImages() {
        byte[] block = new byte[16];
        if (keypadParams.dataLength > 0) {
            int index = 0;
            while (index < keypadParams.dataLength) {
                Drawable drawable;
                // For input types 2 and 3, only the last key shows its real image and earlier keys
                // show the generic mask. Other types decode every key.
                if (keypadParams.inputType != 2 && keypadParams.inputType != 3 || index == keypadParams.dataLength - 1) {
                    System.arraycopy(keypadParams.cipherBuffer, index * 16, block, 0, 16);
                    byte[] decrypted = cipher.decryptData(block, 16);
                    // Reverses the +1 encoding from handleKeyInput: byte 0 gives the keyboard type
                    // and byte 1 gives the key index into that type's word table.
                    int keyboardType = decrypted[0] - 1;
                    byte keyCodeByte = decrypted[1];
                    int keyIndex = keyCodeByte - 1;
                    int encodedWord;
                    switch (keyboardType) {
                        case 4:
                            encodedWord = TransKeyActivity.keyWordsType4[keyIndex];
                            break;
                        case 5:
                            encodedWord = TransKeyActivity.keyWordsType5[keyIndex];
                            break;
                        case 6:
                            encodedWord = TransKeyActivity.keyWordsType6[keyIndex];
                            break;
                        case 7:
                            encodedWord = TransKeyActivity.keyWordsType7[keyIndex];
                            break;
                        case 8:
                            encodedWord = TransKeyActivity.keyWordsType8[keyIndex];
                            break;
                        case 9:
                            encodedWord = TransKeyActivity.keyWordsType9[keyIndex];
                            break;
                        default:
                            encodedWord = 0;
                            break;
                    }
                    // The decoded character picks the drawable name. For example, lowercase 'c'
                    // gives prefix 0 plus "2" and uppercase 'B' gives prefix 1 plus "1". Digits
                    // and indexes 10 to 20 use prefix 2 plus the key index.
                    int keyChar = (char) TransKeyCipher.DEC_WORD(encodedWord);
                    String name;
                    if (Character.isLowerCase((char) keyChar)) {
                        keyChar -= 97;
                        name = new StringBuilder().insert(0, resourcePrefixes[0]).append(keyChar).toString();
                    } else if (Character.isUpperCase((char) keyChar)) {
                        keyChar -= 65;
                        name = new StringBuilder().insert(0, resourcePrefixes[1]).append(keyChar).toString();
                    } else if (Character.isDigit((char) keyChar)) {
                        name = new StringBuilder().insert(0, resourcePrefixes[2]).append(keyIndex).toString();
                    } else if (Character.isSpace((char) keyChar)) {
                        name = SecureKeyHelper.decode((Object) "");
                    } else if (keyIndex >= 10 && keyIndex < 21) {
                        name = new StringBuilder().insert(0, resourcePrefixes[2]).append(keyIndex).toString();
                    } else {
                        // Indexes of 21 and above are shifted down by 11 (keyCodeByte - 12); for
                        // example, index 25 becomes 14 under prefix 3.
                        if (keyIndex >= 21) {
                            keyIndex = keyCodeByte - 12;
                        }
                        name = new StringBuilder().insert(0, resourcePrefixes[3]).append(keyIndex).toString();
                    }
                    int identifier = context.getResources()
                            .getIdentifier(name,
                            StringCodec.decode((Object) ""),
                            context.getPackageName());
                    drawable = context.getResources().getDrawable(identifier);
                } else {
                    int identifier = context.getResources()
                            .getIdentifier(passwordInputName,
                            StringCodec.decode((Object) ""),
                            context.getPackageName());
                    drawable = context.getResources().getDrawable(identifier);
                }
                ImageView view = new KeyImageView(this, context);
                // Without a positive reduce rate, the image keeps its default layout params and
                // intrinsic size.
                if (keypadParams.charReduceRate > 0) {
                    int width = (int) (drawable.getIntrinsicWidth() * (100 - keypadParams.charReduceRate) / 100.0F
                            * keypadDialog.getScale());
                    int height = (int) (drawable.getIntrinsicHeight() * (100 - keypadParams.charReduceRate) / 100.0F
                            * keypadDialog.getScale());
                    view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                view.setImageDrawable(drawable);
                index++;
                keyRow.addView(view);
            }
        }
    }

    /**
     * Reports a cancel with an empty Intent, or with mTK_error and mTK_errorMessage when a message
     * is given. The data is wiped only when dismissing is set.
     */
    private void notifyCancel(String message) {
        if (keypadParams.showCursor) {
            removeDivider(keyRow);
        }
        handler.removeCallbacks(hideRunnable);
        ImageButton button = cancelButton;
        if (button != null && showButtonFlag) {
            button.setVisibility(View.INVISIBLE);
        }
        // Without a registered actionListener, nothing is reported, but the cleanup above and
        // below still runs.
        if (actionListener != null) {
            Intent intent = new Intent();
            if (message != null && message.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", message);
            }
            actionListener.cancel(intent);
        }
        if (dismissing) {
            clearAllData();
        }
    }

    /**
     * updateDigitViews runs first so a key still shown in the clear is masked before the result is
     * built. The data is kept, not wiped.
     */
    private void notifyDone(String message) {
        if (keypadParams.showCursor) {
            removeDivider(keyRow);
        }
        updateDigitViews();
        handler.removeCallbacks(hideRunnable);
        ImageButton button = cancelButton;
        if (button != null && showButtonFlag) {
            button.setVisibility(View.INVISIBLE);
        }
        if (actionListener != null) {
            Intent intent = new Intent();
            if (message != null && message.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", message);
            }
            // The cipher extras are added only when a listener exists to receive them.
            putCipherExtras(intent);
            actionListener.done(intent);
        }
    }

    private char randomPrintableChar(int keyCode) {
        int value;
        try {
            // Each call creates a new SecureRandom for the named algorithm and draws from 0 to 92.
            // If the algorithm is missing, '\0' is returned instead.
            value = SecureRandom.getInstance(StringCodec.decode((Object) ""))
                    .nextInt(93);
        } catch (NoSuchAlgorithmException e) {
            DebugLogger.debug(SecureKeyHelper.decode((Object) ""),
                    e.getStackTrace().toString());
            return '\0';
        }
        // Printable ASCII range 33..125
        return (char) (value + 33);
    }

    final void scrollToEnd() {
        // 66 is View.FOCUS_RIGHT, so the row scrolls to its end and the newest key stays in view.
        keypadScroll.fullScroll(66);
    }

    /**
     * Appends a 2-px, full-height cursor followed by an invisible placeholder image. removeDivider
     * relies on this order to remove both.
     */
    private void addDivider(LinearLayout layout, Context viewContext) {
        CursorView cursor = new CursorView(viewContext);
        cursor.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(cursor);
        // Invisible placeholder image that keeps the row height next to the cursor
        int identifier = context.getResources()
                .getIdentifier(passwordInputName,
                StringCodec.decode((Object) ""),
                context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(identifier);
        ImageView view = new ImageView(viewContext);
        view.setImageDrawable(drawable);
        // Scaled like key images, then capped at 75% of the field height. For example, 60×80 at
        // rate 40 gives 36×48. In a 40 px field, the ratio 40 × 0.75 / 48 = 0.625 gives 22×30.
        if (keypadParams.charReduceRate > 0) {
            int width = (int) (drawable.getIntrinsicWidth() * (100 - keypadParams.charReduceRate) / 100.0F
                    * keypadDialog.getScale());
            int height = (int) (drawable.getIntrinsicHeight() * (100 - keypadParams.charReduceRate) / 100.0F
                    * keypadDialog.getScale());
            float fieldHeight = inputField.getHeight();
            float imageHeight = height;
            if (imageHeight > fieldHeight) {
                float ratio = (float) (fieldHeight * 0.75 / height);
                width = (int) (width * ratio);
                height = (int) (ratio * imageHeight);
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
        view.setVisibility(View.INVISIBLE);
        layout.addView(view);
    }

    final void updateDigitViews() {
        // Acts only for input types 2 and 4. It counts the children with the cursor pair taken
        // out, so only key views are counted.
        if (keypadParams.inputType == 2 || keypadParams.inputType == 4) {
            boolean showCursor = keypadParams.showCursor;
            int childCount = 0;
            boolean cursorRemoved = showCursor ? removeDivider(this.keyRow) : false;
            LinearLayout row = this.keyRow;
            if (row != null) {
                childCount = row.getChildCount();
            }
            // When the row holds more views than keypadParams.keyRowCount, the last view is
            // replaced with a masked slot image.
            if (childCount > keypadParams.keyRowCount) {
                LinearLayout lastRow = this.keyRow;
                if (lastRow != null) {
                    lastRow.removeViewAt(childCount - 1);
                }
                int identifier = context.getResources()
                        .getIdentifier(passwordInputName, SecureKeyHelper.decode((Object) ""),
                        context.getPackageName());
                Drawable drawable = context.getResources().getDrawable(identifier);
                ImageView view = new KeyImageSlotView(this, context);
                if (keypadParams.charReduceRate > 0) {
                    int width = (int) (drawable.getIntrinsicWidth() * (100 - keypadParams.charReduceRate) / 100.0F
                            * keypadDialog.getScale());
                    int height = (int) (drawable.getIntrinsicHeight() * (100 - keypadParams.charReduceRate) / 100.0F
                            * keypadDialog.getScale());
                    float fieldHeight = inputField.getHeight();
                    float imageHeight = height;
                    if (imageHeight > fieldHeight) {
                        float ratio = (float) (fieldHeight * 0.75 / height);
                        width = (int) (width * ratio);
                        height = (int) (ratio * imageHeight);
                    }
                    view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                view.setImageDrawable(drawable);
                // Type 4 inserts the slot at index childCount - 1, which after the removal is the
                // end of the row; type 2 appends it.
                if (keypadParams.inputType == 4) {
                    if (childCount >= 1) {
                        this.keyRow.addView(view, childCount - 1);
                    }
                } else {
                    this.keyRow.addView(view);
                }
                // The cursor is restored only if it was removed above and a replacement happened.
                if (keypadParams.showCursor && cursorRemoved) {
                    addDivider(this.keyRow, context);
                }
            }
        }
    }

    /**
     * Restores one blank text view per character of maskedInput and then puts the cursor at the
     * end.
     */
    private void addKeyViewsWithText() {
        if (keypadParams.maskedInput.length() > 0) {
            int index = 0;
            while (index < keypadParams.maskedInput.length()) {
                TextView view = new PasswordSlotView(this, context);
                view.setText("");
                view.setTextColor(Color.BLACK);
                float size = textSize;
                if (keypadParams.charReduceRate > 0) {
                    view.setTextSize(size * (100 - keypadParams.charReduceRate) / 100.0F * keypadDialog.getScale());
                } else {
                    view.setTextSize(size);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = (int) (density * 3.0F);
                view.setLayoutParams(params);
                index++;
                keyRow.addView(view);
            }
            if (keypadParams.showCursor) {
                addDivider(keyRow, context);
            }
        }
    }

    /**
     * Fills the result Intent. With input present, mTK_cipherData is the hex of all blocks, and
     * mTK_cipherDataEx prefixes a keyed 16-byte digest of the lowercase hex. With no input, empty
     * values and length 0 are sent.
     */
    private void putCipherExtras(Intent intent) {
        if (keypadParams.maskedInput.length() > 0) {
            String cipherHex = TransKeyCipher.asHexString(keypadParams.cipherBuffer);
            intent.putExtra("mTK_cipherData", cipherHex);
            byte[] secureKey = cipher.getSecureKey();
            String macHex = TransKeyCipher.asHexString(DigestHelper.digest(cipherHex.toLowerCase(),
                    secureKey, 16));
            String cipherDataEx = new StringBuilder().insert(0, macHex).append(cipherHex).toString();
            intent.putExtra("mTK_cipherDataEx", cipherDataEx);
            String publicKey = this.rsaPublicKey;
            // The RSA block is added only for a non-null, non-empty public key, and it wraps
            // cipherDataEx together with the secure key.
            if (publicKey != null && !publicKey.equals("")) {
                intent.putExtra("mTK_rsa_data_format",
                        RsaSecureKeyEncrypt.buildSecureKeyBlock(this.rsaPublicKey, cipherDataEx, secureKey));
            }
            // Pad the cipher data with encrypted empty blocks up to the maximum length
            if (keypadParams.dataLength > 0 && keypadParams.dataLength < keypadParams.maxLength) {
                // For example, 3 keys with maxLength 16 append 13 encrypted blocks whose first two
                // bytes are 0. The remaining 14 bytes are random only when sequentialKeyFlag is
                // set.
                int paddingCount = keypadParams.maxLength - keypadParams.dataLength;
                int count = 0;
                while (count < paddingCount) {
                    byte[] block = new byte[16];
                    block[0] = 0;
                    block[1] = 0;
                    if (keypadParams.sequentialKeyFlag) {
                        SecureRandomSource random = SecureRandomSource.getInstance();
                        byte[] padding = new byte[14];
                        random.fillBytes(padding);
                        System.arraycopy(padding, 0, block, 2, 14);
                    } else {
                        System.arraycopy(new byte[14],
                                0, block, 2, 14);
                    }
                    String paddingHex = Utils.byteArrayToHex(cipher.encryptData(block, 16));
                    StringBuilder builder = new StringBuilder().insert(0, cipherHex);
                    count++;
                    cipherHex = builder.append(paddingHex).toString();
                }
            }
            // cipherHex now includes the padding blocks, while mTK_cipherData and mTK_cipherDataEx
            // were stored before the padding and hold only the typed blocks. The digest here
            // covers the padded string.
            String paddedMacHex = TransKeyCipher.asHexString(DigestHelper.digest(cipherHex.toLowerCase(),
                    secureKey, 16));
            intent.putExtra("mTK_cipherDataExPadding", new StringBuilder().insert(0, paddedMacHex).append(cipherHex).toString());
            intent.putExtra("mTK_dummyData", keypadParams.maskedInput);
            intent.putExtra("mTK_secureKey", cipher.getSecureKey());
            intent.putExtra("mTK_dataLength", keypadParams.dataLength);
            // secureData is a fixed prefix, then the key hex, then the unpadded buffer hex. The
            // timestamped variant puts the cipher's encrypted timestamp hex in front.
            String secureData = new StringBuilder().insert(0, SecureKeyHelper.decode((Object) ""))
                    .append(TransKeyCipher.asHexString(cipher.getSecureKey()))
                    .append(TransKeyCipher.asHexString(keypadParams.cipherBuffer)).toString();
            intent.putExtra("mTK_secureData", secureData);
            intent.putExtra("mTK_secureDataWithTimestamp",
                    new StringBuilder().insert(0, cipher.getEncHexTimestamp()).append(secureData).toString());
            // Only when keypadTypeExtra is 1, the device hash and its digest-prefixed form are
            // added, and the method returns.
            if (keypadParams.keypadTypeExtra == 1) {
                String deviceHash = computeDeviceHash();
                String deviceMacHex = TransKeyCipher.asHexString(DigestHelper.digest(deviceHash.toLowerCase(),
                        secureKey, 16));
                String deviceHashEx = new StringBuilder().insert(0, deviceMacHex).append(deviceHash).toString();
                intent.putExtra("", deviceHash);
                intent.putExtra("", deviceHashEx);
                return;
            }
        } else {
            intent.putExtra("mTK_cipherData", "");
            intent.putExtra("mTK_secureKey", cipher.getSecureKey());
            intent.putExtra("mTK_dummyData", "");
            intent.putExtra("mTK_dataLength", 0);
            intent.putExtra("mTK_secureData", "");
            intent.putExtra("mTK_secureDataWithTimestamp", "");
            intent.putExtra("mTK_cipherDataEx", "");
            // The empty-input path adds the same device-hash pair when keypadTypeExtra is 1.
            if (keypadParams.keypadTypeExtra == 1) {
                byte[] secureKey = cipher.getSecureKey();
                String deviceHash = computeDeviceHash();
                String deviceMacHex = TransKeyCipher.asHexString(DigestHelper.digest(deviceHash.toLowerCase(),
                        secureKey, 16));
                String deviceHashEx = new StringBuilder().insert(0, deviceMacHex).append(deviceHash).toString();
                intent.putExtra("", deviceHash);
                intent.putExtra("", deviceHashEx);
            }
        }
    }

    /**
     * Toggles whether the key returned by findSpecialKey can be clicked. It turns clicking off
     * only when the buffer is exactly full and the keyboard is not type 4.
     */
    private void computeLayoutHeight() {
        KeypadViewDialog dialog = keypadDialog;
        if (dialog != null && keypadParams != null) {
            if (dialog.keyboardType != 4 && keypadParams.maxLength == keypadParams.dataLength) {
                KeypadButton key = keypadDialog.findSpecialKey();
                if (key != null) {
                    key.setClickable(false);
                    return;
                }
            } else {
                KeypadButton key = keypadDialog.findSpecialKey();
                if (key != null) {
                    key.setClickable(true);
                }
            }
        }
    }

    private void keyLayoutColumn(KeypadButton key) {
        // Called first so a previously shown key is masked before the new one is added.
        updateDigitViews();
        int keyCode = key.keyCode;
        String imageName = ITranskeyCommon.getKeyLabel(keypadDialog.keyboardType, keyCode);
        int identifier = context.getResources()
                .getIdentifier(imageName, SecureKeyHelper.decode((Object) ""),
                context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(identifier);
        // For input type 3, once the row already holds keyRowCount views, the new key is shown
        // with the mask image instead of its own.
        if (keypadParams.inputType == 3) {
            LinearLayout row = this.keyRow;
            if (row != null && row.getChildCount() >= keypadParams.keyRowCount) {
                int maskId = context.getResources()
                        .getIdentifier(passwordInputName,
                        StringCodec.decode((Object) ""),
                        context.getPackageName());
                drawable = context.getResources().getDrawable(maskId);
            }
        }
        if (keypadParams.showCursor) {
            removeDivider(this.keyRow);
        }
        ImageView view = new KeyFeedbackView(this, context);
        if (keypadParams.charReduceRate > 0) {
            int width = (int) (drawable.getIntrinsicWidth() * (100 - keypadParams.charReduceRate) / 100.0F
                    * keypadDialog.getScale());
            int height = (int) (drawable.getIntrinsicHeight() * (100 - keypadParams.charReduceRate) / 100.0F
                    * keypadDialog.getScale());
            // The same 75%-of-field-height cap as in addDivider keeps tall images from overflowing
            // the input row.
            float fieldHeight = inputField.getHeight();
            float imageHeight = height;
            if (imageHeight > fieldHeight) {
                float ratio = (float) (fieldHeight * 0.75 / height);
                width = (int) (width * ratio);
                height = (int) (ratio * imageHeight);
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
        view.setImageDrawable(drawable);
        this.keyRow.addView(view);
        // When keys stay visible, updateDigitViews runs again at once. Otherwise the hide timer is
        // restarted, except for input type 4.
        if (keypadParams.keypadVisible) {
            updateDigitViews();
        } else {
            handler.removeCallbacks(hideRunnable);
            if (keypadParams.inputType != 4) {
                handler.postDelayed(hideRunnable, hideTimerDelay * 1000);
            }
        }
        if (keypadParams.showCursor) {
            addDivider(this.keyRow, context);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the clear button counts, and only when an actionListener is registered. Any pending
        // toast and hide timer are cancelled before the input is wiped.
        if (actionListener != null && cancelButton != null && view.getId() == cancelButton.getId()) {
            Toast currentToast = this.toast;
            if (currentToast != null) {
                currentToast.cancel();
            }
            handler.removeCallbacks(hideRunnable);
            clearAllData();
            resumeCursor();
            refreshInputState();
            ITransKeyActionListenerEx ex = extendedActionListener;
            if (ex != null) {
                // Reports input(2) and then length 0 after the wipe.
                ex.input(2);
            }
            ITransKeyLengthListener listener = this.lengthHolder;
            if (listener != null) {
                listener.onLengthChanged(keypadParams.dataLength);
            }
        }
    }

    /**
     * Needs keypadParams, so it can only run after init. keyRow may still be null before onCreate,
     * and that is checked.
     */
    public void clearAllData() {
        LinearLayout row = this.keyRow;
        if (row != null && row.getChildCount() > 0) {
            this.keyRow.removeAllViews();
        }
        keypadParams.cipherBuffer = null;
        keypadParams.dataLength = 0;
        keypadParams.maskedInput = "";
        refreshInputState();
    }

    /**
     * Removes the first CursorView and the view right after it, returning whether a cursor was
     * found. getChildAt returns null past the end, which covers a cursor in the last position.
     */
    private boolean removeDivider(LinearLayout layout) {
        int childCount = layout.getChildCount();
        int index = 0;
        while (index < childCount) {
            View child = layout.getChildAt(index);
            index++;
            View nextChild = layout.getChildAt(index);
            // The cursor is always followed by its placeholder image
            if (child instanceof CursorView) {
                layout.removeView(child);
                if (nextChild != null) {
                    layout.removeView(nextChild);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each layout to its pair: 5 goes to 6 and 7 goes to 8. From 6 and 8 without the shift
     * option, it returns to 5 and 7.
     */
    private void updateNavigation() {
        int keyboardType = keypadDialog.keyboardType;
        if (keyboardType != 5) {
            if (keyboardType != 6) {
                if (keyboardType != 7) {
                    if (keyboardType == 8) {
                        // With the shift option on 8, cursorFlag false keeps 8 and true goes to 7;
                        // the flag itself is not changed here.
                        if (this.keypadParams.useShiftOption) {
                            if (!cursorFlag) {
                                showKeypadType(8);
                                return;
                            }
                            showKeypadType(7);
                            return;
                        }
                        showKeypadType(7);
                    }
                    return;
                }
                showKeypadType(8);
                return;
            }
            // With the shift option on 6, cursorFlag and shiftActive are toggled: false becomes
            // true and rebuilds 6, true becomes false and shows 5.
            if (this.keypadParams.useShiftOption) {
                if (!cursorFlag) {
                    TransKeyViewData params = this.keypadParams;
                    cursorFlag = true;
                    params.shiftActive = true;
                    showKeypadType(6);
                    return;
                }
                TransKeyViewData params = this.keypadParams;
                cursorFlag = false;
                params.shiftActive = false;
                showKeypadType(5);
                return;
            }
            showKeypadType(5);
            return;
        }
        showKeypadType(6);
    }

    private String computeDeviceHash() {
        return ITranskeyCommon.getDeviceHash(context);
    }

    @Override
    public void onDrawPopup(KeypadButton key) {
        DebugLogger.debug("TransKeyCtrl",
                StringCodec.decode((Object) ""));
    }

    /**
     * Reads two hex characters per byte, high nibble first; for example "0aff" gives {0x0a, (byte)
     * 0xff}.
     */
    public byte[] toByteArray(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];
        int index = 0;
        while (index < length) {
            int byteIndex = index / 2;
            byte value = (byte) ((Character.digit(hex.charAt(index), 16) << 4) + Character.digit(hex.charAt(index + 1), 16));
            index += 2;
            bytes[byteIndex] = value;
        }
        return bytes;
    }

    /**
     * Shows the minimum-length alert. The default message is minLength followed by a fixed text,
     * used unless minLengthMessage is non-empty.
     */
    private void showErrorAlert() {
        String buttonText = SecureKeyHelper.decode((Object) "");
        int language = keypadParams.language;
        if (language != 0) {
            if (language == 2) {
                buttonText = StringCodec.decode((Object) "");
            }
        } else {
            buttonText = SecureKeyHelper.decode((Object) "");
        }
        String defaultMessage = keypadParams.minLength
                + StringCodec.decode((Object) "");
        String message = keypadParams.minLengthMessage != null && keypadParams.minLengthMessage.length() > 0
                ? keypadParams.minLengthMessage : defaultMessage;
        new TransKeyAlertDialog(context).setTitle(alertTitle).setMessage(message)
                .setPositiveButton(buttonText, (dialog, which) -> dialog.dismiss()).show();
    }

    private void loadSounds(Context loadContext) {
        // 5 simultaneous streams on stream type 3 (AudioManager.STREAM_MUSIC) with quality 0.
        soundPool = new SoundPool(5, 3, 0);
        int identifier = context.getResources()
                .getIdentifier(SecureKeyHelper.decode((Object) ""),
                StringCodec.decode((Object) ""),
                loadContext.getPackageName());
        // soundId is set only when the resource exists, so playSound stays silent otherwise.
        if (identifier != 0) {
            soundId = soundPool.load(loadContext, identifier, 1);
        }
    }

    /**
     * Reports whether the keypad view is shown, and false before any keypad has been built.
     */
    public boolean isShown() {
        KeypadViewDialog dialog = keypadDialog;
        if (dialog != null) {
            return dialog.isShown();
        }
        return false;
    }

    private void playSound(KeypadButton key) {
        // Only play when the ringer is in normal mode
        if (((AudioManager) context.getSystemService(SecureKeyHelper.decode((Object) "")))
                .getRingerMode() == 2 && keypadParams.playButtonSound) {
            int id = soundId;
            if (id != 0) {
                // Left and right volume 1.0, priority 0, no loop and normal rate.
                soundPool.play(id, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }
    }

    private void refreshDrawables() {
        // Vibrates only when the vibrate option is on, with its duration and strength.
        if (keypadParams.vibrate) {
            Utils.vibrate(context, keypadParams.vibrateDuration, keypadParams.vibrateStrength);
        }
    }

    /**
     * Applies the setting immediately and also stores it, so every later keypad build re-applies
     * it.
     */
    public void setReArrangeKeapad(boolean reArrange) {
        this.reArrangeFlag = reArrange;
        KeyRearrangeSetting.setEnabled(context, reArrange);
    }

    private void handleKeyFeedback(KeypadButton key) {
        boolean playButtonSound = keypadParams.playButtonSound;
    }

    /**
     * Equals the number of stored cipher blocks, and so the number of accepted keys.
     */
    public int getInputLength() {
        return keypadParams.dataLength;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returns true without adding anything, so the dialog's view text is not put into
        // accessibility events.
        return true;
    }
}
