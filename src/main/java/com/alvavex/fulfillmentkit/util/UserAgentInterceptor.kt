/*
 * Sets a fixed User-Agent header on every request passing through the OkHttp chain.
 */
package com.alvavex.fulfillmentkit.util

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class UserAgentInterceptor (private val mUserAgent: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // header replaces any User-Agent already present, while method and body are carried over
        // unchanged.
        val requestWithUserAgent = originalRequest.newBuilder()
                .header("User-Agent", mUserAgent)
                .method(originalRequest.method(), originalRequest.body())
                .build()

        return chain.proceed(requestWithUserAgent)
    }
}
