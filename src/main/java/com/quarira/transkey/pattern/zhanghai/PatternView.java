/*
 * Wraps the motp pattern view so the rest of the app sees Cell lists and an OnPatternListener. The
 * constructor installs one motp PatternListener that translates motp's events into
 * OnPatternListener calls, converting each PatternCell list through toCells. Every cell the
 * superclass adds passes through the overridden addCell into addCellToPattern, so a subclass can
 * intercept it. The size ratios and stealth mode are only stored by their setters, which request a
 * layout or a redraw. onSizeChanged and onDraw then read those fields, and the protected colour
 * fields are copied into the superclass's paint fields at the start of every draw.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.DisplayMode;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternCell;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The transkey copy of the pattern lock view: motp's PatternView, reporting {@link Cell}s to an {@link OnPatternListener},
 * with overridable addCellToPattern / handleActionUp, the transkey colours, stealth mode and size ratios.
 */
public class PatternView extends com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternView {

    protected int normalDotColor = Color.GRAY;
    protected int correctDotColor = Color.DKGRAY;
    protected int wrongDotColor = Color.RED;
    protected int correctLineColor = Color.DKGRAY;
    protected int wrongLineColor = Color.RED;
    protected int pathColor = Color.DKGRAY;
    protected int inProgressColor = Color.DKGRAY;
    /** Announce each added cell (TalkBack users). */
    protected boolean talkBack;
    private boolean inStealthMode;
    private float dotSizeRatio;
    private float lineSizeRatio;
    private OnPatternListener onPatternListener;

    public PatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The listener is installed once here, and each callback checks onPatternListener for null
        // because setOnPatternListener may be called later or never.
        setPatternListener(new PatternListener() {
            @Override
            public void onPatternStarted() {
                if (onPatternListener != null) onPatternListener.onPatternStart();
            }

            @Override
            public void onPatternDetected(List<PatternCell> p) {
                // motp's detected event is passed on as a cell-added event carrying the converted
                // list.
                if (onPatternListener != null) onPatternListener.onPatternCellAdded(toCells(p));
            }

            @Override
            public void onPatternProgress(List<PatternCell> p) {
                // motp's progress event goes through handleActionUp, so a subclass overriding that
                // method sees every progress report; the default forwards the pattern as detected.
                handleActionUp();
            }

            @Override
            public void onPatternCleared() {
                if (onPatternListener != null) onPatternListener.onPatternCleared();
            }
        });
    }

    public void setOnPatternListener(OnPatternListener listener) {
        onPatternListener = listener;
    }

    /** Stealth mode: the drawn dots and line are not shown, unless the pattern is shown as wrong. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /** Dot diameter as a part of the cell size. */
    public void setDotSizeRatio(float ratio) {
        dotSizeRatio = ratio;
        requestLayout();
    }

    /** Line width as a part of the cell size. */
    public void setLineSizeRatio(float ratio) {
        lineSizeRatio = ratio;
        requestLayout();
    }

    public void setHitFactor(float hitFactor) {
        this.hitFactor = hitFactor;
    }

    @Override
    protected void addCell(int row, int column) {
        // Cell.of builds the cell from row and column, and every addition the superclass makes is
        // routed here, so an override of addCellToPattern sees them all.
        addCellToPattern(Cell.of(row, column));
    }

    public void addCellToPattern(Cell cell) {
        // This calls super.addCell directly, because calling this.addCell would re-enter the
        // override above and recurse without end.
        super.addCell(cell.getRow(), cell.getColumn());
        // The announcement reads cell.id + 1, so a cell with id 0 is spoken as 1.
        if (talkBack) announceForAccessibility(Integer.toString(cell.id + 1));
    }

    /** The finger left the view with a pattern drawn. */
    public void handleActionUp() {
        // getPattern() is converted afresh on every call, so the listener gets a new list each
        // time.
        if (onPatternListener != null) onPatternListener.onPatternDetected(toCells(getPattern()));
    }

    private static List<Cell> toCells(List<PatternCell> pattern) {
        List<Cell> cells = new ArrayList<>();
        // A new ArrayList is built on every call, and an empty pattern gives an empty list rather
        // than null.
        for (PatternCell c : pattern) cells.add(Cell.of(c.getRow(), c.getColumn()));
        return cells;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The smaller cell side is the base, so dots and lines fit non-square cells. For example,
        // 120×90 cells with a ratio of 0.2 give dotSize 18 and activatedDotSize 36.
        float cell = Math.min(cellWidth, cellHeight);
        // A ratio of 0 (the default) or less leaves the superclass's sizes untouched.
        if (dotSizeRatio > 0) {
            dotSize = cell * dotSizeRatio;
            activatedDotSize = 2 * dotSize;
            // initCells is rerun only when the dot sizes were replaced.
            initCells();
        }
        if (lineSizeRatio > 0) pathWidth = cell * lineSizeRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stealth mode hides the dots and line in every display mode except WRONG.
        boolean hidden = inStealthMode && getDisplayMode() != DisplayMode.WRONG;
        dotColor = normalDotColor;
        // Hidden dots are drawn in the normal colour so they look untouched; otherwise an
        // in-progress pattern and a finished pattern get different colours.
        circleColor = hidden ? normalDotColor : patternInProgress ? inProgressColor : correctDotColor;
        // The local pathColor field shadows the inherited one, so super. is needed to set the
        // colour the superclass draws with. A transparent path hides the line.
        super.pathColor = hidden ? Color.TRANSPARENT : patternInProgress ? pathColor : correctLineColor;
        // motp's view draws wrong dots and the wrong line in one colour (the callers give both the same)
        wrongColor = wrongDotColor;
        // All colours are reassigned on every draw, so a change to a protected colour field shows
        // at the next invalidate.
        super.onDraw(canvas);
    }
}
