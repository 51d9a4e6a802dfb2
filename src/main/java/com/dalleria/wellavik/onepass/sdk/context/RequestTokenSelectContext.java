package com.dalleria.wellavik.onepass.sdk.context;

/** Token select request (requestTokenSelect). */
public class RequestTokenSelectContext extends RequestTokenSaveContext {
}
