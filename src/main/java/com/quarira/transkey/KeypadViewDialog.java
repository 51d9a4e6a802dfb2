/*
 * Builds an on-screen keypad: initKeypad fills keyboardCharSet from the table chosen by
 * keyboardType, mixes in blank ' ' keys at random positions or at positions copied from a given
 * set, and inflates a layout resource. computeLayout then derives the scale factor, gaps and
 * column edges from the screen, and buildKeyLayout uses them to create KeypadButton children row
 * by row, looking up images, backgrounds and rows by resource name. layoutKey stores each
 * character key's box in keyViewsByCode for findKeyAt, which onInterceptTouchEvent uses to track
 * presses when touchMode is not 1. Presses reach IKeypadActionListener.onKey from onClick or from
 * interception.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.pattern.zhanghai.TextDecoder;
import com.quarira.transkey.sha.StringDecoder;
import com.quarira.transkey.util.DebugLogger;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A RelativeLayout that owns the keypad and is the click and touch listener for its own keys and
 * for itself. Construction alone builds the whole key tree. The interception path calls
 * keyListener without a null check, so setKeyListener has to run before touches arrive whenever
 * touchMode is not 1.
 */
public class KeypadViewDialog extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Negative key codes mark function keys. Character keys start with their non-negative position
     * among the non-blank characters. Code -9 marks blank or disabled keys, which the touch
     * interception ignores and which get no click listener.
     */
    public static final int KEY_MODE_SWITCH_TO_SYMBOL = -3;
    private static final String emptyLabelB = "";
    public static final int KEY_SPACE = -10;
    public static final int KEY_MODE_SWITCH = -6;
    public static final int KEY_SHIFT = -5;
    public static final int KEY_CHAR_END = -1;
    public static final int KEY_CHAR_HELP = -8;
    public static final int KEY_SPACE_ROW = -9;
    public static final int KEY_MODE_SWITCH_TO_DIGIT = -7;
    public static final int KEY_ALT = -4;
    private static final String emptyLabelC = "";
    public static final int KEY_CHAR_EXTENDED = -2;
    /**
     * Resource names of the five row containers. Indices 0 to 3 hold character rows, and index 4
     * holds the bottom row of function keys built from a key-map array.
     */
    static final String[] rowResourceNames = {StringDecoder.decode(""),
            TextDecoder.decode((Object) ""),
            StringDecoder.decode(""),
            TextDecoder.decode((Object) ""),
            StringDecoder.decode("")};
    /**
     * Per-type character tables, one int per key, appended as chars to keyboardCharSet by
     * initKeypad. Type 4 uses this table, and types 5 to 9 use the following five tables in
     * declaration order.
     */
    private static int[] lowerCaseKeys = {};
    private static int[] upperCaseKeys = {};
    private static int[] symbolKeys = {};
    private static int[] digitKeys = {};
    private static int[] numpadKeys = {};
    private static int[] extraSymbolKeys = {};
    /**
     * Drawable name used for blank keys on keyboard type 4.
     */
    static String emptyLabelA = "";
    /**
     * Drawable name used for blank and disabled keys on the other types. loadKeyImage reuses it as
     * the pressed image, so these keys show no change when pressed.
     */
    static String spaceLabel = "";
    // Indices into labelPrefixes
    static int MODE_NONE = 0;
    static int MODE_LETTERS = 1;
    static int MODE_UPPER = 2;
    static int MODE_DIGITS = 3;
    static int MODE_SYMBOLS = 4;
    static int MODE_NUMPAD = 5;
    static int MODE_SPECIAL = 6;
    /**
     * Drawable name prefixes, indexed by the MODE_ constants. A key's image name is a prefix
     * followed by a number, for example prefix 0 followed by 3 for the lowercase letter d.
     */
    static String[] labelPrefixes = {TextDecoder.decode((Object) ""),
            StringDecoder.decode(""),
            TextDecoder.decode((Object) ""),
            StringDecoder.decode(""),
            TextDecoder.decode((Object) ""),
            StringDecoder.decode(""),
            TextDecoder.decode((Object) "")};
    /**
     * Lengths of five of the tables, taken once when the class is initialized, from the arrays as
     * declared.
     */
    static int[] rowKeyCounts = {upperCaseKeys.length, symbolKeys.length,
            digitKeys.length, numpadKeys.length, extraSymbolKeys.length};
    // Bottom row cells as {label index, key code}
    static final int[][] defaultKeyMap = {};
    /**
     * Bottom-row map used for keyboard type 9 when useAlternateKeyMap is false.
     */
    static final int[][] shiftKeyMap = {};
    /**
     * Bottom-row map used for keyboard type 4, which has no row 3.
     */
    static final int[][] symbolKeyMap = {};
    LayoutInflater layoutInflater;
    String packageName;
    /**
     * Characters in key order, with ' ' marking blank keys. buildKeyLayout reads it front to back,
     * one character per cell across rows 0 to 3.
     */
    StringBuffer keyboardCharSet;
    private int keyBgNumpadNormalRes;
    /**
     * Selects the character table and the geometry. Value 4 is the compact four-column layout, and
     * values 5 to 9 select the other tables with eleven columns.
     */
    public int keyboardType;
    IKeypadActionListener keyListener;
    private int keyBgNormalRes;
    /**
     * Key found under the finger at ACTION_DOWN. ACTION_UP compares against it to decide whether
     * the normal click path delivers the key.
     */
    protected KeypadButton selectedKey;
    private int keyBgPressedRes;
    View keypadRootView;
    private int keyBgNumpadPressedRes;
    Context context;
    private int keyBgSpecialRes;
    Resources resources;
    /**
     * Set once the finger reaches a key other than selectedKey during a gesture. ACTION_UP then
     * delivers the key under the release point itself.
     */
    protected boolean isPressedKeyCanceled;
    /**
     * Maps a 1-based column number to the scaled x position where that column's key ends.
     * computeLayout builds it and snapToColumn reads it.
     */
    Map<Integer, Integer> columnBoundaries;
    DeviceInfo2 metrics;
    /**
     * Maps a character key's decoded character value to its button. layoutKey fills it and
     * findKeyAt searches it; a repeated character replaces the earlier button.
     */
    Map<Integer, Object> keyViewsByCode = new HashMap<>();
    /**
     * Scaled key width and height. They are measured once from the first character key's image and
     * reused for every later key position.
     */
    int cachedKeyWidth = 0;
    int cachedKeyHeight = 0;
    /**
     * Scaled width of the first function key in row 3. layoutKey shifts that row's character keys
     * by one or two columns depending on it.
     */
    int keyTextWidth = 0;
    int touchX = 0;
    int touchY = 0;
    /**
     * Row of the key currently highlighted by interception. The highlight moves only when a
     * touched key's row differs from this value.
     */
    int lastRowIndex = 0;
    int pressedRowIndex = 0;
    private boolean isAvailable = true;
    private String specialCharSet = "";
    /**
     * Counts disabled character keys by key-code range: up to 8, 9 to 18, 19 to 27, and 28 to 31.
     * Higher codes are not counted.
     */
    private int[] keyCounters = new int[4];
    // Number of blank keys mixed into the character set
    int dummyKeyCount = 4;
    int screenWidth = 0;
    int screenHeight = 0;
    float densityDpi = 0.0F;
    /**
     * Scaled density from DeviceInfo2. computeLayout multiplies the 10 dp edge padding by it.
     */
    float keyDensityScale = 1.0F;
    /**
     * Ratio of the usable keypad width to the unscaled width of one full key row. Every key image
     * size is multiplied by it.
     */
    float keyScaleX = 0.0F;
    /**
     * Screen width divided by 480 in portrait or by 800 in landscape. It is only returned by
     * getScaleY.
     */
    private float keyScaleY = 0.0F;
    private float totalKeyboardWidth = 0.0F;
    /**
     * Added to every key's y position in layoutKey. Nothing in this class assigns it after its
     * initializer, so it stays 0 unless set from outside.
     */
    int keyMarginTop = 0;
    /**
     * Scaled gap, used as the vertical margin above and between key rows.
     */
    int keyMarginSmall = 0;
    /**
     * Unscaled 4 px margin at both ends of a row.
     */
    int keyMarginSide = 0;
    int keyGap = 0;
    int numpadKeyGap = 0;
    int specialKeyGap = 0;
    int columnCount = 0;
    boolean scrambleKeys = false;
    boolean soundEffectsDisabled;
    /**
     * Value 1 means keys show their own pressed state through state-list backgrounds and the
     * interception returns straight to the superclass. Any other value makes onInterceptTouchEvent
     * hit-test and highlight keys itself.
     */
    int touchMode;
    private final int maxColumnCount;
    private final int keyPadding;
    private final int keyCountCompact;
    private final int keyCountMedium;
    private final int keyPaddingDp;
    private final float baseWidth;
    private final float baseHeight;
    /**
     * Key highlighted as pressed by the interception path. It is cleared on release or when the
     * finger leaves all registered keys.
     */
    private KeypadButton pendingKey;
    /**
     * Extra bottom margin for row 3 cells. applyKeyMargins lowers the field to 50 the first time
     * it meets a larger value.
     */
    int bottomRowGap;
    /**
     * When true, the key with code -2 gets no pressed image.
     */
    boolean showSpecialChars;
    private int keyRowMarginTop;
    private int firstRowTopMargin;
    private boolean useAltDescriptions;
    private boolean compactNumberMode;
    int keyboardVariant;
    boolean isPasswordMode;
    int keypadWidth;
    /**
     * When true, buildKeyLayout builds the bottom-row map for types other than 4 from a fixed
     * ordered map instead of the static arrays.
     */
    private boolean useAlternateKeyMap;

    /**
     * Full constructor. Passing no character set makes initKeypad place the blank keys at random.
     */
    public KeypadViewDialog(Context context, int keyboardLayout, int dummyKeys, int columns, boolean scrambleMode,
            int rowGap, int rowSpacing, int firstRowGap, boolean specialChars, int requestedWidth, boolean muteEnabled,
            int touchModeSetting, boolean altDescriptions, boolean compactNumbers, boolean passwordMode, int variant,
            boolean alternateKeyMap) {
        super(context);
        soundEffectsDisabled = false;
        touchMode = 0;
        maxColumnCount = 11;
        keyPadding = 4;
        keyCountCompact = 4;
        keyCountMedium = 4;
        keyPaddingDp = 10;
        baseWidth = 480.0F;
        baseHeight = 800.0F;
        pendingKey = null;
        bottomRowGap = rowGap;
        showSpecialChars = specialChars;
        keyRowMarginTop = rowSpacing;
        firstRowTopMargin = firstRowGap;
        useAltDescriptions = altDescriptions;
        compactNumberMode = compactNumbers;
        keyboardVariant = variant;
        isPasswordMode = passwordMode;
        keypadWidth = requestedWidth;
        useAlternateKeyMap = alternateKeyMap;
        // Every field that computeLayout and buildKeyLayout read is assigned above, so this call
        // has to stay last.
        initKeypad(keyboardLayout, dummyKeys, null, columns, scrambleMode, muteEnabled, touchModeSetting);
    }

    /**
     * Variant without rowGap, special characters, password mode or alternate map; those take 0 or
     * false. Blanks are placed at random.
     */
    public KeypadViewDialog(Context context, int keyboardLayout, int dummyKeys, int columns, boolean scrambleMode,
            int requestedWidth, boolean muteEnabled, int touchModeSetting, int rowSpacing, int firstRowGap,
            boolean altDescriptions, boolean compactNumbers, int variant) {
        super(context);
        bottomRowGap = 0;
        showSpecialChars = false;
        soundEffectsDisabled = false;
        touchMode = 0;
        isPasswordMode = false;
        useAlternateKeyMap = false;
        maxColumnCount = 11;
        keyPadding = 4;
        keyCountCompact = 4;
        keyCountMedium = 4;
        keyPaddingDp = 10;
        baseWidth = 480.0F;
        baseHeight = 800.0F;
        pendingKey = null;
        keypadWidth = requestedWidth;
        keyRowMarginTop = rowSpacing;
        firstRowTopMargin = firstRowGap;
        useAltDescriptions = altDescriptions;
        compactNumberMode = compactNumbers;
        keyboardVariant = variant;
        initKeypad(keyboardLayout, dummyKeys, null, columns, scrambleMode, muteEnabled, touchModeSetting);
    }

    /**
     * Variant that takes an existing character set. Blank keys are put at the same indices as the
     * blanks in mappedKeys, so two keypads can share one arrangement.
     */
    public KeypadViewDialog(Context context, int keyboardLayout, int dummyKeys, StringBuffer mappedKeys, int columns,
            boolean scrambleMode, int rowGap, int rowSpacing, boolean specialChars, int requestedWidth,
            boolean muteEnabled, int touchModeSetting, boolean alternateKeyMap) {
        super(context);
        firstRowTopMargin = 0;
        useAltDescriptions = false;
        compactNumberMode = false;
        soundEffectsDisabled = false;
        touchMode = 0;
        isPasswordMode = false;
        keyboardVariant = 0;
        maxColumnCount = 11;
        keyPadding = 4;
        keyCountCompact = 4;
        keyCountMedium = 4;
        keyPaddingDp = 10;
        baseWidth = 480.0F;
        baseHeight = 800.0F;
        pendingKey = null;
        bottomRowGap = rowGap;
        showSpecialChars = specialChars;
        keyRowMarginTop = rowSpacing;
        keypadWidth = requestedWidth;
        useAlternateKeyMap = alternateKeyMap;
        initKeypad(keyboardLayout, dummyKeys, mappedKeys, columns, scrambleMode, muteEnabled, touchModeSetting);
    }

    /**
     * Smallest variant with a given character set. Every margin and flag not passed in is 0 or
     * false.
     */
    public KeypadViewDialog(Context context, int keyboardLayout, int dummyKeys, StringBuffer mappedKeys, int columns,
            boolean scrambleMode, int requestedWidth, boolean muteEnabled, int touchModeSetting,
            boolean alternateKeyMap) {
        super(context);
        bottomRowGap = 0;
        keyRowMarginTop = 0;
        firstRowTopMargin = 0;
        useAltDescriptions = false;
        compactNumberMode = false;
        showSpecialChars = false;
        soundEffectsDisabled = false;
        touchMode = 0;
        isPasswordMode = false;
        keyboardVariant = 0;
        maxColumnCount = 11;
        keyPadding = 4;
        keyCountCompact = 4;
        keyCountMedium = 4;
        keyPaddingDp = 10;
        baseWidth = 480.0F;
        baseHeight = 800.0F;
        pendingKey = null;
        keypadWidth = requestedWidth;
        useAlternateKeyMap = alternateKeyMap;
        initKeypad(keyboardLayout, dummyKeys, mappedKeys, columns, scrambleMode, muteEnabled, touchModeSetting);
    }

    /**
     * Creates every key view, returning early with isAvailable false unless KeypadView.mode is 2.
     * Rows 0 to 3 take characters from keyboardCharSet in order. Row 3 also opens with a wide
     * function key at column 0 and closes with one at column 8, and specialKeyIndex counts them.
     * The bottom-row loop therefore starts after the specialKeyDefs entries already placed and
     * builds the rest into row container 4.
     */
    protected void buildKeyLayout() {
        int keypadMode = KeypadView.mode;
        Integer column1 = 1;
        Integer column0 = 0;
        Integer column2 = 2;
        // Any other mode shows a toast and leaves the view without keys; callers check
        // isAvailable().
        if (keypadMode != 2) {
            Toast.makeText(context, TextDecoder.decode((Object) ""), Toast.LENGTH_LONG).show();
            isAvailable = false;
            return;
        }
        // On type 9, characters in this set are shown as disabled blanks, through isInCharSet.
        specialCharSet = TransKeyDialog.defaultText;
        int[][] specialKeyDefs;
        if (useAlternateKeyMap) {
            // Insertion order is kept, so each label index is paired with its key code in the
            // order given. This matches the {label index, key code} rows that the bottom-row loop
            // reads as [i][0] and [i][1].
            LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
            map.put(column1, -6);
            map.put(column0, -8);
            map.put(column2, -2);
            map.put(3, -1);
            map.put(4, -4);
            map.put(9, -10);
            map.put(5, -5);
            specialKeyDefs = Utils.convertMapToArray(map);
        } else {
            specialKeyDefs = defaultKeyMap;
        }
        int layoutType = keyboardType;
        int maxColumnIndex;
        // Type 4 uses the numeric bottom-row map and only 4 columns; all other types use 11
        // columns.
        if (layoutType == 4) {
            specialKeyDefs = symbolKeyMap;
            resources.getIdentifier(emptyLabelA, StringDecoder.decode(""), packageName);
            maxColumnIndex = 4;
        } else {
            // Type 9 replaces the -2 key of the alternate map with -3.
            if (layoutType == 9) {
                if (useAlternateKeyMap) {
                    LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
                    map.put(column1, -6);
                    map.put(column0, -8);
                    map.put(column2, -3);
                    map.put(3, -1);
                    map.put(4, -4);
                    map.put(9, -10);
                    map.put(5, -5);
                    specialKeyDefs = Utils.convertMapToArray(map);
                } else {
                    specialKeyDefs = shiftKeyMap;
                }
            }
            resources.getIdentifier(spaceLabel, TextDecoder.decode((Object) ""), packageName);
            maxColumnIndex = 11;
        }
        int maxKeyIndex;
        // Upper bound on character keys: once keyIdx reaches the table length, the current row
        // stops taking characters.
        switch (keyboardType) {
            case 4:
                maxKeyIndex = lowerCaseKeys.length;
                break;
            case 5:
                maxKeyIndex = upperCaseKeys.length;
                break;
            case 6:
                maxKeyIndex = symbolKeys.length;
                break;
            case 7:
                maxKeyIndex = digitKeys.length;
                break;
            case 8:
                maxKeyIndex = numpadKeys.length;
                break;
            case 9:
                maxKeyIndex = extraSymbolKeys.length;
                break;
            default:
                maxKeyIndex = 0;
                break;
        }
        // Background ids must be loaded before the first loadKeyImage call, which applies them to
        // character keys.
        loadResourceIds();
        String label = null;
        int specialKeyIndex = 0;
        int charIdx = 0;
        int keyIdx = 0;
        // Type 4 has only rows 0 to 2; the other types also build row 3.
        for (int row = 0; row < 4 && (keyboardType != 4 || row != 3); row++) {
            LinearLayout keyRowLayout = (LinearLayout) findViewById(resources.getIdentifier(rowResourceNames[row],
                    StringDecoder.decode(""), packageName));
            for (int col = 0; col < maxColumnIndex; col++) {
                LinearLayout.LayoutParams specialKeyParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams keyLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Both parameter objects are prepared for every cell, since row 3 can place a
                // function key and a character key in the same column pass.
                applyKeyMargins(specialKeyParams, keyLayoutParams, col, row);
                if (row == 3) {
                    // Column 0 of row 3 places a function key and then falls through, so the same
                    // pass also places the first character key of the row.
                    if (col == 0) {
                        int firstKeyType = keyboardType;
                        if (firstKeyType != 6 && firstKeyType != 8) {
                            label = new StringBuilder().insert(0, labelPrefixes[MODE_NUMPAD])
                                    .append(TextDecoder.decode((Object) ""))
                                    .toString();
                        } else {
                            label = isPasswordMode
                                    ? new StringBuilder().insert(0, labelPrefixes[MODE_NUMPAD])
                                    .append(TextDecoder.decode((Object) ""))
                                    .toString()
                                    : new StringBuilder().insert(0, labelPrefixes[MODE_NUMPAD])
                                    .append(StringDecoder.decode("")).toString();
                        }
                        // The key code comes from defaultKeyMap even when specialKeyDefs points to
                        // another map.
                        KeypadButton firstKey = new KeypadButton(context, defaultKeyMap[0][1]);
                        Rect imageDimensions = loadKeyImage(firstKey, label,
                                new StringBuilder().insert(0, label)
                                .append(StringDecoder.decode("")).toString());
                        firstKey.setOnClickListener(this);
                        // Function key widths are snapped to a column edge so the keys after them
                        // line up with the character columns above.
                        specialKeyParams.width = snapToColumn(Math.round(imageDimensions.right * keyScaleX));
                        specialKeyParams.height = Math.round(imageDimensions.bottom * keyScaleX);
                        firstKey.setLayoutParams(specialKeyParams);
                        firstKey.setFocusable(false);
                        int descriptionType = keyboardType;
                        if (descriptionType != 6 && descriptionType != 8) {
                            firstKey.setContentDescription(StringDecoder.decode(""));
                        } else {
                            firstKey.setContentDescription(TextDecoder.decode((Object) ""));
                        }
                        keyRowLayout.addView(firstKey);
                        if (soundEffectsDisabled) {
                            firstKey.setSoundEffectsEnabled(false);
                        }
                        specialKeyIndex++;
                        // layoutKey reads this to decide how far the row 3 character keys shift
                        // right.
                        keyTextWidth = Math.round((imageDimensions.right - imageDimensions.left) * keyScaleX);
                    }
                    // Column 8 closes row 3 with the second function key and ends the row without
                    // taking a character, so row 3 holds at most eight character keys.
                    if (col == 8) {
                        StringBuilder builder = new StringBuilder().insert(0, labelPrefixes[MODE_NUMPAD]);
                        int[][] keyMap = defaultKeyMap;
                        label = builder.append(keyMap[1][0]).toString();
                        KeypadButton lastKey = new KeypadButton(context, keyMap[1][1]);
                        Rect imageDimensions = loadKeyImage(lastKey, label,
                                new StringBuilder().insert(0, label)
                                .append(TextDecoder.decode((Object) ""))
                                .toString());
                        lastKey.setOnClickListener(this);
                        specialKeyParams.width = snapToColumn(Math.round(imageDimensions.right * keyScaleX));
                        specialKeyParams.height = Math.round(imageDimensions.bottom * keyScaleX);
                        lastKey.setLayoutParams(specialKeyParams);
                        lastKey.setFocusable(false);
                        if (useAltDescriptions) {
                            lastKey.setContentDescription(StringDecoder.decode(""));
                        } else {
                            lastKey.setContentDescription(TextDecoder.decode((Object) ""));
                        }
                        keyRowLayout.addView(lastKey);
                        if (soundEffectsDisabled) {
                            lastKey.setSoundEffectsEnabled(false);
                        }
                        specialKeyIndex++;
                        break;
                    }
                }
                // When characters run out, the current row ends. Later rows also break at their
                // first character cell, but row 3 still gets its column-0 function key.
                if (charIdx >= keyboardCharSet.length()) {
                    break;
                }
                char encoded = keyboardCharSet.charAt(charIdx);
                charIdx++;
                // A blank does not advance keyIdx, so later keys keep their codes and labels
                // wherever the blanks fall. Blanks also skip layoutKey, so findKeyAt never returns
                // them.
                if (encoded == ' ') {
                    // Blank placeholder key
                    KeypadButton blankKey = new KeypadButton(context, -9);
                    if (keyboardType == 4) {
                        label = emptyLabelA;
                    } else {
                        label = spaceLabel;
                    }
                    Rect imageDimensions = loadKeyImage(blankKey, label, label);
                    blankKey.setOnTouchListener(this);
                    keyLayoutParams.width = snapToColumn(Math.round(imageDimensions.right * keyScaleX));
                    keyLayoutParams.height = Math.round(imageDimensions.bottom * keyScaleX);
                    blankKey.setLayoutParams(keyLayoutParams);
                    if (useAltDescriptions) {
                        blankKey.setContentDescription("");
                    } else {
                        blankKey.setContentDescription("");
                    }
                    keyRowLayout.addView(blankKey);
                } else {
                    if (maxKeyIndex <= keyIdx) {
                        break;
                    }
                    // The table stores encoded values. The character produced by
                    // TransKeyCipher.DEC_WORD decides which label family below applies.
                    char c = (char) TransKeyCipher.DEC_WORD(encoded);
                    // Letters use their alphabet position: 'd' gives 100 - 97 = 3, so the label is
                    // prefix 0 followed by 3.
                    if (Character.isLowerCase(c)) {
                        label = new StringBuilder().insert(0, labelPrefixes[MODE_NONE]).append(c - 97).toString();
                    } else if (Character.isUpperCase(c)) {
                        label = new StringBuilder().insert(0, labelPrefixes[MODE_LETTERS]).append(c - 65).toString();
                    } else if (Character.isDigit(c)) {
                        // Digits use keyIdx, the key's position, not the digit's value. Type 4
                        // takes its own prefix.
                        if (keyboardType == 4) {
                            label = new StringBuilder().insert(0, labelPrefixes[MODE_SYMBOLS]).append(keyIdx).toString();
                        } else {
                            label = new StringBuilder().insert(0, labelPrefixes[MODE_UPPER]).append(keyIdx).toString();
                        }
                    } else if (!Character.isSpace(c)) {
                        // Other visible characters at positions 10 to 20 use the MODE_UPPER prefix
                        // with keyIdx. Everything else uses MODE_DIGITS, with 11 subtracted from
                        // positions 21 and up: keyIdx 25 gives 14, and keyIdx 5 gives 5. A
                        // whitespace character keeps the label from the previous cell.
                        if (keyIdx >= 10 && keyIdx < 21) {
                            label = new StringBuilder().insert(0, labelPrefixes[MODE_UPPER]).append(keyIdx).toString();
                        } else {
                            int labelIdx = keyIdx >= 21 ? keyIdx - 11 : keyIdx;
                            label = new StringBuilder().insert(0, labelPrefixes[MODE_DIGITS]).append(labelIdx).toString();
                        }
                    }
                    // The key code starts as keyIdx, the key's position among non-blank
                    // characters.
                    KeypadButton newKeyButton = new KeypadButton(context, keyIdx);
                    if (useAltDescriptions) {
                        newKeyButton.setContentDescription(mapCharToLabel(String.valueOf(c)));
                    } else {
                        newKeyButton.setContentDescription(StringDecoder.decode(""));
                    }
                    // Only a type 9 keypad can disable keys. Enabled keys get both a touch
                    // listener and a click listener.
                    if (!isInCharSet(c)) {
                        newKeyButton.setClickable(true);
                        newKeyButton.setOnTouchListener(this);
                        newKeyButton.setOnClickListener(this);
                    } else {
                        // Disabled character: shown as a blank key
                        label = spaceLabel;
                        // Counted by the code before it is replaced; for example, code 12
                        // increments keyCounters[1].
                        if (newKeyButton.keyCode <= 8) {
                            keyCounters[0]++;
                        } else if (newKeyButton.keyCode <= 18) {
                            keyCounters[1]++;
                        } else if (newKeyButton.keyCode <= 27) {
                            keyCounters[2]++;
                        } else if (newKeyButton.keyCode <= 31) {
                            keyCounters[3]++;
                        }
                        // Code -9 makes the interception path treat this key as a blank.
                        newKeyButton.keyCode = -9;
                    }
                    Rect imageDimensions = loadKeyImage(newKeyButton, label,
                            new StringBuilder().insert(0, label)
                            .append(TextDecoder.decode((Object) ""))
                            .toString());
                    // Character keys keep their scaled image width without snapping.
                    keyLayoutParams.width = Math.round(imageDimensions.right * keyScaleX);
                    keyLayoutParams.height = Math.round(imageDimensions.bottom * keyScaleX);
                    newKeyButton.setLayoutParams(keyLayoutParams);
                    newKeyButton.setFocusable(false);
                    keyRowLayout.addView(newKeyButton);
                    // keyIdx advances only for non-blank characters, disabled ones included.
                    keyIdx++;
                    // Registers the key's hit box under its decoded character value, for
                    // findKeyAt.
                    layoutKey(newKeyButton, c, label, row, col);
                    if (soundEffectsDisabled) {
                        newKeyButton.setSoundEffectsEnabled(false);
                    }
                }
            }
        }
        LinearLayout bottomKeyRowLayout = (LinearLayout) findViewById(resources.getIdentifier(rowResourceNames[4],
                StringDecoder.decode(""), packageName));
        int keysInSpecialRow = 0;
        // Continues from the entries that row 3 already used.
        for (; specialKeyIndex < specialKeyDefs.length; specialKeyIndex++) {
            // An entry with code -10 is not built: the index moves to the following entry, and the
            // loop's own step then moves past both.
            if (specialKeyDefs[specialKeyIndex][1] == -10) {
                specialKeyIndex++;
            }
            LinearLayout.LayoutParams graphicKeyLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            graphicKeyLayout.topMargin = keyMarginSmall;
            graphicKeyLayout.bottomMargin = keyMarginSmall;
            // The first bottom-row key gets the side margin; later keys get the gap for their
            // layout type.
            if (keysInSpecialRow == 0) {
                keysInSpecialRow++;
                graphicKeyLayout.leftMargin = keyMarginSide;
                graphicKeyLayout.rightMargin = 0;
            } else {
                if (keyboardType == 4) {
                    graphicKeyLayout.leftMargin = numpadKeyGap;
                    graphicKeyLayout.rightMargin = 0;
                } else {
                    graphicKeyLayout.leftMargin = specialKeyGap;
                    graphicKeyLayout.rightMargin = 0;
                }
                keysInSpecialRow++;
            }
            String extraKeyLabel;
            if (keyboardType == 4) {
                // The label is a prefix plus the entry's label index; for example, label index 5
                // gives the MODE_SPECIAL prefix followed by 5.
                extraKeyLabel = new StringBuilder().insert(0, labelPrefixes[MODE_SPECIAL])
                        .append(specialKeyDefs[specialKeyIndex][0]).toString();
            } else {
                extraKeyLabel = new StringBuilder().insert(0, labelPrefixes[MODE_NUMPAD])
                        .append(specialKeyDefs[specialKeyIndex][0]).toString();
            }
            KeypadButton specialKeyButton = new KeypadButton(context, specialKeyDefs[specialKeyIndex][1]);
            String variantLabel;
            // Only the labels listed here have per-variant images. keyboardVariant 1 to 14 picks
            // the suffix, and any other variant keeps the base name.
            if (extraKeyLabel.equals(TextDecoder.decode((Object) ""))
                    || extraKeyLabel.equals(StringDecoder.decode(""))
                    || extraKeyLabel.equals(TextDecoder.decode((Object) ""))
                    || extraKeyLabel.equals(StringDecoder.decode(""))
                    || extraKeyLabel.equals(TextDecoder.decode((Object) ""))
                    || extraKeyLabel.equals(StringDecoder.decode(""))
                    || extraKeyLabel.equals(TextDecoder.decode((Object) ""))
                    || extraKeyLabel.equals(StringDecoder.decode(""))
                    || extraKeyLabel.equals(TextDecoder.decode((Object) ""))
                    || extraKeyLabel.equals(StringDecoder.decode(""))) {
                // Variant-specific image for this key
                switch (keyboardVariant) {
                    case 1:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(TextDecoder.decode((Object) ""))
                                .toString();
                        break;
                    case 2:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(StringDecoder.decode("")).toString();
                        break;
                    case 3:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(TextDecoder.decode((Object) ""))
                                .toString();
                        break;
                    case 4:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(TextDecoder.decode((Object) ""))
                                .toString();
                        break;
                    case 5:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(TextDecoder.decode((Object) ""))
                                .toString();
                        break;
                    case 6:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(StringDecoder.decode("")).toString();
                        break;
                    case 7:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(StringDecoder.decode(""))
                                .toString();
                        break;
                    case 8:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(StringDecoder.decode("")).toString();
                        break;
                    case 9:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(TextDecoder.decode((Object) ""))
                                .toString();
                        break;
                    case 10:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(StringDecoder.decode("")).toString();
                        break;
                    case 11:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(TextDecoder.decode((Object) ""))
                                .toString();
                        break;
                    case 12:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(StringDecoder.decode(""))
                                .toString();
                        break;
                    case 13:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(TextDecoder.decode((Object) ""))
                                .toString();
                        break;
                    case 14:
                        variantLabel = new StringBuilder().insert(0, extraKeyLabel)
                                .append(StringDecoder.decode("")).toString();
                        break;
                    default:
                        variantLabel = extraKeyLabel;
                        break;
                }
            } else {
                variantLabel = extraKeyLabel;
            }
            // Use the variant image only if that drawable exists
            if (resources.getIdentifier(variantLabel, TextDecoder.decode((Object) ""), packageName) != 0) {
                extraKeyLabel = variantLabel;
            }
            Rect imageDimensions = loadKeyImage(specialKeyButton, extraKeyLabel,
                    new StringBuilder().insert(0, extraKeyLabel)
                    .append(StringDecoder.decode("")).toString());
            specialKeyButton.setOnClickListener(this);
            // Only the last entry gets a right side margin, closing the row the same way it
            // opened.
            if (specialKeyIndex == specialKeyDefs.length - 1) {
                graphicKeyLayout.rightMargin = keyMarginSide;
            }
            graphicKeyLayout.width = snapToColumn(Math.round(imageDimensions.right * keyScaleX));
            graphicKeyLayout.height = Math.round(imageDimensions.bottom * keyScaleX);
            specialKeyButton.setLayoutParams(graphicKeyLayout);
            specialKeyButton.setFocusable(false);
            // Descriptions are chosen by key code. Codes not listed here get their text in the
            // step below.
            if (specialKeyButton.keyCode == -1) {
                specialKeyButton.setContentDescription(TextDecoder.decode((Object) ""));
            } else if (specialKeyButton.keyCode == -2) {
                specialKeyButton.setContentDescription(StringDecoder.decode(""));
            } else if (specialKeyButton.keyCode == -3) {
                specialKeyButton.setContentDescription(TextDecoder.decode((Object) ""));
            } else if (specialKeyButton.keyCode == -5) {
                specialKeyButton.setContentDescription(StringDecoder.decode(""));
            } else if (specialKeyButton.keyCode == -10) {
                specialKeyButton.setContentDescription(TextDecoder.decode((Object) ""));
            } else if (specialKeyButton.keyCode == -8) {
                specialKeyButton.setContentDescription(StringDecoder.decode(""));
            }
            // With alt descriptions, only code -4 gets its own text. Otherwise, every code outside
            // the six handled above gets a shared description.
            if (useAltDescriptions) {
                if (specialKeyButton.keyCode == -4) {
                    specialKeyButton.setContentDescription(TextDecoder.decode((Object) ""));
                }
            } else if (specialKeyButton.keyCode != -1 && specialKeyButton.keyCode != -2
                    && specialKeyButton.keyCode != -3 && specialKeyButton.keyCode != -5
                    && specialKeyButton.keyCode != -10 && specialKeyButton.keyCode != -8) {
                specialKeyButton.setContentDescription(TextDecoder.decode((Object) ""));
            }
            bottomKeyRowLayout.addView(specialKeyButton);
            // Code -8 is marked long-clickable; no long-click listener is set in this class.
            if (specialKeyDefs[specialKeyIndex][1] == -8) {
                specialKeyButton.setLongClickable(true);
            }
            if (soundEffectsDisabled) {
                specialKeyButton.setSoundEffectsEnabled(false);
            }
        }
    }

    /**
     * Mixes blank ' ' keys into keyboardCharSet. Types 5 and 6 always get exactly five blanks, one
     * per band of positions. Types 7 and 8 get one blank in the first 11 positions and the rest
     * after them. Other types get dummyKeyCount blanks anywhere before the last character. If
     * SecureRandom lacks the requested algorithm, only a debug line is logged and no blanks are
     * inserted.
     */
    private void insertRandomSpaces() {
        int csSize = keyboardCharSet.length();
        // Target length: each loop below stops once its count reaches this many characters.
        int totalSize = dummyKeyCount + csSize;
        try {
            SecureRandom sec = SecureRandom.getInstance(TextDecoder.decode((Object) ""));
            int type = keyboardType;
            if (type != 5 && type != 6) {
                if (type != 7 && type != 8) {
                    // nextInt needs a positive bound, so this path requires a non-empty character
                    // set when blanks are requested. The bound grows with each insert but stays
                    // below the buffer length, so no blank lands after the last character.
                    while (csSize < totalSize) {
                        int r = sec.nextInt(csSize);
                        keyboardCharSet.insert(r, ' ');
                        int tmp = keyboardCharSet.length();
                        if (csSize < tmp) {
                            csSize = tmp;
                        }
                    }
                } else {
                    // csSize is not refreshed after this first insert, so the loop still runs when
                    // dummyKeyCount is 1 or more. dummyKeyCount 1 or 2 gives two blanks, 3 gives
                    // three, and 0 leaves only this one.
                    int r = sec.nextInt(11);
                    keyboardCharSet.insert(r, ' ');
                    // Width of the band after the first 11 positions, fixed from the starting
                    // length. It must be positive, so these types need more than 11 characters.
                    int k = csSize - 11;
                    while (csSize < totalSize) {
                        int r1 = sec.nextInt(k);
                        keyboardCharSet.insert(r1 + 11, ' ');
                        int tmp = keyboardCharSet.length();
                        if (csSize < tmp) {
                            csSize = tmp;
                        }
                    }
                }
            } else {
                // Five fixed bands, 0-10, 11-21, 22-31, 22-32 and 33-40, each measured on the
                // buffer as it stands after the earlier inserts.
                int r = sec.nextInt(11);
                keyboardCharSet.insert(r, ' ');
                int r1 = sec.nextInt(11);
                keyboardCharSet.insert(r1 + 11, ' ');
                int r2 = sec.nextInt(10);
                keyboardCharSet.insert(r2 + 22, ' ');
                int r3 = sec.nextInt(11);
                keyboardCharSet.insert(r3 + 22, ' ');
                int r4 = sec.nextInt(8);
                keyboardCharSet.insert(r4 + 33, ' ');
            }
        } catch (NoSuchAlgorithmException e) {
            DebugLogger.debug(StringDecoder.decode(""), e.getStackTrace().toString());
        }
        // Type 9 gets extra characters after the blanks are placed, and only on this random path.
        if (keyboardType == 9) {
            keyboardCharSet.append(TextDecoder.decode((Object) ""));
        }
    }

    /**
     * Sets the margins for one cell, where keyIdx is the column. keyMargins serves character keys
     * and specialKeyMargins serves row 3 function keys. Character keys in row 0 get the extra
     * firstRowTopMargin.
     */
    private void applyKeyMargins(LinearLayout.LayoutParams specialKeyMargins, LinearLayout.LayoutParams keyMargins,
            int keyIdx, int currentRow) {
        keyMargins.topMargin = keyMarginSmall + keyRowMarginTop;
        keyMargins.bottomMargin = 0;
        specialKeyMargins.topMargin = keyMarginSmall + keyRowMarginTop;
        specialKeyMargins.bottomMargin = 0;
        if (currentRow == 0) {
            keyMargins.topMargin += firstRowTopMargin;
        }
        if (keyIdx == 0) {
            specialKeyMargins.leftMargin = keyMarginSide;
            specialKeyMargins.rightMargin = 0;
            // In row 3, column 0 holds a function key first, so the character key placed after it
            // gets the normal gap instead of the side margin.
            if (currentRow == 3 && keyboardType != 4) {
                keyMargins.leftMargin = keyGap;
                keyMargins.rightMargin = 0;
            } else {
                keyMargins.leftMargin = keyMarginSide;
                keyMargins.rightMargin = 0;
            }
        } else if (keyboardType == 4) {
            keyMargins.leftMargin = numpadKeyGap;
            keyMargins.rightMargin = 0;
            specialKeyMargins.leftMargin = specialKeyGap;
            specialKeyMargins.rightMargin = 0;
        } else {
            keyMargins.leftMargin = keyGap;
            keyMargins.rightMargin = 0;
            specialKeyMargins.leftMargin = specialKeyGap;
            specialKeyMargins.rightMargin = 0;
        }
        // The bottom gap is applied only when DeviceInfo2 reported a screen size and the gap is at
        // least 1.
        if (currentRow == 3) {
            DebugLogger.debug("",
                    new StringBuilder()
                    .insert(0, StringDecoder.decode(""))
                    .append(screenWidth)
                    .append(TextDecoder.decode((Object) ""))
                    .append(screenHeight)
                    .append(StringDecoder.decode(""))
                    .append(bottomRowGap).toString());
            if (screenHeight != 0 && screenWidth != 0) {
                int gap = bottomRowGap;
                if (gap >= 1) {
                    // Bottom gap is capped at 50
                    if (gap >= 50) {
                        // The field itself is lowered, so later cells and layoutKey see 50 too;
                        // for example, 70 becomes 50.
                        bottomRowGap = 50;
                        DebugLogger.debug("",
                                new StringBuilder()
                                .insert(0, TextDecoder.decode((Object) ""))
                                .append(bottomRowGap).toString());
                        keyMargins.bottomMargin = bottomRowGap;
                        specialKeyMargins.bottomMargin = bottomRowGap;
                        return;
                    }
                    DebugLogger.debug("",
                            new StringBuilder()
                            .insert(0, StringDecoder.decode(""))
                            .append(bottomRowGap).toString());
                    keyMargins.bottomMargin = bottomRowGap;
                    specialKeyMargins.bottomMargin = bottomRowGap;
                }
            }
        }
    }

    /**
     * Stores the settings, fills keyboardCharSet from the table for layoutType (any other value
     * leaves it empty), places blanks, inflates the layout and builds the keys. The steps must run
     * in this order because each reads what the previous one set.
     */
    private void initKeypad(int layoutType, int dummyKeys, StringBuffer keyboardChars, int columns,
            boolean scrambleMode, boolean muteEnabled, int touchModeSetting) {
        keyboardType = layoutType;
        dummyKeyCount = dummyKeys;
        // Capacity 50 is only the starting size; StringBuffer grows past it.
        keyboardCharSet = new StringBuffer(50);
        columnCount = columns;
        scrambleKeys = scrambleMode;
        soundEffectsDisabled = muteEnabled;
        touchMode = touchModeSetting;
        switch (layoutType) {
            case 4:
                for (int i = 0; i < lowerCaseKeys.length; i++) {
                    keyboardCharSet.append((char) lowerCaseKeys[i]);
                }
                break;
            case 5:
                for (int i = 0; i < upperCaseKeys.length; i++) {
                    keyboardCharSet.append((char) upperCaseKeys[i]);
                }
                break;
            case 6:
                for (int i = 0; i < symbolKeys.length; i++) {
                    keyboardCharSet.append((char) symbolKeys[i]);
                }
                break;
            case 7:
                for (int i = 0; i < digitKeys.length; i++) {
                    keyboardCharSet.append((char) digitKeys[i]);
                }
                break;
            case 8:
                for (int i = 0; i < numpadKeys.length; i++) {
                    keyboardCharSet.append((char) numpadKeys[i]);
                }
                break;
            case 9:
                for (int i = 0; i < extraSymbolKeys.length; i++) {
                    keyboardCharSet.append((char) extraSymbolKeys[i]);
                }
                break;
            default:
                break;
        }
        context = getContext();
        resources = getResources();
        packageName = context.getPackageName();
        if (keyboardChars == null) {
            insertRandomSpaces();
        } else {
            copySpaces(keyboardChars, keyboardCharSet);
        }
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The inflated layout must contain the row containers named in rowResourceNames, since
        // buildKeyLayout looks them up with findViewById on this view.
        int layoutResourceId = resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode((Object) ""), packageName);
        layoutInflater = (LayoutInflater) context.getSystemService(StringDecoder.decode(""));
        keypadRootView = layoutInflater.inflate(layoutResourceId, null);
        addView(keypadRootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // computeLayout sets keyScaleX, the gaps and columnBoundaries, which buildKeyLayout needs
        // for every key size.
        computeLayout();
        buildKeyLayout();
        // The listener on this view only returns false, leaving the events to normal handling.
        setOnTouchListener(this);
    }

    // Puts blanks at the same positions as in the given character set
    private void copySpaces(StringBuffer keyboardChars, StringBuffer newKeyboardChars) {
        // Inserting in ascending index order reproduces each blank's position, because every blank
        // before index i is already in place; for example, "ab c" over "abc" inserts at 2 and
        // gives "ab c". Each blank index must be within the new buffer's length at insert time.
        int size = keyboardChars.length();
        for (int i = 0; i < size; i++) {
            if (keyboardChars.charAt(i) == ' ') {
                newKeyboardChars.insert(i, ' ');
            }
        }
    }

    /**
     * Computes the key scale factor, gaps and column boundaries from the display size.
     *
     * @return the screen width.
     */
    protected int computeLayout() {
        (metrics = new DeviceInfo2()).logDeviceInfo(context);
        metrics.getResolutionName();
        screenHeight = metrics.getScreenHeight();
        screenWidth = metrics.getScreenWidth();
        densityDpi = metrics.getDensityDpi();
        keyDensityScale = metrics.getScaledDensity();
        int width = screenWidth;
        // Portrait screens are measured against a 480 px base and landscape screens against 800
        // px; keyScaleY only feeds getScaleY.
        if (metrics.isPortraitMode()) {
            keyScaleY = width / 480.0F;
        } else {
            keyScaleY = width / 800.0F;
        }
        int resolution = metrics.resolutionCode;
        int layoutType = keyboardType;
        int keysPerRow;
        // The compact type 4 layout is sized for 4 keys per row, and every other type for 11.
        if (layoutType == 4) {
            keysPerRow = 4;
        } else {
            keysPerRow = 11;
        }
        float spacing = 4;
        // This density-based gap is replaced by 4 two statements later, before anything reads it.
        keyGap = (int) (keyDensityScale * spacing / 1.5F);
        keyMarginSide = 4;
        int requestedWidth = keypadWidth;
        // Zero, or a width larger than the screen, falls back to the full screen width.
        keypadWidth = requestedWidth == 0 || requestedWidth > screenWidth ? screenWidth : requestedWidth;
        keyGap = 4;
        int sampleKeyId = layoutType == 4
                ? resources.getIdentifier(new StringBuilder().insert(0, labelPrefixes[MODE_SYMBOLS])
                .append(StringDecoder.decode("")).toString(),
                TextDecoder.decode((Object) ""),
                packageName)
                : resources.getIdentifier(new StringBuilder().insert(0, labelPrefixes[MODE_UPPER])
                .append(StringDecoder.decode("")).toString(),
                TextDecoder.decode((Object) ""),
                packageName);
        // The intrinsic width of this one sample character image is the unscaled key width from
        // which the whole scale is derived.
        int defaultKeyWidth = resources.getDrawable(sampleKeyId).getIntrinsicWidth();
        // 10 dp of padding at each edge, converted with the scaled density.
        float edgePadding = keyDensityScale * 10.0F;
        float availableWidth = keypadWidth - edgePadding * 2.0F - keyMarginSide * 2;
        int gap = keyGap;
        int gapCount = keysPerRow - 1;
        // Scale = usable width / (key width × keys + 4 × gaps). Example: keypadWidth 1080, density
        // 3, key width 40 and 11 keys give usable width 1080 − 60 − 8 = 1012 and row width 440 +
        // 40 = 480. keyScaleX is then about 2.108, and the gap rounds to 8.
        int scaledGap = Math.round(spacing * (keyScaleX = availableWidth / (defaultKeyWidth * keysPerRow + gap * gapCount)));
        keyGap = scaledGap;
        // The same scaled gap serves as the vertical row margin and the function-key and numpad
        // gaps.
        keyMarginSmall = scaledGap;
        specialKeyGap = scaledGap;
        numpadKeyGap = scaledGap;
        // In the example above, the scaled key is 84 px wide.
        int keyWidth = Math.round(defaultKeyWidth * keyScaleX);
        columnBoundaries = new HashMap<>();
        for (int i = 0; i < keysPerRow; i++) {
            int column = i + 1;
            // Column n ends at n key widths plus n − 1 gaps: 84, 176, 268 and so on.
            columnBoundaries.put(column, Math.round(keyWidth * column + keyGap * i));
        }
        // In the example, 84 × 11 + 8 × 10 + 8 = 1012, which equals the usable width.
        totalKeyboardWidth = keyWidth * keysPerRow + keyGap * gapCount + keyMarginSide * 2;
        return screenWidth;
    }

    /**
     * Loads a bitmap resource and returns it with 12 px rounded corners. The source bitmap can be
     * recycled because roundCorners draws into a new one.
     */
    public static Drawable roundedDrawable(Resources resources, int background) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, background);
        Bitmap roundedBitmap = roundCorners(bitmap, 12.0F);
        BitmapDrawable roundDrawable = new BitmapDrawable(resources, roundedBitmap);
        bitmap.recycle();
        return roundDrawable;
    }

    /**
     * Draws an anti-aliased opaque rounded rectangle as a mask, then draws the bitmap with SRC_IN
     * so only pixels inside the mask survive, leaving the corners transparent. Only the mask's
     * alpha matters, not its colour.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF roundRect = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(roundRect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return rounded;
    }

    /**
     * Used when touchMode is 1: gives a character key a state-list background so the view itself
     * switches between normal and pressed images. Function keys with negative codes are left
     * alone.
     */
    private void applyKeyBackground(KeypadButton keypadButton) {
        if (keypadButton == null) {
            return;
        }
        if (keypadButton.keyCode >= 0) {
            int layoutType = keyboardType;
            if (layoutType == 4) {
                Drawable backgroundNormal = resources.getDrawable(keyBgNumpadNormalRes);
                Drawable backgroundPressed = resources.getDrawable(keyBgNumpadPressedRes);
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, backgroundNormal);
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, backgroundPressed);
                keypadButton.setBackgroundDrawable(stateDrawable);
                return;
            }
            // Keys below code 10 on types other than 9 get the normal background. Codes 10 and up,
            // and every key on type 9, get the special one.
            int drawableResId = layoutType != 9 && keypadButton.keyCode < 10 ? keyBgNormalRes : keyBgSpecialRes;
            Drawable backgroundNormal = resources.getDrawable(drawableResId);
            Drawable backgroundPressed = resources.getDrawable(keyBgPressedRes);
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, backgroundNormal);
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, backgroundPressed);
            keypadButton.setBackgroundDrawable(stateDrawable);
        }
    }

    /**
     * Looks up the image named label, installs it on the key and returns its unscaled size;
     * callers multiply that by keyScaleX. Character keys show the image in front of a background
     * chosen by touchMode. Function and blank keys get a state-list background built from label
     * and pressedLabel. A missing resource makes getDrawable throw, which is logged and yields a
     * zero-size rect, so the key is laid out with zero width and height.
     */
    private Rect loadKeyImage(KeypadButton keypadButton, String label, String pressedLabel) {
        // Blank keys use the same image for both states.
        if (label.equals(spaceLabel)) {
            pressedLabel = label;
        }
        try {
            int resourceId = resources.getIdentifier(label, StringDecoder.decode(""), packageName);
            Drawable drawable = resources.getDrawable(resourceId);
            if (drawable == null) {
                return null;
            }
            if (keypadButton.keyCode >= 0 && !label.equals(spaceLabel)) {
                if (touchMode == 1) {
                    applyKeyBackground(keypadButton);
                } else {
                    setKeyBackgroundState(keypadButton, false);
                }
                keypadButton.setImageDrawable(drawable);
            } else {
                StateListDrawable stateDrawable = new StateListDrawable();
                int pressedResourceId = resources.getIdentifier(pressedLabel,
                        TextDecoder.decode((Object) ""), packageName);
                Drawable pressedDrawable = resources.getDrawable(pressedResourceId);
                if (drawable != null) {
                    stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
                }
                // With showSpecialChars, the -2 key gets no pressed state.
                if ((!showSpecialChars || keypadButton.keyCode != -2) && pressedDrawable != null) {
                    stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
                keypadButton.setBackgroundDrawable(stateDrawable);
            }
            return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } catch (Exception e) {
            DebugLogger.error("",
                    new StringBuilder()
                    .insert(0, StringDecoder.decode(""))
                    .append(e.toString()).toString());
            return new Rect(0, 0, 0, 0);
        }
    }

    // Snaps a width to the nearest column boundary
    private int snapToColumn(int x) {
        // Before computeLayout has built the columns, widths pass through unchanged.
        if (columnBoundaries == null) {
            return x;
        }
        // Picks the nearer of the first edge at or above x and the edge before it, with ties going
        // to the lower edge. With edges 84, 176, 268: x = 150 gives 176 (26 vs 66), x = 100 gives
        // 84 (76 vs 16), and any x up to 84 gives 84. The loop stops before the last column, so
        // widths past the second-to-last edge are returned unchanged.
        for (int column = 1; column < columnBoundaries.size(); column++) {
            if (columnBoundaries.get(column) != null && columnBoundaries.get(column).intValue() >= x) {
                if (column == 1) {
                    return columnBoundaries.get(column).intValue();
                }
                int upperDistance = columnBoundaries.get(column).intValue() - x;
                int previous = column - 1;
                if (upperDistance < x - columnBoundaries.get(previous).intValue()) {
                    return columnBoundaries.get(column).intValue();
                }
                return columnBoundaries.get(previous).intValue();
            }
        }
        return x;
    }

    /**
     * Background resource ids for character keys: normal, special and pressed, plus the normal and
     * pressed pair for type 4.
     */
    private void loadResourceIds() {
        keyBgNormalRes = resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode((Object) ""), packageName);
        keyBgSpecialRes = resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode((Object) ""), packageName);
        keyBgPressedRes = resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode((Object) ""), packageName);
        keyBgNumpadNormalRes = resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode((Object) ""), packageName);
        keyBgNumpadPressedRes = resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode((Object) ""), packageName);
    }

    /**
     * Used outside touchMode 1 to show press state by swapping the background resource directly.
     * Null keys and negative codes, blanks and disabled keys included, are ignored. The
     * normal/special choice matches applyKeyBackground.
     */
    private void setKeyBackgroundState(KeypadButton keypadButton, boolean pressed) {
        if (keypadButton == null) {
            return;
        }
        if (keypadButton.keyCode >= 0) {
            if (pressed) {
                if (keyboardType == 4) {
                    keypadButton.setBackgroundResource(keyBgNumpadPressedRes);
                    return;
                }
                keypadButton.setBackgroundResource(keyBgPressedRes);
                return;
            }
            int layoutType = keyboardType;
            if (layoutType == 4) {
                keypadButton.setBackgroundResource(keyBgNumpadNormalRes);
                return;
            }
            if (layoutType != 9 && keypadButton.keyCode < 10) {
                keypadButton.setBackgroundResource(keyBgNormalRes);
                return;
            }
            keypadButton.setBackgroundResource(keyBgSpecialRes);
        }
    }

    public int getKeyboardMode() {
        return keyboardType;
    }

    /**
     * Returns the unscaled size of a named image without changing any key, or a zero rect when the
     * image cannot be loaded; layoutKey uses it to size keys once.
     */
    public Rect getImageBounds(String label) {
        int resourceId = resources.getIdentifier(label, TextDecoder.decode((Object) ""),
                getContext().getPackageName());
        try {
            Drawable d = resources.getDrawable(resourceId);
            if (d == null) {
                return null;
            }
            Rect r = new Rect();
            r.left = 0;
            r.right = d.getIntrinsicWidth();
            r.top = 0;
            r.bottom = d.getIntrinsicHeight();
            return r;
        } catch (Exception e) {
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Sees each event before the keys do. With touchMode not 1, ACTION_DOWN records the key under
     * the finger and ACTION_MOVE tracks highlights. On ACTION_UP, if the finger never left its
     * key, the key's own click delivers it. Otherwise the key under the release point goes
     * straight to keyListener. Other actions, such as cancel, go directly to the superclass, and
     * the method returns either false or the superclass result.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        DebugLogger.info("",
                new StringBuilder().insert(0, StringDecoder.decode(""))
                .append(event).toString());
        if (touchMode == 1) {
            return super.onInterceptTouchEvent(event);
        }
        // Coordinates are relative to this view, the same space as the key boxes stored by
        // layoutKey.
        touchX = (int) event.getX();
        int y = touchY = (int) event.getY();
        KeypadButton pressedButton = findKeyAt(touchX, y);
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                // The finger was released on the key it went down on: returning false lets that
                // key's onClick deliver it.
                if (pressedButton == selectedKey && !isPressedKeyCanceled) {
                    return false;
                }
                touchX = (int) event.getX();
                int upY = touchY = (int) event.getY();
                KeypadButton releasedButton = findKeyAt(touchX, upY);
                // Releasing away from every registered key only clears the highlight.
                if (releasedButton != null) {
                    keyListener.onKey(releasedButton);
                    setKeyBackgroundState(releasedButton, false);
                    pendingKey = null;
                } else {
                    setKeyBackgroundState(pendingKey, false);
                    pendingKey = null;
                }
                lastRowIndex = 0;
                pressedRowIndex = 0;
                return super.onInterceptTouchEvent(event);
            }
            if (action != MotionEvent.ACTION_MOVE) {
                return super.onInterceptTouchEvent(event);
            }
        } else {
            // A new gesture starts with the moved flag cleared.
            selectedKey = pressedButton;
            isPressedKeyCanceled = false;
        }
        // Leaving the first key at any point marks the gesture as moved, even if the finger comes
        // back.
        if (selectedKey != pressedButton) {
            isPressedKeyCanceled = true;
        }
        // On a blank or disabled key the highlight is removed, but pendingKey keeps its reference.
        if (pressedButton != null && pressedButton.keyCode == -9) {
            setKeyBackgroundState(pendingKey, false);
            return false;
        }
        if (pressedButton != null) {
            int row = pressedButton.keyRow;
            pressedRowIndex = row;
            // The highlight is redrawn only when the touched key's row differs from the last one,
            // so moving along one row keeps the earlier key highlighted.
            if (lastRowIndex != row) {
                lastRowIndex = row;
                setKeyBackgroundState(pendingKey, false);
                setKeyBackgroundState(pressedButton, true);
                pendingKey = pressedButton;
            }
        } else {
            // With no key under the finger, the highlight and row tracking are cleared.
            lastRowIndex = 0;
            pressedRowIndex = 0;
            setKeyBackgroundState(pendingKey, false);
            pendingKey = null;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Click path: resets the highlight and row tracking, then forwards the key. Views that are not
     * KeypadButton, and clicks while no listener is set, are ignored.
     */
    @Override
    public void onClick(View view) {
        if (keyListener != null && view instanceof KeypadButton) {
            KeypadButton key = (KeypadButton) view;
            setKeyBackgroundState(key, false);
            pendingKey = null;
            lastRowIndex = 0;
            pressedRowIndex = 0;
            keyListener.onKey(key);
        }
    }

    /**
     * Linear search over the registered character keys, with inclusive edges, in this view's
     * coordinates. Blanks are never registered. If boxes overlap, which one is returned depends on
     * HashMap iteration order.
     */
    public KeypadButton findKeyAt(int x, int y) {
        for (Map.Entry<Integer, Object> entry : keyViewsByCode.entrySet()) {
            KeypadButton button = (KeypadButton) entry.getValue();
            if (x < button.left || x > button.right || y < button.top || y > button.bottom) {
                continue;
            }
            return button;
        }
        return null;
    }

    /**
     * This listener receives presses from both the click path and the interception path.
     */
    public void setKeyListener(IKeypadActionListener keyListener) {
        this.keyListener = keyListener;
    }

    // Finds the key with code -4 in the bottom row
    protected KeypadButton findSpecialKey() {
        // Searches the bottom row container for the first key with code -4, returning null if none
        // is found. Every child of that row must be a KeypadButton, or the cast throws.
        LinearLayout specialRowView = (LinearLayout) findViewById(resources.getIdentifier(rowResourceNames[4],
                TextDecoder.decode((Object) ""), packageName));
        int childCount = specialRowView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            KeypadButton view = (KeypadButton) specialRowView.getChildAt(i);
            if (view.keyCode == -4) {
                return view;
            }
        }
        return null;
    }

    /**
     * Computes a character key's pixel box and registers it under value. The key size is measured
     * once from the first key's image and reused. x is the side margin plus column × (key width +
     * gap). y adds one key height and one small margin for each row above, keyRowMarginTop for
     * each row including this one, and firstRowTopMargin.
     */
    public void layoutKey(KeypadButton button, int value, String label, int row, int col) {
        if (cachedKeyWidth == 0 || cachedKeyHeight == 0) {
            Rect bounds = getImageBounds(label);
            cachedKeyWidth = bounds.right - bounds.left;
            cachedKeyHeight = bounds.bottom - bounds.top;
            cachedKeyWidth = Math.round(cachedKeyWidth * keyScaleX);
            cachedKeyHeight = Math.round(cachedKeyHeight * keyScaleX);
        }
        int shiftedCol;
        if (row == 3) {
            // The last row is shifted past its wide first key
            float firstKeyWidth = keyTextWidth;
            // Row 3 starts one column to the right, or two when the first function key is wider
            // than 1.5 key widths. With key width 84 and a first key of 180, column 0 becomes
            // column 2.
            shiftedCol = col + 1;
            if (firstKeyWidth > cachedKeyWidth * 1.5F) {
                col += 2;
                shiftedCol = col;
            }
        } else {
            shiftedCol = col;
        }
        int columnOffset;
        int gap;
        if (keyboardType == 4) {
            columnOffset = keyMarginSide + cachedKeyWidth * shiftedCol;
            gap = numpadKeyGap;
        } else {
            columnOffset = keyMarginSide + cachedKeyWidth * shiftedCol;
            gap = keyGap;
        }
        // Example: side margin 4, key width 84, gap 8 and column 2 give 4 + 168 + 16 = 188.
        int x = columnOffset + gap * shiftedCol;
        int marginTop = keyMarginTop;
        int verticalMargin = keyMarginSmall;
        int keyHeight = cachedKeyHeight;
        // Example: keyMarginTop 0, small margin 8, key height 100, keyRowMarginTop 0 and row 2
        // give 8 + 200 + 16 = 224.
        int rowOffset = marginTop + verticalMargin + keyHeight * row + verticalMargin * row
                + keyRowMarginTop * (row + 1);
        // Rows above 3 would also get bottomRowGap; buildKeyLayout passes rows 0 to 3.
        button.setKeyAttributes(value, x, (row > 3 ? rowOffset + bottomRowGap : rowOffset) + firstRowTopMargin,
                cachedKeyWidth, keyHeight, row, shiftedCol, label);
        // Keyed by value, so a repeated character replaces the earlier entry.
        keyViewsByCode.put(new Integer(value), button);
    }

    /**
     * Maps a one-character string to its spoken description by comparing it against fixed pairs in
     * order; an unmatched string is returned as given.
     */
    private String mapCharToLabel(String ascii) {
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        if (ascii.equals(StringDecoder.decode(""))) {
            return TextDecoder.decode((Object) "");
        }
        return ascii.equals(StringDecoder.decode(""))
                ? TextDecoder.decode((Object) "")
                : ascii;
    }

    /**
     * True only on a type 9 keypad, and only when specialCharSet contains c; a null set gives
     * false.
     */
    private Boolean isInCharSet(char c) {
        String chars = specialCharSet;
        Boolean result = false;
        if (chars == null) {
            return result;
        }
        if (keyboardType != 9) {
            return result;
        }
        if (chars.contains(Character.toString(c))) {
            return true;
        }
        return result;
    }

    /**
     * Width of one full key row plus both side margins, as computed by computeLayout.
     */
    public float getTotalWidth() {
        return totalKeyboardWidth;
    }

    /**
     * False when buildKeyLayout found the keypad mode unsupported and built no keys.
     */
    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * Scale factor applied to every key image size.
     */
    public float getScale() {
        return keyScaleX;
    }

    public float getScaleY() {
        return keyScaleY;
    }

    /**
     * Returns false so the touch continues to click handling. This listener is registered on blank
     * keys, enabled character keys and this view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
