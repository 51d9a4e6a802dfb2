package com.dalleria.wellavik.onepass.sdk.context;

/** A multiSignData entry of a job (same members as the ASM's). */
public class MultiSignDataContext extends com.dalleria.common.context.data.MultiSignDataContext {
}
