/*
 * Routes each link the WebView tries to open, first by URI scheme and then by URL prefix. The
 * app-specific schemes popup, media, internal, jump and trigger become EventBus events. openwindow
 * and mailto links start activities outside the WebView. Login and OAuth redirect URLs have their
 * query pairs read by position into LoginPreferences. Any other URL is loaded back into the same
 * WebView after some bookkeeping: in search mode it is saved to SharedPreferences and may cause a
 * logout, and otherwise the singleton URL list records it under a block-and-position key.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;
import com.alvavex.svenbenny.mibkit.model.LogOutEvent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A new instance is needed for each WebView that should report a different block id or position,
 * because those values are fixed at construction.
 */
public class AlvavexWebViewClient extends WebViewClient {

    /**
     * Scheme names matched against the link's URI scheme; every one except openwindow is compared
     * case-insensitively.
     */
    public static final String PREFIX_MEDIA = "media";
    public static final String PREFIX_POPUP = "popup";
    public static final String PREFIX_INTERNAL = "internal";
    public final static String PREFIX_MAIL_TO = "mailto";
    public final static String PREFIX_OPENWINDOW = "openwindow";
    public static final String PREFIX_JUMP = "jump";
    /**
     * Links starting with this prefix carry the login result in their query string, which the
     * login branch below parses.
     */
    private static final String LOGIN_PAGE_REDIRECT_URL = "alvavex://initialpage/login/";
    private static final String LOGIN_PAGE_REDIRECT_URL_ACCESS_REVOKED = "https://test-login.example/";
    public static final String PREFIX_TRIGGER = "trigger";
    private final Context mContext;
    /**
     * A value of 1 switches the fallback branch to search mode, where the URL is stored in
     * preferences and checked for a deleted=true flag instead of being tracked in the URL list;
     * any other value takes the normal path.
     */
    private int mCheckAdditionalUrl = 0;
    /**
     * A value of -1 means the singleton's current position is used when building the URL-list key.
     */
    private int mPosition = 0;
    /**
     * Prefix of the URL-list key, joined as blockId-position.
     */
    private String mBlockId = null;

    private LoginPreferences mLoginPreferences;

    /**
     * Preference file and key holding the last URL seen in search mode.
     */
    private static final String PREFS_PAN_AMERICANO_SEARCH_FILE = "search_file";
    private static final String PREFS_PAN_AMERICANO_SEARCHED_DATA = "searched_data";
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public AlvavexWebViewClient(final Context context, int checkAdditionalUrl, int position, String blockId) {
        mContext = context;
        // Mode 0 is Context.MODE_PRIVATE; the editor is created once here and reused for every
        // commit made while handling links.
        mSharedPreferences = mContext.getSharedPreferences(PREFS_PAN_AMERICANO_SEARCH_FILE, 0);
        mEditor = mSharedPreferences.edit();
        mLoginPreferences = new LoginPreferences(mContext);
        mCheckAdditionalUrl = checkAdditionalUrl;
        mPosition = position;
        mBlockId = blockId;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs a page-defined JavaScript function after every finished load, including loads
        // started from shouldOverrideUrlLoading.
        view.loadUrl("javascript:onViewEnteredSafeZone(true)");
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Uri uri = Uri.parse(url);

        // startsWith, unlike the other scheme checks, is case-sensitive and also accepts longer
        // schemes that begin with openwindow.
        if (uri.getScheme() != null && uri.getScheme().startsWith(PREFIX_OPENWINDOW)) {
            // Opens everything from the first "http" onward in an external viewer; with no "http"
            // in the URL, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
            String data = url.substring(url.indexOf("http"));
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            // NEW_TASK lets the start succeed when mContext is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(PREFIX_POPUP)) {
            String path = uri.getSchemeSpecificPart().substring(2);

            String components[] = path.split("/");
            PopupEvent popupEvent = new PopupEvent();
            popupEvent.mPopup = components[0];
            // A link with no action leaves mAction unset on the event.
            if (components.length > 1 && components[1] != null) {
                popupEvent.mAction = components[1];
            }
            EventBus.getDefault().post(popupEvent);
        } else if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(PREFIX_MEDIA)) {
            String path = uri.getSchemeSpecificPart().substring(2);
            String[] components = path.split("/");
            MediaEvent mediaEvent = new MediaEvent();
            mediaEvent.mMediaId = components[0];
            if (components.length > 1 && components[1] != null) {
                mediaEvent.mAction = components[1];
            }
            EventBus.getDefault().post(mediaEvent);
        } else if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(PREFIX_INTERNAL)) {
            // Everything after the two slashes becomes the destination, including further slashes
            // and any query text.
            String destination = uri.getSchemeSpecificPart().substring(2);

            InternalLinkEvent internalLinkEvent = new InternalLinkEvent();
            internalLinkEvent.mDestination = destination;

            EventBus.getDefault().post(internalLinkEvent);
        } else if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(PREFIX_JUMP)) {
            String probTo = uri.toString();
            String aa = uri.toString().substring(probTo.indexOf("/") + 1, probTo.length());
            JumpEvent jumpEvent = new JumpEvent();
            jumpEvent.mPath = aa;
            EventBus.getDefault().post(jumpEvent);
        } else if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(PREFIX_TRIGGER)) {
            String triggerId = uri.getSchemeSpecificPart().substring(2);
            TriggerEvent triggerEvent = new TriggerEvent();
            triggerEvent.mTriggerId = triggerId;
            EventBus.getDefault().post(triggerEvent);
        } else if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(PREFIX_MAIL_TO)) {
            // A "mailto://address" link is rewritten to "mailto:address" so the mail app gets a plain address.
            uri = uri.getSchemeSpecificPart().startsWith("//")
                    ? Uri.parse(uri.getScheme() + ":" + uri.getSchemeSpecificPart().substring(2))
                    : uri;
            // ACTION_SENDTO with a mailto URI lets the chooser offer the apps that handle that
            // scheme; NEW_TASK is added for the same reason as in the openwindow branch.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(uri);
            Intent mailChooser = Intent.createChooser(sendIntent, "Send mail...");
            mailChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(mailChooser);

        } else if (url.startsWith(LOGIN_PAGE_REDIRECT_URL)) {

            // With no "?" in the URL, indexOf returns -1 and the whole URL is parsed as
            // parameters. Pairs are read by position, not by name: ?tok=abc&role=admin&a=b&mibs=5
            // saves token key tok, token abc, role admin and MIB count 5. Values are stored
            // exactly as written, without URL decoding.
            String parameterPart = url.substring(url.indexOf("?") + 1);
            String key = "";
            String value = "";
            String mParameters[] = null;
            String mParameter[] = null;
            if (!parameterPart.isEmpty()) {
                mParameters = parameterPart.split("&");
                if (mParameters.length > 0) {
                    // Parse session token
                    mParameter = mParameters[0].split("=");
                    if (mParameter.length > 1) {
                        key = mParameter[0];
                        value = mParameter[1];
                        mLoginPreferences.saveSessionTokenKey(key);
                        mLoginPreferences.saveSessionToken(value);
                    }
                    // Parse user role
                    if (mParameters.length > 1) {
                        mParameter = mParameters[1].split("=");
                        if (mParameter.length > 1) {
                            key = mParameter[0];
                            value = mParameter[1];
                            mLoginPreferences.saveUserRole(value);
                        }
                    }

                    // Parse MIB count
                    if (3 < mParameters.length) {
                        mParameter = mParameters[3].split("=");
                        if (mParameter.length > 0) {
                            key = mParameter[0];
                            if (1 < mParameter.length) {
                                value = mParameter[1];
                                if (value.length() > 0) {
                                    // Integer.parseInt throws NumberFormatException on non-numeric
                                    // text, and nothing in this method catches it; the same holds
                                    // for the later numeric pairs.
                                    final Integer intValue = Integer.parseInt(value);
                                    mLoginPreferences.saveMibCount(intValue);
                                }
                            }
                        }
                    }

                    // Parse Vertical count
                    if (4 < mParameters.length) {
                        mParameter = mParameters[4].split("=");
                        if (mParameter.length > 0) {
                            key = mParameter[0];
                            if (1 < mParameter.length) {
                                value = mParameter[1];
                                if (value.length() > 0) {
                                    final Integer intValue = Integer.parseInt(value);
                                    mLoginPreferences.saveVerticalCount(intValue);
                                }
                            }
                        }
                    }

                    // Parse pushes left
                    if (5 < mParameters.length) {
                        mParameter = mParameters[5].split("=");
                        if (mParameter.length > 0) {
                            key = mParameter[0];
                            if (1 < mParameter.length) {
                                value = mParameter[1];
                                if (value.length() > 0) {
                                    final Integer intValue = Integer.parseInt(value);
                                    mLoginPreferences.saveMibPushesLeft(intValue);
                                }
                            }
                        }
                    }

                    // Parse Trial expiry date
                    if (6 < mParameters.length) {
                        mParameter = mParameters[6].split("=");
                        if (mParameter.length > 0) {
                            key = mParameter[0];
                            if (1 < mParameter.length) {
                                value = mParameter[1];
                                if (value.length() > 0) {
                                    // Parsed as a long rather than an int, so values beyond the
                                    // int range are accepted.
                                    final Long longValue = Long.parseLong(value);
                                    mLoginPreferences.saveTrialExpiryDate(longValue);
                                }
                            }
                        }
                    }

                    // Parse Ad frequency count
                    if (7 < mParameters.length) {
                        mParameter = mParameters[7].split("=");
                        if (mParameter.length > 0) {
                            key = mParameter[0];
                            if (1 < mParameter.length) {
                                value = mParameter[1];
                                if (value != null && value.length() > 0) {
                                    final Integer intValue = Integer.parseInt(value);
                                    mLoginPreferences.saveAdFrequencyCount(intValue);
                                }
                            }
                        }
                    }

                }
                // Set whenever the parameter string is non-empty, even if none of its pairs could
                // be parsed.
                mLoginPreferences.saveExitLogin(true);
            }
        } else if (url.startsWith(mLoginPreferences.getOAuthRedirectUri())) {
            // Same query handling as the login branch: the first pair holds the authorization
            // code, which is URL-decoded as UTF-8 before it is saved.
            String parameter = url.substring(url.indexOf("?") + 1);
            String key = "";
            String value = "";
            String mParameters[] = null;
            String mParameter[] = null;
            if (!parameter.isEmpty()) {
                mParameters = parameter.split("&");
                if (mParameters.length > 0) {
                    // Save OAUTH code for authentication
                    mParameter = mParameters[0].split("=");
                    if (mParameter.length > 1) {
                        key = mParameter[0];
                        value = mParameter[1];
                        try {
                            value = URLDecoder.decode(value, "utf-8");
                            mLoginPreferences.saveOauthCode(value);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Without OpenID the code alone completes the login; with OpenID the exit
                        // flag is left to the state check below.
                        if (!mLoginPreferences.getOpenIdOAuthEnabled()) {
                            mLoginPreferences.saveOauthExitLogin(true);
                        }
                    }

                    if (mLoginPreferences.getOpenIdOAuthEnabled()) {
                        // Compare OAUTH state for authentication
                        mParameter = mParameters.length > 1 ? mParameters[1].split("=") : new String[]{""};
                        if (mParameter.length > 0) {
                            key = mParameter[0];
                            value = mParameter.length > 1 ? mParameter[1] : "";
                            if (key.equals("state")) {
                                if (!value.equals(mLoginPreferences.getOpenIdOAuthState())) {
                                    view.loadUrl(mLoginPreferences.getOpenIdOAuthLogOutUrl());
                                    mLoginPreferences.saveOauthExitLogin(false);
                                    mLoginPreferences.saveOpenIdOAuthStateFail(true);
                                } else {
                                    mLoginPreferences.saveOauthExitLogin(true);
                                    mLoginPreferences.saveOpenIdOAuthStateFail(false);
                                }
                            } else {
                                view.loadUrl(mLoginPreferences.getOpenIdOAuthLogOutUrl());
                                mLoginPreferences.saveOauthExitLogin(false);
                                mLoginPreferences.saveOpenIdOAuthStateFail(true);
                            }
                        }
                    }
                }
            }
        } else {
            //Check Additional url such as Search Results.
            if (mCheckAdditionalUrl == 1) {
                // commit writes synchronously, so the saved URL is on disk before any logout event
                // is posted.
                mEditor.putString(PREFS_PAN_AMERICANO_SEARCHED_DATA, url);
                mEditor.commit();
                Uri myUri = Uri.parse(url);

                // Only the exact text true counts; in that case the session token and key are
                // cleared and a logout is posted instead of loading the page.
                String status = myUri.getQueryParameter("deleted");
                if (status != null && status.length() > 0 && status.equals("true")) {
                    mLoginPreferences.removeSessionToken();
                    mLoginPreferences.removeSessionTokenKey();
                    // Session removed: ask the app to log out
                    LogOutEvent logOutEvent = new LogOutEvent();
                    logOutEvent.enable = true;
                    EventBus.getDefault().post(logOutEvent);
                } else {
                    view.loadUrl(url);
                }
            } else {
                // Any URL containing this text sets the revoke flag and posts the plain String
                // revokeIssues, which EventBus delivers to subscribers of String events; the URL
                // is still loaded below.
                if (url.contains("contact_brand_admin")) {
                    mLoginPreferences.saveRevokeIssues(true);
                    EventBus.getDefault().post("revokeIssues");
                }

                // Each branch of this check ends by loading the same URL into the view.
                if (mLoginPreferences.getOpenIdOAuthEnabled()) {
                    if (MIBUtils.lastSegmentFromUrl(url).equals("login")) {
                        if (!MIBUtils.hasParameters(url)) { // No Parameters in URL
                            view.loadUrl(url);
                        } else {
                            view.loadUrl(url);
                        }
                    } else {
                        view.loadUrl(url);
                    }

                } else { // Normal Login
                    view.loadUrl(url);
                }

                // Set Current web view last visited Url
                if (mPosition != -1) {
                    if (AlvaVexSingletonManager.getInstance().getUrlList().isEmpty() == false) {
                        AlvaVexSingletonManager.getInstance().getUrlList().remove(mBlockId + "-" + mPosition);
                    }
                    AlvaVexSingletonManager.getInstance().addToUrlList(mBlockId + "-" + mPosition, url);
                } else {
                    if (AlvaVexSingletonManager.getInstance().getPosition() != -1) {
                        if (AlvaVexSingletonManager.getInstance().getUrlList().isEmpty() == false) {
                            AlvaVexSingletonManager.getInstance().getUrlList().remove(mBlockId + "-" + AlvaVexSingletonManager.getInstance().getPosition());
                        }
                        AlvaVexSingletonManager.getInstance().addToUrlList(mBlockId + "-" + AlvaVexSingletonManager.getInstance().getPosition(), url);
                    }
                }
            }
        }

        // Returning true stops the WebView from loading the URL itself, so pages appear only
        // through the explicit loadUrl calls above.
        return true;
    }

}
