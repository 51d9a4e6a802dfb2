/*
 * Uses the same layout pattern as ConfPopup but hides the whole cancel button view, so confirm is
 * the only button. show sets the texts and the callback, then adds the popup under the tag "full".
 */
package com.dalleria.onepassauthplus.x

import android.app.Activity
import android.view.View
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.base.BaseDialog
import com.dalleria.onepassauthplus.databinding.DialogFullPopupBinding

// 알림 팝업: 제목과 내용, 확인 버튼 하나.
class FullPopup : BaseDialog<DialogFullPopupBinding>(DialogFullPopupBinding::inflate, R.style.Integ_Theme_Transparent) {
    var title = ""
    var content = ""
    var onConfirm: () -> Unit = {}

    override fun onBind() {
        binding.tvTitle.text = title
        binding.tvContents.text = content
        binding.btnDialogCancel.root.visibility = View.GONE
        binding.btnDialogConfirm.btnOK.setOnClickListener { dismiss(); onConfirm() }
    }

    companion object {
        /**
         * onConfirm defaults to doing nothing, so callers that only inform can omit it.
         * SplashActivity passes a callback that either goes on or finishes.
         */
        fun show(activity: Activity, title: String, content: String, onConfirm: () -> Unit = {}) =
            FullPopup().also {
                it.title = title; it.content = content; it.onConfirm = onConfirm
                it.show(activity.fragmentManager, "full")
            }
    }
}
