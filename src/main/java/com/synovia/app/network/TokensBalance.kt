/*
 * Serializable token balance; a missing tokenBalance field decodes as zero.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class TokensBalance(val tokenBalance: Int = 0)
