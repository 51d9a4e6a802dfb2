/*
 * Collects the policy entries and matching AuthenticatorInfo objects for one group code, and
 * resolves the group's icon once at construction. flush clears the authenticators but keeps the
 * entries, so a group can be refilled for each listing.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

import android.content.Context;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The authenticators of one group code (one button of the authenticator list; icon: drawable onepass_group_CODE, else
 * the platform lock icon); also a hidden-string decoder.
 */
public class AuthenticatorGroup {
    public final String code;
    public int iconResId;
    public List<AuthenticatorEntry> entries = new ArrayList<>();
    public List<AuthenticatorInfo> authenticators = new ArrayList<>();

    public AuthenticatorGroup(String code, Context context) {
        this.code = code;
        // getIdentifier returns 0 when no drawable of that name exists, and the next line turns 0
        // into the lock icon; a null context also yields 0.
        int id = context == null ? 0 : context.getResources().getIdentifier("onepass_group_" + code, "drawable", context.getPackageName());
        this.iconResId = id != 0 ? id : android.R.drawable.ic_lock_lock;
    }

    public void dispatchEntry(AuthenticatorEntry entry) {
        entries.add(entry);
    }

    public void routeEntry(AuthenticatorEntry entry, AuthenticatorInfo info) {
        // contains relies on identity equals, so a separate entry with equal values is still
        // added; authenticators are appended with no duplicate check.
        if (!entries.contains(entry)) {
            entries.add(entry);
        }
        authenticators.add(info);
    }

    public void flush() {
        authenticators.clear();
    }

    public int getCount() {
        return authenticators.size();
    }

    /**
     * An index outside 0 to getCount()-1 throws IndexOutOfBoundsException from the list.
     */
    public AuthenticatorInfo getAuthenticator(int index) {
        return authenticators.get(index);
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
