package com.dalleria.onepassauthplus.component

// Component made on first use by base.LazyComponentFactory / LazyComponentInitializer.
class LazyComponent
