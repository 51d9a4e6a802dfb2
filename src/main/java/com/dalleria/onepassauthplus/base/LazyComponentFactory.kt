/*
 * Singleton function object that builds a new LazyComponent on every invocation.
 */
package com.dalleria.onepassauthplus.base

import com.dalleria.onepassauthplus.component.LazyComponent

internal object LazyComponentFactory : () -> LazyComponent {
    override fun invoke(): LazyComponent = LazyComponent()
}
