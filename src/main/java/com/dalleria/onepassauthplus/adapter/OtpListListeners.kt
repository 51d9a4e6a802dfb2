/*
 * Declares the single-method callback that OtpViewHolder calls on a tap; the three listener
 * interfaces declare no methods.
 */
package com.dalleria.onepassauthplus.adapter

import com.dalleria.onepassauthplus.v.OtpItem

// Callback of the OTP list: a row was chosen.
fun interface OtpListCallback {
    fun onSelect(item: OtpItem, position: Int)
}

// Listeners that OtpListAdapter keeps for swipe, click and drag.
interface OnItemSwipeListener

interface OnItemClickListener

interface OnItemDragListener
