package com.quarira.transkey;

import android.app.Activity;

/**
 * Target class of the keypad Intents (callers put their mTK_* settings in an Intent for it) and holder of the
 * key tables: for each keypad type 4..9 the characters of its keys in key-index order, in ENC_WORD form; like the
 * tables of SecureKeypad, KeypadViewPopover and TransKeyEncrypt, they are empty.
 */
public class TransKeyActivity extends Activity {
	/** The full-screen keypad this Activity shows, if any. */
	TransKeyView dialog;

	public static final int[] numberKeyCodes = {};
	public static final int[] qwertyLowerKeyCodes = {};
	public static final int[] qwertyUpperKeyCodes = {};
	public static final int[] sequentialLowerKeyCodes = {};
	public static final int[] sequentialUpperKeyCodes = {};
	public static final int[] symbolKeyCodes = {};

	// the same tables under the names each keypad front end reads them by
	public static final int[] keypadType4Codes = numberKeyCodes, numberKeyMap = numberKeyCodes,
			keyWordsType4 = numberKeyCodes, KEYS_MODE4 = numberKeyCodes;
	public static final int[] keypadType5Codes = qwertyLowerKeyCodes, qwertyLowerKeyMap = qwertyLowerKeyCodes,
			keyWordsType5 = qwertyLowerKeyCodes, KEYS_MODE5 = qwertyLowerKeyCodes;
	public static final int[] keypadType6Codes = qwertyUpperKeyCodes, qwertyUpperKeyMap = qwertyUpperKeyCodes,
			keyWordsType6 = qwertyUpperKeyCodes, KEYS_MODE6 = qwertyUpperKeyCodes;
	public static final int[] keypadType7Codes = sequentialLowerKeyCodes, secondLowerKeyMap = sequentialLowerKeyCodes,
			keyWordsType7 = sequentialLowerKeyCodes, KEYS_MODE7 = sequentialLowerKeyCodes;
	public static final int[] keypadType8Codes = sequentialUpperKeyCodes, secondUpperKeyMap = sequentialUpperKeyCodes,
			keyWordsType8 = sequentialUpperKeyCodes, KEYS_MODE8 = sequentialUpperKeyCodes;
	public static final int[] keypadType9Codes = symbolKeyCodes, specialKeyMap = symbolKeyCodes,
			keyWordsType9 = symbolKeyCodes, KEYS_MODE9 = symbolKeyCodes;

	/** The table of keypad type 4..9, or null. */
	static int[] table(int keypadType) {
		switch (keypadType) {
		case 4: return numberKeyCodes;
		case 5: return qwertyLowerKeyCodes;
		case 6: return qwertyUpperKeyCodes;
		case 7: return sequentialLowerKeyCodes;
		case 8: return sequentialUpperKeyCodes;
		case 9: return symbolKeyCodes;
		default: return null;
		}
	}
}
