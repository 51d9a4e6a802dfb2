/*
 * Cannot be instantiated; its empty companion can carry extension members declared elsewhere.
 */
package com.dalleria.onepassauthplus.x

class ConfigCompanion private constructor() {
    companion object
}
