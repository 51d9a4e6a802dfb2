/*
 * Declares callbacks for moving a list row and for a row being picked up and released.
 * OtpListAdapter implements all three.
 */
package com.dalleria.onepassauthplus.adapter

//*****************************************************************************
// 리스트 항목 이동 콜백
//*****************************************************************************
interface ItemMoveListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)
    fun onItemSelected(holder: OtpViewHolder)
    fun onItemClear(holder: OtpViewHolder)
}
