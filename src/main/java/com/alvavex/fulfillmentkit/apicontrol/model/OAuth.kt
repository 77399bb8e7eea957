package com.alvavex.fulfillmentkit.apicontrol.model

/**
 * OAuth token set, as SharedPrefManager stores it.
 */
data class OAuth(
    val access_token: String?,
    val expires_in: Long,
    val refresh_token: String?,
    val authorized_consultant_key: String?,
    val mac_key: String?,
    val scope: String?
)
