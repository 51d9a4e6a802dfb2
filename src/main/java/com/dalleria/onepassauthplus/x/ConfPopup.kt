/*
 * show builds the popup, sets title, content and onConfirm, and adds it to the activity's fragment
 * manager under the tag "conf"; onBind then copies them into the views. Cancel only dismisses,
 * without calling onConfirm.
 */
package com.dalleria.onepassauthplus.x

import android.app.Activity
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.base.BaseDialog
import com.dalleria.onepassauthplus.databinding.DialogConfPopupBinding

// 확인/취소 팝업: 확인을 누르면 onConfirm 을 실행한다.
class ConfPopup : BaseDialog<DialogConfPopupBinding>(DialogConfPopupBinding::inflate, R.style.Integ_Theme_Transparent) {
    var title = ""
    var content = ""
    var onConfirm: () -> Unit = {}

    override fun onBind() {
        binding.tvTitle.text = title
        binding.tvContents.text = content
        binding.btnDialogCancel.btnCancel.setOnClickListener { dismiss() }
        // dismiss runs before onConfirm, so the callback can show another popup or finish the
        // activity.
        binding.btnDialogConfirm.btnOK.setOnClickListener { dismiss(); onConfirm() }
    }

    companion object {
        fun show(activity: Activity, title: String, content: String, onConfirm: () -> Unit) =
            ConfPopup().also {
                it.title = title; it.content = content; it.onConfirm = onConfirm
                it.show(activity.fragmentManager, "conf")
            }
    }
}
