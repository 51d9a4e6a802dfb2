package com.quarira.transkey;

import com.quarira.transkey.ui.TranskeyActivity;

/**
 * Target class of the keypad Intents (callers put their mTK_* settings in an Intent for it) and holder of the
 * key tables: for each keypad type 4..9 the characters of its keys in key-index order, in ENC_WORD form. Its mTK_*
 * keys and its (empty) tables are those of ui/TranskeyActivity.
 */
public class TransKeyActivity extends TranskeyActivity {
	/** The full-screen keypad this Activity shows, if any. */
	TransKeyView dialog;

	public static final int[] numberKeyCodes = EMPTY_ARRAY_1;
	public static final int[] qwertyLowerKeyCodes = EMPTY_ARRAY_2;
	public static final int[] qwertyUpperKeyCodes = EMPTY_ARRAY_3;
	public static final int[] sequentialLowerKeyCodes = EMPTY_ARRAY_4;
	public static final int[] sequentialUpperKeyCodes = EMPTY_ARRAY_5;
	public static final int[] symbolKeyCodes = EMPTY_ARRAY_6;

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
