/*
 * Calling it with a LayoutInflater runs DialogOtpPopupBinding.inflate, and it is visible only in
 * this file.
 */
package com.dalleria.onepassauthplus.x

import android.view.LayoutInflater
import com.dalleria.onepassauthplus.databinding.DialogOtpPopupBinding

private object OtpPopupInflater : (LayoutInflater) -> DialogOtpPopupBinding by DialogOtpPopupBinding::inflate
