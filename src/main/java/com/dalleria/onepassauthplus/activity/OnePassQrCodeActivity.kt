/*
 * Scans a QR code and returns its text under OnePassDataInputActivity.EXTRA_DATA with RESULT_OK;
 * MainActivity handles it like typed input but sends it with requestByQR. A tap on layout_input_qr
 * finishes with result code RespCode.INPUT, and MainActivity answers that by opening the
 * number-entry screen.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalleria.onepassauthplus.databinding.ActivityOnepassQrCodeBinding
import com.dalleria.onepassauthplus.setting.RespCode

//*****************************************************************************
// 원패스 QR 화면: 읽은 QR 문자열을 메인 화면에 돌려준다. layout_input_qr 은 번호 입력 화면으로 바꾼다.
class OnePassQrCodeActivity : Activity() {
    lateinit var binding: ActivityOnepassQrCodeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnepassQrCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.topMenu.binding.btnTopBack.setOnClickListener { finish() }
        binding.barcodeScanner.decodeSingle { result ->
            setResult(RESULT_OK, Intent().putExtra(OnePassDataInputActivity.EXTRA_DATA, result.text))
            finish()
        }
        binding.layoutInputQr.setOnClickListener {
            setResult(RespCode.INPUT)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The scanner follows the activity's lifecycle: it resumes in onResume and is paused again
        // in onPause.
        binding.barcodeScanner.resume()
    }

    override fun onPause() {
        super.onPause()
        binding.barcodeScanner.pause()
    }
}
