/*
 * One match criterion: a list of aaids and a list of keyIDs, either of which may be null.
 */
package com.priretec.fido.uaf.protocol;

public class MatchCriteria {

    public String[] aaid;
    public String[] keyIDs;
}
