/*
 * Mutable data for one OTP entry; every field can be reassigned after construction.
 */
package com.dalleria.onepassauthplus.v

import android.graphics.Bitmap

class OtpItem(
    var index: Int,
    var svcId: String,
    var siteIcon: Bitmap,
    var siteTitle: String,
    var otpNumber: String,
    var rightIcon: Int,
    var otpLength: Int,
    var avlblTime: Int,
) {
    companion object {}
}
