/*
 * Inflates view_topmenu into itself and sets the title and button visibility once, from the
 * CommonLayoutOption attributes in the layout XML. The companion holds five int slots shared by
 * every TopMenuView in the process, read and written through the numbered getters and setters.
 */
package com.dalleria.onepassauthplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalleria.onepassauthplus.R
import com.dalleria.onepassauthplus.databinding.ViewTopmenuBinding

/**
 * Top menu of the screens (view_topmenu): back, kebab and settings buttons, logo and title.
 * MenuType (CommonLayoutOption) picks the buttons: 0 back only, 1 kebab and settings, 2 logo only.
 */
class TopMenuView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    val binding: ViewTopmenuBinding = ViewTopmenuBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CommonLayoutOption)
        // Without MenuType the value is 0, so the back button shows. Any value other than 0 or 1,
        // such as 2, hides all three buttons and leaves the logo as the layout defines it.
        val type = a.getInt(R.styleable.CommonLayoutOption_MenuType, 0)
        binding.tvTopDesc.text = a.getString(R.styleable.CommonLayoutOption_TitleName) ?: ""
        // recycle returns the TypedArray to its pool, so it must come after the last read.
        a.recycle()
        binding.btnTopBack.visibility = if (type == 0) View.VISIBLE else View.GONE
        binding.btnTopCabab.visibility = if (type == 1) View.VISIBLE else View.GONE
        binding.btnTopConf.visibility = if (type == 1) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Slots 0 to 4 match First to Fifth, and IntArray(5) starts with every slot at 0.
         */
        private val values = IntArray(5)
        fun getFirstValue() = values[0]
        fun setFirstValue(value: Int) { values[0] = value }
        fun getSecondValue() = values[1]
        fun setSecondValue(value: Int) { values[1] = value }
        fun getThirdValue() = values[2]
        fun setThirdValue(value: Int) { values[2] = value }
        fun getFourthValue() = values[3]
        fun setFourthValue(value: Int) { values[3] = value }
        fun getFifthValue() = values[4]
        fun setFifthValue(value: Int) { values[4] = value }
    }
}
