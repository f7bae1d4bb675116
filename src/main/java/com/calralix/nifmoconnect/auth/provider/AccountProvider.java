/*
 * Signs a user in through an OpenID Connect flow that returns tokens in the URI fragment, then
 * fetches account resources with the access token and keeps the signed-in user, encrypted, in
 * shared preferences. A request enters through a getUserInformation overload, which claims the
 * single pair of callbacks. Then either a headless login follows server redirects with HEAD
 * requests until it reaches the callback URI, or a callback URI handed back by the login activity
 * is parsed directly. From there the tokens are validated, the subject is compared with the stored
 * user, and a POST to the resource endpoint yields a model or list that is posted to the success
 * callback on the handler's thread. The state, nonce, tokens and action fields are overwritten for
 * each request, Volley responses copy cookies into the WebView CookieManager, and some login
 * cookies get new expiry after each resource response.
 */
package com.calralix.nifmoconnect.auth.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.calralix.nifmoconnect.auth.APIParams;
import com.calralix.nifmoconnect.auth.activity.OpenIDActivity;
import com.calralix.nifmoconnect.auth.model.PlanSummaryModel;
import com.calralix.nifmoconnect.auth.model.PointSummaryModel;
import com.calralix.nifmoconnect.auth.model.UserInformationModel;
import com.calralix.nifmoconnect.auth.net.NifMoVolley;
import com.calralix.nifmoconnect.auth.net.VolleyJSONObjectRequest;
import com.calralix.nifmoconnect.auth.utils.DebugLog;
import com.calralix.nifmoconnect.auth.utils.EncryptionUtil;
import com.calralix.nifmoconnect.auth.utils.PreferenceUtil;
import com.calralix.nifmoconnect.auth.utils.StringUtil;
import com.calralix.nifmoconnect.auth.utils.UriUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getSharedInstance gives one instance per process, and its session fields hold the state of at
 * most one running request. A second getUserInformation call made before the first one's callback
 * fires returns false.
 */
public class AccountProvider {

	
	/**
	 * data is a UserInformationModel, PointSummaryModel or PlanSummaryModel, or an ArrayList for a
	 * mixed request; it is null for an action this class does not recognise. The callback runs on
	 * the looper of the thread that constructed the provider.
	 */
	public interface SuccessCallback {
		void onSucceed(Object data);
	}
	
	/**
	 * errorCode is one of the ERROR_ constants below. errorData is the VolleyError for network
	 * failures, an OpenIDResourceException or JSONException for bad resource responses, and null
	 * otherwise.
	 */
	public interface ErrorCallback {
		void onError(int errorCode, Object errorData);
	}
	
	/**
	 * Collects several resource actions into one JSON array, which is posted as "post_params"
	 * under the action "mixed". The order of the recorded actions decides how each entry of the
	 * response array is read.
	 */
	public static class MixedParamsBuilder {
		private JSONArray mJSONArray;
		private LinkedList<String> mRequestAction;
		
		public MixedParamsBuilder() {
			mJSONArray = new JSONArray();
			mRequestAction = new LinkedList<String>();
		}
		
		/**
		 * Each call appends {"action": action, ...params}; for example putRequest("point",
		 * {"from":"1"}) adds {"action":"point","from":"1"}. A param named "action" overwrites the
		 * JSON value, but the action list keeps the argument. If a put throws, neither collection
		 * grows, so the two collections stay the same length.
		 */
		public MixedParamsBuilder putRequest(String action, Map<String, String> params) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("action", action);
				if (params != null) {
					for (Map.Entry<String,String> entry : params.entrySet()) {
						obj.put(entry.getKey(), entry.getValue());
					}
				}
				mJSONArray.put(obj);
				mRequestAction.add(action);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
		
		public MixedParamsBuilder putRequest(String action) {
			return putRequest(action, null);
		}
		
		/**
		 * Serialises the array, for example [{"action":"user"},{"action":"point"}], which is sent
		 * as a single form value.
		 */
		public String build() {
			return mJSONArray.toString();
		}
		
		public int getCount() {
			return mJSONArray.length();
		}
		
		/**
		 * Returns a copy, so putRequest calls made after a request has started do not change the
		 * action list that request uses to read its response.
		 */
		public List<String> getActions() {
			return new ArrayList<String>(mRequestAction);
		}
		
		public String getAction(int index) {
			return mRequestAction.get(index);
		}
	}
	
	
	/**
	 * Singleton wrapper over a private preferences file. Each string is encrypted with the key
	 * from EncryptionUtil before it is written and decrypted when it is read.
	 */
	private static class UserPreferences {
		private static final String USER_PREFERENCE_NAME = "user_preferences";
		
		private static final String PREFERENCE_USER_NAME = "user_name";
		private static final String PREFERENCE_CONTENTS_ID = "contents_id";
		private static final String PREFERENCE_NIFTY_ID = "nifty_id";
		private static final String PREFERENCE_CORPORATE_FLAG = "corporate_flag";

		private static UserPreferences sSharedInstance = null;
		private Context mContext;
		
		/**
		 * Created lazily under the class lock; only the first caller's context is used.
		 */
		public synchronized static UserPreferences getSharedInstance(Context context) {
			if (sSharedInstance == null) {
				sSharedInstance = new UserPreferences(context);
			}
			return sSharedInstance;
		}
		
		public UserPreferences(Context context) {
			// Keeping the application context means the process-wide singleton does not hold on to
			// an Activity.
			mContext = context.getApplicationContext();
		}
		
		public UserInformationModel getModel() {
			String username = getUserName();
			String contentsId = getContentsId();
			String niftyId = getNiftyId();
			boolean corporateFlag = isCorporateFlag();
			
			// A user counts as stored only when both the user name and the contents id are
			// present; the remaining id and the flag may be missing.
			if (username != null && contentsId != null) {
				return new UserInformationModel(username, contentsId, niftyId, corporateFlag);
			} else {
				return null;
			}
		}
		
		/**
		 * Passing null writes null for every string, and SharedPreferences treats putString with a
		 * null value as removing the key.
		 */
		public void setModel(UserInformationModel user) {
			if (user != null) {
				setUserName(user.getUserName());
				setContentsId(user.getContentsId());
				setNiftyId(user.getNiftyId());
				setCorporateFlag(user.isCorporateUser());
			} else {
				setUserName(null);
				setContentsId(null);
				setNiftyId(null);
				setCorporateFlag(false);
			}
		}
		
		public String getUserName() {
			return getStringSecure(PREFERENCE_USER_NAME,null);
		}
		
		public String getContentsId() {
			return getStringSecure(PREFERENCE_CONTENTS_ID,null);
		}
		
		public String getNiftyId() {
			return getStringSecure(PREFERENCE_NIFTY_ID,null);
		}
		
		public boolean isCorporateFlag() {
			return getBoolean(PREFERENCE_CORPORATE_FLAG,false);
		}
		
		public void setUserName(String userName) {
			setStringSecure(PREFERENCE_USER_NAME, userName);
		}
		
		public void setContentsId(String contentsId) {
			setStringSecure(PREFERENCE_CONTENTS_ID, contentsId);
		}
		
		public void setNiftyId(String niftyId) {
			setStringSecure(PREFERENCE_NIFTY_ID, niftyId);
		}
		
		// 企業フラグは保存しない（何もしない）
		public void setCorporateFlag(boolean corporateFlag) {
		}
		
		/**
		 * The key is fetched from the context on every read. A missing entry returns the default
		 * without any decryption.
		 */
		private String getStringSecure(String name, String defaultValue) {
			String val = getSharedPreferences().getString(name, defaultValue);
			if (val != null) {
				val = EncryptionUtil.decrypt(val, EncryptionUtil.getEncryptKey(mContext));
			}
			return val;
		}
		
		/**
		 * A null value is passed through unencrypted, so the entry is removed rather than stored.
		 */
		private void setStringSecure(String name, String val) {
			if (val != null) {
				val = EncryptionUtil.encrypt(val, EncryptionUtil.getEncryptKey(mContext));
			}
			getSharedPreferences().edit().putString(name, val).apply();
		}
		
		private boolean getBoolean(String name, boolean defaultValue) {
			return getSharedPreferences().getBoolean(name, defaultValue);
		}
		
		private void setBoolean(String name, boolean val) {
			getSharedPreferences().edit().putBoolean(name, val).apply();
		}
		
		private SharedPreferences getSharedPreferences() {
			return mContext.getSharedPreferences(USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
	}


	private static final String TAG = "AccountProvider";

	
	private static AccountProvider sSharedInstance = null;
	private static Object sSharedInstanceLock = new Object();
	
	private RequestQueue mRequestQueue;
	/**
	 * The request currently in flight, kept so that cancel() can stop it; the validation and
	 * resource listeners clear it when they finish.
	 */
	private Request<?> mVolleyRequest;
	private Handler mHandler;
	private Context mContext;
	
	private WebView mLoginWebView = null;
	
	/**
	 * These two slots also serve as the busy flag: while either is non-null a request is running.
	 * sendSuccessCallback, sendErrorCallback and cancel always clear both together.
	 */
	private SuccessCallback mRequestCallback;
	private ErrorCallback mRequestErrorCallback;

	/**
	 * Milliseconds of elapsedRealtime, taken at construction or at the last updateAppSessionID
	 * call.
	 */
	private long mAppSessionID;

	private String mSessionRequestAction = null;
	/**
	 * Actions of a mixed request, in builder order, matched by index against the response array.
	 */
	private List<String> mSessionRequestActions = null;
	/**
	 * Form params of the current request, copied from the caller; they are read when the resource
	 * POST is built.
	 */
	private HashMap<String, String> mSessionRequestParams = null;
	/**
	 * Tokens come from applySessionData; state and nonce come from refreshSessionKeys. The
	 * validation URI and the resource Authorization header both read them, so a new request
	 * overwrites the ones before it.
	 */
	private String mSessionAccessToken;
	private String mSessionTokenType;
	private String mSessionIdToken;
	private String mSessionState;
	private String mSessionNonce;
	
	private Runnable mRunningProcess;
	
	/**
	 * Id that the validated "sub" claim must equal. When it is null, any subject is accepted.
	 */
	private String mCurrentLoginUser = null;
	private String mCurrentLoginUserName = null;
	private UserInformationModel mCurrentLogin = null;
	
	
	public static final int ERROR_SECURITY = 0x00020001;
	public static final int ERROR_CLIENT_INVALID_ACTION = 0x00020011;
	public static final int ERROR_CLIENT_DIFFERENT_USER = 0x00020012;
	public static final int ERROR_SERVER_INVALID_RESPONSE = 0x00020111;
	public static final int ERROR_NEED_LOGIN = 0x00030001;
	public static final int ERROR_NETWORK_OFFLINE = 0x00010001;
	public static final int ERROR_NETWORK_TIMEOUT = 0x00010002;
	public static final int ERROR_NETWORK_TOO_REDIRECT = 0x00010003;
	public static final int ERROR_NETWORK_VOLLEY = 0x00010010;
	public static final int ERROR_NETWORK_WEBVIEW = 0x00010020;
	public static final int ERROR_VALIDATION_UNKONEN = 0x00020010;
	public static final int ERROR_VALIDATION_INVALID_TOKEN = 0x00020011;
	public static final int ERROR_VALIDATION_INVALID_REQUEST = 0x00020012;
	public static final int ERROR_VALIDATION_INVALID_ACCESS_TOKEN = 0x00020013;
	public static final int ERROR_VALIDATION_INVALID_NONCE = 0x00020014;
	public static final int ERROR_VALIDATION_CORPRATE_ID = 0x00020015;
	public static final int ERROR_VALIDATION_CONGESTION = 0x00020016;

	public static final String REQUEST_ID_TOKEN ="id_token";
	/**
	 * Asks for both an ID token and an access token in the callback fragment, and applySessionData
	 * rejects a fragment that lacks either one.
	 */
	public static final String REQUEST_ID_TOKEN_TOKEN ="id_token token";
	
	/**
	 * Sent as the "action" form field and compared in resources_checkResponse; the plan action's
	 * wire value is "status".
	 */
	public static final String ACTION_PLAN = "status";
	public static final String ACTION_USER = "user";
	public static final String ACTION_POINT = "point";
	public static final String ACTION_MIXED = "mixed";
	
	/**
	 * The hop count starts at 0 and is incremented before the comparison, so 15 redirects are
	 * followed. The 16th redirect that is not the callback ends the request with
	 * ERROR_NETWORK_TOO_REDIRECT.
	 */
	private static final int MAX_FOLLOW_REDIRECT = 16;
	
	
	public AccountProvider(Context context) {
		mContext = context.getApplicationContext();
		
		// CookieSyncManager.getInstance(), called by clearSessionData and the cookie hooks, throws
		// unless createInstance has run, so it is created here first.
		CookieSyncManager.createInstance(context);
		mRequestQueue = NifMoVolley.newRequestQueue(context);
		// Bound to the constructing thread's looper, and every callback is posted here, so that
		// thread must have a Looper.
		mHandler = new Handler();
		mSessionRequestParams = new HashMap<String, String>();
		
		// Restores the saved user, so subject checks still apply after a process restart.
		UserInformationModel user = UserPreferences.getSharedInstance(context).getModel();
		mCurrentLogin = user;
		if (user != null) {
			mCurrentLoginUser =user.getNiftyId();
		}
		updateAppSessionID();
	}
	
	/**
	 * The context is only used by the first call that creates the instance.
	 */
	public static AccountProvider getSharedInstance(Context context) {
		synchronized (sSharedInstanceLock) {
			if (sSharedInstance == null) {
				sSharedInstance = new AccountProvider(context);
			}
		}
		return sSharedInstance;
	}
	
	
	public long updateAppSessionID() {
		mAppSessionID = SystemClock.elapsedRealtime();
		return mAppSessionID;
	}
	
	public long getAppSessionID() {
		return mAppSessionID;
	}
	
    /**
     * Removes every WebView cookie, so later login hops and API calls carry no cookies from
     * earlier sessions.
     */
    public void clearSessionData() {
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
    
    /**
     * Clears cookies first, then the in-memory and stored user, then every preference through
     * PreferenceUtil.
     */
    public void logoutCurrentUser() {
        clearSessionData();
        setCurrentUser(null);
        PreferenceUtil.deleteAllPreferences(mContext);
    }
	
    /**
     * Sets the id that later validations compare with "sub" and persists the model; null clears
     * both.
     */
    public void setCurrentUser(UserInformationModel user) {
    	mCurrentLogin = user;
    	if (user != null) {
    		mCurrentLoginUser = user.getNiftyId();
			mCurrentLoginUserName = user.getUserName();
    	} else {
    		mCurrentLoginUser = null;
    		mCurrentLoginUserName = null;
    	}
    	UserPreferences.getSharedInstance(mContext).setModel(user);
    }
    
    public UserInformationModel getCurrentUser() {
    	return mCurrentLogin;
    }
    
    /**
     * Does nothing when no user is signed in. Otherwise it updates the in-memory model and
     * rewrites the stored model.
     */
    public void setCurrentUserIsCorporate(boolean isCorporate) {
    	if (mCurrentLogin == null) {
    		return;
    	}
    	mCurrentLogin.setCorporateUser(isCorporate);
    	UserPreferences.getSharedInstance(mContext).setModel(mCurrentLogin);
    }
    
	
	/**
	 * Overloads without session data run the headless login. Those taking a String or Intent parse
	 * a callback URI and go straight to validation. Each returns false only when another request
	 * holds the callbacks; later failures arrive through the error callback.
	 */
	public boolean getUserInformation(String action, SuccessCallback success, ErrorCallback error) {
		return getUserInformation(action, null, success, error);
	}
	
	public boolean getUserInformation(String action, SuccessCallback success, ErrorCallback error, String sessionData) {
		return getUserInformation(action, null, success, error, sessionData);
	}
	
	public boolean getUserInformation(String action, SuccessCallback success, ErrorCallback error, Intent data) {
		// Reads the callback URI from the "extra_session_data_uri" extra.
		String sessionData = data.getStringExtra("extra_session_data_uri");
		return getUserInformation(action, null, success, error, sessionData);
	}
	
	
	public boolean getUserInformation(String action, Map<String, String> params, SuccessCallback success, ErrorCallback error) {
		// The callbacks are claimed before any shared field is written, so a rejected call leaves
		// the running request's action and params untouched.
		if (setRequestCallbacks(success, error) == false) {
			return false;
		}

		mSessionRequestAction = action;

		mSessionRequestParams.clear();
		if (params != null) {
			mSessionRequestParams.putAll(params);
		}
		
		startLoginProcess();

		return true;
	}
	
	public boolean getUserInformation(String action, Map<String, String> params, SuccessCallback success, ErrorCallback error, String sessionData) {
		if (setRequestCallbacks(success, error) == false) {
			return false;
		}
		
		// A rejected callback URI is reported as ERROR_SECURITY, which also frees the callbacks,
		// and the method still returns true because the request was accepted. The URI's state must
		// match the one from the latest getLoginUri call; another refreshSessionKeys call in
		// between makes it fail.
		try {
			applySessionData(sessionData);
		} catch (SecurityException e) {
			e.printStackTrace();
			sendErrorCallback(ERROR_SECURITY, null);
			return true;
		}
		
		mSessionRequestAction = action;
		
		mSessionRequestParams.clear();
		if (params != null) {
			mSessionRequestParams.putAll(params);
		}
		
		startValidationProcess();
		
		return true;
	}
	

	public boolean getUserInformation(String action, Map<String, String> params, SuccessCallback success, ErrorCallback error, Intent data) {
		String sessionData = data.getStringExtra("extra_session_data_uri");
		return getUserInformation(action, params, success, error, sessionData);
	}
	
	
	public boolean getUserInformation(MixedParamsBuilder builder, SuccessCallback success, ErrorCallback error) {
		if (setRequestCallbacks(success, error) == false) {
			return false;
		}
		
		mSessionRequestAction = ACTION_MIXED;
		// The builder's action list is copied now, and the server receives all actions as one
		// "post_params" JSON string.
		mSessionRequestActions = builder.getActions();
		
		mSessionRequestParams.clear();
		mSessionRequestParams.put("post_params", builder.build());

		startLoginProcess();
		
		return true;
	}
	
	public boolean getUserInformation(MixedParamsBuilder builder, SuccessCallback success, ErrorCallback error, Intent data) {
		String sessionData = data.getStringExtra("extra_session_data_uri");
		return getUserInformation(builder, success, error, sessionData);
	}
	
	
	public boolean getUserInformation(MixedParamsBuilder builder, SuccessCallback success, ErrorCallback error, String sessionData) {
		if (setRequestCallbacks(success, error) == false) {
			return false;
		}
		
		try {
			applySessionData(sessionData);
		} catch (SecurityException e) {
			e.printStackTrace();
			sendErrorCallback(ERROR_SECURITY, null);
			return true;
		}
		
		mSessionRequestAction = ACTION_MIXED;
		mSessionRequestActions = builder.getActions();
		
		mSessionRequestParams.clear();
		mSessionRequestParams.put("post_params", builder.build());
		
		startValidationProcess();
		
		return true;
	}
	

	/////////////////////////////////////////////////////////////////////////////
	// 
	//  ログインUIの起動
	//
	
	
	public String getLoginUri() {
		// Each call makes a fresh state and nonce and overwrites the previous pair. Only the URI
		// from the most recent call can pass the state check in applySessionData.
		refreshSessionKeys();
		
		Uri uri = generateAuthorizationUri(
				"YOUR_CLIENT_ID",
				REQUEST_ID_TOKEN_TOKEN,
				"https://localhost/Oauth/003/callback.php",
				APIParams.OPENID_NIFTY_ACCESS_SCOPE,
				mSessionState,
				mSessionNonce
		);
		
		return uri.toString();
	}
	
	public void opneLoginActivity( Activity activity ){
		OpenIDActivity.startLoginActivity(activity, getLoginUri());
	}
	
	public void openLoginActivity( Fragment fragment ){
		OpenIDActivity.startLoginActivity(fragment, getLoginUri());
	}
	
	/**
	 * Of these four launchers, only the Fragment variant with a request code also resets the app
	 * session id.
	 */
	public void opneLoginActivity( Activity activity, int requestCode ){
		OpenIDActivity.startLoginActivity(activity, getLoginUri(), requestCode);
	}
	
	public void openLoginActivity( Fragment fragment, int requestCode ){
		updateAppSessionID();
		OpenIDActivity.startLoginActivity(fragment, getLoginUri(), requestCode);
	}
	
	
	/**
	 * Drops both callbacks without calling either one; a callback that has already been posted to
	 * the handler still runs. A cancelled Volley request delivers no response.
	 */
	public void cancel() {
		if (mRunningProcess != null) {
			mHandler.removeCallbacks(mRunningProcess);
			mRunningProcess = null;
		}
		if (mLoginWebView != null) {
			mLoginWebView.stopLoading();
		}
		if (mVolleyRequest != null) {
			mVolleyRequest.cancel();
			mVolleyRequest = null;
		}
		mRequestCallback = null;
		mRequestErrorCallback = null;
	}
	
	/**
	 * The URI must begin with the registered callback URI, and the tokens are read from its
	 * fragment. For example
	 * "...callback.php#access_token=a&token_type=Bearer&id_token=x&expires_in=3600&state=S" passes
	 * when S equals mSessionState, while expires_in=-1 or state missing throws SecurityException.
	 * The nonce is not checked here; it is sent to the validation endpoint.
	 */
	private void applySessionData(String responseURI) {
		
		if (responseURI.indexOf("https://localhost/Oauth/003/callback.php") != 0) {
			throw new SecurityException("リダイレクトに指定されたURIが異なります！");
		}
		

		String query = Uri.parse(responseURI).getFragment();

		Map<String, String> map = UriUtil.decodeParameters(query);
		String accessToken = map.get("access_token");
		String tokenType = map.get("token_type");
		String idToken = map.get("id_token");
		String expires = map.get("expires_in");

		String state = map.get("state");

		if (state == null || !state.equals(mSessionState)) {
			throw new SecurityException("アクセス時と戻り値のリクエストコードが異なります！");
		}
		if (accessToken == null || accessToken.length() <= 0) {
			throw new SecurityException("不正なデータを受け取りました！");
		}
		if (tokenType == null || tokenType.length() <= 0) {
			throw new SecurityException("不正なデータを受け取りました！");
		}
		if (idToken == null || idToken.length() <= 0) {
			throw new SecurityException("不正なデータを受け取りました！");
		}
		if (expires == null || !expires.matches("^[0-9]+$")) {
			throw new SecurityException("不正なデータを受け取りました！");
		}
		
		// Fields are assigned only after every check passes, so a rejected URI leaves the previous
		// tokens in place.
		mSessionAccessToken = accessToken;
		mSessionTokenType = tokenType;
		mSessionIdToken = idToken;

		DebugLog.d("error", "リダイレクトでアクセストークンを受け取りました");
		
	}
	
	
	/////////////////////////////////////////////////////////////////////////////
	// 
	//  ログイン処理
	//
	

	private void startLoginProcess() {

		// Starts a headless login with fresh state and nonce, at hop count 0.
		refreshSessionKeys();
		
		Uri uri = generateAuthorizationUri(
				"YOUR_CLIENT_ID",
				REQUEST_ID_TOKEN_TOKEN,
				"https://localhost/Oauth/003/callback.php",
				APIParams.OPENID_NIFTY_ACCESS_SCOPE,
				mSessionState,
				mSessionNonce
		);
		
		recursiveLoginProcess(0, uri.toString());
	}
	

	/**
	 * Each hop is a HEAD request with automatic redirects turned off, and redirects reach
	 * onRedirectUrl. An answer without a redirect means the server wants user interaction and is
	 * reported as ERROR_NEED_LOGIN; a network failure is reported as ERROR_NETWORK_VOLLEY.
	 */
	private void recursiveLoginProcess(int count, final String url) {
		DebugLog.v("OpenIDProvider2", "ログイン遷移："+url);
		DebugLog.d("ログイン処理","リダイレクト処理");
		DebugLog.d("ログイン処理","url="+url);
		StringRequest request = new StringRequest(Request.Method.HEAD, url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				DebugLog.d("ログイン処理","リダイレクトレスポンス取得");

				sendErrorCallback(ERROR_NEED_LOGIN, null);
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.d("ログイン処理","リダイレクトレスポンス取得");

				sendErrorCallback(ERROR_NETWORK_VOLLEY, error);
			}
			
		}) {
			
			// Hop count for this request, passed on to the next hop.
			private int mCount = count;
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Sends the WebView cookie jar's cookies for this URL, so the server sees the same
				// session that a WebView login set up.
				String cookies = CookieManager.getInstance().getCookie(url);
				if (cookies != null) {
					Map<String, String> map = super.getHeaders();
					Map<String, String> sent = new HashMap<String, String>();
					if (map != null) {
						sent.putAll(map);
					}
					sent.put("Cookie", cookies);
					DebugLog.d(TAG, "Login API: sent Cookie");
					return sent;
				} else {
					return super.getHeaders();
				}
			}
			
			@Override
			public void onReceiveCookies(List<String> cookies) {
				super.onReceiveCookies(cookies);
				
				CookieManager manager = CookieManager.getInstance();
				for (String cookie : cookies) {
					manager.setCookie(url, cookie);
				}
				CookieSyncManager.getInstance().sync();
				
				DebugLog.d(TAG, "Login API: cookie URL: "+url);
				DebugLog.d(TAG, "Login API: saved cookie(s): "+cookies.size());
			}
			
			@Override
			public void onRedirectUrl(String redirectUrl, int statusCode, List<Header> headers) {
				super.onRedirectUrl(redirectUrl, statusCode, headers);
				
				// Inside the request class this resolves to the request's own cancel, not the
				// provider's, so the callbacks stay claimed while the hop stops delivering.
				cancel();

				if (redirectUrl != null && redirectUrl.indexOf("/") == 0) {
					Uri srcUri = Uri.parse(url);
					redirectUrl = srcUri.getScheme()+"://"+srcUri.getAuthority()+redirectUrl;
				}
				
				if (redirectUrl != null) {
					// A space cannot appear in a URL, so it becomes "+", its form encoding; for
					// example "scope=openid profile" becomes "scope=openid+profile".
					redirectUrl = redirectUrl.replaceAll(" ", "+");
				}
				
				// Any target that does not start with the callback URI counts as one more hop.
				if (redirectUrl == null || redirectUrl.indexOf("https://localhost/Oauth/003/callback.php") != 0) {
					if (++mCount >= MAX_FOLLOW_REDIRECT) {
						sendErrorCallback(ERROR_NETWORK_TOO_REDIRECT, null);
					} else {
						recursiveLoginProcess(mCount, redirectUrl);
					}
				} else {
					
					// Once the callback is reached, its fragment supplies the tokens, and a bad
					// fragment ends the request with ERROR_SECURITY.
					try {
						applySessionData(redirectUrl);
					} catch (SecurityException e) {
						e.printStackTrace();
						sendErrorCallback(ERROR_SECURITY, null);
						return;
					}

					startValidationProcess();
				}
			}
			
			@Override
			public boolean isFollowRedirects() {
				return false;
			}
		};
		
		mRequestQueue.add(request);
		mVolleyRequest = request;
		// No retries, so each hop is sent once and a failure is reported once.
		request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
	}

	/////////////////////////////////////////////////////////////////////////////
	// 
	//  ログイン処理
	//
	
	private void startValidationProcess() {
		
		// Sends a GET to the validate URI carrying the client id, ID token, access token and
		// nonce. The JSON reply goes to validation_onResponse, and any Volley failure becomes
		// ERROR_NETWORK_VOLLEY.
		DebugLog.d("ログイン処理","トークン検証");
		
		final Uri uri = generateValidateUri(
				"YOUR_CLIENT_ID",
				mSessionIdToken,
				mSessionAccessToken,
				mSessionNonce
		);
		
	
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				DebugLog.d("ログイン処理","トークンレスポンス取得");
				// Cleared before handling because this request is done; the next step stores its
				// own request.
				mVolleyRequest = null;
				
				validation_onResponse(response);
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mVolleyRequest = null;
				
				volley_onErrorResponse(error);
			}
			
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				String cookies = CookieManager.getInstance().getCookie(uri.toString());
				if (cookies != null) {
					Map<String, String> map = super.getHeaders();
					Map<String, String> sent = new HashMap<String, String>();
					if (map != null) {
						sent.putAll(map);
					}
					sent.put("Cookie", cookies);
					DebugLog.d(TAG, "Validation API: sent Cookie");
					return sent;
				} else {
					return super.getHeaders();
				}
			}
			
			@Override
			public void onReceiveCookies(List<String> cookies) {
				super.onReceiveCookies(cookies);
				
				CookieManager manager = CookieManager.getInstance();
				for (String cookie : cookies) {
					manager.setCookie(uri.toString(), cookie);
				}
				CookieSyncManager.getInstance().sync();
				
				DebugLog.d(TAG, "Validation API: cookie URL: "+uri.toString());
				DebugLog.d(TAG, "Validation API: saved cookie(s): "+cookies.size());
			}
		};
		
		mRequestQueue.add(jsonRequest);
		mVolleyRequest = jsonRequest;
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
		
	}

	protected void validation_onResponse(JSONObject response) {
		// A reply with an "error" key ends the request with the mapped code.
		int errorCode = checkErrorResponse(response);
		
		if (errorCode != 0) {
			sendErrorCallback(errorCode, null);
			return;
		}
		
		String sub;
		// iss, sub, aud, iat and exp must all be present, and getString turns numeric values into
		// strings; only sub is used afterwards.
		try {
			response.getString("iss");
			sub = response.getString("sub");
			response.getString("aud");
			response.getString("iat");
			response.getString("exp");
		} catch (JSONException e) {
			sendErrorCallback(ERROR_VALIDATION_UNKONEN, null);
			return;
		}
		
		// With a stored user, sub must equal its id or the request ends with
		// ERROR_CLIENT_DIFFERENT_USER. With no stored user, any subject passes.
		if (mCurrentLoginUser != null) {
			DebugLog.d("IDチェック", "AccountProvider.mSessionRequestAction="+mSessionRequestAction);
			DebugLog.d("IDチェック", "AccountProvider.mCurrentLoginUser="+mCurrentLoginUser);
			DebugLog.d("IDチェック", "sub="+sub);
			if (sub == null) {
				sendErrorCallback(ERROR_VALIDATION_UNKONEN, null);
				return;
			}
			if (!sub.equals(mCurrentLoginUser)) {
				sendErrorCallback(ERROR_CLIENT_DIFFERENT_USER, null);
				return;
			}
		}

		startGetResourcesProcess();
		
	}

	

	private void startGetResourcesProcess() {

		DebugLog.d("ログイン処理","データ取得処理");
		
		// Form params are "action" and then the request params. Because putAll runs second, a
		// caller param named "action" overrides it. The action is captured so the reply is read
		// with the action that was sent.
		final Uri uri = generateResourceUri();
		final Map<String, String> params = new HashMap<String, String>();
		final String currentAction = mSessionRequestAction;
		
		params.put("action", currentAction);
		params.putAll(mSessionRequestParams);
		
		VolleyJSONObjectRequest jsonRequest = new VolleyJSONObjectRequest(Request.Method.POST, uri.toString(), new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				mVolleyRequest = null;
				
				resources_onResponse(response, currentAction);
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.d("ログイン処理","データ取得レスポンス取得");
				mVolleyRequest = null;
				
				volley_onErrorResponse(error);
			}
			
		}) {
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = super.getHeaders();
				Map<String, String> send = new HashMap<String, String>(map);
				// The header value is the token type, a space, then the access token, for example
				// "Bearer abc".
				send.put("Authorization", mSessionTokenType+" "+mSessionAccessToken);
				
				String cookies = CookieManager.getInstance().getCookie(uri.toString());
				if (cookies != null) {
					send.put("Cookie", cookies);
					DebugLog.d(TAG, "Resources API: sent Cookie");
				}
				
				return send;
			}
			
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				return params;
			}
			
			@Override
			public void onReceiveCookies(List<String> cookies) {
				super.onReceiveCookies(cookies);
				
				CookieManager manager = CookieManager.getInstance();
				for (String cookie : cookies) {
					manager.setCookie(uri.toString(), cookie);
				}
				CookieSyncManager.getInstance().sync();
				
				DebugLog.d(TAG, "Resources API: cookie URL: "+uri.toString());
				DebugLog.d(TAG, "Resources API: saved cookie(s): "+cookies.size());
			}
		};
		
		mRequestQueue.add(jsonRequest);
		mVolleyRequest = jsonRequest;
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
	}

	/**
	 * If checking failed, the error callback has already cleared both slots, so this success post
	 * sends nothing. Cookie expiry is refreshed in both cases.
	 */
	private void resources_onResponse(JSONObject response, String requestAction) {
		Object result = resources_checkResponse(response, requestAction);
		sendSuccessCallback(result);
		
		setCookieExpires();
	}

	private Object resources_checkResponse(JSONObject response, String requestAction) {
		return resources_checkResponse(response, requestAction, false);
	}
	
	/**
	 * Returns Boolean false on any failure and null for an unknown action. With
	 * suppressSendErrorCallback true no callback is sent, which lets one bad entry of a mixed
	 * reply become false in the list without ending the request.
	 */
	private Object resources_checkResponse(JSONObject response, String requestAction, boolean suppressSendErrorCallback) {
	
		int errorCode = checkErrorResponse(response);
		if (errorCode != 0) {
			if (suppressSendErrorCallback == false) {
				sendErrorCallback(errorCode, null);
			}
			return false;
		}
		
		JSONObject json = null;
		Object result = null;
		
		
		if (requestAction.equals(ACTION_USER)) {
			try {
				json = checkResourceAPIResponse(response);
			} catch (OpenIDResourceException e) {
				e.printStackTrace();
				if (suppressSendErrorCallback == false) {
					sendErrorCallback(ERROR_SERVER_INVALID_RESPONSE, e);
				}
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				if (suppressSendErrorCallback == false) {
					sendErrorCallback(ERROR_SERVER_INVALID_RESPONSE, e);
				}
				return false;
			}
			result = UserInformationModel.createInstance(json);
		} else if (requestAction.equals(ACTION_POINT)) {
			
			// The server error code "corporation_id" gives an empty PointSummaryModel instead of a
			// failure.
			boolean dryResource = false;
			
			try {
				json = checkResourceAPIResponse(response);
			} catch (OpenIDResourceException e) {
				String resourceErrorCode = e.getErrorCode();
				if (TextUtils.isEmpty(resourceErrorCode) == false
				&& resourceErrorCode.equals("corporation_id")) {
					dryResource = true;
					DebugLog.w("AccountProvider", "ポイント情報の取得を試みましたが、企業IDのため取得できません（処理は続行します）");
				} else {
					e.printStackTrace();
					if (suppressSendErrorCallback == false) {
						sendErrorCallback(ERROR_SERVER_INVALID_RESPONSE, e);
					}
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (suppressSendErrorCallback == false) {
					sendErrorCallback(ERROR_SERVER_INVALID_RESPONSE, e);
				}
				return false;
			}
			if (dryResource) {
				result = new PointSummaryModel();
			} else {
				result = PointSummaryModel.createInstance(json);
			}
			
		} else if (requestAction.equals(ACTION_PLAN)) {
			
			try {
				json = checkResourceAPIResponse(response);
			} catch (OpenIDResourceException e) {
				e.printStackTrace();
				if (suppressSendErrorCallback == false) {
					sendErrorCallback(ERROR_SERVER_INVALID_RESPONSE, e);
				}
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				if (suppressSendErrorCallback == false) {
					sendErrorCallback(ERROR_SERVER_INVALID_RESPONSE, e);
				}
				return false;
			}
			result = PlanSummaryModel.newInstance(json);
			
		} else if (requestAction.equals(ACTION_MIXED)) {
			JSONArray arr;
			
			try {
				arr = checkResourceAPIResponseArray(response, true);
			} catch (OpenIDResourceException e) {
				e.printStackTrace();
				sendErrorCallback(ERROR_SERVER_INVALID_RESPONSE, e);
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				sendErrorCallback(ERROR_SERVER_INVALID_RESPONSE, e);
				return false;
			}
			
			int count = arr.length();
			if (mSessionRequestActions == null || count != mSessionRequestActions.size()) {
				sendErrorCallback(ERROR_SERVER_INVALID_RESPONSE, new OpenIDResourceException("サーバーレスポンスが正しくありません。"));
				return false;
			}
			
			ArrayList<Object> list = new ArrayList<Object>(count);
			result = list;
			
			for (int i=0; i<count; i++) {
				try {
					json = arr.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					sendErrorCallback(ERROR_SERVER_INVALID_RESPONSE, e);
					return false;
				}
				Object subResult = resources_checkResponse(json, mSessionRequestActions.get(i), true);
				
				list.add(subResult);
			}
			
		}
		return result;
	}

	
	private void volley_onErrorResponse(VolleyError error) {
		sendErrorCallback(ERROR_NETWORK_VOLLEY, error);
	}

	
	/**
	 * Returns false when either slot is taken. When both arguments are null the slots stay empty,
	 * so such a request does not block later ones.
	 */
	private boolean setRequestCallbacks(SuccessCallback success, ErrorCallback error) {
		if (mRequestCallback != null
		|| mRequestErrorCallback != null) {
			return false;
		}
		mRequestCallback = success;
		mRequestErrorCallback = error;
		return true;
	}
	
	private void sendSuccessCallback(final Object result) {
		// Both slots are cleared before posting, so onSucceed may start a new request; delivery
		// always goes through the handler's looper.
		final SuccessCallback callback = mRequestCallback;
		mRequestCallback = null;
		mRequestErrorCallback = null;
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSucceed(result);
				}
			});
		}
	}
	
	private void sendErrorCallback(final int errorCode, final Object errorObject) {
		// As with success, both slots are freed before the post, so onError may start a new
		// request.
		final ErrorCallback callback = mRequestErrorCallback;
		mRequestCallback = null;
		mRequestErrorCallback = null;
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onError(errorCode, errorObject);
				}
			});
		}
	}

	
	/**
	 * Returns 0 when there is no "error" key, because getString throws and is caught. Known
	 * strings map to specific codes and anything else maps to ERROR_VALIDATION_UNKONEN; for
	 * example {"error":"invalid_nonce"} gives 0x00020014.
	 */
	protected int checkErrorResponse(JSONObject response) {
		String errorCode = null;
		try {
			
			// JSONの解析処理
			errorCode = response.getString("error");
			
		} catch (JSONException e) {
			
			// エラーコード部分のキー取得に失敗、エラーのレスポンスでは無い
			// -> 正常レスポンスとして処理続行
			// （エラー判定は"status"キーで行われる）
			
		}
		
		// エラーコードが決定できた場合
		if (errorCode != null) {
			
			int errorStatus = ERROR_VALIDATION_UNKONEN;
			
			// エラーコードが見つかったが、エラーの種類は分からなかった場合
			if (errorCode.equals("invalid_token")) {
				errorStatus = ERROR_VALIDATION_INVALID_TOKEN;
			} else if (errorCode.equals("invalid_request")) {
				errorStatus = ERROR_VALIDATION_INVALID_REQUEST;
			} else if (errorCode.equals("invalid_access_token")) {
				errorStatus = ERROR_VALIDATION_INVALID_ACCESS_TOKEN;
			} else if (errorCode.equals("invalid_nonce")) {
				errorStatus = ERROR_VALIDATION_INVALID_NONCE;
			} else if (errorCode.equals("over_max_connection")) {
				errorStatus = ERROR_VALIDATION_CONGESTION;
			}
			
			return errorStatus;
		}
		return 0;
	}
	
	/**
	 * Both "status" and an object "result" are required, otherwise a JSONException escapes. "OK"
	 * returns result. "NG" throws with error_code and an empty message, or with a null code and a
	 * generic message when error_code is missing. Any other status throws.
	 */
	protected JSONObject checkResourceAPIResponse(JSONObject response) throws OpenIDResourceException, JSONException {
		
		// JSONの解析処理
		String status = response.getString("status");
		JSONObject result = response.getJSONObject("result"); // ここで例外が発生した場合は解析失敗
		
		if (status == null) {
			throw new OpenIDResourceException("ステータスコードがありません");
		} else if (status.equals("NG")) {
			
			String errorCode = null;
			String errorMessage = null;
			
			try {
				errorCode = result.getString("error_code");
				errorMessage = "";
			} catch (JSONException e) {
				errorMessage = "不明なエラーが発生しました";
			}
			
			throw new OpenIDResourceException(errorCode, errorMessage);
			
		} else if (status.equals("OK")) {
			return result;
		} else {
			throw new OpenIDResourceException("レスポンスに異常があります！");
		}
		
	}

	/**
	 * Unlike checkResourceAPIResponse, an "NG" reply that has both error_code and error_message is
	 * returned for the caller to inspect. If either is missing, it throws with a null code.
	 */
	protected JSONObject checkResourceJsonStyleResponse(JSONObject response) throws OpenIDResourceException, JSONException {
		
		// JSONの解析処理
		String status = response.getString("status");
		JSONObject result = response.getJSONObject("result"); // ここで例外が発生した場合は解析失敗
		
		if (status == null) {
			throw new OpenIDResourceException("ステータスコードがありません");
		} else if (status.equals("NG")) {
			
			try {
				result.getString("error_code");
				result.getString("error_message");
			} catch (JSONException e) {
				throw new OpenIDResourceException(null, "不明なエラーが発生しました");
			}
			
			return result;
		} else if (status.equals("OK")) {
			return result;
		} else {
			throw new OpenIDResourceException("レスポンスに異常があります！");
		}
	}

	/**
	 * Only "status" is needed for "OK"; "result" is read only for "NG", whose code and message go
	 * into the exception.
	 */
	protected void checkMailConfirmResourceAPIResponse(JSONObject response) throws OpenIDResourceException, JSONException {
		
		// JSONの解析処理
		String status = response.getString("status");
		
		if (status == null) {
			throw new OpenIDResourceException("ステータスコードがありません");
		} else if (status.equals("NG")) {
			
			JSONObject result = response.getJSONObject("result"); // ここで例外が発生した場合は解析失敗
			
			String errorCode = null;
			String errorMessage = "不明なエラーが発生しました";
			
			try {
				errorCode = result.getString("error_code");
				errorMessage = result.getString("error_message");
			} catch (JSONException e) {
				errorCode = null;
			}
			
			throw new OpenIDResourceException(errorCode, errorMessage);
			
		} else if (status.equals("OK")) {
			return;
		} else {
			throw new OpenIDResourceException("レスポンスに異常があります！");
		}
	}
	
	/**
	 * When suppressOtherError is true, any status is accepted as long as result is an array. If
	 * result is not an array, an "NG" reply with error_code "authentication_error" throws
	 * OpenIDResourceException, and everything else rethrows the original JSONException. Otherwise
	 * the usual status handling applies, with "" as the default code.
	 */
	protected JSONArray checkResourceAPIResponseArray(JSONObject response, boolean suppressOtherError) throws OpenIDResourceException, JSONException {
		
		// JSONの解析処理
		String status = response.getString("status");
		
		if (status == null) {
			throw new OpenIDResourceException("ステータスコードがありません");
		} else if (suppressOtherError) {
			try {
				return response.getJSONArray("result"); // ここで例外が発生した場合は解析失敗
			} catch (JSONException e) {
				
				if (status.equals("NG")) {
					try {
						JSONObject result = response.getJSONObject("result");
						String errorCode = result.getString("error_code");
						String errorMessage = result.getString("error_message");
						
						if (errorCode != null && errorCode.equals("authentication_error")) {
							throw new OpenIDResourceException(errorCode, errorMessage);
						}
					} catch (JSONException e2) {
						throw e;
					}
				}
				
				throw e;
			}
		} else if (status.equals("NG")) {
			
			JSONObject result = response.getJSONObject("result"); // ここで例外が発生した場合は解析失敗
			
			String errorCode = "";
			String errorMessage = "不明なエラーが発生しました";
			
			try {
				errorCode = result.getString("error_code");
				errorMessage = result.getString("error_message");
			} catch (JSONException e) {
				errorCode = "";
			}
			
			throw new OpenIDResourceException(errorCode, errorMessage);
			
		} else if (status.equals("OK")) {
			return response.getJSONArray("result");
		} else {
			throw new OpenIDResourceException("レスポンスに異常があります！");
		}
		
	}
	
	protected JSONArray checkResourceAPIResponseArray(JSONObject response) throws OpenIDResourceException, JSONException {
		return checkResourceAPIResponseArray(response, false);
	}
	
	
	private void refreshSessionKeys() {
		// 64 hex characters each, made from 32 random bytes.
		mSessionState = generateRandomString(64);
		mSessionNonce = generateRandomString(64);
	}

	
	/**
	 * Client id, response type and redirect URI are required. Scope entries are joined with
	 * spaces. Params are added in the order response_type, client_id, redirect_uri, scope, state,
	 * nonce, and state or nonce is left out when null.
	 */
	public static Uri generateAuthorizationUri(
			String clientID,
			String responseType,
			String redirectUrl,
			String[] scope,
			String state,
			String nonce
	       )
	{
		
		if (clientID == null || clientID.length() == 0) {
			throw new IllegalArgumentException( "clientIDは指定が必須です" );
		}
		if (responseType == null || responseType.length() == 0) {
			throw new IllegalArgumentException( "responseTypeは指定が必須です" );
		}
		if (redirectUrl == null || redirectUrl.length() == 0) {
			throw new IllegalArgumentException( "redirectUrlは指定が必須です" );
		}
		
		ArrayList<UriUtil.UriParam> args = new ArrayList<UriUtil.UriParam>();
		args.add(new UriUtil.UriParam("response_type",responseType));
		args.add(new UriUtil.UriParam("client_id",clientID));
		args.add(new UriUtil.UriParam("redirect_uri",redirectUrl));
		args.add(new UriUtil.UriParam("scope",StringUtil.join(scope, " ")));
		if (state != null) {
			args.add(new UriUtil.UriParam("state",state));
		}
		if (nonce != null) {
			args.add(new UriUtil.UriParam("nonce",nonce));
		}
		
		return UriUtil.createUri(APIParams.OPENID_NIFTY_LOGIN_URL, args);
	}
	
	public static Uri generateValidateUri(
			String clientID,
			String idToken,
			String AccessToken,
			String nonce
	       )
	{
		
		// Only the client id is checked; the tokens and nonce are passed on as given.
		if (clientID == null || clientID.length() == 0) {
			throw new IllegalArgumentException( "clientIDは指定が必須です" );
		}
		
		ArrayList<UriUtil.UriParam> args = new ArrayList<UriUtil.UriParam>();
		args.add(new UriUtil.UriParam("client_id",clientID));
		args.add(new UriUtil.UriParam("id_token",idToken));
		args.add(new UriUtil.UriParam("access_token",AccessToken));
		args.add(new UriUtil.UriParam("nonce",nonce));
		
		return UriUtil.createUri(APIParams.OPENID_NIFTY_VALIDATE_TOKEN_URL, args);
	}


	public static Uri generateResourceUri() {
		return Uri.parse(APIParams.OPENID_NIFTY_RESOURCE_URL);
	}
	
	
	private static SecureRandom sSecureRandomSHA1 = null;
	private static Object sSecureRandomSHA1Lock = new Object();
	
	public static String generateRandomString( int length ) {
		// Uses ceil(length / 2) bytes, two hex digits each, then cuts the text to length; for
		// example length 5 uses 3 bytes, gives 6 digits and keeps 5.
		int bytesLength = length / 2;
		if (length % 2 != 0) {
			bytesLength += 1;
		}
		
		byte[] bytes;
		
		// The lock guards both the lazy creation and every use of the shared generator.
		synchronized (sSecureRandomSHA1Lock) {
			if (sSecureRandomSHA1 == null) {
				try {
					sSecureRandomSHA1 = SecureRandom.getInstance("SHA1PRNG");
				} catch (NoSuchAlgorithmException e) {
					throw new SecurityException("セキュア文字列生成インスタンスの作成に失敗しました");
				}
			}
			bytes = sSecureRandomSHA1.generateSeed(bytesLength);
		}
		
		StringBuilder builder = new StringBuilder();
		for (byte val : bytes) {
			// The mask undoes sign extension, so byte -1 (0xFF) gives upper 15 and lower 15,
			// written as "ff".
			int upper = (val >> 4) & 0x0F;
			int lower = val & 0x0F;
			builder.append( Character.forDigit(upper, 16) );
			builder.append( Character.forDigit(lower, 16) );
		}
		builder.setLength(length);
		return builder.toString();
	}
	
	
	/**
	 * Nothing happens unless the login URL has an "auth_psession" cookie. That cookie is rewritten
	 * to expire in 14 days, "at" is rewritten without expiry at two paths, and "auth_probe" is
	 * rewritten to expire in 3650 days. All of them are secure and HttpOnly, with the login URL's
	 * host as the domain.
	 */
	private void setCookieExpires() {
		CookieManager cookieManager = CookieManager.getInstance();
		String url1 = APIParams.OPENID_NIFTY_LOGIN_URL;
		String url2 = APIParams.OPENID_NIFTY_USER_LOGIN_URL;
		String domain = Uri.parse(url1).getHost();
		HashMap<String, String> map1 = getLoginCookies(url1);
		HashMap<String, String> map2 = getLoginCookies(url2);
		
		final String authPSession = "auth_psession";
		if (map1.containsKey(authPSession) == false) {
			return;
		} else if (map1.containsKey(authPSession)) {
			DebugLog.d(TAG, "refresh cookie: "+authPSession);
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Calendar is lenient, so the day overflows into the next month; for example day 25
			// plus 14 lands on day 8 of the following month.
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)+14);
			
			cookieManager.setCookie(url1, makeSetCookieString(authPSession, map1.get(authPSession), cal, "/", domain, true, true));
		}
		
		final String at = "at";
		if (map1.containsKey(at)) {
			DebugLog.d(TAG, "refresh cookie: "+at);
			
			cookieManager.setCookie(url1, makeSetCookieString(at, map1.get(at), null, "/Oauth-middle/", domain, true, true));
		}
		if (map2.containsKey(at)) {
			DebugLog.d(TAG, "refresh cookie: "+at);
			
			cookieManager.setCookie(url2, makeSetCookieString(at, map2.get(at), null, "/pub/", domain, true, true));
		}
		
		final String authProbe = "auth_probe";
		if (map1.containsKey(authProbe)) {
			DebugLog.d(TAG, "refresh cookie: "+authProbe);
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)+3650);
			
			cookieManager.setCookie(url1, makeSetCookieString(authProbe, map1.get(authProbe), cal, "/", domain, true, true));
		}
	}
	
	
	/**
	 * Gives for example "at=v; path=/pub/; domain=<host>; secure; HttpOnly", and adds an expires
	 * part only when a Calendar is given. Name and value are URL-encoded to match the decoding in
	 * getLoginCookies; an encoding failure returns null.
	 */
	private String makeSetCookieString(String name, String value, Calendar expires, String path, String domain, boolean secure, boolean httpOnly) {
		ArrayList<String> list = new ArrayList<String>();
		
		try {
			name = URLEncoder.encode(name, "utf-8");
			value = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		list.add(name+"="+value);
		if (expires != null) {
			// Locale.UK keeps day and month names in English whatever the device locale is.
			SimpleDateFormat format = new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:ss z", Locale.UK);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			list.add("expires="+format.format(expires.getTime()));
		}
		if (path != null) {
			list.add("path="+path);
		}
		if (domain != null) {
			list.add("domain="+domain);
		}
		if (secure) {
			list.add("secure");
		}
		if (httpOnly) {
			list.add("HttpOnly");
		}
		
		StringBuilder builder = new StringBuilder();
		for (String element : list) {
			if (builder.length() > 0) {
				builder.append("; ");
			}
			builder.append(element);
		}
		
		String ret = builder.toString();
		DebugLog.d(TAG, "make cookie string: "+name);
		return ret;
	}
	
	
	/**
	 * Parses a "a=1; b=2" cookie string into a map, URL-decoding both keys and values. A value
	 * keeps any "=" after the first. Entries without "=" are skipped. A null cookie string gives
	 * an empty map.
	 */
	private HashMap<String, String> getLoginCookies(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		CookieManager manager= CookieManager.getInstance();
		String orign = manager.getCookie(url);
		// Cookieが無い場合はnullが返る
		if (orign == null) {
			return map;
		}
		String split[] = orign.split("; ");
		for (String cookie : split) {
			String splitCookie[] = cookie.split("=", 2);
			if (splitCookie.length >= 2) {
				try {
					String key = URLDecoder.decode(splitCookie[0], "utf-8");
					String val = URLDecoder.decode(splitCookie[1], "utf-8");
					map.put(key, val);
				} catch (UnsupportedEncodingException e) {
					// A cookie that fails to decode is skipped, and the rest are still parsed.
					e.printStackTrace();
				}
			}
		}
		return map;
	}
	
}
