/*
 * Wraps one OnePassManager that reports back to this Handler on the main thread. Each request
 * first re-applies Config's service URL and id through setInitInfo, then calls the SDK with 0 as
 * the second argument and returns the SDK's immediate code. Results that arrive later are kept in
 * lastResult and shown in a popup listing what, obj and every Bundle entry.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.setting.Config
import com.dalleria.onepassauthplus.x.FullPopup
import com.dalleria.wellavik.onepass.sdk.OnePassManager

//*****************************************************************************
// 원패스 탭의 요청을 OnePassManager 로 보내고, 결과 Message 를 팝업으로 보인다.
class OnePassJobs(private val activity: Activity) : Handler(Looper.getMainLooper()) {
    var lastResult: Message? = null
    private val manager = OnePassManager(activity, this)

    private fun init(): OnePassManager {
        manager.setInitInfo(Config.SERVICE_URL, Config.SERVICE_URL, Config.SERVICE_ID)
        return manager
    }

    fun request(trid: String) = init().request(trid, 0)

    fun requestByQR(qr: String) = init().requestByQR(qr, 0)

    fun requestByPush(push: Bundle) = init().requestByPush(push, 0)

    override fun handleMessage(msg: Message) {
        // Copied with Message.obtain because the original Message is recycled once handleMessage
        // returns.
        lastResult = Message.obtain(msg)
        val data = msg.data.keySet().joinToString(" ") { "$it=${msg.data.get(it)}" }
        // Example: what 1200, no obj and data {a=1} gives "1200  a=1"; trim removes spaces only at
        // the ends, so the inner double space stays.
        FullPopup.show(activity, activity.getString(R.string.popup_title), "${msg.what} ${msg.obj ?: ""} $data".trim())
    }
}
