/*
 * Shared helpers around the SmartOTPManager singleton for the OTP screens. manager re-initialises
 * the singleton on every call with Config's site, service, server URL and first license file,
 * passing the application context rather than the caller's. items builds the main list by
 * generating a current OTP for each registered service. Names and icons come from the site info
 * cached in SiteInfoHolder, which OtpRegistListActivity fills, with the service id and a drawn
 * default icon as fallbacks.
 */
package com.dalleria.onepassauthplus.activity

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.setting.Config
import com.dalleria.onepassauthplus.siteinfo.SiteInfoHolder
import com.dalleria.onepassauthplus.v.OtpItem
import com.dalleria.onepassauthplus.x.FullPopup
import com.priretec.onepass.motp.api.SmartOTPManager
import com.priretec.onepass.motp.data.OTPInitInfo
import com.priretec.onepass.motp.error.SmartOTPException

//*****************************************************************************
// OTP 탭과 OTP SDK(SmartOTPManager) 의 연결: Config 의 사이트/서버로 초기화하고 등록된 서비스의 OTP 목록을 만든다.
object OtpJobs {
    fun manager(context: Context): SmartOTPManager {
        val manager = SmartOTPManager.getInstance()
        // Runs before every SDK use, so a changed Config value takes effect on the next call.
        manager.init(OTPInitInfo.Builder().setSiteId(Config.SITE_ID).setSvcId(Config.SERVICE_ID)
            .setTopsURL(Config.SERVICE_URL).setLiecnseFileName(Config.LICENSE[0]).setContext(context.applicationContext)
            .build())
        return manager
    }

    // The OTP SDK's refusal (its code and message) in the result popup.
    fun showError(activity: Activity, e: SmartOTPException) =
        FullPopup.show(activity, activity.getString(R.string.popup_title), "${e.code} ${e.message ?: ""}".trim())

    /**
     * Example: with no cached site info, or a service missing from it, the service id itself is
     * shown as the name.
     */
    fun serviceName(svcId: String): String = SiteInfoHolder.getSiteInfoList()?.getSvcInfo(svcId)?.svcNm ?: svcId

    // The service's icon as the OTP server sent it, or the app's plain OTP icon.
    fun serviceIcon(context: Context, svcId: String): Bitmap {
        val bytes = SiteInfoHolder.getSiteInfoList()?.getSvcInfo(svcId)?.svcBiByte
        // decodeByteArray returns null for bytes it cannot read, so those also fall through to the
        // default icon.
        bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let { return it }
        // The fallback is a 48 by 48 pixel bitmap with motp_none drawn over all of it.
        val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        context.getDrawable(R.drawable.motp_none)!!.apply { setBounds(0, 0, 48, 48) }.draw(Canvas(bitmap))
        return bitmap
    }

    fun items(context: Context): ArrayList<OtpItem> {
        val manager = manager(context)
        val items = ArrayList<OtpItem>()
        // i is the list position; a service whose OTP cannot be generated still appears, with an
        // empty code.
        manager.registeredServices.forEachIndexed { i, svcId ->
            items.add(OtpItem(i, svcId, serviceIcon(context, svcId), serviceName(svcId),
                try { manager.generateOtp(svcId, Config.OTP_LENGTH) } catch (e: SmartOTPException) { "" },
                R.drawable.list_right_next, Config.OTP_LENGTH, Config.OTP_ABLBLTIME))
        }
        return items
    }
}
