/*
 * Carries a single flag telling whether access was revoked; equality and the hash, 1 for true and
 * 0 for false, depend on it alone.
 */
package com.alvavex.fulfillmentkit.model

class CheckAccess {
    var access_revoked: Boolean = false
        private set


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val access = other as CheckAccess

        return access_revoked == access.access_revoked

    }

    override fun hashCode(): Int {
        return if (access_revoked) 1 else 0
    }
}
