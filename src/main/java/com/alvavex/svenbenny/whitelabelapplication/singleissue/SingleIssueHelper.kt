package com.alvavex.svenbenny.whitelabelapplication.singleissue

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings

import com.google.android.vending.expansion.downloader.Helpers
import com.google.android.vending.licensing.AESObfuscator
import com.google.android.vending.licensing.APKExpansionPolicy
import com.google.android.vending.licensing.LicenseChecker
import com.google.android.vending.licensing.LicenseCheckerCallback
import com.alvavex.svenbenny.applib.comparators.AssetMibComparator
import com.alvavex.svenbenny.whitelabelapplication.R

import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.regex.Pattern

object SingleIssueHelper {
    internal const val PREF_EXP_FILE = "Single_issue_file"
    internal const val PREF_EXP_FILENAME = "Single_issue_file_name"
    internal const val PREF_EXP_FILESIZE = "Single_issue_file_size"

    /**
     * Returns versionCode, which expansion file names carry as their version number.
     */
    private fun getAppVersion(context: Context): Int {
        //TODO: Is there an easier way to get the app version??
        try {
            // Looking up our own package should not fail, so a failure is rethrown unchecked.
            return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException("Could not get package name: $e")
        }

    }

    /**
     * verify, that the user has a valid license for this app
     * the callback gets the result of the check in an int resultCode:
     *  LICENCE_CHECK_ALLOW
     *  LICENCE_CHECK_DISALLOW
     *  LICENCE_CHECK_APP_ERROR
     */
    fun checkGooglePlayLicense(appContext: Context, listener: LicenseCheckListener) {
        //Initialize the license policy with an obfuscator bound to this device
        val deviceId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        val aesObfuscator = AESObfuscator(SingleIssueDownloadService.SALT, appContext.packageName, deviceId)
        val policy = APKExpansionPolicy(appContext, aesObfuscator)

        //Instantiate the License checker with the encoded public key and policy
        val licenceChecker = LicenseChecker(
                appContext,
                policy,
                appContext.resources.getString(R.string.brand_google_public_key)
        )

        val licenseCheckerCallback = object : LicenseCheckerCallback {
            override fun allow(reason: Int) {
                // play has allowed access to the application for the current user.
                // Save the information in the preferences

                if (policy.getExpansionFileName(0) != null && policy.getExpansionFileSize(0) != -1L)
                //If we have all this, save the expansion info to the sharedPrefs
                {
                    val editor = appContext.getSharedPreferences(PREF_EXP_FILE, Context.MODE_PRIVATE).edit()
                    editor.putString(PREF_EXP_FILENAME, policy.getExpansionFileName(0))
                    editor.putLong(PREF_EXP_FILESIZE, policy.getExpansionFileSize(0))
                    editor.apply()
                }


                // The listener is told ALLOW even when no expansion info was saved.
                listener.licenseCheckCompleted(LicenseCheckListener.LICENCE_CHECK_ALLOW)
            }

            override fun applicationError(errorCode: Int) {
                // something went wrong with the application setup or licensing
                listener.licenseCheckCompleted(LicenseCheckListener.LICENCE_CHECK_APP_ERROR)
            }

            override fun dontAllow(reason: Int) {
                //license denied, user has no valid license
                listener.licenseCheckCompleted(LicenseCheckListener.LICENCE_CHECK_DISALLOW)
            }
        }
        // The result arrives later through the callback, not as a return value.
        licenceChecker.checkAccess(licenseCheckerCallback)
    }

    fun getAmazonSingleIssueMibFromAssets(activity: Activity): String? {
        // An unreadable "singleissue" assets folder gives null, as an empty one does.
        val mibList: MutableList<String> = try {
            activity.assets.list("singleissue").toMutableList()
        } catch (e: IOException) {
            return null
        }

        if (mibList.isEmpty()) return null

        // The list is ordered by AssetMibComparator and its first entry is returned.
        Collections.sort(mibList, AssetMibComparator(activity.resources))

        return mibList[0]
    }

    fun getExpansionFilePath(context: Context): String? {
        val downloadDir = File(Helpers.getSaveFilePath(context))
        val files = downloadDir.listFiles()
        var oldMainPath: String? = null
        var oldMainFileVersion = -1
        val appVersion = getAppVersion(context)

        if (files != null) {
            // Matches names like main.12.<package>.obb, capturing the version digits.
            val namePattern = Pattern.compile("^main\\.(\\d+)\\." + context.packageName + "\\.obb$")
            for (i in files.indices) {
                val matcher = namePattern.matcher(files[i].name)
                if (matcher.matches()) {
                    val curFileVersion = Integer.parseInt(matcher.group(1))
                    // With app version 12 and files 9, 11 and 14, none equals 12, so 11 is
                    // returned; 14 is newer than the app and is skipped.
                    if (curFileVersion == appVersion) {
                        //We have the correct main file, so get out and include it
                        return files[i].absolutePath
                    } else if ((curFileVersion <= appVersion) && oldMainFileVersion < curFileVersion) {
                        //old main file, save for later, if no other main file appears
                        oldMainFileVersion = curFileVersion
                        oldMainPath = files[i].absolutePath
                    }
                }
            }
        }

        // Null when the folder is missing or holds no match at or below the app version.
        return oldMainPath
    }

    fun getExpansionFileSize(context: Context): Long {
        // -1 when no size was ever stored by the license check.
        return context.getSharedPreferences(PREF_EXP_FILE, Context.MODE_PRIVATE).getLong(PREF_EXP_FILESIZE, -1)!!
    }

    fun isExpansionFilesDelivered(context: Context): Boolean {
        // true selects the main file name for the current versionCode.
        val fileName = Helpers.getExpansionAPKFileName(context, true, getAppVersion(context))
        return Helpers.doesFileExist(context, fileName, getExpansionFileSize(context), false)
    }

    interface LicenseCheckListener {
        fun licenseCheckCompleted(resultCode: Int)

        companion object {
            // Codes passed to licenseCheckCompleted.
            val LICENCE_CHECK_ALLOW = 0
            val LICENCE_CHECK_DISALLOW = 1
            val LICENCE_CHECK_APP_ERROR = 2
        }
    }
}
