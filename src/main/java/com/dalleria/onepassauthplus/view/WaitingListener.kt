/*
 * A single-method callback whose onWaiting takes no arguments and returns nothing.
 */
package com.dalleria.onepassauthplus.view

public fun interface WaitingListener {
    public fun onWaiting()
}
