package com.dalleria.wellavik.onepass.sdk.context;

/** Owner information of an authenticator initialisation request. */
public class OwnerInfoContext implements SdkContext {
}
