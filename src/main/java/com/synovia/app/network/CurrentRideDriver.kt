package com.synovia.app.network

import kotlinx.serialization.Serializable

/** Le wewa d'une course ; [id] est celui de DriverMe, comme dans wewa:position. */
@Serializable
data class CurrentRideDriver(
    val id: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val photoUrl: String? = null,
    val motoPlate: String? = null,
    val motoBrand: String? = null,
    val motoColor: String? = null,
)
