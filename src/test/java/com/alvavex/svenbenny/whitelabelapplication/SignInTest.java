/*
 * Drives the app's sign-in flows under Robolectric against a local BackendServer: the session
 * login dialog, OpenID sign-in at launch, a user without a role, and an expired stored token. Each
 * test launches WhiteLabelActivity through AppHost, waits on AppHost.await, and plays the
 * browser's part itself: it posts the sign-in form over HTTP and hands the 302 Location it gets
 * back to the WebView's client. setUp clears cached singletons and starts the backend before any
 * launch, and tearDown stops it.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import com.alvavex.fulfillmentkit.apicontrol.model.OAuth;
import com.alvavex.fulfillmentkit.apicontrol.preferences.SharedPrefManager;
import com.alvavex.svenbenny.applib.fragments.AlvaVexAlertDialogFragment;
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A new start of the app: no sign-in state of an earlier one.
        for (Class<?> singleton : new Class<?>[] {ManageOAuth.class, SharedPrefManager.class}) {
            for (java.lang.reflect.Field f : singleton.getDeclaredFields()) {
                if (f.getType() == singleton && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static ProductInfo issue(long id) {
        return IssueManager.getInstance().getProductList().getProductItem(id, 0);
    }

    private static WebView signInPage(WhiteLabelActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(AlvaVexLoginDialogInterface.TAG);
        return dialog == null ? null : (WebView) dialog.getView();
    }

    private static boolean signOutOffered(WhiteLabelActivity activity) {
        return activity.getMToolbar().getMenu().findItem(R.id.logoutActionItem).isVisible();
    }

    /** Submits a sign-in form of the backend as the page's browser would: where it sends the browser. */
    private static String submit(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(UTF_8));
        // The backend sends 302 only when the e-mail and password match a user; otherwise it sends
        // 401 and its form, and the assertion fails here.
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** Signs in on the OpenID page the app opened and hands its redirect to the page's web client. */
    private static void signInWithOpenId(WhiteLabelActivity activity, String email) throws Exception {
        assertTrue(AppHost.await(() -> signInPage(activity) != null));
        WebView page = signInPage(activity);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        String redirect = submit(url.toString(), "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + email.split("@")[0]
                + "&redirect_uri=" + URLEncoder.encode(url.getQueryParameter("redirect_uri"), "UTF-8")
                + "&state=" + url.getQueryParameter("state"));
        // Does what the WebView would do on loading the redirect, which carries the code and the
        // state the app sent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
    }

    @Test
    public void theLoginPagesSessionFetchesTheLibraryUntilSigningOut() throws Exception {
        WhiteLabelActivity activity = AppHost.launch().get();
        assertTrue(AppHost.await(() -> issue(2) != null));
        assertFalse(issue(2).isEntitled());
        // As CheckUserAccessSingleton shows it when the backend revokes the access.
        new AlvaVexLoginDialogInterface().show(activity.getSupportFragmentManager(), AlvaVexLoginDialogInterface.TAG);
        assertTrue(AppHost.await(() -> signInPage(activity) != null));

        String redirect = submit(backend.baseUrl() + "login", "email=reader%40example.com&password=reader");
        WebView page = signInPage(activity);
        // Only the dialog's WebViewClient sees this redirect, so any token that LoginPreferences
        // holds below must come from the app's handling of it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        LoginPreferences session = new LoginPreferences(activity);
        assertEquals(redirect, "alvavex://initialpage/login/?token=" + session.getSessionToken() + "&role=member");
        // The session's user owns issue 2.
        assertTrue(AppHost.await(() -> issue(2).isEntitled() && signOutOffered(activity)));
        assertNull(signInPage(activity));

        shadowOf(activity).clickMenuItem(R.id.logoutActionItem);
        // Checked right after the click without waiting, so the token must be cleared while the
        // click is handled; entitlement and the menu change later, which is why the await follows.
        assertNull(session.getSessionToken());
        assertTrue(AppHost.await(() -> !issue(2).isEntitled() && !signOutOffered(activity)));
    }

    /**
     * Under the mcc004 qualifier's resources the app opens the OpenID page at launch by itself,
     * and the test shows no dialog.
     */
    @Test
    @Config(qualifiers = "mcc004")
    public void withOpenIdTheAppAsksForSigningInAtStartAndFetchesTheLibraryOfTheUsersRole() throws Exception {
        WhiteLabelActivity activity = AppHost.launch().get();
        signInWithOpenId(activity, "reader@example.com");

        assertTrue(AppHost.await(() -> signInPage(activity) == null && signOutOffered(activity)));
        // The sign-in page closes once the library of the user's role is there.
        assertEquals("member", new LoginPreferences(activity).getOauthUserRole());
    }

    @Test
    @Config(qualifiers = "mcc004")
    public void aUserWithoutARoleIsAskedToSignInAgain() throws Exception {
        WhiteLabelActivity activity = AppHost.launch().get();
        signInWithOpenId(activity, "guest@example.com");

        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager().findFragmentByTag(AlvaVexAlertDialogFragment.TAG) != null));
        assertNull(new LoginPreferences(activity).getOauthUserRole());
        assertTrue(signInPage(activity) != null);
    }

    @Test
    @Config(qualifiers = "mcc004")
    public void anExpiredOAuthTokenCountsAsSignedOut() throws Exception {
        // Stored before launch, so the app finds it at start-up; the test expects the app to treat
        // it as no sign-in.
        SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication())
                .saveOAuth(new OAuth("token", -1, null, null, null, null));
        WhiteLabelActivity activity = AppHost.launch().get();
        assertTrue(AppHost.await(() -> signInPage(activity) != null));
    }
}
