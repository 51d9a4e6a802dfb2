/*
 * The private constructor blocks instances; the empty companion can receive extensions from
 * elsewhere.
 */
package com.dalleria.onepassauthplus.x

class ProgressCompanion private constructor() {
    companion object
}
