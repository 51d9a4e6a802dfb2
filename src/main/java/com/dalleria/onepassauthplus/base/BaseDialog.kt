/*
 * Gives every popup one shape. The constructor takes the binding's inflate function and a theme,
 * onCreate applies that theme with no title bar, and onCreateView inflates the binding and then
 * calls onBind so the subclass can fill the views. binding is set only in onCreateView, so reading
 * it earlier throws.
 */
package com.dalleria.onepassauthplus.base

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

// Dialog shown on the binding that [inflate] makes, in the theme [themeResId].
abstract class BaseDialog<VB : ViewBinding>(
    private val inflate: (LayoutInflater) -> VB,
    private val themeResId: Int
) : DialogFragment() {
    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, themeResId)
        onCreate()
    }

    // Set-up hook of the subclasses.
    open fun onCreate() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // inflate gets only the inflater, so the view is not attached to container; the dialog's
        // window hosts it.
        binding = inflate(inflater)
        onBind()
        return binding.root
    }

    // Fills the views once the binding is made.
    open fun onBind() {}
}
