/*
 * Describes an organization as a value that kotlinx.serialization can encode and decode.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills in missing keys; for example, an absent status
 * becomes ACTIVE.
 */
@Serializable
data class OrganizationInfo(
    val id: String = "",
    val name: String = "",
    val slug: String = "",
    val status: String = "ACTIVE",
    val address: String? = null,
    val loginCitySlug: String? = null,
    val loginCommuneSlug: String? = null,
    val walletBalanceFc: Int = 0,
    val settlementFrequency: String = "WEEKLY",
    val owner: OrganizationOwner? = null,
)
