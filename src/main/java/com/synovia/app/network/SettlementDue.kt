/*
 * Decodes whether a settlement is due; an absent field reads as false.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class SettlementDue(val due: Boolean = false)
