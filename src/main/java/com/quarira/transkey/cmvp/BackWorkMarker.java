/*
 * Empty marker interface with no members; BackWork_Type implements it.
 */
package com.quarira.transkey.cmvp;

public interface BackWorkMarker {

}
