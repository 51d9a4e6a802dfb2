package com.priretec.fido.client.asm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.ResultReceiver;

import org.robolectric.RuntimeEnvironment;

import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorEntry;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorGroup;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorRegistry;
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
        UAFProcessor.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AsmListActivity.class);
        intent.putExtra(AsmListActivity.uiUAFAppID, "https://rp");
        intent.putExtra(AsmListActivity.uiUAFType, "Reg");
        intent.putExtra(AsmListActivity.uiUAFType, new ResultReceiver(null));
        Robolectric.buildActivity(AsmListActivity.class, intent).create();
    }

    /** The chooser's FIDO policy: as findGroup and routeEntry have it, an entry of group code 8192 is shown in group 16. */
    @Test
    public void entryOfCode8192IsDispatchedToGroup16() {
        AuthenticatorRegistry policy = new AuthenticatorRegistry(RuntimeEnvironment.getApplication());
        AuthenticatorEntry entry = new AuthenticatorEntry("0012#0020", AuthenticatorRegistry.CODE_8192, null, null);
        policy.dispatchEntry(entry);
        AuthenticatorGroup group = policy.firstGroup();
        assertEquals("16", group.code);
        assertTrue(group.entries.contains(entry));
    }
}
