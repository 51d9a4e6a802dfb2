package com.dalleria.wellavik.onepass.sdk.context;

/** Service registration request (requestServiceRegist). */
public class RequestRegContext extends RequestAuthContext {
}
