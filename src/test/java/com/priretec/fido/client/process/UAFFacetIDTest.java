/*
 * Checks the facet ID path from the app's own signing certificate: computeFacetId returns null,
 * and resolveFacetId turns that into a UAFException with code -14.
 */
package com.priretec.fido.client.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.priretec.fido.uaf.exception.UAFException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UAFFacetIDTest {

    // The certificate type and digest names of the facet ID are hidden strings ("" here),
    // so no facet ID can be computed from the app's signature and the facet check fails with -14.
    @Test
    public void facetIdOfOwnSignatureStopsAtHiddenAlgorithmNames() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Gives the package a one-entry signature array, so the facet ID code has a certificate to
        // read.
        Shadows.shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .signatures = new Signature[]{new Signature(new byte[]{0x30, 0x00})};
        assertNull(UAFFacetID.computeFacetId(ctx));
        try {
            // The caller's facet ID string is not reached; fail() makes the test fail if no
            // UAFException is thrown.
            UAFFacetID.resolveFacetId(ctx, "android:apk-key-hash:x", null);
            fail();
        } catch (UAFException e) {
            assertEquals(-14, e.getExceptionCode());
        }
    }
}
