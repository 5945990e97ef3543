/*
 * Plain holder for a purchased package's name, billing source, purchase date and access token.
 */
package com.rallevia.smartsiddur.model.user

data class Package(
        val name: String? = null,
        val billingSource: String? = null,
        val purchaseDate: String? = null,
        val accessToken: String? = null
)
