/*
 * Handles the cancel button of PatternCustomView. Once the auth view reports that a pattern was
 * entered, the click is logged and dropped. Otherwise it logs according to whether the view is in
 * registration mode, sends a cancel through the view's handler and then closes the view.
 */
package com.priretec.lockmodule.view;

import android.view.View;

import com.priretec.lockmodule.core.ErrorMessages;
import com.priretec.lockmodule.core.PatternSvrResultCode;
import com.dalleria.common.logger.OnePassLogger;

class CancelClickListener implements View.OnClickListener {
    final PatternCustomView view;

    CancelClickListener(final PatternCustomView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // After input is marked complete, no cancel is sent and the view stays open.
        if (this.view.authView.isPatternInputed()) {
            OnePassLogger.i("", PatternSvrResultCode.decode(""),
                    ErrorMessages.decode(""));
            return;
        }

        OnePassLogger.d("", PatternSvrResultCode.decode(""),
                ErrorMessages.decode(""));

        // 4: 등록 화면
        if (this.view.viewMode == PatternAuthView.MODE_REGIST) {
            OnePassLogger.i("", PatternSvrResultCode.decode(""),
                    ErrorMessages.decode(""));
        } else {
            OnePassLogger.i("", PatternSvrResultCode.decode(""),
                    ErrorMessages.decode(""));
        }

        // The cancel goes out before finishView, so it is sent while the view is still open.
        this.view.handler.sendCancel();
        this.view.finishView();
    }
}
