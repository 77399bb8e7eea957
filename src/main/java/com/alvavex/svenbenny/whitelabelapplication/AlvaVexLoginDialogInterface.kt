/*
 * Registers with EventBus in onCreate and unregisters in onDestroy, so the two onEventMainThread
 * handlers can reload the sign-in or sign-out page for as long as the fragment exists. After each
 * URL its web client intercepts, onPageResult reads the flags that client left in
 * LoginPreferences. It clears each flag before acting on it, so a stored flag triggers its action
 * once.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.alvavex.svenbenny.applib.events.LoadLogOutUrlEvent
import com.alvavex.svenbenny.applib.events.LoadUrlAlvaVexLoginDialogEvent
import com.alvavex.svenbenny.mibkit.utils.AlvaVexProgressDialog
import com.alvavex.svenbenny.mibkit.utils.AlvavexWebViewClient
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences
import com.alvavex.svenbenny.whitelabelapplication.events.ShowLogOutEvent
import de.greenrobot.event.EventBus

/**
 * The sign-in page in a full-screen dialog. Its web client keeps the session or the OAuth code
 * that the page hands back: a session closes the dialog and the library is fetched with it; a code
 * is traded for the user's role while the dialog stays open. The sign-out page is loaded on
 * request.
 */
class AlvaVexLoginDialogInterface : DialogFragment() {
    private var mWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless full-screen style; it must be set before the dialog is created.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog)
        EventBus.getDefault().register(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        // The flag check runs after the parent client has handled the URL, so it sees the flags
        // that client just saved; the parent's return value is passed on unchanged.
        webView.webViewClient = object : AlvavexWebViewClient(requireContext(), 0, -1, null) {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val handled = super.shouldOverrideUrlLoading(view, url)
                onPageResult()
                return handled
            }
        }
        mWebView = webView
        loadLoginUrl()
        return webView
    }

    private fun loadLoginUrl() {
        // A URL given in the arguments under LOGIN_URL takes precedence over the configured
        // sign-in address.
        mWebView?.loadUrl(arguments?.getString(LOGIN_URL) ?: AlvaVexLoginUrl(requireContext()).loginUrl)
    }

    private fun onPageResult() {
        val loginPreferences = LoginPreferences(requireContext())
        if (loginPreferences.exitLogin) {
            // On the session path, the library is fetched again with the cache bypassed. The fetch
            // happens only when IssueManager already exists. ShowLogOutEvent with show = 1 is
            // posted after it.
            loginPreferences.saveExitLogin(false)
            dismiss()
            IssueManager.getInstance()?.updateProductList(true)
            EventBus.getDefault().post(ShowLogOutEvent().apply { show = 1 })
        } else if (loginPreferences.oauthExitLogin) {
            loginPreferences.saveOauthExitLogin(false)
            // The progress dialog, this dialog and the stored OAuth code all go to AuthHeaderTask;
            // the progress dialog is shown through the parent's fragment manager.
            val progressDialog = AlvaVexProgressDialog.newInstance(getString(R.string.signing_in))
            progressDialog.show(parentFragmentManager, AlvaVexProgressDialog.TAG)
            AuthHeaderTask(ManageOAuth.getInstance(context), loginPreferences.oauthCode, dialog, requireActivity(), progressDialog).execute()
        }
    }

    fun onEventMainThread(event: LoadUrlAlvaVexLoginDialogEvent) {
        if (event.loadUrl) {
            loadLoginUrl()
        }
    }

    fun onEventMainThread(event: LoadLogOutUrlEvent) {
        val logoutUrl = LoginPreferences(requireContext()).openIdOAuthLogOutUrl
        // Nothing loads when no sign-out URL is stored or when the event's loadUrl is false.
        if (event.loadUrl && logoutUrl != null) {
            mWebView?.loadUrl(logoutUrl)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // The pause flag of ManageOAuth is reset whenever this dialog goes away.
        ManageOAuth.getInstance(context).isPauseState = false
        super.onDestroy()
    }

    companion object {
        const val TAG = "alvavex_login_dialog"
        const val LOGIN_URL = "alvavex_login_url"

        /**
         * True only when the fragment under TAG exists and is of this class.
         */
        @JvmStatic
        fun checkDialogExists(fragmentManager: FragmentManager): Boolean =
            fragmentManager.findFragmentByTag(TAG) is AlvaVexLoginDialogInterface
    }
}
