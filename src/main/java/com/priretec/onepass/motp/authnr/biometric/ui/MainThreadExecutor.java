package com.priretec.onepass.motp.authnr.biometric.ui;

import java.util.concurrent.Executor;

/**
 * 서브 쓰레드의 작업 실행결과를 메인 쓰레드에 전달하는 Executor
 */
class MainThreadExecutor implements Executor {
    final AuthnrBiometricActivity activity; //핸들러 이용

    MainThreadExecutor(AuthnrBiometricActivity this0) {
        this.activity = this0;
    }

    @Override
    public void execute(Runnable command) {
        // 서브 쓰레드에서 실행한 작업 실행 결과를 메인 쓰레드로 전달
        this.activity.handler.post(command);
    }
}
