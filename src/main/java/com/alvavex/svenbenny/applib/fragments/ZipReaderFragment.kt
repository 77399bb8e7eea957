/*
 * Shows one HTML page, whose URL comes from the fragment's arguments, in a web view that the base
 * web fragment then sets up and into which the URL is loaded; the action bar takes the non-MIB
 * content title.
 */
package com.alvavex.svenbenny.applib.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.alvavex.svenbenny.applib.R

/**
 * The reader of HTML content: an unpacked issue's index.html in a web view.
 */
class ZipReaderFragment : BaseWebFragment() {
    private var mUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the fragment has no arguments, so it is to be made through newInstance,
        // which stores the URL under URL_KEY.
        mUrl = requireArguments().getString(URL_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        // File access lets the web view load a page, and the files it refers to, from local
        // storage.
        webView.settings.allowFileAccess = true
        mWebView = webView
        changeActionBar(R.string.non_mib_content_title)
        return webView
    }

    override fun initWebView() {
        super.initWebView()
        mUrl?.let { mWebView?.loadUrl(it) }
    }

    companion object {
        private const val URL_KEY = "url"

        fun newInstance(url: String): ZipReaderFragment {
            val fragment = ZipReaderFragment()
            fragment.arguments = Bundle().apply { putString(URL_KEY, url) }
            return fragment
        }
    }
}
