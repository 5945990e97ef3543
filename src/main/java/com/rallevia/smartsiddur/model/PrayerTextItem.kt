/*
 * Holds one prayer text with an optional title, a menu flag and an expand-state name.
 */
package com.rallevia.smartsiddur.model

data class PrayerTextItem(
    val id: String,
    val text: String,
    val title: String? = null,
    val addToMenu: Boolean = false,
    val expand: String? = null
) {
    /**
     * A null expand gives NONE; any other value must exactly match an ExpandState constant name,
     * or valueOf throws IllegalArgumentException.
     */
    fun getExpandState() = if (expand == null) ExpandState.NONE else ExpandState.valueOf(expand)
}
