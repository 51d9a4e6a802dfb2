/*
 * A single-method callback fired when a check is clicked.
 */
package com.dalleria.onepassauthplus.v

fun interface CheckListener {
    fun onClickCheck()
}
