/*
 * Keeps one Gson, configured once in the companion and handed out by getGson.
 */
package com.dalleria.onepassauthplus.util

import com.google.gson.annotations.Expose
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Modifier

class GsonUtil {
    companion object {
        /**
         * Skipping final and transient fields leaves out Kotlin val properties; HTML characters
         * such as < and & are written unescaped.
         */
        @Expose
        private val gson: Gson =
            GsonBuilder()
                .disableHtmlEscaping()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT)
                .create()

        fun getGson() : Gson{
            return gson
        }

    }
}
