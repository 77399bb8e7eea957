/*
 * Gson model of a push payload that holds an optional text message and an optional nested issue
 * with an id and a title. issueId gives -1 when the payload has no issue.
 */
package com.alvavex.svenbenny.whitelabelapplication.gcm

import com.google.gson.annotations.SerializedName

class GcmMessage {
    @Suppress("MemberVisibilityCanPrivate", "unused")
    class Issue2 {
        @SerializedName("id")
        val id: Long = 0

        @SerializedName("title")
        val title: String? = null
    }

    @SerializedName("issue")
    private val issue: Issue2? = null

    @SerializedName("message")
    val message: String? = null

    val issueId: Long
        get() = issue?.id ?: -1

    val issueTitle: String?
        get() = issue?.title
}
