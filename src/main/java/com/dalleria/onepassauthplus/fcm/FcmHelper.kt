/*
 * Declares a class whose private constructor and empty companion expose no members.
 */
package com.dalleria.onepassauthplus.fcm

class FcmHelper private constructor() {

    companion object {

    }
}
