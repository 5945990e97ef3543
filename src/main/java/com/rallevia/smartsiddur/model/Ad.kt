/*
 * Holds an ad's fields; each one is nullable and defaults to null, so any of them may be absent.
 */
package com.rallevia.smartsiddur.model

data class Ad(
    val id: String? = null,
    val title: String? = null,
    val message: String? = null,
    val image: String? = null,
    val goTo: String? = null,
    val action: String? = null,
    val push: Boolean? = null,
)
