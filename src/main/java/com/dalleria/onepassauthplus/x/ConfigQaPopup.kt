/*
 * A narrower form of the admin popup: only the server URL and the two IDs are loaded from Config,
 * and they are saved back as typed on confirm. Cancel leaves Config unchanged.
 */
package com.dalleria.onepassauthplus.x

import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.base.BaseDialog
import com.dalleria.onepassauthplus.databinding.DialogConfigQaBinding
import com.dalleria.onepassauthplus.setting.Config

// QA 설정 팝업: 서버 주소와 사이트/서비스 ID 를 Config 에 저장한다.
class ConfigQaPopup : BaseDialog<DialogConfigQaBinding>(DialogConfigQaBinding::inflate, R.style.Integ_Theme_Transparent) {
    override fun onBind() = with(binding) {
        edtUrl.setText(Config.SERVICE_URL)
        edtSiteid.setText(Config.SITE_ID)
        edtSvcid.setText(Config.SERVICE_ID)
        btnDialogCancel.btnCancel.setOnClickListener { dismiss() }
        btnDialogConfirm.btnOK.setOnClickListener {
            Config.SERVICE_URL = edtUrl.text.toString()
            Config.SITE_ID = edtSiteid.text.toString()
            Config.SERVICE_ID = edtSvcid.text.toString()
            dismiss()
        }
    }
}
