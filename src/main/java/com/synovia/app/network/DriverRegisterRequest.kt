/*
 * Serializable driver registration payload in which city and plate are required, while brand,
 * colour and documents default to empty.
 */
package com.synovia.app.network

import kotlinx.serialization.Serializable

@Serializable
data class DriverRegisterRequest(
    val city: String,
    val motoPlate: String,
    val motoBrand: String = "",
    val motoColor: String = "",
    val documents: List<DriverDocumentDto> = emptyList(),
)
