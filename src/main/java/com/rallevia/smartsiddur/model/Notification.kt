/*
 * Describes one notification's time, repeat days and occasion id; by default it fires at 10:00,
 * recurs and is active.
 */
package com.rallevia.smartsiddur.model

import com.rallevia.smartsiddur.NotificationsActivity.Occasion

data class Notification @JvmOverloads constructor(
    val hour: Int = 10,
    val minute: Int = 0,
    val isRecurring: Boolean = true,
    val isActive: Boolean = true,
    val days: List<Int> = listOf(1, 2, 3, 4, 5),
    val id: String = Occasion.OMER.id
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var key: String? = null
}
