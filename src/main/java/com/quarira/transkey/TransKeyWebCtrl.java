/*
 * Runs an on-screen secure keypad inside a host Activity. It reads its configuration from an
 * Intent, builds KeypadView instances into a supplied FrameLayout, and receives presses back
 * through onKey. Each accepted key becomes a 16-byte block that TransKeyCipher encrypts and
 * appends to settings.encryptedData. A random printable character goes into settings.dummyData at
 * the same time, so its length tracks the input. On complete or cancel the keypad is hidden and a
 * result Intent is handed to the registered ITransKeyActionListener. That Intent carries hex
 * cipher data, a keyed digest, padded variants and, optionally, an RSA-wrapped key. init must run
 * before any show, key or getter call, because it creates the settings and cipher objects that
 * nearly every method dereferences.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.sha.DigestHelper;
import com.quarira.transkey.sha.StringDecoder;
import com.quarira.transkey.ui.TransKeyAlertDialog;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.LicenseVerifier;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

@Deprecated
public class TransKeyWebCtrl implements IKeypadActionListener {

	/**
	 * Tag for DebugLogger calls made through the controller's session methods; logName is used by
	 * the key-handling helpers instead.
	 */
	private final static String logTag = "TransKeyCtrl";
	/**
	 * Resource name that preloadKeyDrawables looks up for positions whose real key is not
	 * decrypted.
	 */
	static String inputPasswordResName = "transkey_input_password";
	static String cursorResName = "transkey_cursor";
	/**
	 * Name prefixes combined with key indices in preloadKeyDrawables; only indices 0 to 3 are read
	 * there.
	 */
	static String labelPrefixes[] = { StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
			StringDecoder.decode(""), StringDecoder.decode("") };
	/**
	 * Static, so it is shared by every instance. When true, the complete key clears the input
	 * instead of finishing, and a key that fills the input to maxLength finishes the session
	 * automatically.
	 */
	protected static boolean autoSubmit = false;

	ITransKeyActionListenerEx actionListenerEx;
	/**
	 * Receives min/max length callbacks instead of the built-in toast or dialog when
	 * useCustomMinAlert or useCustomMaxAlert is set.
	 */
	ITransKeyCallbackListener callbackListener;
	/**
	 * Created only by loadSounds; playClickSound touches it only when soundId is non-zero.
	 */
	private SoundPool soundPool;

	// Cipher engine
	private TransKeyCipher cipher;
	private LinearLayout.LayoutParams keypadLayoutParams;
	/**
	 * Pop-up background for keyType 0 keys. This and the three drawables below are reloaded by
	 * loadKeyDrawables on every changeKeypad.
	 */
	private Drawable defaultKeyBackground;
	private FrameLayout keypadContainer;
	ITransKeyLengthListener lengthListener;
	/**
	 * Pop-up background used for every key on keypad type 4, scaled in portrait when numberHeight
	 * is set.
	 */
	private Drawable backgroundDrawable;
	int currentKeypadType;
	/**
	 * Current keypad view. changeKeypad replaces it unless a rearrangement is pending.
	 */
	private KeypadView keypad;
	ITransKeyActionListener actionListener;
	private int soundId;
	private Drawable keyDrawable;
	/**
	 * Holds both the configuration and the live input state (encryptedData, inputLength,
	 * dummyData). loadSettings replaces the whole object.
	 */
	private TransKeyViewData settings;
	private Drawable clearDrawable;
	private final String logName = getClass().getSimpleName();
	private Handler handler = new Handler();

	/**
	 * Caller-visible position counter. It is set by showKeypad(int, int) and moved only while
	 * actionListenerEx is registered.
	 */
	private int currentIdx = 0;
	/**
	 * Top edge of the visible window frame, subtracted from key y coordinates. topMeasured makes
	 * measureTopOffset record it once.
	 */
	int topOffset = 0;
	boolean topMeasured = false;
	String customNaviPrefix = "";
	/**
	 * Last key label resource name computed by setCurrentKeyName, onDrawPopup or
	 * preloadKeyDrawables.
	 */
	String menuKeyResName = "";
	int hideTimerDelay = 2;
	/**
	 * When true, the next changeKeypad reshuffles the existing keypad instead of constructing a
	 * new one. changeKeypad resets it afterwards.
	 */
	boolean keypadRefreshPending = false;
	int keypadMargin = 0;
	boolean showKeypadFlag = true;
	Window window = null;
	Toast toast = null;
	RelativeLayout padButtonContainer = null;
	/**
	 * Shift-lock state used when settings.useShiftOption is on. While true, appendKey does not
	 * drop back to the unshifted keypad.
	 */
	boolean shiftActive = false;
	/**
	 * Scale reported by the current keypad, applied to every pop-up drawable's intrinsic size in
	 * drawKeyButton.
	 */
	float buttonScale = 0;
	boolean flagSecure = false;
	/**
	 * The slide animations run only when this is true and keepKeypadVisible is false.
	 */
	boolean animationEnabled = false;
	boolean reArrangeKeypad = true;
	/**
	 * When true, finishing or cancelling leaves the container visible and skips the slide
	 * animations.
	 */
	boolean keepKeypadVisible = false;
	boolean customFlag = false;
	/**
	 * When non-empty, alert dialogs use it as the title and show the message as the body;
	 * otherwise the message becomes the title.
	 */
	String alertTitle = "";
	boolean disableButtonEffect = false;

	boolean useCustomMaxAlert = false;
	boolean useCustomMinAlert = false;

	private boolean keypadMoved = false;
	private boolean animationsOn = true;
	private float scaledFontFactor = 0;
	/**
	 * Extra vertical offset from setHeightOnKeypress, added to the pop-up y position. A non-zero
	 * value suppresses pop-ups on keypad type 4.
	 */
	private int keypadMarginValue = 0;
	private int dummyLength = 0;
	private final String unusedSettings;
	private KeypadView[] keypadViews;

	// Per-keypad re-arrangement flags
	private boolean[] reArrangeFlags;
	private Context context;
	Resources resources;
	/**
	 * Multiplier that loadSettings applies to the margin extras read from the Intent.
	 */
	private float scaledDensity;

	@Deprecated
	public TransKeyWebCtrl(Context context) {
		unusedSettings = "";
		keypadViews = new KeypadView[5];
		reArrangeFlags = new boolean[5];
		this.context = context;
		resources = context.getResources();
		window = ((Activity) this.context).getWindow();
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Replaces settings and cipher with fresh objects, so any input held by the previous settings
	 * is discarded along with the old key.
	 */
	private void loadSettings(Intent intent) {
		settings = new TransKeyViewData();
		if (padButtonContainer != null) {
			padButtonContainer.setBackground(null);
		}
		// Load secure key
		cipher = new TransKeyCipher(intent.getStringExtra("mTK_cryptAlgorithm"));
		cipher.setSecureKeyWithPBKDF(intent.getByteArrayExtra("mTK_secureKey"), intent.getByteArrayExtra(""),
				intent.getByteArrayExtra(""), intent.getIntExtra("mTK_Pbkdf_initalVector", 0));

		// Defaults when an extra is absent: keypad type 5, input type 0, max length 16, min length
		// 0.
		settings.keypadType = intent.getIntExtra("mTK_keypadType", 5);
		settings.inputType = intent.getIntExtra("mTK_inputType", 0);
		settings.maxLength = intent.getIntExtra("mTK_maxLength", 16);
		settings.minLength = intent.getIntExtra("mTK_minLength", 0);
		settings.label = intent.getStringExtra("mTK_label");
		settings.disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
		settings.disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
		settings.disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
		settings.sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);
		settings.showCursor = intent.getBooleanExtra("mTK_showCursor", false);
		settings.useAutoFocusing = intent.getBooleanExtra("mTK_use_auto_focusing", false);
		settings.useCustomCursor = intent.getBooleanExtra("mTK_use_custom_cursor", false);
		settings.qwertyButtonMargin = intent.getFloatExtra("mTK_qwerty_button_margin", 1);
		settings.numberButtonMargin = intent.getFloatExtra("mTK_number_button_margin", 1);
		settings.randomNumpad = intent.getBooleanExtra("mTK_random_numpad", false);
		hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);

		useCustomMaxAlert = intent.getBooleanExtra("mTK_use_custom_max_alert", false);
		useCustomMinAlert = intent.getBooleanExtra("mTK_use_custom_min_alert", false);

		setReArrangeFlags(true);

		// Normalisation: a non-positive max becomes 16, a negative min becomes 0, an input type
		// outside 0..4 becomes 0, and a null label becomes empty.
		if (settings.maxLength <= 0) {
			settings.maxLength = 16;
		}
		if (settings.minLength < 0) {
			settings.minLength = 0;
		}
		if (settings.inputType != 0 && settings.inputType != 1 && settings.inputType != 2
				&& settings.inputType != 3 && settings.inputType != 4) {
			settings.inputType = 0;
		}
		if (settings.label == null) {
			settings.label = "";
		}
		settings.randomPaddingType = intent.getIntExtra("", 0);

		// Any padding type other than 1 collapses to 0, so later code checks only for 1.
		if (settings.randomPaddingType != 1)
			settings.randomPaddingType = 0;

		settings.hint = intent.getStringExtra("mTK_setHint");
		float textSize = intent.getFloatExtra("mTK_setHintTextSize", 0);

		// A positive float extra wins and is turned into a string with a suffix appended.
		// Otherwise the same extra name is read again as a String, which may be null.
		if (textSize > 0)
			settings.hintTextSize = textSize + StringDecoder.decode("");
		else
			settings.hintTextSize = intent.getStringExtra("mTK_setHintTextSize");
		settings.maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
		settings.minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");

		settings.keypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
		settings.keypadTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
		settings.keypadHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

		// Compound assignment of an int by a float truncates. For example, 10 with scaledDensity
		// 2.625 gives 26.25, stored as 26.
		settings.keypadMargin *= scaledDensity;
		settings.keypadTopMargin *= scaledDensity;
		settings.keypadHighestTopMargin *= scaledDensity;

		settings.editCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
		// An out-of-range rate falls back to 30, not to the default 40. For example, 120 becomes
		// 30, while a missing extra stays 40.
		if (settings.editCharReduceRate < 30 || settings.editCharReduceRate > 100)
			settings.editCharReduceRate = 30;

		settings.playResButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
		settings.leftRightMargin = intent.getIntExtra("mTK_LeftRightMargin", 0);
		settings.useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);

		settings.buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);

		settings.supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);

		settings.additionalOption = intent.getBooleanExtra("", false);
		settings.language = intent.getIntExtra("mTK_Language", 0);

		settings.useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
		settings.preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
		settings.useKeypadAnimation = intent.getBooleanExtra("mTK_Use_Keypad_Animation", false);
		settings.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
		settings.numpadUseCancelButton = intent.getBooleanExtra("mTK_NumpadUseCancelBtn", false);

		settings.alertDialogTitle = intent.getStringExtra("mTK_alertdialog_title");

		settings.disableButtonEffect = intent.getBooleanExtra("mTK_DisableButtonEffect", false);

		settings.rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");

		settings.qwertyHeight = intent.getFloatExtra("mTK_qwerty_height", 0.0f);
		settings.numberHeight = intent.getFloatExtra("mTK_number_height", 0.0f);
		settings.qwertyHorizontalHeight = intent.getFloatExtra("mTK_qwerty_horizontal_height", 0.0f);
		settings.numberHorizontalHeight = intent.getFloatExtra("mTK_number_horizontal_height", 0.0f);

		settings.useCustomDummy = intent.getBooleanExtra("mTK_use_custom_dummy", false);

		settings.disableDragEffect = intent.getBooleanExtra("mTK_disable_drag_effect", false);

		settings.useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
		settings.dummyString = intent.getStringExtra("mTK_use_dummy_string");
		settings.useVibration = intent.getBooleanExtra("mTK_keypad_use_vibration", false);
		settings.vibrationAmplitude = intent.getIntExtra("mTK_keypad_vibration_amplitude", -1);
		settings.vibrationMilliseconds = intent.getIntExtra("mTK_keypad_vibration_milliseconds", 50);

		// hide keypad
		if (keypad != null) {
			keypad.setVisibility(View.INVISIBLE);
		}
		if (keypadContainer != null) {
			keypadContainer.setVisibility(View.INVISIBLE);
		}

		// The sound pool is created only when button sounds are enabled; otherwise soundId stays 0
		// and playClickSound plays nothing.
		if (settings.playResButtonSound) {
			loadSounds(context);
		}
	}

	@Deprecated
	public void init(Intent intent, FrameLayout container, RelativeLayout containerLayout) {
		this.keypadContainer = container;
		this.padButtonContainer = containerLayout;
		loadSettings(intent);
		// FLAG_SECURE is applied to the Activity window itself, so it stays in effect after the
		// keypad closes. The early return only skips the second log call.
		if (settings.preventCapture) {
			((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			DebugLogger.info(logTag, StringDecoder.decode(""));
			return;
		}
		DebugLogger.info(logTag, StringDecoder.decode(""));
	}

	/**
	 * Rebuilds the current keypad after a configuration change, but only while the keypad is on
	 * screen. Unlike showKeypad it does not clear the entered input.
	 */
	public void showKeypad_changeOrientation() {
		setReArrangeFlags(true);
		if (isShown()) {

			// Generates a key only when none is present, so a key set through setSecureKey or the
			// Intent survives.
			byte[] b = cipher.getSecureKey();
			if (b == null || b.length == 0) {
				cipher.generateSecureKey();
			}

			if (keypadContainer != null) {
				keypadContainer.setVisibility(View.VISIBLE);
			}
			changeKeypad(currentKeypadType);
			refreshKeypadState();
		}
	}

	/**
	 * A negative license check result shows a toast with the code and returns, leaving the
	 * previous keypad, type and drawables unchanged.
	 */
	private void changeKeypad(int keypadType) {
		int licenseResult = new LicenseVerifier(context.getApplicationContext(), settings.licenseKey).checkLicense();
		if (licenseResult < 0) {
			Toast.makeText(context, StringDecoder.decode("") + licenseResult, Toast.LENGTH_LONG).show();
			return;
		}

		currentKeypadType = keypadType;
		settings.keypadType = keypadType;

		// Drawables are reloaded on every switch so the scaled background follows the current
		// orientation.
		loadKeyDrawables();

		if (keypad != null) {
			keypad.setVisibility(View.INVISIBLE);
		}

		// Pushes the rearrangement preference into KeyRearrangeSetting before the keypad is built
		// or reshuffled.
		KeyRearrangeSetting.setEnabled(context, reArrangeKeypad);

		// Build a new keypad unless only a re-arrangement of the current one was requested
		if (!keypadRefreshPending) {
			// The old view is recycled before the new one replaces it. The new view reports
			// presses back to onKey through this listener.
			recycleView(keypad);
			keypad = new KeypadView(context, settings, keypadRefreshPending, null);
			keypad.setKeypadActionListener(this);
		} else {
			if (keypad != null) {
				keypad.reArrangeKey();
			}
		}

		// The container is emptied first, so it holds exactly one child, the current keypad.
		buttonScale = keypad.getScaleRate();
		keypadContainer.removeAllViews();
		keypadContainer.addView(keypad);

		// Cleared here so that a single rearrange request reshuffles only once.
		keypadRefreshPending = false;
		keypad.setVisibility(View.VISIBLE);
		DebugLogger.debug(logTag, StringDecoder.decode("") + keypadType + StringDecoder.decode("") + keypad);
	}

	/**
	 * Slides the view from its rest position down by one full own height over 300 ms; visibility
	 * itself is changed by the callers.
	 */
	private void startHideAnimation(ViewGroup view) {
		if (animationEnabled && !keepKeypadVisible) {
			// Move the keypad outside screen
			AnimationSet animationSet = new AnimationSet(true);
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
			animation.setDuration(300);
			animationSet.addAnimation(animation);
			view.startAnimation(animationSet);
		}
	}

	@Override
	public void onKey(KeypadButton b) {
		if (b.keyCode == -9)
			return;
		if (b.keyCode == -8) { // delete
			deleteLastChar();

			// Listener codes: 0 for an added key, 1 for a deletion, 2 for a completion under
			// autoSubmit.
			if (actionListenerEx != null)
				actionListenerEx.input(1);

			if (lengthListener != null)
				lengthListener.onLengthChanged(settings.inputLength);
		} else if (b.keyCode == -6) { // shift
			toggleShiftKeypad();
		} else {
			if (b.keyCode == -5) { // complete
				// Under autoSubmit the complete key clears the input and reports code 2 instead of
				// finishing.
				if (autoSubmit) {
					if (toast != null)
						toast.cancel();
					ClearAllData();

					refreshKeypadState();

					if (actionListenerEx != null) {
						currentIdx++;
						actionListenerEx.input(2);
					}

					if (lengthListener != null)
						lengthListener.onLengthChanged(settings.inputLength);
				} else if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
					if (!useCustomMinAlert) {
						showMinLengthAlert();
					} else {
						if (callbackListener != null) {
							callbackListener.minTextSizeCallback();
						}
					}
				} else {
					startHideAnimation(keypadContainer);
					finishWithMessage(null);
				}
				// The complete key plays its sound but returns before vibration and the
				// complete-button refresh.
				playClickSound(b);
				return;
			}
			if (b.keyCode == -10) { // cancel
				cancelWithMessage(null);
				return;
			}
			if (b.keyCode == -1) { // re-arrange keys
				// With sequentialKey off, the current layout is reshuffled in place. With it on,
				// types 5 or 6 switch to 7 and types 7 or 8 switch to 5, reusing the existing view
				// through reArrangeKey. Any other type leaves the flag set for the next
				// changeKeypad.
				keypadRefreshPending = true;

				if (!settings.sequentialKey)
					changeKeypad(keypad.keyPadType);
				else if (keypad.keyPadType != 5 && keypad.keyPadType != 6) {
					if (keypad.keyPadType == 7 || keypad.keyPadType == 8)
						changeKeypad(5);
				} else {
					changeKeypad(7);
				}
			} else if (b.keyCode == -2) { // symbol keypad
				if (!settings.disableSymbol) {
					// Remembers the keypad to return to. Pressing the symbol key while already on
					// type 9 does nothing.
					if (keypad.keyPadType != 9) {
						settings.previousKeypadType = keypad.keyPadType;
						changeKeypad(9);
					}
				} else {
					String message = StringDecoder.decode("");
					// A non-empty custom message replaces the built-in one. The button label
					// depends on language 0 or 2, with a default for other values.
					if (settings.disableSymbolMessage != null && settings.disableSymbolMessage.length() > 0)
						message = settings.disableSymbolMessage;
					String title = StringDecoder.decode("");
					if (settings.language == 0)
						title = StringDecoder.decode("");
					else if (settings.language == 2)
						title = StringDecoder.decode("");

					if (alertTitle.length() > 0) {
						new TransKeyAlertDialog(context).setTitle(alertTitle).setMessage(message).setPositiveButton(title, (dialog, which) -> {
							dialog.dismiss();
						}).show();
					} else {
						new TransKeyAlertDialog(context).setTitle(message).setPositiveButton(title, (dialog, which) -> {
							dialog.dismiss();
						}).show();
					}
				}
			} else if (b.keyCode == -3) { // back from symbol keypad
				// If no symbol keypad was opened, previousKeypadType is still 0 and falls back to
				// type 5.
				if (settings.previousKeypadType == 0)
					settings.previousKeypadType = 5;
				changeKeypad(settings.previousKeypadType);

			} else {
				// space is ignored while disabled
				if (settings.disableSpace && b.keyCode == -4)
					return;

				// appendKey also returns true for negative codes other than -4 without storing
				// anything, so listeners fire for those too.
				if (this.appendKey(b)) {

					if (actionListenerEx != null) {
						currentIdx++;

						actionListenerEx.input(0);
					}

					if (lengthListener != null)
						lengthListener.onLengthChanged(settings.inputLength);
				}
			}
		}

		playClickSound(b);

		vibrateIfEnabled();

		refreshKeypadState();
		// For example, with maxLength 6 and autoSubmit on, the sixth accepted digit closes the
		// keypad and reports done.
		if (autoSubmit && settings.maxLength == settings.inputLength) {
			startHideAnimation(keypadContainer);
			finishWithMessage(null);
		}
	}

	public void setTransKeyListenerLength(ITransKeyLengthListener listener) {
		lengthListener = listener;
	}

	/**
	 * Besides what showKeypad(int) does, it seeds currentIdx with the caller's value.
	 */
	public void showKeypad(int keypadType, int current) {
		if (this.keypad != null && this.keypad.keyPadType == 4) {
			DebugLogger.debug(logTag, StringDecoder.decode("") + this.keypad);
		} else {
			DebugLogger.debug(logTag, StringDecoder.decode("") + this.keypad);
		}

		currentKeypadType = keypadType;
		currentIdx = current;

		// See if secure key has been generated, only generate once
		byte[] b = cipher.getSecureKey();
		if (b == null || b.length == 0) {
			cipher.generateSecureKey();
		}

		startShowAnimation(keypadContainer);

		if (keypadContainer != null)
			keypadContainer.setVisibility(View.VISIBLE);

		if (keypad != null)
			keypad.setVisibility(View.VISIBLE);

		// Input is cleared before the keypad is built, and refreshKeypadState runs after it, so
		// the complete button state applies to the new view.
		ClearAllData();
		changeKeypad(keypadType);
		refreshKeypadState();
	}

	/**
	 * Resets shift lock and reports done or cancel with the current data. It then re-enables
	 * rearrangement globally regardless of reArrangeKeypad.
	 */
	public void finishTransKey(boolean matchInput) {
		shiftActive = false;
		refreshKeypadState();

		if (matchInput)
			finishWithMessage(null);
		else
			cancelWithMessage(null);

		KeyRearrangeSetting.setEnabled(context, true);
	}

	/**
	 * Starts a new session: generates a key if none exists, shows the container, clears any
	 * earlier input, and builds the requested keypad.
	 */
	public void showKeypad(int keypadType) {
		currentKeypadType = keypadType;

		// See if secure key has been generated, only generate once
		byte[] b = cipher.getSecureKey();
		if (b == null || b.length == 0) {
			cipher.generateSecureKey();
		}

		startShowAnimation(keypadContainer);

		if (keypadContainer != null)
			keypadContainer.setVisibility(View.VISIBLE);

		if (keypad != null)
			keypad.setVisibility(View.VISIBLE);

		ClearAllData();
		changeKeypad(keypadType);

		refreshKeypadState();
	}

	public void setTransKeyListenerEx(ITransKeyActionListenerEx listenerEx) {
		actionListenerEx = listenerEx;
	}

	/**
	 * Slides the view up from one own height below its rest position over 300 ms.
	 */
	private void startShowAnimation(ViewGroup view) {
		if (animationEnabled && !keepKeypadVisible) {
			// Move the keypad inside screen
			AnimationSet animationSet = new AnimationSet(true);
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(300);
			animationSet.addAnimation(animation);
			view.startAnimation(animationSet);
		}
	}

	public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
		callbackListener = listener;
	}

	/**
	 * Changes only the current settings object; the next loadSettings replaces these values.
	 */
	public void setOption(String hint, String maxLengthMessage) {
		settings.hint = hint;
		settings.maxLengthMessage = maxLengthMessage;
		refreshKeypadState();
	}

	public byte[] getSecureKey() {
		return cipher.getSecureKey();
	}

	/**
	 * showKeypad generates a key only when this one is null or empty, so a key set before showing
	 * is kept.
	 */
	public void setSecureKey(byte[] key) {
		cipher.setSecureKey(key);
	}

	public void setTransKeyListener(ITransKeyActionListener theHandler) {
		actionListener = theHandler;
	}

	/**
	 * Only character keys (code 0 or above) and space (-4) store anything. At maxLength the key is
	 * rejected, silently when no max-length message is configured.
	 */
	private boolean appendKey(KeypadButton b) throws NullPointerException {
		DebugLogger.debug(logName, StringDecoder.decode("") + settings.maxLength + StringDecoder.decode("") + settings.inputLength);

		if (b.keyCode >= 0 || b.keyCode == -4) {
			hideAllPadButtons();
			if (settings.maxLength <= settings.inputLength) {
				if (settings.maxLengthMessage == null)
					return false;
				if (settings.maxLengthMessage.length() == 0)
					return false;

				if (!useCustomMaxAlert) {
					if (toast != null)
						toast.setText(settings.maxLengthMessage);
					else
						toast = Toast.makeText(context, settings.maxLengthMessage, Toast.LENGTH_LONG);
					// Lifts the toast by a tenth of a key height; for example, keyHeight 120 gives
					// a y offset of -12.
					int yOffset = 0 - keypad.keyLayout.keyHeight / 10;
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
					toast.show();
				} else {
					if (callbackListener != null) {
						callbackListener.maxTextSizeCallback();
					}
				}

				return false;
			}

			// Block layout: byte 0 is keypad type + 1, byte 1 is key code + 1, and bytes 2..15 are
			// the filler. For example, type 5 and key code 3 give 6 and 4. Without sameKeyEncrypt
			// the filler stays zero.
			byte[] b2 = new byte[16];

			b2[0] = (byte) (keypad.keyPadType + 1);
			b2[1] = (byte) (b.keyCode + 1);

			if (settings.sameKeyEncrypt) {
				// random filler so that the same key never gives the same block
				SecureRandomSource ran = SecureRandomSource.getInstance();
				byte[] array = new byte[14];
				ran.fillBytes(array);

				System.arraycopy(array, 0, b2, 2, 14);
			}

			// space key
			if (b.keyCode == -4) {
				// Space is stored as 6 and 37 whatever keypad is showing.
				b2[0] = 6;
				b2[1] = 37;
			}

			byte[] encryptedWord;

			try {
				encryptedWord = cipher.encryptData(b2, b2.length);
				if (settings.inputLength > 0) {
					// Each encrypted block must be exactly 16 bytes, because the buffer is sized
					// per key. For example, with 2 keys stored, a 48-byte array receives the old
					// 32 bytes and then the new 16.
					byte[] realEncryptedWord = new byte[(settings.inputLength + 1) * 16];
					System.arraycopy(settings.encryptedData, 0, realEncryptedWord, 0, settings.encryptedData.length);
					System.arraycopy(encryptedWord, 0, realEncryptedWord, settings.encryptedData.length, encryptedWord.length);
					settings.encryptedData = realEncryptedWord;
				} else {
					settings.encryptedData = encryptedWord;
				}
				settings.inputLength++;
			} catch (Exception e) {
				// On encryption failure the session ends, the exception message goes out as the
				// error extra, and the key is not counted.
				finishWithMessage(e.getMessage());
				DebugLogger.debug(StringDecoder.decode(""), e.getStackTrace().toString());
				return false;
			}

			logKeyPress(b);

			// The dummy character is random and independent of the key; only its count matters, as
			// one per stored block.
			char dummyChar = randomChar(b.keyCode);
			settings.dummyData += dummyChar;

			// After normalisation only input type 1 reaches the first branch and hides the pop-up;
			// types 0, 2, 3 and 4 record the key's label name.
			if (settings.inputType != 0 && settings.inputType != 2 && settings.inputType != 4
					&& settings.inputType != 3) {
				hideKeyPopup(b);
			} else {
				setCurrentKeyName(b);
			}
			// leave the shifted keypad after one key unless shift is locked
			if (settings.useShiftOption && !shiftActive) {
				if (keypad.keyPadType == 6)
					changeKeypad(5);
				else if (keypad.keyPadType == 8)
					changeKeypad(7);
			}
		}

		return true;
	}

	/**
	 * dummyData's length guards the delete, and the last 16-byte block is trimmed to match. For
	 * example, with 3 keys stored, the first 32 bytes are kept.
	 */
	private void deleteLastChar() {
		if (settings.dummyData.length() > 0) {
			try {
				if (settings.inputLength > 1) {
					byte[] newEncWord = new byte[(settings.inputLength - 1) * 16];
					System.arraycopy(settings.encryptedData, 0, newEncWord, 0, (settings.inputLength - 1) * 16);
					settings.encryptedData = newEncWord;
					settings.inputLength--;
				} else {
					// Deleting the only key resets the data to null, the same state ClearAllData
					// leaves.
					settings.encryptedData = null;
					settings.inputLength = 0;
				}
			} catch (Exception e) {
				finishWithMessage(e.getMessage());
				DebugLogger.debug(StringDecoder.decode(""), e.getStackTrace().toString());
				return;
			}
			settings.dummyData = settings.dummyData.substring(0, settings.dummyData.length() - 1);
		}
	}

	/**
	 * Does nothing when no keypad was ever built. The result Intent is built only when an
	 * actionListener is registered.
	 */
	private void finishWithMessage(String message) {
		if (keypad == null)
			return;
		DebugLogger.debug(logTag, StringDecoder.decode("") + keypad.keyPadType + StringDecoder.decode("") + keypad);
		startHideAnimation(keypadContainer);
		if (!keepKeypadVisible) {
			keypadContainer.setVisibility(View.GONE);
		}

		if (actionListener != null) {
			Intent intent = new Intent();
			if (message != null && message.length() > 0) {
				// The error pair is added only for a non-empty message, so a normal finish carries
				// just the data extras.
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", message);
			}
			fillResultIntent(intent);
			actionListener.done(intent);
		}
	}

	/**
	 * Mirrors finishWithMessage but reports through actionListener.cancel; the Intent still
	 * carries whatever was entered.
	 */
	private void cancelWithMessage(String message) {
		DebugLogger.debug(logTag, StringDecoder.decode("") + keypad.keyPadType + StringDecoder.decode("") + keypad);
		startHideAnimation(keypadContainer);
		if (!keepKeypadVisible) {
			keypadContainer.setVisibility(View.GONE);
		}

		if (actionListener != null) {
			Intent intent = new Intent();
			if (message != null && message.length() > 0) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", message);
			}
			fillResultIntent(intent);
			actionListener.cancel(intent);
		}
	}

	/**
	 * Updates the complete button only while the input is below maxLength.
	 */
	private void refreshKeypadState() {
		if (settings.maxLength <= settings.inputLength) {
			return;
		}

		updateCompleteButton();
	}

	/**
	 * With input present, each digest is computed over the lowercase hex and keyed with the
	 * current secure key, then prefixed to the hex it covers.
	 */
	private void fillResultIntent(Intent intent) {
		if (settings.dummyData.length() > 0) {
			String cipherData = TransKeyCipher.asHexString(settings.encryptedData);
			intent.putExtra("mTK_cipherData", cipherData);
			byte[] encKey = cipher.getSecureKey();
			String securityDigest = TransKeyCipher.asHexString(DigestHelper.digest(cipherData.toLowerCase(), encKey, 16));
			String cipherDataEx = securityDigest + cipherData;
			intent.putExtra("mTK_cipherDataEx", cipherDataEx);

			// The RSA extra is added only for a non-empty key string, and encryptWithRsa may
			// return null on failure.
			if (settings.rsaPublicKey != null && !settings.rsaPublicKey.equals("")) {
				intent.putExtra("mTK_rsa_data_format", encryptWithRsa(cipherDataEx, encKey));
			}

			String zgs = cipherData;
			// Pads with encrypted blocks whose first two bytes are 0 up to maxLength. For example,
			// maxLength 8 with 5 keys adds 3 blocks. At maxLength the padded string equals
			// cipherData, so the padded extra matches mTK_cipherDataEx.
			if (settings.inputLength > 0 && settings.inputLength < settings.maxLength) {

				// pad the data up to the maximum length with encrypted empty blocks
				int izr = settings.maxLength - settings.inputLength;
				for (int i = 0; i < izr; i++) {
					byte[] b2z = new byte[16];
					b2z[0] = 0;
					b2z[1] = 0;

					if (settings.sameKeyEncrypt) {
						SecureRandomSource ran = SecureRandomSource.getInstance();
						byte[] array = new byte[14];
						ran.fillBytes(array);

						System.arraycopy(array, 0, b2z, 2, 14);
					} else {
						byte[] temp = new byte[14];
						System.arraycopy(temp, 0, b2z, 2, 14);
					}

					byte[] encryptedWord2 = cipher.encryptData(b2z, b2z.length);
					String encData2 = Utils.byteArrayToHex(encryptedWord2);
					zgs += encData2;
				}
			}

			securityDigest = TransKeyCipher.asHexString(DigestHelper.digest(zgs.toLowerCase(), encKey, 16));

			String cipherDataExPadding = securityDigest + zgs;
			intent.putExtra("mTK_cipherDataExPadding", cipherDataExPadding);

			intent.putExtra("mTK_dummyData", settings.dummyData);
			intent.putExtra("mTK_secureKey", cipher.getSecureKey());
			intent.putExtra("mTK_dataLength", settings.inputLength);
			// Plain form carries the prefix, the hex key and the hex data; the timestamp variant
			// prepends the cipher's encrypted timestamp hex.
			String secureData = StringDecoder.decode("") + TransKeyCipher.asHexString(cipher.getSecureKey()) + TransKeyCipher.asHexString(settings.encryptedData);
			intent.putExtra("mTK_secureData", secureData);
			intent.putExtra("mTK_secureDataWithTimestamp", cipher.getEncHexTimestamp() + secureData);
			if (settings.randomPaddingType == 1) {
				String rndPadding = getRandomPadding();
				String paddedData = TransKeyCipher.asHexString(DigestHelper.digest(rndPadding.toLowerCase(), encKey, 16)) + rndPadding;
				intent.putExtra("", rndPadding);
				intent.putExtra("", paddedData);
			}
		} else {
			// With no input the data extras are empty, and neither the padded form nor the RSA
			// form is added.
			intent.putExtra("mTK_cipherData", "");
			intent.putExtra("mTK_secureKey", cipher.getSecureKey());
			intent.putExtra("mTK_dummyData", "");
			intent.putExtra("mTK_dataLength", 0);
			intent.putExtra("mTK_secureData", "");
			intent.putExtra("mTK_secureDataWithTimestamp", "");
			intent.putExtra("mTK_cipherDataEx", "");
			if (settings.randomPaddingType == 1) {
				byte[] encKey = cipher.getSecureKey();
				String rndPadding = getRandomPadding();
				String paddedData = TransKeyCipher.asHexString(DigestHelper.digest(rndPadding.toLowerCase(), encKey, 16)) + rndPadding;
				intent.putExtra("", rndPadding);
				intent.putExtra("", paddedData);
			}
		}
	}

	/**
	 * Left edge of the visible window frame, subtracted from key x coordinates to place pop-ups
	 * inside the container.
	 */
	private int getVisibleLeft() {
		Rect rect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.left;
	}

	/**
	 * For input type 0 every stored block is decrypted; for other types only the last one is, and
	 * earlier positions use inputPasswordResName. Byte 0 − 1 picks the keypad code table and byte
	 * 1 − 1 indexes it.
	 */
	private void preloadKeyDrawables() {
		byte[] tempBuffer = new byte[16];

		if (settings.inputLength > 0) {
			for (int i = 0; i < settings.inputLength; i++) {
				if (settings.inputType != 2 && settings.inputType != 3 && settings.inputType != 4
						&& settings.inputType != 1
						|| i == settings.inputLength - 1) {
					System.arraycopy(settings.encryptedData, i * 16, tempBuffer, 0, 16);
					byte[] b = cipher.decryptData(tempBuffer, tempBuffer.length);
					int keyPadTypeIndex = b[0] - 1;
					byte keyByte = b[1];
					int tempIndex = keyByte - 1;

					int ggTemp;
					switch (keyPadTypeIndex) {
					case 4:
						ggTemp = TransKeyActivity.numberKeyCodes[tempIndex];
						break;
					case 5:
						ggTemp = TransKeyActivity.qwertyLowerKeyCodes[tempIndex];
						break;
					case 6:
						ggTemp = TransKeyActivity.qwertyUpperKeyCodes[tempIndex];
						break;
					case 7:
						ggTemp = TransKeyActivity.sequentialLowerKeyCodes[tempIndex];
						break;
					case 8:
						ggTemp = TransKeyActivity.sequentialUpperKeyCodes[tempIndex];
						break;
					case 9:
						ggTemp = TransKeyActivity.symbolKeyCodes[tempIndex];
						break;
					default:
						ggTemp = 0;
						break;
					}
					int randomTemp = (char) TransKeyCipher.DEC_WORD(ggTemp);
					String aKey;
					// Letters map to their alphabet index, so 'c' gives prefix 0 plus 2. Digits
					// and indices 10..20 use prefix 2 with the key index. Indices of 21 and above
					// are rebased as keyByte − 12, so keyByte 25 gives 13.
					if (Character.isLowerCase((char) randomTemp)) {
						randomTemp -= 97;
						aKey = labelPrefixes[0] + randomTemp;
					} else if (Character.isUpperCase((char) randomTemp)) {
						randomTemp -= 65;
						aKey = labelPrefixes[1] + randomTemp;
					} else if (Character.isDigit((char) randomTemp)) {
						aKey = labelPrefixes[2] + tempIndex;
					} else if (Character.isWhitespace((char) randomTemp)) {
						aKey = StringDecoder.decode("");
					} else if (tempIndex >= 10 && tempIndex < 21) {
						aKey = labelPrefixes[2] + tempIndex;
					} else {
						if (tempIndex >= 21)
							tempIndex = keyByte - 12;
						aKey = labelPrefixes[3] + tempIndex;
					}
					menuKeyResName = aKey;
					int resId = context.getResources().getIdentifier(aKey, StringDecoder.decode(""), context.getPackageName());
					// The loaded drawable is not kept; the lasting effect of this method is
					// menuKeyResName.
					context.getResources().getDrawable(resId);
				} else {
					int resId = context.getResources().getIdentifier(inputPasswordResName, StringDecoder.decode(""), context.getPackageName());
					context.getResources().getDrawable(resId);
				}
			}
		}
	}

	/**
	 * Resolves four pop-up drawables by name in the app's own package. The key drawable falls back
	 * to a second name when the first resolves to id 0.
	 */
	private void loadKeyDrawables() {
		String pn = context.getPackageName();

		int bgResId = resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), pn);
		backgroundDrawable = resources.getDrawable(bgResId);
		if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (settings.numberHeight != 0) {
				backgroundDrawable = scaleDrawable(backgroundDrawable);
			}
		}

		bgResId = resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), pn);
		defaultKeyBackground = resources.getDrawable(bgResId);

		bgResId = resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), pn);
		if (bgResId == 0) {
			bgResId = resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), pn);
		}
		keyDrawable = resources.getDrawable(bgResId);

		bgResId = resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), pn);
		clearDrawable = resources.getDrawable(bgResId);
	}

	/**
	 * Expects a BitmapDrawable and scales only the height by numberHeight. For example, 200 px
	 * with 1.2 becomes 240 px, and the width is unchanged.
	 */
	private Drawable scaleDrawable(Drawable im) {
		Bitmap bitmapOrg = ((BitmapDrawable) im).getBitmap();
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newHeight = Math.round(height * settings.numberHeight);

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, width, newHeight, false);

		return new BitmapDrawable(resources, resizedBitmap);
	}

	private void hideKeyPopup(KeypadButton b) {
		DebugLogger.debug(logName, StringDecoder.decode(""));
		hideAllPadButtons();
	}

	/**
	 * Shift toggles 5 with 6 and 7 with 8. With useShiftOption, pressing shift on 6 first locks it
	 * (shiftActive true, capsLock set) and a second press unlocks back to 5; on 8 only shiftActive
	 * is toggled.
	 */
	private void toggleShiftKeypad() {
		int keyPadType = keypad.keyPadType;
		if (keyPadType == 5) {
			changeKeypad(6);
		} else if (keyPadType == 6) {
			if (settings.useShiftOption) {
				if (!shiftActive) {
					shiftActive = true;
					settings.capsLock = true;
					changeKeypad(6);
				} else {
					shiftActive = false;
					settings.capsLock = false;
					changeKeypad(5);
				}
			} else {
				changeKeypad(5);
			}
		} else if (keyPadType == 7) {
			changeKeypad(8);
		} else if (keyPadType == 8) {
			if (settings.useShiftOption) {
				if (!shiftActive) {
					shiftActive = true;
					changeKeypad(8);
				} else {
					shiftActive = false;
					changeKeypad(7);
				}
			} else {
				changeKeypad(7);
			}
		}
	}

	/**
	 * Alternate spelling that forwards to setCustomNaviImagePrefix.
	 */
	public void setCustumNaviImagePrefix(String navi) {
		setCustomNaviImagePrefix(navi);
	}

	/**
	 * A null or empty prefix clears the stored value; otherwise a suffix is appended before
	 * storing.
	 */
	public void setCustomNaviImagePrefix(String naviImagePrefix) {
		if (naviImagePrefix == null || naviImagePrefix.length() == 0)
			customNaviPrefix = "";
		else
			customNaviPrefix = naviImagePrefix + StringDecoder.decode("");
	}

	private void setCurrentKeyName(KeypadButton b) {
		int aIndex = b.keyCode;
		menuKeyResName = ITranskeyCommon.getKeyLabel(keypad.keyPadType, aIndex);
	}

	/**
	 * Measured once, on the first pop-up; later changes to the window frame are not picked up.
	 */
	private void measureTopOffset() {
		if (topMeasured)
			return;
		topMeasured = true;
		Rect rect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		topOffset = rect.top;
	}

	@Override
	public void onDrawPopup(KeypadButton b) {
		measureTopOffset();
		hideAllPadButtons();
		if (b == null)
			return;
		if (settings.maxLength <= settings.inputLength)
			return;
		int aIndex = b.keyCode;
		String resName = menuKeyResName = ITranskeyCommon.getKeyLabel(keypad.keyPadType, aIndex);
		drawKeyButton(resources.getIdentifier(resName, StringDecoder.decode(""), context.getPackageName()), b);
	}

	/**
	 * nextInt(93) yields 0..92, so the result lies in 33..125. The argument does not influence the
	 * choice. If the algorithm is missing, '\0' is returned and still counts toward dummyData's
	 * length.
	 */
	private char randomChar(int randNum) {
		int r;

		try {
			r = SecureRandom.getInstance(StringDecoder.decode("")).nextInt(93);
		} catch (NoSuchAlgorithmException nsae) {
			DebugLogger.debug(StringDecoder.decode(""), nsae.getStackTrace().toString());
			return '\0';
		}

		// printable range starting at 33, space excluded
		return (char) (r + 33);
	}

	/**
	 * The value is the device hash from ITranskeyCommon rather than random bytes.
	 */
	private String getRandomPadding() {
		return ITranskeyCommon.getDeviceHash(context);
	}

	/**
	 * Children are only set to GONE, not removed, so drawKeyButton can find and reuse them by tag.
	 */
	private void hideAllPadButtons() {
		int c = padButtonContainer.getChildCount();

		DebugLogger.debug(logName, StringDecoder.decode("") + c);
		for (int i = 0; i < c; i++) {
			DebugLogger.debug(logName, StringDecoder.decode(""));
			padButtonContainer.getChildAt(i).setVisibility(View.GONE);
		}
	}

	// Shows the key background (tag 0) and the key label popup (tag 1) above the pressed key
	private void drawKeyButton(int navi, KeypadButton key) {
		// Keypad type 4 draws no pop-up while a keypad margin is set.
		if ((getKeypadMargin() != 0) && (keypad.keyPadType == 4)) {
			return;
		}
		int centerX = key.centerX;
		int centerY = key.centerY;
		int keyType = key.keyType;
		Drawable digiKey;
		if (keypad.keyPadType == 4) {
			digiKey = this.backgroundDrawable;
		} else {
			switch (keyType) {
			case 0:
				digiKey = defaultKeyBackground;
				break;
			case 10:
				digiKey = this.clearDrawable;
				break;
			default:
				digiKey = keyDrawable;
			}
		}

		Button keyBg = null;
		int containerChildCount = padButtonContainer.getChildCount();
		if (containerChildCount > 0) {
			for (int j = 0; j < containerChildCount; j++) {
				View child = padButtonContainer.getChildAt(j);

				Object tag = child.getTag();

				// Tags are Integers set below; each tagged button is created once and reused
				// across presses.
				if (tag != null && (Integer) tag == 0) {
					keyBg = (Button) child;
					keyBg.setVisibility(View.VISIBLE);
				}
			}
		}
		if (keyBg == null) {
			keyBg = new Button(context);
			keyBg.setTag(Integer.valueOf(0));
		}

		if (digiKey == null)
			return;
		keyBg.setBackgroundDrawable(digiKey);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int widthFirst = digiKey.getIntrinsicWidth();
		int heightFirst = digiKey.getIntrinsicHeight();
		int width = (int) (widthFirst * buttonScale);
		int height = (int) (heightFirst * buttonScale);

		// For example, centerY 1500, a scaled height of 100, topOffset 60 and margin 0 give ypos
		// 1500 − 80 − 60 = 1360.
		int ypos = centerY - (int) (height * 0.8) - topOffset + getKeypadMargin();

		int xpos;
		// keyType 0 aligns to the key's left edge, keyType 10 to its right edge, and others centre
		// on the key.
		switch (keyType) {
		case 0:
			xpos = key.leftX;
			break;
		case 10:
			xpos = key.rightX - width;
			break;
		default:
			xpos = centerX - width / 2;
			break;
		}

		// Type 4 places only the background at the key's left and centre, without a label.
		if (keypad.keyPadType == 4) {
			int refX = key.leftX;
			int refY = centerY - topOffset;
			lp.width = width;
			lp.height = height;
			lp.setMargins(refX, refY, 0, 0);
			if (containerChildCount == 0) {
				padButtonContainer.addView(keyBg, lp);
				return;
			}
			keyBg.setLayoutParams(lp);
			return;
		}

		int refX = xpos - getVisibleLeft();
		lp.width = width;
		lp.height = height;
		lp.setMargins(refX, ypos, 0, 0);
		if (containerChildCount == 0) {
			padButtonContainer.addView(keyBg, lp);
		} else {
			keyBg.setLayoutParams(lp);
		}

		int labelChildCount = padButtonContainer.getChildCount();
		Button labelBg = null;
		if (labelChildCount > 0) {
			for (int j = 0; j < labelChildCount; j++) {
				View child = padButtonContainer.getChildAt(j);

				Object tag = child.getTag();

				if (tag != null && (Integer) tag == 1) {
					labelBg = (Button) child;
					labelBg.setVisibility(View.VISIBLE);
				}
			}
		}
		if (labelBg == null) {
			labelBg = new Button(context);
			labelBg.setTag(Integer.valueOf(1));
		}

		RelativeLayout.LayoutParams labelLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		Drawable fallingImage = resources.getDrawable(navi);

		labelBg.setBackgroundDrawable(fallingImage);

		// The label is 1.5 times its intrinsic size and is then scaled like the background.
		int labelWidth = (int) ((int) (fallingImage.getIntrinsicWidth() * 1.5) * buttonScale);

		labelLp.width = labelWidth;
		labelLp.height = (int) ((int) (fallingImage.getIntrinsicHeight() * 1.5) * buttonScale);

		double xfact;
		double yfact;
		double yScale;

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			xfact = 0.7;
			yfact = 0.3;
			yScale = 1.1;
		} else {
			yfact = 0.38;
			yScale = 1.5;
			xfact = 0.65;
		}

		int delta;
		if (digiKey != defaultKeyBackground && digiKey != this.clearDrawable)
			delta = (width - labelWidth) / 2;
		else
			delta = (int) (width * xfact - labelWidth) / 2;

		// Vertical offset is derived from the width difference. For example, width 120 and
		// labelWidth 90 give 15, which becomes 22 px in portrait (15 × 1.5).
		int yDelta = (width - labelWidth) / 2;

		// Text centered
		labelLp.setMargins(digiKey == this.clearDrawable ? refX + delta + (int) (width * yfact) : refX + delta,
				ypos + (int) (yDelta * yScale), 0, 0);
		// Exactly one child means only the background exists so far, so the label button is added
		// now.
		if (labelChildCount == 1) {
			padButtonContainer.addView(labelBg, labelLp);
			return;
		}
		labelBg.setLayoutParams(labelLp);
	}

	/**
	 * Wipes the entered data but keeps the cipher key, so the next entry uses the same key.
	 */
	public void ClearAllData() {
		settings.encryptedData = null;
		settings.inputLength = 0;
		settings.dummyData = "";
		refreshKeypadState();
	}

	// Complete button is only clickable while the input is not full
	private void updateCompleteButton() {
		if (keypad == null || settings == null) {
			return;
		}

		// Keypad type 4 always keeps its complete button clickable.
		if (keypad.keyPadType != 4 && settings.maxLength == settings.inputLength) {
			KeypadButton completeButton = keypad.getCompleteButton();
			if (completeButton != null)
				completeButton.setClickable(false);
		} else {
			KeypadButton completeButton = keypad.getCompleteButton();
			if (completeButton != null)
				completeButton.setClickable(true);
		}
	}

	/**
	 * Same as the padded extra in fillResultIntent, but the filler is always random regardless of
	 * sameKeyEncrypt. Each call therefore yields different padding, and the result is empty when
	 * nothing is entered.
	 */
	public String getCipherDataExWithPadding() {
		StringBuffer sendMsg = new StringBuffer();
		if (settings.dummyData.length() > 0) {
			StringBuffer fbBuffer = new StringBuffer();
			fbBuffer.append(TransKeyCipher.asHexString(settings.encryptedData));
			byte[] encKey = cipher.getSecureKey();
			// Add padding for full of word
			if (settings.inputLength > 0 && settings.inputLength < settings.maxLength) {
				int a = settings.maxLength - settings.inputLength;
				for (int i = 0; i < a; i++) {
					byte[] b2z = new byte[16];
					b2z[0] = 0;
					b2z[1] = 0;

					SecureRandomSource ran = SecureRandomSource.getInstance();
					byte[] array = new byte[14];
					ran.fillBytes(array);

					System.arraycopy(array, 0, b2z, 2, 14);
					byte[] encryptedWord2 = cipher.encryptData(b2z, b2z.length);
					String encData2 = Utils.byteArrayToHex(encryptedWord2);
					fbBuffer.append(encData2);
				}
			}
			sendMsg.append(TransKeyCipher.asHexString(DigestHelper.digest(fbBuffer.toString().toLowerCase(), encKey, 16))).append(fbBuffer);
		}
		return sendMsg.toString();
	}

	/**
	 * External delete. currentIdx moves only while actionListenerEx is registered, matching the
	 * increments in onKey.
	 */
	public void BackSpace() {
		deleteLastChar();
		if (actionListenerEx != null) {
			currentIdx--;

			actionListenerEx.input(1);
		}

		if (lengthListener != null)
			lengthListener.onLengthChanged(settings.inputLength);
	}

	/**
	 * Digest hex followed by the cipher hex, the same as mTK_cipherDataEx; null when nothing is
	 * entered.
	 */
	public String getCipherDataEx() {
		StringBuffer sendMsg = null;

		if (settings.dummyData.length() > 0) {
			String cipherData = TransKeyCipher.asHexString(settings.encryptedData);
			byte[] encKey = cipher.getSecureKey();
			String securityDigest = TransKeyCipher.asHexString(DigestHelper.digest(cipherData.toLowerCase(), encKey, 16));

			sendMsg = new StringBuffer();
			sendMsg.append(securityDigest).append(cipherData);
		}

		return sendMsg != null ? sendMsg.toString() : null;
	}

	private void loadSounds(Context context) {
		// Up to five simultaneous streams; soundId stays 0 when the resource name does not
		// resolve.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		int nResId = this.context.getResources().getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), context.getPackageName());

		if (nResId != 0) {
			soundId = soundPool.load(context, nResId, 1);
		}
	}

	private void showMinLengthAlert() {
		// The default message starts with minLength; a non-empty custom message replaces it.
		String message = settings.minLength + StringDecoder.decode("");
		if (settings.minLengthMessage != null && settings.minLengthMessage.length() > 0)
			message = settings.minLengthMessage;
		String title = StringDecoder.decode("");
		if (settings.language == 0)
			title = StringDecoder.decode("");
		else if (settings.language == 2)
			title = StringDecoder.decode("");

		if (alertTitle != null && alertTitle.length() > 0) {
			new TransKeyAlertDialog(context)
					.setTitle(alertTitle)
					.setMessage(message)
					.setPositiveButton(title, (dialog, which) -> { dialog.dismiss(); }).show();
			return;
		}
		new TransKeyAlertDialog(context)
				.setTitle(message)
				.setPositiveButton(title, (dialog, which) -> { dialog.dismiss(); }).show();
	}

	/**
	 * External complete. It applies the same min-length check as the complete key but has no
	 * autoSubmit branch, and plays the click for a synthetic complete key.
	 */
	public void done() {
		if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
			if (!useCustomMinAlert) {
				showMinLengthAlert();
			} else {
				if (callbackListener != null) {
					callbackListener.minTextSizeCallback();
				}
			}
		} else {
			startHideAnimation(keypadContainer);
			finishWithMessage(null);
		}
		playClickSound(new KeypadButton(context, -5));
	}

	/**
	 * RSA-encrypts the secure key with a Base64 X.509 public key. Any exception makes the result
	 * null.
	 */
	private String encryptWithRsa(String cipherDataEx, byte[] secureKey) {

		try {
			PublicKey pubKey = KeyFactory.getInstance(StringDecoder.decode("")).generatePublic(new X509EncodedKeySpec(Base64.decode(settings.rsaPublicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance(StringDecoder.decode(""));
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);

			byte[] encryptedBytes = cipher.doFinal(secureKey);

			String rsaEncryptedKey = String.format(StringDecoder.decode(""), Base64.encodeToString(encryptedBytes, Base64.DEFAULT)).replace(StringDecoder.decode(""), "");
			// Random alphanumeric padding brings the encoded key plus padding to 256 characters.
			// For example, a 172-character key gets 84 padding characters; a key longer than 256
			// gets none.
			String padding = randomAlphaNumeric(256 - rsaEncryptedKey.length());
			String rsaEncryptedKeySize = String.valueOf(rsaEncryptedKey.length());
			String plainCipherSize = String.valueOf(cipherDataEx.length());

			String x1 = rsaEncryptedKeySize;
			String x2 = plainCipherSize;
			int x1len = x1.length();
			int x2len = x2.length();

			// left-pad both sizes to four characters
			for (int i = 0; i < 4 - x1len; i++) x1 = StringDecoder.decode("") + x1;
			for (int i = 0; i < 4 - x2len; i++) x2 = StringDecoder.decode("") + x2;
			// Layout: four-character key length, key, padding, four-character cipher length,
			// cipherDataEx.
			return x1 + rsaEncryptedKey + padding + x2 + cipherDataEx;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setCompleteBtnHide(boolean hide) {
		keypad.setCompleteButtonHidden(hide);
	}

	/**
	 * Raw hex without digest; null when nothing is entered.
	 */
	public String getCipherData() {
		return settings.dummyData.length() > 0 ? TransKeyCipher.asHexString(settings.encryptedData) : null;
	}

	/**
	 * Each character is a lowercase letter or a digit, chosen with equal probability.
	 */
	private String randomAlphaNumeric(int count) {
		SecureRandomSource aRandom = SecureRandomSource.getInstance();
		StringBuffer builder = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (aRandom.nextBoolean()) {
				builder.append((char) (aRandom.nextInt(26) + 97));
			} else {
				builder.append(aRandom.nextInt(10));
			}
		}
		return builder.toString();
	}

	/**
	 * The value is only stored here; drawKeyButton reads it through getKeypadMargin.
	 */
	public void setHeightOnKeypress(int setHeightOnKeypress) {
		DebugLogger.debug(StringDecoder.decode(""), StringDecoder.decode("") + setHeightOnKeypress + StringDecoder.decode("") + this);

		keypadMarginValue = setHeightOnKeypress;
	}

	private int getKeypadMargin() {
		return keypadMarginValue;
	}

	private void setReArrangeFlags(boolean b) {
		for (int i = 0; i < 5; i++) {
			reArrangeFlags[i] = b;
		}
	}

	/**
	 * Expects an even-length hex string, two characters per byte; an odd length makes the last
	 * charAt throw. For example, "0aff" gives 0x0a and (byte) 0xff.
	 */
	public byte[] toByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	private void logKeyPress(KeypadButton b) {
		if (!settings.playResButtonSound) {
			DebugLogger.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		}
	}

	private void vibrateIfEnabled() {
		if (settings.useVibration) {
			// Amplitude defaults to -1 and duration to 50 ms when the Intent leaves them out.
			Utils.vibrate(context, settings.vibrationAmplitude, settings.vibrationMilliseconds);
		}
	}

	public void cancel() {
		cancelWithMessage(null);
	}

	/**
	 * Sound plays only in normal ringer mode with button sounds enabled and a sound loaded.
	 */
	private void playClickSound(KeypadButton b) {
		AudioManager audioManager = (AudioManager) context.getSystemService(StringDecoder.decode(""));

		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && settings.playResButtonSound) {
			DebugLogger.debug(StringDecoder.decode(""), StringDecoder.decode(""));
			if (soundId != 0)
				soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * Stored for later changeKeypad calls and also applied to KeyRearrangeSetting at once.
	 */
	public void setReArrangeKeypad(boolean reArrange) {
		reArrangeKeypad = reArrange;
		KeyRearrangeSetting.setEnabled(context, reArrange);
	}

	public void setReArrangeKeapad(boolean reArrange) {
		setReArrangeKeypad(reArrange);
	}

	public int getCurrentIdx() {
		return currentIdx;
	}

	/**
	 * Measures with UNSPECIFIED specs first so the layout height is available even before the
	 * keypad is laid out; a keypad must already exist.
	 */
	public int getCurrentKeypadHeight() {
		keypad.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		return keypad.keyboardLayout.getMeasuredHeight();
	}

	public int getInputLength() {
		return settings.inputLength;
	}

	/**
	 * Recycles the view tree and then requests garbage collection; changeKeypad calls it before
	 * building a replacement.
	 */
	private void recycleView(View view) {
		RecycleUtils.recursiveRecycle(view);
		System.gc();
	}

	/**
	 * False until a keypad has been built.
	 */
	public boolean isShown() {
		return keypad != null ? keypad.isShown() : false;
	}

	/**
	 * Recycles the current keypad's views but keeps the reference in keypad.
	 */
	public void clearKeypad() {
		recycleView(keypad);
	}
}
