package com.priretec.onepass.motp.common;

import com.google.gson.Gson;

/** Shared Gson instance of the SDK. */
public class JsonUtil {
    public static final Gson gson = new Gson();
}
