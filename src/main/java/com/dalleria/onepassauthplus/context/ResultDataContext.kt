/*
 * Exposes decryptString to Java code as a plain static method through @JvmStatic on the companion.
 */
package com.dalleria.onepassauthplus.context

// Decoder of hidden strings whose routine is not in the tree: it returns its argument unchanged.
class ResultDataContext {
    companion object {
        @JvmStatic
        fun decryptString(text: String): String = text
    }
}
