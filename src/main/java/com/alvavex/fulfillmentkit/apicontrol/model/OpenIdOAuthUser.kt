package com.alvavex.fulfillmentkit.apicontrol.model

/**
 * The signed-in OpenID user, as SharedPrefManager stores it.
 */
data class OpenIdOAuthUser(
    val name: String?,
    val email: String?,
    val authorized_contactType: String?,
    val authorized_consultant_id: String?,
    val authorized_consultant_key: String?
)
