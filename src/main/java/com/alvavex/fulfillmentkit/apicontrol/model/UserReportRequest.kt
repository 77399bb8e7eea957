package com.alvavex.fulfillmentkit.apicontrol.model

/**
 * Request class for making User Report API call
 */
data class UserReportRequest(
    val consultant_id: String,
    val consultant_level: String,
    val device_model: String,
    val device_os: String
)
