/*
 * Shows a single issue by getting its content onto the device, extracting it, and opening it as
 * HTML, grid, PDF, video or MIB content. Resource flags choose the route: `isSingleIssueApp` waits
 * for the app config and downloads through `IssueManager` with `SingleIssueDownloadListener`,
 * `isSingleIssueAppGoogle` fetches an expansion file through the downloader service, and
 * `isSingleIssueAppAmazon` copies an issue bundled in assets. Extraction goes through
 * `mMIBDecompressor`, whose `DecompressEvent`s drive a progress overlay added to `content_frame`
 * and finally open the content. The extraction folder, the content type and a downloaded flag are
 * kept in shared preferences, and the downloader stub is connected in `onResume` and disconnected
 * in `onStop`.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Messenger
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.vending.expansion.downloader.DownloadProgressInfo
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller
import com.google.android.vending.expansion.downloader.Helpers
import com.google.android.vending.expansion.downloader.IDownloaderClient
import com.google.android.vending.expansion.downloader.IDownloaderService
import com.google.android.vending.expansion.downloader.IStub
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.applib.fragments.RetainFragment
import com.alvavex.svenbenny.applib.util.NetworkUtils
import com.alvavex.svenbenny.mibkit.activities.MediaActivity
import com.alvavex.svenbenny.mibkit.events.DecompressEvent
import com.alvavex.svenbenny.mibkit.services.download.IssueXmlParser
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService
import com.alvavex.svenbenny.mibkit.utils.LogUtils
import com.alvavex.svenbenny.serviceplus.FulfillmentService
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig
import com.alvavex.svenbenny.whitelabelapplication.events.OpenGridContent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenHtmlContentEvent
import com.alvavex.svenbenny.whitelabelapplication.events.OpenPdfContent
import com.alvavex.svenbenny.whitelabelapplication.singleissue.SingleIssueDownloadService
import com.alvavex.svenbenny.whitelabelapplication.singleissue.SingleIssueHelper

import de.greenrobot.event.EventBus

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import org.apache.commons.io.FileUtils

/**
 * As an `IDownloaderClient`, it receives download state, progress and service connection callbacks
 * through the stub held in `mDownloaderClientStub`.
 */
class SingleIssueActivity : WhiteLabelActivity(), IDownloaderClient {

    /**
     * Main-looper handler created in `onCreate`, used to move UI updates from download and
     * listener callbacks onto the main thread.
     */
    internal var mHandler: Handler? = null
    /**
     * Folder the issue is extracted into. It comes from preferences under
     * `ContentFragment.ISSUE_KEY`, is defaulted in `onCreate` with a trailing separator, and
     * `onComplete` replaces it with the product's issue directory.
     */
    private var mSingleIssuePath: String? = null

    /**
     * Holds the issue path, content type, downloaded flag and overlay visibility keys.
     */
    private var mPrefs: SharedPreferences? = null
    /**
     * Kept in a `RetainFragment` under `DOWNLOADER_CLIENT_ID`, so a recreated activity reuses the
     * same stub instead of creating a second one.
     */
    private var mDownloaderClientStub: IStub? = null
    /**
     * Proxy to the downloader service; it stays null until `onServiceConnected`, and the pause,
     * continue and cellular actions all call through it.
     */
    private var mRemoteService: IDownloaderService? = null

    private var mAppConfig: AppConfig? = null

    /**
     * Tracks the current state of the download.
     */
    private var mCurrentDownloadState = 0

    /**
     * True from `onStop` until `onResume`; while set, `onDownloadStateChanged` records the state
     * but shows nothing.
     */
    private var mActivityStopped = false

    /**
     * Built in `appConfigReceived`; `SingleIssueDownloadListener.onComplete` reads its directory,
     * type and ids.
     */
    var mproduct: ProductInfo? = null

    /**
     * Set when the user accepts a re-download in `showDialog` and cleared in `onResume`; it is
     * passed on in the open-content events.
     */
    var isAutoUpdateType: Boolean = false

    /**
     * Together with `runnable`, drives the dot animation; both being null means no animation is
     * running.
     */
    private var threadHandler: Handler? = null

    /**
     * Loaded from preferences in `onCreate`. Only `onComplete` stores it as true, in preferences,
     * so the field itself changes on the next launch.
     */
    var isSingleIssueDownloaded = false

    private var runnable: Runnable? = null

    /**
     * Created once, so each paused state posts the same runnable.
     */
    private val mPauseStateRunnable = Runnable { showContinueButton(this@SingleIssueActivity) }

    private val mContinueStateRunnable = Runnable { showPauseButtonWithProgress(this@SingleIssueActivity) }

    /**
     * Reads `mib_id.txt` from the product's issue directory as one UTF-8 string and returns "0"
     * when the file is absent. The caller parses the result with `Integer.parseInt`, so the file
     * is expected to hold only digits; a file holding "42" yields 42.
     */
    fun getContentId(product: ProductInfo): String {
        val tokenizedID = "0"

        var file: File? = null
        file = File(product.issueDirectory, "mib_id.txt")

        if (file.exists()) {
            // The buffer is sized to the whole file so that a single read covers it.
            val `in` = ByteArray(file.length().toInt())

            val fis: FileInputStream

            fis = FileInputStream(file)

            try {
                fis.read(`in`)
            } finally {
                fis.close()
            }

            return String(`in`, Charsets.UTF_8)
        }

        return tokenizedID
    }

    /**
     * Safe to call repeatedly: it returns at once if the overlay is already in the layout. Before
     * adding the overlay, it removes any fragment tagged with the `nowreading_title` string.
     */
    private fun addProgressView() {

        if (findViewById<View>(R.id.singleissue_progress) != null) {
            /* progress view already added */
            return
        }

        val fragment = supportFragmentManager
                .findFragmentByTag(resources.getString(R.string.nowreading_title))
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }

        // Inflated without a parent and then added to `content_frame` by hand.
        @SuppressLint("InflateParams")
        val progressView = layoutInflater.inflate(R.layout.singleissue_progress_ui, null)
        val frame = findViewById<View>(R.id.content_frame) as ViewGroup
        frame.addView(progressView)
    }

    /**
     * Starts the expansion download when one is needed, or extracts at once when it is not. The
     * pending intent brings this activity back to the front from the download notification.
     */
    fun downloadSingleIssueMib() {
        val launchIntent = Intent(this, javaClass)
        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        val pendingIntent: PendingIntent
        // `FLAG_IMMUTABLE` exists only from API 23 on, so older releases fall back to
        // `FLAG_UPDATE_CURRENT`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
                    PendingIntent.FLAG_IMMUTABLE)
        } else {
            //noinspection UnspecifiedImmutableFlag
            pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
        }

        var startResult = 0
        try {
            // If the package lookup throws, `startResult` keeps its initial value and is logged
            // and compared as is.
            startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                    SingleIssueDownloadService::class.java)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e(LOG_TAG, "Can't find our own package name... Something has gone seriously wrong here.")
            e.printStackTrace()
        }

        LogUtils.d(LOG_TAG, "Start result: " + startResult)
        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {

            // Brings the overlay back if it was showing when the activity last paused.
            mHandler!!.post { restoreProgressIfVisible(this@SingleIssueActivity) }

            // connect our downloader client stub with android downloader service
            val retainer = RetainFragment.findOrCreateRetainFragment<IStub>(supportFragmentManager,
                    DOWNLOADER_CLIENT_ID)
            val stub = retainer.retainObject

            if (stub == null) {
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                        SingleIssueDownloadService::class.java)
                retainer.retainObject = mDownloaderClientStub
            } else {
                mDownloaderClientStub = stub
            }
            // Connecting leads the service to call `onServiceConnected`, which sets up
            // `mRemoteService`.
            mDownloaderClientStub?.connect(this)

        } else {
            // No download required, open the mib.
            openSingleIssueMib()
        }
    }

    /**
     * Extracts the expansion file into `mSingleIssuePath` only when that folder is missing, is not
     * a directory or is empty; an already-filled folder makes this a no-op. The result arrives as
     * a `DecompressEvent` in `onEventMainThread`, which opens the content.
     */
    fun openSingleIssueMib() {
        LogUtils.d(LOG_TAG, "Opening single issue mib")
        //check if single issue mib is not already unzipped.
        val s = File(mSingleIssuePath!!)
        //  If it's not exists or if it's empty then go unzip the mib.
        if (!(s.exists() && s.isDirectory && s.listFiles()!!.isNotEmpty())) {

            // Skipping while decompressing keeps calls from both the license check and
            // `STATE_COMPLETED` from starting a second extraction.
            if (mMIBDecompressor != null && !mMIBDecompressor!!.isDecompressing) {
                // Posted because this may run from a downloader callback. Locking orientation
                // keeps the screen from rotating while the overlay tracks the extraction.
                mHandler!!.post {
                    lockOrientation()
                    addProgressView()
                }
                //Extract mib and then open first issue.
                mMIBDecompressor!!.extractMibToFolder(SingleIssueHelper.getExpansionFilePath(this), mSingleIssuePath, false)
            }
        }
    }

    /**
     * Copies the asset at targetPath (the issue file in the single-issue assets folder) to the
     * same path under filesDir, where it is extracted from.
     */
    @Throws(IOException::class)
    private fun copyMIBFromAssets(targetPath: String) {
        // The parent folders are created first, and `use` closes both streams even when the copy
        // throws.
        val target = File(filesDir, targetPath)
        target.parentFile!!.mkdirs()
        assets.open(targetPath).use { input -> FileOutputStream(target).use { input.copyTo(it) } }
    }

    /**
     * Called only after a successful extraction, just before the content is opened.
     */
    private fun removeProgressView() {
        val progressView = findViewById<View>(R.id.singleissue_progress)
        val frame = findViewById<View>(R.id.content_frame) as ViewGroup
        frame.removeView(progressView)
    }

    /**
     * `SCREEN_ORIENTATION_LOCKED` keeps whatever orientation the screen has now.
     */
    private fun lockOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    private fun unlockOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Builds `mproduct` from the config, then either checks for an update or starts the first
     * download. It does nothing for apps that are not `isSingleIssueApp`. Example: if the config's
     * content id is 42 and the stored `mib_id.txt` holds 41, the update dialog appears; if no id
     * is stored, nothing happens here.
     */
    override fun appConfigReceived(appConfig: AppConfig?) {
        // The app config's issue is the Config kind's; the Google and Amazon kinds carry their own.
        if (appConfig == null || !isSingleIssueApp) {
            return
        }
        mAppConfig = appConfig

        //Configure product Info for single issue in whitelabel App
        mproduct = ProductInfo(this)
        mproduct!!.contentUrl = appConfig.single_issue_content_url
        mproduct!!.contentId = appConfig.single_issue_content_id.toInt()
        mproduct!!.id = appConfig.single_issue_id
        mproduct!!.title = appConfig.single_issue_content_title ?: ""
        mproduct!!.contentType = appConfig.single_issue_content_type
        // This uses the same storage path plus id formula as `finalPath` in `onComplete`, so both
        // name the same folder.
        mproduct!!.issueDirectory = FulfillmentService.getService()!!.storagePath + mproduct!!.id
        mproduct!!.readMibBackwards = appConfig.single_issue_enable_mib_read_backwards

        // Content cannot be read below Lollipop, show an error toast instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(applicationContext, R.string.pdf_read_version_error, Toast.LENGTH_LONG).show()
            return
        }

        // A content id of 0 is not a valid single issue configuration.
        if (mproduct!!.contentId == 0) {
            Toast.makeText(applicationContext, R.string.single_issue_app_fail, Toast.LENGTH_LONG).show()
            return
        }


        // A downloaded issue is only compared here; when the ids match, nothing else happens in
        // this method.
        if (isSingleIssueDownloaded) {
            val databaseContentId = mproduct!!.contentId
            val storageContentId = Integer.parseInt(getContentId(mproduct!!))

            // A stored id of 0 means `mib_id.txt` was not found, so no update is offered.
            if (storageContentId != 0) {
                if (databaseContentId != storageContentId) {
                    // Offer to download the updated issue
                    val dialogTitle = resources.getString(R.string.updated_issue_alert_title)
                    val dialogMessage = resources.getString(R.string.updated_issue_alert_message)
                    val positiveBtnTxt = resources.getString(R.string.updated_issue_alert_button_download)
                    val negativeBtnTxt: String
                    // Video content labels the dismiss button "play" and other content labels it
                    // "read". In `showDialog` this button only closes the dialog.
                    if (mproduct!!.contentType.startsWith("video"))
                        negativeBtnTxt = resources.getString(R.string.updated_issue_alert_button_play)
                    else
                        negativeBtnTxt = resources.getString(R.string.updated_issue_alert_button_read)

                    showDialog(mproduct, dialogTitle, dialogMessage, negativeBtnTxt, positiveBtnTxt, SingleIssueDownloadListener())
                }
            }
        } else {

            //this is first time download
            addProgressView()
            // The overlay is added first so that the listener's progress callbacks find its views.
            IssueManager.getInstance()!!.startDownload(mproduct!!, SingleIssueDownloadListener())
        }

    }

    /**
     * Clears the window background, then builds the MIB reader as usual.
     */
    override fun newContentFragmentFromMIB(mibPath: String?, startPosition: Int, isSingleIssue: Boolean, readMibBackwards: Boolean) {
        // Clear the window background before the MIB reader is shown.
        window.setBackgroundDrawable(null)
        super.newContentFragmentFromMIB(mibPath, startPosition, isSingleIssue, readMibBackwards)
    }

    /**
     * The network check only decides whether the fulfillment service is bound here; everything
     * after it runs either way.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (NetworkUtils.isConnectionAvailable(this)) {
            bindService(Intent(applicationContext,
                    FulfillmentService::class.java),
                    mFulfillmentServiceConnection, Context.BIND_AUTO_CREATE)
        }
        mHandler = Handler(mainLooper)
        // These flags and the path are set before `super.onCreate`, so they already hold their
        // values during the superclass's setup.
        isSingleIssueAppGoogle = resources.getBoolean(R.bool.is_single_issue_app_google)
        isSingleIssueAppAmazon = resources.getBoolean(R.bool.is_single_issue_app_amazon)
        isSingleIssueApp = resources.getBoolean(R.bool.is_single_issue_app)

        mPrefs = getSharedPreferences(ContentFragment.PREFERENCE_FILE, Context.MODE_PRIVATE)
        // Null here means no extraction folder has been chosen yet.
        mSingleIssuePath = mPrefs!!.getString(ContentFragment.ISSUE_KEY, null)
        isSingleIssueDownloaded = mPrefs!!.getBoolean(IS_SINGLE_ISSUE_DOWNLOADED, false)


        // Example default: `<external files>/Download/my_single_issue/`, or the same folder name
        // under `filesDir` when external storage is not mounted. It is saved at once so that later
        // launches keep it even if the storage state changes.
        if (mSingleIssuePath == null) {
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                mSingleIssuePath = (this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath
                        + File.separator + SINGLE_ISSUE_PATH + File.separator)
            } else {
                mSingleIssuePath = filesDir.absolutePath + File.separator + SINGLE_ISSUE_PATH + File.separator
            }
            mPrefs!!.edit().putString(ContentFragment.ISSUE_KEY, mSingleIssuePath).apply()
        }

        super.onCreate(savedInstanceState)

        // The expansion-file and asset routes run only before the issue is marked downloaded, and
        // only for apps that are not config driven.
        if (!isSingleIssueDownloaded && !isSingleIssueApp) {
            if (isSingleIssueAppGoogle) {
                // Picks up a stub that survived recreation, so `onResume` can reconnect it. It is
                // null on a first launch.
                mDownloaderClientStub = RetainFragment.findOrCreateRetainFragment<IStub>(
                        supportFragmentManager, DOWNLOADER_CLIENT_ID)
                        .retainObject

                SingleIssueHelper.checkGooglePlayLicense(this,
                        object : SingleIssueHelper.LicenseCheckListener {
                            override fun licenseCheckCompleted(resultCode: Int) {
                                // Only `LICENCE_CHECK_APP_ERROR` stops the activity. Any other
                                // result moves on to either extracting the delivered expansion
                                // file or downloading it.
                                if (resultCode == SingleIssueHelper.LicenseCheckListener.LICENCE_CHECK_APP_ERROR) {
                                    Toast.makeText(applicationContext, R.string.single_issue_license_app_fail, Toast.LENGTH_LONG).show()
                                    finish()
                                } else if (SingleIssueHelper
                                                .isExpansionFilesDelivered(applicationContext)
                                ) {
                                    LogUtils
                                            .d(LOG_TAG, "Expansion files delivered")
                                    //this is not first time download.
                                    mHandler!!.post { openSingleIssueMib() }
                                } else {
                                    LogUtils
                                            .d(LOG_TAG, "Expansion not files delivered")
                                    //this is first time download.
                                    downloadSingleIssueMib()
                                }
                            }
                        })

            }

            if (isSingleIssueAppAmazon) {
                // The three files mark an already extracted issue, so the asset is copied and
                // extracted only when none of them exists.
                val issueMibFile = File(mSingleIssuePath + File.separator + "issue.xml")
                val htmlIndexPage = File(mSingleIssuePath + File.separator + "index.html")
                val gridFile = File(mSingleIssuePath + File.separator + "grid.json")
                //copy singleIssueMib to internal storage if it does not exist.
                if (!issueMibFile.exists() && !htmlIndexPage.exists() && !gridFile.exists()) {

                    val singleIssueMibFromAssets =
                            SingleIssueHelper.getAmazonSingleIssueMibFromAssets(this)

                    // `onPreExecute` and `onPostExecute` run on the main thread around the
                    // background copy. `targetPath` is set in `doInBackground` and read
                    // afterwards. The task is started with "singleissue/" followed by the asset
                    // name, which is the same relative path the copy writes under `filesDir` and
                    // the extraction reads from.
                    object : AsyncTask<String, Void, Boolean>() {

                        internal lateinit var targetPath: String

                        override fun onPreExecute() {
                            lockOrientation()
                            addProgressView()

                            val progressBar = findViewById<View>(R.id.singleissue_progress_bar) as ProgressBar
                            progressBar.isIndeterminate = true
                            val progressText = findViewById<View>(R.id.singleissue_progress_text) as TextView
                            progressText.setText(R.string.initializing_string)
                        }

                        override fun doInBackground(vararg params: String): Boolean? {
                            targetPath = params[0]

                            try {
                                copyMIBFromAssets(targetPath)
                            } catch (e: IOException) {
                                return false
                            }

                            return true
                        }

                        override fun onPostExecute(success: Boolean?) {
                            // A failed copy cannot be retried, so a dialog that cannot be
                            // cancelled finishes the activity when dismissed.
                            if (!success!!) {
                                LogUtils.e(LOG_TAG,
                                        "Unrecoverable error, failed to copy singleIssueMib")
                                val bd = AlertDialog.Builder(this@SingleIssueActivity)
                                bd.setMessage(R.string.single_issue_amazon_mib_missing)
                                bd.setCancelable(false)
                                bd.setNeutralButton(android.R.string.ok) { _, _ -> finish() }
                                bd.show()
                            } else {
                                val progressBar = findViewById<View>(R.id.singleissue_progress_bar) as ProgressBar
                                progressBar.isIndeterminate = false

                                // Extracts only while the decompressor still accepts work.
                                if (!mMIBDecompressor!!.isShutdown) {
                                    // if we made it here and everything checks out, we should
                                    // decompress the MIB!
                                    mMIBDecompressor!!.extractMibToFolder(
                                            this@SingleIssueActivity.filesDir
                                                    .toString() + File.separator + targetPath,
                                            mSingleIssuePath, true)

                                }
                            }
                        }
                    }
                            .execute(SINGLE_ISSUE_ASSET_PATH + File.separator + singleIssueMibFromAssets)
                }
            }
            // This runs only on the first-launch path of the asset and expansion routes.
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }

    }

    override fun onDownloadProgress(progress: DownloadProgressInfo) {
        // Posted so that the progress views are updated on the main thread.
        mHandler!!.post { onDownloadProgressText(this@SingleIssueActivity, progress) }
    }

    override fun onDownloadStateChanged(newState: Int) {
        // Recorded before the stopped check, so `showContinueButton` shows the latest state after
        // a return to the foreground.
        mCurrentDownloadState = newState
        LogUtils.i(LOG_TAG, getString(Helpers
                .getDownloaderStringResourceIDFromState(newState)))
        val dialogBuilder: AlertDialog.Builder
        if (mActivityStopped) {
            // ignore all download state changes when activity is at background
            return
        }
        when (newState) {
            // Shows the pause button, which also makes sure the overlay is present.
            IDownloaderClient.STATE_DOWNLOADING -> {
                lockOrientation()
                mHandler!!.post(mContinueStateRunnable)

            }

            // Every failure shows a dialog that cannot be cancelled. Its OK button unlocks
            // orientation, deletes the partly downloaded expansion file so the next attempt starts
            // fresh, and opens the home screen.
            IDownloaderClient.STATE_FAILED_CANCELED, IDownloaderClient.STATE_FAILED, IDownloaderClient.STATE_FAILED_FETCHING_URL, IDownloaderClient.STATE_FAILED_UNLICENSED, IDownloaderClient.STATE_FAILED_SDCARD_FULL -> {
                // Unlock orientation and delete partially downloaded expansion files
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.store_download_failed))
                        .setMessage(Helpers
                                .getDownloaderStringResourceIDFromState(newState))
                        .setNeutralButton(android.R.string.ok) { dialog, _ ->
                            unlockOrientation()
                            val filePath = SingleIssueHelper.getExpansionFilePath(applicationContext)
                            if (filePath != null) {
                                FileUtils.deleteQuietly(File(filePath))
                            }
                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.addCategory(Intent.CATEGORY_HOME)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                        .setCancelable(false)
                        .show()
            }

            // Asks whether to continue over cellular data, giving the size in whole MB by integer
            // division; for example, 157,286,400 bytes divided by 1,048,576 gives "150 MB".
            IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION -> {
                mHandler!!.post(mPauseStateRunnable)
                val expansionFileSize = SingleIssueHelper
                        .getExpansionFileSize(applicationContext) / (1024 * 1024)
                val message = String.format("Continue downloading %d MB over cellular connection?", expansionFileSize)
                dialogBuilder = AlertDialog.Builder(this)
                        .setTitle(Helpers
                                .getDownloaderStringResourceIDFromState(newState))
                        .setMessage(message)
                // The cellular flag is set before continuing, so the resumed download may use the
                // mobile network.
                dialogBuilder.setPositiveButton(android.R.string.ok) { _, _ ->
                    mRemoteService!!
                            .setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR)

                    mRemoteService!!.requestContinueDownload()
                }
                        .setNeutralButton(getString(R.string.singleissue_open_wifi_settings)) { dialog, _ ->
                            dialog.dismiss()
                            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
                        .show()
            }

            // Shows the continue button and a toast with the state text.
            IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE -> {
                mHandler!!.post(mPauseStateRunnable)
                Toast.makeText(this, Helpers
                        .getDownloaderStringResourceIDFromState(newState), Toast.LENGTH_LONG).show()
            }

            IDownloaderClient.STATE_PAUSED_BY_REQUEST -> {
                mHandler!!.post(mPauseStateRunnable)
            }

            // Hides the pause button, then extracts the downloaded expansion file.
            IDownloaderClient.STATE_COMPLETED -> {
                //This condition will be executed after expansion files are downloaded successfully
                mHandler!!.post { hidePauseButton(this@SingleIssueActivity) }
                openSingleIssueMib()
            }
        }
    }

    /**
     * The service gets this client's messenger, which lets it send state and progress callbacks
     * back here.
     */
    override fun onServiceConnected(m: Messenger) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m)
        mRemoteService!!.onClientUpdated(mDownloaderClientStub!!.messenger)
    }

    /**
     * Handles three kinds of event: started sets the bar's maximum to the entry count, done opens
     * the content or cleans up, and anything else is a progress step. The exact class check makes
     * it ignore subclasses of `DecompressEvent`.
     */
    override fun onEventMainThread(decompressEvent: DecompressEvent?) {

        if (decompressEvent!!.javaClass != DecompressEvent::class.java) {
            return
        }

        if (decompressEvent.isStarted) {
            //Decompression started
            val progressBar = findViewById<View>(R.id.singleissue_progress_bar) as ProgressBar
            progressBar.max = decompressEvent.mNumOfEntries
            return
        }

        if (decompressEvent.isDone) {
            if (decompressEvent.result) {
                removeProgressView()
                unlockOrientation()
                // The marker files decide the viewer: `index.html` means HTML, then `grid.json`
                // means grid, and anything else is treated as a MIB.
                val fileHtml = File(decompressEvent.mDecompressPath + File.separator + "index.html")
                val fileGrid = File(decompressEvent.mDecompressPath + File.separator + "grid.json")
                if (fileHtml.exists()) {
                    // No separator is added before "index.html", so this relies on mDecompressPath
                    // ending with one, as mSingleIssuePath does.
                    newContentFragmentFromHTML("file://" + decompressEvent.mDecompressPath + "index.html")
                } else if (fileGrid.exists()) {
                    newContentFragmentFromGrid(fileGrid.path)
                } else {
                    newContentFragmentFromMIB(decompressEvent.mDecompressPath, true, false)
                }
            } else {
                // Deleting the partial folder lets `openSingleIssueMib` extract again on a later
                // launch, because it only extracts into a missing or empty folder.
                FileUtils.deleteQuietly(File(mSingleIssuePath!!))
                Toast.makeText(this, R.string.single_issue_decompress_failed, Toast.LENGTH_LONG)
                        .show()
                finish()
            }
            return
        }

        val progressBar = findViewById<View>(R.id.singleissue_progress_bar) as ProgressBar
        progressBar.progress = decompressEvent.mProgress

        val progressText = findViewById<View>(R.id.singleissue_progress_text) as TextView
        val extractText = findViewById<View>(R.id.singleissue_extract_progress_txt) as TextView
        // Example: with 200 entries, a progress of 185 gives 92 and starts the dot animation,
        // while a progress of 90 gives 45 and shows the title followed by "45 %".
        val decompressingProgress =
                (decompressEvent.mProgress * 100 / (decompressEvent.mNumOfEntries * 1.0f)).toInt()

        //If decompression progress is greater than 90%
        if (decompressingProgress > 90) {
            progressText.text = getString(R.string.decompressProgressBarTitle)
            showExtractionAnimation(extractText, decompressingProgress)
        } else
            progressText.text = (getString(R.string.decompressProgressBarTitle).toString() + String.format(" %d", (decompressEvent.mProgress * 100 / (decompressEvent.mNumOfEntries * 1.0f)).toInt()) + " %")
    }


    /**
     * In onPause we save to Preferences whether the progress view should be shown or not.
     */
    override fun onPause() {
        // The flag is read back by `restoreProgressIfVisible` when the expansion download
        // restarts.
        super.onPause()
        mPrefs!!
                .edit()
                .putBoolean(PROGRESS_VISIBLE_KEY, findViewById<View>(R.id.singleissue_progress) != null)
                .commit()
    }

    override fun onResume() {
        isAutoUpdateType = false
        mActivityStopped = false
        // The stub may still be null here, in which case nothing is connected.
        if (isSingleIssueAppGoogle) {
            mDownloaderClientStub?.connect(this)
        }
        enableActionBackButton(false, null)
        super.onResume()
    }

    override fun onStop() {
        // Set before disconnecting, so any late state callback is ignored.
        mActivityStopped = true
        if (isSingleIssueAppGoogle) {
            // Disconnect the service when our activity become invisible.
            mDownloaderClientStub?.disconnect(this)
        }
        super.onStop()
    }

    /**
     * Receives `IssueManager` callbacks for the config-driven route; its UI changes are posted
     * through `mHandler`.
     */
    inner class SingleIssueDownloadListener : MIBDownloadService.IssueDownloadListener {

        /**
         * Runs only when the product has an issue directory. If a `_temp` folder holds finished
         * content, it replaces the final folder. The content is then opened according to the type
         * prefix, and the id, path, type and downloaded flag are saved so that the next launch
         * takes the update-check branch.
         */
        override fun onComplete(issueUrl: String) {
            when {
                !mproduct!!.issueDirectory.isNullOrEmpty() -> {

                    val finalPath = FulfillmentService.getService()!!.storagePath + mproduct!!.id

                    val finalMibDirectory = File(finalPath)
                    //Get retainer temp Directory
                    val tempIssueDirectory = File(mproduct!!.issueDirectory + "_temp")

                    val filePath: String?
                    val fileExist: Boolean

                    if (tempIssueDirectory.exists()) {

                        filePath = tempIssueDirectory.path + File.separator + "issue.xml"
                        val filePathHtml = tempIssueDirectory.path + File.separator + "index.html"
                        val fileIndexGrid = tempIssueDirectory.path + File.separator + "grid.json"
                        if (mproduct!!.contentType != null) {
                            // PDF and video content have no marker file, so for those types the
                            // temp folder's existence counts as finished.
                            fileExist = (mproduct!!.contentType.startsWith("pdf") || mproduct!!.contentType.startsWith("video")) && File(tempIssueDirectory.path).exists()
                        } else
                            fileExist = false

                        val file = File(filePath)
                        val fileHtml = File(filePathHtml)
                        val fileGrid = File(fileIndexGrid)

                        if (file.exists() || fileHtml.exists() || fileGrid.exists() || fileExist) {

                            //Means ExtractMIBFiles complete
                            val finalIssueDirectory = File(mproduct!!.issueDirectory)
                            // If the quiet delete fails, a forced delete is tried and any error is
                            // only printed. The old folder is removed before the rename so the
                            // temp folder can take its name.
                            var isDeleted = FileUtils.deleteQuietly(finalIssueDirectory)

                            if (!isDeleted) {
                                try {
                                    FileUtils.forceDelete(finalIssueDirectory)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }

                            isDeleted = tempIssueDirectory.renameTo(File(mproduct!!.issueDirectory))

                            mproduct!!.tempIssueDirectory = null
                        }

                    }

                    // The type prefix is checked in this order: pdf, html, grid, video. Anything
                    // else is loaded as a MIB.
                    if (mproduct!!.contentType.startsWith("pdf")) {
                        EventBus.getDefault()
                                .post(OpenPdfContent(
                                        resources.getString(R.string.pdf_content),
                                        finalMibDirectory.path,
                                        mproduct!!.title!!,
                                        0,
                                        isAutoUpdateType))
                    } else if (mproduct!!.contentType.startsWith("html")) {
                        EventBus.getDefault()
                                .post(OpenHtmlContentEvent(
                                        resources.getString(R.string.non_mib_content_title),
                                        "file://" + finalMibDirectory.path + "/index.html",
                                        isAutoUpdateType))
                    } else if (mproduct!!.contentType.startsWith("grid")) {
                        EventBus.getDefault()
                                .post(OpenGridContent(
                                        resources.getString(R.string.grid_content),
                                        finalMibDirectory.path, isAutoUpdateType))
                    } else if (mproduct!!.contentType.startsWith("video")) {
                        // Video clears the task and plays the `data` folder inside the issue
                        // directory.
                        val intent = Intent(this@SingleIssueActivity, MediaActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        intent.putExtras(MediaActivity.createBundle(mproduct!!.issueDirectory + "/data"))
                        startActivity(intent)
                    } else {
                        val event = LoadNewMIBEvent()
                        event.mMIBPath = mproduct!!.issueDirectory
                        event.mUrl = mproduct!!.contentUrl
                        // Reading backwards starts at the vertical count parsed from `issue.xml`.
                        if (mproduct!!.readMibBackwards) {
                            val file = File(mproduct!!.issueDirectory + "/issue.xml")
                            event.mStartVertical = IssueXmlParser.getVerticalsCount(file)
                            event.mReadMibBackwards = mproduct!!.readMibBackwards
                        }
                        EventBus.getDefault().post(event)
                    }

                    //save MIB ID in storage after each download or update.
                    mFulfillmentBinder!!.service.saveMibId(mproduct!!.id.toString(), mproduct!!.contentId.toString())
                    mSingleIssuePath = mproduct!!.issueDirectory
                    mPrefs!!
                            .edit()
                            .putString(
                                    ContentFragment.ISSUE_KEY,
                                    mSingleIssuePath)
                            .apply()
                    mPrefs!!
                            .edit()
                            .putString(
                                    ContentFragment.CONTENT_TYPE,
                                    mproduct!!.contentType)
                            .apply()
                    mPrefs!!.edit().putBoolean(IS_SINGLE_ISSUE_DOWNLOADED, true).apply()
                }
            }
        }

        override fun onExtractionStarted(issueUrl: String) {

            // The views are looked up at once, and their text and visibility are changed on the
            // main thread.
            val progressText = findViewById<View>(R.id.singleissue_progress_text) as TextView
            val progressBar = findViewById<View>(R.id.singleissue_progress_bar) as ProgressBar
            val extractText = findViewById<View>(R.id.singleissue_extract_progress_txt) as TextView
            mHandler!!.post {
                progressText.text = getString(R.string.decompressProgressBarTitle)
                progressBar.isIndeterminate = true
                extractText.visibility = View.VISIBLE
            }
        }

        override fun onProgress(issueUrl: String, speed: Long, bytesSize: Long) {
            // The percentage is `speed` divided by `bytesSize`; for example, 2,500,000 of
            // 10,000,000 gives 25.
            val percent = (speed.toFloat() / bytesSize * 100).toInt()
            mHandler!!.post {
                val progressBar = findViewById<View>(R.id.singleissue_progress_bar) as ProgressBar
                progressBar.max = 100
                progressBar.progress = percent
                val progressText = findViewById<View>(R.id.singleissue_progress_text) as TextView
                progressText.text = (getString(R.string.downloaded_progress)
                        + String.format(" %s", Helpers.getDownloadProgressString(speed, bytesSize)))
            }
        }

        override fun onMetadataDownloadComplete(issueUrl: String) {
        }

        /**
         * The activity finishes at once without retrying, and the toast is posted to the main
         * thread.
         */
        override fun onFailed(issueUrl: String, errorTypeID: Int) {
            mHandler!!.post {
                Toast.makeText(this@SingleIssueActivity, R.string.store_download_failed, Toast.LENGTH_LONG).show()
            }
            finish()
        }


    }

    /**
     * Offers a re-download. The positive button adds the overlay, calls `IssueManager.reDownload`
     * with the listener and sets `isAutoUpdateType`; the negative button only closes the dialog,
     * and a null product makes the positive button do nothing. On Lollipop and later, the dialog
     * uses the Material alert theme.
     */
    internal fun showDialog(product: ProductInfo?, dialogTitle: String, dialogMessage: String,
                            readBtnTxt: String, downloadBtnTxt: String, listener: MIBDownloadService.IssueDownloadListener) {
        var alertDialog: AlertDialog.Builder? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = AlertDialog.Builder(this@SingleIssueActivity, android.R.style.Theme_Material_Dialog_Alert)
        } else {
            alertDialog = AlertDialog.Builder(this@SingleIssueActivity)
        }
        alertDialog.setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(downloadBtnTxt) { _, _ ->
                    if (product != null) {
                        addProgressView()
                        IssueManager.getInstance()!!.reDownload(product, listener)
                        isAutoUpdateType = true
                    }
                }
                .setNegativeButton(readBtnTxt) { _, _ ->

                }.show()
    }


    /**
     * Starts a single repeating task that cycles the text every 500 ms: empty, `dot_1`, `dot_2`,
     * `dot_3`, `dot_4`, then empty again. Because it starts only when both fields are null,
     * repeated progress events do not stack timers. At 100 it stops and clears both fields, so a
     * later extraction can start it again.
     */
    fun showExtractionAnimation(mExtractingProgress: TextView, decompressingProgress: Int) {

        if (threadHandler == null && runnable == null) {

            threadHandler = Handler()
            runnable = object : Runnable {
                override fun run() {
                    // Rescheduling comes first, so the loop keeps going whatever the text shows;
                    // text matching none of the cases stays unchanged.
                    threadHandler?.postDelayed(this, 500)
                    if (mExtractingProgress != null) {

                        mExtractingProgress.visibility = View.VISIBLE
                        when (mExtractingProgress.text) {

                            "" -> mExtractingProgress.setText(R.string.dot_1) //1st Time a dot only visible.

                            getString(R.string.dot_1) -> mExtractingProgress.setText(R.string.dot_2) //2nd two dots are visible

                            getString(R.string.dot_2) -> mExtractingProgress.setText(R.string.dot_3) //Third three dots are visible

                            getString(R.string.dot_3) -> mExtractingProgress.setText(R.string.dot_4) //Fourth four dots are visible

                            getString(R.string.dot_4) -> mExtractingProgress.setText("") //To start again from beginning
                        }
                        mExtractingProgress.invalidate()
                    } else
                        runnable?.let { threadHandler?.removeCallbacks(it) }
                }
            }

            // The first run shows the first dot at once and schedules the next step.
            runnable!!.run()

        }
        if (decompressingProgress == 100) {
            runnable?.let { threadHandler?.removeCallbacks(it) }
            threadHandler = null;
            runnable = null;
        }

    }


    companion object {

        const val LOG_TAG = "SingleIssueActivity"

        /**
         * Written in `onPause` and read in `restoreProgressIfVisible`.
         */
        private const val PROGRESS_VISIBLE_KEY = "download_progress_visible"

        private const val DOWNLOADER_CLIENT_ID = "downloader_client_stub"

        // asset folder that holds the single issue
        private const val SINGLE_ISSUE_ASSET_PATH = "singleissue"

        //folder where single issue is stored in storage path
        private const val SINGLE_ISSUE_PATH = "my_single_issue"

        /**
         * This string is the preference key already stored on devices; changing it would make
         * launched installs look not yet downloaded.
         */
        private const val IS_SINGLE_ISSUE_DOWNLOADED = "is_single_issue_dowloaded"

        /**
         * Makes sure the overlay is present, then shows the pause icon, whose click asks the
         * service to pause.
         */
        private fun showPauseButtonWithProgress(activity: SingleIssueActivity) {
            activity.addProgressView()
            val pauseButton = activity.findViewById<View>(R.id.pause_continue_button) as ImageButton
            pauseButton.setImageResource(R.drawable.media_button_pause)
            pauseButton.visibility = View.VISIBLE
            pauseButton.setOnClickListener { onPauseButtonClicked(activity, it) }

        }

        private fun hidePauseButton(activity: SingleIssueActivity) {
            val pauseContinueButton = activity.findViewById<View>(R.id.pause_continue_button)
            if (pauseContinueButton != null) {
                pauseContinueButton.visibility = View.GONE
            }
        }

        private fun onPauseButtonClicked(activity: SingleIssueActivity, view: View) {
            // Depends on `onServiceConnected` having already set `mRemoteService`.
            activity.mRemoteService!!.requestPauseDownload()
        }

        private fun restoreProgressIfVisible(activity: SingleIssueActivity) {
            // Shows the overlay and the pause/continue button only when `onPause` recorded the
            // overlay as visible.
            if (activity.mPrefs!!.getBoolean(PROGRESS_VISIBLE_KEY, false)) {
                activity.addProgressView()
                activity.findViewById<View>(R.id.pause_continue_button)
                        .visibility = View.VISIBLE

            }
        }

        /**
         * Shows the play icon together with the text for `mCurrentDownloadState`; a click asks the
         * service to continue.
         */
        private fun showContinueButton(activity: SingleIssueActivity) {
            activity.addProgressView()
            val statusText = activity.findViewById<View>(R.id.singleissue_progress_text) as TextView
            statusText.text = activity.getString(Helpers
                    .getDownloaderStringResourceIDFromState(activity.mCurrentDownloadState))
            val pauseButton = activity.findViewById<View>(R.id.pause_continue_button) as ImageButton
            pauseButton.visibility = View.VISIBLE
            pauseButton.setImageResource(R.drawable.media_button_play)
            pauseButton.setOnClickListener { activity.mRemoteService!!.requestContinueDownload() }
        }

        /**
         * Sets the bar from the overall byte counts and writes three lines of text: amount
         * downloaded, time remaining, and current speed in KB/s.
         */
        private fun onDownloadProgressText(activity: SingleIssueActivity,
                                           mProgress: DownloadProgressInfo) {
            val progressText = activity.findViewById<View>(R.id.singleissue_progress_text) as TextView
            val progressBar = activity.findViewById<View>(R.id.singleissue_progress_bar) as ProgressBar
            progressBar.max = mProgress.mOverallTotal.toInt()
            progressBar.progress = mProgress.mOverallProgress.toInt()
            val overallProgressText = (activity.getString(R.string.downloaded_progress)
                    + String.format(" %s", Helpers.getDownloadProgressString(mProgress.mOverallProgress,
                    mProgress.mOverallTotal))
                    + "\n" + activity.getString(R.string.download_time_remaining)
                    + String.format(": %s", Helpers.getTimeRemaining(mProgress.mTimeRemaining))
                    + "\n" + String.format(
                    "%s KB/s", Helpers.getSpeedString(mProgress.mCurrentSpeed)))


            progressText.text = overallProgressText
        }
    }
}
