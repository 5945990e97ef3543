/*
 * Holds a native ad's image URL and link URL; it stays inactive unless active is set.
 */
package com.rallevia.smartsiddur.model

data class NativeAd(
    val imageUrl: String? = null,
    val url: String? = null,
    val active: Boolean = false
)
