/*
 * Unwraps ContextWrapper base contexts until one is an Activity, and returns null once the chain
 * reaches a context that is not a wrapper, as happens from an application context.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

class GetActivity {

    companion object {
        fun getActivity(context: Context): Activity? {
            var context = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            return null
        }
    }


}
