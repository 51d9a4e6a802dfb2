/*
 * Draws a rowCount by columnCount dot grid and turns touch strokes into an ordered list of cells.
 * Each touch sample is mapped to a cell through a hit zone covering a fraction of that cell. A
 * newly hit cell is marked in drawnCells, appended to pattern and grown with a short radius
 * animation, and the listener hears each step. onDraw joins the cell centres in order, adds a
 * trailing segment to the finger while a stroke is in progress, and uses wrongColor in WRONG mode.
 * The pattern and the mode survive instance-state saving as a base64 string and an ordinal.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern lock grid (rowCount x columnCount dots). The user drags across dots; the listener hears
 * onPatternStarted (first cell), onPatternDetected (each new cell: the callers announce the last one),
 * onPatternProgress (finger up, with the whole pattern: the callers then check it) and onPatternCleared (cancel).
 */
public class PatternView extends View {

    /**
     * initCells sizes drawnCells and dotStates from these counts, so after changing them initCells
     * must run again before any drawing or touch handling.
     */
    public int rowCount = 3;
    public int columnCount = 3;
    public float dotSize;
    public float activatedDotSize;
    public float pathWidth;
    /**
     * The fraction of a cell's width and height that counts as a hit; the rest of the cell is a
     * dead band between dots.
     */
    public float hitFactor = 0.6f;
    public float cellWidth;
    public float cellHeight;
    /**
     * True from the first hit cell until finger up or cancel; it gates the trailing segment in
     * onDraw and the cleared callback.
     */
    public boolean patternInProgress;
    public boolean[][] drawnCells;
    public DotState[][] dotStates;
    public AudioManager audioManager;
    public boolean descriptionSuppressed;
    public final Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Cells in drawing order; each appears at most once, since drawnCells blocks repeats.
     */
    final ArrayList<PatternCell> pattern = new ArrayList<>();
    private DisplayMode displayMode = DisplayMode.CORRECT;
    private boolean inputEnabled = true;
    protected int dotColor = Color.GRAY;
    protected int circleColor = Color.DKGRAY;
    protected int pathColor = Color.DKGRAY;
    protected int wrongColor = Color.RED;
    private PatternListener listener;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * The last touch position, -1 until the first event; it is the end point of the trailing
     * segment.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;
    private final AccessibilityManager accessibilityManager;
    private final PatternExploreHelper exploreHelper;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by display density; for example, density 2.0 gives a 20
        // px dot and a 40 px activated dot.
        dotSize = 10 * density;
        activatedDotSize = 20 * density;
        pathWidth = 4 * density;
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        exploreHelper = new PatternExploreHelper(this, this);
        // The explore helper serves accessibility for the grid and is fed by dispatchHoverEvent
        // below.
        ViewCompat.setAccessibilityDelegate(this, exploreHelper);
        initCells();
    }

    protected void initCells() {
        drawnCells = new boolean[rowCount][columnCount];
        dotStates = new DotState[rowCount][columnCount];
        for (int r = 0; r < rowCount; r++)
            for (int c = 0; c < columnCount; c++) {
                DotState d = new DotState();
                d.row = r;
                d.column = c;
                // Every dot starts at half of dotSize, its resting radius.
                d.animatedValue = dotSize / 2;
                dotStates[r][c] = d;
            }
    }

    public void setPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDotColor(int color) { dotColor = color; invalidate(); }

    public void setCircleColor(int color) { circleColor = color; invalidate(); }

    public void setPathColor(int color) { pathColor = color; invalidate(); }

    public void setWrongColor(int color) { wrongColor = color; invalidate(); }

    public void setInputEnabled(boolean enabled) { inputEnabled = enabled; }

    public void setDisplayMode(DisplayMode mode) { displayMode = mode; invalidate(); }

    public DisplayMode getDisplayMode() { return displayMode; }

    /**
     * Returns a copy, so listeners cannot change the internal list.
     */
    public List<PatternCell> getPattern() { return new ArrayList<>(pattern); }

    public boolean isTouchExplorationEnabled() {
        return accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled();
    }

    /** Sends a prepared event (announcements of the dialog). */
    public void sendAccessibilityEvent(AccessibilityEvent event) {
        sendAccessibilityEventUnchecked(event);
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawnCells) java.util.Arrays.fill(row, false);
        displayMode = DisplayMode.CORRECT;
        patternInProgress = false;
        invalidate();
    }

    public void startRadiusAnimation(float start, float end, long duration, Interpolator interpolator, DotState state, Runnable endAction) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        // Each animation frame writes the animated value into the dot's state through the update
        // listener; an end action, when given, runs through EndActionListener.
        animator.addUpdateListener(new DotUpdateListener(this, state));
        if (endAction != null) animator.addListener(new EndActionListener(this, endAction));
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cell size is the padded area split evenly. For example, a width of 300 with no padding
        // gives 100 px cells, which puts column 1's centre at 150.
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / (float) columnCount;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / (float) rowCount;
    }

    public float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
    }

    public float getCenterYForRow(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2f;
    }

    public int getRowHit(float y) {
        // The hit band is hitFactor of the cell and is centred in it. With cellHeight 100, factor
        // 0.6 and no padding, row 0 spans 20 to 80 and row 1 spans 120 to 180, so y = 100 falls
        // between rows and returns -1.
        float hit = cellHeight * hitFactor;
        float offset = getPaddingTop() + (cellHeight - hit) / 2f;
        for (int i = 0; i < rowCount; i++) {
            float top = offset + cellHeight * i;
            if (y >= top && y <= top + hit) return i;
        }
        return -1;
    }

    public int getColumnHit(float x) {
        float hit = cellWidth * hitFactor;
        float offset = getPaddingLeft() + (cellWidth - hit) / 2f;
        for (int i = 0; i < columnCount; i++) {
            float left = offset + cellWidth * i;
            if (x >= left && x <= left + hit) return i;
        }
        return -1;
    }

    protected void addCell(int row, int column) {
        drawnCells[row][column] = true;
        PatternCell cell = PatternCell.of(row, column);
        pattern.add(cell);
        DotState d = dotStates[row][column];
        // Grows the dot from its resting radius to its activated radius in 96 ms.
        startRadiusAnimation(dotSize / 2, activatedDotSize / 2, 96L, interpolator, d, new StartAnimationRunnable(this, d));
        // The listener gets a copy of the whole pattern so far, whose last entry is the new cell.
        if (listener != null) listener.onPatternDetected(getPattern());
    }

    private void detectAndAdd(float x, float y) {
        int row = getRowHit(y);
        int column = getColumnHit(x);
        // Both axes must hit and the cell must not be drawn yet; a miss on either axis adds
        // nothing.
        if (row >= 0 && column >= 0 && !drawnCells[row][column]) addCell(row, column);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // The non-short-circuit OR makes sure both the explore helper and the normal view handling
        // see every hover event.
        return exploreHelper.dispatchHoverEvent(event) | super.dispatchHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With input disabled the view consumes no touches, so strokes made during a reset or
        // after completion are ignored.
        if (!inputEnabled || !isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from an empty pattern in CORRECT mode.
                clearPattern();
                detectAndAdd(x, y);
                if (!pattern.isEmpty()) {
                    patternInProgress = true;
                    if (listener != null) listener.onPatternStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched historical samples are tested before the current one, so cells crossed
                // between events are added in the order they were crossed.
                for (int i = 0; i < event.getHistorySize(); i++) detectAndAdd(event.getHistoricalX(i), event.getHistoricalY(i));
                detectAndAdd(x, y);
                // A stroke that began in a gap starts the pattern on the first cell it reaches
                // while moving.
                if (!pattern.isEmpty() && !patternInProgress) {
                    patternInProgress = true;
                    if (listener != null) listener.onPatternStarted();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    // Finger up reports the finished pattern, while a tap that hit no cell reports
                    // nothing. The progress flag is cleared first so the trailing segment is no
                    // longer drawn.
                    if (listener != null) listener.onPatternProgress(getPattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    // Cancel clears only a stroke that is in progress, then tells the listener.
                    clearPattern();
                    if (listener != null) listener.onPatternCleared();
                }
                break;
        }
        // Stored for every action, so the trailing segment ends where the finger is.
        inProgressX = x;
        inProgressY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = displayMode == DisplayMode.WRONG;
        // The path is rebuilt from scratch on every frame.
        path.rewind();
        for (int i = 0; i < pattern.size(); i++) {
            PatternCell c = pattern.get(i);
            float cx = getCenterXForColumn(c.getColumn());
            float cy = getCenterYForRow(c.getRow());
            if (i == 0) path.moveTo(cx, cy);
            else path.lineTo(cx, cy);
        }
        if (patternInProgress && !pattern.isEmpty()) path.lineTo(inProgressX, inProgressY);
        pathPaint.setColor(wrong ? wrongColor : pathColor);
        pathPaint.setStrokeWidth(pathWidth);
        canvas.drawPath(path, pathPaint);
        for (int r = 0; r < rowCount; r++)
            for (int c = 0; c < columnCount; c++) {
                // Drawn dots use circleColor, or wrongColor in WRONG mode; undrawn dots keep
                // dotColor.
                dotPaint.setColor(drawnCells[r][c] ? (wrong ? wrongColor : circleColor) : dotColor);
                // The radius is the animated value multiplied by the state's scale.
                canvas.drawCircle(getCenterXForColumn(c), getCenterYForRow(r), dotStates[r][c].animatedValue * dotStates[r][c].scale, dotPaint);
            }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The pattern is stored as base64 text computed for the current column count; both
        // trailing flags are passed as false.
        return new PatternSavedState(super.onSaveInstanceState(), rowCount, columnCount,
                PatternCodec.cellsToBase64(pattern, columnCount), displayMode.ordinal(), false, false);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof PatternSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        PatternSavedState ss = (PatternSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        clearPattern();
        // Decoding uses the saved column count. Each restored cell is marked drawn again without
        // animation and without listener calls.
        for (PatternCell c : PatternCodec.base64ToCells(ss.getPattern(), ss.getColumns())) {
            drawnCells[c.getRow()][c.getColumn()] = true;
            pattern.add(c);
        }
        // The mode comes back by ordinal, which ties it to DisplayMode's declaration order.
        displayMode = DisplayMode.values()[ss.getDisplayMode()];
    }
}
