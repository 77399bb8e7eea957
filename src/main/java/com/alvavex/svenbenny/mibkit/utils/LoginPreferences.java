/*
 * Wraps one private SharedPreferences file, named by PREFERENCE_LOGIN, that holds session tokens,
 * user roles, OAuth and OpenID settings, counters, flags and a cached device ID. Each getter
 * checks contains() first. An absent string key gives null, except the redirect URI, which falls
 * back to a fixed default; an absent number gives 0 and an absent boolean gives false. Save and
 * remove methods all go through one editor created in the constructor, and each commits
 * synchronously right after its change, so no edit waits on a later call. The three clear methods
 * group the removal of related keys.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Set;

/**
 * Instances built from any Context in the same process read and write the same file, because the
 * file is picked only by its name.
 */
public class LoginPreferences {

    private SharedPreferences mSharedPreferences;
    /**
     * One editor serves every save and remove method. Each of those commits straight after its put
     * or remove, so no change is left pending for some other method to commit.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Kept so getDeviceId can reach the content resolver; no other method here uses it.
     */
    private Context mContext;

    /**
     * Key names as written to the file; renaming one leaves values already saved under the old
     * name unreachable.
     */
    public static final String PREFERENCE_TRIAL_EXPIRY_DATE = "trialExpiryDate";
    public static final String PREFERENCE_DEVICE_ID = "deviceId";
    /**
     * File name passed to getSharedPreferences, not a key inside the file.
     */
    public static final String PREFERENCE_LOGIN = "loginPreferences";
    /**
     * Like the ad frequency, cancel-downloading, exit-login, pushes-left and OAuth exit-login
     * keys, this one has no remove method, so it changes only when overwritten.
     */
    public static final String PREFERENCE_REVOKE_ISSUES = "revokeIssues";
    public static final String PREFERENCE_USER_ROLE = "userRole";
    public static final String PREFERENCE_ISSUE_IDS = "issue_ids";
    public static final String PREFERENCE_SESSION_TOKEN = "sessionToken";
    public static final String PREFERENCE_SESSION_TOKEN_KEY = "sessionTokenKey";
    public static final String PREFERENCE_AD_FREQUENCY_COUNT = "adFrequency";
    public static final String PREFERENCE_MIB_COUNT = "mibCount";
    public static final String PREFERENCE_VERTICAL_COUNT = "verticalCount";
    public static final String PREFERENCE_CANCEL_DOWNLOADING_ISSUE = "cancelDownloadingIssue";
    public static final String PREFERENCE_EXIT_LOGIN = "exitLogin";
    public static final String PREFERENCE_MIB_PUSHES_LEFT_COUNT = "mibPushesLeft";
    public static final String PREFERENCE_OAUTH_CODE = "oauth_code";
    public static final String PREFERENCE_OAUTH_EXPIRE_TIME = "oauth_expire_time";
    public static final String PREFERENCE_OAUTH_REDIRECT_URI = "oauth_redirect_uri";
    /**
     * None of the clear methods removes this key; only removeOauthConsultantId does.
     */
    public static final String PREFERENCE_OAUTH_CONSULTANT_ID = "oauth_consultant_id";
    public static final String PREFERENCE_OAUTH_USER_ROLE = "oauth_user_role";
    public static final String PREFERENCE_OAUTH_EXIT_LOGIN = "oauth_exit_login";
    public static final String PREFERENCE_OPENID_OAUTH_ENABLED = "open_id_oauth_enable";
    public static final String PREFERENCE_OPENID_OAUTH_BASE_URL = "open_id_oauth_base_url";
    public static final String PREFERENCE_OPENID_OAUTH_URL = "open_id_oauth_url";
    public static final String PREFERENCE_OPENID_OAUTH_LOGOUT_URL = "open_id_oauth_logout_url";
    public static final String PREFERENCE_OPENID_OAUTH_STATE = "open_id_oauth_state";
    public static final String PREFERENCE_OPENID_OAUTH_STATE_FAIL = "open_id_oauth_state_fail";

    public LoginPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_LOGIN,
                Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mContext = context;
    }

    /**
     * Removes the session token key, the session token and the user role, each with its own
     * commit. The device ID, counters, flags and all OAuth and OpenID keys survive. Afterwards
     * isNotAlvaVexUser returns false because no role is stored.
     */
    public void clear() {
        removeSessionTokenKey();
        removeSessionToken();
        removeUserRole();
    }

    /**
     * Drops the OAuth code, the expiry time and the OpenID state. The redirect URI, consultant ID
     * and OAuth user role stay.
     */
    public void clearOAuthDetails(){
        removeOauthCode();
        removeOAuthExpiryTime();
        removeOpenIdOAuthState();
    }
    /**
     * Removes seven keys: the OpenID state-fail flag, enabled flag, URL, base URL and logout URL,
     * plus the OAuth user role and redirect URI. The OAuth code, expiry, state and consultant ID
     * are untouched, so a full OAuth reset also needs clearOAuthDetails. After this runs,
     * getOAuthRedirectUri returns its built-in default again.
     */
    public void clearOpenIdAndUserRoleDetails(){
        removeOpenIdOAuthStateFail();
        removeOpenIdOAuthEnabled();
        removeOpenIdOAuthUrl();
        removeOpenIdOAuthBaseUrl();
        removeOauthUserRole();
        removeOAuthRedirectUri();
        removeOpenIdOAuthLogOutUrl();
    }
    /**
     * True only when a role is stored and equals "user" exactly, case included. For example,
     * "User" or no role at all gives false.
     */
    public boolean isNotAlvaVexUser() {
        if (getUserRole() != null) {
            return getUserRole().equals("user");
        } else {
            return false;
        }
    }

    // Getters

    public String getSessionToken() {

        // Null when absent, so callers can tell "never saved or removed" apart from a saved empty
        // token.
        String mPreferenceSessionToken = null;

        if (mSharedPreferences.contains(PREFERENCE_SESSION_TOKEN)) {
            mPreferenceSessionToken = mSharedPreferences
                    .getString(PREFERENCE_SESSION_TOKEN, "");
        }
        return mPreferenceSessionToken;
    }

    public String getSessionTokenKey() {

        String mPreferenceSessionTokenKey = null;

        if (mSharedPreferences.contains(PREFERENCE_SESSION_TOKEN_KEY)) {
            mPreferenceSessionTokenKey = mSharedPreferences
                    .getString(PREFERENCE_SESSION_TOKEN_KEY, "");
        }
        return mPreferenceSessionTokenKey;
    }

    public int getAdFrequencyCount() {

        // Returns 0 both when nothing is saved and when 0 was saved; callers can't tell the two
        // apart.
        int mPreferenceADFrequencyCount = 0;

        if (mSharedPreferences.contains(PREFERENCE_AD_FREQUENCY_COUNT)) {
            mPreferenceADFrequencyCount = mSharedPreferences
                    .getInt(PREFERENCE_AD_FREQUENCY_COUNT, 0);
        }
        return mPreferenceADFrequencyCount;
    }

    public int getMibCount() {

        int mPreferenceMibCount = 0;

        if (mSharedPreferences.contains(PREFERENCE_MIB_COUNT)) {
            mPreferenceMibCount = mSharedPreferences.getInt(PREFERENCE_MIB_COUNT, 0);
        }
        return mPreferenceMibCount;
    }

    public long getVerticalCount() {

        long mPreferenceVerticalCount = 0;

        if (mSharedPreferences.contains(PREFERENCE_VERTICAL_COUNT)) {
            // saveVerticalCount stores an int, which is widened to long here. Reading it with
            // getLong would throw ClassCastException, so the read type must match the save.
            mPreferenceVerticalCount = mSharedPreferences.getInt(PREFERENCE_VERTICAL_COUNT, 0);
        }
        return mPreferenceVerticalCount;
    }

    public Set<String> getIssueIds() {

        Set<String> mPreferenceIssueIds = null;

        // Android forbids changing the returned set. Copy it before adding or removing ids, then
        // save the copy. Returns null when nothing is saved.
        if (mSharedPreferences.contains(PREFERENCE_ISSUE_IDS)) {
            mPreferenceIssueIds = mSharedPreferences
                    .getStringSet(PREFERENCE_ISSUE_IDS, null);
        }
        return mPreferenceIssueIds;
    }

    public long getTrialExpiryDate() {

        // 0 when no expiry was saved; the unit is whatever value saveTrialExpiryDate was given.
        long mPreferenceTrialExpiryDate = 0;

        if (mSharedPreferences.contains(PREFERENCE_TRIAL_EXPIRY_DATE)) {
            mPreferenceTrialExpiryDate = mSharedPreferences
                    .getLong(PREFERENCE_TRIAL_EXPIRY_DATE, 0);
        }
        return mPreferenceTrialExpiryDate;
    }

    public String getDeviceId() {

        String mPreferenceDeviceId = null;

        if (mSharedPreferences.contains(PREFERENCE_DEVICE_ID)) {
            mPreferenceDeviceId = mSharedPreferences
                    .getString(PREFERENCE_DEVICE_ID, "");
        }

        // Null here means no ID is stored yet. The ANDROID_ID from Settings.Secure is read once
        // and saved, so later calls return the stored value even if the system value changes.
        if (mPreferenceDeviceId == null) {
            mPreferenceDeviceId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Store device id.
            mEditor.putString(PREFERENCE_DEVICE_ID, mPreferenceDeviceId);
            // commit() writes synchronously, so the first call does disk I/O on the calling
            // thread.
            mEditor.commit();
        }
        return mPreferenceDeviceId;
    }

    public String getUserRole() {

        String mPreferenceUserRole = null;

        // Null when absent. isNotAlvaVexUser() relies on this.
        if (mSharedPreferences.contains(PREFERENCE_USER_ROLE)) {
            mPreferenceUserRole = mSharedPreferences
                    .getString(PREFERENCE_USER_ROLE, null);
        }
        return mPreferenceUserRole;
    }

    public boolean getRevokeIssues() {

        boolean mPreferenceRevokeIssues = false;

        if (mSharedPreferences.contains(PREFERENCE_REVOKE_ISSUES)) {
            mPreferenceRevokeIssues = mSharedPreferences
                    .getBoolean(PREFERENCE_REVOKE_ISSUES, false);
        }
        return mPreferenceRevokeIssues;
    }

    public boolean getCancelDownloadingIssue() {

        boolean mPreferenceCancelDownloadingIssue = false;

        if (mSharedPreferences.contains(PREFERENCE_CANCEL_DOWNLOADING_ISSUE)) {
            mPreferenceCancelDownloadingIssue = mSharedPreferences
                    .getBoolean(PREFERENCE_CANCEL_DOWNLOADING_ISSUE, false);
        }
        return mPreferenceCancelDownloadingIssue;
    }

    public boolean getExitLogin() {

        boolean mPreferenceExitLogin = false;

        if (mSharedPreferences.contains(PREFERENCE_EXIT_LOGIN)) {
            mPreferenceExitLogin = mSharedPreferences
                    .getBoolean(PREFERENCE_EXIT_LOGIN, false);
        }
        return mPreferenceExitLogin;
    }

    public int getMibPushesLeft() {

        int mPreferenceMibPushesLeft = 0;

        if (mSharedPreferences.contains(PREFERENCE_MIB_PUSHES_LEFT_COUNT)) {
            mPreferenceMibPushesLeft = mSharedPreferences.getInt(PREFERENCE_MIB_PUSHES_LEFT_COUNT, 0);
        }
        return mPreferenceMibPushesLeft;
    }

    public String getOauthCode() {

        String mPreferenceOauthCode = null;

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_CODE)) {
            mPreferenceOauthCode = mSharedPreferences.getString(PREFERENCE_OAUTH_CODE, "");
        }
        return mPreferenceOauthCode;
    }

    public long getOAuthExpiryTime() {

        long mPreferenceOAuthExpiryTime = 0;

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_EXPIRE_TIME)) {
            mPreferenceOAuthExpiryTime = mSharedPreferences
                    .getLong(PREFERENCE_OAUTH_EXPIRE_TIME, 0);
        }
        return mPreferenceOAuthExpiryTime;
    }

    public String getOAuthRedirectUri() {

        // The only string getter with a non-null fallback. When no URI is saved, or after
        // removeOAuthRedirectUri, it returns this fixed URI instead of null.
        String mPreferenceOAuthRedirectUri = "com.example.showcase://auth";

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_REDIRECT_URI)) {
            // Once any value is stored, even an empty string, it replaces the default.
            mPreferenceOAuthRedirectUri = mSharedPreferences
                    .getString(PREFERENCE_OAUTH_REDIRECT_URI, "");
        }
        return mPreferenceOAuthRedirectUri;
    }

    public String getOauthConsultantId() {

        String mPreferenceOauthConsultantId = null;

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_CONSULTANT_ID)) {
            mPreferenceOauthConsultantId = mSharedPreferences
                    .getString(PREFERENCE_OAUTH_CONSULTANT_ID, null);
        }
        return mPreferenceOauthConsultantId;
    }

    public String getOauthUserRole() {

        String mPreferenceOauthUserRole = null;

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_USER_ROLE)) {
            mPreferenceOauthUserRole = mSharedPreferences
                    .getString(PREFERENCE_OAUTH_USER_ROLE, null);
        }
        return mPreferenceOauthUserRole;
    }

    public boolean getOauthExitLogin() {

        boolean mPreferenceOauthExitLogin = false;

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_EXIT_LOGIN)) {
            mPreferenceOauthExitLogin = mSharedPreferences
                    .getBoolean(PREFERENCE_OAUTH_EXIT_LOGIN, false);
        }
        return mPreferenceOauthExitLogin;
    }

    public boolean getOpenIdOAuthEnabled() {

        boolean mPreferenceOpenIdOAuthEnabled = false;

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_ENABLED)) {
            mPreferenceOpenIdOAuthEnabled = mSharedPreferences
                    .getBoolean(PREFERENCE_OPENID_OAUTH_ENABLED, false);
        }
        return mPreferenceOpenIdOAuthEnabled;
    }

    public String getOpenIdOAuthBaseUrl() {

        String mPreferenceOpenIdOAuthBaseUrl = null;

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_BASE_URL)) {
            mPreferenceOpenIdOAuthBaseUrl = mSharedPreferences
                    .getString(PREFERENCE_OPENID_OAUTH_BASE_URL, "");
        }
        return mPreferenceOpenIdOAuthBaseUrl;
    }

    public String getOpenIdOAuthLogOutUrl() {

        String mPreferenceOpenIdOAuthLogoutUrl = null;

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_LOGOUT_URL)) {
            mPreferenceOpenIdOAuthLogoutUrl = mSharedPreferences
                    .getString(PREFERENCE_OPENID_OAUTH_LOGOUT_URL, "");
        }
        return mPreferenceOpenIdOAuthLogoutUrl;
    }

    public String getOpenIdOAuthUrl() {

        String mPreferenceOpenIdOAuthUrl = null;

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_URL)) {
            mPreferenceOpenIdOAuthUrl = mSharedPreferences
                    .getString(PREFERENCE_OPENID_OAUTH_URL, "");
        }
        return mPreferenceOpenIdOAuthUrl;
    }

    public String getOpenIdOAuthState() {

        String mPreferenceOpenIdOAuthState = null;

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_STATE)) {
            mPreferenceOpenIdOAuthState = mSharedPreferences
                    .getString(PREFERENCE_OPENID_OAUTH_STATE, "");
        }
        return mPreferenceOpenIdOAuthState;
    }
    public boolean getOpenIdOAuthStateFail() {

        boolean mPreferenceOpenIdOAuthSateFail = false;

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_STATE_FAIL)) {
            mPreferenceOpenIdOAuthSateFail = mSharedPreferences
                    .getBoolean(PREFERENCE_OPENID_OAUTH_STATE_FAIL, false);
        }
        return mPreferenceOpenIdOAuthSateFail;
    }

    // Remove methods

    public void removeSessionToken() {

        // The contains() check skips the editor and the disk commit when there is nothing to
        // remove, so a repeat call has no further effect. Every remove method below follows this
        // pattern.
        if (mSharedPreferences.contains(PREFERENCE_SESSION_TOKEN)) {
            mEditor.remove(PREFERENCE_SESSION_TOKEN);
            mEditor.commit();
        }
    }

    public void removeSessionTokenKey() {

        if (mSharedPreferences.contains(PREFERENCE_SESSION_TOKEN_KEY)) {
            mEditor.remove(PREFERENCE_SESSION_TOKEN_KEY);
            mEditor.commit();
        }
    }

    public void removeMibCount() {

        if (mSharedPreferences.contains(PREFERENCE_MIB_COUNT)) {
            mEditor.remove(PREFERENCE_MIB_COUNT);
            mEditor.commit();
        }
    }

    public void removeVerticalCount() {

        if (mSharedPreferences.contains(PREFERENCE_VERTICAL_COUNT)) {
            mEditor.remove(PREFERENCE_VERTICAL_COUNT);
            mEditor.commit();
        }
    }

    public void removeIssueIds() {

        if (mSharedPreferences.contains(PREFERENCE_ISSUE_IDS)) {
            mEditor.remove(PREFERENCE_ISSUE_IDS);
            mEditor.commit();
        }
    }

    public void removeTrialExpiryDate() {

        if (mSharedPreferences.contains(PREFERENCE_TRIAL_EXPIRY_DATE)) {
            mEditor.remove(PREFERENCE_TRIAL_EXPIRY_DATE);
            mEditor.commit();
        }
    }

    public void removeUserRole() {

        if (mSharedPreferences.contains(PREFERENCE_USER_ROLE)) {
            mEditor.remove(PREFERENCE_USER_ROLE);
            mEditor.commit();
        }
    }

    public void removeOauthCode() {

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_CODE)) {
            mEditor.remove(PREFERENCE_OAUTH_CODE);
            mEditor.commit();
        }
    }

    public void removeOAuthExpiryTime() {

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_EXPIRE_TIME)) {
            mEditor.remove(PREFERENCE_OAUTH_EXPIRE_TIME);
            mEditor.commit();
        }
    }

    public void removeOAuthRedirectUri() {

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_REDIRECT_URI)) {
            mEditor.remove(PREFERENCE_OAUTH_REDIRECT_URI);
            mEditor.commit();
        }
    }

    public void removeOauthConsultantId() {

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_CONSULTANT_ID)) {
            mEditor.remove(PREFERENCE_OAUTH_CONSULTANT_ID);
            mEditor.commit();
        }
    }

    public void removeOauthUserRole() {

        if (mSharedPreferences.contains(PREFERENCE_OAUTH_USER_ROLE)) {
            mEditor.remove(PREFERENCE_OAUTH_USER_ROLE);
            mEditor.commit();
        }
    }

    public void removeOpenIdOAuthEnabled() {

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_ENABLED)) {
            mEditor.remove(PREFERENCE_OPENID_OAUTH_ENABLED);
            mEditor.commit();
        }
    }

    public void removeOpenIdOAuthBaseUrl() {

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_BASE_URL)) {
            mEditor.remove(PREFERENCE_OPENID_OAUTH_BASE_URL);
            mEditor.commit();
        }
    }

    public void removeOpenIdOAuthLogOutUrl() {

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_LOGOUT_URL)) {
            mEditor.remove(PREFERENCE_OPENID_OAUTH_LOGOUT_URL);
            mEditor.commit();
        }
    }

    public void removeOpenIdOAuthUrl() {

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_URL)) {
            mEditor.remove(PREFERENCE_OPENID_OAUTH_URL);
            mEditor.commit();
        }
    }

    public void removeOpenIdOAuthState() {

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_STATE)) {
            mEditor.remove(PREFERENCE_OPENID_OAUTH_STATE);
            mEditor.commit();
        }
    }

    public void removeOpenIdOAuthStateFail() {

        if (mSharedPreferences.contains(PREFERENCE_OPENID_OAUTH_STATE_FAIL)) {
            mEditor.remove(PREFERENCE_OPENID_OAUTH_STATE_FAIL);
            mEditor.commit();
        }
    }

    // Save methods

    public void saveSessionToken(String sessionToken) {

        // Android treats putString with null as a remove, so saving a null token clears it and
        // getSessionToken then returns null.
        mEditor.putString(PREFERENCE_SESSION_TOKEN, sessionToken);
        mEditor.commit();
    }

    public void saveSessionTokenKey(String sessionTokenKey) {

        mEditor.putString(PREFERENCE_SESSION_TOKEN_KEY, sessionTokenKey);
        mEditor.commit();
    }

    public void saveAdFrequencyCount(int adFrequency) {

        mEditor.putInt(PREFERENCE_AD_FREQUENCY_COUNT, adFrequency);
        mEditor.commit();
    }

    public void saveMibCount(int mibCount) {

        mEditor.putInt(PREFERENCE_MIB_COUNT, mibCount);
        mEditor.commit();
    }

    public void saveVerticalCount(int verticalCount) {

        mEditor.putInt(PREFERENCE_VERTICAL_COUNT, verticalCount);
        mEditor.commit();
    }

    public void saveIssueIds(Set<String> issueIds) {

        // A null set likewise removes the key, after which getIssueIds returns null.
        mEditor.putStringSet(PREFERENCE_ISSUE_IDS, issueIds);
        mEditor.commit();
    }

    public void saveTrialExpiryDate(long expiryDate) {

        mEditor.putLong(PREFERENCE_TRIAL_EXPIRY_DATE, expiryDate);
        mEditor.commit();
    }

    public void saveUserRole(String userRole) {

        // isNotAlvaVexUser compares this role with "user". The role saved by saveOauthUserRole is
        // a separate key and is not consulted there.
        mEditor.putString(PREFERENCE_USER_ROLE, userRole);
        mEditor.commit();
    }

    public void saveRevokeIssues(boolean revoke) {

        mEditor.putBoolean(PREFERENCE_REVOKE_ISSUES, revoke);
        mEditor.commit();
    }

    public void saveCancelDownloadingIssue(boolean remove) {

        mEditor.putBoolean(PREFERENCE_CANCEL_DOWNLOADING_ISSUE, remove);
        mEditor.commit();
    }

    /**
     * Stores the argument as given. With no remove method for this key, a true stays until it is
     * overwritten.
     */
    public void saveExitLogin(boolean remove) {

        mEditor.putBoolean(PREFERENCE_EXIT_LOGIN, remove);
        mEditor.commit();
    }

    public void saveMibPushesLeft(int mibCount) {

        mEditor.putInt(PREFERENCE_MIB_PUSHES_LEFT_COUNT, mibCount);
        mEditor.commit();
    }

    public void saveOauthCode(String code) {

        mEditor.putString(PREFERENCE_OAUTH_CODE, code);
        mEditor.commit();
    }

    public void saveOAuthExpiryTime(long expiryTime) {

        // Saved as a long; getOAuthExpiryTime returns 0 when it is absent or after
        // clearOAuthDetails.
        mEditor.putLong(PREFERENCE_OAUTH_EXPIRE_TIME, expiryTime);
        mEditor.commit();
    }

    public void saveOAuthRedirectUri(String redirectUri) {

        mEditor.putString(PREFERENCE_OAUTH_REDIRECT_URI, redirectUri);
        mEditor.commit();
    }

    public void saveOauthConsultantId(String consultantId) {

        mEditor.putString(PREFERENCE_OAUTH_CONSULTANT_ID, consultantId);
        mEditor.commit();
    }

    public void saveOauthUserRole(String userRole) {

        mEditor.putString(PREFERENCE_OAUTH_USER_ROLE, userRole);
        mEditor.commit();
    }

    public void saveOauthExitLogin(boolean exit) {

        mEditor.putBoolean(PREFERENCE_OAUTH_EXIT_LOGIN, exit);
        mEditor.commit();
    }

    public void saveOpenIdOAuthEnabled(boolean openIdOAuthEnabled) {

        mEditor.putBoolean(PREFERENCE_OPENID_OAUTH_ENABLED, openIdOAuthEnabled);
        mEditor.commit();
    }

    public void saveOpenIdOAuthBaseUrl(String openIdOAuthBaseUrl) {

        mEditor.putString(PREFERENCE_OPENID_OAUTH_BASE_URL, openIdOAuthBaseUrl);
        mEditor.commit();
    }

    public void saveOpenIdOAuthLogOutUrl(String openIdOAuthLogoutUrl) {

        mEditor.putString(PREFERENCE_OPENID_OAUTH_LOGOUT_URL, openIdOAuthLogoutUrl);
        mEditor.commit();
    }

    public void saveOpenIdOAuthUrl(String openIdOAuthUrl) {

        mEditor.putString(PREFERENCE_OPENID_OAUTH_URL, openIdOAuthUrl);
        mEditor.commit();
    }

    public void saveOpenIdOAuthState(String openIdOAuthState) {

        // clearOAuthDetails removes the state, but the state-fail flag is removed only by
        // clearOpenIdAndUserRoleDetails. Running only one of them leaves the two keys out of step.
        mEditor.putString(PREFERENCE_OPENID_OAUTH_STATE, openIdOAuthState);
        mEditor.commit();
    }

    public void saveOpenIdOAuthStateFail(boolean openIdOAuthSateFail) {

        mEditor.putBoolean(PREFERENCE_OPENID_OAUTH_STATE_FAIL, openIdOAuthSateFail);
        mEditor.commit();
    }

}
