/*
 * Loads the current Config values into the edit fields and the switch when the view is bound, and
 * writes them back to Config only on confirm; cancel just closes the popup.
 */
package com.dalleria.onepassauthplus.x

import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.base.BaseDialog
import com.dalleria.onepassauthplus.databinding.DialogAdminPopupBinding
import com.dalleria.onepassauthplus.setting.Config

// 관리자 설정 팝업: 서버 주소, 사이트/서비스 ID, OTP 길이, 최대 시도 횟수, 갱신 시간, 단독 모드를 Config 에 저장한다.
class AdminPopup : BaseDialog<DialogAdminPopupBinding>(DialogAdminPopupBinding::inflate, R.style.Integ_Theme_Transparent) {
    override fun onBind() = with(binding) {
        edtUrl.setText(Config.SERVICE_URL)
        edtSiteid.setText(Config.SITE_ID)
        edtSvcid.setText(Config.SERVICE_ID)
        edtOtpLength.setText(Config.OTP_LENGTH.toString())
        edtOtpMaxcount.setText(Config.MAX_TRY_COUNT.toString())
        edtRefreshTime.setText(Config.OTP_ABLBLTIME.toString())
        swStandAloneMode.isChecked = Config.StandAloneMode
        btnDialogCancel.btnCancel.setOnClickListener { dismiss() }
        btnDialogConfirm.btnOK.setOnClickListener {
            // Text fields are saved exactly as typed, including empty text.
            Config.SERVICE_URL = edtUrl.text.toString()
            Config.SITE_ID = edtSiteid.text.toString()
            Config.SERVICE_ID = edtSvcid.text.toString()
            // Text that is not an Int, such as empty, "abc" or a number too large for Int, keeps
            // the old value. For example, "6" sets 6, but "" leaves OTP_LENGTH as it was.
            Config.OTP_LENGTH = edtOtpLength.text.toString().toIntOrNull() ?: Config.OTP_LENGTH
            Config.MAX_TRY_COUNT = edtOtpMaxcount.text.toString().toIntOrNull() ?: Config.MAX_TRY_COUNT
            Config.OTP_ABLBLTIME = edtRefreshTime.text.toString().toIntOrNull() ?: Config.OTP_ABLBLTIME
            Config.StandAloneMode = swStandAloneMode.isChecked
            dismiss()
        }
    }
}
