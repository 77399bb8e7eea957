/*
 * Decides when to show a rate-this-app dialog, using counters kept in private SharedPreferences,
 * and opens the store listing when the user accepts. Callers set thresholds with setValues, then
 * count launches and events. incrementEventHit runs rateUsPopCheck only when some threshold is
 * positive. The check stamps a first-seen date and, once the day, launch and event thresholds are
 * all met, posts the dialog after two seconds. The positive button stores a flag that makes later
 * checks return at once.
 */
package com.alvavex.svenbenny.applib.apprater

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.R

class AppRater(var activity: Activity) {

  companion object {
    /**
     * These thresholds live in the companion, so setValues on any instance changes them for all. A
     * value of zero means that counter imposes no requirement.
     */
    private var MAX_DAYS_COUNT: Int = 0
    private var MAX_EVENT_COUNT: Int = 0
    private var MAX_LAUNCH_COUNT: Int = 0

    private const val APP_RATER_PREFERENCE = "app_rater_prefs"
    private const val APP_LAUNCH_DATE = "date_first_launch"
    private const val APP_LAUNCH_COUNT = "launch_count"
    private const val APP_EVENT_COUNT = "event_count"
    private const val DONT_SHOW_AGAIN = "dont_show_again"

    private const val URL_1 = "market://details?id="
    private const val URL_2 = "http://play.google.com/store/apps/details?id="

    var mInstance: AppRater? = null
    /**
     * The delayed post rechecks this flag so a second dialog is not opened while one is pending.
     */
    var isPopUpShowing = false

    /**
     * Returns the first AppRater ever created; later calls point it at the passed activity.
     */
    @Synchronized
    fun getInstance(activity: AlvaVexActivity) : AppRater {

      return if (mInstance == null) {
        mInstance = AppRater(activity)
        mInstance!!
      }else {
        mInstance!!.activity = activity
        mInstance!!
      }

    }

  }

  /**
   * This is bound once at construction, so getInstance swapping the activity keeps the first
   * activity's preferences object.
   */
  var prefs: SharedPreferences = activity.getSharedPreferences(APP_RATER_PREFERENCE, Context.MODE_PRIVATE)

  private fun clearData(editor : SharedPreferences.Editor) {
    editor.clear()
    editor.apply()
  }

  /**
   * Tries the market scheme first. If no app can handle it, the ActivityNotFoundException path
   * opens the web store page, and that second start is not guarded.
   */
  private fun rateAction() {

    val uri = Uri.parse(URL_1 + activity.packageName)
    var goToMarket = Intent(Intent.ACTION_VIEW, uri)

    goToMarket.addFlags(flags())

    try {
      activity.startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
      activity.startActivity(Intent(Intent.ACTION_VIEW,
          Uri.parse(URL_2 + activity.packageName)))
    }
  }

  @SuppressLint("RestrictedApi")
  private fun rateUsPopUp(editor : SharedPreferences.Editor) {

    isPopUpShowing = true
    val builder = AlertDialog.Builder(activity, R.style.AlertDialogRateReview)
    // Get the layout inflater
    val inflater = activity.layoutInflater

    @SuppressLint("InflateParams")
    val dialogView = inflater.inflate(R.layout.dialog_rate_review, null)
    val titleTextView = dialogView.findViewById<TextView>(R.id.rate_review_title)
    val imgView = dialogView.findViewById<ImageView>(R.id.rate_review_img)
    // The title is the layout's own text with the app name and "?" appended.
    titleTextView.text = titleTextView.text.toString() + " " + getApplicationName(activity) + "?"

    imgView.setImageResource(R.drawable.app_icon)
    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    builder.setView(dialogView)
      .setCancelable(false)
      .setPositiveButton(R.string.rate_us_positive_btn) { dialog, _ ->
        editor.putBoolean(DONT_SHOW_AGAIN, true).apply()
        rateAction()
        isPopUpShowing = false
        dialog.dismiss()
      }
      .setNegativeButton(R.string.rate_us_negative_btn) { dialog, _ ->
        isPopUpShowing = false
        dialog.dismiss()
      }

    // The dialog is shown only while the activity is not finishing. It is not cancelable, so only
    // its two buttons dismiss it.
    if (!activity.isFinishing) {
        builder.show()
        isPopUpShowing = false
        clearData(editor)
    }
  }

  fun getApplicationName(context: Context): String {
    val applicationInfo = context.applicationInfo
    val stringId = applicationInfo.labelRes
    // A labelRes of 0 means the label was given as a literal, so nonLocalizedLabel is used instead
    // of a resource lookup.
    return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
  }

  /**
   * The count starts at 0 and is stored as a Long. Launches alone never trigger the check.
   */
  fun incrementAppLaunchCount() {
    val editor = prefs.edit()
    var launchCount = prefs.getLong(APP_LAUNCH_COUNT, 0)
    editor.putLong(APP_LAUNCH_COUNT, ++launchCount)
    editor.apply()
  }

  fun incrementEventHit() {
    val editor = prefs.edit()
    var eventCount = prefs.getLong(APP_EVENT_COUNT, 0)
    editor.putLong(APP_EVENT_COUNT, ++eventCount)
    editor.apply()
    // With the default thresholds all at 0, no check runs, so events alone never show the dialog.
    if(MAX_DAYS_COUNT > 0 || MAX_EVENT_COUNT > 0 || MAX_LAUNCH_COUNT > 0) {
     rateUsPopCheck()
    }
  }

  fun rateUsPopCheck() {

    if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
      return
    }

    val editor = prefs.edit()
    val eventCount = prefs.getLong(APP_EVENT_COUNT, 0)
    val launchCount = prefs.getLong(APP_LAUNCH_COUNT, 0)
    var firstLaunchDate = prefs.getLong(APP_LAUNCH_DATE, 0)

    //check for first launch and set date
    if (firstLaunchDate == 0L) {
      firstLaunchDate = System.currentTimeMillis()
      editor.putLong(APP_LAUNCH_DATE, firstLaunchDate)
    }

    // The 24L makes the product Long, avoiding Int overflow. For example, 3 days gives 3 ×
    // 86,400,000 = 259,200,000 ms after the first date.
    if (System.currentTimeMillis() >= firstLaunchDate + MAX_DAYS_COUNT * 24L * 60 * 60 * 1000) {
      if (launchCount >= MAX_LAUNCH_COUNT && eventCount >= MAX_EVENT_COUNT) {
        // The no-argument Handler posts to the calling thread's looper. The flag is read when the
        // post runs, 2000 ms later.
        Handler().postDelayed({
          if (!isPopUpShowing) {
            rateUsPopUp(editor)
          }
        }, 2000)
      }
    }

    // Persists the date stamp whether or not a dialog was scheduled.
    editor.apply()
  }

  /**
   * Values are stored without checks, and negative values pass every comparison just as 0 does.
   */
  fun setValues(maxDays: Int, maxLaunchCount: Int, maxEventCount: Int) {
    MAX_DAYS_COUNT = maxDays
    MAX_LAUNCH_COUNT = maxLaunchCount
    MAX_EVENT_COUNT = maxEventCount
  }

  /**
   * The store opens in its own new task and is not kept in history.
   */
  private fun flags(): Int {
    return Intent.FLAG_ACTIVITY_NO_HISTORY or
        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
  }
}
