/*
 * Holds one authenticator row (two drawable IDs, a title and a string map) with a static helper
 * that XORs a string's characters back.
 */
package com.dalleria.onepassauthplus.adapter

import androidx.annotation.DrawableRes

//*****************************************************************************
// Authenticator 목록 항목 정보를 담는다.
class AuthenticatorItem(
    @DrawableRes val siteIcon: Int,
    val siteTitle: String,
    val authenticator: Map<String,String>,
    @DrawableRes val rightIcon: Int
){
    companion object{
        // 문자를 뒤에서부터 두 개씩 XOR 로 복원한다.
        @JvmStatic
        fun decryptString(text: String) : String
        {
            val length = text.length
            val chars = CharArray(length)
            var c = length - 1
            while (c >= 0)
            {
                // Keys alternate from the end. For "abc", index 2 and index 0 use 0x38 and index 1
                // uses 0x24, so the key of the first character depends on the length's parity.
                chars[c] = (text[c].code xor 0x38).toChar()
                val prev = c - 1
                if (prev < 0) break
                c -= 2
                chars[prev] = (text[prev].code xor 0x24).toChar()
            }

            return String(chars)
        }

    }
}
