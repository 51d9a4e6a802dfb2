/*
 * Asks for the phone-state and camera permissions, plus notification permission on Android 13 and
 * later, then always moves on to the main screen. The confirm button starts the system request and
 * the skip button goes straight on; either way openMain replaces this screen, whatever the user
 * grants or denies. SplashActivity checks the same PERMISSIONS array to decide whether this screen
 * is shown at all.
 */
package com.dalleria.onepassauthplus.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.dalleria.onepassauthplus.databinding.ActivityPermissonallowBinding
import com.dalleria.onepassauthplus.setting.Config

//*****************************************************************************
// 권한 안내 화면: 전화, 카메라, 알림 권한을 요청한 뒤 메인 화면을 연다.
class PermissionActivity : Activity() {
    private lateinit var binding: ActivityPermissonallowBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPermissonallowBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The request code lets onRequestPermissionsResult tell this request apart from any other.
        binding.btnConfirm.setOnClickListener { requestPermissions(PERMISSIONS, Config.REQCODE_PERMISSION) }
        binding.btnSkip.setOnClickListener { openMain() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Opens the main screen whatever grantResults holds; a denied permission only means
        // SplashActivity routes here again on the next launch.
        if (requestCode == Config.REQCODE_PERMISSION) openMain()
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes this screen, so Back from the main screen does not return to it.
        finish()
    }

    companion object {
        /**
         * POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), so older devices get the
         * two-entry array.
         */
        val PERMISSIONS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS)
        else arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
    }
}
