package com.priretec.lockmodule.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalleria.oms.bioserver.BioServerManager;
import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.AuthenListener;
import com.priretec.lockmodule.stub.BioServerStub;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternLockViewTest {

    /**
     * A drawn pattern goes from the lock view through PatternProcessor / BioServerManager to the bio server stand-in,
     * which can't read it (the client's fields are encrypted under hidden names) and refuses it; the reply's keys are read
     * under hidden strings (""), so AuthMessageHandler sees a failure. An authentication is refused the same way.
     */
    @Test
    public void drawnPatternIsSentToTheBioServerAndItsReplyIsHandled() throws Exception {
        BioServerStub server = new BioServerStub(3);
        try {
            BioServerManager.SetTopsUrl(server.url());
            final List<Object[]> results = new ArrayList<>();
            final short[] code = {0};
            PatternManager.getInstance().setiAuthenPatternResult((result, data, length, extra) -> {
                code[0] = length;
                return true;
            });
            PatternAuthView view = new PatternAuthView(RuntimeEnvironment.getApplication());
            view.start(PatternAuthView.MODE_REGIST, "user1", "svc1", new AuthenListener() {
                public boolean AuthenResult(boolean success, int action, int kindType, Bundle extras) {
                    results.add(new Object[]{success, action});
                    return true;
                }

                public boolean AuthenMessage(int messageCode, String messageString, int patternCount) {
                    return true;
                }
            });
            PatternView pv = view.patternView;
            pv.layout(0, 0, 300, 300);
            long t = SystemClock.uptimeMillis();
            int[][] cells = {{0, 0}, {0, 1}, {0, 2}, {1, 2}};
            for (int i = 0; i < cells.length; i++)
                pv.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                        cells[i][1] * 100 + 50, cells[i][0] * 100 + 50, 0));
            pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 150, 0));
            for (int i = 0; results.isEmpty(); i++) {
                if (i > 500) fail("no reply");
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(PatternAuthView.MODE_REGIST, results.get(0)[1]);
            assertFalse((Boolean) results.get(0)[0]);

            // the client's fields travel encrypted under hidden names: the server can't compare a pattern, so none passes
            final List<Bundle> replies = new ArrayList<>();
            BioServerManager bio = new BioServerManager(RuntimeEnvironment.getApplication());
            bio.setResultHandler(new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    replies.add(msg.getData());
                }
            });
            bio.authenticate("wrong pattern", "device1", "user1", "TR-1", "0012#0020", 1001);
            for (int i = 0; replies.isEmpty(); i++) {
                if (i > 500) fail("no reply");
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("9999", replies.get(0).getString(BioServerManager.KEY_RESULTCODE));
        } finally {
            server.stop();
        }
    }

    /** A refused pattern at the wrong-count limit locks the view and ends with the lock result, with or without local fail data. */
    @Test
    public void wrongCountLimitWithoutLocalFailDataLocks() {
        final List<Bundle> ends = new ArrayList<>();
        PatternAuthView view = new PatternAuthView(RuntimeEnvironment.getApplication());
        view.start(PatternAuthView.MODE_AUTH, "user1", "svc1", new AuthenListener() {
            public boolean AuthenResult(boolean success, int action, int kindType, Bundle extras) {
                ends.add(extras);
                return true;
            }

            public boolean AuthenMessage(int messageCode, String messageString, int patternCount) {
                return true;
            }
        });
        // the reply's keys are hidden strings (""): the wrong count is all the key holds, no local fail status
        Bundle data = new Bundle();
        data.putInt("", view.patternDesign.getMaxWrongCnt());
        Message reply = Message.obtain(null, 1006);
        reply.setData(data);
        new AuthMessageHandler(view).handleMessage(reply);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ends.size());
        assertEquals(7, ends.get(0).getInt(""));
    }
}
