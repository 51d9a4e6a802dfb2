/*
 * Builds an on-screen keypad whose key characters come from an encoded code table for each keypad
 * type, mixes blank dummy keys into the rows at random or restored positions, sizes every key
 * image to the screen width, and passes touches and clicks to an IKeypadActionListener. The
 * constructor copies options from TransKeyViewData and calls initKeypad. initKeypad fills keyText
 * and lets initReArrange insert the dummy spaces, then measures the device, runs computeKeyLayout
 * to set scaleRate, gaps and keyPositions, and calls createKeyboardLayout to create KeypadButtons
 * and register each key's geometry in keyInfoMap. onInterceptTouchEvent and GetCurrentKeyInfo
 * hit-test against that map. reArrangeKey later moves the dummy keys among the existing buttons
 * without recreating them.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.quarira.transkey.option.ITransKeyOption;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.Dlog;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as its own click and touch listener, so each key button and the root view report back here.
 * ITransKeyOption supplies option constants only to the extent its code declares them.
 */
public class SecureKeypad extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, ITransKeyOption {
   /**
    * Negative key codes mark function keys; codes of zero or more are positions of real character
    * keys (or shuffled digits on keypad type 4). Code -9 marks a blank dummy key:
    * collectDummyIndexes finds buttons by it, and onInterceptTouchEvent stops handling a gesture
    * on it.
    */
   public static final int KEY_CODE_CLOSE_2COLUM = -10;
   public static final int KEY_CODE_DELETE = -8;
   public static final int KEY_CODE_DUMMY = -9;
   public static final int KEY_CODE_ENTER = -5;
   public static final int KEY_CODE_LAYOUT_CHANGE = -1;
   public static final int KEY_CODE_SHIFT = -6;
   public static final int KEY_CODE_SHIFT_ON = -7;
   public static final int KEY_CODE_SPACE = -4;
   public static final int KEY_CODE_SYMBOL_CHANGE = -2;
   public static final int KEY_CODE_SYMBOL_CHANGE_ALPHA = -3;
   /**
    * Starts at 2 in the static initializer. isScreenSupported treats 0 and 1 as unsupported for
    * deviceType 3, and 0 as unsupported for the four listed screen sizes. Together with
    * resolutionCode 8, the value 1 also selects fixed keypad widths and the function-key image
    * names.
    */
   protected static int galaxyTabSupport;
   /**
    * Resource names of the five row layouts, looked up with getIdentifier. Entries 0 to 3 are the
    * character rows and entry 4 is the function-key row.
    */
   static final String[] rowIdNames;
   static String dummyImageKeypad4;
   static String dummyImage;
   /**
    * Slot indexes into a prefix array such as keyPrefixes. A key image name is the prefix in one
    * of these slots followed by a number, for example the lowercase prefix plus 2 for the letter
    * c.
    */
   static int prefixLower;
   static int prefixUpper;
   static int prefixDigit;
   static int prefixSymbol;
   static int prefixDigit4;
   static int prefixRow;
   static int prefixRow4;
   /**
    * Default prefix set, used by the no-argument createKeyboardLayout and by computeKeyLayout.
    * keyPrefixes2 and keyPrefixes3 have the same seven slots and can be passed to
    * createKeyboardLayout(String[]).
    */
   static String[] keyPrefixes;
   static String[] keyPrefixes2;
   static String[] keyPrefixes3;
   static String backgroundName;
   /**
    * Encoded key characters for each keypad type. initKeypad appends each value as one char of
    * keyText, createKeyboardLayout decodes each with TransKeyCipher.DEC_WORD, and
    * getKeyCountForType returns their lengths as the number of real keys.
    */
   private static final int[] codes4;
   private static int[] codes5;
   private static int[] codes6;
   private static int[] codes7;
   private static int[] codes8;
   private static final int[] codes9;
   /**
    * Lengths of codes5 through codes9, in that order.
    */
   static int[] layoutSizes;
   /**
    * Function-key tables. Each entry is a pair: element 0 is appended to a row prefix to form the
    * image name, and element 1 is the key code given to the button. Entries 0 and 1 of
    * keyMapDefault also supply the two function keys that row 3 of an 11-column layout carries at
    * columns 0 and 8.
    */
   protected static final int[][] keyMapDefault;
   protected static final int[][] keyMap9Default;
   protected static final int[][] keyMap4Default;
   protected static final int[][] keyMap4Alt;
   protected static final int[][] keyMapSpare;
   protected static final int[][] keyMap9Alt;
   protected static final int[][] keyMap4Custom;
   /**
    * Resource ids filled in by resolveResourceIds before any key image is set. A missing resource
    * leaves 0.
    */
   protected int idKeyboardPanel;
   /**
    * Full-window RelativeLayout attached to the activity's content view and tagged with
    * viewTagKey, so that later keypad instances find and share it instead of adding another.
    */
   protected RelativeLayout overlayLayout;
   String packageName;
   protected int idKeypad4Background;
   protected View keyboardView;
   protected int idKeyRow;
   IKeypadActionListener keyListener;
   /**
    * Maps n to the right edge, in pixels, of n keys laid side by side with the gaps between them.
    * Built by computeKeyLayout and read by snapToKeyGrid.
    */
   protected Map<Integer, Integer> keyPositions;
   protected int idKeyBackground;
   protected DeviceInfo2 deviceInfo;
   Resources resources;
   /**
    * Key under the finger when ACTION_DOWN arrived. onInterceptTouchEvent compares later events
    * against it, and onClick uses it when the click comes from row 0.
    */
   protected KeypadButton currentKey;
   protected ViewGroup contentGroup;
   View rootView;
   LayoutInflater layoutInflater;
   protected int idNumberKeyBackground;
   /**
    * Last key with code -5 that applyAccessibility processed. setCompleteKeyHidden toggles its
    * visibility.
    */
   protected KeypadButton completeKey;
   /**
    * Type 4 lays out up to three rows of 4 columns (3 columns for layoutType 2). The other types
    * use 11 columns. Types 5 to 8 share one saved dummy list, and types 2, 3 and 9 share another
    * keyed by the length of dummyChars.
    */
   public int keyPadType;
   protected final String logTag;
   private final int viewTagKey;
   /**
    * Buttons in creation order, indexed by currentKeyIndex. Creation only fills null slots, so a
    * rebuild reuses the earlier buttons with their original key codes. reArrangeKey snapshots the
    * array into keyButtonsBackup before reordering it.
    */
   protected KeypadButton[] keyButtons;
   protected KeypadButton[] keyButtonsBackup;
   protected LinearLayout[] rowLayouts;
   /**
    * Character and image name of each real key, indexed by charIndex in the order keys were
    * created. reArrangeKey reads them back in that order when it rebuilds keyInfoMap.
    */
   protected char[] keyChars;
   protected String[] keyImageNames;
   /**
    * Positions drawn by reArrangeKey for the dummy keys. originalDummyIndexes holds, in ascending
    * order, the positions the -9 buttons had before the move.
    */
   protected ArrayList<Integer> dummyIndexes;
   protected ArrayList<Integer> originalDummyIndexes;
   /**
    * Key code to registered button. A HashMap, so iteration order is unspecified, and a second key
    * with the same code replaces the first. Only buttons passed to KeyInfoAddList are hit-tested.
    */
   protected Map<Integer, Object> keyInfoMap;
   /**
    * Set once the finger has been over a different key than the one under ACTION_DOWN, so a
    * release can be delivered by the intercept handler rather than by the button's own click.
    */
   private boolean touchKeyChangedFlag;
   /**
    * Next free slot in keyButtons. charIndex is the next free slot in keyChars and keyImageNames.
    */
   protected int currentKeyIndex;
   protected int charIndex;
   /**
    * Scaled width of the function key at row 3, column 0. KeyInfoAddList uses it to decide whether
    * the character keys of row 3 start one or two slots from the left.
    */
   protected int functionKeyWidth;
   protected int touchX;
   protected int touchY;
   /**
    * Popup position last sent to onDrawPopup. Comparing against it stops the popup from being
    * redrawn on every move over the same key. Both values are reset to 0 after a key is delivered.
    */
   protected int popupCode;
   protected int popupPosition;
   /**
    * When true, initReArrange draws a fresh random dummy layout instead of restoring the saved
    * one. initReArrange resets it to false afterwards, so it affects one build only.
    */
   boolean keepLayout;
   boolean showSpecialKeys;
   boolean showDummyKeys;
   /**
    * Set on ACTION_UP when onInterceptTouchEvent has already delivered the key. onClick then
    * returns early, so one tap is not reported twice. Cleared on the next ACTION_DOWN.
    */
   private boolean touchReleased;
   /**
    * Vertical stretch factors for key images; scaleDrawable changes only the height. keyScaleX
    * applies to every type except 4 and keyScaleY to type 4, and 0 means no stretch. In landscape,
    * initKeypad replaces both with layoutScaleX and layoutScaleY, or with 1 where those are 0.
    */
   protected float keyScaleX;
   protected float keyScaleY;
   protected float layoutScaleX;
   protected float layoutScaleY;
   private float keyScaleDefault;
   private float keyScale4;
   /**
    * When set, each dummy image name gets the running dummyCounter appended, giving the dummy keys
    * of one build distinct images numbered from 0.
    */
   protected boolean numberedDummyImages;
   /**
    * When set, move events skip all handling, and a release delivers the key recorded at
    * ACTION_DOWN instead of hit-testing the release point.
    */
   protected boolean ignoreMove;
   protected int dummyCounter;
   /**
    * Bottom margin of row 3 in portrait, taken from viewData minus 5 and clamped to the range -5
    * to 50 in the constructor.
    */
   private int rowBottomMargin;
   private int rowGap;
   private int topPadding;
   protected boolean spokenFeedback;
   boolean hideSpaceKey;
   boolean silentKeys;
   /**
    * Value 1 makes onInterceptTouchEvent record the touch point and then hand the event straight
    * to the superclass, with no key delivery or popup.
    */
   int interceptMode;
   // Key characters in layout order; a space marks a dummy key.
   protected StringBuffer keyText;
   int screenWidth;
   int screenHeight;
   float screenDensity;
   float scaledDensity;
   /**
    * Added to the top of every key rectangle computed in KeyInfoAddList. It starts at 0.
    */
   int rowBase;
   /**
    * Set by computeKeyLayout to the gap scaled by scaleRate. It serves as the vertical margin of
    * key rows and the spacing used in hit rectangles.
    */
   int keyMarginY;
   int leftPadding;
   int keyGap;
   int keypad4Gap;
   int keyLeftMargin;
   int sidePadding;
   int extraKeySpan;
   boolean useCompactRow;
   boolean useLongLabels;
   boolean isCustomLayout;
   int labelStyle;
   boolean hidePressedImage;
   /**
    * For keypad type 9, characters that isSymbolChar turns into dummy keys. Its length also
    * selects the saved symbol dummy list.
    */
   private String dummyChars;
   /**
    * Per-row count of keys that isSymbolChar turned into dummies, bucketed by key code.
    * reArrangeKey adds these to its fixed dummy counts for each row.
    */
   protected int[] rowKeyCounts;
   protected boolean spokenDummy;
   protected boolean randomizeLayout;
   protected boolean showNumberKeyLabels;
   protected int layoutOffsetY;
   protected int backgroundColor;
   protected boolean useSpecialLayoutMap;
   protected boolean useDescriptionPrefix;
   protected boolean shufflePairs;
   protected boolean accessibilityEnabled;
   protected boolean useTabletImages;
   /**
    * Screen height divided by width, rounded to one decimal. For example, 2400 by 1080 gives
    * 2.222, then 22.2 after multiplying by ten, 22 after rounding, so 2.2. Values of 1.3 or less
    * mark near-square screens for isSmallTablet and for the alignment branch in KeyInfoAddList.
    */
   private double keyScaleRatio;
   public boolean useCustomDummyComplete;
   public String customDummyCompleteLabel;
   protected boolean fixRow2;
   private final int layoutMetric1;
   private final int layoutMetric2;
   private final int layoutMetric3;
   private final int layoutMetric4;
   private final int layoutMetric5;
   private final int layoutMetric6;
   private final int layoutMetric7;
   private final int layoutMetric8;
   private final int layoutMetric9;
   private final int layoutMetric10;
   private final int layoutMetric11;
   /**
    * Factor that maps an image's intrinsic pixel size to its on-screen size, chosen in
    * computeKeyLayout so that one full row fits the available width.
    */
   protected float scaleRate;
   protected TransKeyViewData viewData;
   Context context;
   private boolean useDummyPrefix;

   /**
    * injectedKeyPos, when not empty, is an earlier keyText whose space positions are copied into
    * the new one, so a rebuilt keypad keeps the dummy slots of the previous one.
    */
   public SecureKeypad(Context context, TransKeyViewData viewData, boolean keepLayout, StringBuffer injectedKeyPos) {
      super(context);
      // Uses the runtime class name, so a subclass logs under its own name.
      this.logTag = this.getClass().getSimpleName();
      // The same constant serves as both the tag key and the tag value that mark the shared
      // overlay layout.
      this.viewTagKey = 2103231224;
      this.keyButtons = new KeypadButton[100];
      this.keyButtonsBackup = new KeypadButton[100];
      this.rowLayouts = new LinearLayout[5];
      this.keyChars = new char[50];
      this.keyImageNames = new String[50];
      this.dummyIndexes = new ArrayList<>();
      this.originalDummyIndexes = new ArrayList<>();
      this.keyInfoMap = new HashMap<>();
      this.touchKeyChangedFlag = false;
      this.currentKeyIndex = 0;
      this.charIndex = 0;
      this.functionKeyWidth = 0;
      this.touchX = 0;
      this.touchY = 0;
      this.popupCode = 0;
      this.popupPosition = 0;
      this.keepLayout = false;
      this.showSpecialKeys = false;
      this.showDummyKeys = true;
      this.touchReleased = false;
      this.keyScaleX = 1.0F;
      this.keyScaleY = 1.0F;
      this.layoutScaleX = 1.0F;
      this.layoutScaleY = 1.0F;
      this.keyScaleDefault = 1.0F;
      this.keyScale4 = 1.0F;
      this.numberedDummyImages = false;
      this.ignoreMove = false;
      this.dummyCounter = 0;
      this.rowBottomMargin = 0;
      this.rowGap = 0;
      this.topPadding = 0;
      this.spokenFeedback = false;
      this.hideSpaceKey = false;
      this.silentKeys = false;
      this.interceptMode = 0;
      this.keyText = new StringBuffer();
      this.screenWidth = 0;
      this.screenHeight = 0;
      this.screenDensity = 0.0F;
      this.scaledDensity = 1.0F;
      this.rowBase = 0;
      this.keyMarginY = 0;
      this.leftPadding = 0;
      this.keyGap = 0;
      this.keypad4Gap = 0;
      this.keyLeftMargin = 0;
      this.sidePadding = 0;
      this.extraKeySpan = 0;
      this.useCompactRow = false;
      this.useLongLabels = false;
      this.isCustomLayout = false;
      this.labelStyle = 0;
      this.hidePressedImage = false;
      this.dummyChars = "";
      this.rowKeyCounts = new int[4];
      this.spokenDummy = false;
      this.randomizeLayout = false;
      this.showNumberKeyLabels = false;
      this.layoutOffsetY = 0;
      // Sentinel meaning no color was supplied. initKeypad then uses the drawable named by
      // backgroundName instead of a plain color.
      this.backgroundColor = -999999999;
      this.useSpecialLayoutMap = false;
      this.useDescriptionPrefix = false;
      this.shufflePairs = false;
      this.accessibilityEnabled = true;
      this.useTabletImages = false;
      this.keyScaleRatio = 0.0D;
      this.useCustomDummyComplete = false;
      this.customDummyCompleteLabel = null;
      this.fixRow2 = false;
      this.layoutMetric1 = 11;
      this.layoutMetric2 = 4;
      this.layoutMetric3 = 3;
      this.layoutMetric4 = 4;
      this.layoutMetric5 = 7;
      this.layoutMetric6 = 4;
      this.layoutMetric7 = 4;
      this.layoutMetric8 = 12;
      this.layoutMetric9 = 4;
      this.layoutMetric10 = 3;
      this.layoutMetric11 = 4;
      this.scaleRate = 0.0F;
      this.keyText = new StringBuffer();
      this.viewData = viewData;
      this.context = context;
      this.isCustomLayout = viewData.isCustomLayout;
      // Offset by -5 and then clamped below. For example, a viewData value of 60 gives 55 and then
      // 50, 2 gives -3, and 0 skips the offset and stays 0.
      if (viewData.rowBottomMargin != 0) {
         this.rowBottomMargin = viewData.rowBottomMargin - 5;
      }

      this.hideSpaceKey = viewData.hideSpaceKey;
      this.rowGap = viewData.rowGap;
      this.topPadding = viewData.topPadding;
      // A nonzero side padding gets 2 added. computeKeyLayout multiplies the result by the
      // screen's scaled density.
      if (viewData.sidePadding != 0) {
         this.sidePadding = viewData.sidePadding + 2;
      }

      this.spokenFeedback = viewData.spokenFeedback;
      this.labelStyle = viewData.labelStyle;
      this.useLongLabels = viewData.useLongLabels;
      this.keepLayout = keepLayout;
      this.showSpecialKeys = viewData.showSpecialKeys;
      this.showDummyKeys = viewData.showDummyKeys;
      this.hidePressedImage = viewData.hidePressedImage;
      this.numberedDummyImages = viewData.numberedDummyImages;
      this.dummyChars = viewData.dummyChars;
      this.ignoreMove = viewData.ignoreMove;
      this.keyScaleX = viewData.keyScaleX;
      this.keyScaleY = viewData.keyScaleY;
      this.layoutScaleX = viewData.layoutScaleX;
      this.layoutScaleY = viewData.layoutScaleY;
      this.useDummyPrefix = viewData.useDummyPrefix;
      this.keyScaleDefault = viewData.keyScaleDefault;
      this.keyScale4 = viewData.keyScale4;
      this.spokenDummy = viewData.spokenDummy;
      this.randomizeLayout = viewData.randomizeLayout;
      this.showNumberKeyLabels = viewData.showNumberKeyLabels;
      this.backgroundColor = viewData.backgroundColor;
      this.useSpecialLayoutMap = viewData.useSpecialLayoutMap;
      this.useDescriptionPrefix = viewData.useDescriptionPrefix;
      this.shufflePairs = viewData.shufflePairs;
      this.accessibilityEnabled = viewData.showSpecialKeys;
      this.useTabletImages = viewData.useTabletImages;
      this.fixRow2 = viewData.fixRow2;
      this.useCustomDummyComplete = viewData.useCustomDummyComplete;
      this.customDummyCompleteLabel = viewData.customDummyCompleteLabel;
      // Keeps the row 3 bottom margin between -5 and 50 pixels, whatever viewData held.
      if (this.rowBottomMargin > 50) {
         this.rowBottomMargin = 50;
      } else if (this.rowBottomMargin < -5) {
         this.rowBottomMargin = -5;
      }

      // All fields read by initKeypad and the layout code must already be copied, so this call
      // comes last.
      this.initKeypad(viewData.keypadType, injectedKeyPos, viewData.extraKeySpan, viewData.useCompactRow, viewData.silentKeys, viewData.interceptMode);
   }

   /**
    * Rebuilds the whole keypad for one type. It fills keyText, places the dummy spaces, inflates
    * and backgrounds the root view, measures the screen, and runs computeKeyLayout before
    * createKeyboardLayout, because button sizes depend on scaleRate and keyPositions. It then pads
    * the rows, registers touch listeners and finds or creates the shared overlay.
    */
   protected void initKeypad(int keyPadType, StringBuffer injectedKeyPos, int extraKeySpan, boolean useCompactRow, boolean silentKeys, int interceptMode) {
      DebugLogger.debug(this.logTag, StringDecoder.decode(""));
      this.keyPadType = keyPadType;
      this.extraKeySpan = extraKeySpan;
      this.useCompactRow = useCompactRow;
      this.silentKeys = silentKeys;
      this.interceptMode = interceptMode;
      // Clears the characters of any earlier build, so calling this again does not append a second
      // set.
      this.keyText.delete(0, this.keyText.length());
      this.currentKeyIndex = 0;
      // Any type without a code table leaves keyText empty, so only function keys are created
      // later.
      switch (keyPadType) {
      case 4:
         for (int code : codes4) {
            this.keyText.append((char) code);
         }
         break;
      case 5:
         for (int code : codes5) {
            this.keyText.append((char) code);
         }
         break;
      case 6:
         for (int code : codes6) {
            this.keyText.append((char) code);
         }
         break;
      case 7:
         for (int code : codes7) {
            this.keyText.append((char) code);
         }
         break;
      case 8:
         for (int code : codes8) {
            this.keyText.append((char) code);
         }
         break;
      case 9:
         for (int code : codes9) {
            this.keyText.append((char) code);
         }
         break;
      default:
         break;
      }

      // Inserts the dummy spaces into keyText. It also removes every child view, which is why the
      // root view is added again below.
      this.initReArrange(keyPadType);
      // copySpaces inserts further spaces where the injected layout has them, on top of those
      // initReArrange just placed.
      if (injectedKeyPos != null && injectedKeyPos.length() > 0) {
         DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(injectedKeyPos.toString()).toString());
         this.copySpaces(injectedKeyPos, this.keyText);
      }

      this.resources = this.getResources();
      this.packageName = this.context.getPackageName();
      DebugLogger.debug(this.logTag, StringDecoder.decode(""));
      // Returns 0 when the layout resource is absent. The inflater is then given 0.
      int layoutId = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(StringDecoder.decode(""));
      this.layoutInflater = inflater;
      // When the system returns no inflater, rootView keeps its earlier value, or null on the
      // first build, and the calls below use it as it is.
      if (inflater != null) {
         this.rootView = inflater.inflate(layoutId, null);
      }

      // One DeviceInfo2 is kept across rebuilds, but its screen data is refreshed on every call.
      if (this.deviceInfo == null) {
         this.deviceInfo = new DeviceInfo2();
      }

      this.deviceInfo.logDeviceInfo(this.context);
      this.deviceInfo.updateScreenInfo();
      this.screenHeight = this.deviceInfo.getScreenHeight();
      this.screenWidth = this.deviceInfo.getScreenWidth();
      this.screenDensity = this.deviceInfo.getDensityDpi();
      this.scaledDensity = this.deviceInfo.getScaledDensity();
      // keyScaleRatio is computed once per build, so rotation takes effect only on the next
      // initKeypad.
      this.keyScaleRatio = Math.round((double) this.screenHeight / this.screenWidth * 10.0D) / 10.0D;
      // The sentinel color picks the named background drawable; any other value paints a flat
      // color.
      if (this.backgroundColor == -999999999) {
         int backgroundId = this.resources.getIdentifier(backgroundName, StringDecoder.decode(""), this.packageName);
         this.rootView.setBackgroundResource(backgroundId);
      } else {
         this.rootView.setBackgroundColor(this.backgroundColor);
      }

      this.addView(this.rootView);
      // Must run before createKeyboardLayout: it sets scaleRate, the gaps, leftPadding and the
      // keyPositions used to snap key widths.
      this.computeKeyLayout();
      // In landscape the constructor's key stretch factors are replaced, with 0 in layoutScaleX or
      // layoutScaleY meaning no stretch.
      if (!this.deviceInfo.isPortrait) {
         if (this.layoutScaleX == 0.0F) {
            this.keyScaleX = 1.0F;
         } else {
            this.keyScaleX = this.layoutScaleX;
         }

         if (this.layoutScaleY == 0.0F) {
            this.keyScaleY = 1.0F;
         } else {
            this.keyScaleY = this.layoutScaleY;
         }
      }

      // A missing panel resource gives 0, and keyboardView then keeps its earlier value.
      int panelId = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
      if (panelId != 0) {
         this.keyboardView = this.findViewById(panelId);
      }

      this.createKeyboardLayout();
      // leftPadding, from computeKeyLayout or KeyInfoAddList, shifts every row by the same amount
      // to align the keypad.
      for (LinearLayout layout : this.rowLayouts) {
         if (layout != null) {
            layout.setPadding(this.leftPadding, 0, 0, 0);
         }
      }

      // onTouch forwards to this view's own onTouchEvent, so touches on the root view are handled
      // the same way as touches on the keypad.
      this.setOnTouchListener(this);
      this.rootView.setOnTouchListener(this);
      // ContextUtils.getActivity must return the hosting activity; its content view receives the
      // overlay layer.
      this.contentGroup = (ViewGroup) ContextUtils.getActivity(this.context).getWindow().getDecorView().findViewById(android.R.id.content);
      if (this.overlayLayout == null) {
         // Reuse an overlay layer already attached to the window, if any.
         for (int i = 0; i < this.contentGroup.getChildCount(); i++) {
            Object tag = this.contentGroup.getChildAt(i).getTag(2103231224);
            if (tag != null && (Integer) tag == 2103231224) {
               this.overlayLayout = (RelativeLayout) this.contentGroup.getChildAt(i);
            }
         }

         // The new overlay covers the whole content area and gets the tag, so the next keypad
         // finds and reuses it.
         if (this.overlayLayout == null) {
            this.overlayLayout = new RelativeLayout(this.context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.overlayLayout.setLayoutParams(params);
            this.overlayLayout.setTag(2103231224, Integer.valueOf(2103231224));
            this.contentGroup.addView(this.overlayLayout);
         }
      }
   }

   /**
    * Clears the row views and this view's children, then decides where dummy spaces go in keyText.
    * A fresh random layout is drawn when keepLayout is set, when the context is restricted, or
    * when nothing is saved. Otherwise the saved positions are applied. Types 5 to 8 read the text
    * list, types 2, 3 and 9 the symbol list keyed by dummyChars length, and all other types the
    * number list.
    */
   public void initReArrange(int keyPadType) {
      DebugLogger.debug(this.logTag, StringDecoder.decode(""));

      for (int i = 0; i < 5; ++i) {
         LinearLayout layout = this.rowLayouts[i];
         if (layout != null) {
            layout.removeAllViews();
         }
      }

      // Also detaches rootView, which initKeypad adds back after this returns.
      this.removeAllViews();
      if (!this.keepLayout) {
         if (!ContextUtils.isRestricted(this.context)) {
            ArrayList<Integer> list;
            if (keyPadType != 6 && keyPadType != 5 && keyPadType != 8 && keyPadType != 7) {
               if (keyPadType != 2 && keyPadType != 3 && keyPadType != 9) {
                  list = Utils.loadDummyNumberIndexList(this.context);
               } else {
                  list = Utils.loadDummySymbolIndexList(this.context, this.dummyChars.length());
               }
            } else {
               list = Utils.loadDummyTextIndexList(this.context);
            }

            // An empty saved list means no earlier layout exists for this type group, so a new one
            // is drawn and saved.
            if (list.size() == 0) {
               this.generateDummyLayout();
            } else {
               this.applyDummyIndexes(list);
            }
         } else {
            this.generateDummyLayout();
         }
      } else {
         this.generateDummyLayout();
      }

      // keepLayout affects one build only; later builds restore the saved layout again.
      this.keepLayout = false;
   }

   /**
    * Moves the dummy keys to new random columns among the existing buttons, rebuilds keyButtons
    * and keyInfoMap to match the new visual order, and saves the new positions. Real keys keep
    * their relative order and only shift around the dummies. Rows 0 to 3 must already exist, so
    * createKeyboardLayout has to run first.
    */
   public void reArrangeKey() {
      DebugLogger.debug(this.logTag, StringDecoder.decode(""));
      if (Global.debug) {
         Global.memoryStatusPrint(this.context);
      }

      int charPos = 0;
      // Starts with the dummies isSymbolChar created, then adds the fixed dummies of each type
      // group.
      int dummyTotal = this.rowKeyCounts[0] + this.rowKeyCounts[1] + this.rowKeyCounts[2] + this.rowKeyCounts[3];
      this.dummyIndexes.clear();
      this.originalDummyIndexes.clear();

      for (int row = 0; row < 4; ++row) {
         this.rowLayouts[row].removeAllViews();
      }

      this.collectDummyIndexes(this.originalDummyIndexes);
      int type = this.keyPadType;
      // Types 5 to 8 get five new positions: one each in rows 0, 1 and 3 and two in row 2. Type 9
      // gets the symbol dummies of each row plus 2, 1, 2 and 4 more, 9 in total. Other types draw
      // nothing, so dummyIndexes stays empty.
      if (type != 5 && type != 6 && type != 7 && type != 8) {
         if (type == 9) {
            dummyTotal += 9;
            this.addRandomIndexes(this.dummyIndexes, 0, this.rowKeyCounts[0] + 2);
            this.addRandomIndexes(this.dummyIndexes, 1, this.rowKeyCounts[1] + 1);
            this.addRandomIndexes(this.dummyIndexes, 2, this.rowKeyCounts[2] + 2);
            this.addRandomIndexes(this.dummyIndexes, 3, this.rowKeyCounts[3] + 4);
         }
      } else {
         dummyTotal += 5;
         this.addRandomIndexes(this.dummyIndexes, 0, 1);
         this.addRandomIndexes(this.dummyIndexes, 1, 1);
         this.addRandomIndexes(this.dummyIndexes, 2, 2);
         this.addRandomIndexes(this.dummyIndexes, 3, 1);
      }

      // Sorted so the i-th new position pairs with the i-th original dummy. Inserting in ascending
      // order also keeps each index valid, because every earlier insertion lies to its left.
      Collections.sort(this.dummyIndexes);
      int dummyPos = 0;

      // Covers slots 0 to 42: four 11-slot rows minus the last. In the 11-column layout, slots 33
      // and 42 hold the row 3 function keys created at columns 0 and 8.
      for (int index = 0; index < 43; ++index) {
         // Skips the old dummy slots, which originalDummyIndexes lists in ascending order, so only
         // real and function keys are appended here and the gaps close up.
         if (dummyPos < dummyTotal && index == this.originalDummyIndexes.get(dummyPos)) {
            ++dummyPos;
         } else {
            this.addKeyToRow(index, this.keyButtons[index], false);
         }
      }

      // Inserts each dummy button at its new column. addKeyToRow falls back to appending if the
      // row is still shorter than that column.
      for (int i = 0; i < this.originalDummyIndexes.size(); ++i) {
         int position = this.dummyIndexes.get(i);
         int original = this.originalDummyIndexes.get(i);
         this.addKeyToRow(position, this.keyButtons[original], true);
      }

      // The copy keeps the old order while keyButtons is overwritten in place.
      System.arraycopy(this.keyButtons, 0, this.keyButtonsBackup, 0, this.keyButtons.length);
      int dummyUsed = 0;
      int sourcePos = 0;
      int targetPos = 0;

      // targetPos walks the new slots. sourcePos walks the old order and jumps over old dummy
      // slots, so a new dummy slot takes the next original dummy and every other slot takes the
      // next non-dummy button.
      for (int n = 0; n < 43; ++n) {
         for (int j = 0; j < this.originalDummyIndexes.size(); ++j) {
            if (sourcePos == this.originalDummyIndexes.get(j)) {
               ++sourcePos;
            }
         }

         if (this.dummyIndexes.contains(targetPos)) {
            this.keyButtons[targetPos] = this.keyButtonsBackup[this.originalDummyIndexes.get(dummyUsed)];
            ++dummyUsed;
         } else {
            this.keyButtons[targetPos] = this.keyButtonsBackup[sourcePos];
            ++sourcePos;
         }

         ++targetPos;
      }

      // Registers real keys again in their new slots. column ends equal to the slot index, so next
      // % 11 is the column: slot 14, for example, is column 3 of the button's row. charPos replays
      // keyChars in creation order, so each key keeps its character.
      this.keyInfoMap.clear();
      int column = -1;

      for (int index = 0; index < 43; ++index) {
         int next = column + 1;
         if (this.dummyIndexes.contains(index)) {
            column = next;
         } else if (index != 33 && index != 42) {
            KeypadButton key = this.keyButtons[index];
            this.KeyInfoAddList(key, this.keyChars[charPos], this.keyImageNames[charPos], key.rowIndex, next % 11);
            column = next;
            ++charPos;
         }
      }

      // Only types 5 to 8 and 9 save the moved positions here; other types keep whatever
      // generateDummyLayout or applyDummyIndexes left saved.
      if (!ContextUtils.isRestricted(this.context)) {
         int savedType = this.keyPadType;
         if (savedType != 5 && savedType != 6 && savedType != 7 && savedType != 8) {
            if (savedType == 9) {
               Utils.saveDummySymbolIndexList(this.context, this.dummyIndexes, this.dummyChars.length());
            }
         } else {
            Utils.saveDummyTextIndexList(this.context, this.dummyIndexes);
         }
      }
   }

   // Copies the dummy-key positions (spaces) of the source layout into the target.
   private void copySpaces(StringBuffer source, StringBuffer target) {
      // Each insert shifts the rest of the target right, so positions line up only if the target
      // holds the same non-space characters in the same order. For example, source "a b" and
      // target "ab": the space at 1 is inserted at 1, giving "a b".
      int length = source.length();

      for (int i = 0; i < length; ++i) {
         if (source.charAt(i) == ' ') {
            target.insert(i, ' ');
         }
      }
   }

   /**
    * The row is index / 11, so index 25 lands in row 2, column 3. rowIndex is stored on the button
    * for later use in KeyInfoAddList. With atPosition set, the key is inserted at that column; if
    * the row has fewer children than that, addView throws and the key is appended instead.
    */
   private void addKeyToRow(int index, KeypadButton key, boolean atPosition) {
      int row = index / 11;
      key.rowIndex = row;
      if (!atPosition) {
         this.rowLayouts[row].addView(key);
      } else {
         try {
            this.rowLayouts[row].addView(key, index % 11);
         } catch (Exception e) {
            this.rowLayouts[row].addView(key);
         }
      }
   }

   /**
    * Draws count distinct slot indexes inside one 11-slot row and appends them to list. A draw is
    * retried when it hits 33, 42 or 43 or a slot already in list, including slots chosen for other
    * rows. For row 3 the raw range is 33 to 43, so 8 slots from 34 to 41 are possible.
    */
   private void addRandomIndexes(ArrayList<Integer> list, int row, int count) {
      SecureRandomSource random = SecureRandomSource.getInstance();
      int rowStart = row * 11;

      for (int n = 0; n < count; ++n) {
         int index;
         do {
            index = random.nextInt(11) + rowStart;
         } while (index == 33 || index == 43 || index == 42 || list.contains(index));

         list.add(Integer.valueOf(index));
      }
   }

   /**
    * Appends, in ascending order, every slot from 0 to 42 whose button has code -9.
    */
   private void collectDummyIndexes(ArrayList<Integer> list) {
      for (int i = 0; i < 43; ++i) {
         if (this.keyButtons[i].keyCode == -9) {
            list.add(Integer.valueOf(i));
         }
      }
   }

   /**
    * Inserts space characters into keyText at random positions, records the positions and saves
    * them for the next build, unless the context is restricted. layoutType 2 returns before
    * anything is inserted, so that layout has no dummies. The recorded values are the positions at
    * insert time, so replaying the inserts in the same order rebuilds the same string.
    */
   private void generateDummyLayout() {
      if (this.viewData.layoutType == 2) {
         return;
      }

      DebugLogger.debug(this.logTag, StringDecoder.decode(""));
      int length = this.keyText.length();
      // Target length for the default branch: two dummies for type 4 and five for the other types
      // that reach it.
      int target = (this.keyPadType == 4 ? 2 : 5) + length;
      ArrayList<Integer> list = new ArrayList<>();

      try {
         // The algorithm name is resolved at run time. If it is unknown, nothing has been inserted
         // yet, an empty list is saved, and the next initReArrange finds it empty and draws again.
         SecureRandom random = SecureRandom.getInstance(StringDecoder.decode(""));
         switch (this.keyPadType) {
         case 5:
         case 6:
         case 7:
         case 8: {
            int first = random.nextInt(11);
            this.keyText.insert(first, ' ');
            list.add(Integer.valueOf(first));
            int second = random.nextInt(11);
            // Each position is relative to the string that already holds the earlier spaces. For
            // example, first 3 puts a space at 3; second 4 is inserted at 15, column 4 of row 1.
            // Only the column offset goes into the list, and applyDummyIndexes adds the row base
            // back.
            this.keyText.insert(second + 11, ' ');
            list.add(Integer.valueOf(second));
            int third = random.nextInt(10);
            this.keyText.insert(third + 22, ' ');
            list.add(Integer.valueOf(third));
            int fourth = random.nextInt(11);
            // The third and fourth dummies both land in the row 2 range, giving row 2 two dummies.
            // The fifth is limited to columns 0 to 7 of row 3, inserted after offset 33.
            this.keyText.insert(fourth + 22, ' ');
            list.add(Integer.valueOf(fourth));
            int fifth = random.nextInt(8);
            this.keyText.insert(fifth + 33, ' ');
            list.add(Integer.valueOf(fifth));
            break;
         }
         case 9: {
            int first = random.nextInt(10);
            this.keyText.insert(first, ' ');
            list.add(Integer.valueOf(first));
            int second = random.nextInt(10);
            this.keyText.insert(second, ' ');
            list.add(Integer.valueOf(second));
            int third = random.nextInt(10);
            this.keyText.insert(third + 11, ' ');
            list.add(Integer.valueOf(third));
            int fourth = random.nextInt(10);
            this.keyText.insert(fourth + 22, ' ');
            list.add(Integer.valueOf(fourth));
            int fifth = random.nextInt(8);
            this.keyText.insert(fifth + 22, ' ');
            list.add(Integer.valueOf(fifth));
            // After the five spaces, type 9 appends a fixed decoded string to keyText.
            this.keyText.append(StringDecoder.decode(""));
            break;
         }
         default:
            // For example, type 4 with 10 characters has target 12: the first insert picks from 0
            // to 10 and the length becomes 11, the second picks from 0 to 11 and the length
            // becomes 12, and the loop ends.
            while (length < target) {
               DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(length).append(StringDecoder.decode("")).append(target).toString());
               int position = random.nextInt(length + 1);
               this.keyText.insert(position, ' ');
               list.add(Integer.valueOf(position));
               int newLength = this.keyText.length();
               if (length < newLength) {
                  length = newLength;
               }
            }
            break;
         }
      } catch (NoSuchAlgorithmException e) {
         DebugLogger.error(this.logTag, Arrays.toString(e.getStackTrace()));
      }

      DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(Arrays.toString(list.toArray())).toString());
      // Saved to the same list group that initReArrange reads back for this type.
      if (!ContextUtils.isRestricted(this.context)) {
         int type = this.keyPadType;
         if (type != 6 && type != 5 && type != 8 && type != 7) {
            if (type == 2 || type == 3 || type == 9) {
               Utils.saveDummySymbolIndexList(this.context, list, this.dummyChars.length());
               return;
            }

            Utils.saveDummyNumberIndexList(this.context, list);
         } else {
            Utils.saveDummyTextIndexList(this.context, list);
         }
      }
   }

   /**
    * Reinserts saved dummy positions into keyText. Type 4 replays the inserts in saved order.
    * Types 5 to 8 read the first five entries and add the row bases back: saved 3, 4, 2, 7, 5
    * become positions 3, 15, 24, 29 and 38. Type 9 appends the same string generateDummyLayout
    * adds, then inserts each position. Other types only log, leaving keyText without dummies.
    */
   private void applyDummyIndexes(ArrayList<Integer> list) {
      DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(Arrays.toString(list.toArray())).toString());
      switch (this.keyPadType) {
      case 4:
         for (Integer index : list) {
            int position = index;
            this.keyText.insert(position, ' ');
         }
         break;
      case 5:
      case 6:
      case 7:
      case 8: {
         // A list shorter than five entries makes list.get throw IndexOutOfBoundsException, which
         // this method does not catch.
         Integer firstIndex = list.get(0);
         int first = firstIndex;
         this.keyText.insert(first, ' ');
         list.add(firstIndex);
         DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(first).toString());
         int second = list.get(1) % 11;
         this.keyText.insert(second + 11, ' ');
         list.add(Integer.valueOf(second));
         DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(second).toString());
         int third = list.get(2) % 22;
         this.keyText.insert(third + 22, ' ');
         list.add(Integer.valueOf(third));
         DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(third).toString());
         int fourth = list.get(3) % 22;
         this.keyText.insert(fourth + 22, ' ');
         list.add(Integer.valueOf(fourth));
         DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(fourth).toString());
         int fifth = list.get(4) % 34;
         this.keyText.insert(fifth + 33, ' ');
         list.add(Integer.valueOf(fifth));
         DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(fifth).toString());
         break;
      }
      case 9:
         this.keyText.append(StringDecoder.decode(""));
         for (Integer index : list) {
            int position = index;
            Log.d(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(position).toString());
            Log.d(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(this.keyText.length()).toString());
            this.keyText.insert(position, ' ');
         }
         break;
      default:
         DebugLogger.debug(this.logTag, StringDecoder.decode(""));
         break;
      }

      DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append((Object) this.keyText).toString());
   }

   /**
    * Creates or reuses every button. Rows 0 to 3 (0 to 2 for type 4) each take one keyText
    * character per column: a space becomes a dummy, any other character a real key, and row 3 of
    * the 11-column layout gets function keys at columns 0 and 8. The function row is then filled
    * from functionKeys, starting after the entries row 3 consumed. An unsupported screen shows a
    * toast and returns before any key exists.
    */
   public void createKeyboardLayout(String[] prefixes) {
      DebugLogger.debug(this.logTag, StringDecoder.decode(""));
      boolean supported = this.isScreenSupported();
      Integer one = 1;
      if (!supported) {
         Toast.makeText(this.context, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
         return;
      }

      int[] randomDigits = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
      Rect rect = new Rect();
      if (this.randomizeLayout && this.keyPadType == 4) {
         // Shuffle the digits 0-9 without repetition.
         SecureRandomSource random = SecureRandomSource.getInstance();
         // Each draw is compared with all ten slots. A repeat decrements i so the same slot is
         // drawn again, and only a draw that reaches j == 9 without a match is stored. For
         // example, with 4 and 7 already placed, drawing 4 matches at j == 0 and is retried.
         for (int i = 0; i < 10; ++i) {
            int digit = random.nextInt(10);
            for (int j = 0; j < 10; ++j) {
               if (randomDigits[j] == digit) {
                  --i;
                  break;
               }

               if (j == 9) {
                  randomDigits[i] = digit;
               }
            }
         }
      }

      // Picks the function-key table. A custom layout uses keyMapSpare, the special map is built
      // in insertion order with image numbers as keys and key codes as values, and otherwise
      // keyMapDefault is used. Types 4 and 9 then override this below with their own tables.
      int[][] functionKeys;
      if (this.isCustomLayout) {
         functionKeys = keyMapSpare;
      } else if (this.useSpecialLayoutMap) {
         LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
         map.put(one, -6);
         map.put(0, -8);
         map.put(2, -2);
         map.put(3, -1);
         map.put(4, -4);
         map.put(9, -10);
         map.put(5, -5);
         functionKeys = Utils.convertMapToArray(map);
      } else {
         functionKeys = keyMapDefault;
      }

      // Type 4 uses four columns, or three when layoutType is 2; every other type uses eleven.
      int columns;
      if (this.keyPadType == 4) {
         columns = this.viewData.layoutType == 2 ? 3 : 4;
         functionKeys = this.isCustomLayout ? keyMap4Custom : this.showNumberKeyLabels ? keyMap4Alt : keyMap4Default;
      } else {
         if (this.keyPadType == 9) {
            if (this.isCustomLayout) {
               functionKeys = keyMap9Alt;
            } else if (this.useSpecialLayoutMap) {
               LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
               map.put(one, -6);
               map.put(0, -8);
               map.put(7, -3);
               map.put(3, -1);
               map.put(4, -4);
               map.put(9, -10);
               map.put(5, -5);
               functionKeys = Utils.convertMapToArray(map);
            } else {
               functionKeys = keyMap9Default;
            }
         }

         columns = 11;
      }

      // Number of real characters for this type. Characters beyond it create no new key.
      int keyCount = this.getKeyCountForType(this.keyPadType);
      // Must precede setKeyImage, which reads the background ids for real keys.
      this.resolveResourceIds();
      // Restarts dummy image numbering at 0 for each build.
      this.dummyCounter = 0;
      String imageName = null;
      int functionIndex = 0;
      int textPos = 0;
      int keyPos = 0;

      // Type 4 stops after row 2, so its keypad has three character rows.
      for (int row = 0; row < 4 && (this.keyPadType != 4 || row != 3); ++row) {
         int rowId = this.resources.getIdentifier(rowIdNames[row], StringDecoder.decode(""), this.packageName);
         this.rowLayouts[row] = (LinearLayout) this.findViewById(rowId);
         // Removing the row background leaves only the key images and their own backgrounds
         // visible.
         this.rowLayouts[row].setBackground(null);
         int column = 0;

         while (column < columns) {
            // params sizes function keys and keyParams sizes character and dummy keys.
            // setKeyMargins fills in the margins of both.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.setKeyMargins(row, column, params, keyParams);
            // Column 0 adds a function key and then still consumes a character in the same pass,
            // so row 3 holds two buttons for that column. Column 8 adds a function key and ends
            // the row, so row 3 carries characters only in columns 0 to 7.
            if (row == 3 && (column == 0 || column == 8)) {
               if (column == 0) {
                  if (this.keyButtons[this.currentKeyIndex] == null) {
                     this.keyButtons[this.currentKeyIndex] = new KeypadButton(this.context, keyMapDefault[0][1]);
                  }

                  // Types 6 and 8 choose the image by useLongLabels and the spoken description by
                  // spokenDummy; the other types use one fixed name and description.
                  if (this.keyPadType != 6 && this.keyPadType != 8) {
                     imageName = new StringBuilder().insert(0, prefixes[prefixRow]).append(StringDecoder.decode("")).toString();
                     this.keyButtons[this.currentKeyIndex].setContentDescription(StringDecoder.decode(""));
                  } else {
                     if (this.spokenDummy) {
                        this.keyButtons[this.currentKeyIndex].setContentDescription(StringDecoder.decode(""));
                        DebugLogger.debug(this.logTag, StringDecoder.decode(""));
                     } else {
                        this.keyButtons[this.currentKeyIndex].setContentDescription(StringDecoder.decode(""));
                        DebugLogger.debug(this.logTag, StringDecoder.decode(""));
                     }

                     imageName = !this.useLongLabels
                           ? new StringBuilder().insert(0, prefixes[prefixRow]).append(StringDecoder.decode("")).toString()
                           : new StringBuilder().insert(0, prefixes[prefixRow]).append(StringDecoder.decode("")).toString();
                  }
               } else if (column == 8) {
                  if (this.keyButtons[this.currentKeyIndex] == null) {
                     this.keyButtons[this.currentKeyIndex] = new KeypadButton(this.context, keyMapDefault[1][1]);
                  }

                  imageName = new StringBuilder().insert(0, prefixes[prefixRow]).append(keyMapDefault[1][0]).toString();
               }

               // setKeyImage returns the image's intrinsic size. The width is scaled and then
               // snapped to the key grid, so a wide function key ends on a key edge: with edges
               // 93, 192 and 291, a scaled width of 150 becomes 192.
               rect = this.setKeyImage(this.keyButtons[this.currentKeyIndex], imageName, new StringBuilder().insert(0, imageName).append(StringDecoder.decode("")).toString());
               this.keyButtons[this.currentKeyIndex].setOnClickListener(this);
               params.width = this.snapToKeyGrid(Math.round(rect.right * this.scaleRate));
               params.height = Math.round(rect.bottom * this.scaleRate);
               this.keyButtons[this.currentKeyIndex].setLayoutParams(params);
               this.keyButtons[this.currentKeyIndex].setFocusable(false);
               this.rowLayouts[row].addView(this.keyButtons[this.currentKeyIndex]);
               if (this.silentKeys) {
                  this.keyButtons[this.currentKeyIndex].setSoundEffectsEnabled(false);
               }

               // Two function keys were taken from the table, so functionIndex is 2 when the
               // function row starts.
               if (column == 8) {
                  if (this.spokenFeedback) {
                     this.keyButtons[this.currentKeyIndex].setContentDescription(StringDecoder.decode(""));
                  } else {
                     this.keyButtons[this.currentKeyIndex].setContentDescription(StringDecoder.decode(""));
                  }

                  ++functionIndex;
                  ++this.currentKeyIndex;
                  break;
               }

               // Kept for KeyInfoAddList, which checks whether this key spans one slot or two.
               this.functionKeyWidth = Math.round((rect.right - rect.left) * this.scaleRate);
               ++functionIndex;
               ++this.currentKeyIndex;
            }

            // A short keyText ends the row early; the remaining rows may then get no characters.
            if (textPos >= this.keyText.length()) {
               break;
            }

            char ch = this.keyText.charAt(textPos);
            ++textPos;
            // A dummy gets a touch listener but no click listener, and an empty description.
            if (ch == ' ') {
               if (this.keyButtons[this.currentKeyIndex] == null) {
                  this.keyButtons[this.currentKeyIndex] = new KeypadButton(this.context, -9);
               }

               if (this.keyPadType == 4) {
                  if (this.numberedDummyImages) {
                     imageName = new StringBuilder().insert(0, dummyImageKeypad4).append(StringDecoder.decode("")).append(this.dummyCounter++).toString();
                  } else {
                     imageName = dummyImageKeypad4;
                  }
               } else if (this.numberedDummyImages) {
                  imageName = new StringBuilder().insert(0, dummyImage).append(StringDecoder.decode("")).append(this.dummyCounter++).toString();
               } else {
                  imageName = dummyImage;
               }

               rect = this.setKeyImage(this.keyButtons[this.currentKeyIndex], imageName, imageName);
               this.keyButtons[this.currentKeyIndex].setOnTouchListener(this);
               keyParams.width = this.snapToKeyGrid(Math.round(rect.right * this.scaleRate));
               keyParams.height = Math.round(rect.bottom * this.scaleRate);
               this.keyButtons[this.currentKeyIndex].setContentDescription("");
               this.rowLayouts[row].addView(this.keyButtons[this.currentKeyIndex]);
            } else if (keyCount > keyPos) {
               char c = (char) TransKeyCipher.DEC_WORD(ch);
               if (Character.isLowerCase(c)) {
                  imageName = new StringBuilder().insert(0, prefixes[prefixLower]).append(c - 97).toString();
               } else if (Character.isUpperCase(c)) {
                  imageName = new StringBuilder().insert(0, prefixes[prefixUpper]).append(c - 65).toString();
               } else if (Character.isDigit(c)) {
                  if (this.keyPadType == 4) {
                     imageName = this.randomizeLayout
                           ? new StringBuilder().insert(0, prefixes[prefixDigit4]).append(randomDigits[keyPos]).toString()
                           : new StringBuilder().insert(0, prefixes[prefixDigit4]).append(keyPos).toString();
                     DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(keyPos).toString());
                  } else {
                     imageName = new StringBuilder().insert(0, prefixes[prefixDigit]).append(keyPos).toString();
                  }
               } else if (!Character.isSpace(c)) {
                  if (keyPos >= 10 && keyPos < 21) {
                     imageName = new StringBuilder().insert(0, prefixes[prefixDigit]).append(keyPos).toString();
                  } else {
                     int symbolPos = keyPos >= 21 ? keyPos - 11 : keyPos;
                     imageName = new StringBuilder().insert(0, prefixes[prefixSymbol]).append(symbolPos).toString();
                  }
               }

               // The key code is the key's position among real keys, or the shuffled digit on a
               // randomized type 4. A reused button keeps the code it got when first created.
               if (this.keyButtons[this.currentKeyIndex] == null) {
                  if (this.randomizeLayout && this.keyPadType == 4) {
                     this.keyButtons[this.currentKeyIndex] = new KeypadButton(this.context, randomDigits[keyPos]);
                  } else {
                     this.keyButtons[this.currentKeyIndex] = new KeypadButton(this.context, keyPos);
                  }
               }

               // For type 9, characters listed in dummyChars become dummies. The image switches to
               // dummyImage, the row count is chosen by code range (up to 8 row 0, 9 to 18 row 1,
               // 19 to 27 row 2, 28 to 31 row 3; higher codes are not counted), and the code is
               // set to -9.
               if (!this.isSymbolChar(c)) {
                  this.keyButtons[this.currentKeyIndex].setClickable(true);
                  this.keyButtons[this.currentKeyIndex].setOnTouchListener(this);
                  this.keyButtons[this.currentKeyIndex].setOnClickListener(this);
               } else {
                  imageName = dummyImage;
                  if (this.keyButtons[this.currentKeyIndex].keyCode <= 8) {
                     ++this.rowKeyCounts[0];
                  } else if (this.keyButtons[this.currentKeyIndex].keyCode <= 18) {
                     ++this.rowKeyCounts[1];
                  } else if (this.keyButtons[this.currentKeyIndex].keyCode <= 27) {
                     ++this.rowKeyCounts[2];
                  } else if (this.keyButtons[this.currentKeyIndex].keyCode <= 31) {
                     ++this.rowKeyCounts[3];
                  }

                  this.keyButtons[this.currentKeyIndex].keyCode = -9;
               }

               // With spoken feedback, a randomized type 4 key is read as its shuffled digit plus
               // 1, with 10 wrapping to 0. So a shuffled digit of 9 is read as "0" and 0 as "1".
               if (this.keyButtons[this.currentKeyIndex].keyCode != -9) {
                  if (this.spokenFeedback) {
                     String description;
                     if (this.randomizeLayout && this.keyPadType == 4) {
                        int digit = randomDigits[keyPos] + 1;
                        if (digit == 10) {
                           digit = 0;
                        }

                        description = this.toDescription(String.valueOf(digit));
                     } else {
                        description = this.toDescription(String.valueOf(c));
                     }

                     this.keyButtons[this.currentKeyIndex].setContentDescription(description);
                  } else {
                     this.keyButtons[this.currentKeyIndex].setContentDescription(StringDecoder.decode(""));
                  }
               }

               // A symbol dummy is also registered, under its original character and the dummy
               // image, so hit-testing can still find it.
               rect = this.setKeyImage(this.keyButtons[this.currentKeyIndex], imageName, new StringBuilder().insert(0, imageName).append(StringDecoder.decode("")).toString());
               this.rowLayouts[row].addView(this.keyButtons[this.currentKeyIndex]);
               this.keyChars[this.charIndex] = c;
               this.keyImageNames[this.charIndex] = imageName;
               this.KeyInfoAddList(this.keyButtons[this.currentKeyIndex], c, imageName, row, column);
               ++keyPos;
               ++this.charIndex;
            }

            // Applied to whichever button sits in the current slot, dummy or real. layoutType 2
            // uses the unscaled image size.
            keyParams.width = this.snapToKeyGrid(Math.round(rect.right * this.scaleRate));
            keyParams.height = Math.round(rect.bottom * this.scaleRate);
            if (this.viewData.layoutType == 2) {
               keyParams.width = rect.width();
               keyParams.height = rect.height();
            }

            this.keyButtons[this.currentKeyIndex].setLayoutParams(keyParams);
            this.keyButtons[this.currentKeyIndex].setFocusable(false);
            KeypadButton key = this.keyButtons[this.currentKeyIndex];
            if (key != null && this.silentKeys) {
               key.setSoundEffectsEnabled(false);
            }

            // The column and the slot advance once per character consumed, including dummies.
            ++column;
            ++this.currentKeyIndex;
         }
      }

      // The outer array is cloned, so replacing entry 2 with {3, -1} leaves the static type 4
      // table unchanged for later builds.
      if (this.keyPadType == 4 && this.fixRow2) {
         functionKeys = functionKeys.clone();
         functionKeys[2] = new int[]{3, -1};
      }

      // The function row is looked up by the fifth row name and filled from functionIndex onward.
      int bottomRowId = this.resources.getIdentifier(rowIdNames[4], StringDecoder.decode(""), this.packageName);
      this.rowLayouts[4] = (LinearLayout) this.findViewById(bottomRowId);
      this.rowLayouts[4].setBackground(null);
      int added = 0;

      while (functionIndex < functionKeys.length) {
         // Skips one entry with code -10 when resolutionCode is 8 and galaxyTabSupport is 1, or
         // when showSpecialKeys (type 4) or showDummyKeys (other types) is false. The entry that
         // follows is handled in the same pass.
         if (functionKeys[functionIndex][1] == -10 && (this.deviceInfo.resolutionCode == 8 && galaxyTabSupport == 1
               || (this.keyPadType == 4 ? !this.showSpecialKeys : !this.showDummyKeys))) {
            ++functionIndex;
         }

         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         if (this.keyPadType != 4) {
            params.topMargin = this.keyMarginY;
            params.bottomMargin = this.keyMarginY;
         } else {
            params.topMargin = this.keypad4Gap;
            params.bottomMargin = this.keypad4Gap;
         }

         // Only keys after the first get a left margin, so the row starts flush with its padding.
         if (added > 0) {
            if (this.keyPadType == 4) {
               params.leftMargin = this.keypad4Gap;
            } else {
               params.leftMargin = this.keyLeftMargin;
            }
         }

         ++added;
         params.rightMargin = 0;
         int[] entry = functionKeys[functionIndex];
         // This rewrites element 0 of the table's own entry, so the change persists for later
         // builds that read the same table.
         if (entry[0] == 11 && this.extraKeySpan > 0) {
            entry[0] = 12;
         }

         // Image names come from the row prefix plus the table's image number. For type 4, the
         // delete key (-8) gets a variant name when showSpecialKeys is set, resolutionCode is 1 or
         // more, and the code 8 with galaxyTabSupport 1 case does not hold. Other types pick
         // variants for the space key (-4) and for certain names by resolution, custom layout and
         // showDummyKeys.
         int resolution = this.deviceInfo.resolutionCode;
         if (this.keyPadType == 4) {
            if (!this.isCustomLayout) {
               imageName = new StringBuilder().insert(0, prefixes[prefixRow4]).append(functionKeys[functionIndex][0]).toString();
               if (functionKeys[functionIndex][1] == -8 && (resolution >= 8 || resolution >= 1
                     || resolution >= 2 || resolution >= 3 || resolution >= 4
                     || resolution >= 5 || resolution >= 11 || resolution >= 6)
                     && this.showSpecialKeys && (resolution != 8 || galaxyTabSupport != 1)) {
                  imageName = new StringBuilder().insert(0, prefixes[prefixRow4]).append(functionKeys[functionIndex][0])
                        .append(StringDecoder.decode("")).toString();
               }
            }
         } else if (entry[1] == -4 && resolution >= 8) {
            if (resolution == 8 && galaxyTabSupport == 1) {
               imageName = this.isCustomLayout
                     ? new StringBuilder().insert(0, prefixes[prefixRow]).append(functionKeys[functionIndex][0]).append(StringDecoder.decode("")).toString()
                     : new StringBuilder().insert(0, prefixes[prefixRow]).append(functionKeys[functionIndex][0]).toString();
            } else if (this.isCustomLayout) {
               imageName = new StringBuilder().insert(0, prefixes[prefixRow]).append(functionKeys[functionIndex][0]).append(StringDecoder.decode("")).toString();
            } else {
               imageName = this.showDummyKeys
                     ? new StringBuilder().insert(0, prefixes[prefixRow]).append(functionKeys[functionIndex][0]).append(StringDecoder.decode("")).toString()
                     : new StringBuilder().insert(0, prefixes[prefixRow]).append(functionKeys[functionIndex][0]).toString();
            }
         } else if (resolution < 8) {
            imageName = new StringBuilder().insert(0, prefixes[prefixRow]).append(functionKeys[functionIndex][0]).toString();
            if (imageName.equals(StringDecoder.decode(""))) {
               if (this.isCustomLayout) {
                  imageName = new StringBuilder().insert(0, prefixes[prefixRow]).append(functionKeys[functionIndex][0]).append(StringDecoder.decode("")).toString();
               } else {
                  imageName = this.showDummyKeys
                        ? new StringBuilder().insert(0, prefixes[prefixRow]).append(functionKeys[functionIndex][0]).append(StringDecoder.decode("")).toString()
                        : new StringBuilder().insert(0, prefixes[prefixRow]).append(functionKeys[functionIndex][0]).toString();
               }
            }
         } else {
            imageName = new StringBuilder().insert(0, prefixes[prefixRow]).append(functionKeys[functionIndex][0]).toString();
            if (imageName.equals(StringDecoder.decode("")) && this.isCustomLayout) {
               imageName = new StringBuilder().insert(0, imageName).append(StringDecoder.decode("")).toString();
            }
         }

         // A new button takes its code from the table; a reused one keeps its earlier code.
         if (this.keyButtons[this.currentKeyIndex] == null) {
            this.keyButtons[this.currentKeyIndex] = new KeypadButton(this.context, functionKeys[functionIndex][1]);
         }

         assert imageName != null;
         if (this.useCustomDummyComplete && imageName.endsWith(StringDecoder.decode(""))) {
            imageName = new StringBuilder().insert(0, imageName).append(StringDecoder.decode("")).toString();
         }

         // The styled name is used only when a drawable with that name exists; otherwise the
         // unstyled name is kept.
         String resolvedName = this.resolveImageName(imageName);
         if (this.resources.getIdentifier(resolvedName, StringDecoder.decode(""), this.packageName) != 0) {
            imageName = resolvedName;
         }

         // Names with a certain suffix get no click listener, so those keys do not deliver clicks
         // through onClick.
         Rect keyRect = this.setKeyImage(this.keyButtons[this.currentKeyIndex], imageName, new StringBuilder().insert(0, imageName).append(StringDecoder.decode("")).toString());
         if (!imageName.endsWith(StringDecoder.decode(""))) {
            this.keyButtons[this.currentKeyIndex].setOnClickListener(this);
         }

         params.width = this.snapToKeyGrid(Math.round(keyRect.right * this.scaleRate));
         params.height = Math.round(keyRect.bottom * this.scaleRate);
         if (this.viewData.layoutType == 2) {
            params.width = keyRect.width();
            params.height = keyRect.height();
         }

         this.keyButtons[this.currentKeyIndex].setLayoutParams(params);
         this.keyButtons[this.currentKeyIndex].setFocusable(false);
         // Sets spoken descriptions and records the key with code -5 as completeKey.
         this.keyButtons[this.currentKeyIndex] = this.applyAccessibility(this.keyButtons[this.currentKeyIndex]);
         // A custom layout creates keys with codes -5, -10 and -8 but does not add them to the
         // function row.
         if (this.isCustomLayout) {
            if (this.keyButtons[this.currentKeyIndex].keyCode != -5 && this.keyButtons[this.currentKeyIndex].keyCode != -10
                  && this.keyButtons[this.currentKeyIndex].keyCode != -8) {
               this.rowLayouts[4].addView(this.keyButtons[this.currentKeyIndex]);
            }
         } else {
            this.rowLayouts[4].addView(this.keyButtons[this.currentKeyIndex]);
         }

         // Only the delete key is made long-clickable.
         if (functionKeys[functionIndex][1] == -8) {
            this.keyButtons[this.currentKeyIndex].setLongClickable(true);
         }

         if (this.silentKeys) {
            this.keyButtons[this.currentKeyIndex].setSoundEffectsEnabled(false);
         }

         ++functionIndex;
         ++this.currentKeyIndex;
      }
   }

   public void createKeyboardLayout() {
      this.createKeyboardLayout(keyPrefixes);
   }

   /**
    * Character rows only. Top margins add rowGap in portrait, and row 0 character keys also get
    * topPadding. Column 0 gets a left gap only in row 3 of the 11-column layout. Later columns use
    * keyGap, or keypad4Gap for type 4, and function keys use keyLeftMargin. In portrait, row 3
    * gets rowBottomMargin below it.
    */
   protected void setKeyMargins(int row, int column, LinearLayout.LayoutParams params, LinearLayout.LayoutParams keyParams) {
      if (this.deviceInfo.isPortraitMode()) {
         keyParams.topMargin = this.keyMarginY + this.rowGap;
         params.topMargin = this.keyMarginY + this.rowGap;
      } else {
         keyParams.topMargin = this.keyMarginY;
         params.topMargin = this.keyMarginY;
      }

      params.bottomMargin = 0;
      keyParams.bottomMargin = 0;
      keyParams.rightMargin = 0;
      if (row == 0) {
         keyParams.topMargin += this.topPadding;
      }

      if (column == 0) {
         if (row == 3 && this.keyPadType != 4) {
            keyParams.leftMargin = this.keyGap;
         }
      } else {
         params.leftMargin = this.keyLeftMargin;
         if (this.keyPadType == 4) {
            keyParams.leftMargin = this.keypad4Gap;
            if (this.isCustomLayout && row == 2) {
               // The fixed 15 pixels apply to character keys of row 2 in a custom type 4 layout
               // only.
               keyParams.bottomMargin = 15;
            }
         } else {
            keyParams.leftMargin = this.keyGap;
         }
      }

      if (row == 3 && this.deviceInfo.isPortraitMode() && this.screenHeight != 0 && this.screenWidth != 0) {
         DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(this.rowBottomMargin).toString());
         keyParams.bottomMargin = this.rowBottomMargin;
         params.bottomMargin = this.rowBottomMargin;
      }
   }

   /**
    * Unknown types give 0, so createKeyboardLayout makes no real character keys for them.
    */
   protected int getKeyCountForType(int keyPadType) {
      switch (keyPadType) {
      case 4:
         return codes4.length;
      case 5:
         return codes5.length;
      case 6:
         return codes6.length;
      case 7:
         return codes7.length;
      case 8:
         return codes8.length;
      case 9:
         return codes9.length;
      default:
         return 0;
      }
   }

   /**
    * With the default galaxyTabSupport of 2 every screen passes. deviceType 3 fails for 0 or 1.
    * Screens of 1024x600, 600x1024, 800x600 and 600x800 fail for 0 only, so 1024x600 with 1
    * passes.
    */
   private boolean isScreenSupported() {
      if (this.deviceInfo.deviceType == 3) {
         int support = SecureKeypad.galaxyTabSupport;
         if (support == 0 || support == 1) {
            return false;
         }
      }

      int width = this.screenWidth;
      if (width == 1024 && this.screenHeight == 600 || width == 600 && this.screenHeight == 1024
            || width == 800 && this.screenHeight == 600 || width == 600 && this.screenHeight == 800) {
         return SecureKeypad.galaxyTabSupport != 0;
      }

      return true;
   }

   /**
    * Sets a spoken description by key code and returns the same button. For code -5 it also
    * records completeKey and, when useCustomDummyComplete is set, either hides the key from
    * accessibility (no label given) or installs CompleteLabelAccessibilityDelegate. Without spoken
    * feedback, codes outside the handled set get one common description.
    */
   protected KeypadButton applyAccessibility(KeypadButton key) {
      if (key.keyCode == -1) {
         key.setContentDescription(StringDecoder.decode(""));
      } else if (key.keyCode == -2) {
         key.setContentDescription(StringDecoder.decode(""));
      } else if (key.keyCode == -3) {
         key.setContentDescription(StringDecoder.decode(""));
      } else if (key.keyCode == -5) {
         if (this.useDummyPrefix) {
            key.setContentDescription(StringDecoder.decode(""));
         } else {
            key.setContentDescription(StringDecoder.decode(""));
         }

         if (this.useCustomDummyComplete) {
            if (this.customDummyCompleteLabel == null) {
               // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO. The call targets the button in the
               // current slot, which createKeyboardLayout passes in as key.
               ViewCompat.setImportantForAccessibility(this.keyButtons[this.currentKeyIndex], 2);
            } else {
               ViewCompat.setAccessibilityDelegate(key, new CompleteLabelAccessibilityDelegate(this));
            }
         }

         this.completeKey = key;
      } else if (key.keyCode == -10) {
         key.setContentDescription(StringDecoder.decode(""));
      } else if (key.keyCode == -8) {
         key.setContentDescription(StringDecoder.decode(""));
      } else if (key.keyCode == -4) {
         key.setContentDescription(StringDecoder.decode(""));
      }

      // With spoken feedback on a custom layout, codes -1, -2 and -3 get their own descriptions in
      // place of the ones set above.
      if (this.spokenFeedback) {
         if (this.isCustomLayout) {
            if (key.keyCode == -1) {
               key.setContentDescription(StringDecoder.decode(""));
               return key;
            }

            if (this.keyButtons[this.currentKeyIndex].keyCode == -2) {
               key.setContentDescription(StringDecoder.decode(""));
               return key;
            }

            if (this.keyButtons[this.currentKeyIndex].keyCode == -3) {
               key.setContentDescription(StringDecoder.decode(""));
               return key;
            }
         }
      } else if (key.keyCode != -1 && key.keyCode != -2 && key.keyCode != -3 && key.keyCode != -5
            && key.keyCode != -10 && key.keyCode != -8) {
         key.setContentDescription(StringDecoder.decode(""));
      }

      return key;
   }

   /**
    * Shows a toast under the conditions where isScreenSupported returns false; on any other screen
    * it has no effect.
    */
   public void SetCompleteButton(boolean visible) {
      if (this.deviceInfo.deviceType == 3) {
         int support = SecureKeypad.galaxyTabSupport;
         if (support == 0 || support == 1) {
            Toast.makeText(this.context, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
            return;
         }
      }

      int width = this.screenWidth;
      if ((width == 1024 && this.screenHeight == 600 || width == 600 && this.screenHeight == 1024
            || width == 800 && this.screenHeight == 600 || width == 600 && this.screenHeight == 800)
            && SecureKeypad.galaxyTabSupport == 0) {
         Toast.makeText(this.context, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Optionally appends a suffix when useDummyPrefix is set. Then, for the listed image names
    * only, labelStyle 1 to 14 appends a style suffix; style 1 reaches the same return as unmatched
    * names. Any other style leaves the name unchanged.
    */
   protected String resolveImageName(String name) {
      if (this.useDummyPrefix && name.contains(StringDecoder.decode("")) && name.endsWith(StringDecoder.decode(""))) {
         name = new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
      }

      if (name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))
            || name.equals(StringDecoder.decode(""))) {
         switch (this.labelStyle) {
         case 1:
            name = new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
            break;
         case 2:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 3:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 4:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 5:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 6:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 7:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 8:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 9:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 10:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 11:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 12:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 13:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         case 14:
            return new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
         default:
            break;
         }
      }

      return name;
   }

   public int getKeypadType() {
      return this.keyPadType;
   }

   /**
    * Computes a key's on-screen rectangle, stores it on the button with setKeyInfo, and registers
    * the button in keyInfoMap under code. A width or height of 0 is measured from the image,
    * scaled like the key itself. left is leftPadding plus position times (width + gap). For width
    * 90, gap 6, padding 10 and position 3 that is 298.
    */
   public void KeyInfoAddList(KeypadButton key, int code, String imageName, int row, int column, int width, int height) {
      boolean smallTablet = this.isSmallTablet();
      int offsetY = 0;
      String name;
      if (smallTablet) {
         name = new StringBuilder().insert(0, imageName).append(StringDecoder.decode("")).toString();
      } else {
         name = imageName;
      }

      // A missing image makes getImageSize return an empty rectangle, giving width and height 0.
      if (width == 0 || height == 0) {
         Rect imageSize = this.getImageSize(name);
         int imageHeight = imageSize.bottom - imageSize.top;
         int imageWidth = imageSize.right - imageSize.left;
         width = this.viewData.layoutType != 2 ? Math.round(imageWidth * this.scaleRate) : imageWidth;
         if (this.keyPadType != 4) {
            float ratio = this.keyScaleX;
            height = ratio != 0.0F ? Math.round(imageHeight * this.scaleRate * ratio) : Math.round(imageHeight * this.scaleRate);
         } else {
            float ratio = this.keyScaleY;
            height = ratio != 0.0F ? Math.round(imageHeight * this.scaleRate * ratio) : Math.round(imageHeight * this.scaleRate);
         }
      }

      int position;
      // Row 3 starts one slot in because of the leading function key, or two slots when that key
      // is wider than 1.5 key widths. For example, width 90 and functionKeyWidth 140 give 140 >
      // 135, so column 2 becomes position 4.
      if (row == 3 && this.viewData.layoutType != 2) {
         float firstWidth = this.functionKeyWidth;
         position = column + 1;
         // A wide first function key takes two key slots.
         if (firstWidth > width * 1.5F) {
            position = column + 2;
         }
      } else {
         position = column;
      }

      // layoutType 2 recomputes leftPadding from a three-key width on near-square screens with a
      // width limit set: -1 puts it at the left, 1 at the right, and anything else centers it. It
      // also drops the type 4 gap and applies layoutOffsetY.
      if (this.viewData.layoutType == 2) {
         int limitWidth;
         if (this.deviceInfo.isPortraitMode()) {
            limitWidth = this.viewData.portraitWidth;
         } else {
            limitWidth = this.viewData.landscapeWidth;
         }

         if (this.keyScaleRatio <= 1.3D && limitWidth > 0 && limitWidth < this.screenWidth) {
            int align;
            if (this.deviceInfo.isPortraitMode()) {
               align = this.viewData.portraitAlign;
            } else {
               align = this.viewData.landscapeAlign;
            }

            if (align == -1) {
               this.leftPadding = 0;
            } else if (align == 1) {
               this.leftPadding = this.screenWidth - Math.round(width) * 3;
            } else {
               this.leftPadding = (this.screenWidth - Math.round(width) * 3) / 2;
            }
         } else {
            this.leftPadding = 0;
         }

         this.keypad4Gap = 0;
         offsetY = this.layoutOffsetY;
      }

      int x;
      int gap;
      if (this.keyPadType == 4) {
         x = this.leftPadding + width * position;
         gap = this.keypad4Gap;
      } else {
         x = this.leftPadding + width * position;
         gap = this.keyGap;
      }

      int left = x + gap * position;
      int base = this.rowBase;
      int marginY = this.keyMarginY;
      // top = offset + rowBase + margin + row * (height + margin). For height 120, margin 6, row 2
      // this is 6 + 240 + 12 = 258, plus rowGap 4 * 3 = 12 in portrait, giving 270 before
      // topPadding.
      int top = offsetY + (base + marginY + height * row + marginY * row);
      if (this.deviceInfo.isPortraitMode()) {
         top += this.rowGap * (row + 1);
         if (row > 3) {
            top += this.rowBottomMargin;
         }
      }

      key.setKeyInfo(code, left, top + this.topPadding, width, height, row, position, name);
      // A second key with the same code replaces the first in the map.
      this.keyInfoMap.put(new Integer(code), key);
   }

   /**
    * Chooses scaleRate so that one row of key images plus gaps fits the keypad width. For 1080
    * pixels, density 3, 11 columns, gap 3 and image width 90: keyGap = 3 * 3 / 1.5 = 6, rate =
    * 1080 / (990 + 60) = 1.0286, the rescaled gap is 6, and centering gives (1080 - (93 * 11 +
    * 60)) / 2 = -1. Returns the screen width.
    */
   protected int computeKeyLayout() {
      int padding = this.sidePadding;
      // A negative side padding falls back to 4 before density scaling.
      if (padding < 0) {
         padding = 4;
      }

      int columns;
      if (this.keyPadType == 4) {
         columns = 4;
      } else {
         columns = 11;
      }

      int gapBase;
      // High-resolution screens (resolutionCode 9 or more) with scaled density below 2 get their
      // own base gaps. Landscape text keypads there use 12.
      if (this.deviceInfo.resolutionCode >= 9 && this.scaledDensity < 2.0D) {
         if (this.keyPadType == 4) {
            if (!this.deviceInfo.isPortrait) {
               gapBase = 3;
            } else {
               gapBase = 4;
            }
         } else if (!this.deviceInfo.isPortrait) {
            gapBase = 12;
         } else {
            gapBase = 4;
         }
      } else if (this.keyPadType == 4) {
         if (this.deviceInfo.isPortrait) {
            gapBase = 7;
         } else {
            gapBase = 4;
         }
      } else if (this.deviceInfo.isPortrait) {
         gapBase = 3;
      } else {
         gapBase = 4;
      }

      int type = this.keyPadType;
      float gapScale;
      if (type == 4) {
         gapScale = this.keyScale4;
      } else {
         gapScale = this.keyScaleDefault;
      }

      // Truncated to a whole number before use: a base of 4 with scale 1.3 gives 5.
      float gap = (int) (gapBase * gapScale);
      float density = this.scaledDensity;
      this.keyGap = (int) (gap * density / 1.5F);
      this.leftPadding = (int) (padding * density);
      int imageId = type == 4
            ? this.resources.getIdentifier(new StringBuilder().insert(0, keyPrefixes[prefixDigit4]).append(StringDecoder.decode("")).toString(), StringDecoder.decode(""), this.packageName)
            : this.resources.getIdentifier(new StringBuilder().insert(0, keyPrefixes[prefixDigit]).append(StringDecoder.decode("")).toString(), StringDecoder.decode(""), this.packageName);
      int sizeImageId = this.isSmallTablet()
            ? this.keyPadType == 4
                  ? this.resources.getIdentifier(new StringBuilder().insert(0, keyPrefixes[prefixDigit4]).append(StringDecoder.decode("")).toString(), StringDecoder.decode(""), this.packageName)
                  : this.resources.getIdentifier(new StringBuilder().insert(0, keyPrefixes[prefixDigit]).append(StringDecoder.decode("")).toString(), StringDecoder.decode(""), this.packageName)
            : imageId;
      // The width of one digit-key image stands for every key in the row.
      int imageWidth = this.resources.getDrawable(sizeImageId).getIntrinsicWidth();
      int keypadWidth = this.screenWidth;
      int resolution = this.deviceInfo.resolutionCode;
      // Some devices get a fixed keypad width: resolutionCode 2 or 3 in landscape 320, 6 in
      // landscape 800, 8 with galaxyTabSupport 1 either 480 or 800, and 11 either 748 or 1024.
      if (resolution != 2 && resolution != 3 || !this.deviceInfo.isLandscapeMode()) {
         if (resolution != 6 || !this.deviceInfo.isLandscapeMode()) {
            if (resolution != 8 || galaxyTabSupport != 1) {
               if (resolution == 11) {
                  if (this.deviceInfo.isPortraitMode()) {
                     keypadWidth = 748;
                  } else {
                     keypadWidth = 1024;
                  }
               }
            } else if (this.deviceInfo.isPortraitMode()) {
               keypadWidth = 480;
            } else {
               keypadWidth = 800;
            }
         } else {
            keypadWidth = 800;
         }
      } else {
         keypadWidth = 320;
      }

      DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(keypadWidth).toString());
      int limitWidth;
      if (this.deviceInfo.isPortraitMode()) {
         limitWidth = this.viewData.portraitWidth;
      } else {
         limitWidth = this.viewData.landscapeWidth;
      }

      int align;
      // A configured width narrower than the keypad replaces it and brings its alignment;
      // otherwise the row is centered.
      if (limitWidth > 0 && limitWidth < keypadWidth) {
         align = this.deviceInfo.isPortraitMode() ? this.viewData.portraitAlign : this.viewData.landscapeAlign;
         keypadWidth = limitWidth;
      } else {
         align = 0;
      }

      float available = keypadWidth - 0.0F - this.leftPadding * 2;
      int gaps = columns - 1;
      // gaps is one fewer than the columns, since gaps lie only between keys.
      float rate = available / (imageWidth * columns + this.keyGap * gaps);
      this.scaleRate = rate;
      int scaledGap = (int) (gap * rate * this.scaledDensity / 1.5F);
      this.keyGap = scaledGap;
      this.keyMarginY = scaledGap;
      this.keyLeftMargin = scaledGap;
      this.keypad4Gap = scaledGap;
      // Alignment is measured against screenWidth, not the narrowed width, so -1 sits at the left
      // edge, 1 at the right edge, and 0 in the middle. An odd remainder is truncated toward zero.
      if (align == -1) {
         this.leftPadding = 0;
      } else if (align == 1) {
         this.leftPadding = this.screenWidth - (Math.round(imageWidth * rate) * columns + this.keyGap * gaps);
      } else {
         this.leftPadding = (this.screenWidth - (Math.round(imageWidth * rate) * columns + this.keyGap * gaps)) / 2;
      }

      int keyWidth = Math.round(imageWidth * this.scaleRate);
      if (this.keyPositions == null) {
         this.keyPositions = new HashMap<>();
      }

      // Right edge of the n-th key in a row, used to snap key widths.
      for (int index = 0; index < columns; ++index) {
         int next = index + 1;
         this.keyPositions.put(next, Math.round(keyWidth * next + this.keyGap * index));
      }

      return this.screenWidth;
   }

   /**
    * Loads the named image and stretches its height for the keypad type. Real keys (code 0 or
    * more, not the dummy image) show it as their image over a background used for the not-pressed
    * state. Function and dummy keys use it as the not-pressed background, plus a pressed image
    * unless hidePressedImage is set. Returns the image's size, or an empty rectangle if anything
    * throws, such as a missing resource id.
    */
   public Rect setKeyImage(KeypadButton key, String name, String pressedName) {
      if (this.isSmallTablet()) {
         pressedName = new StringBuilder().insert(0, pressedName).append(StringDecoder.decode("")).toString();
         name = new StringBuilder().insert(0, name).append(StringDecoder.decode("")).toString();
      }

      int imageId = this.resources.getIdentifier(name, StringDecoder.decode(""), this.packageName);
      DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(imageId).toString());

      try {
         Drawable drawable = this.resources.getDrawable(imageId);
         int type = this.keyPadType;
         float ratioX;
         if (type != 4 && (ratioX = this.keyScaleX) != 0.0F) {
            drawable = this.scaleDrawable(drawable, ratioX);
         } else {
            float ratioY;
            if (type == 4 && (ratioY = this.keyScaleY) != 0.0F) {
               drawable = this.scaleDrawable(drawable, ratioY);
            } else {
               DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(this.keyPadType)
                     .append(StringDecoder.decode("")).append(this.keyScaleX)
                     .append(StringDecoder.decode("")).append(this.keyScaleY).toString());
            }
         }

         // Keys with only a not-pressed state entry match no state while pressed, so their
         // background is blank then.
         if (key.keyCode >= 0 && !name.equals(dummyImage)) {
            if (this.keyPadType == 4) {
               Drawable background = this.resources.getDrawable(this.idKeypad4Background);
               StateListDrawable states = new StateListDrawable();
               states.addState(new int[]{-android.R.attr.state_pressed}, background);
               key.setBackground(states);
            } else {
               // Type 4 uses its own background. Otherwise codes below 10 use the number-key
               // background except on type 9, and all others use the general key background.
               int backgroundId = this.keyPadType != 9 && key.keyCode < 10 ? this.idNumberKeyBackground : this.idKeyBackground;
               Drawable background = this.resources.getDrawable(backgroundId);
               StateListDrawable states = new StateListDrawable();
               states.addState(new int[]{-android.R.attr.state_pressed}, background);
               key.setBackground(states);
            }

            key.setImageDrawable(drawable);
         } else {
            StateListDrawable states = new StateListDrawable();
            if (drawable != null) {
               states.addState(new int[]{-android.R.attr.state_pressed}, drawable);
            }

            if (!this.hidePressedImage) {
               int pressedId = this.resources.getIdentifier(pressedName, StringDecoder.decode(""), this.packageName);
               Drawable pressed;
               if (pressedId != 0) {
                  pressed = this.resources.getDrawable(pressedId);
               } else {
                  pressed = null;
               }

               // Key code -2 gets no pressed image when hideSpaceKey is set.
               if ((!this.hideSpaceKey || key.keyCode != -2) && pressed != null) {
                  states.addState(new int[]{android.R.attr.state_pressed}, pressed);
               }
            }

            key.setBackground(states);
         }

         // With a stretch applied, the height returned is the stretched height, which the caller
         // scales again by scaleRate.
         return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      } catch (Exception e) {
         DebugLogger.error(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(e.toString()).toString());
         return new Rect(0, 0, 0, 0);
      }
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      if (this.ignoreMove && event.getAction() == MotionEvent.ACTION_MOVE) {
         return super.onInterceptTouchEvent(event);
      }

      this.touchX = (int) event.getRawX();
      this.touchY = (int) event.getRawY();
      Dlog.d(new StringBuilder().insert(0, StringDecoder.decode("")).append(this.touchX).append(StringDecoder.decode("")).append(this.touchY).toString());
      KeypadButton key = this.GetCurrentKeyInfo(this.touchX, this.touchY);
      // Mode 1 keeps only the recorded coordinates and leaves all handling to the superclass.
      if (this.interceptMode == 1) {
         return super.onInterceptTouchEvent(event);
      }

      int action = event.getAction();
      if (action != 0) {
         if (action == 1) {
            KeypadButton pressed = this.currentKey;
            // Returning false here lets the button's onClick deliver the key, while touchReleased
            // stays false.
            if (key == pressed && !this.touchKeyChangedFlag) {
               return false;
            }

            this.touchReleased = true;
            // Without ignoreMove the key under the release point is delivered; with it, the key
            // from ACTION_DOWN is delivered.
            if (!this.ignoreMove) {
               pressed = this.GetCurrentKeyInfo(this.touchX, this.touchY);
            }

            if (pressed != null) {
               this.keyListener.onKey(pressed);
            }

            this.popupCode = 0;
            this.popupPosition = 0;
            return super.onInterceptTouchEvent(event);
         }

         if (action != 2) {
            return super.onInterceptTouchEvent(event);
         }
      } else {
         // A new gesture clears the delivery flag and the changed-key flag, then falls through to
         // draw the popup for the down key.
         this.touchReleased = false;
         this.currentKey = key;
         this.touchKeyChangedFlag = false;
      }

      if (this.currentKey != key) {
         this.touchKeyChangedFlag = true;
      }

      if (key != null && key.keyCode == -9) {
         return false;
      }

      // The popup is redrawn only when the key's popup position differs from the last one drawn.
      // hidePressedImage suppresses it entirely.
      if (key != null) {
         int position = key.popupPosition;
         this.popupPosition = position;
         if (this.popupCode != position) {
            this.popupCode = position;
            if (!this.hidePressedImage) {
               this.keyListener.onDrawPopup(key);
            }
         }
      } else {
         // A finger outside every registered key clears the popup by passing null.
         this.popupCode = 0;
         this.popupPosition = 0;
         this.keyListener.onDrawPopup(null);
      }

      return super.onInterceptTouchEvent(event);
   }

   /**
    * Returns a copy of the resource image with corners rounded at a 12-pixel radius. The decoded
    * source is recycled after the rounded copy is drawn.
    */
   public static Drawable getRoundedDrawable(Resources resources, int resourceId) {
      Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
      Bitmap roundedCornerBitmap = getRoundedCornerBitmap(bitmap, 12.0F);
      BitmapDrawable drawable = new BitmapDrawable(resources, roundedCornerBitmap);
      bitmap.recycle();
      return drawable;
   }

   // Snaps a width to the nearest key edge computed in computeKeyLayout().
   protected int snapToKeyGrid(int width) {
      // Without computed edges the width is returned unchanged.
      if (this.keyPositions == null) {
         return width;
      }

      // Examines edges 1 through size - 1 and returns the first edge at or above width, or the
      // edge below when that one is strictly closer. With edges 93, 192 and 291: width 50 gives
      // 93, 120 gives 93 (27 below against 72 above), and 150 gives 192. Widths past the examined
      // edges are returned unchanged.
      for (int i = 1; i < this.keyPositions.size(); ++i) {
         if (this.keyPositions.get(i) != null && this.keyPositions.get(i) >= width) {
            if (i == 1) {
               return this.keyPositions.get(i);
            }

            int above = this.keyPositions.get(i) - width;
            int previous = i - 1;
            if (above < width - this.keyPositions.get(previous)) {
               return this.keyPositions.get(i);
            }

            return this.keyPositions.get(previous);
         }
      }

      return width;
   }

   /**
    * Maps a key's text to its spoken description through exact matches against fixed strings. Some
    * return a fixed phrase. Others return prefix + text + suffix, where only uppercase letters get
    * a prefix chosen by labelStyle 0 or not. Unmatched text is returned unchanged. An empty text
    * throws at charAt(0).
    */
   protected String toDescription(String text) {
      String prefix;
      if (!Character.isDigit(text.charAt(0))) {
         if (Character.isUpperCase(text.charAt(0))) {
            prefix = this.labelStyle == 0 ? StringDecoder.decode("") : StringDecoder.decode("");
         } else {
            Character.isLowerCase(text.charAt(0));
            prefix = "";
         }
      } else {
         prefix = "";
      }

      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }
      if (text.equals(StringDecoder.decode(""))) {
         return StringDecoder.decode("");
      }

      String described = new StringBuilder().insert(0, prefix).append(text).append(StringDecoder.decode("")).toString();
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode("")) || text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }
      if (text.equals(StringDecoder.decode(""))) {
         return new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString();
      }

      return text.equals(StringDecoder.decode(""))
            ? new StringBuilder().insert(0, described).append(StringDecoder.decode("")).toString()
            : text;
   }

   @Override
   public void onClick(View view) {
      if (this.touchReleased) {
         return;
      }

      if (this.keyListener != null) {
         boolean isKey = view instanceof KeypadButton;
         if (isKey || view == this.rowLayouts[0]) {
            KeypadButton key;
            if (isKey) {
               key = (KeypadButton) view;
            } else {
               key = this.currentKey;
               if (key == null) {
                  return;
               }
            }

            if (this.spokenFeedback) {
               AccessibilityManager manager = (AccessibilityManager) this.context.getSystemService(StringDecoder.decode(""));
               if (manager.isEnabled()) {
                  AccessibilityEvent event = AccessibilityEvent.obtain();
                  // 16384 is AccessibilityEvent.TYPE_ANNOUNCEMENT, so the description is spoken as
                  // an announcement.
                  event.setEventType(16384);
                  event.setClassName(this.getClass().getName());
                  event.setPackageName(this.context.getPackageName());
                  event.getText().add(view.getContentDescription());
                  manager.sendAccessibilityEvent(event);
               }
            }

            this.keyListener.onKey(key);
            this.popupCode = 0;
            this.popupPosition = 0;
         }
      }
   }

   public static String getVersion() {
      return "";
   }

   /**
    * Draws a rounded rectangle, then the bitmap with SRC_IN, which keeps bitmap pixels only where
    * the rectangle was painted, so the corners become transparent. The output has the source's
    * size and is a new bitmap.
    */
   public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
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
    * Returns the first registered key whose screen rectangle contains the point, edges included,
    * or null. Iteration follows HashMap order. The width is multiplied by this view's horizontal
    * scale but the height is not. Only buttons registered by KeyInfoAddList are tested.
    */
   public KeypadButton GetCurrentKeyInfo(int x, int y) {
      for (Map.Entry<Integer, Object> entry : this.keyInfoMap.entrySet()) {
         KeypadButton key = (KeypadButton) entry.getValue();
         int[] location = new int[2];
         key.getLocationOnScreen(location);
         int left = location[0];
         if (x < left || x > left + key.getWidth() * this.getScaleX()) {
            continue;
         }

         int top = location[1];
         if (y < top || y > top + key.getHeight()) {
            continue;
         }

         return key;
      }

      return null;
   }

   /**
    * Each id is 0 when its resource is missing. setKeyImage then fails to load the background,
    * catches the error and returns an empty rectangle.
    */
   protected void resolveResourceIds() {
      this.idNumberKeyBackground = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
      this.idKeyBackground = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
      this.idKeyRow = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
      this.idKeypad4Background = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
      this.idKeyboardPanel = this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.packageName);
   }

   /**
    * Returns the drawable's intrinsic size, null when no drawable is returned, or an empty
    * rectangle when loading throws.
    */
   public Rect getImageSize(String name) {
      int imageId = this.resources.getIdentifier(name, StringDecoder.decode(""), this.getContext().getPackageName());

      try {
         Drawable drawable = this.resources.getDrawable(imageId);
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
    * Scans the function row for the first button with code -4. Returns null when the row or such a
    * key is missing. Every child is cast to KeypadButton.
    */
   protected KeypadButton findSpaceKey() {
      int rowId = this.resources.getIdentifier(rowIdNames[4], StringDecoder.decode(""), this.packageName);
      DebugLogger.debug(this.logTag, new StringBuilder().insert(0, StringDecoder.decode("")).append(rowId).toString());
      LinearLayout layout = (LinearLayout) this.findViewById(rowId);
      if (layout == null) {
         return null;
      }

      int childCount = layout.getChildCount();

      for (int i = 0; i < childCount; ++i) {
         KeypadButton child = (KeypadButton) layout.getChildAt(i);
         if (child.keyCode == -4) {
            return child;
         }
      }

      return null;
   }

   /**
    * Sizes of 0 make the full method measure the key from its image.
    */
   public void KeyInfoAddList(KeypadButton key, int code, String imageName, int row, int column) {
      this.KeyInfoAddList(key, code, imageName, row, column, 0, 0);
   }

   /**
    * INVISIBLE keeps the key's space in its row, so the other keys do not shift. Nothing happens
    * when no complete key has been recorded.
    */
   protected void setCompleteKeyHidden(boolean hidden) {
      KeypadButton key = this.completeKey;
      if (key != null) {
         if (hidden) {
            key.setVisibility(View.INVISIBLE);
            return;
         }

         key.setVisibility(View.VISIBLE);
      }
   }

   /**
    * True for near-square screens (ratio 1.3 or less) in portrait with tablet images enabled.
    * Image names then get a tablet suffix in setKeyImage, KeyInfoAddList and computeKeyLayout.
    */
   protected boolean isSmallTablet() {
      return this.keyScaleRatio <= 1.3D && this.useTabletImages && this.deviceInfo.isPortraitMode();
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      return super.onTouchEvent(event);
   }

   /**
    * Returns the first registered key whose current code equals keyCode, or null. Buttons never
    * registered are not found.
    */
   protected KeypadButton findKeyByCode(int keyCode) {
      for (Map.Entry<Integer, Object> entry : this.keyInfoMap.entrySet()) {
         KeypadButton key = (KeypadButton) entry.getValue();
         if (keyCode != key.keyCode) {
            continue;
         }

         return key;
      }

      return null;
   }

   /**
    * Only keypad type 9 has symbol dummies. A null dummyChars or any other type gives false.
    */
   protected Boolean isSymbolChar(char c) {
      String chars = this.dummyChars;
      Boolean result = false;
      if (chars == null) {
         return result;
      }

      if (this.keyPadType != 9) {
         return result;
      }

      if (chars.contains(Character.toString(c))) {
         return true;
      }

      return result;
   }

   /**
    * Receives onKey and onDrawPopup. It must be set before the first touch reaches
    * onInterceptTouchEvent, which calls it directly; only onClick checks for null.
    */
   public void setKeypadActionListener(IKeypadActionListener listener) {
      this.keyListener = listener;
   }

   /**
    * Meaningful only after computeKeyLayout has run; before that it is 0.
    */
   public float getScaleRate() {
      return this.scaleRate;
   }

   public static int getGalaxyTabSupport() {
      return galaxyTabSupport;
   }

   /**
    * Keeps the width and stretches the height, so ratio 1.2 turns a 120-pixel image into 144. The
    * drawable must be a BitmapDrawable; any other kind throws ClassCastException, which
    * setKeyImage catches. Filtering is off.
    */
   private Drawable scaleDrawable(Drawable drawable, float ratio) {
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), Math.round(bitmap.getHeight() * ratio), false);
      return new BitmapDrawable(this.resources, scaled);
   }

   static {
      // The default 2 passes every check in isScreenSupported and SetCompleteButton.
      galaxyTabSupport = 2;
      rowIdNames = new String[]{StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode("")};
      dummyImageKeypad4 = "";
      dummyImage = "";
      prefixLower = 0;
      prefixUpper = 1;
      prefixDigit = 2;
      prefixSymbol = 3;
      prefixDigit4 = 4;
      prefixRow = 5;
      prefixRow4 = 6;
      keyPrefixes = new String[]{StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode("")};
      keyPrefixes2 = new String[]{StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode("")};
      keyPrefixes3 = new String[]{StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode("")};
      backgroundName = "";
      codes4 = new int[]{};
      // Lengths of the code tables for types 5 to 9 are stored in layoutSizes in that order.
      int[] counts = new int[5];
      codes5 = new int[]{};
      codes6 = new int[]{};
      codes7 = new int[]{};
      codes8 = new int[]{};
      codes9 = new int[]{};
      counts[0] = codes5.length;
      counts[1] = codes6.length;
      counts[2] = codes7.length;
      counts[3] = codes8.length;
      counts[4] = codes9.length;
      layoutSizes = counts;
      // Function-key tables of {image number, key code} pairs. Their entries can be rewritten by
      // createKeyboardLayout when extraKeySpan is set.
      keyMapDefault = new int[][]{};
      keyMap9Default = new int[][]{};
      keyMap4Default = new int[][]{};
      keyMap4Alt = new int[][]{};
      keyMapSpare = new int[][]{};
      keyMap9Alt = new int[][]{};
      keyMap4Custom = new int[0][];
   }
}
