package com.calralix.nifmoconnect;

import android.webkit.CookieManager;

import com.calralix.nifmoconnect.auth.APIParams;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * The browser's part of a login at the SSO stand-in: the login form's POST, and the authorization
 * request with the session cookie, whose redirect carries the callback URL.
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

    private static HttpsURLConnection open(String url) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        return c;
    }
}
