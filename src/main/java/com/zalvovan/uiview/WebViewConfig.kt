/*
 * Options are nullable so that "unset" can be told apart from false. Value resolves each one from
 * the caller's setting, then the contents' default, then a fixed fallback. Every setter returns
 * this for chaining.
 */
package com.zalvovan.uiview

/**
 * The caller's options for one web view dialog. An option left unset takes the contents' default.
 */
class WebViewConfig {
    /**
     * For example, a default of dim true with the caller's dim unset gives true, while the
     * caller's false overrides it to false.
     */
    private var dim: Boolean? = null
    private var titleBar: Boolean? = null
    private val userAgents = ArrayList<String>()

    fun useDim(use: Boolean) = apply { dim = use }

    fun useTitleBar(use: Boolean) = apply { titleBar = use }

    fun addUserAgent(userAgent: String) = apply { userAgents.add(userAgent) }

    /**
     * The values in force: the contents' defaultConfig overlaid with the caller's config.
     */
    class Value(defaultConfig: WebViewConfig, config: WebViewConfig) {
        // Dims what lies behind the dialog.
        val dim = config.dim ?: defaultConfig.dim ?: false
        // Shows the plain layout's title bar with its close button.
        val titleBar = config.titleBar ?: defaultConfig.titleBar ?: true
        // Appended to the web view's default user agent.
        val userAgents = defaultConfig.userAgents + config.userAgents
    }
}
