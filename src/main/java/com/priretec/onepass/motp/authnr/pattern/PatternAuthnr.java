/*
 * Starts the pattern screen for one site. The superclass receives authenticator type 128, and
 * createIntent builds the PatternAuthActivity intent carrying the stage, the ids, the try limit
 * and the result receiver.
 */
package com.priretec.onepass.motp.authnr.pattern;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.priretec.onepass.motp.authnr.ActivityAuthnr;
import com.priretec.onepass.motp.authnr.pattern.ui.PatternAuthActivity;

/** Pattern authenticator (type 128): PatternAuthActivity with its extras STAGE, siteid, svcid, maxtrycount, receiver. */
public class PatternAuthnr extends ActivityAuthnr {
    public PatternAuthnr(String siteId, Context context) {
        // 128 is the same type value that PatternAuthView passes to KeyDeriver.
        super(siteId, context, 128);
    }

    @Override
    protected Intent createIntent(int mode, int maxTry, ResultReceiver receiver) {
        Intent intent = new Intent(context, PatternAuthActivity.class);
        intent.putExtra("STAGE", mode);
        intent.putExtra("siteid", siteId);
        intent.putExtra("svcid", siteId);
        intent.putExtra("maxtrycount", maxTry);
        // The ResultReceiver travels as a Parcelable extra so the activity can report its outcome
        // back to the caller.
        intent.putExtra("receiver", receiver);
        return intent;
    }
}
