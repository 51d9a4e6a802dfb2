/*
 * Hosts an on-screen keypad and turns each key press into a 16-byte block encrypted by
 * TransKeyCipher, while the input field shows only images, blank text views or mask images in
 * place of the characters. The active KeypadView reports presses to onKey, which routes them to
 * handleCharacter, handleBackspace, handleShift, showKeypad or the close paths. All input state
 * lives in the shared TransKeyViewData: the growing cipherBuffer, inputLength, and inputChars,
 * which holds one random dummy character per entry. That lets a view rebuilt through copyFromData
 * redraw earlier input. On done or cancel, setIntentData packs the hex ciphertext, keyed digests,
 * optional RSA/ECC key blocks and dummy padding into an Intent for the ITransKeyActionListener. A
 * Handler-posted task masks the newest entry after a delay.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.asymmetric.EccSecureKeyEncrypt;
import com.quarira.transkey.asymmetric.RsaSecureKeyEncrypt;
import com.quarira.transkey.pattern.zhanghai.iiiiiiiiII;
import com.quarira.transkey.sha.DigestHelper;
import com.quarira.transkey.ui.TransKeyAlertDialog;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.SecureRandomSource;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Listens to its own done, cancel and clear buttons as an OnClickListener, and to every KeypadView
 * it creates as an IKeypadActionListener, so key presses and popup requests both come back here.
 */
public class TransKeyView extends LinearLayout implements View.OnClickListener,
		IKeypadActionListener {

	private static final String TAG = "";
	static String COMMON_INPUT_CURSOR = "";
	private static final String LOG_TAG = "";

	static String KEY_PRE_STRING_INPUT_PASSWORD = "";
	/**
	 * Five image-name prefixes; DisplayImage uses index 0 for lowercase letters, 1 for uppercase
	 * letters, 2 for digits and for symbols with key index 10 to 20, and 3 for the remaining
	 * symbols.
	 */
	static String[] KEY_PRE_STRING_INPUT = { iiiiiiiiII.iiIIiIIIii(""),
			StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
			StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii("") };

	Resources resources;
	Context mContext;
	private final String passwordChar = "";
	/**
	 * Encrypts and decrypts the 16-byte key blocks and supplies the secure key that setIntentData
	 * uses for the digests and exports.
	 */
	TransKeyCipher transKeyCipher;
	/**
	 * Shared input state and options; init, handleCharacter and handleBackspace all write into it,
	 * and the other methods read it.
	 */
	TransKeyViewData transKeyViewData;

	ITransKeyActionListener listener;
	ITransKeyLengthListener listenerLength;
	ITransKeyActionListenerEx listenerEx;
	/**
	 * The keypad currently shown in keypadContainer; most methods dereference it, so init must
	 * leave it non-null.
	 */
	private KeypadView curKeyPad;
	/**
	 * Cache of keypads for types 5 to 9 at index type minus 5; showKeypad fills an empty slot on
	 * first use and reuses the slot afterwards.
	 */
	private KeypadView normalKeypad[];
	/**
	 * Container that receives the popup views from TouchZoomDown; TouchZoomUp hides its children
	 * again.
	 */
	private RelativeLayout keypadBalloon;
	private FrameLayout keypadContainer;

	private EditText editText;

	private ImageButton m_btnClearAll = null;
	ImageButton m_buttonDone = null;
	ImageButton m_buttonCancel = null;

	/**
	 * Optional preview of the most recent key's image; every use checks it for null except
	 * reloadLastInput.
	 */
	private ImageView m_lastInputView;
	/**
	 * Holds one child view per entered character, plus the cursor views that addCursorView appends
	 * at the end.
	 */
	private LinearLayout imageKeyContainer;
	private HorizontalScrollView keyscrollView;

	private Drawable m_dNumberPopup;
	private Drawable m_dLeftQuertyPopup;
	private Drawable m_dMidQuertyPopup;
	private Drawable m_dRightQuertyPopup;
	Window kWindow = null;
	int m_iStatusBarHeight = 0;
	boolean m_isGetStatusBar = false;
	String m_CustomNaviLastInputImage_Prefix = "";

	/**
	 * Mirrored into transKeyViewData.upperFixMode, so the lock survives a rebuild from saved data.
	 */
	public boolean m_isUpperFixMode = false;
	boolean m_useClearButton = true;

	protected String lastImageStr = null;
	/**
	 * Delay in seconds; it is multiplied by 1000 when the masking task is posted.
	 */
	protected int m_hideTimerDelay = 2;
	/**
	 * When true, bytes 2 to 15 of each block are filled with random bytes, so pressing the same
	 * key twice gives different ciphertext; when false they stay zero.
	 */
	boolean m_SameKeyEncryptEnable = true;
	boolean m_UseNumpadCancelBtn = false;
	String popupTitleMsg = "";
	boolean bDisableButtonEffect = false;
	private boolean m_useCustomCursor = false;
	private String cipherPadding = "";
	/**
	 * Only the first custom cursor gets a WRAP_CONTENT width; later ones keep the default layout
	 * unless the shrink branch sizes them.
	 */
	private boolean bFirstCursor = true;
	private String rsaPubKey = "";
	private String eccPubKey = "";

	private int statusBarHeight = 0;
	private int m_line3Padding = 0;
	int m_topPadding = 0;
	int m_highestTopPadding = 0;
	/**
	 * scaledDensity, used to turn configured paddings and margins into pixels.
	 */
	private float m_iScale;
	/**
	 * Text size of the layout's EditText in pixels, captured before the configured size is
	 * applied; the text views that stand in for characters start from it.
	 */
	private float inputTextSize;

	Toast m_toast = null;
	/**
	 * Posts to the looper of the thread that builds the view, so the masking task runs on that
	 * thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Posted by addImage and addText to run m_hideTimerDelay seconds after an entry; backspace,
	 * clear and auto-submit reset remove it first.
	 */
	private Runnable threadTask = new ReplaceLastCharRunnable(this);

	/**
	 * Image name of the last key with a non-negative code; TouchZoomDown reuses it for keys that
	 * have no label of their own.
	 */
	String lastKeyName;
	private float landKeypadScale = 1.0f;

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param transKeyCipher
	 * @param transKeyViewData
	 */
	TransKeyView(Context context, TransKeyCipher transKeyCipher,
			TransKeyViewData transKeyViewData) {
		// The current type is copied from the requested type first, because init shows the keypad
		// for currentKeypadType.
		super(context);
		transKeyViewData.currentKeypadType = transKeyViewData.requestedKeypadType;
		init(transKeyCipher, transKeyViewData, null);
	}

	/**
	 * cipherPadding2 is null when called from the constructor; it only reaches the numeric keypad
	 * built for type 4.
	 */
	private void init(TransKeyCipher transKeyCipher,
			TransKeyViewData transKeyViewData, StringBuffer cipherPadding2) {
		this.transKeyViewData = transKeyViewData;
		this.transKeyCipher = transKeyCipher;
		this.m_isUpperFixMode = transKeyViewData.upperFixMode;
		m_hideTimerDelay = transKeyViewData.hideTimerDelay;
		// Initialize content
		mContext = getContext();
		resources = getResources();
		String packageName = mContext.getPackageName();

		// Looks up the status bar height by resource name; getIdentifier returns 0 when no such
		// resource exists, which leaves statusBarHeight at 0. TouchZoomDown subtracts it when
		// balloonWindowOffset is set.
		int nResID = mContext.getResources().getIdentifier(StringDecoder.decode(""),
				iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""));

		if (nResID > 0)
			statusBarHeight = mContext.getResources().getDimensionPixelSize(
					nResID);

		// Applies an optional background from the app's resources; no background is set if the
		// lookup finds nothing.
		int themeID = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""),
				StringDecoder.decode(""), packageName);
		if (themeID > 0) {
			setBackgroundResource(themeID);
		}
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(iiiiiiiiII.iiIIiIIIii(""));
		// get screen information
		DeviceInfo2 deviceInformation = new DeviceInfo2();
		deviceInformation.logDeviceInfo(mContext);
		// Picks the portrait or landscape layout from DeviceInfo2's view of the screen.
		int layoutResID = (deviceInformation.isPortraitMode()) ? 
				resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""), packageName) 
				: resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""), packageName);

		// The layout must be attached before any findViewById call below, since every child view
		// is looked up inside it.
		addView(li.inflate(layoutResID, null));

		m_useClearButton = this.transKeyViewData.useClearButton;
		m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Configured paddings are in scaled units; for example, a topPadding of 10 at
		// scaledDensity 2.0 gives 20 pixels, with any fraction truncated.
		m_line3Padding = (int) (transKeyViewData.line3Padding * m_iScale);
		m_topPadding = (int) (transKeyViewData.topPadding * m_iScale);
		m_highestTopPadding = (int) (transKeyViewData.highestTopPadding * m_iScale);
		m_UseNumpadCancelBtn = transKeyViewData.useNumpadCancelBtn;
		m_SameKeyEncryptEnable = transKeyViewData.sameKeyEncryptEnable;

		keypadContainer = (FrameLayout) this
				.findViewById(resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
						packageName));

		// The array starts with no keypads filled in for showKeypad to use; showKeypad creates
		// each one on demand.
		normalKeypad = ToastUtils.createKeypads(transKeyViewData.keypadStyle);
		popupTitleMsg = transKeyViewData.popupTitleMsg;
		bDisableButtonEffect = transKeyViewData.disableButtonEffect;
		m_useCustomCursor = transKeyViewData.useCustomCursor;
		rsaPubKey = transKeyViewData.rsaPubKey;
		eccPubKey = transKeyViewData.eccPubKey;

		// check activity is fullscreen
		int theme = getThemeId();
		if (theme == android.R.style.Theme_Black_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_Light_NoTitleBar_Fullscreen) {
			transKeyViewData.fullscreenTheme = true;
		}
		
		// The numeric keypad, type 4, is built here directly and is not cached in normalKeypad.
		// Its horizontal scale is applied only in portrait.
		if (transKeyViewData.requestedKeypadType == 4) {
			getPopupRes();

			KeypadView kl = ToastUtils.create(transKeyViewData.keypadStyle, mContext, transKeyViewData, false, cipherPadding2);
			
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				kl.setScaleX(transKeyViewData.keypadScale);

			kl.setKeypadActionListener(this);

			curKeyPad = kl;
			transKeyViewData.keyPadRefs[0] = kl.keyPadRef;
			keypadContainer.addView(kl);
		} else {
			// showKeypad returns early for types outside 5 to 9, so the requested type must be 4
			// to 9 for curKeyPad to be set before the next line uses it.
			showKeypad(transKeyViewData.currentKeypadType);
		}

		if (curKeyPad.hasLandscapeLayout()) {
			// Replaces the popup drawables loaded by getPopupRes when the keypad has a landscape
			// layout.
			getPopupRes_land();
		}

		TextView title = (TextView) this
				.findViewById(resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
						packageName));
		title.setText(transKeyViewData.titleText);

		int themeID2 = resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
				packageName);
		if (themeID2 != 0) {
			m_buttonDone = (ImageButton) this.findViewById(themeID2);
		}

		String doneBtnType = StringDecoder.decode("");
		// Themes 1 to 14 each append their own suffix to the done button's drawable name; any
		// other theme keeps the base name.
		switch (transKeyViewData.buttonTheme) {
		case 1:
			doneBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 2:
			doneBtnType += StringDecoder.decode("");
			break;

		case 3:
			doneBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 4:
			doneBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 5:
			doneBtnType += StringDecoder.decode("");
			break;

		case 6:
			doneBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 7:
			doneBtnType += StringDecoder.decode("");
			break;

		case 8:
			doneBtnType += StringDecoder.decode("");
			break;

		case 9:
			doneBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 10:
			doneBtnType += StringDecoder.decode("");
			break;

		case 11:
			doneBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 12:
			doneBtnType += StringDecoder.decode("");
			break;

		case 13:
			doneBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 14:
			doneBtnType += StringDecoder.decode("");
			break;
		}

		int themeID3 = resources.getIdentifier(doneBtnType, iiiiiiiiII.iiIIiIIIii(""),
				packageName);

		// Falls back to a default drawable when the themed name does not exist in the package.
		if (themeID3 == 0) {
			themeID3 = resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
					packageName);
		}

		// The done button is wired only when its id resolved; onClick still reads m_buttonDone's
		// id, so a click that reaches that comparison needs the button present.
		if (m_buttonDone != null) {
			m_buttonDone.setBackgroundResource(themeID3);
			m_buttonDone.setOnClickListener(this);
		}

		int themeID4 = resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
				packageName);

		if (themeID4 != 0) {
			m_buttonCancel = (ImageButton) this.findViewById(themeID4);
		}

		String cancelBtnType = StringDecoder.decode("");
		// Same theme-to-suffix mapping as for the done button, applied to the cancel drawable
		// name.
		switch (transKeyViewData.buttonTheme) {
		case 1:
			cancelBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 2:
			cancelBtnType += StringDecoder.decode("");
			break;

		case 3:
			cancelBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 4:
			cancelBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 5:
			cancelBtnType += StringDecoder.decode("");
			break;

		case 6:
			cancelBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 7:
			cancelBtnType += StringDecoder.decode("");
			break;

		case 8:
			cancelBtnType += StringDecoder.decode("");
			break;

		case 9:
			cancelBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 10:
			cancelBtnType += StringDecoder.decode("");
			break;

		case 11:
			cancelBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 12:
			cancelBtnType += StringDecoder.decode("");
			break;

		case 13:
			cancelBtnType += iiiiiiiiII.iiIIiIIIii("");
			break;

		case 14:
			cancelBtnType += StringDecoder.decode("");
			break;
		}

		int themeID5 = resources.getIdentifier(cancelBtnType, iiiiiiiiII.iiIIiIIIii(""),
				packageName);

		if (themeID5 == 0) {
			themeID5 = resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
					packageName);
		}

		if (m_buttonCancel != null) {
			m_buttonCancel.setBackgroundResource(themeID5);
			m_buttonCancel.setOnClickListener(this);
		}

		// With no custom title, an image title is sized from the screen width using integer
		// division: a width of 1080 gives 1080/100*12 = 120 pixels high in portrait, and a width
		// of 1920 gives 19*7 = 133 in landscape.
		if (transKeyViewData.customTitle == null
				|| transKeyViewData.customTitle.equals("")) {
			int layoutTitle = resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
					packageName);

			String type = StringDecoder.decode("");
			if (transKeyViewData.buttonTheme != 0) {
				type += iiiiiiiiII.iiIIiIIIii("");
			}

			int imageID = resources.getIdentifier(type, StringDecoder.decode(""), packageName);
			ImageView imgv = (ImageView)findViewById(layoutTitle);
			if(imgv != null) {
				imgv.setBackgroundResource(imageID);
				
				WindowManager wm = (WindowManager) mContext.getSystemService(iiiiiiiiII.iiIIiIIIii(""));

				int width = wm.getDefaultDisplay().getWidth();
				int height = width/100*12;
				if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					height = width/100*7;
				}
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				imgv.setLayoutParams(params);
			}
		} else {
			// A custom title is written into a text view instead of the image.
			TextView layoutTitle = (TextView) findViewById(resources
					.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""), packageName));
			layoutTitle.setText(transKeyViewData.customTitle);

		}

		int themeID6 = resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
				packageName);
		ImageButton clearBtn = (ImageButton) findViewById(themeID6);
		m_btnClearAll = clearBtn;

		// findViewById is skipped for a missing id; when the button exists it is either wired or
		// removed from layout with GONE.
		if (themeID6 != 0) {
			if (m_useClearButton) {
				m_btnClearAll.setOnClickListener(this);
			} else {
				m_btnClearAll.setVisibility(View.GONE);
			}
		}

		int editID7 = resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
				packageName);
		editText = (EditText) findViewById(editID7);

		// Captured before the configured text size is applied, so character views start from the
		// layout's own size and not from transKeyViewData.inputTextSize.
		inputTextSize = editText.getTextSize();

		Utils.setTextSizeFromString(editText, transKeyViewData.inputTextSize);
		editText.setHintTextColor(Color.GRAY);

		int themeID9 = resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
				packageName);
		
		m_lastInputView = (ImageView) findViewById(themeID9);

		themeID9 = resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
				packageName);
		imageKeyContainer = (LinearLayout) findViewById(themeID9);

		themeID9 = resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
				packageName);
		keyscrollView = (HorizontalScrollView) findViewById(themeID9);

		// Without the clear button, the scroll view gets 8dp side margins, which converts to 16
		// pixels at density 2.0.
		if (!m_useClearButton) {
			MarginLayoutParams lay = (MarginLayoutParams) keyscrollView
					.getLayoutParams();
			int sz = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
							.getDisplayMetrics());
			lay.setMargins(sz, 0, sz, 0);
		}

		DebugLogger.debug(TAG, StringDecoder.decode("") + transKeyViewData.inputType);
		// Only restored input is handled here: if the night-mode bits changed since the data was
		// saved, all stored input is discarded; otherwise it is redrawn as images for input types
		// 0, 2, 3 and 4, or as text views for any other type.
		if (transKeyViewData.inputChars.length() > 0) {
			if (transKeyViewData.uiMode != getUIMode(mContext)) {
				if (transKeyViewData.uiMode == Configuration.UI_MODE_NIGHT_UNDEFINED) {
					DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii(""));
				}

				DebugLogger.debug(TAG, StringDecoder.decode("") + transKeyViewData.uiMode + iiiiiiiiII.iiIIiIIIii("")
						+ getUIMode(mContext));
				transKeyViewData.uiMode = getUIMode(mContext);
				transKeyViewData.cipherBuffer = null;
				transKeyViewData.inputLength = 0;
				transKeyViewData.inputChars = "";
			} else {
				if (transKeyViewData.inputType == 0
						|| transKeyViewData.inputType == 2
						|| transKeyViewData.inputType == 3
						|| transKeyViewData.inputType == 4) {
					DisplayImage();
				} else {
					displayText();
				}
			}
		}

		// add cursor view
		removeCursorView(imageKeyContainer);
		resumeCursor();
		FetchComplete();

		// The sound pool exists only when sound is enabled; playBtnEffectOnlyResSound checks the
		// same flag before using it.
		if (transKeyViewData.soundEnabled) {
			loadSound(mContext);
		}
	}

	/**
	 * Dispatches on keyCode: -9 is ignored, -8 erases, -6 shifts, -5 submits, -10 cancels, -1
	 * toggles the layout, -2 switches to keypad 9, -3 returns from it, and the remaining codes,
	 * including -4 for space, are entered as characters.
	 */
	@Override
	public void onKey(KeypadButton keyButton) {
		if (keyButton.keyCode == -9)
			return;
		// Sound and vibration run for every handled key before dispatch, including keys such as
		// submit that end up returning early.
		playBtnEffectOnlyResSound();
		vibrate();
		
		if (keyButton.keyCode == -8) {
			handleBackspace();
			if (listenerEx != null) {
				listenerEx.input(1);
			}
			if (listenerLength != null) {
				listenerLength.onLengthChanged(transKeyViewData.inputLength);
			}
		} else if (keyButton.keyCode == -6) {
			handleShift();
		} else if (keyButton.keyCode == -5) {
			// With autoSubmit, the submit key clears all input instead of closing, and reports
			// input(2) to listenerEx; closing happens only when the maximum length is reached.
			if (transKeyViewData.autoSubmit) {
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);
				imageKeyContainer.removeAllViews();
				transKeyViewData.cipherBuffer = null;
				transKeyViewData.inputLength = 0;
				transKeyViewData.inputChars = "";
				if(m_toast!=null){
					m_toast.cancel();
				}
				handler.removeCallbacks(threadTask);
				resumeCursor();
				FetchComplete();
				if(listenerEx != null) {
					listenerEx.input(2);
				}
				if (listenerLength != null) {
					listenerLength.onLengthChanged(transKeyViewData.inputLength);
				}
				return;
			}
			
			// A positive minLength blocks submission below it; for example, with minLength 4 and
			// three entries, the min message is shown and the view stays open.
			if (transKeyViewData.minLength > 0
					&& transKeyViewData.inputLength < transKeyViewData.minLength) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}
			DebugLogger.debug(TAG, StringDecoder.decode(""));
			return;
		} else if (keyButton.keyCode == -10) {
			handleCancel(null);
			return;
		} else if (keyButton.keyCode == -1) {
			// When toggling is allowed, the same type is shown again, which makes showKeypad call
			// reArrangeKey on it. When toggling is disabled, keypads 5 and 6 jump to 7, and 7 and
			// 8 jump to 5.
			if (transKeyViewData.keypadToggleDisabled == false) {
				showKeypad(curKeyPad.keyPadType);
			} else {
				if(curKeyPad.keyPadType == 5 
						|| curKeyPad.keyPadType == 6) {
						showKeypad(7);
				} else if(curKeyPad.keyPadType == 7
						|| curKeyPad.keyPadType == 8) {
						showKeypad(5);
				}
			}
		} else if (keyButton.keyCode == -2) {
			if (transKeyViewData.keypadSwitchDisabled == false) {
				DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii("") + transKeyViewData.keypadSwitchDisabled);

				// The type being left is remembered so the -3 key can return to it.
				if (curKeyPad.keyPadType != 9) {
					transKeyViewData.savedKeypadType = curKeyPad.keyPadType;
					showKeypad(9);
				}
			} else {
				// Switching is disabled, so a dialog explains why; a non-empty keypadSwitchMessage
				// replaces the default text.
				String msg = iiiiiiiiII.iiIIiIIIii("");
				if (transKeyViewData.keypadSwitchMessage != null
						&& transKeyViewData.keypadSwitchMessage.length() > 0) {
					msg = transKeyViewData.keypadSwitchMessage;
				}

				// Button themes 0 and 2 pick their own label; all other themes keep the first
				// label.
				String strBtnLabel = StringDecoder.decode("");
				switch (transKeyViewData.buttonTheme) {
				case 0:
					strBtnLabel = StringDecoder.decode("");
					break;

				case 2:
					strBtnLabel = iiiiiiiiII.iiIIiIIIii("");
					break;
				}

				// With a popup title, the message goes in the body; without one, the message
				// itself becomes the title.
				if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
					TransKeyAlertDialog alt_bld = new TransKeyAlertDialog(
							mContext);
					alt_bld.setTitle(popupTitleMsg)
							.setMessage(msg)
							.setPositiveButton(strBtnLabel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else {
					TransKeyAlertDialog alt_bld = new TransKeyAlertDialog(
							mContext);
					alt_bld.setTitle(msg)
							.setPositiveButton(strBtnLabel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
													int which) {
											dialog.dismiss();
										}
									}).show();
				}
			}
		} else if (keyButton.keyCode == -3) {
			if (transKeyViewData.keypadSwitchDisabled == false) {
				// A saved type of 0 means no switch was recorded, so the return goes to keypad 5.
				if(transKeyViewData.savedKeypadType == 0) {
					transKeyViewData.savedKeypadType = 5;
				}
			 
				showKeypad(transKeyViewData.savedKeypadType);
			}
		} else {
			// A disabled space key is dropped without touching the input or the listeners.
			if (transKeyViewData.spaceDisabled
					&& keyButton.keyCode == -4) {
				return;
			}
			
			handleCharacter(keyButton);
			if(listenerEx != null) {
				listenerEx.input(0);
			}
			if (listenerLength != null) {
				listenerLength.onLengthChanged(transKeyViewData.inputLength);
			}
		}

		// Every branch that does not return refreshes the hint, the clear button and the space key
		// state.
		DebugLogger.debug(TAG, StringDecoder.decode(""));
		FetchComplete();

		// With autoSubmit, reaching maxInputLength closes the view; for example, with max 6 the
		// sixth character submits, subject to the minLength check.
		if (transKeyViewData.autoSubmit
				&& transKeyViewData.maxInputLength == transKeyViewData.inputLength) {
			if (transKeyViewData.minLength > 0
					&& transKeyViewData.inputLength < transKeyViewData.minLength) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}
			DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii(""));
		}
	}
	
	/**
	 * Maps types 5 to 9 onto normalKeypad[type - 5], creating each keypad once and reshuffling its
	 * keys with reArrangeKey on later visits; any other type returns after reloading the popups
	 * and recording requestedKeypadType.
	 */
	private void showKeypad(int type) {
		DebugLogger.debug(TAG, StringDecoder.decode("") + type);
		KeypadView kl = null;
		getPopupRes();
		int keyStyle = transKeyViewData.keypadStyle;

		transKeyViewData.requestedKeypadType = type;

		if (type == 5) {
			if (normalKeypad[0] == null) {
				normalKeypad[0] = ToastUtils.create(
						transKeyViewData.keypadStyle, mContext,
						transKeyViewData, false, null);
				normalKeypad[0].setKeypadActionListener(this);
				// Only keypad 5 records its reference in keyPadRefs[0]; the other cached keypads
				// do not update keyPadRefs.
				transKeyViewData.keyPadRefs[0] = normalKeypad[0].keyPadRef;
			} else {
				normalKeypad[0].reArrangeKey();
			}

			keypadContainer.removeAllViews();
			kl = normalKeypad[0];
			keypadContainer.addView(kl);
		} else if (type == 6) {
			if (normalKeypad[1] == null) {
				normalKeypad[1] = ToastUtils.create(
						transKeyViewData.keypadStyle, mContext,
						transKeyViewData, false, null);
				normalKeypad[1].setKeypadActionListener(this);
			} else {
				normalKeypad[1].reArrangeKey();
			}

			keypadContainer.removeAllViews();
			kl = normalKeypad[1];
			keypadContainer.addView(kl);
		} else if (type == 7) {
			if (normalKeypad[2] == null) {
				normalKeypad[2] = ToastUtils.create(
						transKeyViewData.keypadStyle, mContext,
						transKeyViewData, false, null);
				normalKeypad[2].setKeypadActionListener(this);
			} else {
				normalKeypad[2].reArrangeKey();
			}

			keypadContainer.removeAllViews();
			kl = normalKeypad[2];
			keypadContainer.addView(kl);
		} else if (type == 8) {
			if (normalKeypad[3] == null) {
				normalKeypad[3] = ToastUtils.create(
						transKeyViewData.keypadStyle, mContext,
						transKeyViewData, false, null);
				normalKeypad[3].setKeypadActionListener(this);
			} else {
				normalKeypad[3].reArrangeKey();
			}

			keypadContainer.removeAllViews();
			kl = normalKeypad[3];
			keypadContainer.addView(kl);
		} else if (type == 9) {
			if (normalKeypad[4] == null) {
				normalKeypad[4] = ToastUtils.create(
						transKeyViewData.keypadStyle, mContext,
						transKeyViewData, false, null);
				normalKeypad[4].setKeypadActionListener(this);
			} else {
				normalKeypad[4].reArrangeKey();
			}

			// Button 33 of keypad 9 gets its content description every time that keypad is shown.
			normalKeypad[4].keyButtons[33].setContentDescription(iiiiiiiiII.iiIIiIIIii(""));

			keypadContainer.removeAllViews();
			kl = normalKeypad[4];
			keypadContainer.addView(kl);
		} else {
			return;
		}
		
		// The outgoing keypad is hidden before the new one becomes visible, so one keypad is
		// visible at a time.
		if (curKeyPad != null) {
			curKeyPad.setVisibility(View.INVISIBLE);
		}

		curKeyPad = kl;
		curKeyPad.setVisibility(View.VISIBLE);

		// In landscape with scaleLandscape set, the keypad is shrunk to 70%.
		if (transKeyViewData.scaleLandscape) {
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				landKeypadScale = 0.70f;
				setKeypadScale();
			}
		}
		// In portrait, only the width is scaled by keypadScale; the label is moved to match the
		// keypad's x position.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			curKeyPad.setScaleX(transKeyViewData.keypadScale);

			if (transKeyViewData.scaleLabelView) {
				// set label
				View articleLabel = findViewById(getResources().getIdentifier(
						StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""), mContext.getPackageName()));
				articleLabel.setScaleX(transKeyViewData.keypadScale);
				articleLabel.setX(curKeyPad.getX());
			}
		}
		// currentKeypadType follows the shown keypad, so a rebuild from saved data reopens the
		// same layout.
		transKeyViewData.currentKeypadType = curKeyPad.keyPadType;
		
		FetchComplete();
	}

	/**
	 * Scales the current keypad by landKeypadScale and, only while its y is still 0, moves it down
	 * by half the height it lost. For example, a measured height of 600 at scale 0.7 loses 180,
	 * giving a y of 90; the y check stops a second call from shifting the keypad again.
	 */
	private void setKeypadScale() {

		curKeyPad.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		float h = curKeyPad.getMeasuredHeight();
		curKeyPad.setScaleX(landKeypadScale);
		curKeyPad.setScaleY(landKeypadScale);

		if (curKeyPad.getY() == 0) {
			float interval = h * (1 - landKeypadScale);
			curKeyPad.setY(curKeyPad.getY() + interval / 2);

			if (transKeyViewData.scaleLabelView) {

				// set label
				View articleLabel = findViewById(getResources().getIdentifier(
						StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""), mContext.getPackageName()));
				articleLabel.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				float lh = articleLabel.getMeasuredHeight();
				float scale = landKeypadScale;
				articleLabel.setScaleX(scale);
				articleLabel.setScaleY(scale);

				// The label moves down by the keypad's full lost height plus half of its own: a
				// label 100 high at 0.7 loses 30, giving a y of 180 + 15 = 195.
				float s_interval = lh * (1 - scale) / 2;
				articleLabel.setY(interval + s_interval);
				articleLabel.setX(curKeyPad.getX());
			}
		}
	}

	/**
	 * Returns a random printable character from '!' (0x21) to '}' (0x21 + 92), since nextInt(93)
	 * yields 0 to 92. If the algorithm is unavailable it returns '\0'. The character stands in for
	 * the real key in inputChars, so its length tracks the entry count.
	 */
	private char createDummy() {
		int offset = 0;
		try {
			SecureRandom sr = SecureRandom.getInstance(StringDecoder.decode(""));
			offset = sr.nextInt(93);
		} catch (NoSuchAlgorithmException ne) {
			DebugLogger.debug(iiiiiiiiII.iiIIiIIIii(""), ne.getStackTrace().toString());
			return '\0';
		}

		return (char) (0x21 + offset);
	}

	/**
	 * setTransKeyListenerLength
	 * 
	 * @param listener
	 */
	public void setTransKeyListenerLength(ITransKeyLengthListener listener) {
		this.listenerLength = listener;
	}

	/**
	 * copyFromData.
	 * 
	 * @param context
	 * @param transKeyCipher
	 * @param transKeyData
	 * @return TransKeyView
	 */
	public static TransKeyView copyFromData(Context context,
			TransKeyCipher transKeyCipher, Serializable transKeyData) {
		// The serialized data must be a TransKeyViewData, or the cast throws ClassCastException.
		return new TransKeyView(context, transKeyCipher,
				(TransKeyViewData) transKeyData);
	}

	/**
	 * setTransKeyListener
	 * 
	 * @param listener
	 */
	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}

	public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
		this.listenerEx = listener;
	}
	
	/**
	 * Handles shift by keypad pair: 5 goes to 6, and 7 goes to 8. On the upper keypads 6 and 8,
	 * with shiftLockEnabled, the first press locks upper case and reshows the same keypad, while
	 * the next press unlocks it and returns to the lower keypad. Without shiftLockEnabled, a press
	 * on 6 or 8 returns to the lower keypad at once.
	 */
	private void handleShift() {
		DebugLogger.debug(TAG, StringDecoder.decode(""));

		switch (curKeyPad.keyPadType) {
		case 5:
			showKeypad(6);
			break;

		case 6:
			if (transKeyViewData.shiftLockEnabled) {
				if (!m_isUpperFixMode) {
					m_isUpperFixMode = true;
					transKeyViewData.upperFixMode = true;

					String type = iiiiiiiiII.iiIIiIIIii("");

					// Button 33's description and image are updated on the outgoing keypad before
					// showKeypad swaps it out.
					curKeyPad.keyButtons[33].setContentDescription(StringDecoder.decode(""));
					DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii(""));
					curKeyPad.setKeyImage(curKeyPad.keyButtons[33], type, type
							+ StringDecoder.decode(""));

					showKeypad(6);

				} else {
					m_isUpperFixMode = false;
					transKeyViewData.upperFixMode = false;

					String type = iiiiiiiiII.iiIIiIIIii("");

					curKeyPad.keyButtons[33].setContentDescription(StringDecoder.decode(""));
					DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii(""));
					curKeyPad.setKeyImage(curKeyPad.keyButtons[33], type, type
							+ StringDecoder.decode(""));

					showKeypad(5);
				}

			} else {
				curKeyPad.keyButtons[33].setContentDescription(iiiiiiiiII.iiIIiIIIii(""));
				showKeypad(5);
			}

			break;

		case 7:
			showKeypad(8);
			break;

		case 8:
			if (transKeyViewData.shiftLockEnabled) {
				if (!m_isUpperFixMode) {
					m_isUpperFixMode = true;
					transKeyViewData.upperFixMode = true;

					String type = StringDecoder.decode("");

					curKeyPad.keyButtons[33].setContentDescription(iiiiiiiiII.iiIIiIIIii(""));
					DebugLogger.debug(TAG, StringDecoder.decode(""));
					curKeyPad.setKeyImage(curKeyPad.keyButtons[33], type, type
							+ iiiiiiiiII.iiIIiIIIii(""));

					showKeypad(8);

				} else {
					m_isUpperFixMode = false;
					transKeyViewData.upperFixMode = false;

					String type = StringDecoder.decode("");

					curKeyPad.keyButtons[33].setContentDescription(iiiiiiiiII.iiIIiIIIii(""));
					DebugLogger.debug(TAG, StringDecoder.decode(""));
					curKeyPad.setKeyImage(curKeyPad.keyButtons[33], type, type
							+ iiiiiiiiII.iiIIiIIIii(""));

					showKeypad(7);
				}

			} else {
				curKeyPad.keyButtons[33].setContentDescription(StringDecoder.decode(""));
				showKeypad(7);
			}

			break;
		}
	}

	/**
	 * A null or empty prefix clears the prefix, so preview images are looked up by their plain
	 * names.
	 */
	public void setCustomNaviImagePrefix(String strPrefix) {
		if (strPrefix != null && strPrefix.length() != 0)
			m_CustomNaviLastInputImage_Prefix = strPrefix
					+ StringDecoder.decode("");
		else
			m_CustomNaviLastInputImage_Prefix = "";
	}

	/**
	 * Removes the last visible entry and then trims the cipher state to match. For image types,
	 * the cursor comes back through resumeCursor; for text types, it is re-added directly when
	 * showCursor is set.
	 */
	private void handleBackspace() {
		if (transKeyViewData.inputType == 0
				|| transKeyViewData.inputType == 2 || transKeyViewData.inputType == 3
				|| transKeyViewData.inputType == 4) {
			handler.removeCallbacks(threadTask);
			if (transKeyViewData.showCursor) {
				removeCursorView(imageKeyContainer);
			}
			int count = imageKeyContainer.getChildCount();
			if (count > 0) {
				imageKeyContainer.removeViewAt(count - 1);
				resumeCursor();
				setScroll();
			} else if (count == 0) {
				resumeCursor();
			}
		} else {
			handler.removeCallbacks(threadTask);
			if (transKeyViewData.showCursor) {
				removeCursorView(imageKeyContainer);
			}
			int count = imageKeyContainer.getChildCount();
			if (count > 0) {
				imageKeyContainer.removeViewAt(count - 1);
				if (transKeyViewData.showCursor) {
					addCursorView(imageKeyContainer);
				}
				setScroll();
			} else if (count == 0) {
				resumeCursor();
			}
		}

		// Trimming keeps the first inputLength - 1 blocks; for example, three entries (48 bytes)
		// become 32 bytes. A single entry resets the buffer to null, and nothing is trimmed once
		// inputChars is empty.
		if (transKeyViewData.inputChars.length() > 0) {
			try {
				if (transKeyViewData.inputLength > 1) {
					int length = (transKeyViewData.inputLength - 1) * 16;
					byte[] newBuffer = new byte[length];
					System.arraycopy(transKeyViewData.cipherBuffer, 0,
							newBuffer, 0, length);
					transKeyViewData.cipherBuffer = newBuffer;
					transKeyViewData.inputLength--;
				} else {
					transKeyViewData.cipherBuffer = null;
					transKeyViewData.inputLength = 0;
				}
			} catch (Exception e) {
				// Any failure while trimming closes the view, passing the exception message as
				// extra data.
				handleClose(e.getMessage());
				DebugLogger.debug(iiiiiiiiII.iiIIiIIIii(""), e.getStackTrace().toString());
				return;
			}

			transKeyViewData.inputChars = transKeyViewData.inputChars.substring(
					0, transKeyViewData.inputChars.length() - 1);
		}

		if(m_lastInputView != null)
			m_lastInputView.setImageDrawable(null);
	}

	/**
	 * Redraws saved input. Each 16-byte block is decrypted, and its first two bytes are read back
	 * as keypad type + 1 and key index + 1, matching how handleCharacter wrote them. The key index
	 * is mapped through TransKeyActivity's key map for that keypad and decoded with DEC_WORD to
	 * pick an image name.
	 */
	private void DisplayImage() {
		byte[] arrayCiper = new byte[16];

		if (transKeyViewData.inputLength > 0) {
			String strImagePrefix = null;

			for (int i = 0; i < transKeyViewData.inputLength; i++) {
				Drawable dImage = null;
				// The loop keeps i below inputLength, so for types 2 and 3 every position gets the
				// mask image; type 4 decrypts only the last entry and masks the rest.
				if ((transKeyViewData.inputType == 2
						|| transKeyViewData.inputType == 3)
						&& i != transKeyViewData.inputLength) {
					int imagePasswordID = resources.getIdentifier(
							KEY_PRE_STRING_INPUT_PASSWORD, iiiiiiiiII.iiIIiIIIii(""),
							getContext().getPackageName());
					dImage = resources.getDrawable(imagePasswordID);
				} else if (transKeyViewData.inputType == 4
						&& i != transKeyViewData.inputLength - 1) {
					int imageMaskID = resources.getIdentifier(
							KEY_PRE_STRING_INPUT_PASSWORD, StringDecoder.decode(""),
							getContext().getPackageName());
					dImage = resources.getDrawable(imageMaskID);
				} else {
					System.arraycopy(transKeyViewData.cipherBuffer, i * 16,
							arrayCiper, 0, 16);

					// DecryptData
					byte[] byteDecryptData = transKeyCipher
							.decryptData(arrayCiper, 16);

					// first byte: keypad type + 1, second byte: key index + 1
					int keypadType = byteDecryptData[0] - 1;
					byte keyIndexByte = byteDecryptData[1];
					int keyIndex = keyIndexByte - 1;
					int encodedChar;
					switch (keypadType) {
					case 4:
						encodedChar = TransKeyActivity.numberKeyMap[keyIndex];
						break;
					case 5:
						encodedChar = TransKeyActivity.qwertyLowerKeyMap[keyIndex];
						break;
					case 6:
						encodedChar = TransKeyActivity.qwertyUpperKeyMap[keyIndex];
						break;
					case 7:
						encodedChar = TransKeyActivity.secondLowerKeyMap[keyIndex];
						break;
					case 8:
						encodedChar = TransKeyActivity.secondUpperKeyMap[keyIndex];
						break;
					case 9:
						encodedChar = TransKeyActivity.specialKeyMap[keyIndex];
						break;
					default:
						encodedChar = 0;
						break;
					}
					char currentCh = (char) TransKeyCipher.DEC_WORD(encodedChar);

					// Letters are numbered from their alphabet position: 'c' gives prefix 0 plus
					// 2, and 'C' gives prefix 1 plus 2. Digits use the key index instead.
					if (Character.isLowerCase(currentCh))	
						strImagePrefix = new StringBuilder().insert(0, KEY_PRE_STRING_INPUT[0]).append(currentCh - 97).toString();
					else if (Character.isUpperCase(currentCh))
						strImagePrefix = new StringBuilder().insert(0, KEY_PRE_STRING_INPUT[1]).append(currentCh - 65).toString();
					else if (Character.isDigit(currentCh))		
						strImagePrefix = new StringBuilder().insert(0, KEY_PRE_STRING_INPUT[2]).append(keyIndex).toString();
					else if (Character.isWhitespace(currentCh))
						strImagePrefix = iiiiiiiiII.iiIIiIIIii("");
					else{
						// Other symbols with key index 10 to 20 reuse prefix 2. Index 21 and above
						// are renumbered as keyIndexByte - 12, which is keyIndex - 11, so index 25
						// becomes 14 under prefix 3; lower indices keep their value under prefix
						// 3.
						if (keyIndex >= 10 && keyIndex < 21)
							strImagePrefix = new StringBuilder().insert(0, KEY_PRE_STRING_INPUT[2]).append(keyIndex).toString();
						else{
							if(keyIndex >= 21){
								keyIndex = keyIndexByte - 12;	
							}
							strImagePrefix = new StringBuilder().insert(0, KEY_PRE_STRING_INPUT[3]).append(keyIndex).toString();
						}
					}
					
					int imageID = resources.getIdentifier(strImagePrefix,
							StringDecoder.decode(""), mContext.getPackageName());
					dImage = resources.getDrawable(imageID);
				}

				// Remembers the name last drawn; for masked positions this is the name from the
				// previous decrypted entry, or null.
				lastImageStr = strImagePrefix;

				ImageView buttonLayout = new InputImageView(this,
						getContext());

				// Shrinks by the configured percentage and then by the keypad's scale rate; for
				// example, an 80-pixel image with 25% shrink at rate 1.0 becomes 60 pixels.
				if (transKeyViewData.imageShrinkPercent > 0) {
					int ImageW = (int) ((((float) dImage.getIntrinsicWidth() * (100 - transKeyViewData.imageShrinkPercent)) / 100)
							* curKeyPad.getScaleRate());
					int ImageH = (int) ((((float) dImage.getIntrinsicHeight() * (100 - transKeyViewData.imageShrinkPercent)) / 100)
							* curKeyPad.getScaleRate());
					buttonLayout.setLayoutParams(new LayoutParams(ImageW,
							ImageH));
				}

				buttonLayout.setImageDrawable(dImage);

				imageKeyContainer.addView(buttonLayout);

				if (m_lastInputView != null) {

					// The preview image is looked up under the custom prefix plus the entry's
					// image name.
					int resID = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + strImagePrefix, iiiiiiiiII.iiIIiIIIii(""), mContext.getPackageName());

					if (strImagePrefix != null) {
						Drawable drawable = resources.getDrawable(resID);
						m_lastInputView.setImageDrawable(drawable);
					}
				}
			}

			resumeCursor();
		}
	}

	public void setCustumNaviImagePrefix(String strPrefix) {
		setCustomNaviImagePrefix(strPrefix);
	}

	/**
	 * Scrolls fully right so that the newest entry and the cursor stay visible.
	 */
	final void setScroll() {
		keyscrollView.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * Appends a cursor at the end of the container. A custom cursor is a single CursorView with a
	 * drawable background; the default cursor is a 2-pixel-wide CursorView followed by an
	 * invisible ImageView. removeCursorView removes that pair together.
	 */
	private void addCursorView(LinearLayout containerView) {
		CursorView cv = new CursorView(this.mContext);
		ImageView iv = new ImageView(this.mContext);

		if (bFirstCursor && m_useCustomCursor) {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			cv.setLayoutParams(lp);
		} else if (!m_useCustomCursor) {
			LayoutParams lp = new LayoutParams(2, LayoutParams.MATCH_PARENT);
			cv.setLayoutParams(lp);
		}

		if (m_useCustomCursor) {
			cv.customCursor = true;
			int resID = mContext.getResources().getIdentifier(COMMON_INPUT_CURSOR, StringDecoder.decode(""),
					mContext.getPackageName());

			Drawable dCursor = mContext.getResources().getDrawable(resID);
			cv.setBackgroundDrawable(dCursor);
			if (transKeyViewData.imageShrinkPercent > 0) {
				int imageW = (int) ((((float) dCursor.getIntrinsicWidth() * (100 - transKeyViewData.imageShrinkPercent)) / 100)
						* curKeyPad.getScaleRate());
				int imageH = (int) ((((float) dCursor.getIntrinsicHeight() * (100 - transKeyViewData.imageShrinkPercent)) / 100)
						* curKeyPad.getScaleRate());
				// shrink the cursor to fit into the input field
				float height = editText.getHeight();
				// A cursor taller than the input field is scaled to 75% of the field's height,
				// keeping its aspect: with an image height of 100 and a field height of 80, the
				// ratio is 0.6, giving 60. A field height of 0, before layout, skips this.
				if(imageH > height && height != 0){
					float ratio = (float)(height*0.75)/imageH;
					imageW = (int) (ratio*imageW);
					imageH = (int) (ratio*imageH);
				}
				
				cv.setLayoutParams(new LayoutParams(imageW, imageH));
			}
		} else { // default system cursor
			cv.customCursor = false;
			int BlinkImageID = mContext.getResources().getIdentifier(
					KEY_PRE_STRING_INPUT_PASSWORD, iiiiiiiiII.iiIIiIIIii(""),
					mContext.getPackageName());

			Drawable dBlinkImage = mContext.getResources().getDrawable(
					BlinkImageID);
			iv.setImageDrawable(dBlinkImage);

			if (transKeyViewData.imageShrinkPercent > 0) {
				int ImageH = (int) (((
						(float)(dBlinkImage.getIntrinsicHeight()
								* (100 - transKeyViewData.imageShrinkPercent)) / 100)
						* curKeyPad.getScaleRate()));
				
				// shrink the cursor to fit into the input field
				float height = editText.getHeight();
				if(ImageH > height && height != 0){
					float ratio = (float)(height*0.75)/ImageH;
					ImageH = (int) (ratio*ImageH);
				}
				
				// The default cursor and its image share the same 2-pixel-wide params with the
				// shrunk height.
				LayoutParams lp = new LayoutParams(2, ImageH);

				cv.setLayoutParams(lp);
				iv.setLayoutParams(lp);
			}

			iv.setVisibility(View.INVISIBLE);
		}

		containerView.addView(cv);
		if (!m_useCustomCursor) {
			containerView.addView(iv);
		}
		bFirstCursor = false;
	}

	/**
	 * For input types 2 and 4 only, replaces the last entry with the mask image. The cursor is
	 * taken out first so the last child is the entry itself, and only when the child count exceeds
	 * minInputCount. Type 4 reinserts the mask at the same index, while type 2 appends it. Popups
	 * are hidden in every case.
	 */
	final void ReplaceLastCharToAsterisk() {
		if (transKeyViewData.inputType == 2
				|| transKeyViewData.inputType == 4) {
			if (transKeyViewData.showCursor) {
				removeCursorView(imageKeyContainer);
			}

			int mcount = imageKeyContainer.getChildCount();

			if (mcount > transKeyViewData.minInputCount) {
				if (transKeyViewData.inputType == 4) {
					if (mcount >= 1) {
						imageKeyContainer.removeViewAt(mcount - 1);
					}
				} else {
					imageKeyContainer.removeViewAt(mcount - 1);
				}

				int imgID = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD,
						iiiiiiiiII.iiIIiIIIii(""), getContext().getPackageName());

				Drawable dallterisk = resources.getDrawable(imgID);
				ImageView buttonLayout = new PasswordImageView(this,
						getContext());
				DebugLogger.debug(TAG, StringDecoder.decode("") + transKeyViewData.imageShrinkPercent);

				if (transKeyViewData.imageShrinkPercent > 0) {
					int ImageW = (int) ((((float) dallterisk
							.getIntrinsicWidth() * (100 - transKeyViewData.imageShrinkPercent)) / 100)
							* curKeyPad.getScaleRate());
					int ImageH = (int) ((((float) dallterisk
							.getIntrinsicHeight() * (100 - transKeyViewData.imageShrinkPercent)) / 100)
							* curKeyPad.getScaleRate());
					buttonLayout.setLayoutParams(new LayoutParams(ImageW,
							ImageH));
				}

				buttonLayout.setImageDrawable(dallterisk);

				// put the masked image where the last one was
				if (transKeyViewData.inputType == 4) {
					if (mcount >= 1) {
						imageKeyContainer.addView(buttonLayout, mcount - 1);
					}
				} else {
					imageKeyContainer.addView(buttonLayout);
				}
				resumeCursor();
			}
		}
		TouchZoomUp();
		DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii(""));
	}

	// rebuilds the text views for the characters already entered
	private void displayText() {
		TextView tv_input;
		if (transKeyViewData.inputChars.length() > 0) {
			for (int i = 0; i < transKeyViewData.inputChars.length(); ++i) {
				tv_input = new PasswordTextView(this, getContext());
				tv_input.setText("");
				tv_input.setTextColor(Color.BLACK);

				float textSize = inputTextSize;
				if (transKeyViewData.imageShrinkPercent > 0) {
					// Text size follows the same shrink rule and is then reduced to 75%: 48 with
					// 25% shrink at rate 1.0 becomes 48 * 0.75 * 0.75 = 27, which setTextSize
					// treats as scaled units.
					textSize = (float) ((((textSize * (100 - transKeyViewData.imageShrinkPercent)) / 100)
							* curKeyPad.getScaleRate()) * .75);
					tv_input.setTextSize(textSize);
				} else
					tv_input.setTextSize(textSize);

				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.rightMargin = (int) (m_iScale * 02);
				params.leftMargin = (int) (m_iScale * 02);
				tv_input.setLayoutParams(params);
				imageKeyContainer.addView(tv_input);

				int imgID = mContext.getResources().getIdentifier("", StringDecoder.decode(""),
						mContext.getPackageName());
				Drawable dallterisk = mContext.getResources().getDrawable(imgID);
				
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(dallterisk);
			}
			resumeCursor();

		}
	}

	/**
	 * Removes the first CursorView and the view right after it, which is the invisible ImageView
	 * paired with a default cursor; it returns whether a cursor was found.
	 */
	private boolean removeCursorView(LinearLayout containerView) {
		boolean bResult = false;

		int cnt = containerView.getChildCount();
		for (int i = 0; i < cnt; ++i) {
			View v = containerView.getChildAt(i);
			View v2 = containerView.getChildAt(i + 1);
			if (v instanceof CursorView) {
				containerView.removeView(v);

				if (v2 != null) {
					containerView.removeView(v2);
				}

				bResult = true;
				break;
			}
		}

		return bResult;
	}

	/**
	 * A no-op unless showCursor is set, which lets callers call it after every change without
	 * checking.
	 */
	public void resumeCursor() {
		if(transKeyViewData.showCursor) addCursorView(imageKeyContainer);
	}

	/**
	 * Keys with a code of 0 or above, and space (-4), are encrypted and appended; other codes skip
	 * straight to the shift reset at the end.
	 */
	private void handleCharacter(KeypadButton keyButton) {
		DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii(""));
		
		if (keyButton.keyCode >= 0 || keyButton.keyCode == -4) {
			// At the maximum length, input is silently ignored unless a non-empty customMaxMessage
			// is configured, in which case that message is shown.
			if (transKeyViewData.maxInputLength <= transKeyViewData.inputLength) { 
				if (transKeyViewData.customMaxMessage == null) {
					return;
				} else if (transKeyViewData.customMaxMessage.length() == 0) {
					return;
				}

				showMaxMessage();
				TouchZoomUp();
				return;
			}

			byte[] byte16InputData = new byte[16];
			// Block layout: byte 0 is the keypad type plus 1, byte 1 is the key code plus 1, and
			// bytes 2 to 15 are random when m_SameKeyEncryptEnable is set. DisplayImage decodes
			// the same layout.
			byte16InputData[0] = (byte) (curKeyPad.keyPadType + 1);
			byte16InputData[1] = (byte) (keyButton.keyCode + 1);
			
			if (m_SameKeyEncryptEnable) {
				SecureRandomSource srs = SecureRandomSource.getInstance();

				byte securebuff[] = new byte[14];
				srs.fillBytes(securebuff);
				System.arraycopy(securebuff, 0, byte16InputData, 2, 14);
			}

			// Space is stored under fixed values 6 and 37, which DisplayImage reads as keypad type
			// 5 and key index 36, whichever keypad is showing.
			if (keyButton.keyCode == -4) {
				byte16InputData[0] = 6;
				byte16InputData[1] = 37;
			}
			
			byte[] byteEncryptData = null;
			try {
				byteEncryptData = transKeyCipher.encryptData(byte16InputData, 16);

				// Add Encrypt Data to CipherBuffer
				if (transKeyViewData.inputLength > 0) {
					// The buffer grows by one block per entry: with two entries (32 bytes), the
					// new buffer is 48 bytes. This expects encryptData to return exactly 16 bytes.
					int newcipherbufferLenght = (transKeyViewData.inputLength + 1) * 16;
					byte[] newCiperBuffer = new byte[newcipherbufferLenght];

					System.arraycopy(transKeyViewData.cipherBuffer, 0, newCiperBuffer, 0,
							transKeyViewData.cipherBuffer.length);

					System.arraycopy(byteEncryptData, 0, newCiperBuffer,
							transKeyViewData.cipherBuffer.length, byteEncryptData.length);

					transKeyViewData.cipherBuffer = newCiperBuffer;
				} else {
					transKeyViewData.cipherBuffer = byteEncryptData;
				}
				transKeyViewData.inputLength++;
			} catch (Exception e) {
				// An encryption failure closes the view, passing the exception message, and leaves
				// inputLength unchanged.
				handleClose(e.getMessage());
				DebugLogger.debug(StringDecoder.decode(""), e.getStackTrace().toString());
				
				return;
			}
			
			DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii(""));

			if(keyButton.keyCode != -4) playBtnEffectOnlyInternalSound(keyButton);
			
			// The dummy character is appended only after encryption succeeds, so inputChars and
			// inputLength stay in step.
			char cDummy = createDummy();
			transKeyViewData.inputChars += cDummy;

			if (transKeyViewData.inputType == 0
					|| transKeyViewData.inputType == 2 || transKeyViewData.inputType == 3
					|| transKeyViewData.inputType == 4) {
				addImage(keyButton);
			} else {
				addText();
			}
		}

		// Without the shift lock, an upper-case keypad drops back to lower case after one key;
		// this also runs for the key codes that enter nothing.
		if (transKeyViewData.shiftLockEnabled && !m_isUpperFixMode) {
			if (curKeyPad.keyPadType == 6) {
				showKeypad(5);
			} else if (curKeyPad.keyPadType == 8) {
				showKeypad(7);
			}
		}
	}

	/**
	 * Shows a blank text view for a text-type entry. Unless instantMask is set, the masking task
	 * is rescheduled, except for input type 4.
	 */
	private void addText(){
		DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii(""));
		if (transKeyViewData.showCursor) {
			removeCursorView(imageKeyContainer);
		}

		TextView tv_input = new CharTextView(this, getContext());
		tv_input.setText("");
		tv_input.setTextColor(Color.BLACK);

		float textSize = inputTextSize;
		if (transKeyViewData.imageShrinkPercent > 0) {
			textSize = (float) ((((textSize * (100 - transKeyViewData.imageShrinkPercent)) / 100)
					* curKeyPad.getScaleRate()) * .75);
			tv_input.setTextSize(textSize);
		} else
			tv_input.setTextSize(textSize);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int) (m_iScale * 02);
		params.leftMargin = (int) (m_iScale * 02);
		tv_input.setLayoutParams(params);
		imageKeyContainer.addView(tv_input);

		int imgID = mContext.getResources().getIdentifier("", StringDecoder.decode(""),
				mContext.getPackageName());
		Drawable dallterisk = mContext.getResources().getDrawable(imgID);
		
		if (m_lastInputView != null)
			m_lastInputView.setImageDrawable(dallterisk);
		
		resumeCursor();
		
		TouchZoomUp();
		
		//masking handler
		if(!transKeyViewData.instantMask){
			handler.removeCallbacks(threadTask);
			if(transKeyViewData.inputType != 4){
				handler.postDelayed(threadTask, m_hideTimerDelay*1000);
			}
		}
	}
	
	/**
	 * Adds the image for a new entry. It first masks the previous last entry, for types 2 and 4,
	 * so only the newest can remain readable. Type 3 uses the mask image once the container holds
	 * maskAfterCount children. That count is taken before the cursor is removed, so cursor views
	 * are included in it.
	 */
	private void addImage(KeypadButton keyButton) {

		ReplaceLastCharToAsterisk();
		int mCode = keyButton.keyCode;

		String PreFixChar = ITranskeyCommon.getKeyLabel(curKeyPad.keyPadType,
				mCode);

		int imgResID = resources.getIdentifier(PreFixChar, StringDecoder.decode(""),
				getContext().getPackageName());

		Drawable dImage = resources.getDrawable(imgResID);

		if (transKeyViewData.inputType == 3
				&& imageKeyContainer != null) {
			int nRequireMaskCnt = transKeyViewData.maskAfterCount;

			if (imageKeyContainer.getChildCount() >= nRequireMaskCnt) {
				int imageAsteriskID = resources.getIdentifier(
						KEY_PRE_STRING_INPUT_PASSWORD, iiiiiiiiII.iiIIiIIIii(""),
						getContext().getPackageName());

				dImage = resources.getDrawable(imageAsteriskID);
			}
		}

		if (transKeyViewData.showCursor) {
			removeCursorView(imageKeyContainer);
		}
		
		KeyImageView buttonLayout = new KeyImageView(this, getContext());

		if (transKeyViewData.imageShrinkPercent > 0) {
			int ImageW = (int) ((((float) dImage.getIntrinsicWidth() * (100 - transKeyViewData.imageShrinkPercent)) / 100)
					* curKeyPad.getScaleRate());
			int ImageH = (int) ((((float) dImage.getIntrinsicHeight() * (100 - transKeyViewData.imageShrinkPercent)) / 100)
					* curKeyPad.getScaleRate());

			buttonLayout.setLayoutParams(new LayoutParams(ImageW, ImageH));
		}

		buttonLayout.setImageDrawable(dImage);

		imageKeyContainer.addView(buttonLayout);
		lastImageStr = PreFixChar;

		if (m_lastInputView != null) {

			int resID = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + PreFixChar, StringDecoder.decode(""), getContext().getPackageName());
			Drawable drawable = null;

			// The preview is left unchanged when no prefixed image exists, since a resource id of
			// 0 is never loaded.
			if (resID != 0) {
				drawable = resources.getDrawable(resID);
			}

			if (drawable != null)
				m_lastInputView.setImageDrawable(drawable);
		}

		//masking handler
		if(transKeyViewData.instantMask){
			ReplaceLastCharToAsterisk();
		}else{
			handler.removeCallbacks(threadTask);
			if(transKeyViewData.inputType != 4){
				handler.postDelayed(threadTask, m_hideTimerDelay*1000);
			}
		}
		
		resumeCursor();
	}
	
	/**
	 * Returns true when any child is a CursorView; a null container gives false.
	 */
	private boolean existCursorView(LinearLayout containerView) {
		boolean result = false;

		if (containerView == null){
			result = false;
		}else{
			int cnt = containerView.getChildCount();
			for (int i = 0; i < cnt; ++i) {
				View v = containerView.getChildAt(i);
				if (v instanceof CursorView) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * setIntentData.
	 * 
	 * @param intent
	 */
	public void setIntentData(Intent intent) {

		if(m_toast!=null){
			m_toast.cancel();
		}

		if (transKeyViewData.inputChars.length() > 0) {
			String enc_result = TransKeyCipher
					.asHexString(transKeyViewData.cipherBuffer);
			intent.putExtra("", enc_result);

			byte[] sym_key = transKeyCipher.getSecureKey();
			byte[] mac = DigestHelper.digest(enc_result.toString()
					.toLowerCase(), sym_key, 16);
			String hex_mac = TransKeyCipher.asHexString(mac);
			String data = hex_mac + enc_result;

			intent.putExtra("", data);

			// Add for rsa encrypt
			if (rsaPubKey != null && !rsaPubKey.equals("")) {
				String rsaSecureKeyBlock = RsaSecureKeyEncrypt
						.buildSecureKeyBlock(rsaPubKey, data, sym_key);

				intent.putExtra("", rsaSecureKeyBlock);
			}

			if (eccPubKey != null && !eccPubKey.equals("")) {
				String eccSecureKeyBlock = EccSecureKeyEncrypt
						.encryptSecureKey(eccPubKey, data, sym_key);

				intent.putExtra("", eccSecureKeyBlock);
			}

			// pad the cipher text with encrypted dummy blocks up to the maximum length
			if (transKeyViewData.inputLength > 0
					&& transKeyViewData.inputLength < transKeyViewData.maxInputLength) {
				int balenceCipherLen = transKeyViewData.maxInputLength
						- transKeyViewData.inputLength;
				byte[] dummy_encdata;
				for (int i = 0; i < balenceCipherLen; i++) {
					byte[] byte16InputData = new byte[16];
					byte16InputData[0] = 0;
					byte16InputData[1] = 0;

					if (m_SameKeyEncryptEnable) {
						SecureRandomSource srs = SecureRandomSource
								.getInstance();
						byte securebuf[] = new byte[14];
						srs.fillBytes(securebuf);
						System.arraycopy(securebuf, 0, byte16InputData, 2, 14);
					}

					else
						System.arraycopy(cipherPadding.getBytes(), 0,
								byte16InputData, 2, cipherPadding.getBytes().length);

					dummy_encdata = transKeyCipher.encryptData(
							byte16InputData, 16);
					enc_result = enc_result + Utils.byteArrayToHex(dummy_encdata);
				}
			}

			// The digest is recomputed over the padded hex, so this value covers the padding
			// blocks too.
			mac = DigestHelper.digest(enc_result.toString().toLowerCase(),
					sym_key, 16);
			hex_mac = TransKeyCipher.asHexString(mac);
			data = hex_mac + enc_result;
			
			intent.putExtra("", data);

			StringBuffer input = new StringBuffer();
			for (int i = 0; i < transKeyViewData.inputChars.length(); ++i) {
				input.append(StringDecoder.decode(""));
			}
			String inputMask = (input.length() != 0) ? input.toString() : "";
			intent.putExtra("", inputMask);			
			
			intent.putExtra("", transKeyCipher.getSecureKey());
			intent.putExtra("", transKeyViewData.inputLength);

			// Built from the secure key and the unpadded cipherBuffer, not from the padded string.
			String vdata = iiiiiiiiII.iiIIiIIIii("")
					+ TransKeyCipher.asHexString(transKeyCipher.getSecureKey())
					+ TransKeyCipher.asHexString(transKeyViewData.cipherBuffer);

			intent.putExtra("", vdata);
			intent.putExtra("",
					transKeyCipher.getEncHexTimestamp() + vdata);

			// With sendUniqueId set to 1, the device hash is added both alone and behind its keyed
			// digest.
			if (transKeyViewData.sendUniqueId == 1) {
				String uniqueID = getUniqueID();

				byte[] digestResult = DigestHelper.digest(uniqueID.toLowerCase(), sym_key, 16);
				String hexMac = TransKeyCipher.asHexString(digestResult);
				String combined = hexMac + uniqueID;

				intent.putExtra("", uniqueID);
				intent.putExtra("", combined);
			}
		} else {
			intent.putExtra("", "");
			intent.putExtra("", transKeyCipher.getSecureKey());
			intent.putExtra("", "");
			intent.putExtra("", 0);
			intent.putExtra("", "");
			intent.putExtra("", "");
			intent.putExtra("", "");

			if (transKeyViewData.sendUniqueId == 1) {
				byte[] integrity = transKeyCipher.getSecureKey();
				String uniqueID = getUniqueID();

				byte[] digestResult = DigestHelper.digest(uniqueID.toLowerCase(),
						integrity, 16);
				String hexMac = TransKeyCipher.asHexString(digestResult);
				String combined = hexMac + uniqueID;

				intent.putExtra("", uniqueID);
				intent.putExtra("", combined);
			}
		}
	}

	/**
	 * finishTransKey.
	 * 
	 * @param closeOrCancel
	 */
	public void finishTransKey(boolean closeOrCancel) {
		if (closeOrCancel) {
			if (transKeyViewData.minLength > 0
					&& transKeyViewData.inputLength < transKeyViewData.minLength) {
				showMinMessageDialog();
			} else {
				handleClose(null);
			}
		} else {
			if (transKeyViewData.minLength > 0
					&& transKeyViewData.inputLength < transKeyViewData.minLength) {
				showMinMessageDialog();
			} else {
				handleCancel(null);
			}
		}
		FetchComplete();
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored entirely while no ITransKeyActionListener is set, including the clear
		// button.
		if (listener != null) {
			// Clear resets all input state and the masking task, then reports input(-1) to
			// listenerEx and a length of 0.
			if (m_btnClearAll != null && v.getId() == m_btnClearAll.getId()) {
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);
				imageKeyContainer.removeAllViews();
				transKeyViewData.cipherBuffer = null;
				transKeyViewData.inputLength = 0;
				transKeyViewData.inputChars = "";
				if(m_toast!=null){
					m_toast.cancel();
				}
				handler.removeCallbacks(threadTask);
				resumeCursor();
				FetchComplete();
				if(listenerEx != null) {
					listenerEx.input(-1);
				}
				if (listenerLength != null) {
					listenerLength.onLengthChanged(0);
				}
				return;
			}
			if (v.getId() == m_buttonDone.getId()) {
				if (transKeyViewData.minLength > 0
						&& transKeyViewData.inputLength < transKeyViewData.minLength) {
					showMinMessageDialog();
					return;
				}
				
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);
				// Done and cancel both build the full result Intent; only the listener callback
				// differs.
				Intent intent = new Intent();
				setIntentData(intent);
				listener.done(intent);
			} else if (v.getId() == m_buttonCancel.getId()) {
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);
				Intent intent = new Intent();
				setIntentData(intent);
				listener.cancel(intent);
			}
		}
	}

	/**
	 * A non-empty needExtraData, the message from a failed encrypt or trim, adds two extra entries
	 * before the result data. Nothing is sent when no listener is set.
	 */
	private void handleCancel(String needExtraData) {
		if (listener != null) {
			Intent i = new Intent();
			if (needExtraData != null && needExtraData.length() > 0) {
				i.putExtra("", 0);
				i.putExtra("", needExtraData);
			}
			setIntentData(i);
			listener.cancel(i);
		}
	}

	private void handleClose(String needExtraData) {
		if (listener != null) {
			Intent i = new Intent();
			if (needExtraData != null && needExtraData.length() > 0) {
				i.putExtra("", 0);
				i.putExtra("", needExtraData);
			}
			setIntentData(i);
			listener.done(i);
		}
	}
	
	/**
	 * Draws a key popup in keypadBalloon at the key's screen position. The position is measured
	 * relative to the balloon when balloonWindowOffset is set, using statusBarHeight for the top;
	 * otherwise it is relative to the keypad's key area. The numeric keypad gets a key-sized
	 * popup.
	 */
	public void TouchZoomDown(int resId, KeypadButton keyButton) {
		if (keyButton.keyCode >= 0) { 
			lastKeyName = ITranskeyCommon.getKeyLabel(curKeyPad.keyPadType, keyButton.keyCode);
		}
		int index = keyButton.keyPosition;

		final int[] location = new int[2];
		keyButton.getLocationOnScreen(location);

		int[] img_offset = new int[2];
		if(transKeyViewData.balloonWindowOffset){
			keypadBalloon.getLocationOnScreen(img_offset);
		}else{
			curKeyPad.keyArea.getLocationOnScreen(img_offset);
		}

		int left = location[0] - img_offset[0];
		int top = location[1] - (transKeyViewData.balloonWindowOffset ? statusBarHeight : img_offset[1]);

		// The keypad's scale is applied because getWidth and getHeight report unscaled sizes.
		int btnWidth = (int) (keyButton.getWidth()*curKeyPad.getScaleX());
		int btnHeight = (int) (keyButton.getHeight()*curKeyPad.getScaleY());

		if (curKeyPad.keyPadType == 4) {
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
			int marginLeft = left;
			int marginTop = top;
			
			param.setMargins(marginLeft, marginTop, 0, 0);
			View bg = new View(mContext);
			bg.setBackground(m_dNumberPopup);
			
			keypadBalloon.addView(bg, param);
		} else {
			// The QWERTY popup is 1.625 times the key width and 2 times its height in portrait, or
			// 3.3 times in landscape, raised by 0.7 of its height. For example, an 80×100 key
			// gives 130×200, with a top margin of top - 140.
			int extraWidth = (int) (btnWidth*0.625);
			int popWidth = btnWidth + extraWidth;
			int popHeight  = (int) (btnHeight*((mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3.3 : 2.0));
			double popHeightD = popHeight;
			
			int marginLeft = left;
			int marginTop = (int) (top - popHeightD*0.7);
			
			Drawable drawable;
			// Position 0 uses the left-edge image in place. Position 10 uses the right-edge image,
			// shifted left by the whole extra width (50 in the example). Other positions are
			// centred by shifting half of it.
			if( keyButton.keyPosition == 0) {
				drawable = m_dLeftQuertyPopup;
			} else if( keyButton.keyPosition == 10) {
				drawable = m_dRightQuertyPopup;
				marginLeft -= extraWidth;
			} else {
				drawable = m_dMidQuertyPopup;
				marginLeft -= extraWidth/2;
			}
			
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(popWidth, popHeight);
			param.setMargins(marginLeft, marginTop, 0, 0);
			View bg = new View(mContext);
			bg.setBackground(drawable);
			
			keypadBalloon.addView(bg, param);
			
			double topRatio;
			int fontWidth;
			int fontHeight;
			
			if( mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				topRatio = 0.4;
				fontWidth = (int) (popWidth*0.4);
				fontHeight = (int) (popHeightD*0.25);
				
				if( keyButton.keyPosition == 0) {
					marginLeft -= extraWidth/4;
				} else if( keyButton.keyPosition == 10) {
					marginLeft += extraWidth/4;
				}
			} else {
				// In portrait, the glyph is 70% by 30% of the popup: 91×60 for a 130×200 popup,
				// placed 19 from the left and (200 - 60)/2 * 0.2 = 14 from the top.
				fontWidth = (int) (popWidth*0.7);
				fontHeight = (int) (popHeightD*0.3);
				topRatio = 0.2;
			}
			
			int fontLeft = (popWidth - fontWidth)/2;
			int fontTop = (popHeight - fontHeight)/2;
			
			param = new RelativeLayout.LayoutParams(fontWidth, fontHeight);
			param.setMargins(marginLeft + fontLeft, marginTop + (int) (fontTop*topRatio), 0, 0);
			
			Button font = new Button(mContext);
			// Uses lastKeyName, so a key with a negative code shows the glyph of the last labelled
			// key.
			int fontResId = mContext.getResources().getIdentifier(lastKeyName, StringDecoder.decode(""),
					mContext.getPackageName());
	    	font.setBackground(mContext.getResources().getDrawable(fontResId));
	    	
	    	keypadBalloon.addView(font, param);
	    }
	}

	/**
	 * With no input, the configured text size, grey hint and hint text are restored and the clear
	 * button is hidden. Otherwise the hint is cleared and the clear button shown. The space key
	 * state is updated only below the maximum length.
	 */
	public void FetchComplete() {
		if(transKeyViewData.inputLength == 0 ){
			if(editText != null) {
				Utils.setTextSizeFromString(editText, transKeyViewData.inputTextSize);
				editText.setHintTextColor(Color.GRAY);
				editText.setHint(transKeyViewData.hintText);
			}
			if(m_btnClearAll != null && m_useClearButton != false) m_btnClearAll.setVisibility(View.INVISIBLE);
		}else{
			if(editText != null) {
				editText.setHint("");
			}
			if( m_btnClearAll != null && m_useClearButton != false) m_btnClearAll.setVisibility(View.VISIBLE);
		}
		
		if(transKeyViewData.maxInputLength <= transKeyViewData.inputLength ) {
			return;
		}
		
		setSpaceKeyClickable();
	}
	
	/**
	 * Finds the balloon container and loads the popup drawables. The numeric popup is chosen by
	 * keypadStyle 0 to 2 and stretched by popupScale outside landscape; the middle QWERTY image
	 * falls back to a second name when the first is missing.
	 */
	private void getPopupRes() {
		String packageName = mContext.getPackageName();

		// balloon view
		int balloonId = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), 
				packageName);

		keypadBalloon = (RelativeLayout) findViewById(balloonId);		
		if (keypadBalloon != null) keypadBalloon.setBackground(null);
		
		// popup image; other keypad styles keep the balloon id
		int themeID = balloonId;
 
		switch(transKeyViewData.keypadStyle){
		 
		case 0:
			themeID = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
			break;
		case 1:
			themeID = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
			break;
		case 2:
			themeID = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
			break;
		}
		
		m_dNumberPopup = resources.getDrawable(themeID);
		if( resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if( transKeyViewData.popupScale != 0.0 ) m_dNumberPopup = resize(m_dNumberPopup);
		}

		int leftId = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
		m_dLeftQuertyPopup = resources.getDrawable(leftId);
		
		int middleId = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
		if(middleId == 0) {
			middleId = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
		}
		m_dMidQuertyPopup = resources.getDrawable(middleId);
     
		int rightId = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
		m_dRightQuertyPopup = resources.getDrawable(rightId);
	}
 
	/**
	 * Outside the numeric keypad, the space key is made unclickable when inputLength equals
	 * maxInputLength, and clickable in every other case.
	 */
	private void setSpaceKeyClickable() {
		if(curKeyPad == null || transKeyViewData == null)
			return;
				   
		// the space key is disabled once the maximum length is reached
		if(  curKeyPad.keyPadType  != 4 &&
		transKeyViewData.maxInputLength == transKeyViewData.inputLength ) {
			KeypadButton b = curKeyPad.getSpaceKey();
			if(b != null)
				b.setClickable(false);
		} else {
			KeypadButton b = curKeyPad.getSpaceKey();
			if(b != null)
				b.setClickable(true);
		}
	}
 	
	/**
	 * Same lookups as getPopupRes, with its own resource names, run after it when the keypad has a
	 * landscape layout.
	 */
	private void getPopupRes_land() { 
		String packageName = mContext.getPackageName();

		// balloon view
		int balloonId = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), 
				packageName);

		keypadBalloon = (RelativeLayout) findViewById(balloonId);
		if (keypadBalloon != null) keypadBalloon.setBackground(null);
		
		// popup image; other keypad styles keep the balloon id
		int themeID = balloonId;

		switch(transKeyViewData.keypadStyle){

		case 0:
			themeID = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
			break;
		case 1:
			themeID = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
			break;
		case 2:
			themeID = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
			break;
		}

		m_dNumberPopup = resources.getDrawable(themeID);
		if( resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if( transKeyViewData.popupScale != 0.0 ) m_dNumberPopup = resize(m_dNumberPopup);
		}

		int leftId = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
		m_dLeftQuertyPopup = resources.getDrawable(leftId);
		    
		int middleId = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
		if(middleId == 0) {
			middleId = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
		}
		m_dMidQuertyPopup = resources.getDrawable(middleId);
		     
		int rightId = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""), packageName);
		m_dRightQuertyPopup = resources.getDrawable(rightId);
	}
	
	/**
	 * A toast reuses the existing instance, updating its text, and is raised by a tenth of the
	 * keypad image height: 700 gives 70 pixels up. Otherwise a dialog is built the same way as the
	 * switch-disabled dialog.
	 */
	private void showMinMessageDialog() {
		if (transKeyViewData.minUseToast) {
			String msg = transKeyViewData.minLength + StringDecoder.decode("");

			if (transKeyViewData.customMinMessage != null
					&& transKeyViewData.customMinMessage.length() > 0) {
				msg = transKeyViewData.customMinMessage;
			}

			if(m_toast != null) 
				m_toast.setText(msg); 
			else
				m_toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
			
			// The offset is negative, so the toast sits above the centre line.
			int popupOffset = curKeyPad.keypadImage.height / 10;
			m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0 - popupOffset);
			m_toast.show();
		} else {
			String msg = transKeyViewData.minLength + iiiiiiiiII.iiIIiIIIii("");

			if (transKeyViewData.customMinMessage != null
					&& transKeyViewData.customMinMessage.length() > 0) {
				msg = transKeyViewData.customMinMessage;
			}

			String strBtnLabel = StringDecoder.decode("");
			switch (transKeyViewData.buttonTheme) {
			case 0:
				strBtnLabel = StringDecoder.decode("");
				break;

			case 2:
				strBtnLabel = iiiiiiiiII.iiIIiIIIii("");
				break;
			}

			if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
				TransKeyAlertDialog alt_bld = new TransKeyAlertDialog(
						mContext);
				alt_bld.setTitle(popupTitleMsg)
						.setMessage(msg)
						.setPositiveButton(strBtnLabel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

			} else {
				TransKeyAlertDialog alt_bld = new TransKeyAlertDialog(
						mContext);
				alt_bld.setTitle(msg)
						.setPositiveButton(strBtnLabel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
												int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	}
	
	/**
	 * Same toast and dialog handling as the min message; in the dialog branch, a non-null
	 * customMaxMessage replaces the default even when it is empty.
	 */
	private void showMaxMessage() {
		if (transKeyViewData.maxUseToast) {
			String msg = transKeyViewData.minLength + iiiiiiiiII.iiIIiIIIii("");

			if(transKeyViewData.customMaxMessage != null && transKeyViewData.customMaxMessage.length() > 0) {
				msg = transKeyViewData.customMaxMessage;
			}
			
			if(m_toast != null) 
				m_toast.setText(msg); 
			else
				m_toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
			int popupOffset = curKeyPad.keypadImage.height / 10;
			m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0 - popupOffset);
			m_toast.show();
		} else {
			String msg = transKeyViewData.minLength + StringDecoder.decode("");

			if (transKeyViewData.customMaxMessage != null) {
				msg = transKeyViewData.customMaxMessage;
			}

			String strBtnLabel = iiiiiiiiII.iiIIiIIIii("");
			switch (transKeyViewData.buttonTheme) {
			case 0:
				strBtnLabel = iiiiiiiiII.iiIIiIIIii("");
				break;

			case 2:
				strBtnLabel = StringDecoder.decode("");
				break;
			}

			if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
				TransKeyAlertDialog alt_bld = new TransKeyAlertDialog(
						mContext);
				alt_bld.setTitle(popupTitleMsg)
						.setMessage(msg)
						.setPositiveButton(strBtnLabel,
								new AltDialogDismissListener(this)).show();

			} else {
				TransKeyAlertDialog alt_bld = new TransKeyAlertDialog(
						mContext);
				alt_bld.setTitle(msg)
						.setPositiveButton(strBtnLabel,
											new DialogDismissListener(this))
						.show();
			}
		}
	}
	
	private SoundPool sound_pool;
	private int soundid;

	private void loadSound(Context context) {
		// At most 5 simultaneous streams on the music stream; soundid stays 0 when the sound
		// resource is missing, and 0 means nothing is played.
		sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		int soundIDs = resources.getIdentifier(iiiiiiiiII.iiIIiIIIii(""), StringDecoder.decode(""),
				context.getPackageName());

		if (soundIDs != 0)
			soundid = sound_pool.load(context, soundIDs, 1);
	}

	/**
	 * getThemeId
	 * 
	 * @return themeID
	 */
	private int getThemeId() {
		int themeID = 0;
		try {
			Class[] paramTypes = null;
			Method themeIDMethod = Context.class
					.getMethod(StringDecoder.decode(""), paramTypes);
			themeIDMethod.setAccessible(true);
			themeID = (Integer) themeIDMethod.invoke(mContext, paramTypes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return themeID;
	}

	/**
	 * Called when a key is pressed. Any earlier popups are hidden first, and nothing new is drawn
	 * for a null key or once the maximum length is reached. getStatusBarHeight dereferences
	 * kWindow, so setWindow must be called before this.
	 */
	@Override
	public void onDrawPopup(KeypadButton keyButton) {
		getStatusBarHeight();
		DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii("") + m_iStatusBarHeight);
		TouchZoomUp();
		
		if (keyButton == null) {
			return;
		}

		if (transKeyViewData.maxInputLength <= transKeyViewData.inputLength) {
			return;
		}

		int mCode = keyButton.keyCode;
		String PreFixChar = ITranskeyCommon.getKeyLabel(curKeyPad.keyPadType, mCode);

		int imgResID = resources.getIdentifier(PreFixChar, StringDecoder.decode(""),
				getContext().getPackageName());

		TouchZoomDown(imgResID, keyButton);
	}

	public void setInfoMessage(String message) {
		TextView infoMessage;
		String packageName = mContext.getPackageName();

		infoMessage = (TextView) findViewById(resources.getIdentifier(StringDecoder.decode(""),
				iiiiiiiiII.iiIIiIIIii(""), packageName));
		if (infoMessage != null)
			infoMessage.setText(message);
	}

	//masking handler
	public void reloadLastInput(String keyImage) {
		if(keyImage == null) return;
		
		lastImageStr = keyImage;

		int resourceID =  resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + lastImageStr,
				iiiiiiiiII.iiIIiIIIii(""), mContext.getPackageName()); 
		
		if (lastImageStr != null) {	
			Drawable dImage = resources.getDrawable(resourceID);	 
			m_lastInputView.setImageDrawable(dImage);
		}
	}
	
	private void playBtnEffectOnlyInternalSound(KeypadButton key) {
		if (!transKeyViewData.soundEnabled) {
			DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii(""));
			return;
		}
	}

	/**
	 * Plays the loaded sound at full volume in both channels, with priority 0, no loop and normal
	 * rate, but only when the ringer mode is normal.
	 */
	public void playBtnEffectOnlyResSound() {
		if (!transKeyViewData.soundEnabled) {
			return;
		}

		AudioManager audioManager = (AudioManager) mContext.getSystemService(StringDecoder.decode(""));   
		int volume_level = audioManager.getRingerMode();
		
		if(volume_level == AudioManager.RINGER_MODE_NORMAL){
			DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii(""));
			if(soundid != 0)
				sound_pool.play(soundid, 1, 1, 0, 0, 1);
		}
	}
	
	/**
	 * Stores the top of the window's visible frame, which is the space taken by the status bar;
	 * kWindow must be set.
	 */
	public void getStatusBarHeight() {
		Rect rect = new Rect();
		Window window = kWindow;
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		m_iStatusBarHeight = rect.top;
	}
	
	/**
	 * Returns the visible frame's left inset when the named resource exists, and 0 otherwise.
	 */
	private int getLeftSoftBarSize() {
		Rect rect = new Rect();
		Window window = kWindow;
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		Resources rsrc = mContext.getResources();
		int nResID = rsrc.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
				StringDecoder.decode(""));
		DebugLogger.debug(TAG, iiiiiiiiII.iiIIiIIIii("") + rsrc.getDimensionPixelSize(nResID) + StringDecoder.decode("")
				+ rect.left);
		if (nResID > 0)
			return rect.left;
		return 0;
	}
	
	public String getUniqueID() {
		return ITranskeyCommon.getDeviceHash(mContext);
	}

	/**
	 * Popup views are hidden, not removed, so keypadBalloon's child count grows with each popup
	 * drawn.
	 */
	public void TouchZoomUp() {
		if (keypadBalloon == null) {
			return;
		}

		int cnt = keypadBalloon.getChildCount();
		for (int i = 0; i < cnt; ++i) {
			View imgBG = keypadBalloon.getChildAt(i);
			imgBG.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Scales only the height by popupScale, keeping the width: a 200×300 bitmap at 0.8 becomes
	 * 200×240. The drawable must be a BitmapDrawable for the cast.
	 */
	private Drawable resize(Drawable image) {
		Bitmap b = ((BitmapDrawable)image).getBitmap();
    
		Bitmap bitmapResized = Bitmap.createScaledBitmap(b, b.getWidth(), Math.round(b.getHeight() * transKeyViewData.popupScale), false);
		return new BitmapDrawable(getResources(), bitmapResized);
	}
	
	/**
     * getInputLength: Length of user's inputs in single line
     * @return length of inputted characters
     */
	public int getInputLength() {
		return transKeyViewData.inputLength;
	}
	
	private void vibrate() {
		if ( transKeyViewData.vibrateEnabled ) {
			// Strength and duration come from the shared data; nothing happens when vibration is
			// off.
			Utils.vibrate(mContext, transKeyViewData.vibrateStrength, transKeyViewData.vibrateDuration);
		}
	}
	
	public void setNoticeMessage(String msg) {
		TextView tvNotice;
		String packageName = mContext.getPackageName();
		
		tvNotice = (TextView) findViewById(resources.getIdentifier(StringDecoder.decode(""), iiiiiiiiII.iiIIiIIIii(""),
				packageName));
		if (tvNotice != null) tvNotice.setText(msg);
	}
	
	public void setWindow(Window desiredActivity) {
		kWindow = desiredActivity;
	}
	
	/**
	 * Keeps only the night-mode bits of uiMode, so init can tell whether the theme changed since
	 * the input was saved.
	 */
	public static int getUIMode(Context context) {
		return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
	}
}
