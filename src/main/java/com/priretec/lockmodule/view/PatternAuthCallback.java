/*
 * Relays drawing events from the pattern grid to PatternAuthView. Progress events store the
 * current cell list. The first cell starts a 1000 ms type-5 timer held in the static
 * PatternAuthView.timer, and each later cell calls setPatternDetected. Detection turns the last
 * cell's row and column into a guide message of type 4. Clearing sends a type-7 message, cancels
 * that static timer and marks input as done.
 */
package com.priretec.lockmodule.view;

import com.priretec.lockmodule.core.PatternProcessor;
import com.priretec.lockmodule.model.PatternRecord;
import com.priretec.lockmodule.patternlock.PatternCell;
import com.priretec.lockmodule.patternlock.PatternListener;
import com.dalleria.common.logger.OnePassLogger;

import java.util.List;

class PatternAuthCallback implements PatternListener {
    final PatternAuthView view;

    PatternAuthCallback(PatternAuthView view) {
        this.view = view;
    }

    @Override
    public void onPatternStart() {
    }

    // 타이머를 해제하고 입력 완료 상태로 전환
    @Override
    public void onPatternCleared() {
        OnePassLogger.d("", PatternRecord.decode(""), PatternProcessor.xorDecode(""));
        this.view.iAuthenViewResult.AuthenMessage(7, "", this.view.nWrongCnt);

        // The timer is static and stays null until the first progress event, so it is null-checked
        // here.
        if (PatternAuthView.timer != null) {
            PatternAuthView.timer.cancel();
        }
        // isTimerStarted is reset so that later handling sees no timer running.
        if (this.view.isTimerStarted) {
            this.view.isTimerStarted = false;
        }
        this.view.isPatternInputed = true;
    }

    // 각 패턴별 콜백
    @Override
    public void onPatternDetected(List<PatternCell> list) {

        String sGuideMsg = "";

        // The list must be non-empty; an empty list throws IndexOutOfBoundsException.
        PatternCell curCell = list.get(list.size() - 1);
        // Rows and columns 0 to 2 cover a 3x3 grid. Any other value leaves the guide text empty,
        // and only the prefix and suffix are sent.
        switch (curCell.getRow()) {
            case 0:
                switch (curCell.getColumn()) {
                    case 0:
                        sGuideMsg = PatternProcessor.xorDecode("");
                        break;
                    case 1:
                        sGuideMsg = PatternRecord.decode("");
                        break;
                    case 2:
                        sGuideMsg = PatternProcessor.xorDecode("");
                        break;
                }
                break;

            case 1:
                switch (curCell.getColumn()) {
                    case 0:
                        sGuideMsg = PatternRecord.decode("");
                        break;
                    case 1:
                        sGuideMsg = PatternProcessor.xorDecode("");
                        break;
                    case 2:
                        sGuideMsg = PatternRecord.decode("");
                        break;
                }
                break;

            case 2:
                switch (curCell.getColumn()) {
                    case 0:
                        sGuideMsg = PatternProcessor.xorDecode("");
                        break;
                    case 1:
                        sGuideMsg = PatternRecord.decode("");
                        break;
                    case 2:
                        sGuideMsg = PatternProcessor.xorDecode("");
                        break;
                }
                break;
        }

        // The cell text is wrapped in a fixed prefix and suffix before it is sent as message type
        // 4.
        sGuideMsg = PatternRecord.decode("") + sGuideMsg + PatternProcessor.xorDecode("");
        view.iAuthenViewResult.AuthenMessage(4, sGuideMsg, view.nWrongCnt);
    }

    // 패턴 드래그 진행 콜백
    @Override
    public void onPatternProgress(List<PatternCell> list) {

        OnePassLogger.d("", PatternRecord.decode(""), PatternProcessor.xorDecode(""));

        // The list reference itself is kept, not a copy. AuthMessageHandler later builds the
        // submitted pattern from its string form.
        this.view.pattern = list;
        // A size of 1 means the first cell of a new drawing. This shows the input guide and starts
        // the 1000 ms timer.
        if (this.view.pattern.size() == 1) {
            // 패턴 입력 UI 최초 1회 호출
            this.view.iAuthenViewResult.AuthenMessage(2, this.view.patternUiHelper.getInputGuideMessage(), this.view.nWrongCnt);
            PatternAuthView.timer = new PatternTimer(this.view, 1000, 1000, 5, null);
            PatternAuthView.timer.start();
        } else {
            this.view.setPatternDetected();
        }
    }
}
