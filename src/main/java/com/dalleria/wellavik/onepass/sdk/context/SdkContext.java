package com.dalleria.wellavik.onepass.sdk.context;

/** Marker of the SDK's protocol contexts (gson DTOs). */
public interface SdkContext {
}
