/*
 * Pairs a service id with its icon and name; the companion restores encoded strings by XOR.
 */
package com.dalleria.onepassauthplus.v

import android.graphics.Bitmap

class ServiceInfo(
    var svcId: String,
    var svcIcon: Bitmap,
    var svcName: String
) {
    companion object {
        // 뒤에서부터 두 글자씩, 서로 다른 키(0x3f, 0x2d)로 XOR 하여 문자열을 복원합니다.
        @JvmStatic
        fun decodeString(str: String): String {
            val chars = CharArray(str.length)
            var index = str.length - 1
            // Keys alternate from the last index, so a length of 3 gives indices 2, 1 and 0 the
            // keys 0x3f, 0x2d and 0x3f.
            while (index >= 0) {
                chars[index] = str[index].code.xor(0x3f).toChar()
                if (index - 1 < 0) break
                chars[index - 1] = str[index - 1].code.xor(0x2d).toChar()
                index -= 2
            }
            return String(chars)
        }
    }
}
