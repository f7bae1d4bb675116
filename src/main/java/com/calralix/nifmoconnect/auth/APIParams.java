/*
 * Constants for the OpenID login flow: client id, authorize, token-validation, user-login and
 * resource endpoints, the redirect URI and requested scopes. OpenIDActivity treats any page URL
 * starting with the redirect URI as the end of login.
 */
package com.calralix.nifmoconnect.auth;

public class APIParams {

    // openid settings
    public static final String OPENID_NIFTY_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String OPENID_NIFTY_LOGIN_URL = "https://sso.provider.example/Oauth-middle/authorize.php";
    public static final String OPENID_NIFTY_VALIDATE_TOKEN_URL = "https://sso.provider.example/Oauth-middle/validate.php";
    public static final String OPENID_NIFTY_USER_LOGIN_URL = "https://sso.provider.example/pub/login.cgi";
    public static final String OPENID_NIFTY_RESOURCE_URL = "https://sso.provider.example/Oauth-middle/mynifmo_resource.php";
    public static final String OPENID_NIFTY_REDIRECT_URI = "https://localhost/Oauth/003/callback.php";
    public static final String[] OPENID_NIFTY_ACCESS_SCOPE = {"openid", "mynifmo"};
}
