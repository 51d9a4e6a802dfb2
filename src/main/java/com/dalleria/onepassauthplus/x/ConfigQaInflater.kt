/*
 * Calling it with a LayoutInflater runs DialogConfigQaBinding.inflate, and it is visible only in
 * this file.
 */
package com.dalleria.onepassauthplus.x

import android.view.LayoutInflater
import com.dalleria.onepassauthplus.databinding.DialogConfigQaBinding

private object ConfigQaInflater : (LayoutInflater) -> DialogConfigQaBinding by DialogConfigQaBinding::inflate
