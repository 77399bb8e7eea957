package com.alvavex.fulfillmentkit.apicontrol.model

/**
 * OpenID token set, as SharedPrefManager stores it.
 */
data class OpenIdOAuth(
    val access_token: String?,
    val refresh_token: String?,
    val id_token: String?,
    val scope: String?,
    val token_type: String?,
    val issued_at: String?
)
