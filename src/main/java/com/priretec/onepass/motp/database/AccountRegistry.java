package com.priretec.onepass.motp.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/** Which local authenticators (type bits) each site has registered, kept in the app's private preferences. */
public class AccountRegistry {
    private static final String PREFS = "SmartOTPAccountRegistry";
    private static AccountRegistry instance;
    private final SharedPreferences prefs;

    private AccountRegistry(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AccountRegistry getInstance(Context context) {
        if (instance == null) instance = new AccountRegistry(context);
        return instance;
    }

    public String[] listAccounts() {
        Set<String> keys = prefs.getAll().keySet();
        return keys.toArray(new String[0]);
    }

    public int getRegisteredMask(String site) {
        return prefs.getInt(site, 0);
    }

    public boolean isRegistered(String site, int type) {
        return (getRegisteredMask(site) & type) == type && type != 0;
    }

    public void addAuthnr(String site, int type) {
        prefs.edit().putInt(site, getRegisteredMask(site) | type).apply();
    }

    /** Removes the type; returns how many authenticators the site still has (the site is dropped at 0). */
    public int removeAuthnr(String site, int type) {
        int mask = getRegisteredMask(site) & ~type;
        if (mask == 0) prefs.edit().remove(site).apply();
        else prefs.edit().putInt(site, mask).apply();
        return Integer.bitCount(mask);
    }

    public int getRegisteredCount(String site) {
        return Integer.bitCount(getRegisteredMask(site));
    }
}
