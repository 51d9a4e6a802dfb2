package com.dalleria.wellavik.onepass.sdk.context;

/** Service deregistration request (requestServiceRelease). */
public class RequestDregContext extends RequestAuthContext {
}
