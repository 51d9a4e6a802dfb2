/*
 * Used as a click listener, it reads chkDel's checked state at click time and passes it, with this
 * row's ServiceInfo, to OtpDelAdapter.setChecked.
 */
package com.dalleria.onepassauthplus.v

import android.view.View
import com.dalleria.onepassauthplus.databinding.ListOtpDelItemBinding

// 삭제 체크박스: 체크 상태를 adapter 의 선택 목록에 반영한다.
class DelCheckListener(
    private val binding: ListOtpDelItemBinding,
    private val adapter: OtpDelAdapter,
    private val svcInfo: ServiceInfo
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.setChecked(svcInfo, binding.chkDel.isChecked)
    }
}
