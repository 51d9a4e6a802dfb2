package com.dalleria.onepassauthplus.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.v.ServiceInfo

/**
 * 프로그래스 애니메이션을 표시하는 대기 커스텀 뷰 입니다.
 */
public class AppWaiting : ConstraintLayout {
    private var rootView: View? = null
    private var animation: AnimationDrawable? = null

    public companion object {
        /**
         * 빈 값
         */
        public const val EMPTY: String = ""
    }


    /**
     * 생성자
     */
    public constructor(context: Context) : super(context) {
        initView(context, null)
    }
    /**
     * 생성자
     * @param [context] 컨텍스트
     * @param [attrs] xml 속성
     */
    public constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        val infService = this.context.getSystemService(ServiceInfo.decodeString("")) as LayoutInflater
        rootView = infService.inflate(R.layout.app_waiting, this, true)
        rootView!!.apply {
            findViewById<ImageView>(R.id.img_progressbar).apply {
                this@AppWaiting.animation = this.background as AnimationDrawable
                this@AppWaiting.animation?.start()
            }
        }


    }

    /**
     * 대기 페이지 프로그래스 바를 동작시키는 함수 입니다.
     */
    public fun startProgress() {
        animation!!.start()
    }

    /**
     * 대기 페이지 프로그래스 바를 멈추는 함수 입니다.
     */
    public fun stopProgress() {
        animation!!.stop()
    }
}
