/*
 * Calling it with a LayoutInflater runs DialogAdminPopupBinding.inflate, and it is visible only in
 * this file.
 */
package com.dalleria.onepassauthplus.x

import android.view.LayoutInflater
import com.dalleria.onepassauthplus.databinding.DialogAdminPopupBinding

private object AdminPopupInflater : (LayoutInflater) -> DialogAdminPopupBinding by DialogAdminPopupBinding::inflate
