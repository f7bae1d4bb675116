package com.calralix.nifmoconnect;

import android.app.Application;
import android.webkit.CookieManager;

import com.calralix.nifmoconnect.auth.APIParams;
import com.calralix.nifmoconnect.auth.model.UserInformationModel;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/**
 * The browser's part of a login at the SSO stand-in: the login form's POST, and the authorization
 * request with the session cookie, whose redirect carries the callback URL; and a logged-in user
 * as the app makes one: the app's silent cookie login fetches the user, kept as LoginActivityBase
 * keeps it (setCurrentUser).
 */
public final class SsoTestSupport {

    private SsoTestSupport() {
    }

    /** Logs in at login.cgi and returns the session's Set-Cookie value. */
    public static String sessionCookie(String loginId, String password) throws Exception {
        HttpsURLConnection c = open(APIParams.OPENID_NIFTY_USER_LOGIN_URL);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("login_id=" + loginId + "&password=" + URLEncoder.encode(password, "UTF-8") + "&back=/")
                    .getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return c.getHeaderField("Set-Cookie");
    }

    /** Puts a fresh session into the app's CookieManager, as a login in the WebView leaves it. */
    public static void setLoginCookie(String loginId, String password) throws Exception {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().setCookie(APIParams.OPENID_NIFTY_LOGIN_URL, sessionCookie(loginId, password));
    }

    /** Requests the authorization URL with the session cookie and returns where it redirects. */
    public static String callbackUri(String authorizeUrl, String cookie) throws Exception {
        HttpsURLConnection c = open(authorizeUrl);
        c.setRequestProperty("Cookie", cookie.split(";")[0]);
        c.getResponseCode();
        return c.getHeaderField("Location");
    }

    /** Logs in the stand-in's account and returns the user the app now holds. */
    public static UserInformationModel logIn(Application app, String login, String password) throws Exception {
        SsoTestSupport.setLoginCookie(login, password);
        final AccountProvider account = AccountProvider.getSharedInstance(app);
        final Object[] result = new Object[1];
        account.getUserInformation(AccountProvider.ACTION_USER, new AccountProvider.SuccessCallback() {
            @Override
            public void onSucceed(Object data) {
                result[0] = data;
            }
        }, new AccountProvider.ErrorCallback() {
            @Override
            public void onError(int errorCode, Object errorData) {
                result[0] = errorCode;
            }
        });
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        }, 10000);
        if (!(result[0] instanceof UserInformationModel)) {
            throw new AssertionError("user information: " + result[0]);
        }
        account.setCurrentUser((UserInformationModel) result[0]);
        return (UserInformationModel) result[0];
    }

    private static HttpsURLConnection open(String url) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        return c;
    }
}
