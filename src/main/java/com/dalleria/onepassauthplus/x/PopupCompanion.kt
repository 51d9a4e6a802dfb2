/*
 * Cannot be instantiated; its empty companion can host extension members declared elsewhere.
 */
package com.dalleria.onepassauthplus.x

class PopupCompanion private constructor(){
    companion object
}
