/*
 * Asks for a OnePass transaction number and returns it, trimmed, to the screen that started this
 * one for a result. An empty entry shows the no-number message and keeps the screen open. A
 * non-empty entry is put under EXTRA_DATA with RESULT_OK, and the screen finishes. Back finishes
 * with no result, which MainActivity ignores.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.databinding.ActivityOnepassDataInputBinding

//*****************************************************************************
// 원패스 거래번호 입력 화면: 입력한 번호를 메인 화면에 돌려준다. 빈 칸이면 tv_errormsg 를 보인다.
class OnePassDataInputActivity : Activity() {
    lateinit var binding: ActivityOnepassDataInputBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnepassDataInputBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // INVISIBLE rather than GONE keeps room for the message, so the layout does not shift when
        // it appears.
        binding.tvErrormsg.visibility = View.INVISIBLE
        binding.btnTridClear.setOnClickListener { binding.edtTrid.setText("") }
        binding.topMenu.binding.btnTopBack.setOnClickListener { finish() }
        binding.btnConfirm.btnOK.setOnClickListener {
            val trid = binding.edtTrid.text.toString().trim()
            if (trid.isEmpty()) {
                binding.tvErrormsg.text = getString(R.string.onepass_input_no_trid)
                binding.tvErrormsg.visibility = View.VISIBLE
            } else {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_DATA, trid))
                finish()
            }
        }
    }

    companion object {
        /**
         * OnePassQrCodeActivity also uses this key for its scanned text.
         */
        const val EXTRA_DATA = "onepass_data"
    }
}
