/*
 * Only a namespace for the Config type; no state is kept here.
 */
package com.zalvovan.uiview.internal.util

object WebViewPreference {
    /**
     * Names the SharedPreferences file that a contents' data is kept in.
     */
    data class Config(val name: String)
}
