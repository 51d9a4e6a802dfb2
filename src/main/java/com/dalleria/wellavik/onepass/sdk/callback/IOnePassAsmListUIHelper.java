package com.dalleria.wellavik.onepass.sdk.callback;

/** An app-provided helper for the authenticator list screen (set with OnePassManager.setASMListUIHelper). */
public interface IOnePassAsmListUIHelper {
}
