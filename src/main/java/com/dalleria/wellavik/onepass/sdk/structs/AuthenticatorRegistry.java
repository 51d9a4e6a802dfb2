package com.dalleria.wellavik.onepass.sdk.structs;

import android.content.Context;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthenticatorRegistry implements FidoPolicy {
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
    AuthenticatorGroup group128 = null;
    AuthenticatorGroup group16 = null;
    AuthenticatorGroup group2 = null;
    AuthenticatorGroup group256 = null;
    AuthenticatorGroup group32 = null;
    AuthenticatorGroup group4 = null;
    AuthenticatorGroup group512 = null;
    AuthenticatorGroup group64 = null;
    AuthenticatorGroup group8 = null;
    private String[] codes = new String[]{CODE_2, CODE_4, CODE_8, CODE_16, CODE_32, CODE_64, CODE_128, CODE_256, CODE_512};
    private int cursor = 0;
    private HashMap<String, AuthenticatorEntry> entries = new HashMap<>();

    public AuthenticatorRegistry(Context paramContext) {
        this.context = paramContext;
    }

    private AuthenticatorGroup findGroup(String paramString) {
        switch (paramString) {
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

    public void dispatchEntry(AuthenticatorEntry paramAuthenticatorEntry) {
        switch (paramAuthenticatorEntry.groupCode) {
            case "2":
            case "2048":
            case "131072":
                if (this.group2 == null) {
                    this.group2 = new AuthenticatorGroup("2", this.context);
                }
                this.group2.dispatchEntry(paramAuthenticatorEntry);
                return;
            case "4":
            case "16384":
            case "32768":
                if (this.group4 == null) {
                    this.group4 = new AuthenticatorGroup("4", this.context);
                }
                this.group4.dispatchEntry(paramAuthenticatorEntry);
                return;
            case "8":
                if (this.group8 == null) {
                    this.group8 = new AuthenticatorGroup("8", this.context);
                }
                this.group8.dispatchEntry(paramAuthenticatorEntry);
                return;
            case "16":
                if (this.group16 == null) {
                    this.group16 = new AuthenticatorGroup("16", this.context);
                }
                this.group16.dispatchEntry(paramAuthenticatorEntry);
                return;
            case "32":
                if (this.group32 == null) {
                    this.group32 = new AuthenticatorGroup("32", this.context);
                }
                this.group32.dispatchEntry(paramAuthenticatorEntry);
                return;
            case "64":
            case "4096":
                if (this.group64 == null) {
                    this.group64 = new AuthenticatorGroup("64", this.context);
                }
                this.group64.dispatchEntry(paramAuthenticatorEntry);
                return;
            case "128":
            case "65536":
                if (this.group128 == null) {
                    this.group128 = new AuthenticatorGroup("128", this.context);
                }
                this.group128.dispatchEntry(paramAuthenticatorEntry);
                return;
            case "256":
                if (this.group256 == null) {
                    this.group256 = new AuthenticatorGroup("256", this.context);
                }
                this.group256.dispatchEntry(paramAuthenticatorEntry);
                return;
            case "512":
                if (this.group512 == null) {
                    this.group512 = new AuthenticatorGroup("512", this.context);
                }
                this.group512.dispatchEntry(paramAuthenticatorEntry);
                return;
            default:
                return;
        }
    }

    public void flush() {
        AuthenticatorGroup localAuthenticatorGroup = this.group2;
        if (localAuthenticatorGroup != null) {
            localAuthenticatorGroup.flush();
        }
        localAuthenticatorGroup = this.group4;
        if (localAuthenticatorGroup != null) {
            localAuthenticatorGroup.flush();
        }
        localAuthenticatorGroup = this.group8;
        if (localAuthenticatorGroup != null) {
            localAuthenticatorGroup.flush();
        }
        localAuthenticatorGroup = this.group16;
        if (localAuthenticatorGroup != null) {
            localAuthenticatorGroup.flush();
        }
        localAuthenticatorGroup = this.group32;
        if (localAuthenticatorGroup != null) {
            localAuthenticatorGroup.flush();
        }
        localAuthenticatorGroup = this.group64;
        if (localAuthenticatorGroup != null) {
            localAuthenticatorGroup.flush();
        }
        localAuthenticatorGroup = this.group128;
        if (localAuthenticatorGroup != null) {
            localAuthenticatorGroup.flush();
        }
        localAuthenticatorGroup = this.group256;
        if (localAuthenticatorGroup != null) {
            localAuthenticatorGroup.flush();
        }
        localAuthenticatorGroup = this.group512;
        if (localAuthenticatorGroup != null) {
            localAuthenticatorGroup.flush();
        }
    }

    // Number of codes that currently have a group
    public int countGroups() {
        int count = 0;
        for (int i = 0; i < this.codes.length; i = i + 1) {
            if (findGroup(this.codes[i]) != null) {
                count += 1;
            }
        }
        return count;
    }

    public AuthenticatorEntry getEntry(String paramString) {
        return (AuthenticatorEntry) this.entries.get(paramString);
    }

    public String[] getEntryKeys() {
        if (this.entries.size() <= 0) {
            return null;
        }
        String[] arrayOfString = new String[this.entries.size()];
        Iterator localIterator = this.entries.entrySet().iterator();
        int i = 0;
        while (localIterator.hasNext()) {
            arrayOfString[i] = ((String) ((Map.Entry) localIterator.next()).getKey());
            i += 1;
        }
        return arrayOfString;
    }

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

    public AuthenticatorGroup firstGroup() {
        this.cursor = 0;
        return nextGroup();
    }

    public void registerEntry(AuthenticatorEntry paramAuthenticatorEntry) {
        this.entries.put(paramAuthenticatorEntry.id, paramAuthenticatorEntry);
    }

    public void routeEntry(AuthenticatorEntry paramAuthenticatorEntry, AuthenticatorInfo paramAuthenticatorInfo) {
        switch (paramAuthenticatorEntry.groupCode) {
            case "2":
            case "2048":
            case "131072":
                if (this.group2 == null) {
                    this.group2 = new AuthenticatorGroup("2", this.context);
                }
                this.group2.routeEntry(paramAuthenticatorEntry, paramAuthenticatorInfo);
                return;
            case "4":
            case "16384":
            case "32768":
                if (this.group4 == null) {
                    this.group4 = new AuthenticatorGroup("4", this.context);
                }
                this.group4.routeEntry(paramAuthenticatorEntry, paramAuthenticatorInfo);
                return;
            case "8":
                if (this.group8 == null) {
                    this.group8 = new AuthenticatorGroup("8", this.context);
                }
                this.group8.routeEntry(paramAuthenticatorEntry, paramAuthenticatorInfo);
                return;
            case "16":
            case "8192":
                if (this.group16 == null) {
                    this.group16 = new AuthenticatorGroup("16", this.context);
                }
                this.group16.routeEntry(paramAuthenticatorEntry, paramAuthenticatorInfo);
                return;
            case "32":
                if (this.group32 == null) {
                    this.group32 = new AuthenticatorGroup("32", this.context);
                }
                this.group32.routeEntry(paramAuthenticatorEntry, paramAuthenticatorInfo);
                return;
            case "64":
            case "4096":
                if (this.group64 == null) {
                    this.group64 = new AuthenticatorGroup("64", this.context);
                }
                this.group64.routeEntry(paramAuthenticatorEntry, paramAuthenticatorInfo);
                return;
            case "128":
            case "65536":
                if (this.group128 == null) {
                    this.group128 = new AuthenticatorGroup("128", this.context);
                }
                this.group128.routeEntry(paramAuthenticatorEntry, paramAuthenticatorInfo);
                return;
            case "256":
                if (this.group256 == null) {
                    this.group256 = new AuthenticatorGroup("256", this.context);
                }
                this.group256.routeEntry(paramAuthenticatorEntry, paramAuthenticatorInfo);
                return;
            case "512":
                if (this.group512 == null) {
                    this.group512 = new AuthenticatorGroup("512", this.context);
                }
                this.group512.routeEntry(paramAuthenticatorEntry, paramAuthenticatorInfo);
                return;
            default:
                return;
        }
    }

    public void routeInfo(AuthenticatorInfo paramAuthenticatorInfo) {
        String id = paramAuthenticatorInfo.getId();
        if (id == null) {
            return;
        }
        AuthenticatorEntry entry = this.entries.get(id);
        if (entry == null) {
            return;
        }
        routeEntry(entry, paramAuthenticatorInfo);
    }

    public void rewind() {
        this.cursor = 0;
    }
}
