/*
 * Serializable bag of keypad settings and input state shared by the front ends. Most fields are
 * plain public values with Java defaults. The Bundle constructor fills only a few fields from mTK_
 * extras, and finishPattern sets the one flag that marks a finished pattern drawing.
 */
package com.quarira.transkey;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Settings and input state of one keypad (KeypadConfig is this class too). Each front end keeps its state under its
 * own field names; the Bundle constructor reads the mTK_* extras whose names are known.
 */
public class TransKeyViewData implements Serializable {
	public int keypadType, inputType, maxLength, minLength, randomPaddingType, keypadMargin;
	public int keypadTopMargin, keypadHighestTopMargin, editCharReduceRate, leftRightMargin, buttonEventListenerType, language;
	public int vibrationAmplitude, vibrationMilliseconds, inputLength, previousKeypadType, keypadMode, extraMode;
	public int keypadMarginPx, keypadTopMarginPx, keypadHighestTopMarginPx, dataLength, vibrateDuration;
	public int keypadDialogType, keypadTypeExtra, charReduceRate, nextKeypadType, keyRowCount;
	public int rightMargin, currentKeypadType, hideTimerDelay, line3Padding, topPadding, highestTopPadding;
	public int keypadStyle, requestedKeypadType, buttonTheme, uiMode;
	public int savedKeypadType, maxInputLength, imageShrinkPercent, minInputCount, maskAfterCount, sendUniqueId;
	public int vibrateStrength, rowBottomMargin, rowGap, sidePadding, labelStyle;
	public int backgroundColor, layoutType, portraitWidth, landscapeWidth, portraitAlign;
	public int landscapeAlign, normalColor, wrongColor, clearDelayMilli, minCellCount, maxDataLength;
	public int patternColor, lineColor, selectedDotColor, maxCellCount, messageTextColor, wrongMessageTextColor;
	public String label, disableSymbolMessage, hint, hintTextSize, maxLengthMessage, minLengthMessage;
	public String alertDialogTitle, rsaPublicKey, dummyString, licenseKey, dummyData, hintText;
	public String alertTitle, licenseName, popupTitleMsg, rsaPubKey, eccPubKey, titleText;
	public String customTitle, inputChars, keypadSwitchMessage, customMaxMessage, customMinMessage, dummyChars;
	public String customDummyCompleteLabel, messageText, wrongMessageText;
	public boolean disableSymbol, disableSpace, sequentialKey, showCursor, useAutoFocusing, useCustomCursor;
	public boolean randomNumpad, playResButtonSound, useTalkBack, supportSpeakPassword, additionalOption, useClearButton;
	public boolean preventCapture, useKeypadAnimation, sameKeyEncrypt, numpadUseCancelButton, disableButtonEffect, useCustomDummy;
	public boolean disableDragEffect, useShiftOption, useVibration, capsLock, playButtonSound;
	public boolean hideTimerDisabled, shiftPending, randomPadding, vibrateEnabled, keypadVisible, sequentialKeyFlag;
	public boolean vibrate, shiftActive, upperFixMode, useNumpadCancelBtn, sameKeyEncryptEnable, fullscreenTheme;
	public boolean soundEnabled, autoSubmit, keypadToggleDisabled, keypadSwitchDisabled, spaceDisabled, scaleLandscape;
	public boolean scaleLabelView, shiftLockEnabled, instantMask, minUseToast, maxUseToast, isCustomLayout;
	public boolean hideSpaceKey, spokenFeedback, useLongLabels, showSpecialKeys, showDummyKeys, hidePressedImage;
	public boolean numberedDummyImages, ignoreMove, useDummyPrefix, spokenDummy, randomizeLayout, showNumberKeyLabels;
	public boolean useSpecialLayoutMap, useDescriptionPrefix, shufflePairs, useTabletImages, fixRow2, useCustomDummyComplete;
	public boolean talkBack, inStealthMode, useRandomPadding, supportDarkMode, stealthMode;
	public boolean useAnimation;
	public float qwertyButtonMargin, numberButtonMargin, qwertyHeight, numberHeight, qwertyHorizontalHeight, numberHorizontalHeight;
	public float keypadScale, popupScale, keyScaleX, keyScaleY, layoutScaleX, layoutScaleY;
	public float keyScaleDefault, keyScale4, dotSizeRatio, lineSizeRatio, hitFactor;
	/**
	 * These byte arrays are serialized with the object, unlike resultCallback.
	 */
	public byte[] encryptedData, cipherData, cipherBuffer;
	/**
	 * Transient, so it is null after the object is deserialized and must be set again.
	 */
	public transient ITransKeyActionListener resultCallback;

	/**
	 * Each starts as a one-element array whose slot is null.
	 */
	public Object[] keyChars = new Object[1], rowKeys = new Object[1], keyPadRefs = new Object[1];
	public String inputTextSize;
	public String maskedInput;
	public int dotLimit;
	public boolean keyRowMargin;
	public int vibrateAmplitude;
	public boolean keypadOption;
	public int correctColor, dotColor, errorColor, inProgressColor, pathColor, vibrateIntensity;
	public boolean applyNightTheme;
	public boolean balloonWindowOffset;
	public int extraKeySpan, interceptMode;
	public boolean useCompactRow, silentKeys;
	public boolean patternFinished;
	/** Number keypad (NumericKeypad): function-key row in use and its index; record the function keys' places (no pressed image). */
	public boolean useBottomRow, recordKeyInfo;
	public int bottomRowIndex;

	/**
	 * Leaves every field at its Java default (zero, false or null), except the three one-slot
	 * arrays.
	 */
	public TransKeyViewData() {
	}

	/**
	 * extras must be non-null, since every read goes through it.
	 */
	public TransKeyViewData(Bundle extras) {
		// Missing extras fall back to keypad type 5, input type 0, maximum length 16 and minimum
		// length 0. In TransKeyCipher, type 5 with index 36 is the space key.
		keypadType = extras.getInt("mTK_keypadType", 5);
		inputType = extras.getInt("mTK_inputType", 0);
		maxLength = extras.getInt("mTK_maxLength", 16);
		minLength = extras.getInt("mTK_minLength", 0);
		// label and rsaPublicKey stay null when their extras are absent, and every field not read
		// here keeps its Java default.
		label = extras.getString("mTK_label");
		rsaPublicKey = extras.getString("mTK_rsa_public_key");
		// The clear button is on unless the extra turns it off.
		useClearButton = extras.getBoolean("mTK_Use_ClearButton", true);
	}

	/** Called when the finger leaves the pattern: the drawn pattern is complete. */
	public void finishPattern() {
		// Nothing here resets the flag, so once set it stays true for this object.
		patternFinished = true;
	}
}
