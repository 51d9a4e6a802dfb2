package com.priretec.onepass.motp.callback;

import android.os.Bundle;

public interface ISmartOTPPasscodeValidateResultCallback {
    void onSuccess(Bundle data);

    void onError(String message, Bundle data);
}
