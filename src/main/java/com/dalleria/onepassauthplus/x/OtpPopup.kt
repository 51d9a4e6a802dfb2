/*
 * Shows one OtpItem's icon, title, number and remaining time together with the device's
 * ANDROID_ID, and copies the number to the clipboard when the copy area is tapped. show sets item
 * before adding the fragment, because onBind reads the lateinit item and would throw if it were
 * unset.
 */
package com.dalleria.onepassauthplus.x

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.provider.Settings
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.base.BaseDialog
import com.dalleria.onepassauthplus.databinding.DialogOtpPopupBinding
import com.dalleria.onepassauthplus.v.OtpItem

// OTP 팝업: 서비스의 OTP 번호와 유효 시간, 기기 ID; layout_copy 는 번호를 클립보드에 복사한다.
class OtpPopup : BaseDialog<DialogOtpPopupBinding>(DialogOtpPopupBinding::inflate, R.style.Integ_Theme_Transparent) {
    lateinit var item: OtpItem

    override fun onBind() = with(binding) {
        imgSiteIcon.setImageBitmap(item.siteIcon)
        tvSvcNanme.text = item.siteTitle
        tvOtpNumber.text = item.otpNumber
        // avlblTime is shown as a plain integer.
        tvOtpDlgTime.text = item.avlblTime.toString()
        // If ANDROID_ID comes back null, empty text is shown instead.
        tvDeviceid.text = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        layoutCopy.setOnClickListener {
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(item.siteTitle, item.otpNumber))
        }
        btnDialogConfirm.btnOK.setOnClickListener { dismiss() }
    }

    companion object {
        fun show(activity: Activity, item: OtpItem) =
            OtpPopup().also { it.item = item; it.show(activity.fragmentManager, "otp") }
    }
}
