/*
 * Drives the pattern authenticator end to end under Robolectric: a manager call (reg or auth)
 * starts PatternAuthActivity, openScreen builds that activity from the started intent and takes
 * the PatternView of the dialog it shows, and draw feeds touch events through that view. Every
 * result that reaches the shared callback is appended to one list, so the assertions count
 * callbacks and read their codes in arrival order. The tests expect registration to need the same
 * pattern drawn twice, a too-short pattern not to be kept, a wrong pattern to be retryable, dereg
 * to remove the stored pattern, and repeated wrong tries to end in a result code.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.priretec.onepass.motp.api.SmartOTPAuthManager;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternView;
import com.priretec.onepass.motp.callback.IAuthnrResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternAuthnrTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is {authnrType, resultCode} from one onResult call, and the Bundle is dropped;
     * the list size is the number of callbacks so far.
     */
    private final List<int[]> results = new ArrayList<>();
    private final IAuthnrResultCallback callback = new IAuthnrResultCallback() {
        @Override
        public void onResult(int authnrType, int resultCode, Bundle data) {
            results.add(new int[]{authnrType, resultCode});
        }
    };

    /** Starts the screen the authenticator asked for and gives its pattern view a 300x300 grid. */
    private PatternView openScreen() {
        // getNextStartedActivity removes the intent it returns, so each openScreen must follow
        // exactly one reg or auth call that started the screen, or assertNotNull fails.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        Robolectric.buildActivity(PatternAuthActivity.class, started).setup();
        // The cast expects the activity to have shown a PatternDialog as its latest dialog;
        // patternView is read directly because the test shares its package.
        PatternDialog dialog = (PatternDialog) ShadowDialog.getLatestDialog();
        PatternView view = dialog.patternView;
        // A view that was never laid out has zero width and height, so the 300x300 layout is what
        // makes draw's 100 px cell arithmetic land on the grid.
        view.layout(0, 0, 300, 300);
        return view;
    }

    /** Drags over the cells (row, column) of a 3x3 grid with 100 px cells, then lifts the finger. */
    private static void draw(PatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i += 2) {
            // Pairs are (row, column), and the touch point is the cell centre, e.g. (1, 2) gives x
            // = 2 * 100 + 50 = 250, y = 150.
            float x = cells[i + 1] * 100 + 50, y = cells[i] * 100 + 50;
            // The first cell starts the gesture with ACTION_DOWN and every later cell is an
            // ACTION_MOVE; all events share one timestamp and meta state 0.
            view.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger is lifted at (250, 250), the centre of cell (2, 2), whatever the last drawn
        // cell was.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 250, 0));
        // Runs the tasks queued on the main looper so any callback triggered by the gesture has
        // run before draw returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void patternIsRegisteredThenCheckedAgainstTheDrawnOne() throws Exception {
        SmartOTPAuthManager am = new SmartOTPAuthManager("site-p", app);
        // Type 128 is the value the callback is later expected to report back as authnrType.
        am.reg(128, callback);
        PatternView view = openScreen();
        // First drawing of a four-cell pattern: (0,0), (0,1), (0,2), (1,2).
        draw(view, 0, 0, 0, 1, 0, 2, 1, 2);
        // The same pattern again; only after this second drawing does the test expect a result.
        draw(view, 0, 0, 0, 1, 0, 2, 1, 2);
        assertEquals(1, results.size());
        assertEquals(128, results.get(0)[0]);
        // Code 0 is the result the test expects for a successful registration and, below, a
        // successful authentication.
        assertEquals(0, results.get(0)[1]);
        assertTrue(am.isRegistedAuthnr(128));

        // auth: a wrong pattern is refused and may be drawn again, the registered one passes
        am.auth(128, 0, callback);
        view = openScreen();
        draw(view, 2, 0, 2, 1, 2, 2, 1, 2);
        // Advances the main looper by two seconds so delayed tasks after the wrong pattern run
        // before the next draw; the count staying at 1 shows a wrong try sends no callback.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, results.size());
        draw(view, 0, 0, 0, 1, 0, 2, 1, 2);
        assertEquals(2, results.size());
        assertEquals(0, results.get(1)[1]);

        // dereg removes the stored pattern: the same pattern no longer passes, nothing is stored (957)
        am.dereg(128);
        am.auth(128, 0, callback);
        draw(openScreen(), 0, 0, 0, 1, 0, 2, 1, 2);
        // After dereg the same pattern must yield 957 as the third callback instead of success.
        assertEquals(957, results.get(2)[1]);
    }

    @Test
    public void tooShortPatternIsNotKept() throws Exception {
        SmartOTPAuthManager am = new SmartOTPAuthManager("site-q", app);
        am.reg(128, callback);
        PatternView view = openScreen();
        // Three cells in row 0 is the short pattern the test expects to be refused.
        draw(view, 0, 0, 0, 1, 0, 2);
        // Lets delayed tasks after the refused drawing run, so the second drawing starts from a
        // fresh state.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        draw(view, 0, 0, 0, 1, 0, 2);
        // Neither drawing of the short pattern may produce a callback.
        assertTrue(results.isEmpty());
        assertEquals(false, am.isRegistedAuthnr(128));
    }

    @Test
    public void patternLocksAfterTheAllowedWrongTries() throws Exception {
        SmartOTPAuthManager am = new SmartOTPAuthManager("site-l", app);
        am.reg(128, callback);
        PatternView view = openScreen();
        // Registers (0,0), (1,1), (2,2), (2,1), drawn twice to confirm.
        draw(view, 0, 0, 1, 1, 2, 2, 2, 1);
        draw(view, 0, 0, 1, 1, 2, 2, 2, 1);
        am.auth(128, 0, callback);
        view = openScreen();
        for (int i = 0; i < 5; i++) {
            // A different pattern, (0,2), (1,1), (2,0), (2,1), so every try is wrong.
            draw(view, 0, 2, 1, 1, 2, 0, 2, 1);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        // Five wrong tries add exactly one callback after the registration result, and its code
        // must be 979.
        assertEquals(2, results.size());
        assertEquals(979, results.get(1)[1]);
    }
}
