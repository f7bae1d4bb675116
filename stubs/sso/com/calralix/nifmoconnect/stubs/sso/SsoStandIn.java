/*
 * Stand-in for the provider's sign-in server (/Oauth-middle/authorize.php, /pub/login.cgi,
 * /Oauth-middle/validate.php) and its resource API (/Oauth-middle/mynifmo_resource.php), written for
 * this project from the callers in auth.provider.AccountProvider and auth.model: an HTTPS server on
 * this machine that logs in the accounts of stubs/sso/accounts.json, issues and checks its own
 * tokens, and answers each account's user, plan/traffic and point figures from that file.
 */
package com.calralix.nifmoconnect.stubs.sso;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Tests start it with {@link #start(int)} on port 443 (the app's URLs name no port) and end it with
 * {@link #stop()}; the key is read from the test JVM's trust store (javax.net.ssl.trustStore), the
 * one file that the build makes for sso.provider.example. Sessions and tokens live in the instance,
 * so each start begins with none.
 */
public class SsoStandIn {

    private static final String TAG = "SsoStandIn";
    /** the accounts, relative to the project folder (the working folder of tests and of main) */
    public static final String DATA_FILE = "stubs/sso/accounts.json";
    /** the session cookie that login.cgi sets and authorize.php reads */
    public static final String SESSION_COOKIE = "auth_psession";
    /** lifetime of the issued tokens, in seconds */
    private static final int EXPIRES_IN = 3600;

    /** tokens issued by authorize.php for one login */
    private static class Token {
        JsonObject mAccount;
        String mClientId;
        String mNonce;
        String mAccessToken;
        String mIdToken;
        long mIssuedAt;
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, JsonObject> mSessions = new HashMap<String, JsonObject>();
    private final Map<String, Token> mTokensById = new HashMap<String, Token>();
    private final Map<String, Token> mTokensByAccess = new HashMap<String, Token>();
    private JsonObject mData;
    private HttpsServer mServer;

    /**
     * Starts on 127.0.0.1:port with the key from javax.net.ssl.trustStore (password
     * javax.net.ssl.trustStorePassword), as the build's surefire settings give them.
     */
    public static SsoStandIn start(int port) throws IOException, GeneralSecurityException {
        return start(port, System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword"));
    }

    public static SsoStandIn start(int port, String keyStore, String password) throws IOException, GeneralSecurityException {
        SsoStandIn standIn = new SsoStandIn();
        standIn.mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();

        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        // Robolectric puts Conscrypt first among the providers, and the JDK's TLS classes fail to
        // initialise while it is there: the JDK context and its first engine are made without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        SSLContext context;
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            context.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }

        standIn.mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        standIn.mServer.setHttpsConfigurator(new HttpsConfigurator(context));
        standIn.mServer.createContext("/", standIn.new Handler());
        standIn.mServer.start();
        return standIn;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * By hand, from the project folder after the build has made target/sso-tls:
     * {@code java -cp target/test-classes:<gson jar> com.calralix.nifmoconnect.stubs.sso.SsoStandIn
     * [port [keystore [password]]]}.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        String keyStore = args.length > 1 ? args[1] : "target/sso-tls/sso.jks";
        String password = args.length > 2 ? args[2] : "ssostandin";
        start(port, keyStore, password);
        System.out.println(TAG + ": https://127.0.0.1:" + port + "/ (accounts from " + DATA_FILE + ")");
    }

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/Oauth-middle/authorize.php")) {
                authorize(ex);
            } else if (path.equals("/pub/login.cgi") && ex.getRequestMethod().equals("POST")) {
                login(ex);
            } else if (path.equals("/Oauth-middle/validate.php")) {
                validate(ex);
            } else if (path.equals("/Oauth-middle/mynifmo_resource.php") && ex.getRequestMethod().equals("POST")) {
                resource(ex);
            } else {
                send(ex, 404, "text/plain", "Not Found");
            }
            ex.close();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    //  sign-in
    //

    /**
     * Without a session: the login form, whose "back" returns here. With one: a redirect to the
     * client's redirect URI carrying new tokens and the request's state in the fragment.
     */
    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = decode(ex.getRequestURI().getRawQuery());
        String redirectUri = q.get("redirect_uri");
        if (!str(mData, "client_id").equals(q.get("client_id")) || !str(mData, "redirect_uri").equals(redirectUri)) {
            send(ex, 400, "text/plain", "invalid_request");
            return;
        }
        JsonObject account = mSessions.get(cookie(ex, SESSION_COOKIE));
        if (account == null) {
            send(ex, 200, "text/html", loginForm(ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery(), null));
            return;
        }
        Token token = new Token();
        token.mAccount = account;
        token.mClientId = q.get("client_id");
        token.mNonce = q.get("nonce");
        token.mAccessToken = random(32);
        token.mIdToken = random(48);
        token.mIssuedAt = System.currentTimeMillis() / 1000;
        mTokensByAccess.put(token.mAccessToken, token);
        mTokensById.put(token.mIdToken, token);

        String fragment = "access_token=" + encode(token.mAccessToken) + "&token_type=Bearer"
                + "&id_token=" + encode(token.mIdToken) + "&expires_in=" + EXPIRES_IN
                + "&state=" + encode(q.containsKey("state") ? q.get("state") : "");
        ex.getResponseHeaders().set("Location", redirectUri + "#" + fragment);
        send(ex, 302, null, null);
    }

    /**
     * Checks login_id and password against the data file; on success sets the session cookie and
     * redirects to "back" (a path on this host), else shows the form again with a message.
     */
    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String back = form.containsKey("back") && form.get("back").startsWith("/") ? form.get("back") : "/";
        JsonObject account = findAccount("login_id", form.get("login_id"));
        if (account == null || !str(account, "password").equals(form.get("password"))) {
            send(ex, 200, "text/html", loginForm(back, "IDまたはパスワードが正しくありません。"));
            return;
        }
        String session = random(32);
        mSessions.put(session, account);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; path=/; secure; HttpOnly");
        ex.getResponseHeaders().set("Location", back);
        send(ex, 302, null, null);
    }

    private static String loginForm(String back, String message) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>ログイン</title></head><body>"
                + "<h1>ログイン</h1>" + (message != null ? "<p>" + message + "</p>" : "")
                + "<form method=\"post\" action=\"/pub/login.cgi\">"
                + "<input type=\"hidden\" name=\"back\" value=\"" + back.replace("&", "&amp;").replace("\"", "&quot;") + "\">"
                + "<p>ID <input type=\"text\" name=\"login_id\"></p>"
                + "<p>パスワード <input type=\"password\" name=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"ログイン\"></p></form></body></html>";
    }

    /**
     * Answers the claims of an id token it issued, or {"error": ...} with invalid_request,
     * invalid_token, invalid_access_token or invalid_nonce.
     */
    private void validate(HttpExchange ex) throws IOException {
        Map<String, String> q = decode(ex.getRequestURI().getRawQuery());
        JsonObject json = new JsonObject();
        Token token = mTokensById.get(q.get("id_token"));
        if (q.get("client_id") == null || q.get("access_token") == null || q.get("nonce") == null) {
            json.addProperty("error", "invalid_request");
        } else if (token == null || !token.mClientId.equals(q.get("client_id")) || expired(token)) {
            json.addProperty("error", "invalid_token");
        } else if (!token.mAccessToken.equals(q.get("access_token"))) {
            json.addProperty("error", "invalid_access_token");
        } else if (!q.get("nonce").equals(token.mNonce)) {
            json.addProperty("error", "invalid_nonce");
        } else {
            json.addProperty("iss", "https://" + ex.getRequestHeaders().getFirst("Host"));
            json.addProperty("sub", str(token.mAccount, "nifty_id"));
            json.addProperty("aud", token.mClientId);
            json.addProperty("iat", token.mIssuedAt);
            json.addProperty("exp", token.mIssuedAt + EXPIRES_IN);
        }
        send(ex, 200, "application/json", json.toString());
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    //  resource API
    //

    /**
     * The form POST (action, and post_params for mixed) with "Authorization: Bearer <access_token>".
     */
    private void resource(HttpExchange ex) throws IOException {
        Map<String, String> form = decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        Token token = null;
        if (authorization != null && authorization.startsWith("Bearer ")) {
            token = mTokensByAccess.get(authorization.substring("Bearer ".length()));
        }
        JsonObject json;
        if (token == null || expired(token)) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", "invalid_token");
            error.addProperty("error_message", "アクセストークンが無効です");
            json = answer("NG", error);
        } else {
            json = answer(token.mAccount, form.get("action"), form.get("post_params"));
        }
        send(ex, 200, "application/json", json.toString());
    }

    /**
     * One action's {"status", "result"}; mixed gives one such item per action of post_params, in
     * order. The account's own error_code (a non-member) answers every action NG.
     */
    private JsonObject answer(JsonObject account, String action, String postParams) {
        if (account.has("error_code")) {
            return answer("NG", account);
        }
        JsonObject result;
        if ("mixed".equals(action)) {
            JsonArray items = new JsonArray();
            for (JsonElement item : JsonParser.parseString(postParams).getAsJsonArray()) {
                items.add(answer(account, str(item.getAsJsonObject(), "action"), null));
            }
            JsonObject json = new JsonObject();
            json.addProperty("status", "OK");
            json.add("result", items);
            return json;
        } else if ("user".equals(action)) {
            result = account.getAsJsonObject("user").deepCopy();
            result.addProperty("nifty_id", str(account, "nifty_id"));
        } else if ("status".equals(action)) {
            result = account.getAsJsonObject("status").deepCopy();
            JsonObject traffic = result.getAsJsonObject("traffic_result");
            if (traffic.has("traffic_days")) {
                dailyTraffic(traffic);
            }
        } else if ("point".equals(action)) {
            result = account.getAsJsonObject("point").deepCopy();
            if (!result.has("error_code") && !result.has("last_updated")) {
                result.addProperty("last_updated", now());
            }
        } else {
            result = new JsonObject();
            result.addProperty("error_code", "invalid_action");
            result.addProperty("error_message", "不正なアクションです");
        }
        return answer(result.has("error_code") ? "NG" : "OK", result);
    }

    private static JsonObject answer(String status, JsonObject result) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        if (status.equals("NG")) {
            JsonObject error = new JsonObject();
            error.add("error_code", result.get("error_code"));
            error.add("error_message", result.get("error_message"));
            result = error;
        }
        json.add("result", result);
        return json;
    }

    /**
     * traffic_days (today first) become traffic_one_day, traffic_1day_ago and traffic_<n>days_ago;
     * this month's total is the sum of the days of the current month, and last_update is now.
     */
    private static void dailyTraffic(JsonObject traffic) {
        JsonArray days = traffic.remove("traffic_days").getAsJsonArray();
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        long thisMonth = 0;
        for (int i = 0; i < days.size(); i++) {
            long bytes = days.get(i).getAsLong();
            traffic.addProperty(i == 0 ? "traffic_one_day" : i == 1 ? "traffic_1day_ago" : "traffic_" + i + "days_ago", bytes);
            if (i < dayOfMonth) {
                thisMonth += bytes;
            }
        }
        traffic.addProperty("traffic_this_month", thisMonth);
        traffic.addProperty("last_update", now());
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    //  helpers
    //

    private JsonObject findAccount(String key, String value) {
        for (JsonElement account : mData.getAsJsonArray("accounts")) {
            if (str(account.getAsJsonObject(), key).equals(value)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean expired(Token token) {
        return System.currentTimeMillis() / 1000 > token.mIssuedAt + EXPIRES_IN;
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(Calendar.getInstance().getTime());
    }

    private String random(int bytes) {
        byte[] data = new byte[bytes];
        mRandom.nextBytes(data);
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> decode(String query) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String part : query.split("&")) {
                String[] pair = part.split("=", 2);
                map.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length == 2 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
        }
        return map;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * A null body sends none (redirects, and every answer to HEAD).
     */
    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        if (body == null || ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
