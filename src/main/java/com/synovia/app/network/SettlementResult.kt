/*
 * Decodes a settlement result's paidFc value; an absent field reads as zero.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class SettlementResult(val paidFc: Int = 0)
