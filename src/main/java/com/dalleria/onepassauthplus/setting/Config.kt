/*
 * Keeps app-wide settings as companion members: fixed authenticator bit flags, a request code and
 * tags, plus mutable settings that any code in the process can read and change at runtime.
 */
package com.dalleria.onepassauthplus.setting

import com.dalleria.onepassauthplus.context.ResultDataContext
import com.dalleria.onepassauthplus.context.VersionResultDataContext

//*****************************************************************************
// Config Variables
//*****************************************************************************
class Config
{
    companion object
    {
        // Each flag except AUTHNR_ALL is a single bit, so flags combine with or and are tested
        // with and. For example, FINGER or PASSCODE gives 6. AUTHNR_ALL is 0 and sets no bit.
        const val AUTHNR_ALL        =0b00000000000000_0000000000000000
        const val AUTHNR_FINGER     =0b00000000000000_0000000000000010
        const val AUTHNR_PASSCODE   =0b00000000000000_0000000000000100
        const val AUTHNR_PATTERN    =0b00000000000000_0000000010000000
        const val AUTHNR_SILENT     =0b00000000000000_0000001000000000
        const val AUTHNR_PINCODE    =0b00000000000000_0100000000000000

        //*****************************************************************************
        // Request Code and Tags
        //*****************************************************************************
        const val REQCODE_PERMISSION = 10001
        const val TAG_APP: String = "APP"
        const val TAG_ONEPASS: String = ""
        const val TAG_OTP: String = ""

        //*****************************************************************************
        //  Customize Menu Options
        //*****************************************************************************
        var AdminMode = false
        var StandAloneMode = false
        var MENU_CENTER = false
        var MENU_TOS = false
        var isUsemVaccine = false
        var SERVICE_URL: String = "";
        var SITE_ID: String = "";
        var SERVICE_ID: String = "";
        // Built once when Config is first loaded, so assigning SERVICE_URL later changes neither
        // CONFIRM_URL nor DEVICE_URL.
        var CONFIRM_URL: String = SERVICE_URL + VersionResultDataContext.decryptString("")
        var DEVICE_URL: String = SERVICE_URL +  ResultDataContext.decryptString("")
        var MAX_TRY_COUNT: Int = 5
        var OTP_TIMER_LIMIT: Long = 91000L
        var OTP_ABLBLTIME = 90
        var OTP_LENGTH = 6
        var LICENSE = arrayOf(VersionResultDataContext.decryptString(""), "")
        var SPNAME: String = ""
        var SPKEY: String = ""

    }

}
