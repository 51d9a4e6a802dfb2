/*
 * Read-only holder that Gson fills from the server answer; getRegisteredList returns the held
 * array itself, or null when the answer lacks it.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.common.context.struct.RegisteredInfo;

/** resultData of the registered-status answer: the registered logins. */
public class ResultDataContext implements SdkContext {
    private RegisteredInfo[] registeredList;

    public RegisteredInfo[] getRegisteredList() {
        return registeredList;
    }
}
