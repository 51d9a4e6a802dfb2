/*
 * One Gson instance shared by all callers; Gson instances are thread-safe.
 */
package com.dalleria.oms.asm.utility;

import com.google.gson.Gson;

/** Shared Gson instance used by the ASM/bio-server JSON contexts. */
public class JsonUtil {
    public static Gson gson = new Gson();
}
