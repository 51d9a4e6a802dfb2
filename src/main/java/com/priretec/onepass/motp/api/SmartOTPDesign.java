/*
 * Holds the dialog layout resource id through one lazily created shared instance. It starts as the
 * library's custom dialog layout, and callers may replace it with setDialogLayoutResID.
 */
package com.priretec.onepass.motp.api;

import android.content.Context;

import com.priretec.onepass.motp.sdk.R;

public class SmartOTPDesign {
    private static SmartOTPDesign mInstance;
    private int mDialogLayoutResID;

    public static SmartOTPDesign getInstance(Context context) {
        // Locking on the class keeps concurrent first calls from creating two instances. The
        // context is only used on the first call.
        synchronized (SmartOTPDesign.class) {
            if( mInstance == null )
                mInstance = new SmartOTPDesign(context);
        }

        return mInstance;
    }

    public SmartOTPDesign(Context context) {
        initDialogLayout( context );
    }

    private void initDialogLayout(Context context) {
        mDialogLayoutResID = R.layout.activity_custom_dialog;
    }

    public void setDialogLayoutResID(int mDialogLayoutResID) {
        this.mDialogLayoutResID = mDialogLayoutResID;
    }

    public int getDialogLayoutResID() {
        return mDialogLayoutResID;
    }
}
