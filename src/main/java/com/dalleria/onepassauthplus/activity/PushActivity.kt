/*
 * Turns an incoming push into a yes/no question: onCreate shows PushPopup over an otherwise empty
 * screen, and the popup's buttons call confirm. On yes, the extras this activity was started with
 * go to MainActivity under EXTRA_PUSH. On either answer this screen finishes.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.base.BaseDialog
import com.dalleria.onepassauthplus.databinding.ActivityPushBinding
import com.dalleria.onepassauthplus.databinding.DialogPushPopupBinding

//*****************************************************************************
// 푸시 화면: 받은 푸시를 팝업으로 묻고, 확인하면 그 Bundle 을 메인 화면의 원패스 요청(requestByPush)으로 넘긴다.
class PushActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityPushBinding.inflate(layoutInflater).root)
        PushPopup().show(fragmentManager, "push")
    }

    fun confirm(accepted: Boolean) {
        // If MainActivity is already in the task, the screens above it are cleared and that
        // instance gets the intent instead of a new one being made. With no extras an empty Bundle
        // is sent, so the extra is never null.
        if (accepted) startActivity(Intent(this, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_PUSH, intent.extras ?: Bundle())
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        finish()
    }

    class PushPopup : BaseDialog<DialogPushPopupBinding>(DialogPushPopupBinding::inflate, R.style.Push_Theme_Transparent) {
        override fun onBind() {
            // The cast needs the popup to be hosted by PushActivity; any other host throws
            // ClassCastException.
            val push = activity as PushActivity
            binding.tvTitle.text = getString(R.string.dialog_push_title)
            binding.tvContents.text = getString(R.string.dialog_push_msg)
            binding.btnDialogCancel.btnCancel.setOnClickListener { dismiss(); push.confirm(false) }
            binding.btnDialogConfirm.btnOK.setOnClickListener { dismiss(); push.confirm(true) }
        }
    }
}
