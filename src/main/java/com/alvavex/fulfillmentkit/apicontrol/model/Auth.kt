package com.alvavex.fulfillmentkit.apicontrol.model

/**
 * Authentication token with its expiry, as SharedPrefManager stores it.
 */
data class Auth(val access_token: String?, val expires_in: Long)
