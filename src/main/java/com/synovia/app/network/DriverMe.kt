package com.synovia.app.network

import kotlinx.serialization.Serializable

/**
 * Driver profile info.
 */
@Serializable
data class DriverMe(
    val id: String,
    val user: UserDto?,
    val city: CityDto?,
    val status: String,
    val isVerified: Boolean,
    val verifiedAt: String? = null,
    val interviewVia: String? = null,
    val interviewContact: String? = null,
    val interviewScheduledAt: String? = null,
    val interviewNote: String? = null,
    val walletBalance: Int,
    val commissionRate: Double,
    val rating: ReviewStats? = null,
    val motoPlate: String? = null,
    val motoBrand: String? = null,
    val motoColor: String? = null,
    val motoPhotoUrl: String? = null,
    val documents: List<DriverDocumentDto> = emptyList(),
)
