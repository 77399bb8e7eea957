/*
 * Stateless helpers for the networking layer: they build cover image URLs, join values with
 * commas, derive a stable device id, compose a User-Agent string and evict matching URLs from an
 * OkHttp cache. getUserAgent takes a deviceId parameter, which getDeviceId can supply.
 */
package com.alvavex.fulfillmentkit.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import androidx.core.content.ContextCompat
import okhttp3.Cache
import java.io.IOException
import java.util.Locale
import java.util.UUID
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.text.Charsets

object FulfillmentKitUtil {

    const val MARKET_AMAZON = "Amazon"
    const val MARKET_GOOGLE_PLAY = "GooglePlay"
    const val MARKET_GENERIC = "Android"

    @Retention(AnnotationRetention.SOURCE)
    annotation class Market

    /**
     * Fills the <id>, <width> and <height> placeholders, and height is always replaced with
     * nothing. For example, /<id>/<width>x<height> with id 7 and small = true becomes /7/344x.
     */
    fun generateCoverImageUrl(imageUrlTemplate: String, id: Long, small: Boolean): String {
        return imageUrlTemplate
            .replace("<id>", id.toString())
            .replace("<width>", if (small) "344" else "600")
            .replace("<height>", "")
    }

    /**
     * Appends each element's toString with a trailing comma, then deletes the final comma, so [1,
     * 2, 3] gives 1,2,3. An empty iterable returns early because deleteCharAt would fail on an
     * empty builder.
     */
    fun getCommaSeparatedList(iterable: Iterable<*>): String {
        val it = iterable.iterator()
        if (!it.hasNext()) return ""

        val sb = StringBuilder()

        while (it.hasNext()) {
            sb.append(it.next()).append(',')
        }
        sb.deleteCharAt(sb.length - 1)

        return sb.toString()
    }

    /**
     * Joins the same way as the Iterable overload; the isNotEmpty check keeps deleteCharAt from
     * running on an empty builder.
     */
    fun getCommaSeparatedList(arr: Array<*>): String {
        return if (arr.isNotEmpty()) {
            val sb = StringBuilder()

            for (i in arr) {
                sb.append(i).append(',')
            }
            sb.deleteCharAt(sb.length - 1).toString()
        } else {
            ""
        }
    }

    /**
     * Tries the telephony device id first, but only below Android Q and with READ_PHONE_STATE
     * granted. It then tries ANDROID_ID, then a Base64 form of the Wi-Fi MAC, and hashes the
     * chosen text into a name-based UUID, so any returned value has UUID format.
     */
    @Throws(IllegalStateException::class)
    fun getDeviceId(context: Context): String {
        var deviceId: String? = null

        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // May require user approval
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            )
        ) {
            deviceId = telephonyManager.deviceId
        }

        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        // Falls back to the Wi-Fi MAC address when no id is available
        val wifiMac: String = wifiManager.connectionInfo.macAddress
        // The MAC text is used only when deviceId is still null after both lookups.
        val macString = (deviceId ?: String(Base64.encode(wifiMac.toByteArray(), Base64.DEFAULT)))
            .toByteArray(Charsets.UTF_8)

        if (macString.isNotEmpty()) {
            return UUID.nameUUIDFromBytes(macString).toString()
        }

        throw IllegalStateException("Unable to get device id")
    }

    /**
     * Produces brandId versionName (market WxH Nppi; Android release; locale; brandId;
     * versionCode; deviceId; apiKey).
     */
    fun getUserAgent(context: Context, brandId: String, apiKey: String, versionName: String,
                     versionCode: Int, deviceId: String, market: String): String {
        val locale = Locale.getDefault().toString()
        val dm = context.resources.displayMetrics
        // xdpi is truncated, so 1080 by 1920 pixels at 403.4 xdpi gives 1080x1920 403ppi.
        val screenDensity = "${dm.widthPixels}x${dm.heightPixels} ${dm.xdpi.toInt()}ppi"

        return StringBuilder().apply {
            append(brandId)
            append(' ')
            append(versionName)
            append(" (")
            append(market)
            append(' ')
            append(screenDensity)
            append("; ")
            append(MARKET_GENERIC)
            append(' ')
            append(Build.VERSION.RELEASE).append("; ")
            append(locale).append("; ")
            append(brandId).append("; ")
            append(versionCode).append("; ")
            append(deviceId).append("; ")
            append(apiKey)
            append(')')
        }.toString()
    }

    /**
     * Walks the cached URLs and removes, through the iterator, each one the pattern matches.
     * matches needs a full match rather than a substring, so a fragment must be wrapped in .* to
     * hit part of a URL. An IOException is logged and ends the sweep.
     */
    fun removeDataFromHttpCache(cache: Cache, regularExpression: String) {
        try {
            val it = cache.urls()
            while (it.hasNext()) {
                val next = it.next()
                if (next.matches(Regex(regularExpression))) {
                    it.remove()
                }
            }
        } catch (e: IOException) {
            Log.e("", "Unable to remove data from cache", e)
        }
    }
}
