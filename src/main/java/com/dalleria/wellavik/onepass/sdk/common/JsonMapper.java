/*
 * Holds one Gson instance, created when the class loads and shared by all callers.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import com.google.gson.Gson;

/** The Gson instance the SDK's protocol contexts are (de)serialised with. */
public class JsonMapper {
    public static final Gson gson = new Gson();
}
