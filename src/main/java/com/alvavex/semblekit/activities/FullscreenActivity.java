/*
 * Plays one video full screen inside a WebView, using either an HTML5 video page or an embedded
 * YouTube player. onCreate reads one intent string whose first character selects the player and
 * whose remainder is the URL. It also reads a start position in milliseconds and converts it to
 * whole seconds. The page it builds goes into the shared webView field, which onPause and onResume
 * later pause and resume through reflection. On large or xlarge screens the back key also destroys
 * that web view after the default back handling.
 */
package com.alvavex.semblekit.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvavex.semblekit.R;

import java.lang.reflect.InvocationTargetException;

public class FullscreenActivity extends Activity {

    public WebView webView;
    public String video_type;
    public String video_url;
    public String video_url_type;
    public String lYouTubeId;

    /**
     * Determines if the device is a tablet or not by checking for large/xlarge screen layouts.
     */
    public boolean isTablet(Context context) {
        // Masks screenLayout down to its size bits, so only LARGE or XLARGE count as a tablet and
        // NORMAL or SMALL return false.
        boolean tablet_xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean tablet_large = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return tablet_xlarge || tablet_large;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The null check skips destroy when no web view has been assigned.
        if (isTablet(this)) {
            if (webView != null) {
                webView.destroy();
            }
        }
    }

    /**
        Pauses the web view's media playback through reflection.
    **/
    private void handleWebViewMedia() {
        // Invoking onPause on a null webView throws NullPointerException, which is caught with the
        // four reflection exceptions so pausing does not throw for these cases.
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause").invoke(webView);
        } catch (ClassNotFoundException cnfe) {
        } catch (NoSuchMethodException nsme) {
        } catch (InvocationTargetException ite) {
        } catch (IllegalAccessException iae) {
        } catch (NullPointerException iae) {
        }
    }

    /**
        Resumes the web view's media playback through reflection.
    **/
    private void handleWebViewMediaResume() {
        try {
            // Mirrors handleWebViewMedia, catching the same exceptions around onResume.
            Class.forName("android.webkit.WebView").getMethod("onResume").invoke(webView);
        } catch (ClassNotFoundException cnfe) {
        } catch (NoSuchMethodException nsme) {
        } catch (InvocationTargetException ite) {
        } catch (IllegalAccessException iae) {
        } catch (NullPointerException iae) {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        final Intent intent = getIntent();
        video_url_type = intent.getStringExtra("MYVIDEO_URL");
        // The first character selects the player and the rest is the URL, e.g. "0clip.mp4" gives
        // type "0" and URL "clip.mp4"; an empty string makes charAt throw.
        video_type = video_url_type.charAt(0)+"";
        video_url = video_url_type.substring(1);
        int current_position = intent.getIntExtra("current_position",0);
        // Integer division truncates the millisecond position to whole seconds, e.g. 65432 becomes
        // 65.
        current_position = current_position/1000;
        webView = (WebView) findViewById(R.id.fullscreen_video);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        String data = "";

        // Type "0" builds an HTML5 video page; any other first character treats the URL as a
        // YouTube link.
        if (video_type.equals("0"))
        {
            // The script sets currentTime only after loadedmetadata fires, seeking the video to
            // the start position once its metadata is available.
            data = "<html>\n" +
                    "<body>\n" +
                    "<video id=\"vid1\" width=\"100%\" height=\"100%\" autobuffer controls >\n" +
                    "  <source src=\""+video_url+"\">\n" +
                    "  Your browser does not support the video\n" +
                    "</video>\n" +
                    " <script>\n" +
                    "  window.onload=function(){\n" +
                    "                  document.getElementById('vid1').addEventListener('loadedmetadata', function() {\n" +
                    "            this.currentTime = "+current_position+";\n" +
                    "            }, false  );\n" +
                    "\n" +
                    "       };\n" +
                    "\n" +
                    "$('video').bind('contextmenu', function(e) {\n" +
                    "    return false;\n" +
                    "});\n" +
                    "</script>\n" +
                    "</body> \n" +
                    "</html>\n";
            webView.loadData(data, "text/html", "utf-8");
        }
        else
        {

            // Takes the last 11 characters of the URL as the video id, so the id must end the URL;
            // a URL shorter than 11 characters makes substring throw.
            lYouTubeId = video_url.substring(video_url.length() - 11);
            // The embed URL passes the start in seconds, enables autoplay, and hides info, related
            // videos and the fullscreen button.
            data = "<html><body><iframe width=\"100%\" height=\"100%\" scrolling=\"no\" frameborder=0  style=\"border:none;\"\n" +
                    "  src=\"https://www.youtube.com/embed/"+lYouTubeId +"?start="+current_position+"&autoplay=1&showinfo=0&rel=0&modestbranding=1&fs=0\"></iframe></body></html>";
            webView.loadData(data, "text/html", "utf-8");

        }

    }
    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // Pauses the web view's media before the superclass handling.
        handleWebViewMedia();
        super.onPause();
    }
    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        // Resumes the web view's media before the default resume handling, matching onPause.
        handleWebViewMediaResume();
        super.onResume();
    }
}
