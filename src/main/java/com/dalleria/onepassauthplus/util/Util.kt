/*
 * Holds compile-time constants in the companion: a response code and a log tag string.
 */
package com.dalleria.onepassauthplus.util

/**
 * Utility class
 */
class Util {
    companion object {
        /*********************************************************************************************
         * Const
         ***********************************************************************************************/
        const val RESPONSE_CODE = 9000

        const val LOG_TAG = "Util"

    }
}
