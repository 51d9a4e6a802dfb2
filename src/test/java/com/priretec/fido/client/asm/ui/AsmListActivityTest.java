/*
 * Starts AsmListActivity through Robolectric with an Intent that carries an AppID, an operation
 * type and a ResultReceiver, and expects onCreate to throw NullPointerException.
 */
package com.priretec.fido.client.asm.ui;

import android.content.Intent;
import android.os.ResultReceiver;

import org.robolectric.RuntimeEnvironment;

import com.priretec.fido.client.process.UAFProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsmListActivityTest {

    /**
     * The AppID, type and receiver keys are hidden strings (all ""), so, as in UAFProcessor, the receiver put last
     * is all the key "" holds: the type reads null and the chooser stops in prepareAuthenticators before it can
     * answer error 5 through the receiver.
     */
    @Test(expected = NullPointerException.class)
    public void chooserWithoutMatchingAuthenticatorStopsAtHiddenExtraKeys() {
        // Calls UAFProcessor.reset() before the activity is built.
        UAFProcessor.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AsmListActivity.class);
        intent.putExtra(AsmListActivity.uiUAFAppID, "https://rp");
        intent.putExtra(AsmListActivity.uiUAFType, "Reg");
        intent.putExtra(AsmListActivity.uiUAFType, new ResultReceiver(null));
        // create() runs only onCreate; the expected exception surfaces there, and the test passes
        // only if it is a NullPointerException.
        Robolectric.buildActivity(AsmListActivity.class, intent).create();
    }
}
