/*
 * Receives the result of a pattern operation as a Message and turns it into UI changes and result
 * callbacks on the owning PatternAuthView. Each message's Bundle carries a result code string,
 * optional e2e bytes and a boolean result, and msg.what selects one of five flows: 1000 reports
 * registration, 1001 authentication, 1006 drives retry or lockout timers, 1003 applies a change
 * result, and 1004 reports with input disabled. Callbacks go out through the view's lockManager
 * result listener and iAuthenViewResult, and the handler writes the view's counters, flags and
 * mClearTimer directly. Any other what value is only logged.
 */
package com.priretec.lockmodule.view;

import android.os.Bundle;
import android.os.Message;

import com.priretec.lockmodule.StringDecoder;
import com.priretec.lockmodule.core.PatternSvrResultCode;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.DisplayMode;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LockStatusContext;

class AuthMessageHandler extends OPHandler {
    final PatternAuthView view;

    AuthMessageHandler(final PatternAuthView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);

        OnePassLogger.d("", PatternSvrResultCode.decode(""),
                StringDecoder.decode(""));

        // 동작 수행 결과 데이터
        Bundle bd = msg.getData();
        // The code may be missing. Each case that uses it treats null or empty as error code 2.
        String code = bd.getString("");
        byte[] e2eData = bd.getByteArray("");

        OnePassLogger.i("", PatternSvrResultCode.decode(""),
                StringDecoder.decode("") + msg.what);
        OnePassLogger.i("", PatternSvrResultCode.decode(""),
                StringDecoder.decode("") + code);

        // 결과
        boolean retValue = bd.getBoolean("");
        OnePassLogger.i("", PatternSvrResultCode.decode(""),
                StringDecoder.decode("") + retValue);

        // There is no default branch, so unknown message types change nothing.
        switch (msg.what) {
            case 1000:

                // The view is marked as having input before any result is reported.
                this.view.isPatternInputed = true;
                // 등록성공 : true, 실패:false 를 체크하여 결과전송
                this.view.resultRegistration(retValue);

                if (retValue) {
                    // 패턴 등록 성공을 사용자에게 알린다.
                    this.view.lockManager.getiAuthenPatternResult().patternResult(
                            4, e2eData, (short) -1, null);
                } else {
                    // 패턴 등록 실패 시 오류 코드를 전달한다.
                    this.view.iAuthenViewResult.AuthenResult(true, 4, 0, null);

                    if (code != null && !code.isEmpty()) {
                        // Short.valueOf throws NumberFormatException for text that is not a number
                        // or is outside -32768..32767. For example, "0105" becomes 105 and is
                        // passed as the error code.
                        short shortCode = Short.valueOf(code);
                        this.view.lockManager.getiAuthenPatternResult().patternResult(
                                99, null, shortCode, null);
                    } else {
                        this.view.lockManager.getiAuthenPatternResult().patternResult(
                                99, null, (short) 2, null);
                    }
                }
                break;
            case 1001:

                this.view.isPatternInputed = true;

                // A missing code is reported as error 2 and skips the authentication result.
                if (code == null || code.isEmpty()) {
                    OnePassLogger.w("", StringDecoder.decode(""), PatternSvrResultCode.decode(""));
                    this.view.lockManager.getiAuthenPatternResult().patternResult(
                            99, null, (short) 2, null);
                } else if (!code.equals("") && !code.equals("0000")) {
                    short shortCode = Short.valueOf(code);
                    this.view.lockManager.getiAuthenPatternResult().patternResult(
                            99, null, shortCode, null);
                    this.view.iAuthenViewResult.AuthenMessage(2, PatternSvrResultCode.decode(""), this.view.nWrongCnt);
                } else {
                    Bundle bundleExtras = null;
                    int patternCnt = 0;

                    String json;
                    // Lock status JSON is read only on failure; on success bundleExtras stays null
                    // and patternCnt stays 0.
                    if (!retValue && (json = bd.getString("")) != null) {
                        LockStatusContext lockStatus = LockStatusContext.fromJSON(json);
                        // response 값에서 실패 횟수를 알수 있음.
                        // 하지만 maxwrong 은 0부터 시작하므로 1을 더하여 리턴
                        int maxWrong = lockStatus.getLocalFailAllowCnt() + 1;
                        // patternCnt becomes the local failure count, which is then reported with
                        // the authentication result.
                        patternCnt = lockStatus.getLocalFailCnt();
                        int errorType = lockStatus.getLocalFailType();

                        bundleExtras = new Bundle();
                        bundleExtras.putString("", lockStatus.toJSON());

                        // Error type 0 asks for the pattern again and breaks out early, so no
                        // authentication result is sent for this attempt.
                        if (errorType == 0) {
                            // 재 입력 진행
                            this.view.reInputPattern(errorType);
                            break;
                        } else {
                            this.view.nWrongCnt = patternCnt;
                            // A failure with any other error type updates the wrong count and the
                            // allowed maximum before the result is reported.
                            this.view.patternDesign.setMaxWrongCnt(maxWrong);
                        }
                    }

                    // The pattern argument is the string form of the view's current cell list,
                    // turned into a char array.
                    this.view.resultAuthentication(retValue, this.view.pattern.toString().toCharArray(), patternCnt, e2eData, bundleExtras);
                }
                break;
            case 1006:
                if (retValue) {
                    OnePassLogger.i("", PatternSvrResultCode.decode(""),
                            StringDecoder.decode(""));
                    // On success, messages of types 1, 0 and 2 are sent, with type 2 cleared to an
                    // empty string. Type 3 gets three resource strings joined in order.
                    this.view.iAuthenViewResult.AuthenMessage(1, this.view.patternUiHelper.getConfirmMessage(), this.view.nWrongCnt);
                    this.view.iAuthenViewResult.AuthenMessage(0, this.view.patternUiHelper.getTitleMessage(), this.view.nWrongCnt);
                    this.view.iAuthenViewResult.AuthenMessage(2, "", this.view.nWrongCnt);
                    this.view.iAuthenViewResult.AuthenMessage(3, new StringBuilder().insert(0, this.view.getResources().getString(this.view.getResourceId(PatternSvrResultCode.decode(""), StringDecoder.decode("")))).append(this.view.getResources().getString(this.view.getResourceId(PatternSvrResultCode.decode(""), StringDecoder.decode(""))))
                            .append(this.view.getResources().getString(this.view.getResourceId(PatternSvrResultCode.decode(""), StringDecoder.decode("")))).toString(), this.view.nWrongCnt);

                    this.view.nPatternCnt++;
                    // This timer has a zero interval and type 0. It is started below at the shared
                    // start.
                    this.view.mClearTimer = new PatternTimer(this.view, 0, 0, 0, null);
                } else {
                    LockStatusContext context = null;
                    // 로컬실패정보가 포함됨.
                    String json = bd.getString("");
                    if (json != null) {
                        context = LockStatusContext.fromJSON(json);
                    }
                    // response 값에서 실패 횟수를 알수 있음.
                    int wrongCnt = bd.getInt(PatternSvrResultCode.decode(""));

                    // Lockout happens once the reported count reaches the maximum. For example,
                    // with a maximum of 5, a wrongCnt of 5 locks and a wrongCnt of 4 only shows
                    // the retry messages.
                    if (wrongCnt >= view.patternDesign.getMaxWrongCnt()) {

                        if (context != null) {
                            // The local failure count replaces nWrongCnt only when lock status
                            // JSON was present; otherwise the previous value is passed to the lock
                            // manager.
                            this.view.nWrongCnt = context.getLocalFailCnt();
                        }
                        // 로컬카운트 최신화
                        this.view.lockManager.setWrongCount(this.view.nWrongCnt);
                        // 패턴 실패 횟수 전달하고 종료처리 해야 될때
                        this.view.lockManager.setSendResult(false);
                        this.view.isPatternInputed = true;
                        view.patternView.setEnabled(false);
                        // The lockout timer waits 800 ms with type 4. It takes a fresh char copy
                        // of the pattern, which its constructor copies and then wipes.
                        this.view.mClearTimer = new PatternTimer(this.view, 800, 800, 4, this.view.pattern.toString().toCharArray());
                        this.view.iAuthenViewResult.AuthenMessage(2, this.view.patternUiHelper.getLockMessage(), wrongCnt);

                        // The extras come from the lock status, or are empty when there was none,
                        // and always get the int 7 under their key.
                        Bundle timerExtras = context != null ? context.toBundle(null) : new Bundle();
                        timerExtras.putInt(StringDecoder.decode(""), 7);

                        this.view.mClearTimer.setExtras(timerExtras);
                        OnePassLogger.i("", PatternSvrResultCode.decode(""),
                                StringDecoder.decode(""));
                        // This branch starts its own timer and breaks, so it skips setting
                        // isTimerStarted and the shared start call below.
                        this.view.mClearTimer.start();
                        break;
                    }
                    this.view.iAuthenViewResult.AuthenMessage(0, this.view.patternUiHelper.getTitleMessage(), this.view.nWrongCnt);
                    this.view.iAuthenViewResult.AuthenMessage(1, this.view.patternUiHelper.getWrongMessage(), this.view.nWrongCnt);
                    this.view.iAuthenViewResult.AuthenMessage(2, this.view.patternUiHelper.getRetryMessage(), wrongCnt);
                    this.view.iAuthenViewResult.AuthenMessage(3, new StringBuilder().insert(0, this.view.getResources().getString(this.view.getResourceId(PatternSvrResultCode.decode(""), StringDecoder.decode("")))).append(this.view.getResources().getString(this.view.getResourceId(PatternSvrResultCode.decode(""), StringDecoder.decode(""))))
                            .append(this.view.patternUiHelper.getWrongCountText()).append(this.view.getResources().getString(this.view.getResourceId(PatternSvrResultCode.decode(""), StringDecoder.decode(""))))
                            .append(this.view.patternUiHelper.getMaxWrongCountText()).toString(), this.view.nWrongCnt);

                    // The previous timer is cancelled before it is replaced, so its pending tick
                    // cannot fire after the 1200 ms retry timer.
                    view.patternView.setDisplayMode(DisplayMode.WRONG);
                    if (this.view.mClearTimer != null) {
                        this.view.mClearTimer.cancel();
                    }
                    this.view.mClearTimer = new PatternTimer(this.view, 1200, 1200, 0, null);
                }
                // Reached by the success path and by the non-lockout failure path, each of which
                // has just assigned mClearTimer.
                this.view.isTimerStarted = true;
                this.view.mClearTimer.start();
                break;
            case 1003:

                if (code == null || code.isEmpty()) {
                    this.view.lockManager.getiAuthenPatternResult().patternResult(
                            99, null, (short) 2, null);
                } else {
                    // The empty case was handled above, so only "0000" applies the change. Any
                    // other code leaves this case without sending a callback.
                    if (code.equals("") || code.equals("0000")) {

                        // 최대 실패 횟수 및 최대 수행 횟수
                        int maxWrong = bd.getInt(StringDecoder.decode(""));
                        int wrongcnt = bd.getInt(PatternSvrResultCode.decode(""));
                        int cnt = bd.getInt(StringDecoder.decode(""));

                        // The new maximum is set before resultChange runs, and the pattern counter
                        // is reset after it.
                        this.view.patternDesign.setMaxWrongCnt(maxWrong);

                        this.view.resultChange(cnt, this.view.pattern.toString().toCharArray(), wrongcnt);
                        this.view.nPatternCnt = 0;
                    }
                }
                break;
            case 1004:

                this.view.isPatternInputed = true;
                // Input is disabled before the result is reported, so the grid takes no further
                // drawing.
                this.view.patternView.setInputEnabled(false);

                this.view.iAuthenViewResult.AuthenResult(true, 7, 0, null);

                if (code != null && !code.isEmpty()) {
                    short shortCode = Short.valueOf(code);
                    this.view.lockManager.getiAuthenPatternResult().patternResult(
                            99, null, shortCode, null);
                } else {
                    OnePassLogger.w("", PatternSvrResultCode.decode(""), StringDecoder.decode(""));
                    this.view.lockManager.getiAuthenPatternResult().patternResult(
                            99, null, (short) 2, null);
                }
                break;
        }

        OnePassLogger.d("", PatternSvrResultCode.decode(""),
                StringDecoder.decode(""));
    }
}
