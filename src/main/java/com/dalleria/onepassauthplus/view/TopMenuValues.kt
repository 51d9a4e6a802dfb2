/*
 * Exposes five integer properties whose getters and setters forward to the matching TopMenuView
 * functions; nothing is stored here, so every read calls TopMenuView again and every write goes
 * straight to it.
 */
package com.dalleria.onepassauthplus.view

public object TopMenuValues {
    var firstValue : Int
        get() { return TopMenuView.getFirstValue() }
        set(value){ TopMenuView.setFirstValue(value) }

    var secondValue : Int
        get() { return TopMenuView.getSecondValue() }
        set(value){ TopMenuView.setSecondValue(value) }

    var thirdValue : Int
        get() { return TopMenuView.getThirdValue() }
        set(value){ TopMenuView.setThirdValue(value) }

    var fourthValue : Int
        get() { return TopMenuView.getFourthValue() }
        set(value){ TopMenuView.setFourthValue(value) }

    var fifthValue : Int
        get() { return TopMenuView.getFifthValue() }
        set(value){ TopMenuView.setFifthValue(value) }
}
