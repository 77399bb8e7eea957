/*
 * Receives the outcome of posting social login data; only success is logged, under the activity's
 * log tag.
 */
package com.alvavex.svenbenny.whitelabelapplication

import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.Listeners

internal class PostUserSocialLoginListener : Listeners.PostUserSocialLoginDataListener {

    override fun onSuccess() {
        LogUtils.d(WhiteLabelActivity.LOG_TAG, "Data posted successfully")
    }

    override fun onFail() {

    }
}
