/*
 * Review summary in which missing fields decode to a null average and a zero count.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class ReviewStats(val average: Double? = null, val count: Int = 0)
