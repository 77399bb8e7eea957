/*
 * Chooses the publish server's base URL from the debug_use_beta_server string resource, so each
 * build picks its server through resources.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context

class AlvaVexLoginUrl(private val mContext: Context) {
    val loginUrl: String
        get() {
            // The resource is compared as a string, and any value other than "0", "1" or "2"
            // selects the last, staging URL.
            return if (mContext.resources.getString(R.string.debug_use_beta_server) == "0") {
                "https://publish.service.example/"
            } else if (mContext.resources.getString(R.string.debug_use_beta_server) == "1") {
                "https://beta-publish.service.example/"
            } else if (mContext.resources.getString(R.string.debug_use_beta_server) == "2") {
                "https://alpha-publish.service.example/"
            } else {
                "https://staging-publish.service.example/"
            }
            //staging 5
            //alfa 2
            //beta 1
            //production 0
        }
}
