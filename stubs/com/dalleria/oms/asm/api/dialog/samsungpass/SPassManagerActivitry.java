package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

/**
 * STAND-IN for the Samsung Pass SDK screen (the vendor SDK cannot be had): this machine has no Samsung Pass,
 * so nothing is supported or enrolled, and a started screen answers at once through the passed ResultReceiver
 * with resultCode -2 (Samsung Pass error).
 */
public class SPassManagerActivitry extends Activity {
    /** Certificate handed out by Samsung Pass after a verification; none without the SDK. */
    public static String CERTIFICATE = null;

    public boolean isPassEvaluate(Context context) {
        return false;
    }

    public boolean isPassEnrollmentFingerPrint(Context context) {
        return false;
    }

    public boolean isPassEnrollmentIrisPrint(Context context) {
        return false;
    }

    public boolean isSupportedSPassFingerprint(Context context) {
        return false;
    }

    public boolean isSupportedSPassIrisprint(Context context) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("receiver");
        if (receiver != null) {
            Bundle result = new Bundle();
            result.putInt("resultCode", -2);
            receiver.send(ASMProcessorActivity.DIALOG_RESULT, result);
        }
        finish();
    }
}
