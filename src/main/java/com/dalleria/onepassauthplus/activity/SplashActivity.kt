package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.dalleria.onepassauthplus.databinding.ActivitySplashBinding

//*****************************************************************************
// 시작 화면: 권한이 모두 있으면 메인 화면, 없으면 권한 안내 화면을 연다.
class SplashActivity : Activity() {
    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Handler(Looper.getMainLooper()).postDelayed({ next() }, SPLASH_DELAY)
    }

    private fun next() {
        val missing = PermissionActivity.PERMISSIONS.any { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        startActivity(Intent(this, if (missing) PermissionActivity::class.java else MainActivity::class.java))
        finish()
    }

    companion object {
        const val SPLASH_DELAY = 500L
    }
}
