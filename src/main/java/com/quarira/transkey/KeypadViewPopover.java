/*
 * Builds a scalable on-screen keypad whose cells are KeypadButton views, with blank cells
 * scattered among the keys. Every constructor stores its options and calls inflateSetting, which
 * copies the type's key table into keyBuffer, inserts blanks at random positions (or copies them
 * from a given buffer), inflates the layout, then runs calculateKeySize before populateKeys, since
 * key creation reads the scale, gaps and snap widths that sizing sets. populateKeys turns each
 * buffer character into a button with an image chosen by character class, places function keys at
 * the ends of row 3 and in a bottom row, and records each character key's rectangle in keys
 * through initKeypad. Unless touchMode is 1, onInterceptTouchEvent hit-tests those rectangles to
 * highlight the key under the finger and hands the key to the IKeypadActionListener on release;
 * ordinary clicks reach it through onClick.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.option.ITransKeyOption;
import com.quarira.transkey.pbkdf.KeyDerivation;
import com.quarira.transkey.util.DebugLogger;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves as the click and touch listener both for its own key buttons and for itself; row
 * containers, images and backgrounds are all found by resource name in the host package at run
 * time.
 */
public class KeypadViewPopover extends RelativeLayout implements View.OnClickListener, View.OnTouchListener,
        ITransKeyOption {
    /**
     * Function keys carry negative codes while character keys take their non-negative position
     * among character keys, which is why setKeyBackground and setKeyImage split behaviour on
     * keyCode >= 0 and why -9 marks a cell that is not a real key.
     */
    public static final int KEY_BACKSPACE = -8;
    public static final int KEY_EXIT = -7;
    public static final int KEY_CIPHER_ENTER = -2;
    public static final int KEY_BLANK = -9;
    public static final int KEY_ENTER = -1;
    private static final String TAG = "";
    public static final int KEY_SECURE = -3;
    public static final int KEY_MODE = -6;
    public static final int KEY_CLEAR = -5;
    public static final int KEY_SHIFT = -4;
    public static final int KEY_DELETE = -10;
    private static final String EMPTY = "";
    // layout names of the key rows, the last one is the bottom row
    static final String[] rowIds = {KeyDerivation.decode(""),
            StringDecoder.decode(""),
            KeyDerivation.decode(""),
            StringDecoder.decode(""),
            KeyDerivation.decode("")};
    /**
     * Per-type key tables for keypad types 4 to 9; inflateSetting copies the chosen table into
     * keyBuffer one char per entry, and populateKeys takes its length as the ceiling on character
     * keys placed.
     */
    private static int[] keysMode4 = {};
    private static int[] keysMode5 = {};
    private static int[] keysMode6 = {};
    private static int[] keysMode7 = {};
    private static int[] keysMode8 = {};
    private static int[] keysMode9 = {};
    /**
     * Image names for blank cells: the number pad (type 4) uses blankNumberImage and every other
     * type uses blankImage; setKeyImage compares names against blankImage to decide how the
     * drawable is applied.
     */
    static String blankNumberImage = "";
    static String blankImage = "";
    /**
     * Indexes into imagePrefixes; an image name is the prefix followed by a number, so a lowercase
     * key for 'c' becomes imagePrefixes[prefixLower] followed by "2".
     */
    static int prefixLower = 0;
    static int prefixUpper = 1;
    static int prefixNumber = 2;
    static int prefixSymbol = 3;
    static int prefixNumpad = 4;
    static int prefixFunction = 5;
    static int prefixNumpadFunction = 6;
    static String[] imagePrefixes = {StringDecoder.decode(""),
            KeyDerivation.decode(""),
            StringDecoder.decode(""),
            KeyDerivation.decode(""),
            StringDecoder.decode(""),
            KeyDerivation.decode(""),
            StringDecoder.decode("")};
    /**
     * Filled during class initialization from the tables above; static fields initialize in
     * textual order, so those tables must stay declared before this line or the qualified
     * references would read null.
     */
    static int[] keyCounts = {KeypadViewPopover.keysMode5.length, KeypadViewPopover.keysMode6.length,
            KeypadViewPopover.keysMode7.length, KeypadViewPopover.keysMode8.length,
            KeypadViewPopover.keysMode9.length};
    /**
     * Each entry is a pair {image number, key code}; populateKeys places the first two entries at
     * the ends of row 3 and the remaining ones in the bottom row, appending the image number to a
     * function-key prefix.
     */
    static final int[][] bottomKeys = {};
    static final int[][] bottomKeysMode9 = {};
    static final int[][] bottomKeysMode4 = {};
    /**
     * Key under the finger at ACTION_DOWN and whether the finger has since been over a different
     * key; together they decide whether a release is left to the button's click or delivered
     * directly.
     */
    protected KeypadButton downKey;
    IKeypadActionListener actionListener;
    private int numberPressedBg;
    protected boolean keyChanged;
    ScreenInfo screenInfo;
    String packageName;
    Resources resources;
    /**
     * Maps a count n to the pixel width of n standard keys plus the n-1 gaps between them;
     * calculateKeySize fills it and snapWidth rounds function key widths to these values.
     */
    Map<Integer, Integer> snapWidths;
    private int specialBg;
    private int numberBg;
    private int pressedBg;
    LayoutInflater inflater;
    View keypadView;
    private int normalBg;
    Context context;
    public int keypadType;
    /**
     * One char per cell in layout order, with ' ' marking a blank cell that is not a key.
     */
    StringBuffer keyBuffer;
    /**
     * Character keys registered by initKeypad, keyed by the character value passed to it, so a
     * repeated character replaces the earlier entry; findKeyAt searches these for touch
     * hit-testing.
     */
    Map<Integer, Object> keys = new HashMap<>();
    int keyWidth = 0;
    int keyHeight = 0;
    int firstKeyWidth = 0;
    int touchX = 0;
    int touchY = 0;
    /**
     * keyId of the key currently highlighted during a drag; 0 means none, and every release or
     * click resets both.
     */
    int lastKeyId = 0;
    int currentKeyId = 0;
    private boolean keypadEnabled = true;
    /**
     * On keypad type 9, characters found in hiddenKeys are turned into blank cells, and
     * hiddenKeyCounts tallies them in four key-code bands.
     */
    private String hiddenKeys = "";
    private int[] hiddenKeyCounts = new int[4];
    int blankCount = 4;
    int screenWidth = 0;
    int screenHeight = 0;
    float scaledDensity = 0.0F;
    float density = 1.0F;
    /**
     * Ratio from image pixels to on-screen pixels, set by calculateKeySize and applied to every
     * key's width and height; it stays 0 until then.
     */
    float keyScale = 0.0F;
    private float widthScale = 0.0F;
    int keypadTopOffset = 0;
    int verticalMargin = 0;
    int sideMargin = 0;
    int keyGap = 0;
    int numberKeyGap = 0;
    int functionKeyGap = 0;
    int viewOption = 0;
    boolean useViewOption = false;
    boolean muteSound;
    int touchMode;
    /**
     * Fixed layout constants that every constructor sets to the same values.
     */
    private final int maxColumns;
    private final int numberColumns;
    private final int rowCount;
    private final int keyGapDp;
    private final int sidePaddingDp;
    private final float portraitBaseWidth;
    private final float landscapeBaseWidth;
    private KeypadButton pressedKey;
    int extraBottomMargin;
    boolean noPressedCipherEnter;
    private int rowSpacing;
    private int firstRowOffset;
    boolean accessibilityEnabled;
    boolean auxOption;
    boolean useAltModeKey;
    int themeType;
    int keypadWidth;
    boolean customBottomRow;

    /**
     * Constructor taking every option; muteSound and touchMode are reset here and then taken from
     * the arguments by inflateSetting, which builds the whole view before the constructor returns.
     */
    public KeypadViewPopover(Context context, int keypadType, int blankCount, int viewOption, boolean useViewOption,
            int extraBottomMargin, int rowSpacing, int firstRowOffset, boolean noPressedCipherEnter, int keypadWidth,
            boolean muteSound, int touchMode, boolean accessibilityEnabled, boolean auxOption, boolean useAltModeKey,
            int themeType, boolean customBottomRow) {
        super(context);
        this.muteSound = false;
        this.touchMode = 0;
        maxColumns = 11;
        numberColumns = 4;
        rowCount = 4;
        keyGapDp = 4;
        sidePaddingDp = 10;
        portraitBaseWidth = 480.0F;
        landscapeBaseWidth = 800.0F;
        pressedKey = null;
        this.extraBottomMargin = extraBottomMargin;
        this.noPressedCipherEnter = noPressedCipherEnter;
        this.rowSpacing = rowSpacing;
        this.firstRowOffset = firstRowOffset;
        this.accessibilityEnabled = accessibilityEnabled;
        this.auxOption = auxOption;
        this.useAltModeKey = useAltModeKey;
        this.themeType = themeType;
        this.keypadWidth = keypadWidth;
        this.customBottomRow = customBottomRow;
        inflateSetting(keypadType, blankCount, null, viewOption, useViewOption, muteSound, touchMode);
    }

    /**
     * Variant without a supplied buffer, so blanks are placed at random; extraBottomMargin is 0,
     * noPressedCipherEnter and useAltModeKey are false, and customBottomRow keeps its default
     * false.
     */
    public KeypadViewPopover(Context context, int keypadType, int blankCount, int viewOption, boolean useViewOption,
            int keypadWidth, boolean muteSound, int touchMode, int rowSpacing, int firstRowOffset,
            boolean accessibilityEnabled, boolean auxOption, int themeType) {
        super(context);
        this.extraBottomMargin = 0;
        this.noPressedCipherEnter = false;
        this.muteSound = false;
        this.touchMode = 0;
        this.useAltModeKey = false;
        maxColumns = 11;
        numberColumns = 4;
        rowCount = 4;
        keyGapDp = 4;
        sidePaddingDp = 10;
        portraitBaseWidth = 480.0F;
        landscapeBaseWidth = 800.0F;
        pressedKey = null;
        this.keypadWidth = keypadWidth;
        this.rowSpacing = rowSpacing;
        this.firstRowOffset = firstRowOffset;
        this.accessibilityEnabled = accessibilityEnabled;
        this.auxOption = auxOption;
        this.themeType = themeType;
        inflateSetting(keypadType, blankCount, null, viewOption, useViewOption, muteSound, touchMode);
    }

    /**
     * Variant that takes a buffer whose blank positions are copied instead of drawn at random, so
     * blank cells land at the same indexes as in that buffer; firstRowOffset is 0 and the
     * accessibility, aux and theme options are off.
     */
    public KeypadViewPopover(Context context, int keypadType, int blankCount, StringBuffer buffer, int viewOption,
            boolean useViewOption, int extraBottomMargin, int rowSpacing, boolean noPressedCipherEnter,
            int keypadWidth, boolean muteSound, int touchMode) {
        super(context);
        this.firstRowOffset = 0;
        this.muteSound = false;
        this.touchMode = 0;
        this.accessibilityEnabled = false;
        this.auxOption = false;
        this.useAltModeKey = false;
        this.themeType = 0;
        maxColumns = 11;
        numberColumns = 4;
        rowCount = 4;
        keyGapDp = 4;
        sidePaddingDp = 10;
        portraitBaseWidth = 480.0F;
        landscapeBaseWidth = 800.0F;
        pressedKey = null;
        this.extraBottomMargin = extraBottomMargin;
        this.noPressedCipherEnter = noPressedCipherEnter;
        this.rowSpacing = rowSpacing;
        this.keypadWidth = keypadWidth;
        this.customBottomRow = customBottomRow;
        inflateSetting(keypadType, blankCount, buffer, viewOption, useViewOption, muteSound, touchMode);
    }

    /**
     * Variant with a supplied buffer and customBottomRow, and with row spacing, first-row offset
     * and extra bottom margin all zero.
     */
    public KeypadViewPopover(Context context, int keypadType, int blankCount, StringBuffer buffer, int viewOption,
            boolean useViewOption, int keypadWidth, boolean muteSound, int touchMode, boolean customBottomRow) {
        super(context);
        this.extraBottomMargin = 0;
        this.rowSpacing = 0;
        this.firstRowOffset = 0;
        this.noPressedCipherEnter = false;
        this.muteSound = false;
        this.touchMode = 0;
        this.accessibilityEnabled = false;
        this.auxOption = false;
        this.useAltModeKey = false;
        this.themeType = 0;
        maxColumns = 11;
        numberColumns = 4;
        rowCount = 4;
        keyGapDp = 4;
        sidePaddingDp = 10;
        portraitBaseWidth = 480.0F;
        landscapeBaseWidth = 800.0F;
        pressedKey = null;
        this.keypadWidth = keypadWidth;
        this.customBottomRow = customBottomRow;
        inflateSetting(keypadType, blankCount, buffer, viewOption, useViewOption, muteSound, touchMode);
    }

    /**
     * Builds the key buttons from keyBuffer: up to four character rows (three on the number pad),
     * with two function keys at the ends of row 3 on other types, then the bottom row of function
     * keys. Needs calculateKeySize to have set keyScale, gaps and snapWidths, and the layout to be
     * inflated so the row containers exist.
     */
    protected void populateKeys() {
        int status = KeypadView.mode;
        Integer one = 1;
        Integer zero = 0;
        Integer two = 2;
        // Unless KeypadView.mode is 2, shows a long toast (duration 1 is Toast.LENGTH_LONG), marks
        // the keypad disabled for isKeypadEnabled and returns with no keys added.
        if (status != 2) {
            Toast.makeText(context,
                    KeyDerivation.decode(""),
                    1).show();
            keypadEnabled = false;
            return;
        }
        // Read here so isSpecialChar can test each character while keys are built.
        hiddenKeys = TransKeyPopOver.dummyText;
        int[][] bottomRow;
        // A LinkedHashMap keeps insertion order, so the custom bottom row follows the put order;
        // each map key is read back as the image number and each value as the key code, e.g. the
        // first pair shows image 1 with KEY_MODE.
        if (customBottomRow) {
            LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
            map.put(one, -6);
            map.put(zero, -8);
            map.put(two, -2);
            map.put(3, -1);
            map.put(4, -4);
            map.put(9, -10);
            map.put(5, -5);
            bottomRow = Utils.convertMapToArray(map);
        } else {
            bottomRow = KeypadViewPopover.bottomKeys;
        }
        int keypadType = this.keypadType;
        int columns;
        // The number pad uses four columns and its own bottom keys; every other type uses eleven
        // columns, and type 9 swaps KEY_CIPHER_ENTER (-2) for KEY_SECURE (-3) in its custom bottom
        // row.
        if (keypadType == 4) {
            bottomRow = bottomKeysMode4;
            resources.getIdentifier(blankNumberImage, StringDecoder.decode(""), packageName);
            columns = 4;
        } else {
            if (keypadType == 9) {
                if (customBottomRow) {
                    LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
                    map.put(one, -6);
                    map.put(zero, -8);
                    map.put(two, -3);
                    map.put(3, -1);
                    map.put(4, -4);
                    map.put(9, -10);
                    map.put(5, -5);
                    bottomRow = Utils.convertMapToArray(map);
                } else {
                    bottomRow = bottomKeysMode9;
                }
            }
            resources.getIdentifier(blankImage, KeyDerivation.decode(""),
                    packageName);
            columns = 11;
        }
        // Ceiling on character keys for this type; an unknown type gives 0, so no character key is
        // placed.
        int keyCount;
        switch (this.keypadType) {
            case 4:
                keyCount = keysMode4.length;
                break;
            case 5:
                keyCount = keysMode5.length;
                break;
            case 6:
                keyCount = keysMode6.length;
                break;
            case 7:
                keyCount = keysMode7.length;
                break;
            case 8:
                keyCount = keysMode8.length;
                break;
            case 9:
                keyCount = keysMode9.length;
                break;
            default:
                keyCount = 0;
                break;
        }
        // Must run before any setKeyImage call, since character keys take their backgrounds from
        // these ids.
        loadResourceIds();
        String imageName = null;
        int usedBottomKeys = 0;
        int bufferIndex = 0;
        int keyIndex = 0;
        // For type 4 the condition stops the loop when row reaches 3, so the number pad gets three
        // character rows.
        for (int row = 0; row < 4 && (this.keypadType != 4 || row != 3); row++) {
            LinearLayout layout = (LinearLayout) findViewById(resources.getIdentifier(rowIds[row],
                    StringDecoder.decode(""), packageName));
            for (int column = 0; column < columns; column++) {
                // params sizes a function key placed in row 3 and keyParams sizes a character or
                // blank cell; applyMargins sets both for this cell.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                applyMargins(params, keyParams, column, row);
                // Row 3 starts with a function key from bottomKeys[0], after which column 0 still
                // receives a character cell; usedBottomKeys counts it so the bottom row does not
                // place it again, and firstKeyWidth lets initKeypad shift row 3 hit positions past
                // it.
                if (row == 3) {
                    if (column == 0) {
                        int mode = this.keypadType;
                        if (mode != 6 && mode != 8) {
                            // Types 6 and 8 choose between two mode-key images by useAltModeKey;
                            // other types use a single image.
                            imageName = new StringBuilder().insert(0, imagePrefixes[prefixFunction])
                                    .append(KeyDerivation.decode("")).toString();
                        } else {
                            imageName = useAltModeKey
                                    ? new StringBuilder().insert(0, imagePrefixes[prefixFunction])
                                    .append(KeyDerivation.decode("")).toString()
                                    : new StringBuilder().insert(0, imagePrefixes[prefixFunction])
                                    .append(StringDecoder.decode("")).toString();
                        }
                        KeypadButton key = new KeypadButton(context, KeypadViewPopover.bottomKeys[0][1]);
                        Rect rect = setKeyImage(key, imageName,
                                new StringBuilder().insert(0, imageName).append(StringDecoder.decode("")).toString());
                        key.setOnClickListener(this);
                        params.width = snapWidth(Math.round(rect.right * keyScale));
                        params.height = Math.round(rect.bottom * keyScale);
                        key.setLayoutParams(params);
                        key.setFocusable(false);
                        int currentMode = this.keypadType;
                        if (currentMode != 6 && currentMode != 8) {
                            key.setContentDescription(StringDecoder.decode(""));
                        } else {
                            key.setContentDescription(KeyDerivation.decode(""));
                        }
                        layout.addView(key);
                        if (muteSound) {
                            key.setSoundEffectsEnabled(false);
                        }
                        usedBottomKeys++;
                        firstKeyWidth = Math.round((rect.right - rect.left) * keyScale);
                    }
                    // At column 8 the second function key from bottomKeys[1] closes row 3 and the
                    // break ends the row, so row 3 holds at most eight cells, from columns 0 to 7,
                    // between its two function keys.
                    if (column == 8) {
                        StringBuilder builder = new StringBuilder().insert(0, imagePrefixes[prefixFunction]);
                        int[][] bottomKeys = KeypadViewPopover.bottomKeys;
                        imageName = builder.append(bottomKeys[1][0]).toString();
                        KeypadButton key = new KeypadButton(context, bottomKeys[1][1]);
                        Rect rect = setKeyImage(key, imageName,
                                new StringBuilder().insert(0, imageName)
                                .append(KeyDerivation.decode("")).toString());
                        key.setOnClickListener(this);
                        params.width = snapWidth(Math.round(rect.right * keyScale));
                        params.height = Math.round(rect.bottom * keyScale);
                        key.setLayoutParams(params);
                        key.setFocusable(false);
                        if (accessibilityEnabled) {
                            key.setContentDescription(StringDecoder.decode(""));
                        } else {
                            key.setContentDescription(KeyDerivation.decode(""));
                        }
                        layout.addView(key);
                        if (muteSound) {
                            key.setSoundEffectsEnabled(false);
                        }
                        usedBottomKeys++;
                        break;
                    }
                }
                // When the buffer runs out the row ends early, and every later row ends at its
                // first cell for the same reason.
                if (bufferIndex >= keyBuffer.length()) {
                    break;
                }
                char keyChar = keyBuffer.charAt(bufferIndex);
                bufferIndex++;
                if (keyChar == ' ') {
                    // a blank cell inserted at a random position
                    KeypadButton key = new KeypadButton(context, -9);
                    if (this.keypadType == 4) {
                        imageName = blankNumberImage;
                    } else {
                        imageName = blankImage;
                    }
                    Rect rect = setKeyImage(key, imageName, imageName);
                    // Only a touch listener and no click listener, so onClick never fires for a
                    // blank; nor is it entered into keys, so findKeyAt never returns it.
                    key.setOnTouchListener(this);
                    keyParams.width = snapWidth(Math.round(rect.right * keyScale));
                    keyParams.height = Math.round(rect.bottom * keyScale);
                    key.setLayoutParams(keyParams);
                    if (accessibilityEnabled) {
                        key.setContentDescription("");
                    } else {
                        key.setContentDescription("");
                    }
                    layout.addView(key);
                } else {
                    // Stops the row once as many character keys as the type's table holds have
                    // been placed.
                    if (keyCount <= keyIndex) {
                        break;
                    }
                    // The character shown is the value TransKeyCipher.DEC_WORD returns for the
                    // buffer entry, and its class picks the image: lowercase uses c - 'a', so 'd'
                    // gives 3, uppercase uses c - 'A', and digits use the running keyIndex with
                    // the number or numpad prefix.
                    char c = (char) TransKeyCipher.DEC_WORD(keyChar);
                    if (Character.isLowerCase(c)) {
                        imageName = new StringBuilder().insert(0, imagePrefixes[prefixLower]).append(c - 97).toString();
                    } else if (Character.isUpperCase(c)) {
                        imageName = new StringBuilder().insert(0, imagePrefixes[prefixUpper]).append(c - 65).toString();
                    } else if (Character.isDigit(c)) {
                        if (this.keypadType == 4) {
                            imageName = new StringBuilder().insert(0, imagePrefixes[prefixNumpad]).append(keyIndex)
                                    .toString();
                        } else {
                            imageName = new StringBuilder().insert(0, imagePrefixes[prefixNumber]).append(keyIndex)
                                    .toString();
                        }
                    } else if (!Character.isSpace(c)) {
                        // Other visible characters at keyIndex 10 to 20 use the number prefix;
                        // elsewhere the symbol prefix is used, with 11 subtracted from indexes of
                        // 21 and up, so keyIndex 25 maps to symbol image 14.
                        if (keyIndex >= 10 && keyIndex < 21) {
                            imageName = new StringBuilder().insert(0, imagePrefixes[prefixNumber]).append(keyIndex)
                                    .toString();
                        } else {
                            int symbolIndex = keyIndex >= 21 ? keyIndex - 11 : keyIndex;
                            imageName = new StringBuilder().insert(0, imagePrefixes[prefixSymbol]).append(symbolIndex)
                                    .toString();
                        }
                    }
                    // The key code is the position among character keys, which excludes blank
                    // cells since keyIndex only advances on the character branch.
                    KeypadButton key = new KeypadButton(context, keyIndex);
                    if (accessibilityEnabled) {
                        key.setContentDescription(mapLabel(String.valueOf(c)));
                    } else {
                        key.setContentDescription(StringDecoder.decode(""));
                    }
                    // Normal keys get both listeners; a hidden character on type 9 is drawn as a
                    // blank, counted in hiddenKeyCounts by its code (0-8, 9-18, 19-27, 28-31,
                    // higher codes uncounted), and only then recoded to -9, since the counting
                    // must read the original code.
                    if (!isSpecialChar(c)) {
                        key.setClickable(true);
                        key.setOnTouchListener(this);
                        key.setOnClickListener(this);
                    } else {
                        imageName = blankImage;
                        if (key.keyCode <= 8) {
                            hiddenKeyCounts[0]++;
                        } else if (key.keyCode <= 18) {
                            hiddenKeyCounts[1]++;
                        } else if (key.keyCode <= 27) {
                            hiddenKeyCounts[2]++;
                        } else if (key.keyCode <= 31) {
                            hiddenKeyCounts[3]++;
                        }
                        key.keyCode = -9;
                    }
                    Rect rect = setKeyImage(key, imageName,
                            new StringBuilder().insert(0, imageName)
                            .append(KeyDerivation.decode("")).toString());
                    // Character cell widths use the plain scaled size, unlike function keys, which
                    // pass through snapWidth.
                    keyParams.width = Math.round(rect.right * keyScale);
                    keyParams.height = Math.round(rect.bottom * keyScale);
                    key.setLayoutParams(keyParams);
                    key.setFocusable(false);
                    layout.addView(key);
                    keyIndex++;
                    // Records the hit rectangle under the character value c, not under keyIndex.
                    initKeypad(key, c, imageName, row, column);
                    if (muteSound) {
                        key.setSoundEffectsEnabled(false);
                    }
                }
            }
        }
        // The bottom row takes the bottomRow entries not already used in row 3, starting after
        // however many function keys row 3 placed; on the number pad it starts at 0.
        LinearLayout layout = (LinearLayout) findViewById(resources.getIdentifier(rowIds[4],
                StringDecoder.decode(""), packageName));
        int bottomCount = 0;
        for (; usedBottomKeys < bottomRow.length; usedBottomKeys++) {
            // An entry coded -10 (KEY_DELETE) is stepped over, so the following entry is built in
            // its place; in the custom rows that drops image 9 and places KEY_CLEAR next.
            if (bottomRow[usedBottomKeys][1] == -10) {
                usedBottomKeys++;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = verticalMargin;
            params.bottomMargin = verticalMargin;
            // Only the first bottom key gets the side margin on its left; later ones get the
            // numpad gap or the function gap.
            if (bottomCount == 0) {
                bottomCount++;
                params.leftMargin = sideMargin;
                params.rightMargin = 0;
            } else {
                if (this.keypadType == 4) {
                    params.leftMargin = numberKeyGap;
                    params.rightMargin = 0;
                } else {
                    params.leftMargin = functionKeyGap;
                    params.rightMargin = 0;
                }
                bottomCount++;
            }
            String baseImage;
            if (this.keypadType == 4) {
                baseImage = new StringBuilder().insert(0, imagePrefixes[prefixNumpadFunction])
                        .append(bottomRow[usedBottomKeys][0]).toString();
            } else {
                baseImage = new StringBuilder().insert(0, imagePrefixes[prefixFunction])
                        .append(bottomRow[usedBottomKeys][0]).toString();
            }
            KeypadButton key = new KeypadButton(context, bottomRow[usedBottomKeys][1]);
            String themedImage;
            // Only the listed base names get a theme suffix chosen by themeType 1 to 14; other
            // names and other theme values keep the base image.
            if (baseImage.equals(KeyDerivation.decode(""))
                    || baseImage.equals(StringDecoder.decode(""))
                    || baseImage.equals(KeyDerivation.decode(""))
                    || baseImage.equals(StringDecoder.decode(""))
                    || baseImage.equals(KeyDerivation.decode(""))
                    || baseImage.equals(StringDecoder.decode(""))
                    || baseImage.equals(KeyDerivation.decode(""))
                    || baseImage.equals(StringDecoder.decode(""))
                    || baseImage.equals(KeyDerivation.decode(""))
                    || baseImage.equals(StringDecoder.decode(""))) {
                switch (themeType) {
                    case 1:
                        themedImage = new StringBuilder().insert(0, baseImage)
                                .append(KeyDerivation.decode("")).toString();
                        break;
                    case 2:
                        themedImage = new StringBuilder().insert(0, baseImage).append(StringDecoder.decode(""))
                                .toString();
                        break;
                    case 3:
                        themedImage = new StringBuilder().insert(0, baseImage)
                                .append(KeyDerivation.decode(""))
                                .toString();
                        break;
                    case 4:
                        themedImage = new StringBuilder().insert(0, baseImage)
                                .append(KeyDerivation.decode("")).toString();
                        break;
                    case 5:
                        themedImage = new StringBuilder().insert(0, baseImage)
                                .append(KeyDerivation.decode("")).toString();
                        break;
                    case 6:
                        themedImage = new StringBuilder().insert(0, baseImage).append(StringDecoder.decode(""))
                                .toString();
                        break;
                    case 7:
                        themedImage = new StringBuilder().insert(0, baseImage).append(StringDecoder.decode(""))
                                .toString();
                        break;
                    case 8:
                        themedImage = new StringBuilder().insert(0, baseImage).append(StringDecoder.decode(""))
                                .toString();
                        break;
                    case 9:
                        themedImage = new StringBuilder().insert(0, baseImage)
                                .append(KeyDerivation.decode(""))
                                .toString();
                        break;
                    case 10:
                        themedImage = new StringBuilder().insert(0, baseImage).append(StringDecoder.decode(""))
                                .toString();
                        break;
                    case 11:
                        themedImage = new StringBuilder().insert(0, baseImage)
                                .append(KeyDerivation.decode("")).toString();
                        break;
                    case 12:
                        themedImage = new StringBuilder().insert(0, baseImage).append(StringDecoder.decode(""))
                                .toString();
                        break;
                    case 13:
                        themedImage = new StringBuilder().insert(0, baseImage)
                                .append(KeyDerivation.decode("")).toString();
                        break;
                    case 14:
                        themedImage = new StringBuilder().insert(0, baseImage).append(StringDecoder.decode(""))
                                .toString();
                        break;
                    default:
                        themedImage = baseImage;
                        break;
                }
            } else {
                themedImage = baseImage;
            }
            // use the themed image only if such a resource exists
            if (resources.getIdentifier(themedImage, KeyDerivation.decode(""),
                    packageName) != 0) {
                baseImage = themedImage;
            }
            Rect rect = setKeyImage(key, baseImage,
                    new StringBuilder().insert(0, baseImage).append(StringDecoder.decode("")).toString());
            key.setOnClickListener(this);
            // The last entry also gets the side margin on its right so the row is inset at both
            // ends.
            if (usedBottomKeys == bottomRow.length - 1) {
                params.rightMargin = sideMargin;
            }
            params.width = snapWidth(Math.round(rect.right * keyScale));
            params.height = Math.round(rect.bottom * keyScale);
            key.setLayoutParams(params);
            key.setFocusable(false);
            // Codes -1, -2, -3, -5, -10 and -8 each get their own description; with accessibility
            // off every other code gets one shared description, and with it on only KEY_SHIFT gets
            // one here.
            if (key.keyCode == -1) {
                key.setContentDescription(KeyDerivation.decode(""));
            } else if (key.keyCode == -2) {
                key.setContentDescription(StringDecoder.decode(""));
            } else if (key.keyCode == -3) {
                key.setContentDescription(KeyDerivation.decode(""));
            } else if (key.keyCode == -5) {
                key.setContentDescription(StringDecoder.decode(""));
            } else if (key.keyCode == -10) {
                key.setContentDescription(KeyDerivation.decode(""));
            } else if (key.keyCode == -8) {
                key.setContentDescription(StringDecoder.decode(""));
            }
            if (accessibilityEnabled) {
                if (key.keyCode == -4) {
                    key.setContentDescription(KeyDerivation.decode(""));
                }
            } else if (key.keyCode != -1 && key.keyCode != -2 && key.keyCode != -3 && key.keyCode != -5
                    && key.keyCode != -10 && key.keyCode != -8) {
                key.setContentDescription(KeyDerivation.decode(""));
            }
            layout.addView(key);
            // Backspace alone is made long-clickable.
            if (bottomRow[usedBottomKeys][1] == -8) {
                key.setLongClickable(true);
            }
            if (muteSound) {
                key.setSoundEffectsEnabled(false);
            }
        }
    }

    /**
     * Inserts blank cells into keyBuffer with SecureRandom, so positions are drawn afresh on each
     * build. Types 5 and 6 always get exactly five blanks, one per band: indexes 0-10, 11-21,
     * 22-31, 22-32 and 33-40, each counted after the earlier insertions, regardless of blankCount.
     */
    private void insertBlanks() {
        int length = keyBuffer.length();
        int target = blankCount + length;
        try {
            SecureRandom random = SecureRandom.getInstance(KeyDerivation.decode(""));
            int keypadType = this.keypadType;
            if (keypadType != 5 && keypadType != 6) {
                if (keypadType != 7 && keypadType != 8) {
                    // Each blank goes at a random index below the current length, so no blank is
                    // ever appended at the very end; the loop runs until blankCount blanks are
                    // added and needs a non-empty buffer, because nextInt(0) throws.
                    while (length < target) {
                        int position = random.nextInt(length);
                        keyBuffer.insert(position, ' ');
                        int newLength = keyBuffer.length();
                        if (length < newLength) {
                            length = newLength;
                        }
                    }
                } else {
                    // Types 7 and 8 put one blank among the first 11 cells and the rest at index
                    // 11 or beyond, drawn from a range fixed from the original length; the first
                    // blank counts toward blankCount because length is read back from the buffer,
                    // e.g. 40 keys with blankCount 4 grow 41, 42, 43, 44 and stop.
                    int position = random.nextInt(11);
                    keyBuffer.insert(position, ' ');
                    int range = length - 11;
                    while (length < target) {
                        int offset = random.nextInt(range);
                        keyBuffer.insert(offset + 11, ' ');
                        int newLength = keyBuffer.length();
                        if (length < newLength) {
                            length = newLength;
                        }
                    }
                }
            } else {
                int first = random.nextInt(11);
                keyBuffer.insert(first, ' ');
                int second = random.nextInt(11);
                keyBuffer.insert(second + 11, ' ');
                int third = random.nextInt(10);
                keyBuffer.insert(third + 22, ' ');
                int fourth = random.nextInt(11);
                keyBuffer.insert(fourth + 22, ' ');
                int fifth = random.nextInt(8);
                keyBuffer.insert(fifth + 33, ' ');
            }
        } catch (NoSuchAlgorithmException e) {
            DebugLogger.debug(StringDecoder.decode(""),
                    e.getStackTrace().toString());
        }
        // Type 9 then gets a further string appended after the blanks, whether or not blanks were
        // placed.
        if (this.keypadType == 9) {
            keyBuffer.append(KeyDerivation.decode(""));
        }
    }

    /**
     * Runs the build sequence every constructor ends with: fill keyBuffer from the type's table,
     * place blanks, inflate the layout, size keys, then create them. The order matters:
     * calculateKeySize needs resources and packageName, and populateKeys needs both the inflated
     * rows and the sizes.
     */
    private void inflateSetting(int keypadType, int blankCount, StringBuffer buffer, int viewOption,
            boolean useViewOption, boolean muteSound, int touchMode) {
        this.keypadType = keypadType;
        this.blankCount = blankCount;
        keyBuffer = new StringBuffer(50);
        this.viewOption = viewOption;
        this.useViewOption = useViewOption;
        this.muteSound = muteSound;
        this.touchMode = touchMode;
        int index = 0;
        // An unknown type leaves keyBuffer empty.
        switch (keypadType) {
            case 4:
                while (true) {
                    int[] table = KeypadViewPopover.keysMode4;
                    if (index >= table.length) {
                        break;
                    }
                    keyBuffer.append((char) table[index]);
                    index++;
                }
                break;
            case 5:
                while (true) {
                    int[] table = KeypadViewPopover.keysMode5;
                    if (index >= table.length) {
                        break;
                    }
                    keyBuffer.append((char) table[index]);
                    index++;
                }
                break;
            case 6:
                while (true) {
                    int[] table = KeypadViewPopover.keysMode6;
                    if (index >= table.length) {
                        break;
                    }
                    keyBuffer.append((char) table[index]);
                    index++;
                }
                break;
            case 7:
                while (true) {
                    int[] table = keysMode7;
                    if (index >= table.length) {
                        break;
                    }
                    keyBuffer.append((char) table[index]);
                    index++;
                }
                break;
            case 8:
                while (true) {
                    int[] table = KeypadViewPopover.keysMode8;
                    if (index >= table.length) {
                        break;
                    }
                    keyBuffer.append((char) table[index]);
                    index++;
                }
                break;
            case 9:
                while (true) {
                    int[] table = keysMode9;
                    if (index >= table.length) {
                        break;
                    }
                    keyBuffer.append((char) table[index]);
                    index++;
                }
                break;
            default:
                break;
        }
        context = getContext();
        resources = getResources();
        packageName = context.getPackageName();
        // With no buffer, blanks are placed at random; with one, its blank indexes are reproduced.
        if (buffer == null) {
            insertBlanks();
        } else {
            copyBlanks(buffer, keyBuffer);
        }
        int identifier = resources.getIdentifier(StringDecoder.decode(""),
                KeyDerivation.decode(""), packageName);
        // Inflates the keypad layout by resource name and adds it as a child, so findViewById in
        // populateKeys can reach the row containers.
        addView(keypadView = (inflater = (LayoutInflater) context.getSystemService(StringDecoder.decode("")))
                .inflate(identifier, null));
        calculateKeySize();
        populateKeys();
        setOnTouchListener(this);
    }

    /**
     * Sets margins for one cell: params for a function key at that spot and keyParams for a
     * character or blank cell. Every cell gets verticalMargin plus rowSpacing above it, and row 0
     * character cells get firstRowOffset more.
     */
    private void applyMargins(LinearLayout.LayoutParams params, LinearLayout.LayoutParams keyParams, int column,
            int row) {
        keyParams.topMargin = verticalMargin + rowSpacing;
        keyParams.bottomMargin = 0;
        params.topMargin = verticalMargin + rowSpacing;
        params.bottomMargin = 0;
        if (row == 0) {
            keyParams.topMargin += firstRowOffset;
        }
        // Column 0 sits against the side margin, except row 3 cells on non-numpad types, which
        // follow the function key that already holds the side margin and so use the key gap.
        if (column == 0) {
            params.leftMargin = sideMargin;
            params.rightMargin = 0;
            if (row == 3 && keypadType != 4) {
                keyParams.leftMargin = keyGap;
                keyParams.rightMargin = 0;
            } else {
                keyParams.leftMargin = sideMargin;
                keyParams.rightMargin = 0;
            }
        } else if (keypadType == 4) {
            keyParams.leftMargin = numberKeyGap;
            keyParams.rightMargin = 0;
            params.leftMargin = functionKeyGap;
            params.rightMargin = 0;
        } else {
            keyParams.leftMargin = keyGap;
            keyParams.rightMargin = 0;
            params.leftMargin = functionKeyGap;
            params.rightMargin = 0;
        }
        // Row 3 gets extraBottomMargin below it only once the screen size is known and the margin
        // is at least 1; values of 50 or more are clamped and stored as 50, e.g. 80 becomes 50 for
        // this and every later call.
        if (row == 3) {
            DebugLogger.debug("",
                    new StringBuilder().insert(0, StringDecoder.decode("")).append(screenWidth)
                    .append(KeyDerivation.decode(""))
                    .append(screenHeight).append(StringDecoder.decode(""))
                    .append(extraBottomMargin).toString());
            if (screenHeight != 0 && screenWidth != 0) {
                int margin = extraBottomMargin;
                if (margin >= 1) {
                    if (margin >= 50) {
                        extraBottomMargin = 50;
                        DebugLogger.debug("",
                                new StringBuilder()
                                .insert(0,
                                KeyDerivation.decode(""))
                                .append(extraBottomMargin).toString());
                        keyParams.bottomMargin = extraBottomMargin;
                        params.bottomMargin = extraBottomMargin;
                        return;
                    }
                    DebugLogger.debug("",
                            new StringBuilder()
                            .insert(0,
                            StringDecoder.decode(""))
                            .append(extraBottomMargin).toString());
                    keyParams.bottomMargin = extraBottomMargin;
                    params.bottomMargin = extraBottomMargin;
                }
            }
        }
    }

    /**
     * Scanning left to right, each blank at index i in source is inserted at index i in target;
     * earlier insertions have already shifted target, so every blank lands at its source index,
     * e.g. source "a b" turns target "xy" into "x y".
     */
    private void copyBlanks(StringBuffer source, StringBuffer target) {
        int length = source.length();
        for (int i = 0; i < length; i++) {
            if (source.charAt(i) == ' ') {
                target.insert(i, ' ');
            }
        }
    }

    /**
     * Reads screen metrics and derives keyScale, the gaps and snapWidths from the width of one
     * reference key image; returns the screen width.
     */
    protected int calculateKeySize() {
        (screenInfo = new ScreenInfo()).init(context);
        screenInfo.load();
        screenHeight = screenInfo.getHeight();
        screenWidth = screenInfo.getWidth();
        scaledDensity = screenInfo.getScaledDensity();
        density = screenInfo.getDensity();
        int width = screenWidth;
        // widthScale is the screen width against 480 px in portrait or 800 px in landscape, forced
        // to 1 on screens over 6 inches; it is only exposed through getWidthScale.
        if (screenInfo.isPortrait()) {
            widthScale = width / 480.0F;
        } else {
            widthScale = width / 800.0F;
        }
        if (screenInfo.screenInches > 6) {
            widthScale = 1.0F;
        }
        int keypadType = this.keypadType;
        int columns;
        if (keypadType == 4) {
            columns = 4;
        } else {
            columns = 11;
        }
        float gap = 4;
        keyGap = (int) (density * gap / 1.5F);
        sideMargin = 4;
        int requestedWidth = keypadWidth;
        // A requested width of 0 or one wider than the screen falls back to the full screen width.
        keypadWidth = requestedWidth == 0 || requestedWidth > screenWidth ? screenWidth : requestedWidth;
        keyGap = 4;
        int column = 0;
        int resId = keypadType == 4
                ? resources.getIdentifier(new StringBuilder().insert(0, imagePrefixes[prefixNumpad])
                .append(StringDecoder.decode("")).toString(),
                KeyDerivation.decode(""), packageName)
                : resources.getIdentifier(new StringBuilder().insert(0, imagePrefixes[prefixNumber])
                .append(StringDecoder.decode("")).toString(),
                KeyDerivation.decode(""), packageName);
        int intrinsicWidth = resources.getDrawable(resId).getIntrinsicWidth();
        float padding = density * 10.0F;
        // keyScale fits the columns' keys and gaps into the width less 10 dp padding and the side
        // margin on each side; e.g. width 1080, density 3, image 80 px, 11 columns: (1080 - 60 -
        // 8) / (880 + 40) = 1.1, and the gap becomes round(4 * 1.1) = 4, which all gaps and
        // verticalMargin then share.
        int round = Math.round(gap * (keyScale = (keypadWidth - padding * 2.0F - sideMargin * 2)
                / (intrinsicWidth * columns + keyGap * (columns - 1))));
        keyGap = round;
        verticalMargin = round;
        functionKeyGap = round;
        numberKeyGap = round;
        int scaledKeyWidth = Math.round(intrinsicWidth * keyScale);
        snapWidths = new HashMap<>();
        int next;
        // right edges of 1..columns keys, used to snap the width of wide keys
        for (; column < columns; column = next) {
            Map<Integer, Integer> map = snapWidths;
            next = column + 1;
            // With that example the 88 px key width gives 1 -> 88, 2 -> 180, 3 -> 272.
            map.put(next, Math.round(scaledKeyWidth * next + keyGap * column));
        }
        return screenWidth;
    }

    /**
     * Returns a new ARGB_8888 copy of bitmap with corners rounded by radius: a rounded rectangle
     * is drawn into a transparent canvas, then SRC_IN draws the bitmap only where that shape has
     * coverage, leaving the corners transparent; the input bitmap is not drawn into.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Looks up the five key background resources by name; a name with no resource yields id 0.
     */
    private void loadResourceIds() {
        normalBg = resources.getIdentifier(StringDecoder.decode(""),
                KeyDerivation.decode(""), packageName);
        specialBg = resources.getIdentifier(StringDecoder.decode(""),
                KeyDerivation.decode(""), packageName);
        pressedBg = resources.getIdentifier(StringDecoder.decode(""),
                KeyDerivation.decode(""), packageName);
        numberBg = resources.getIdentifier(StringDecoder.decode(""),
                KeyDerivation.decode(""), packageName);
        numberPressedBg = resources.getIdentifier(StringDecoder.decode(""),
                KeyDerivation.decode(""), packageName);
    }

    /**
     * Sets a plain background for character keys only; codes below 0 are left alone. The number
     * pad uses its own pair, and otherwise codes below 10 get normalBg except on type 9, where all
     * get specialBg: code 3 on type 5 gets normalBg, code 12 gets specialBg.
     */
    private void setKeyBackground(KeypadButton key, boolean pressed) {
        if (key == null) {
            return;
        }
        if (key.keyCode >= 0) {
            if (pressed) {
                if (this.keypadType == 4) {
                    key.setBackgroundResource(numberPressedBg);
                    return;
                }
                key.setBackgroundResource(pressedBg);
                return;
            }
            int keypadType = this.keypadType;
            if (keypadType == 4) {
                key.setBackgroundResource(numberBg);
                return;
            }
            if (keypadType != 9 && key.keyCode < 10) {
                key.setBackgroundResource(normalBg);
                return;
            }
            key.setBackgroundResource(specialBg);
        }
    }

    public int getKeypadMode() {
        return keypadType;
    }

    /**
     * Rounds a width to the nearer of the two snapWidths entries around it, ties going to the
     * smaller: with 88 and 180, width 150 snaps to 180 (30 above versus 62 below) and 120 to 88.
     * Widths at or below the first entry become that entry; widths past the entries checked, or
     * any width before calculateKeySize, come back unchanged.
     */
    private int snapWidth(int width) {
        if (snapWidths == null) {
            return width;
        }
        for (int i = 1; i < snapWidths.size(); i++) {
            if (snapWidths.get(i) != null && snapWidths.get(i).intValue() >= width) {
                if (i == 1) {
                    return snapWidths.get(i).intValue();
                }
                int above = snapWidths.get(i).intValue() - width;
                Map<Integer, Integer> map = snapWidths;
                int previous = i - 1;
                if (above < width - map.get(previous).intValue()) {
                    return snapWidths.get(i).intValue();
                }
                return snapWidths.get(previous).intValue();
            }
        }
        return width;
    }

    /**
     * Applies an image to key and returns its intrinsic size for layout. Character keys show the
     * image over a background from the background ids; function keys and blanks get a state list
     * of the normal and pressed images as background, and a blank uses its own image for both
     * states.
     */
    private Rect setKeyImage(KeypadButton key, String image, String pressedImage) {
        if (image.equals(blankImage)) {
            pressedImage = image;
        }
        try {
            int identifier = resources.getIdentifier(image, StringDecoder.decode(""), packageName);
            Drawable drawable = resources.getDrawable(identifier);
            if (drawable == null) {
                return null;
            }
            if (key.keyCode >= 0 && !image.equals(blankImage)) {
                if (touchMode == 1) {
                    setKeyBackgroundDrawable(key);
                } else {
                    setKeyBackground(key, false);
                }
                key.setImageDrawable(drawable);
            } else {
                StateListDrawable stateDrawable = new StateListDrawable();
                int pressedIdentifier = resources.getIdentifier(pressedImage,
                        KeyDerivation.decode(""), packageName);
                Drawable pressedDrawable = resources.getDrawable(pressedIdentifier);
                if (drawable != null) {
                    stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
                }
                // KEY_CIPHER_ENTER gets no pressed image when noPressedCipherEnter is set.
                if ((!noPressedCipherEnter || key.keyCode != -2) && pressedDrawable != null) {
                    stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
                key.setBackgroundDrawable(stateDrawable);
            }
            return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } catch (Exception e) {
            DebugLogger.error("",
                    new StringBuilder().insert(0, StringDecoder.decode(""))
                    .append(e.toString()).toString());
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * In touchMode 1 the button's own pressed state drives the highlight through a state list
     * rather than onInterceptTouchEvent swapping backgrounds; the normal background follows the
     * same rules as setKeyBackground.
     */
    private void setKeyBackgroundDrawable(KeypadButton key) {
        if (key == null) {
            return;
        }
        if (key.keyCode >= 0) {
            int keypadType = this.keypadType;
            if (keypadType == 4) {
                Drawable drawable = resources.getDrawable(numberBg);
                Drawable pressedDrawable = resources.getDrawable(numberPressedBg);
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                key.setBackgroundDrawable(stateDrawable);
                return;
            }
            int background = keypadType != 9 && key.keyCode < 10 ? normalBg : specialBg;
            Drawable drawable = resources.getDrawable(background);
            Drawable pressedDrawable = resources.getDrawable(pressedBg);
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            key.setBackgroundDrawable(stateDrawable);
        }
    }

    /**
     * Decodes the resource, rounds it with a 12 px radius, then recycles the decoded bitmap, which
     * is possible because roundCorners drew it into a new bitmap.
     */
    public static Drawable getRoundedDrawable(Resources resources, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        Bitmap rounded = roundCorners(bitmap, 12.0F);
        BitmapDrawable drawable = new BitmapDrawable(resources, rounded);
        bitmap.recycle();
        return drawable;
    }

    public void setKeypadActionListener(IKeypadActionListener listener) {
        actionListener = listener;
    }

    /**
     * Computes a key's hit rectangle. keyWidth and keyHeight are taken once, from the first
     * character image scaled by keyScale, and reused for every key after it.
     */
    public void initKeypad(KeypadButton key, int keyCode, String imageName, int row, int column) {
        if (keyWidth == 0 || keyHeight == 0) {
            Rect rect = getImageBounds(imageName);
            keyWidth = rect.right - rect.left;
            keyHeight = rect.bottom - rect.top;
            keyWidth = Math.round(keyWidth * keyScale);
            keyHeight = Math.round(keyHeight * keyScale);
        }
        int position;
        // In row 3 the position skips the function key on the left: one slot, or two when that key
        // is wider than 1.5 keys.
        if (row == 3) {
            float width = firstKeyWidth;
            position = column + 1;
            if (width > keyWidth * 1.5F) {
                column += 2;
                position = column;
            }
        } else {
            position = column;
        }
        int x;
        int gap;
        if (keypadType == 4) {
            x = sideMargin + keyWidth * position;
            gap = numberKeyGap;
        } else {
            x = sideMargin + keyWidth * position;
            gap = keyGap;
        }
        // left = sideMargin + position * (keyWidth + gap); top adds one margin and one rowSpacing
        // per row up to this one plus the heights of the rows above, e.g. row 1 with height 100,
        // margin 4 and no spacing or offsets gives 4 + 100 + 4 = 108.
        int left = x + gap * position;
        int topOffset = this.keypadTopOffset;
        int margin = verticalMargin;
        int height = keyHeight;
        int top = topOffset + margin + height * row + margin * row + rowSpacing * (row + 1);
        key.setKeyInfo(keyCode, left, (row > 3 ? top + extraBottomMargin : top) + firstRowOffset, keyWidth, height,
                row, position, imageName);
        // Stored under the value passed as keyCode, which populateKeys gives as the key's
        // character.
        keys.put(new Integer(keyCode), key);
    }

    /**
     * Runs the slide-to-select handling unless touchMode is 1, in which case the buttons handle
     * touches themselves. Actions 0, 1 and 2 are MotionEvent.ACTION_DOWN, ACTION_UP and
     * ACTION_MOVE; other actions go straight to the default handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchMode == 1) {
            return super.onInterceptTouchEvent(event);
        }
        touchX = (int) event.getX();
        int y = touchY = (int) event.getY();
        KeypadButton key = findKeyAt(touchX, y);
        int action = event.getAction();
        if (action != 0) {
            if (action == 1) {
                // A release on the key first pressed, without having left it, returns false so the
                // button's own click delivers it through onClick; any other release sends the key
                // under the finger to actionListener directly.
                if (key == downKey && !keyChanged) {
                    return false;
                }
                touchX = (int) event.getX();
                int upY = touchY = (int) event.getY();
                KeypadButton upKey = findKeyAt(touchX, upY);
                if (upKey != null) {
                    actionListener.onKey(upKey);
                    setKeyBackground(upKey, false);
                    pressedKey = null;
                } else {
                    setKeyBackground(pressedKey, false);
                    pressedKey = null;
                }
                lastKeyId = 0;
                currentKeyId = 0;
                return super.onInterceptTouchEvent(event);
            }
            if (action != 2) {
                return super.onInterceptTouchEvent(event);
            }
        } else {
            downKey = key;
            keyChanged = false;
        }
        // Down and move share this path: the key under the finger is highlighted when its keyId
        // differs from the last, cells coded -9 clear the highlight, and leaving all keys resets
        // the tracking.
        if (downKey != key) {
            keyChanged = true;
        }
        // pressedKey and lastKeyId are left as they are here.
        if (key != null && key.keyCode == -9) {
            setKeyBackground(pressedKey, false);
            return false;
        }
        if (key != null) {
            int keyId = key.keyId;
            currentKeyId = keyId;
            if (lastKeyId != keyId) {
                lastKeyId = keyId;
                setKeyBackground(pressedKey, false);
                setKeyBackground(key, true);
                pressedKey = key;
            }
        } else {
            lastKeyId = 0;
            currentKeyId = 0;
            setKeyBackground(pressedKey, false);
            pressedKey = null;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Scans the bottom row for the first button coded KEY_SHIFT and returns null if none; every
     * child of that row is cast to KeypadButton.
     */
    protected KeypadButton findShiftKey() {
        LinearLayout layout = (LinearLayout) findViewById(resources.getIdentifier(rowIds[4],
                KeyDerivation.decode(""), packageName));
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            KeypadButton child = (KeypadButton) layout.getChildAt(i);
            if (child.keyCode == -4) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the intrinsic size of the named drawable as a rect at the origin, or a zero rect if
     * the lookup throws.
     */
    public Rect getImageBounds(String imageName) {
        int identifier = resources.getIdentifier(imageName, StringDecoder.decode(""), getContext().getPackageName());
        try {
            Drawable drawable = resources.getDrawable(identifier);
            if (drawable == null) {
                return null;
            }
            Rect rect = new Rect();
            rect.left = 0;
            rect.right = drawable.getIntrinsicWidth();
            rect.top = 0;
            rect.bottom = drawable.getIntrinsicHeight();
            return rect;
        } catch (Exception e) {
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Edges are inclusive; keys is a HashMap iterated in no set order, so if rectangles overlapped
     * the match returned would not be fixed. Returns null when no key contains the point.
     */
    public KeypadButton findKeyAt(int x, int y) {
        for (Map.Entry<Integer, Object> entry : keys.entrySet()) {
            KeypadButton key = (KeypadButton) entry.getValue();
            if (x < key.keyLeft || x > key.keyRight || y < key.keyTop || y > key.keyBottom) {
                continue;
            }
            return key;
        }
        return null;
    }

    /**
     * Clears the highlight and drag tracking before forwarding, so a click also ends any pending
     * slide; with no listener clicks are ignored.
     */
    @Override
    public void onClick(View view) {
        if (actionListener != null && view instanceof KeypadButton) {
            KeypadButton key = (KeypadButton) view;
            setKeyBackground(key, false);
            pressedKey = null;
            lastKeyId = 0;
            currentKeyId = 0;
            actionListener.onKey(key);
        }
    }

    /**
     * 0 until calculateKeySize has run.
     */
    public float getScaleFactor() {
        return keyScale;
    }

    /**
     * Gives the accessibility description for a character key; a character matching none of the
     * listed values is returned unchanged.
     */
    private String mapLabel(String key) {
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        if (key.equals(KeyDerivation.decode(""))) {
            return StringDecoder.decode("");
        }
        return key.equals(KeyDerivation.decode(""))
                ? StringDecoder.decode("") : key;
    }

    /**
     * True only on keypad type 9 when key occurs in hiddenKeys; a null hiddenKeys or any other
     * type gives false.
     */
    private Boolean isSpecialChar(char key) {
        String hiddenKeys = this.hiddenKeys;
        Boolean result = false;
        if (hiddenKeys == null) {
            return result;
        }
        if (keypadType != 9) {
            return result;
        }
        if (hiddenKeys.contains(Character.toString(key))) {
            return true;
        }
        return result;
    }

    /**
     * False once populateKeys has refused to build because KeypadView.mode was not 2.
     */
    public boolean isKeypadEnabled() {
        return keypadEnabled;
    }

    public float getWidthScale() {
        return widthScale;
    }

    /**
     * Returning false leaves the event to the view's normal handling, so click listeners still
     * fire.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    KeypadButton findSpaceKey() {
        return (KeypadButton) keys.get(Integer.valueOf(-4));
    }
}
