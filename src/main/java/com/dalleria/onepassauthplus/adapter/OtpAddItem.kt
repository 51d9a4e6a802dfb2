/*
 * Holds one row of the add-OTP list, with every field mutable, and the same alternating XOR helper
 * as AuthenticatorItem but with other keys.
 */
package com.dalleria.onepassauthplus.adapter

import android.graphics.Bitmap

//*****************************************************************************
// OTP 항목 추가 버튼 리스트 정보를 담는다.
class OtpAddItem(var svcId:String, var svcIcon:Bitmap, var svcName:String, var addBtnImg:Int)  {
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
                // The last character uses key 6 and the one before it uses 0xf, alternating toward
                // the start. Because XOR undoes itself, running the result through again gives
                // back the input.
                chars[c] = (text[c].code xor 6).toChar()
                val prev = c - 1
                if (prev < 0) break
                c -= 2
                chars[prev] = (text[prev].code xor 0xf).toChar()
            }

            return String(chars)
        }

    }
}
