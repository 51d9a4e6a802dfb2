/*
 * Runs a secure popover keypad: it reads its options from an Intent, builds a keypad inside a
 * QuickAction popup and turns each key press into an encrypted 16-byte block appended to shared
 * cipher data. A row of preview views in a scrollable container stands in for the typed text. On
 * done, cancel or finishTransKey, the encrypted data, digests and key are packed into a result
 * Intent and passed to the action listener. Calls must come in this order: the constructor, then
 * either init overload (which sets the views and settings), then showKeypad. The keypad type,
 * input length, cipher data and dummy string live in one TransKeyViewData that all key handlers
 * read and update.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.ui.TransKeyAlertDialog;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Objects;

/**
 * Receives keypad presses through onKey and clear-button clicks through onClick, and is registered
 * as the action listener of every keypad it builds.
 */
public class TransKeyPopOver implements View.OnClickListener, IKeypadActionListener{
	private static final String TAG = "TransKeyCtrl";

	/**
	 * Must be an Activity when init is given view ids or when screen capture is blocked, because
	 * both paths cast it.
	 */
	private Context context;
	private EditText inputField;

	private LinearLayout dotContainer;
	private HorizontalScrollView scrollView;

	ITransKeyActionListener actionListener;
	ITransKeyCallbackListener callbackListener;
	ITransKeyLengthListener lengthListener;
	ITransKeyActionListenerEx actionListenerEx;

	/**
	 * Popup window that hosts the current keypad; createKeypad swaps its single action item
	 * whenever the keypad is rebuilt.
	 */
	private QuickAction quickAction;
	/**
	 * Replaced on every createKeypad call; its keypadType decides how shift, page and symbol keys
	 * switch layouts.
	 */
	private KeypadViewPopover keypadPopover;
	private Handler handler = new Handler();
	/**
	 * Posted after each new preview and run hideTimerDelay seconds later; finishing, cancelling,
	 * deleting and clearing all remove any pending run.
	 */
	private Runnable hideRunnable = new HideRunnable(this);
	private float textSize;

	/**
	 * Style passed to showKeypad, reused by changeOrientation to rebuild the same keypad.
	 */
	private int keypadType;
	private TransKeyCipher cipher;
	private int animStyle;

	/**
	 * Null until readSettings runs, so init must come before showKeypad or any key event.
	 */
	private TransKeyViewData settings = null;

	private int topMargin = 0;

	/**
	 * Shift latch used only with useShiftOption: while false, processKey drops type 6 back to 5
	 * and type 8 back to 7 after each key.
	 */
	private boolean shiftActive = false;

	private SoundPool soundPool;
	private int clickSoundId;

	private Toast toast = null;
	private ImageButton clearButton = null;
	private boolean useClearButton = true;

	private boolean preventCapture = false;
	/**
	 * In seconds; it is multiplied by 1000 when the hide runnable is posted.
	 */
	private int hideTimerDelay = 2;
	private boolean reArrangeKeypad = true;
	/**
	 * Set just before the popup is dismissed by code so cancelWithError also wipes the input;
	 * showKeypad and changeOrientation reset it to false once shown.
	 */
	boolean dismissing = false;

	/**
	 * Last size given to createKeypad, reused when switchKeypad rebuilds for another layout.
	 */
	private int keypadHeight = 0;
	private float scaledDensity;

	private boolean sameKeyEncrypt = true;

	protected static String dummyText = "";
	private boolean hideInputLabel = false;
	private byte[] pendingBytes = null;

	private String alertTitle = "";

	private Resources resources;
	/**
	 * Drawable used for masked characters and for the invisible spacer that follows the cursor.
	 */
	static String passwordDrawableName = 
		"transkey_input_password";

	/**
	 * buildKeyImages builds drawable names from these prefixes: index 0 for lowercase letters, 1
	 * for uppercase, 2 for digits and codes 10 to 20, and 3 for the other symbols.
	 */
	static String[] characterPrefixes = { com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object) ""),
			com.quarira.transkey.sha.StringDecoder.decode(""),
			com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object) ""),
			com.quarira.transkey.sha.StringDecoder.decode(""),
			com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object) "")
	};

	/**
	 * Upper bounds in dp for the computed keypad size: the narrow one applies to keypad style 4.
	 * changeOrientation reads these fields; showKeypad uses the same numbers as literals.
	 */
	final private int popupWidth = 700;
	final private int narrowPopupWidth = 200;

	@SuppressWarnings("unused")
	private final String placeholder = "";

	public void setSecureKey(byte[] keys) {
		cipher.setSecureKey(keys);
	}

	public void setTransKeyListenerEx(ITransKeyActionListenerEx long_t) {
		actionListenerEx = long_t;
	}

	/**
	 * Needs inputField, dotContainer and scrollView already set, since it resets the preview
	 * container, reads the field's text size and adjusts the scroll view's margins.
	 */
	private void readSettings(Intent intent) {
		// requireNonNull throws a NullPointerException if the Intent carries no extras at all.
		settings = new TransKeyViewData(Objects.requireNonNull(intent.getExtras()));

		cipher = new TransKeyCipher(intent
				.getStringExtra("mTK_cryptAlgorithm"));

		// Sets up the cipher key from byte-array extras and an integer extra before any key can be
		// encrypted.
		cipher.setSecureKeyWithPBKDF(intent.getByteArrayExtra("mTK_secureKey"), intent
				.getByteArrayExtra(""), intent
				.getByteArrayExtra(""), intent.getIntExtra(
						"mTK_Pbkdf_initalVector", 0));

		int keypadType = intent.getIntExtra("mTK_keypadType", 5);
		int inputType = intent.getIntExtra("mTK_inputType", 0);
		int maxLength = intent.getIntExtra("mTK_maxLength", 16);
		int minLength = intent.getIntExtra("mTK_minLength", 0);
		String label = intent.getStringExtra("mTK_label");

		boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
		String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");

		boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
		boolean sequencialkey = intent.getBooleanExtra("mTK_sequencialkey", false);
		boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);

		//Validation check
		maxLength = (maxLength > 0 ? maxLength : 16); 
		minLength = (minLength < 0 ? 0 : minLength); 

		// Only input types 0 to 4 are known to the preview code; any other value is treated as
		// type 0.
		if (inputType != 0 && inputType != 1 && inputType != 2
				&& inputType != 3 && inputType != 4) {
			inputType = 0;
		}
		label = (label == null ? "" : label);
		int extraMode = intent.getIntExtra("", 0);

		// Any extra mode other than 1 is forced to 0, so only mode 1 adds device data to the
		// result.
		extraMode = (extraMode != 1 ? 0 : extraMode);
		String hintText = intent.getStringExtra("mTK_setHint");
		float setHintTextSize = intent.getFloatExtra("mTK_setHintTextSize", 0.0f); 
		String hintTextSize;
		// A positive float size takes precedence over the string form of the same extra and is
		// turned into a string with a suffix appended.
		if(setHintTextSize > 0) {
			hintTextSize = setHintTextSize + com.quarira.transkey.sha.StringDecoder.decode("");
		} else {
			hintTextSize = intent.getStringExtra("mTK_setHintTextSize");
		}
		String maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
		String minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");

		// Without a hint extra, the Korean default hint meaning "this is a secure input field" is
		// used.
		hintText = hintText == null ? "보안입력필드입니다." : hintText;
		int margin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
		int topMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
		int highestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

		int reduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
		// Rates outside 30 to 100 fall back to 30, not to the default of 40: 20 becomes 30, 150
		// becomes 30, and 40 stays 40.
		reduceRate = reduceRate < 30 || reduceRate > 100 ? 30 : reduceRate;

		boolean buttonSound = intent.getBooleanExtra("mTK_PlayResButtonSound",false);
		int buttonListener = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
		boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
		boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
		boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
		int language = intent.getIntExtra("mTK_Language", 0);
		useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);

		hideInputLabel = intent.getBooleanExtra("mTK_popover_inputLabel_hide", false);

		preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
		hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);
		// This field decides whether processKey fills each block with random bytes, while
		// settings.sameKeyEncrypt is taken from the sequencialkey extra and decides how the shift
		// key switches layouts.
		sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);

		alertTitle = intent.getStringExtra("mTK_alertdialog_title");
		dummyText = intent.getStringExtra("mTK_use_dummy_string");

		this.rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");

		settings.keypadType = keypadType;
		settings.inputType = inputType;
		settings.label = label;
		settings.keypadMode = keypadType;
		settings.maxLength = maxLength;
		settings.minLength = minLength;
		settings.extraMode = extraMode;
		settings.disableSymbol = disableSymbol;
		settings.disableSpace = disableSpace;
		settings.sameKeyEncrypt = sequencialkey;
		settings.hintText = hintText;
		settings.hintTextSize = hintTextSize;
		settings.maxLengthMessage = maxLengthMessage;
		settings.minLengthMessage = minLengthMessage;
		// Margins arrive in dp and are scaled by the density read in the constructor: 10 at a
		// scaled density of 2.0 gives 20 px.
		settings.keypadMarginPx = (int) (margin * this.scaledDensity);
		settings.keypadTopMarginPx = (int) (topMargin * this.scaledDensity);
		settings.keypadHighestTopMarginPx = (int) (highestTopMargin * this.scaledDensity);
		settings.editCharReduceRate = reduceRate;
		settings.showCursor = showCursor;
		settings.disableSymbolMessage = disableSymbolMessage;
		settings.playButtonSound = buttonSound;
		settings.buttonEventListenerType = buttonListener;
		settings.useTalkBack = useTalkBack;
		settings.supportSpeakPassword = supportSpeakPassword;
		settings.useShiftOption = useShiftOption;
		settings.alertTitle = this.alertTitle;
		settings.language = language;
		settings.useClearButton = this.useClearButton;

		int keypadMarginPx = settings.keypadMarginPx;
		// Resets the container, the cipher data and the dummy string before the views are
		// configured.
		clearAllData();

		// Taken before the hint size is applied; it is the base size for the dot previews.
		this.textSize = this.inputField.getTextSize();

		Utils.setTextSizeFromString(this.inputField, settings.hintTextSize);

		if(settings.dummyData.length() > 0){
			if(settings.inputType == 0 || settings.inputType == 2 || settings.inputType == 3 || settings.inputType == 4){
				buildKeyImages();
			}else{
				addDotViews();
			}
		}

		if(clearButton != null && useClearButton ){
			clearButton.setOnClickListener(this);
		}

		// Without a clear button, the scroll view gets 8 dp side margins in its place.
		if(!useClearButton){
			if(clearButton != null){
				clearButton.setVisibility(View.GONE);
			}
			ViewGroup.MarginLayoutParams iParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
			int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
			iParams.setMargins(dpAsPixels, 0, dpAsPixels, 0);

		}

		// Any existing keypad stays hidden until showKeypad makes it visible.
		if(keypadPopover != null){
			this.keypadPopover.setVisibility(View.INVISIBLE);
		}

		// The click sound is loaded only when button sounds are requested; playKeySound checks the
		// loaded id before playing.
		if (settings.playButtonSound) {
			this.initSound(context);
		}
	}

	/**
	 * Stores the preview views before readSettings, which depends on them.
	 */
	public void init(Intent intent, EditText input, HorizontalScrollView scrollView,
			LinearLayout dotContainer, ImageButton clearButton) {
		this.inputField = input;
		this.dotContainer =  dotContainer;
		this.scrollView = scrollView;
		this.clearButton = clearButton;
		readSettings(intent);

		// FLAG_SECURE keeps the window out of screenshots and recordings; the cast requires the
		// context to be an Activity.
		if(preventCapture){
			((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

	}

	/**
	 * Creates the popup and its dismiss listener once; settings and the keypad are built later by
	 * init and showKeypad.
	 */
	public TransKeyPopOver(Context context) {
		super();
		this.context = context;
		this.resources = context.getResources();

		this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

		quickAction = new QuickAction(context);
		quickAction.setOnDismissListener(new PopOverDismissListener(this));
	}


	/**
	 * Dispatches on keyCode: -8 delete, -6 page switch, -5 done, -10 cancel, -1 shift between the
	 * 5/6 and 7/8 families, -2 symbols, -3 back from symbols, -4 space, and codes of 0 or more are
	 * characters.
	 */
	@Override
	public void onKey(KeypadButton key) {
		if (key.keyCode == -8) {
			deleteLastChar();
			if(actionListenerEx != null){
				actionListenerEx.input(1);
			}
			if(lengthListener != null){
				lengthListener.onLengthChanged(settings.dataLength);
			}
		} else if (key.keyCode == -6) {
			this.switchKeypadPage();
		} else if (key.keyCode == -5) {
			// Pressing done below the minimum length shows an alert and keeps the keypad open;
			// this return also skips sound, vibration and hint updates.
			if(settings.minLength > 0 && settings.dataLength < settings.minLength){
				showLengthAlert();
				return;
			}
			if(settings.showCursor){
				removeSeparator(this.dotContainer);
			}
			// Set before dismiss so the dismiss path knows the popup was closed by code.
			dismissing = true;
			this.quickAction.dismiss();
			this.finishWithResult(null);
			this.playKeySound(key);
			return;
		} else if(key.keyCode == -10) {
			if(settings.showCursor){
				removeSeparator(this.dotContainer);
			}
			dismissing = true;
			this.quickAction.dismiss();
			this.cancelWithError(null);
			return;
		} else if (key.keyCode == -1) {
			// With settings.sameKeyEncrypt false the current layout is rebuilt as it is; otherwise
			// types 5 and 6 switch to 7, and 7 and 8 switch to 5.
			if(!settings.sameKeyEncrypt){
				this.switchKeypad(this.keypadPopover.keypadType);
			}else{
				if (this.keypadPopover.keypadType == 5 || this.keypadPopover.keypadType == 6) {
					this.switchKeypad(7);
				} else if (this.keypadPopover.keypadType == 7 || this.keypadPopover.keypadType == 8) {
					this.switchKeypad(5);
				}
			}
		} else if (key.keyCode == -2) {
			if(!settings.disableSymbol){
				if ((this.keypadPopover.keypadType ) != 9){ 
					// Remembers the layout before symbols so key -3 can return to it; pressing -2
					// while already on type 9 does nothing.
					settings.previousKeypadType = this.keypadPopover.keypadType;
					this.switchKeypad(9);
				}
			}else{
				String btnTitle = com.quarira.transkey.sha.StringDecoder.decode("");
				// Language 0 and 2 pick their own button title; any other language keeps the
				// default set above.
				switch(settings.language){
				case 0:
					btnTitle = com.quarira.transkey.sha.StringDecoder.decode("");
					break;

				case 2:
					btnTitle = com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object) "");
					break;

				}

				String alertMsg = com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object) "");
				// A custom message from the Intent replaces the built-in one only when it is
				// non-empty.
				if(settings.disableSymbolMessage != null && settings.disableSymbolMessage.length() > 0){
					alertMsg = settings.disableSymbolMessage;
				}

				// With a title configured the message goes in the dialog body; otherwise the
				// message itself becomes the title.
				if(alertTitle != null && alertTitle.length() > 0){
					new TransKeyAlertDialog(context)
					.setTitle(alertTitle)
					.setMessage(alertMsg)
					.setPositiveButton(btnTitle, (dialog,which) -> dialog.dismiss() )
					.show();
				}else{
					new TransKeyAlertDialog(context)
					.setTitle(alertMsg)
					.setPositiveButton(btnTitle, (dialog,which) -> dialog.dismiss() )
					.show();
				}
			}

		} else if (key.keyCode == -3) {
			// If no layout was remembered, symbol mode returns to type 5.
			if (settings.previousKeypadType == 0) {
				settings.previousKeypadType = 5;
			}
			switchKeypad(settings.previousKeypadType);
		} else {
			// A disabled space key is dropped at once, with no sound or vibration.
			if (this.settings.disableSpace && key.keyCode == -4) {
				return;
			}
			// Listeners hear about a change only when processKey reports success; a key refused at
			// the maximum length notifies nobody.
			if (this.processKey(key)) {
				if(actionListenerEx != null){
					actionListenerEx.input(0);
				}
				if(lengthListener != null){
					lengthListener.onLengthChanged(settings.dataLength);
				}
			}
		} 
		// Common tail for all keys that did not return early.
		this.playKeySound(key);
		this.vibrate();
		updateHintVisibility();
	}

	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Masks the last preview, stops the hide timer and hides the clear button before the result is
	 * built, so the field shows no plain character after completion.
	 */
	void finishWithResult(String errorMessage) {
		if(settings.showCursor){
			removeSeparator(this.dotContainer);
		}

		refreshDots();
		handler.removeCallbacks(hideRunnable);

		if(this.clearButton != null && useClearButton){
			this.clearButton.setVisibility(View.INVISIBLE);
		}

		if (actionListener != null) {
			Intent intent = new Intent();

			// A non-empty message marks the result as an error with code 0 and carries the text.
			if(errorMessage != null && errorMessage.length() > 0){
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorMessage);
			}

			fillResultIntent(intent);

			this.actionListener.done(intent);
		}
	}

	/**
	 * Only input types 2 and 4 mask previews; other types return at once.
	 */
	final void refreshDots() {
		if (settings.inputType != 2 && settings.inputType != 4) {
			return;
		}

		boolean separatorRemoved = false;

		if(settings.showCursor){
			// The cursor pair is taken off first so the last child is a key preview and not the
			// spacer.
			separatorRemoved = removeSeparator(this.dotContainer);
		}

		int count = this.dotContainer != null?this.dotContainer.getChildCount():0;

		// Once the container holds more than dotLimit children, the newest preview is replaced by
		// the masked drawable.
		if (count > settings.dotLimit) {

			if(this.dotContainer != null){
				this.dotContainer.removeViewAt(count - 1);
			}

			int resourceId = context.getResources().getIdentifier(passwordDrawableName,
					com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object) ""), context.getPackageName());
			Drawable immutable_draw = context.getResources().getDrawable(resourceId);

			ImageView preView = new DotImageView(this, context);

			if(settings.editCharReduceRate > 0){

				// Size is the drawable size times (100 - rate) / 100 times the keypad width scale:
				// a 40 px drawable with rate 40 and scale 1.0 becomes 24 px.
				int width = (int) (immutable_draw.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0f * keypadPopover.getWidthScale() );
				int height = (int) (immutable_draw.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0f * keypadPopover.getWidthScale());

				float editTextHeight = this.inputField.getHeight();
				// If the image is taller than the input field, both sides shrink so its height is
				// 75% of the field: a 60 px image in a 40 px field is scaled by 30/60, halving
				// both sides.
				if( height > editTextHeight){
					//edittext 영역보다 edittext에 보여줄 키이미지가 더 크므로 키 이미지 크기 축소함
					float editHeightRate = (float)( (editTextHeight * 0.75)/(float)height);
					width = (int) (editHeightRate*width);
					height = (int) (editHeightRate*height);
				}

				android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

				preView.setLayoutParams(layoutParams);

			}

			preView.setImageDrawable(immutable_draw);

			// After the removal above there are count - 1 children, so inserting at count - 1 puts
			// the masked image at the end, as the other branch does.
			if (settings.inputType == 4) {
				if (count >= 1){
					dotContainer.addView(preView, count - 1);
				}
			} else {
				dotContainer.addView(preView);
			}

			// The cursor is restored only if one was removed at the start.
			if(settings.showCursor && separatorRemoved == true){
				addSeparator(this.dotContainer, this.context);
			}

		}
	}

	public void setTransKeyListenerLength(ITransKeyLengthListener length) {
		lengthListener = length;
	}

	public void setTransKeyListenerCallback(ITransKeyCallbackListener callback) {
		this.callbackListener = callback;
	}

	/**
	 * true finishes with a result and false cancels; setting dismissing first makes the cancel
	 * path clear the input as well.
	 */
	public void finishTransKey(boolean type) {
		updateHintVisibility();

		dismissing = true;
		this.quickAction.dismiss();

		if (type) {
			finishWithResult(null);
		} else {
			cancelWithError(null);
		}
	}

	/**
	 * Takes the cursor pair out of the container; resumeCursor appends a new pair at the end.
	 */
	public void pauseCursor() {
		if(settings.showCursor){
			removeSeparator(this.dotContainer);
		}
	}

	public void resumeCursor() {
		if(settings.showCursor){
			addSeparator(this.dotContainer, this.context);
		}
	}

	/**
	 * Triggers the keypad controller to start building the virtual keyboard
	 * with its current settings.
	 */
	public void showKeypad(int keypadStyle, int keypadHeight, View v, int x, int animStyle, boolean reinit) {

		// A negative check result cancels through the action listener with the code appended to
		// the message, shows it in a toast, and leaves the keypad unshown.
		int test = 0;
		if ((test = new com.quarira.transkey.util.LicenseVerifier(context.getApplicationContext(), settings.rsaPublicKey).checkLicense()) < 0) {
			Intent intent = new Intent();
			intent.putExtra("mTK_errorMessage", com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object) "") + test );
			this.actionListener.cancel(intent);
			Toast.makeText(context, com.quarira.transkey.sha.StringDecoder.decode("") + test, Toast.LENGTH_LONG).show();
			return;
		} 

		// A key is generated only when none has been set or derived, so a key given through
		// setSecureKey or the Intent is kept.
		byte[] secureKeyData = cipher.getSecureKey();
		if(secureKeyData == null || secureKeyData.length == 0){
			cipher.generateSecureKey();
		}

		if(this.keypadPopover != null){
			this.keypadPopover.setVisibility(View.VISIBLE);
		}
		// Without reinit, the earlier input and previews survive reopening.
		if (reinit) {     
			this.clearAllData();
		}

		this.keypadType = keypadStyle;
		this.animStyle = animStyle;

		Display display = 
			((WindowManager)context.getSystemService(com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)"")))
				.getDefaultDisplay();

		// Style 4 is capped at 200 dp, every other style at 700 dp.
		int width = 700;
		if(keypadStyle == 4){
			width = 200;
		} 
		// A size of 0 means: use 90% of the display width in dp, capped as above. A 360 dp display
		// gives 324 dp; an 800 dp display gives 720, capped to 700.
		if(keypadHeight == 0){
			//display가로의 90%로 한다.
			float device_dp_width = display.getWidth();
			device_dp_width = Utils.convertPixelsToDp(device_dp_width, this.context);
			device_dp_width = (int)(device_dp_width * 0.9f);

			device_dp_width = device_dp_width > width ? width : device_dp_width;

			float device_px_width = Utils.convertDpToPixel(device_dp_width, this.context);
			keypadHeight = (int)(device_px_width);
		}

		this.keypadHeight = keypadHeight;
		
		this.createKeypad(keypadStyle, keypadHeight);

		this.resumeCursor();
		updateHintVisibility();

		// Only animation styles 1 to 5 are passed to the popup; others keep its current style.
		if ((animStyle >= 1) && (animStyle <= 5)) {
			this.quickAction.setAnimStyle(animStyle);
		}

		// A keypad that reports itself disabled clears the input and the popup is not shown.
		if(!keypadPopover.isKeypadEnabled()){
			clearAllData();
			return;
		}

		int labelResId = resources.getIdentifier(
			com.quarira.transkey.sha.StringDecoder.decode(""), 
			com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)""),
			context.getPackageName());
		TextView inputLabel = (TextView)this.quickAction.getRootView().findViewById(labelResId);

		// The label text is set even when the label is hidden.
		if(hideInputLabel){
			if(inputLabel != null){
				inputLabel.setText(settings.label);
				inputLabel.setVisibility(View.GONE);
			}
		}else{
			if(inputLabel != null){
				inputLabel.setText(settings.label);
			}
		}

		// dismissing is reset only after the popup is shown.
		this.quickAction.show(v, x, keypadHeight);
		dismissing = false;
	}

	public byte[] getSecureKey() {
		return cipher.getSecureKey();
	}

	/**
	 * Needs the container from init. Empties the previews, drops all cipher blocks and the dummy
	 * string, and resets the length to 0.
	 */
	public void clearAllData() {  
		if(this.dotContainer.getChildCount() > 0){
			this.dotContainer.removeAllViews();
		}

		settings.cipherData = null;
		settings.dataLength = 0;
		settings.dummyData = "";

		updateHintVisibility();
	}

	public boolean isShown() {
		if (keypadPopover != null) {
			return keypadPopover.isShown();
		}
		return false;
	}

	public boolean isShowKeypad() {        
		return quickAction.isShowing();
	}

	/**
	 * Only character keys and space add input; other codes skip to the shift handling and still
	 * return true.
	 */
	private boolean processKey(KeypadButton key){
		if (key.keyCode >= 0 || key.keyCode == -4) {
			// At the maximum length the key is refused; a toast appears only when a non-empty
			// maxLengthMessage is set.
			if (settings.maxLength <= settings.dataLength) {

				if (settings.maxLengthMessage == null) {
					return false;
				} else if (settings.maxLengthMessage.length() == 0) {
					return false;
				}

				if (this.toast != null) {
					this.toast.setText(settings.maxLengthMessage);
				} else {
					this.toast = Toast.makeText(this.context, settings.maxLengthMessage,
							Toast.LENGTH_LONG);
				}

				final int KEYPAD_MARGIN = 0;
				// keypad top 보다 10% 위에 표시되어야함.
				int keypadMargin = KEYPAD_MARGIN + (this.keypadPopover.getHeight() / 10);

				this.toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -keypadMargin);
				this.toast.show();
				return false;

			} else {

				// Block layout: byte 0 is keypad type + 1, byte 1 is key code + 1, and bytes 2 to
				// 15 are random when sameKeyEncrypt is set, else zero. Type 5 with key 3 gives 6
				// and 4.
				byte[] buffer = new byte[16];
				int idx = 0;

				buffer[idx++] = (byte) (this.keypadPopover.keypadType + 1);
				buffer[idx++] = (byte) (key.keyCode + 1);

				int remainder = 0;

				if(sameKeyEncrypt){
					//random으로 나머지를 채운다.
					com.quarira.transkey.util.SecureRandomSource srand = com.quarira.transkey.util.SecureRandomSource.getInstance();
					remainder = 14;
					byte[] srValue = new byte[remainder];
					srand.fillBytes(srValue);
					System.arraycopy(srValue, 0, buffer, idx, srValue.length);
					idx += srValue.length;
				}

				// Space gets a fixed pair, 6 and 37, in place of its derived bytes.
				if(key.keyCode == -4){
					buffer[0] = (byte)6;
					buffer[1] = (byte)37;
				}

				byte[] encryptedBits;
				try {
					encryptedBits = cipher.encryptData(buffer, buffer.length);
					if(settings.dataLength > 0){
						// Grows the buffer by one 16-byte block: after three keys cipherData holds
						// 48 bytes, and the fourth makes it 64. This sizing and the 16-byte
						// slicing in buildKeyImages need each encrypted block to be 16 bytes.
						byte[] newArray = new byte[(settings.dataLength + 1) * 16];
						System.arraycopy(settings.cipherData, 0, newArray, 0, settings.cipherData.length);
						System.arraycopy(encryptedBits, 0, newArray, settings.cipherData.length,
								encryptedBits.length);
						settings.cipherData = newArray;
					}else{
						settings.cipherData = encryptedBits;
					}

					settings.dataLength++;

				} catch (Exception e) {
					// A failed encryption ends input with the exception text as an error result,
					// and the key counts as not taken.
					finishWithResult(e.getMessage());
					com.quarira.transkey.util.DebugLogger.debug(com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)""), e.getStackTrace().toString());
					return false;
				}

				readAlternateFlag(key);

				// The dummy string gets one random printable character per key, so its length
				// tracks dataLength without holding the real input.
				char ch = this.randomChar(key.keyCode);
				settings.dummyData += ch;

				// Input types 0, 2, 3 and 4 preview with key images; type 1 uses plain dots.
				if (settings.inputType == 0 || settings.inputType == 2 || settings.inputType == 3 || settings.inputType == 4) {
					addKeyImage(key);
				} else {
					addDotView(key);
				}

			}

		}

		// Without a latched shift, one character on an upper-case page (6 or 8) drops back to its
		// lower page.
		if(settings.useShiftOption && !shiftActive){
			if(this.keypadPopover.keypadType == 6){
				this.switchKeypad(5);
			}else if(this.keypadPopover.keypadType == 8){
				this.switchKeypad(7);
			}
		}

		return true;
	}


	/**
	 * The result Intent is filled before any clearing, so a cancel still carries the current
	 * encrypted input.
	 */
	private void cancelWithError(String errorMessage) {
		if(settings.showCursor){
			removeSeparator(this.dotContainer);
		}
		handler.removeCallbacks(hideRunnable);
		if (actionListener != null) {
			Intent intent = new Intent();

			if(errorMessage != null && errorMessage.length() > 0){
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorMessage);
			}
			fillResultIntent(intent);
			this.actionListener.cancel(intent);
		}

		if(clearButton != null && useClearButton){
			this.clearButton.setVisibility(View.INVISIBLE);
		}

		// Input is wiped only when the popup was closed by code.
		if(dismissing == true){
			clearAllData();
		}
	}

	/**
	 * refreshDots runs first, so the previous preview is masked before the new one is added.
	 */
	private void addKeyImage(KeypadButton key) {

		refreshDots();

		Drawable imgDrawable = null;

		String keyLabel = ITranskeyCommon.getKeyLabel(keypadPopover.keypadType, key.keyCode);

		int resourceId = 
			context.getResources().getIdentifier(keyLabel, 
					com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)""), this.context.getPackageName());
		imgDrawable = context.getResources().getDrawable(resourceId);

		// For input type 3, once the container holds dotLimit children, new keys show as the
		// masked drawable from the start.
		if (this.settings.inputType == 3 &&
				this.dotContainer != null &&
				this.dotContainer.getChildCount() >= settings.dotLimit) {

			resourceId = context.getResources().getIdentifier(passwordDrawableName, 
					com.quarira.transkey.sha.StringDecoder.decode(""), this.context.getPackageName());
			imgDrawable = context.getResources().getDrawable(resourceId);
		}  

		// The cursor is taken off so the new image is placed before it and re-added at the end.
		if(settings.showCursor){
			removeSeparator(this.dotContainer);
		}

		ImageView preView = new KeyPreviewView(this, context);

		if(settings.editCharReduceRate > 0){

			int width = (int) (imgDrawable.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0f * keypadPopover.getWidthScale() );
			int height = (int) (imgDrawable.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0f * keypadPopover.getWidthScale());

			//edittext에 보여줄 실제 보여줄 키이미지 크기 보정작업....
			float editTextHeight = this.inputField.getHeight();
			if( height > editTextHeight ){
				//edittext 영역보다 edittext에 보여줄 키이미지가 더 크므로 키 이미지 크기 축소함
				float editHeightRate = (float)( (editTextHeight * 0.75)/(float)height);
				width = (int) (editHeightRate*width);
				height = (int) (editHeightRate*height);
			}

			android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

			preView.setLayoutParams(layoutParams);
		}

		preView.setImageDrawable(imgDrawable);

		this.dotContainer.addView(preView);

		// With the hide timer disabled, masking happens at once; otherwise the timer restarts from
		// this key, and input type 4 never posts it.
		if (settings.hideTimerDisabled) {
			this.refreshDots();
		} else {
			handler.removeCallbacks(hideRunnable);
			if (settings.inputType != 4) {
				handler.postDelayed(hideRunnable, hideTimerDelay * 1000);
			}
		}

		if(settings.showCursor){
			this.addSeparator(this.dotContainer, this.context);
		}

	}

	final void scrollToEnd() {
		this.scrollView.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * Looks up the views by id in the Activity and passes them to the other init.
	 */
	public void init(Intent intent, int editTextId, int scrollId, int liniearId,
			int clearButtonId, int reservedId) {
		EditText editText = (EditText) ((Activity) this.context)
				.findViewById(editTextId);
		HorizontalScrollView scrollView = (HorizontalScrollView) ((Activity) this.context)
				.findViewById(scrollId);
		LinearLayout dotContainer = (LinearLayout) ((Activity) this.context)
				.findViewById(liniearId);
		ImageButton clearButton = (ImageButton) ((Activity) this.context)
				.findViewById(clearButtonId);
		this.init(intent, editText, scrollView, dotContainer, clearButton);
	}

	/**
	 * Rebuilds the previews from the stored cipher blocks. For input types 2 and 3 only the last
	 * block is decrypted and the earlier ones show as masked images.
	 */
	private void buildKeyImages(){
		byte[] encCurrData = new byte[16];
		byte[] decipheredBits;

		if (settings.dataLength > 0) {
			for (int i = 0; i < settings.dataLength; i++) {
				Drawable characterDrawable = null;

				if ((settings.inputType != 2 && settings.inputType != 3) || i == settings.dataLength - 1) {

					System.arraycopy(settings.cipherData, i * 16, encCurrData, 0, 16);

					decipheredBits = cipher.decryptData(encCurrData, encCurrData.length);

					// Reverses the +1 offsets from processKey to get the keypad type and key code,
					// then maps them through that type's key table to a character.
					int mode = decipheredBits[0] - 1;
					byte _code = decipheredBits[1];
					int code = _code - 1;

					int keyCode;

					switch(mode){
					case 4:
						keyCode = TransKeyActivity.KEYS_MODE4[code];
						break;
					case 5:
						keyCode = TransKeyActivity.KEYS_MODE5[code];
						break;
					case 6:
						keyCode = TransKeyActivity.KEYS_MODE6[code];
						break;
					case 7:
						keyCode = TransKeyActivity.KEYS_MODE7[code];
						break;
					case 8 :
						keyCode = TransKeyActivity.KEYS_MODE8[code];
						break;
					case 9:
						keyCode = TransKeyActivity.KEYS_MODE9[code];
						break;
					default:
						keyCode = 0;
						break;
					}

					int keyCharacter = (char) TransKeyCipher.DEC_WORD(keyCode);

					String resourceName;
					// Letters are named by alphabet index: 'c' becomes lowercase prefix + 2, and
					// 'C' becomes uppercase prefix + 2.
					if (Character.isLowerCase((char) keyCharacter)) {
						keyCharacter -= 'a';
						resourceName = characterPrefixes[0] + keyCharacter;
					} else if (Character.isUpperCase((char) keyCharacter)) {
						keyCharacter -= 'A';
						resourceName = characterPrefixes[1] + keyCharacter;
					} else if (Character.isDigit((char) keyCharacter)) {
						resourceName = characterPrefixes[2] + code;
					} else if (Character.isSpace((char) keyCharacter)) {
						resourceName = com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)"");
					} else {
						// Other characters with codes 10 to 20 share the digit prefix; codes of 21
						// or more become _code - 12, which is code - 11, so code 25 maps to 14.
						if (code >= 10 && code < 21) {
							resourceName = characterPrefixes[2] + code;
						} else {
							if (code >= 21) {
								code = _code - 12;
							}
							resourceName = characterPrefixes[3] + code;
						}
					} 
					int resourceId = context.getResources().getIdentifier(resourceName, 
							com.quarira.transkey.sha.StringDecoder.decode(""), this.context.getPackageName());
					characterDrawable = context.getResources().getDrawable(resourceId);
				} else {
					int resourceId = context.getResources().getIdentifier(passwordDrawableName, 
							com.quarira.transkey.sha.StringDecoder.decode(""), this.context.getPackageName());
					characterDrawable = context.getResources().getDrawable(resourceId);
				}

				ImageView drawImage = new KeyTextView(this, context); 

				if(settings.editCharReduceRate > 0){
					int width = (int) (characterDrawable.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0f * keypadPopover.getWidthScale());
					int height = (int) (characterDrawable.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0f * keypadPopover.getWidthScale());

					android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
					drawImage.setLayoutParams(layoutParams);

				}
				drawImage.setImageDrawable(characterDrawable);
				this.dotContainer.addView(drawImage);
			}
		}
	}

	/**
	 * Both input-type branches remove the last preview with the cursor pair lifted and then put
	 * back; on an empty container only the cursor is restored.
	 */
	private void deleteLastChar() {
		int count;

		if(settings.inputType != 0 && settings.inputType != 2 && settings.inputType != 3 && settings.inputType != 4) {
			this.handler.removeCallbacks(hideRunnable);
			if(settings.showCursor){
				removeSeparator(dotContainer);
			}
			count = this.dotContainer.getChildCount();
			if (count > 0) {
				this.dotContainer.removeViewAt(count - 1);

				if(settings.showCursor){
					addSeparator(dotContainer, context);
				}

				scrollToEnd();
			}else{
				if(count == 0 && settings.showCursor){
					addSeparator(dotContainer, context);
				}
			}

		} else {
			this.handler.removeCallbacks(hideRunnable);

			if(settings.showCursor){
				removeSeparator(this.dotContainer);
			}

			count = this.dotContainer.getChildCount();
			if (count > 0) {
				this.dotContainer.removeViewAt(count - 1);

				if(settings.showCursor){
					addSeparator(dotContainer, context);
				}

				scrollToEnd();
			}else{
				if(count == 0 && settings.showCursor){
					addSeparator(dotContainer, context);
				}
			}
		}

		// Cipher data and the dummy string shrink only if there is input, so deleting on an empty
		// field changes no state. Three keys (48 bytes) become 32 bytes and length 2.
		if (settings.dummyData.length() > 0) {
			try {
				if(settings.dataLength > 1){
					byte[] newArray = new byte[(settings.dataLength - 1) * 16];
					System.arraycopy(settings.cipherData, 0, newArray,
							0, (settings.dataLength - 1) * 16);
					settings.cipherData = newArray;
					settings.dataLength--;
				}else{
					settings.cipherData = null;
					settings.dataLength = 0;
				}
			} catch (Exception e) {
				finishWithResult(e.getMessage());
				com.quarira.transkey.util.DebugLogger.debug(com.quarira.transkey.sha.StringDecoder.decode(""), e.getStackTrace().toString());
				return;
			}

			settings.dummyData = settings.dummyData.substring(0,
					settings.dummyData.length() - 1);            
		}
	}

	/**
	 * Each dot is an empty-text view whose size is textSize scaled by (100 - rate) / 100 and the
	 * keypad scale factor, with margins of 2 scaled-density units on each side.
	 */
	private void addDotView(KeypadButton key) {
		if(settings.showCursor){
			removeSeparator(this.dotContainer);
		}

		TextView dot = new DotTextView(this, context);
		dot.setText("");
		dot.setTextColor(Color.BLACK);

		if(settings.editCharReduceRate > 0){
			dot.setTextSize(textSize * (100 - settings.editCharReduceRate) / 100.0f * keypadPopover.getScaleFactor());
		}else{
			dot.setTextSize(textSize);
		}

		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int) (scaledDensity * 2);
		params.leftMargin = (int) (scaledDensity * 2);
		params.gravity = Gravity.CENTER;
		dot.setLayoutParams(params);

		dotContainer.addView(dot);

		if(settings.showCursor){
			addSeparator(dotContainer, this.context);
		}

		// Same timer rule as for key images: restart on each key, never for input type 4.
		if (!settings.hideTimerDisabled) {
			handler.removeCallbacks(hideRunnable);
			if (settings.inputType != 4) {
				handler.postDelayed(hideRunnable, hideTimerDelay * 1000);
			}
		}
	}

	/**
	 * nextInt(93) + 33 yields a character from '!' (33) to '}' (125). If the algorithm is missing,
	 * char 0 is returned.
	 */
	private char randomChar(int keyCode) {

		try {
			SecureRandom sr = SecureRandom.getInstance(com.quarira.transkey.sha.StringDecoder.decode(""));
			int aa = sr.nextInt(93);
			return (char)(aa + 33);

		} catch (NoSuchAlgorithmException e) {
			com.quarira.transkey.util.DebugLogger.debug(com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)""), e.getStackTrace().toString());
		}

		return (char)0;
	}

	/**
	 * Rebuilds one dot per dummy-string character and adds a single cursor at the end.
	 */
	private void addDotViews() {

		if(settings.dummyData.length() > 0){
			int end = settings.dummyData.length();

			for (int idx = 0; idx < end; idx++) {
				TextView dot = new DotTextView(this, context);
				dot.setText("");
				dot.setTextColor(Color.BLACK);

				if(settings.editCharReduceRate > 0){
					dot.setTextSize(textSize * (100 - settings.editCharReduceRate) / 100.0f * keypadPopover.getScaleFactor());
				}else{
					dot.setTextSize(textSize);
				}

				LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				params.rightMargin = (int) (scaledDensity * 2);
				params.leftMargin = (int) (scaledDensity * 2);
				params.gravity = Gravity.CENTER_VERTICAL|Gravity.CENTER;
				dot.setLayoutParams(params);

				dotContainer.addView(dot);
			}

			if(settings.showCursor){
				addSeparator(dotContainer, this.context);
			}

		}
	}

	/**
	 * 5 goes to 6 and 7 goes to 8. With useShiftOption, type 6 toggles the latch: the first press
	 * latches and stays on 6, the second unlatches and returns to 5. Type 8 follows the latch
	 * without changing it. Other types do nothing.
	 */
	private void switchKeypadPage() {
		switch(this.keypadPopover.keypadType){
		case 5:
			this.switchKeypad(6);
			break;
		case 6:
			if(settings.useShiftOption){
				if(!shiftActive){
					this.shiftActive = true;
					this.settings.shiftPending = true;
					this.switchKeypad(6);
				}else{
					this.shiftActive = false;
					this.settings.shiftPending = false;
					this.switchKeypad(5);
				}
			}else{
				this.switchKeypad(5);
			}
			break;
		case 7:
			this.switchKeypad(8);
			break;
		case 8:
			if(settings.useShiftOption){
				if(!this.shiftActive){
					this.switchKeypad(8);
				}else{
					this.switchKeypad(7);
				}
			}else{
				this.switchKeypad(7);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds at the last stored size, so layout switches keep the popup size.
	 */
	private void switchKeypad(int keypadType) {
		this.createKeypad(keypadType, this.keypadHeight);
	}

	private void createKeypad(int keypadType, int keypadHeight){
		// The rearrange setting is applied before the keypad is built, so the new keypad follows
		// it.
		KeyRearrangeSetting.setEnabled(context, reArrangeKeypad);

		if(this.keypadPopover != null){
			this.keypadPopover.setVisibility(View.INVISIBLE);
		}

		// Type 4 uses its own constructor and does not update keypadMode. Types 5 to 9 share one
		// constructor; any other type leaves the previous keypad in place and re-adds it.
		if(keypadType == 4){
			this.keypadPopover = new KeypadViewPopover(context, 4, 2,
					this.settings.dataLength, this.settings.sameKeyEncrypt, keypadHeight,
					settings.playButtonSound, settings.buttonEventListenerType,
					settings.keypadTopMarginPx, settings.keypadHighestTopMarginPx,
					settings.useTalkBack, settings.supportSpeakPassword, settings.language);
			this.keypadPopover.setKeypadActionListener(this);
			this.settings.keyChars[0] = this.keypadPopover.keypadView;

		}else{
			if(keypadType == 5){

				this.keypadPopover = new KeypadViewPopover(this.context, 5, 5, 
						this.settings.dataLength, this.settings.sameKeyEncrypt, this.topMargin,
						settings.keypadTopMarginPx, settings.keypadHighestTopMarginPx, settings.disableSymbol, keypadHeight,
						settings.playButtonSound, settings.buttonEventListenerType, settings.useTalkBack,
						settings.supportSpeakPassword, this.shiftActive, settings.language, settings.keypadOption);
				this.keypadPopover.setKeypadActionListener(this);

				this.settings.keyChars[0] = this.keypadPopover.keypadView;
			}else if(keypadType == 6){
				this.keypadPopover = new KeypadViewPopover(this.context, 6, 5,
						this.settings.dataLength, this.settings.sameKeyEncrypt, this.topMargin,
						settings.keypadTopMarginPx, settings.keypadHighestTopMarginPx, settings.disableSymbol, keypadHeight,
						settings.playButtonSound, settings.buttonEventListenerType, settings.useTalkBack,
						settings.supportSpeakPassword, this.shiftActive, settings.language, settings.keypadOption);
				this.keypadPopover.setKeypadActionListener(this);
			} else if (keypadType == 7) {  
				this.keypadPopover = new KeypadViewPopover(this.context, 7, 5,
						this.settings.dataLength, this.settings.sameKeyEncrypt, this.topMargin,
						settings.keypadTopMarginPx, settings.keypadHighestTopMarginPx, settings.disableSymbol, keypadHeight,
						settings.playButtonSound, settings.buttonEventListenerType, settings.useTalkBack,
						settings.supportSpeakPassword, this.shiftActive, settings.language, settings.keypadOption);
				this.keypadPopover.setKeypadActionListener(this);
			} else if (keypadType == 8) {
				this.keypadPopover = new KeypadViewPopover(this.context, 8, 5,
						this.settings.dataLength, this.settings.sameKeyEncrypt, this.topMargin,
						settings.keypadTopMarginPx, settings.keypadHighestTopMarginPx, settings.disableSymbol, keypadHeight,
						settings.playButtonSound, settings.buttonEventListenerType, settings.useTalkBack,
						settings.supportSpeakPassword, this.shiftActive, settings.language, settings.keypadOption);
				this.keypadPopover.setKeypadActionListener(this);
			} else if (keypadType == 9) {
				this.keypadPopover = new KeypadViewPopover(this.context, 9, 5,
						this.settings.dataLength, this.settings.sameKeyEncrypt, this.topMargin,
						settings.keypadTopMarginPx, settings.keypadHighestTopMarginPx, settings.disableSymbol, keypadHeight,
						settings.playButtonSound, settings.buttonEventListenerType, settings.useTalkBack,
						settings.supportSpeakPassword, this.shiftActive, settings.language, settings.keypadOption);
				this.keypadPopover.setKeypadActionListener(this);
			}

			this.keypadPopover.setVisibility(View.VISIBLE);

			this.settings.keypadMode = this.keypadPopover.keypadType;
		}

		// The popup always holds exactly one item, the newest keypad.
		this.quickAction.removeAllActionItem();

		this.quickAction.addActionItem(this.keypadPopover);

	}

	/**
	 * Appends a 2 px wide CursorView followed by an invisible masked image sized like the key
	 * previews, so the cursor keeps one character slot of space; removeSeparator relies on this
	 * pair order.
	 */
	private void addSeparator(LinearLayout container, Context context) {
		CursorView cursor = new CursorView(context);
		cursor.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
		container.addView(cursor);

		int resourceId = context.getResources().getIdentifier(passwordDrawableName,
				com.quarira.transkey.sha.StringDecoder.decode(""), context.getPackageName());
		Drawable immutable_draw = context.getResources().getDrawable(resourceId);

		ImageView drawImage = new ImageView(context); 
		drawImage.setImageDrawable(immutable_draw);

		if(settings.editCharReduceRate > 0){

			int width = (int) (immutable_draw.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0f * keypadPopover.getWidthScale() );
			int height = (int) (immutable_draw.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0f * keypadPopover.getWidthScale());

			float editTextHeight = this.inputField.getHeight();
			if( height > editTextHeight ){
				//edittext 영역보다 edittext에 보여줄 키이미지가 더 크므로 키 이미지 크기 축소함
				float editHeightRate = (float)( (editTextHeight * 0.75)/(float)height);
				width = (int) (editHeightRate*width);
				height = (int) (editHeightRate*height);
			}

			android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			drawImage.setLayoutParams(layoutParams);

		}

		drawImage.setVisibility(View.INVISIBLE);
		container.addView(drawImage);
	}

	/**
	 * Finds the first CursorView and removes it with the child that followed it, which was read
	 * before any removal. Returns whether a cursor was found.
	 */
	private boolean removeSeparator(LinearLayout container) {
		int childCount = container.getChildCount();

		for (int index = 0; index < childCount;) {
			View child = container.getChildAt(index);
			index++;
			View nextChild = container.getChildAt(index);

			if (child instanceof CursorView) {
				container.removeView(child);
				if (nextChild != null) {
					container.removeView(nextChild);
				}
				return true;
			}
		}
		return false;
	}

	private void fillResultIntent(Intent intent) {
		// An empty dummy string means no input; the else branch then fills the keys with empty
		// values.
		if (settings.dummyData.length() > 0) {
			String cipherHex = TransKeyCipher.asHexString(settings.cipherData);
			intent.putExtra("mTK_cipherData", cipherHex);

			byte[] secureKey = cipher.getSecureKey();
			// mTK_cipherDataEx is the DigestHelper digest of the lowercase hex, keyed with the
			// secure key and 16, followed by the hex itself; it covers only the typed blocks.
			String hashHex = TransKeyCipher.asHexString(com.quarira.transkey.sha.DigestHelper.digest(cipherHex.toLowerCase(),
					secureKey, 16));
			String cipherDataEx = hashHex + cipherHex;
			intent.putExtra("mTK_cipherDataEx", cipherDataEx);

			String publicKey = rsaPublicKey;
			// The RSA key block is added only for a non-empty public key.
			if (publicKey != null && !publicKey.equals("")) {
				intent.putExtra("mTK_rsa_data_format",
						com.quarira.transkey.asymmetric.RsaSecureKeyEncrypt.buildSecureKeyBlock(rsaPublicKey, cipherDataEx, secureKey));
			}

			// pad the cipher data up to the maximum length with encrypted empty blocks
			if (settings.dataLength > 0 && settings.dataLength < settings.maxLength) {
				int padCount = settings.maxLength - settings.dataLength;
				for (int i = 0; i < padCount; i++) {
					byte[] buffer = new byte[16];
					buffer[0] = 0;
					buffer[1] = 0;
					if (settings.randomPadding) {
						com.quarira.transkey.util.SecureRandomSource srand = com.quarira.transkey.util.SecureRandomSource.getInstance();
						byte[] srValue = new byte[14];
						srand.fillBytes(srValue);
						System.arraycopy(srValue, 0, buffer, 2, 14);
					} else {
						byte[] srValue = new byte[]{};
						System.arraycopy(srValue, 0, buffer, 2, srValue.length);
					}
					String paddingHex = Utils.byteArrayToHex(cipher.encryptData(buffer, 16));
					cipherHex = cipherHex + paddingHex;
				}
			}

			// The padded digest is recomputed over the padded hex so it matches
			// mTK_cipherDataExPadding.
			String paddedHashHex = TransKeyCipher.asHexString(com.quarira.transkey.sha.DigestHelper.digest(cipherHex.toLowerCase(),
					secureKey, 16));
			intent.putExtra("mTK_cipherDataExPadding", paddedHashHex + cipherHex);
			intent.putExtra("mTK_dummyData", settings.dummyData);
			intent.putExtra("mTK_secureKey", cipher.getSecureKey());
			intent.putExtra("mTK_dataLength", settings.dataLength);

			String secureData = com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object) "")
					+ TransKeyCipher.asHexString(cipher.getSecureKey())
					+ TransKeyCipher.asHexString(settings.cipherData);
			intent.putExtra("mTK_secureData", secureData);
			// The encrypted timestamp hex is placed before the same secure data string.
			intent.putExtra("mTK_secureDataWithTimestamp", cipher.getEncHexTimestamp() + secureData);

			// Device data is added only in extra mode 1, and its digest uses the same key as the
			// cipher data.
			if (settings.extraMode == 1) {
				String deviceInfo = getDeviceInfo();
				String deviceHashHex = TransKeyCipher.asHexString(com.quarira.transkey.sha.DigestHelper.digest(deviceInfo.toLowerCase(),
						secureKey, 16));
				String deviceData = deviceHashHex + deviceInfo;
				intent.putExtra("", deviceInfo);
				intent.putExtra("", deviceData);
				return;
			}
		} else {
			// Without input, mTK_cipherDataExPadding and the RSA block are left out, and the other
			// keys carry empty values or zero.
			intent.putExtra("mTK_cipherData", "");
			intent.putExtra("mTK_secureKey", cipher.getSecureKey());
			intent.putExtra("mTK_dummyData", "");
			intent.putExtra("mTK_dataLength", 0);
			intent.putExtra("mTK_secureData", "");
			intent.putExtra("mTK_secureDataWithTimestamp", "");
			intent.putExtra("mTK_cipherDataEx", "");

			if (settings.extraMode == 1) {
				byte[] secureKey = cipher.getSecureKey();
				String deviceInfo = getDeviceInfo();
				String deviceHashHex = TransKeyCipher.asHexString(com.quarira.transkey.sha.DigestHelper.digest(deviceInfo.toLowerCase(),
						secureKey, 16));
				String deviceData = deviceHashHex + deviceInfo;
				intent.putExtra("", deviceInfo);
				intent.putExtra("", deviceData);
			}
		}
	}

	public int getInputLength() {
		return settings.dataLength;
	}

	@Override
	public void onDrawPopup(KeypadButton key) {
		com.quarira.transkey.util.DebugLogger.debug(TAG, com.quarira.transkey.sha.StringDecoder.decode(""));
	}

	/**
	 * Acts only when an action listener is set and the click came from the clear button. Then it
	 * empties the input, restores the cursor, and reports code 2 and the new length 0.
	 */
	@Override
	public void onClick(View v) {
		if(actionListener != null){
			if(clearButton != null && v.getId() == clearButton.getId() ){
				if (toast != null) {
					toast.cancel();
				}
				handler.removeCallbacks(hideRunnable);
				this.clearAllData();
				resumeCursor();
				updateHintVisibility();
				if(actionListenerEx != null){
					actionListenerEx.input(2);
				}
				if(lengthListener != null){
					lengthListener.onLengthChanged(settings.dataLength);
				}
			}
		}

	}

	/**
	 * Set by readSettings from the Intent; fillResultIntent adds an RSA block only when it is
	 * non-empty.
	 */
	private String rsaPublicKey = "";

	/**
	 * Reopens the keypad with the stored keypadType and animStyle, sized as in showKeypad. There
	 * is no license check and no reinit, so the input survives. The display width and height are
	 * only logged.
	 */
	public void changeOrientation(View v, int x, int keypadHeight) {
		WindowManager windowManager = (WindowManager) context.getSystemService(com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)""));
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();

		com.quarira.transkey.util.DebugLogger.debug(com.quarira.transkey.sha.StringDecoder.decode(""),
				com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)"") + width
				+ com.quarira.transkey.sha.StringDecoder.decode("") + height);

		byte[] secureKeyData = cipher.getSecureKey();
		if(secureKeyData == null || secureKeyData.length == 0){
			cipher.generateSecureKey();
		}

		if(this.keypadPopover != null){
			this.keypadPopover.setVisibility(View.VISIBLE);
		}

		Display display = 
			((WindowManager)context.getSystemService(com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)"")))
				.getDefaultDisplay();

		int width2 = this.popupWidth;
		if(keypadType == 4){
			width2 = this.narrowPopupWidth;
		}
		if(keypadHeight == 0){
			//display가로의 90%로 한다.
			float device_dp_width = display.getWidth();
			device_dp_width = Utils.convertPixelsToDp(device_dp_width, this.context);
			device_dp_width = (int)(device_dp_width * 0.9f);

			device_dp_width = device_dp_width > width2 ? width2 : device_dp_width;

			float device_px_width = Utils.convertDpToPixel(device_dp_width, this.context);
			keypadHeight = (int)(device_px_width);
		}

		this.createKeypad(this.keypadType, keypadHeight);

		this.keypadHeight = keypadHeight;

		this.resumeCursor();
		updateHintVisibility();

		if ((this.animStyle >= 1) && (this.animStyle <= 5)) {
			this.quickAction.setAnimStyle(this.animStyle);
		}

		if(!keypadPopover.isKeypadEnabled()){
			clearAllData();
			return;
		}

		int labelResId = resources.getIdentifier(
			com.quarira.transkey.sha.StringDecoder.decode(""), 
			com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)""), context.getPackageName());
		// Unlike showKeypad, the label is set without a null check, so the popup layout must
		// contain it.
		TextView inputLabel = (TextView)this.quickAction.getRootView().findViewById(labelResId);
		inputLabel.setText(settings.label);

		this.quickAction.show(v, x, keypadHeight);
		dismissing = false;

	}

	/**
	 * The space key is disabled exactly when the input is full, except on keypad type 4, and
	 * enabled otherwise.
	 */
	private void updateButtonState() {
		if(this.keypadPopover != null && this.settings != null){
			if( this.keypadPopover.keypadType != 4 && this.settings.maxLength == this.settings.dataLength){
				KeypadButton spaceKey = this.keypadPopover.findSpaceKey();
				if(spaceKey != null){
					spaceKey.setClickable(false);
				}
			}else{
				KeypadButton spaceKey = this.keypadPopover.findSpaceKey();
				if(spaceKey != null){
					spaceKey.setClickable(true);
				}
			}
		}
	}

	/**
	 * The default message is the minimum length followed by fixed text; a non-empty
	 * minLengthMessage replaces it.
	 */
	private void showLengthAlert(){
		String closeBtnTitle = com.quarira.transkey.sha.StringDecoder.decode("");
		switch(settings.language){
		case 0:
			closeBtnTitle = com.quarira.transkey.sha.StringDecoder.decode("");
			break;

		case 2:
			closeBtnTitle = com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object) "");
			break;

		}
		String message = settings.minLength + com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object) "");
		if(settings.minLengthMessage != null && settings.minLengthMessage.length() > 0){
			message = settings.minLengthMessage;
		}

		if(alertTitle != null && alertTitle.length() > 0){
			new TransKeyAlertDialog(context)
			.setTitle(alertTitle)
			.setMessage(message)
			.setPositiveButton(closeBtnTitle, (dialog,which) -> dialog.dismiss() )
			.show();
		}else{
			new TransKeyAlertDialog(context)
			.setTitle(message)
			.setPositiveButton(closeBtnTitle, (dialog,which) -> dialog.dismiss() )
			.show();
		}
	}

	/**
	 * With no input the grey hint shows and the clear button hides; with input the hint is blanked
	 * and the clear button shows.
	 */
	private void updateHintVisibility() {
		if(settings.dataLength == 0){
			if(this.inputField != null){
				this.inputField.setHint(settings.hintText);
				this.inputField.setVisibility(View.VISIBLE);
				this.inputField.setHintTextColor(Color.GRAY);
			}
			if(clearButton != null && useClearButton){
				this.clearButton.setVisibility(View.INVISIBLE);
			}
		}else{
			if(this.inputField != null){
				this.inputField.setHint("");
			}
			if(clearButton != null && useClearButton){
				this.clearButton.setVisibility(View.VISIBLE);
			}
		}

		// At or past the maximum length the space key state is left as it is; updateButtonState
		// runs only while the length is below the maximum.
		if(settings.maxLength <= settings.dataLength){
			return;
		}

		updateButtonState();
	}

	private String getDeviceInfo() {
		return ITranskeyCommon.getDeviceHash(context);
	}

	/**
	 * Turns each pair of hex digits into one byte: "0aff" gives {10, -1}. An odd length throws at
	 * the last charAt, and a non-hex digit gives -1 from Character.digit and so a wrong byte, not
	 * an exception.
	 */
	public byte[] toByteArray(String str){

		int len = str.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
					+ Character.digit(str.charAt(i+1), 16));
		}
		return data;

	}

	private void vibrate(){
		if(settings.vibrateEnabled){
			Utils.vibrate(this.context, settings.vibrateDuration, settings.vibrateAmplitude);
		}
	}

	private void readAlternateFlag(KeypadButton key){
		boolean playSound = settings.playButtonSound;
	}

	/**
	 * Sound plays only in normal ringer mode, with button sounds enabled and a clip loaded, so a
	 * zero id from a missing resource plays nothing.
	 */
	private void playKeySound(KeypadButton key){
		AudioManager audioManager = (AudioManager) this.context.getSystemService(com.quarira.transkey.sha.StringDecoder.decode(""));
		boolean isNormal = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		if (isNormal && settings.playButtonSound) {
			if(clickSoundId != 0){
				this.soundPool.play(clickSoundId,1f, 1f, 0, 0, 1f);
			}
		}
	}

	/**
	 * The pool allows five streams at once; the clip is loaded only if the resource id was found.
	 */
	private void initSound(Context context){
		this.soundPool = new SoundPool(5,  AudioManager.STREAM_MUSIC, 0); 
		int soundId = context.getResources().getIdentifier(
				com.quarira.transkey.sha.StringDecoder.decode(""), 
				com.quarira.transkey.pattern.zhanghai.StringCodec.decode((Object)""), context.getPackageName());

		if( soundId != 0){
			this.clickSoundId = this.soundPool.load(context, soundId, 1);
		}
	}

	/**
	 * Applied at once and also stored, because createKeypad applies the stored value again before
	 * each keypad it builds.
	 */
	public void setReArrangeKeapad(boolean reArrange){
		reArrangeKeypad = reArrange;
		KeyRearrangeSetting.setEnabled(context, reArrange);
	}
}
