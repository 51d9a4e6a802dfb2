/*
 * Authenticator policy: accepted holds sets of criteria and disallowed holds the excluded ones;
 * the helpers flatten these for callers.
 */
package com.priretec.fido.uaf.protocol;

import java.util.ArrayList;
import java.util.Arrays;

public class Policy {

    public MatchCriteria[][] accepted;
    public MatchCriteria[] disallowed;

    // the AAIDs named in the accepted criteria
    public String[] getAaids() {
        ArrayList<String> aaids = new ArrayList<String>();
        if (accepted != null) {
            for (MatchCriteria[] set : accepted) {
                for (MatchCriteria c : set) {
                    if (c.aaid != null) {
                        for (String a : c.aaid) {
                            // Keeps first-seen order with no duplicates: [[{A,B}],[{B,C}]] gives
                            // A, B, C. A null accepted gives an empty array.
                            if (!aaids.contains(a)) aaids.add(a);
                        }
                    }
                }
            }
        }
        return aaids.toArray(new String[0]);
    }

    public String[] getAaidList() {
        return getAaids();
    }

    public ArrayList<MatchCriteria> getExcludedCriteria() {
        // Returns a new list copy, so changes to it leave disallowed untouched; returns null when
        // disallowed is null.
        return disallowed == null ? null : new ArrayList<MatchCriteria>(Arrays.asList(disallowed));
    }
}
