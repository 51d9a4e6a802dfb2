/*
 * Provides a one-shot delay for PatternAuthView: start() posts the tick Runnable, a
 * PatternTimerTask bound to this timer, once on its own OPHandler after countDownInterval. The
 * timer carries the data that the task reads when it fires: the type chosen by the caller, a
 * private copy of the pattern chars, and an optional message, result data and extras. Callers set
 * extras before start(), as AuthMessageHandler does. cancel() removes a tick that has not yet run,
 * and clearPattern() wipes the held copy.
 */
package com.priretec.lockmodule.view;

import android.os.Bundle;

import com.priretec.lockmodule.core.PatternUtility;
import com.priretec.lockmodule.patternlock.PatternEncoder;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;

class PatternTimer {

    final PatternAuthView view;
    // 현재 뷰 모드 타입
    int type = 0;

    // 패턴 등록 종료 이후 최종 패턴 등록 결과
    char[] pattern = null;
    String message = null;
    Bundle resultData = null;

    OPHandler handler = new OPHandler();

    Bundle extras = null;

    /**
     * The tick is created during construction and bound to this instance, so cancel() and start()
     * always work on the same Runnable.
     */
    Runnable tick = new PatternTimerTask(this);

    /**
     * This is the only delay start() uses. For example, a timer built with 800, 800 fires once
     * after 800 ms.
     */
    long intervalMillis;

    /**
     * Static access point so that other classes can reach the private setMessage.
     */
    static void setMessage(PatternTimer timer, String msg) {
        timer.setMessage(msg);
    }

    // 패턴 등록/인증 중 패턴 등록/인증 실패에 따른 ui 변경 시 표시된 후 default 값으로 변경까지의 delay를 가지기 위한 타이머
    PatternTimer(final PatternAuthView view, long millisInFuture, long countDownInterval, int type, char[] pattern){
        this.view = view;

        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));

        OnePassLogger.i("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode("") + type);

        this.intervalMillis = countDownInterval;

        this.type = type;

        // 패턴 등록/수행 및 변경 간에 필요한 패스워드를 취득함
        if (pattern != null) {
            // The timer keeps its own copy and wipes the caller's array, so the caller's chars are
            // cleared as soon as the constructor returns.
            this.pattern = pattern.clone();
            PatternUtility.wipeChars(pattern);
        }
        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));
    }

    // interval 간에 보여줄 메시지를 저장함.
    private void setMessage(final String msg) {
        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));

        this.message = msg;

        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));
    }

    final void setResultData(final Bundle resultData) {
        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));

        this.resultData = resultData;

        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));
    }

    public void setExtras(Bundle extras) {
        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));
        this.extras = extras;
        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));
    }

    // 사용 끝난 패턴은 반드시 clear 해 주어야 함.
    final void clearPattern() {
        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));
        // Wipes the timer's copy, so the pattern cannot be read from this timer after the call.
        PatternUtility.wipeChars(pattern);
        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));
    }

    final void cancel() {
        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));
        if (handler != null) {
            // Removes only a tick that is still pending; a tick that has already run is not
            // affected.
            handler.removeCallbacks(tick);
        }
        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));
    }

    /*+
     * @brief 패턴 이벤트 타이머 시작
     * */
    final void start() {
        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));

        // Posts a single tick. With an interval of 0, as in the 1006 success path, the tick is
        // queued to run as soon as the handler processes it.
        handler.postDelayed(tick, intervalMillis);

        OnePassLogger.d("PatternAuthView", PatternEncoder.decode(""), PatternEncoder.decode(""));

    }
}
