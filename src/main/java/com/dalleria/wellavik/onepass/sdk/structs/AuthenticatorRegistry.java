/*
 * Sorts authenticator entries into groups keyed by a numeric code string, creating each group only
 * on first use, and keeps a separate id-to-entry map for later lookups. dispatchEntry and
 * routeEntry map an entry's groupCode onto one of nine group fields and forward the call; several
 * codes share a group, so "2048" and "131072" both reach the "2" group. routeInfo joins the two
 * halves: it finds an entry registered earlier under the info's id and routes it with that info,
 * so registerEntry must run first. firstGroup, nextGroup and rewind walk the created groups in the
 * fixed order of the codes array through one shared cursor, and flush forwards to every created
 * group.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

import android.content.Context;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthenticatorRegistry implements FidoPolicy {
    /**
     * Of these constants, "1", "1024" and EMPTY_CODE match no case in the switches below, so
     * entries carrying them fall to the default branch and are dropped; "131072" is recognised but
     * has no constant.
     */
    public static final String CODE_1 = "1";
    public static final String CODE_128 = "128";
    public static final String CODE_16 = "16";
    public static final String CODE_16384 = "16384";
    public static final String CODE_2 = "2";
    public static final String CODE_2048 = "2048";
    public static final String CODE_256 = "256";
    public static final String CODE_32 = "32";
    public static final String CODE_32768 = "32768";
    public static final String CODE_4 = "4";
    public static final String CODE_4096 = "4096";
    public static final String CODE_512 = "512";
    public static final String CODE_64 = "64";
    public static final String CODE_65536 = "65536";
    public static final String CODE_8 = "8";
    public static final String CODE_8192 = "8192";
    public static final String CODE_1024 = "1024";
    public static final String EMPTY_CODE = "";
    private Context context;
    /**
     * Each group field stays null until the first entry with a matching code arrives, and
     * findGroup returns these fields unchanged, so null means that no entry with that code has
     * been seen.
     */
    AuthenticatorGroup group128 = null;
    AuthenticatorGroup group16 = null;
    AuthenticatorGroup group2 = null;
    AuthenticatorGroup group256 = null;
    AuthenticatorGroup group32 = null;
    AuthenticatorGroup group4 = null;
    AuthenticatorGroup group512 = null;
    AuthenticatorGroup group64 = null;
    AuthenticatorGroup group8 = null;
    /**
     * Fixed walk order for countGroups and nextGroup; it lists primary codes only, so alias codes
     * such as "2048" are reached through the group they share.
     */
    private String[] codes = new String[]{CODE_2, CODE_4, CODE_8, CODE_16, CODE_32, CODE_64, CODE_128, CODE_256, CODE_512};
    /**
     * Index of the next codes slot nextGroup will inspect; nextGroup, firstGroup and rewind all
     * share it, so two walks running at once disturb each other.
     */
    private int cursor = 0;
    /**
     * Keyed by entry id; registering a second entry with the same id replaces the first.
     */
    private HashMap<String, AuthenticatorEntry> entries = new HashMap<>();

    public AuthenticatorRegistry(Context context) {
        this.context = context;
    }

    /**
     * Uses the same aliasing as dispatchEntry and routeEntry but never creates a group; unknown
     * codes give null, and a null code throws NullPointerException from the string switch.
     */
    private AuthenticatorGroup findGroup(String code) {
        switch (code) {
            case "2":
            case "2048":
            case "131072":
                return this.group2;
            case "4":
            case "16384":
            case "32768":
                return this.group4;
            case "8":
                return this.group8;
            case "16":
            case "8192":
                return this.group16;
            case "32":
                return this.group32;
            case "64":
            case "4096":
                return this.group64;
            case "128":
            case "65536":
                return this.group128;
            case "256":
                return this.group256;
            case "512":
                return this.group512;
            default:
                return null;
        }
    }

    /**
     * Creates the group on demand, labelled with its primary code, then hands the entry over; an
     * entry with code "8192", for example, goes to group16 built as new AuthenticatorGroup("16",
     * context). Unrecognised codes are ignored, and a null groupCode throws from the switch.
     */
    public void dispatchEntry(AuthenticatorEntry entry) {
        switch (entry.groupCode) {
            case "2":
            case "2048":
            case "131072":
                if (this.group2 == null) {
                    this.group2 = new AuthenticatorGroup("2", this.context);
                }
                this.group2.dispatchEntry(entry);
                return;
            case "4":
            case "16384":
            case "32768":
                if (this.group4 == null) {
                    this.group4 = new AuthenticatorGroup("4", this.context);
                }
                this.group4.dispatchEntry(entry);
                return;
            case "8":
                if (this.group8 == null) {
                    this.group8 = new AuthenticatorGroup("8", this.context);
                }
                this.group8.dispatchEntry(entry);
                return;
            case "16":
            case "8192":
                if (this.group16 == null) {
                    this.group16 = new AuthenticatorGroup("16", this.context);
                }
                this.group16.dispatchEntry(entry);
                return;
            case "32":
                if (this.group32 == null) {
                    this.group32 = new AuthenticatorGroup("32", this.context);
                }
                this.group32.dispatchEntry(entry);
                return;
            case "64":
            case "4096":
                if (this.group64 == null) {
                    this.group64 = new AuthenticatorGroup("64", this.context);
                }
                this.group64.dispatchEntry(entry);
                return;
            case "128":
            case "65536":
                if (this.group128 == null) {
                    this.group128 = new AuthenticatorGroup("128", this.context);
                }
                this.group128.dispatchEntry(entry);
                return;
            case "256":
                if (this.group256 == null) {
                    this.group256 = new AuthenticatorGroup("256", this.context);
                }
                this.group256.dispatchEntry(entry);
                return;
            case "512":
                if (this.group512 == null) {
                    this.group512 = new AuthenticatorGroup("512", this.context);
                }
                this.group512.dispatchEntry(entry);
                return;
            default:
                return;
        }
    }

    /**
     * Flushes created groups in ascending code order from 2 to 512 and skips any never created.
     */
    public void flush() {
        AuthenticatorGroup group = this.group2;
        if (group != null) {
            group.flush();
        }
        group = this.group4;
        if (group != null) {
            group.flush();
        }
        group = this.group8;
        if (group != null) {
            group.flush();
        }
        group = this.group16;
        if (group != null) {
            group.flush();
        }
        group = this.group32;
        if (group != null) {
            group.flush();
        }
        group = this.group64;
        if (group != null) {
            group.flush();
        }
        group = this.group128;
        if (group != null) {
            group.flush();
        }
        group = this.group256;
        if (group != null) {
            group.flush();
        }
        group = this.group512;
        if (group != null) {
            group.flush();
        }
    }

    // Number of codes that currently have a group
    public int countGroups() {
        int count = 0;
        // Aliases resolve through findGroup, so an entry with code "4096" makes the "64" slot
        // count; the result runs from 0 to 9.
        for (int i = 0; i < this.codes.length; i = i + 1) {
            if (findGroup(this.codes[i]) != null) {
                count += 1;
            }
        }
        return count;
    }

    public AuthenticatorEntry getEntry(String id) {
        return this.entries.get(id);
    }

    /**
     * Returns null rather than an empty array when nothing is registered; otherwise it returns the
     * keys in HashMap iteration order, which is unspecified.
     */
    public String[] getEntryKeys() {
        if (this.entries.size() <= 0) {
            return null;
        }
        String[] keys = new String[this.entries.size()];
        Iterator iterator = this.entries.entrySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            keys[i] = ((String) ((Map.Entry) iterator.next()).getKey());
            i += 1;
        }
        return keys;
    }

    /**
     * Advances cursor past every slot it inspects, empty ones included, and stops just after the
     * first created group. With only group8 and group64 created, firstGroup returns group8 and
     * leaves cursor at 3, the next call returns group64 with cursor 6, and a third call scans
     * slots 6 to 8 and returns null with cursor 9; it keeps returning null until firstGroup or
     * rewind resets it.
     */
    public AuthenticatorGroup nextGroup() {
        for (int i = this.cursor; i < this.codes.length; i = i + 1) {
            AuthenticatorGroup group = findGroup(this.codes[i]);
            this.cursor += 1;
            if (group != null) {
                return group;
            }
        }
        return null;
    }

    /**
     * Resets the walk, then returns the first created group, or null when none exist.
     */
    public AuthenticatorGroup firstGroup() {
        this.cursor = 0;
        return nextGroup();
    }

    /**
     * Only stores the entry; it joins no group until dispatchEntry or routeEntry is called with
     * it.
     */
    public void registerEntry(AuthenticatorEntry entry) {
        this.entries.put(entry.id, entry);
    }

    /**
     * Same code-to-group mapping and lazy creation as dispatchEntry, but it passes the paired
     * AuthenticatorInfo to the group's routeEntry.
     */
    public void routeEntry(AuthenticatorEntry entry, AuthenticatorInfo info) {
        switch (entry.groupCode) {
            case "2":
            case "2048":
            case "131072":
                if (this.group2 == null) {
                    this.group2 = new AuthenticatorGroup("2", this.context);
                }
                this.group2.routeEntry(entry, info);
                return;
            case "4":
            case "16384":
            case "32768":
                if (this.group4 == null) {
                    this.group4 = new AuthenticatorGroup("4", this.context);
                }
                this.group4.routeEntry(entry, info);
                return;
            case "8":
                if (this.group8 == null) {
                    this.group8 = new AuthenticatorGroup("8", this.context);
                }
                this.group8.routeEntry(entry, info);
                return;
            case "16":
            case "8192":
                if (this.group16 == null) {
                    this.group16 = new AuthenticatorGroup("16", this.context);
                }
                this.group16.routeEntry(entry, info);
                return;
            case "32":
                if (this.group32 == null) {
                    this.group32 = new AuthenticatorGroup("32", this.context);
                }
                this.group32.routeEntry(entry, info);
                return;
            case "64":
            case "4096":
                if (this.group64 == null) {
                    this.group64 = new AuthenticatorGroup("64", this.context);
                }
                this.group64.routeEntry(entry, info);
                return;
            case "128":
            case "65536":
                if (this.group128 == null) {
                    this.group128 = new AuthenticatorGroup("128", this.context);
                }
                this.group128.routeEntry(entry, info);
                return;
            case "256":
                if (this.group256 == null) {
                    this.group256 = new AuthenticatorGroup("256", this.context);
                }
                this.group256.routeEntry(entry, info);
                return;
            case "512":
                if (this.group512 == null) {
                    this.group512 = new AuthenticatorGroup("512", this.context);
                }
                this.group512.routeEntry(entry, info);
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing when the info has no id or no entry is registered under it; otherwise the
     * stored entry's groupCode picks the group.
     */
    public void routeInfo(AuthenticatorInfo info) {
        String id = info.getId();
        if (id == null) {
            return;
        }
        AuthenticatorEntry entry = this.entries.get(id);
        if (entry == null) {
            return;
        }
        routeEntry(entry, info);
    }

    /**
     * Resets the cursor without returning a group, so the next nextGroup starts again at code "2".
     */
    public void rewind() {
        this.cursor = 0;
    }
}
