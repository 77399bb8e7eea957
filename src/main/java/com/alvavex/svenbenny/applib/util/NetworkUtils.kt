/*
 * Two checks on the default network through ConnectivityManager: whether it is connected, and
 * whether it is metered.
 */
package com.alvavex.svenbenny.applib.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Connectivity checks on the active network.
 */
object NetworkUtils {

    @JvmStatic
    fun isConnectionAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the network info is null, which gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun inConnectionMetered(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.isActiveNetworkMetered
    }
}
