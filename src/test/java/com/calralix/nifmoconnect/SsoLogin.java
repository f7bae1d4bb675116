package com.calralix.nifmoconnect;

import android.app.Application;

import com.calralix.nifmoconnect.auth.model.UserInformationModel;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;

import java.util.concurrent.Callable;

/**
 * A logged-in user as the app makes one, against the sign-in stand-in (which the test starts):
 * the provider's login form sets the session cookie, the app's silent cookie login fetches the
 * user, and the user is kept as LoginActivityBase keeps it (setCurrentUser).
 */
public final class SsoLogin {

    private SsoLogin() {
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
}
