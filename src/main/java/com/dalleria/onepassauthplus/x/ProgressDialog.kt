package com.dalleria.onepassauthplus.x

import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.base.BaseDialog
import com.dalleria.onepassauthplus.databinding.DialogProgressbarBinding

//프로그래스 바 다이얼로그입니다.
class ProgressDialog : BaseDialog<DialogProgressbarBinding>(
    DialogProgressbarBinding::inflate,
    R.style.Integ_Theme_Transparent
) {
    /**
        생성 초기화 함수입니다. setCancelable 값을 false 로 선언합니다.
     */
    override fun onCreate() {
        super.onCreate()
        setCancelable(false)
    }
}
