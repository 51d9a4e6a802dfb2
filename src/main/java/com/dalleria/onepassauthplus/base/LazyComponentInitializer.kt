/*
 * Singleton function object; each call returns a newly constructed LazyComponent.
 */
package com.dalleria.onepassauthplus.base

import com.dalleria.onepassauthplus.component.LazyComponent

internal object LazyComponentInitializer : () -> LazyComponent {
    override fun invoke(): LazyComponent = LazyComponent()
}
