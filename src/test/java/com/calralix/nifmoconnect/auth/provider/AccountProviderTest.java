package com.calralix.nifmoconnect.auth.provider;

import android.net.Uri;
import android.os.Parcel;
import android.webkit.CookieManager;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.SsoTestSupport;
import com.calralix.nifmoconnect.auth.APIParams;
import com.calralix.nifmoconnect.auth.model.PlanSummaryModel;
import com.calralix.nifmoconnect.auth.model.PointSummaryModel;
import com.calralix.nifmoconnect.auth.model.UserInformationModel;
import com.calralix.nifmoconnect.stubs.sso.SsoStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The provider's rules under the login: the callback URL's checks, the mapping of the servers'
 * errors to codes, and the mixed request's answer order.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProviderTest {

    private AccountProvider mProvider;
    private SsoStandIn mSso;
    private Integer mErrorCode;
    private Object mData;
    private boolean mDone;

    private final AccountProvider.SuccessCallback mSuccess = new AccountProvider.SuccessCallback() {
        @Override
        public void onSucceed(Object data) {
            mData = data;
            mDone = true;
        }
    };
    private final AccountProvider.ErrorCallback mError = new AccountProvider.ErrorCallback() {
        @Override
        public void onError(int errorCode, Object errorData) {
            mErrorCode = errorCode;
            mData = errorData;
            mDone = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        mProvider = AccountProvider.getSharedInstance(AppTestSupport.freshApp());
        mSso = SsoStandIn.start(443);
    }

    @After
    public void tearDown() {
        mSso.stop();
    }

    @Test
    public void callbackUriChecksRefuseBadTokens() throws Exception {
        String state = Uri.parse(mProvider.getLoginUri()).getQueryParameter("state");
        String fields = "access_token=a&token_type=Bearer&id_token=i&expires_in=3600&state=" + state;
        String callback = APIParams.OPENID_NIFTY_REDIRECT_URI + "#";
        String[] refused = {"https://other.example/Oauth/003/callback.php#" + fields,
                callback + fields.replace("state=" + state, "state=0"),
                callback + fields.replace("access_token=a&", ""),
                callback + fields.replace("token_type=Bearer&", ""),
                callback + fields.replace("id_token=i&", ""),
                callback + fields.replace("expires_in=3600", "expires_in=1h")};
        for (String uri : refused) {
            assertEquals(uri, AccountProvider.ERROR_SECURITY, (int) request(uri));
        }
        // the same fields well formed pass on to the validation, which knows no such token
        assertEquals(AccountProvider.ERROR_VALIDATION_INVALID_TOKEN, (int) request(callback + fields));
    }

    @Test
    public void validationErrorsMapToCodes() throws Exception {
        String cookie = SsoTestSupport.sessionCookie("member", "member-pass");
        String callback = SsoTestSupport.callbackUri(mProvider.getLoginUri(), cookie);
        assertEquals(AccountProvider.ERROR_VALIDATION_INVALID_ACCESS_TOKEN,
                (int) request(callback.replaceFirst("access_token=[0-9a-f]+", "access_token=0")));

        // tokens issued for another nonce than the provider's
        callback = SsoTestSupport.callbackUri(mProvider.getLoginUri().replaceFirst("nonce=[0-9a-f]+", "nonce=0"), cookie);
        assertEquals(AccountProvider.ERROR_VALIDATION_INVALID_NONCE, (int) request(callback));

        // the token's subject is not the stored user
        mProvider.setCurrentUser(new UserInformationModel("鈴木 一郎", "CT0000000003", "CON00003"));
        assertEquals(AccountProvider.ERROR_CLIENT_DIFFERENT_USER,
                (int) request(SsoTestSupport.callbackUri(mProvider.getLoginUri(), cookie)));
    }

    @Test
    public void mixedAnswersFollowRequestOrder() throws Exception {
        SsoTestSupport.setLoginCookie("member", "member-pass");
        List<?> list = (List<?>) mixed();
        assertEquals(1200, ((PointSummaryModel) list.get(0)).getTotalPoint());
        assertEquals(3, ((PlanSummaryModel) list.get(1)).getDataPlanCode());

        // a corporate ID's point item is an empty model, not a failure
        SsoTestSupport.setLoginCookie("limited", "limited-pass");
        list = (List<?>) mixed();
        assertTrue(((PointSummaryModel) list.get(0)).isCorporate());
        assertEquals(7, ((PlanSummaryModel) list.get(1)).getDataPlanCode());

        // a non-member's NG answer fails the whole request with its code
        SsoTestSupport.setLoginCookie("nonmember", "nonmember-pass");
        mixed();
        assertEquals(AccountProvider.ERROR_SERVER_INVALID_RESPONSE, (int) mErrorCode);
        assertEquals("authentication_error", ((OpenIDResourceException) mData).getErrorCode());
    }

    /**
     * A congested plan's error survives a Parcel, and the login cookies that the provider writes
     * back after the answer keep a value with "=" in it whole.
     */
    @Test
    public void mixedAnswerKeepsPlanErrorAndCookieValues() throws Exception {
        SsoTestSupport.setLoginCookie("congested", "congested-pass");
        CookieManager.getInstance().setCookie(APIParams.OPENID_NIFTY_LOGIN_URL, "auth_probe=cHJvYmU=; path=/");
        PlanSummaryModel plan = (PlanSummaryModel) ((List<?>) mixed()).get(1);
        assertTrue(URLDecoder.decode(CookieManager.getInstance().getCookie(APIParams.OPENID_NIFTY_LOGIN_URL), "utf-8")
                .contains("auth_probe=cHJvYmU="));

        Parcel parcel = Parcel.obtain();
        plan.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(131094, PlanSummaryModel.CREATOR.createFromParcel(parcel).getTrafficDataErrorCode());
        parcel.recycle();
    }

    /** Sends the callback URL as OpenIDActivity's result and returns the error code (null: success). */
    private Integer request(String callbackUri) throws Exception {
        mErrorCode = null;
        assertTrue(mProvider.getUserInformation(AccountProvider.ACTION_USER, mSuccess, mError, callbackUri));
        return await();
    }

    /** The silent login with a mixed request of point then status; returns the success data. */
    private Object mixed() throws Exception {
        mErrorCode = null;
        assertTrue(mProvider.getUserInformation(new AccountProvider.MixedParamsBuilder()
                .putRequest(AccountProvider.ACTION_POINT).putRequest(AccountProvider.ACTION_PLAN), mSuccess, mError));
        await();
        return mData;
    }

    private Integer await() throws Exception {
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mDone;
            }
        }, 10000);
        mDone = false;
        return mErrorCode;
    }
}
