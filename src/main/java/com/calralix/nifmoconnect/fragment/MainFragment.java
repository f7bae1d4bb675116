/*
 * Runs the home screen: for a signed-in user it loads points and plan status from the account
 * provider, then news and plan information from the mBaaS backend, and draws traffic figures,
 * coupon balances and the three newest news items, or else a sign-in panel or an error panel. Two
 * flags, mIsLoadingOpenId and mIsLoadingMBaaS, track the two loading stages. The account stage
 * ends by starting the mBaaS stage, whose callbacks redraw through refreshLayout. onPause cancels
 * requests, and onResume restarts any stage whose flag is still set. Account results are cached
 * with an expiry, and dialog answers return through onActivityResult.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nifcloud.mbaas.core.NCMBException;
import com.calralix.nifmoconnect.App;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.activity.LoginActivity;
import com.calralix.nifmoconnect.activity.MainActivity;
import com.calralix.nifmoconnect.activity.MvnoUsageActivity;
import com.calralix.nifmoconnect.auth.model.DataTrafficModel;
import com.calralix.nifmoconnect.auth.model.PlanSummaryModel;
import com.calralix.nifmoconnect.auth.model.PointSummaryModel;
import com.calralix.nifmoconnect.auth.model.UserInformationModel;
import com.calralix.nifmoconnect.auth.net.NetworkCommon;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;
import com.calralix.nifmoconnect.auth.utils.CalendarUtil;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.data.AppVersionEntity;
import com.calralix.nifmoconnect.data.InformationEntity;
import com.calralix.nifmoconnect.data.PlanInformationEntity;
import com.calralix.nifmoconnect.data.SASManagerEntity;
import com.calralix.nifmoconnect.provider.AppVersionsProvider;
import com.calralix.nifmoconnect.provider.InformationMixedProvider;
import com.calralix.nifmoconnect.provider.InformationsProvider;
import com.calralix.nifmoconnect.provider.PlanInformationProvider;
import com.calralix.nifmoconnect.provider.SASManagerProvider;
import com.calralix.nifmoconnect.util.ActivityUtil;
import com.calralix.nifmoconnect.util.ComplexPreferences;
import com.calralix.nifmoconnect.util.DebugLog;
import com.calralix.nifmoconnect.util.PackageUtil;
import com.calralix.nifmoconnect.util.TrackingUtil;
import com.calralix.nifmoconnect.util.Ultilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Needs an activity whose Application is App. When the activity is a MainActivity, it is also
 * asked to update its layout and to show a push-opened news dialog after each render. Provider
 * fields are filled in onCreate and view fields in onViewCreated, before any load can run.
 */
public class MainFragment extends Fragment {

    private App app;
    private ComplexPreferences complexPreferences;
    /**
     * Request codes handed to dialogs through setTargetFragment. onActivityResult switches on
     * them, and each show method creates its dialog only when given its own code.
     */
    private final static int NETERROR_DIALOG_FRAGMENT = 1;
    private final static int UPDATE_DIALOG_FRAGMENT = 2;
    private final static int INFOMATION_DIALOG_FRAGMENT = 3;
    private final static int APP_INFO_DIALOG_FRAGMENT = 4;
    /**
     * Tag under which the loading dialog is kept in the child fragment manager; showing, finding
     * and closing all look it up by this one tag.
     */
    private final static String TAG_LOADING_DIALOG = "TAG_LOADING_DIALOG";
    /**
     * Alpha values in the 0–255 range for the refresh icon: fully opaque when enabled, dimmed
     * while a web page is loading.
     */
    private final static int ALPHA_ITEM_REFRESH_ENABLE = 255;
    private final static int ALPHA_ITEM_REFRESH_DISABLE = 150;

    private static final String TAG = "MainFragment";

    /*View*/
    private TextView mTextView_WifiName;
    private LinearLayout mLinearLayout_Full_Error;
    private TextView mTextView_Main_Update_Day;
    private Button mButton_No_Login;
    private TextView mTextView_textView_Error_Content;
    private TextView mTextView_textView_Error_Confirm;
    private TextView mTextView_Traffic_Three_Days;
    private TextView mTextView_Traffic_This_Month;
    private TextView mTextView_Traffic_This_Month_Remains;
    private TextView mTextView_Traffic_This_Month_Remains_Mb_Limit;
    private TextView mTextView_Carry_Over_Coupon_Remains;
    private TextView mTextView_Additional_Coupon_Remains;
    private TextView mTextView_Basic_Coupon_Remains;
    private ImageView mImageView_Balloon_Triangle;
    private ImageView mImageView_Mvno_Data_Purchase;
    private ImageView mImageView_Mvno_Usage_Arrow;
    private TextView mTextView_Mvno_Data_Purchase;

    private NetworkErrorDialogFragmentForActivity mNetworErrorFragmentDialog;

    /**
     * Web view that loads a bundled HTML asset with JavaScript turned on.
     */
    private WebView webView_LoadLibraryChartData;

    /**
     * Inflater kept from onCreateView; refreshInformationList reuses it to build one row view per
     * news item.
     */
    private LayoutInflater inflate;
    /**
     * Container that receives the news rows. It is emptied before every rebuild, so rows never
     * pile up across renders.
     */
    private LinearLayout mInformationListView;
    /**
     * Open news dialog, or null. A row click opens a dialog only while this is null, and a cancel
     * result in onActivityResult sets it back to null.
     */
    private DialogFragment informationDialogFragment;

    /*Mobile Information*/
    private boolean isLocalNoLogin;
    /**
     * True while the mBaaS stage (news and plan information) has a request outstanding or is due
     * to start. It is set from the provider's return value and cleared by the provider's
     * callbacks.
     */
    private boolean mIsLoadingMBaaS;
    /**
     * True while the account stage (points and plan status) is outstanding or due. onCreate starts
     * signed-in users with this flag set and the mBaaS flag cleared.
     */
    private boolean mIsLoadingOpenId;
    /**
     * Error code from the last account request, or 0 after a success. refreshLayout tests it for
     * ERROR_VALIDATION_CONGESTION when a summary is missing.
     */
    private int mLastErrorCode;
    /**
     * Plan and traffic summary from the account stage or from the cache; null after a failed or
     * unusable response.
     */
    private PlanSummaryModel mPlanSummary;
    /**
     * Points summary. Its corporate flag is copied to the account provider after each load, false
     * when the summary is null.
     */
    private PointSummaryModel mPointSummary;
    /**
     * Wrapper of the traffic and coupon area; hidden whenever the full-screen sign-in or
     * congestion panel is shown.
     */
    private LinearLayout mLayout_home_data_wrapper;
    private LinearLayout planSummaryLinearLayout;
    private TextView mTextView_Plan_Summary_Error;

    private LinearLayout mInformationErrorLinearLayout;
    private TextView mTextView_Information_Error;

    /**
     * Plan information from the mixed provider. refreshLayout needs it together with mPlanSummary
     * to draw traffic, and sets it to null after every render, so each render only uses plan
     * information from the load that triggered it.
     */
    private PlanInformationEntity mPlanInformation;
    /**
     * News items. Null means the last load failed and makes refreshInformationList draw its error
     * state. getTopThreeFromList sorts this list in place.
     */
    private List<InformationEntity> mInformations;
    /**
     * App version records from the backend; the first entry is taken as the latest release.
     */
    private List<AppVersionEntity> mAppVersions;
    /**
     * SAS flags, stored by the callback when the sas_manager_key preference is on.
     */
    private List<SASManagerEntity> mSASManager;

    /*Client*/
    private AccountProvider mAccount;
    private PlanInformationProvider mPlanInformationProvider;
    private AppVersionsProvider mAppVersionProvider;
    private InformationMixedProvider mMaaSInformationProvider;
    private InformationsProvider mInformationsProvider;
    /**
     * Refresh action of the options menu. It stays null until onCreateOptionsMenu runs, so the web
     * view client checks it before toggling it.
     */
    private MenuItem mItemRefresh;
    private SharedPreferences mSharedPreferences;
    private SASManagerProvider mSASManagerProvider;

    private AppPreferences mPreferences;

    /*Tracking*/
    private TrackingUtil mTrackingUtil;
    private TextView mViewDummy;
    /**
     * Reference to this fragment for use inside anonymous listeners, where this would mean the
     * listener; it is used as the news dialog's target fragment.
     */
    private final Fragment mainFragment = this;

    private boolean flagWifiContent = false;

    public MainFragment() {
    }

    /**
     * Factory with no arguments; the fragment takes all its data from shared providers and
     * preferences in onCreate.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called; together they
        // provide the refresh action.
        setHasOptionsMenu(true);

        // Casts without a check, so the host application must be App. getActivity() is non-null
        // here because onCreate runs while the fragment is attached.
        app = (App) getActivity().getApplication();
        complexPreferences = app.getComplexPreference();
        mPreferences = AppPreferences.getInstance(getContext());
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        /*Create Tracking*/
        mTrackingUtil = TrackingUtil.getDefaultTracker(getContext());
        // Providers are process-wide instances fetched once here; the loading methods and onPause
        // use them later.
        mAccount = AccountProvider.getSharedInstance(getContext());
        mMaaSInformationProvider = InformationMixedProvider.getInstance();
        mInformationsProvider = InformationsProvider.getInstance();
        mAppVersionProvider = AppVersionsProvider.getsInstance();
        mPlanInformationProvider = PlanInformationProvider.getInstance();
        mSASManagerProvider = SASManagerProvider.getsInstance();
        // The loading flags are set whenever no summary is held, a re-creation included. A
        // logged-in user starts with the OpenID request, which chains into mBaaS; otherwise only
        // mBaaS is loaded.
        if (savedInstanceState == null || mPlanSummary == null) {
            // A non-null current user counts as signed in throughout the class. The same test
            // picks between the account path and the news-only path in the refresh methods.
            if (mAccount != null && mAccount.getCurrentUser() != null) {
                mIsLoadingOpenId = true;
                mIsLoadingMBaaS = false;
            } else {
                mIsLoadingMBaaS = true;
                mIsLoadingOpenId = false;
            }
        }
    }

    /**
     * Receives answers from dialogs opened with this fragment as their target; the request code
     * tells which dialog answered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Nothing to do for the network error dialog; the screen was already redrawn without
            // data when the dialog opened.
            case NETERROR_DIALOG_FRAGMENT:
                break;
            case UPDATE_DIALOG_FRAGMENT:
                // The update dialog is made non-cancelable, so these are its exits. OK opens a web
                // page in the browser. CANCELED sends the task to the back and finishes the
                // activity.
                if (resultCode == Activity.RESULT_OK) {
                    /*call intent to url*/
                    String urlParse = "http://provider.example/gc/";
                    ActivityUtil.navigateWebBrowser(getActivity(), urlParse);
                    return;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    getActivity().moveTaskToBack(true);
                    getActivity().finish();
                }
                return;
            case INFOMATION_DIALOG_FRAGMENT:
                // Clearing the field lets the next row click open a new news dialog. Any other
                // result leaves the field set.
                if (resultCode == Activity.RESULT_CANCELED) {
                    informationDialogFragment = null;
                }
                break;
            case APP_INFO_DIALOG_FRAGMENT:
                // Stores the answer from the push-setting dialog: OK turns the preference on,
                // CANCELED turns it off.
                if (resultCode == Activity.RESULT_OK) {
                    mSharedPreferences.edit().putBoolean(getString(R.string.push_setting_key), true).apply();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mSharedPreferences.edit().putBoolean(getString(R.string.push_setting_key), false).apply();
                }
                break;
            default:
                break;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot must be false, because the fragment manager adds the returned view to the
        // container itself.
        inflate = inflater;
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        /*Connect view*/
        mTextView_Main_Update_Day= (TextView) view.findViewById(R.id.textView_Main_Update_Day);
        mTextView_Traffic_Three_Days = (TextView) view.findViewById(R.id.textView_Traffic_Three_Days);
        mTextView_Traffic_This_Month = (TextView) view.findViewById(R.id.textView_Traffic_This_Month);
        mTextView_Traffic_This_Month_Remains = (TextView) view.findViewById(R.id.textView_Traffic_This_Month_Remains);
        mTextView_Traffic_This_Month_Remains_Mb_Limit = (TextView) view.findViewById(R.id.textView_Traffic_This_Month_Remains_Mb_Limit);
        mImageView_Balloon_Triangle = (ImageView) view.findViewById(R.id.imageView_Balloon_Triangle);
        mTextView_Carry_Over_Coupon_Remains = (TextView) view.findViewById(R.id.textView_Carry_Over_Coupon_Remains);
        mTextView_Additional_Coupon_Remains = (TextView) view.findViewById(R.id.textView_Additional_Coupon_Remains);
        mTextView_Basic_Coupon_Remains = (TextView) view.findViewById(R.id.textView_Basic_Coupon_Remains);
        //mvno pay for data
        mTextView_Mvno_Data_Purchase = (TextView) view.findViewById(R.id.textView_Mvno_data_purchase_main);
        mImageView_Mvno_Data_Purchase = (ImageView) view.findViewById(R.id.image_Mvno_data_purchase_main);
        mLayout_home_data_wrapper = (LinearLayout) view.findViewById(R.id.layout_home_data_wrapper);

        planSummaryLinearLayout = (LinearLayout) view.findViewById(R.id.planSummaryLinearLayout);
        mTextView_Plan_Summary_Error = (TextView) view.findViewById(R.id.textView_Plan_Summary_Error);

        mInformationErrorLinearLayout = (LinearLayout) view.findViewById(R.id.infomationErrorLinearLayout);
        mTextView_Information_Error = (TextView) view.findViewById(R.id.textView_Information_Error);

        mLinearLayout_Full_Error = (LinearLayout) view.findViewById(R.id.linearLayout_Full_Error);
        mTextView_textView_Error_Content = (TextView) view.findViewById(R.id.textView_Error_Content);
        mTextView_textView_Error_Confirm = (TextView) view.findViewById(R.id.textView_Error_Confirm);
        mButton_No_Login = (Button) view.findViewById(R.id.button_no_login);

        mImageView_Mvno_Usage_Arrow = (ImageView) view.findViewById(R.id.image_Mvno_Usage_Arrow);
        // Tints the usage arrow light gray with a color filter on the image.
        mImageView_Mvno_Usage_Arrow.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_gray));

        webView_LoadLibraryChartData = (WebView) view.findViewById(R.id.webView_LoadLibraryChartData);
        WebSettings webSettings = webView_LoadLibraryChartData.getSettings();
        // JavaScript must be on for the bundled page to run its scripts.
        webSettings.setJavaScriptEnabled(true);
        webView_LoadLibraryChartData.loadUrl("file:///android_asset/BufferLibrary.html");

        // First placement of the balloon pointer. It runs before the next draw, once the remains
        // text view has a position, and it is repeated after each render.
        setPositionBalloonTriangle();

        super.onViewCreated(view, savedInstanceState);
        //add listview for infomation
        mInformationListView = (LinearLayout) view.findViewById(R.id.lv_nonscroll_list);

        /*create Button View Used Memory*/
        View btnViewUsedMemory = view.findViewById(R.id.button_view_used_memory);
        btnViewUsedMemory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent viewUsedMemoryScreenIntent = new Intent(getActivity(), MvnoUsageActivity.class);
                startActivity(viewUsedMemoryScreenIntent);
            }
        });
        mButton_No_Login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                /*Analyze*/
                mTrackingUtil.sendGAPageName("LOGIN_Android");

                Intent loginScreenIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginScreenIntent);

            }
        });

        // Opened from the sign-in-less entry: the sign-in panel is drawn now, and the fragment is
        // marked so that the next onResume loads only the news list. refreshLayoutNoLogin also
        // clears the persisted entry flag, so this branch runs once per such opening.
        if(mPreferences.isOpenedNoLogin() == true){
            isLocalNoLogin = true;
            resetHomeLayout();
            refreshLayoutNoLogin();
            DebugLog.i(TAG ,"Home is opned by NoLoginButton");
        }

        // The purchase text and the purchase image share one action: record a tracking event with
        // the target URL, then open that URL in a browser.
        mTextView_Mvno_Data_Purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*call intent to url*/
                String urlParse ="http://provider.example/my/data_btn/";
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAEvent(
                            "transfer",
                            "transferNifMoEntry",
                            urlParse,
                            TrackingUtil.VALUE_EVENT);
                }
                ActivityUtil.navigateWebBrowser(getActivity(), urlParse);
            }
        });

        mImageView_Mvno_Data_Purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 /*call intent to url*/
                String urlParse ="http://provider.example/my/data_btn/";
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAEvent(
                            "transfer",
                            "transferNifMoEntry",
                            urlParse,
                            TrackingUtil.VALUE_EVENT);
                }
                ActivityUtil.navigateWebBrowser(getActivity(), urlParse);
            }
        });

    }

    /**
     * Every resume records the page view. It then either dismisses a leftover loading dialog, when
     * no stage is pending, or restarts the pending stages. The SAS flag fetch runs on every resume
     * either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mTrackingUtil != null) {
            mTrackingUtil.sendGAPageName("HOME_Android");
        }
        updateTextViewLoggedIn();
        // Both stages are done, so a loading dialog left over from before the pause is dismissed.
        if(!mIsLoadingMBaaS && !mIsLoadingOpenId){
            closeLoadingDialogFragment();
        }else{
            // Offline with a stage pending: the error dialog path empties all data fields and
            // redraws. The loading flags are left as they are, so the next resume tries again.
            if(!NetworkCommon.isConnected(getContext())){
                showNetworkDialogError(NETERROR_DIALOG_FRAGMENT);
            }else{
                // The update check runs each time a load is resumed. Its callback is dropped if
                // the fragment is no longer resumed when it arrives.
                mAppVersionProvider.getAppVersionData(new AppVersionsProvider.Callback() {
                    @Override
                    public void getAppVersionsCallback(List<AppVersionEntity> appVersions,
                                                       NCMBException e) {
                        if (!isResumed()) {
                            return;
                        }
                        mAppVersions = appVersions;
                        checkAppVersionShowUpgradeDialog(UPDATE_DIALOG_FRAGMENT);
                    }
                });

                // Sign-in-less opening: only the news list is loaded. The activity update, the
                // push-opened dialog and the first-run push dialog steps are run here, the same
                // steps refreshLayout runs at its end, because the plan area is not redrawn on
                // this path. The flag is cleared first so later resumes take the normal path.
                if(isLocalNoLogin)
                {
                    isLocalNoLogin = false;
                    resumeInformationLoadingMBRequests();
                    FragmentActivity activity = MainFragment.this.getActivity();
                    if (activity != null && activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        mainActivity.updateLayout();
                        if(mPreferences.isOpenedMainByNotificatication()) {
                            DebugLog.i(TAG, "create newPush");
                            mainActivity.showInformationDialogIfPushOpened();
                            mPreferences.setOpenMainByNotification(false);
                        }
                    }
                    if(!mPreferences.isAppInfoDialogShown()) {
                        showAppInfoDialog(APP_INFO_DIALOG_FRAGMENT);
                        mPreferences.setAppInfoDialogShown(true);
                    }
                    DebugLog.i(TAG ,"Opened By NoLoginButton Flag is false");
                }else
                {
                    // Restarts whichever stage was cut off. The account stage, once it finishes,
                    // starts the mBaaS stage itself.
                    resumeLoadingMBRequests();
                    resumeLoadingOpenIdRequest();
                }
            }
        }
        // The preference defaults to true when it is absent, so SAS flags are fetched unless the
        // preference was turned off.
        if (mSharedPreferences.getBoolean(getString(R.string.sas_manager_key), true)) {
            mSASManagerProvider.getSASFlgData(new SASManagerProvider.Callback() {
                @Override
                public void getSASManagerCallback(List<SASManagerEntity> sasFlgs, NCMBException e) {
                    if (!isResumed()) {
                        return;
                    }
                    mSASManager = sasFlgs;
                }
            });
        }
    }

    /**
     * Cancels the mBaaS requests and the account request. mBaaS callbacks that still arrive return
     * early on !isResumed() without clearing mIsLoadingMBaaS, and that kept flag is what lets
     * onResume restart them.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelMBRequests();
        mAccount.cancel();
    }

    /*Menu*/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Keeps the refresh item so that the web view client can disable and dim it while a page
        // loads.
        inflater.inflate(R.menu.fragment_main, menu);
        /*Get refresh item from menu*/
        mItemRefresh = menu.findItem(R.id.action_refresh);
    }

    /**
     * Refresh action. Offline, it shows the network error dialog. Online, it refetches SAS flags
     * and app versions, shows the loading dialog, and starts the account stage for a signed-in
     * user or the mBaaS stage otherwise. The item is reported as handled in both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_refresh:{
                if(!NetworkCommon.isConnected(getContext()))
                {
                    showNetworkDialogError(NETERROR_DIALOG_FRAGMENT);
                }else {
                    if (mSharedPreferences.getBoolean(getString(R.string.sas_manager_key), true)) {
                        mSASManagerProvider.getSASFlgData(new SASManagerProvider.Callback() {
                            @Override
                            public void getSASManagerCallback(List<SASManagerEntity> sasFlgs, NCMBException e) {
                                if (!isResumed()) {
                                    return;
                                }
                                mSASManager = sasFlgs;
                            }
                        });
                    }
                    mAppVersionProvider.getAppVersionData(new AppVersionsProvider.Callback() {
                        @Override
                        public void getAppVersionsCallback(List<AppVersionEntity> appVersions,
                                                           NCMBException e) {
                            if (!isResumed()) {
                                return;
                            }
                            mAppVersions = appVersions;
                            checkAppVersionShowUpgradeDialog(UPDATE_DIALOG_FRAGMENT);
                        }
                    });
                    // The loading dialog is shown before either stage starts, and the path that
                    // finally redraws the screen closes it.
                    if(mAccount != null && mAccount.getCurrentUser()!= null){
                        showLoadingDialogFragment();
                        refreshInformationMixed();
                    }else {
                        showLoadingDialogFragment();
                        refreshMBaaSData();
                    }
                }
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swipe-to-refresh entry. The swipe spinner is stopped straight away through a post to the
     * layout's queue, since the loading dialog shows progress instead; then the data is reloaded.
     */
    public void refreshControl_onRefresh(final SwipeRefreshLayout refreshLayout) {

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        refreshNetworkData();
    }

    /**
     * Reloads without the version and SAS checks. Offline, the OpenID flag is cleared and the
     * screen is redrawn from the data already held. This differs from showNetworkDialogError,
     * which empties that data first.
     */
    public void refreshNetworkData() {
        if(!NetworkCommon.isConnected(getContext())) {
            mIsLoadingOpenId = false;
            refreshLayout();
        } else {
            showLoadingDialogFragment();
            if(mAccount != null && mAccount.getCurrentUser()!= null){
                refreshInformationMixed();
            }else {
                refreshMBaaSData();
            }
        }
    }

    // get information of List View
    private void refreshInformationList()
    {
        // Rebuilds the news rows. A non-null list gives up to three item rows, padded with blank
        // rows; a null list gives the error message and three blank rows.
        if (mInformations != null){

            mInformationListView.removeAllViews();

            mTextView_Information_Error.setText("");
            mInformationErrorLinearLayout.setVisibility(View.GONE);

            //show three news to list info in home screen
            List<InformationEntity> top3List = getTopThreeFromList(mInformations);
            // Each row keeps its own item in a final local, so the row's click handler opens the
            // dialog for that item.
            for (int i = 0; i < top3List.size(); i++) {
                final InformationEntity item = top3List.get(i);
                // Inflated without a parent, so the row root's own layout_ attributes are not
                // applied and addView gives it default LinearLayout parameters.
                View v = inflate.inflate(R.layout.listview_single_row, null);
                // get object from each list items
                final TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
                final TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
                txtDate.setText(Ultilities.formatCalendarToString_MMMD(item.getReportDate()));
                txtTitle.setText(item.getTitle());

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        /*Analyze*/
                        if (mTrackingUtil != null) {
                            mTrackingUtil.sendGAEvent(
                                    "show",
                                    "showInfomation",
                                    item.getTitle(),
                                    TrackingUtil.VALUE_EVENT);
                        }
                        String MMMD = Ultilities.formatCalendarToString_MMMD_JP(
                                getContext(),
                                item.getReportDate());
                        String title = item.getTitle();
                        String description = item.getDescription();
                        String detailUrl = item.getDetailUrl();
                        // Only one news dialog at a time: a second tap while one is open does
                        // nothing.
                        if (informationDialogFragment == null) {
                            informationDialogFragment = InformationDialogFragment.newInstance(MMMD, title, description, detailUrl);
                            // With this fragment as the target, the dialog's result reaches
                            // onActivityResult under INFOMATION_DIALOG_FRAGMENT.
                            informationDialogFragment.setTargetFragment(mainFragment, INFOMATION_DIALOG_FRAGMENT);
                            informationDialogFragment.show(
                                    getFragmentManager().beginTransaction(),
                                    "INFO_DIALOG_TAG_ID");
                        }
                    }
                });
                mInformationListView.addView(v);
            }
            // Pads the list toward three rows. With one item, two padding rows are added, each
            // with its divider visible and the zero-data message hidden. With zero items, the
            // first padding row shows the zero-data message and the return ends the loop, leaving
            // a single row.
            if(top3List.size() < 3)
            {
                for(int k = 0; k < (3-top3List.size()); k++){
                    View v = inflate.inflate(R.layout.listview_single_row, null);
                    View viewLayoutDataZero = v.findViewById(R.id.divider_layout);
                    viewLayoutDataZero.setVisibility(View.VISIBLE);
                    if(top3List.size() == 0)
                    {
                        v.findViewById(R.id.txtErrorMessageZeroData).setVisibility(View.VISIBLE);
                        mInformationListView.addView(v);
                        return;
                    }else {
                        v.findViewById(R.id.txtErrorMessageZeroData).setVisibility(View.GONE);
                    }
                    mInformationListView.addView(v);
                }
            }
        }
        else {
            // Load failed: an error event is recorded, the error banner is shown, and three rows
            // are added with both the divider and the zero-data message hidden.
            mInformationListView.removeAllViews();
            if (mTrackingUtil != null) {
                mTrackingUtil.sendGAEvent(
                        "show",
                        "showErrorMsg",
                        "ホーム画面NifMoからのお知らせ",
                        TrackingUtil.VALUE_EVENT);
            }
            mTextView_Information_Error.setText(getResources().getString(R.string.error_cannot_get_data));
            mInformationErrorLinearLayout.setVisibility(View.VISIBLE);
            for (int j = 0; j < 3; j++){
                /*Show View if there is Error Or Zero Data*/
                View v = inflate.inflate(R.layout.listview_single_row, null);
                View viewLayoutDataZero = v.findViewById(R.id.divider_layout);
                viewLayoutDataZero.setVisibility(View.GONE);
                v.findViewById(R.id.txtErrorMessageZeroData).setVisibility(View.GONE);
                mInformationListView.addView(v);
            }
        }
    }

    /**
     * Redraws the whole screen from the current fields; it is called when a stage finishes, fails
     * or cannot start. It resets every area, draws the sign-in panel or the plan area, places the
     * balloon, rebuilds the news, runs the activity and first-run dialog steps, and finally drops
     * mPlanInformation.
     */
    private void refreshLayout() {
        resetHomeLayout();
        if(mAccount.getCurrentUser() == null){
            refreshLayoutNoLogin();
        }else {
            // Set when the congestion error is what left traffic empty. Together with the two
            // point-side flags below, it selects the full-screen congestion panel at the end.
            boolean showedValidationCongestionMsg = false;
            try {
                mLayout_home_data_wrapper.setVisibility(View.VISIBLE);
                // Traffic can only be drawn when both the summary and the plan information exist.
                // Plan information comes only from the mixed provider, which is only used when a
                // summary exists.
                if (mPlanSummary != null && mPlanInformation != null) {
                    final DataTrafficModel trafficData = mPlanSummary.getTraffincData();
                    if (trafficData != null) {
                        // Formats the timestamp of the traffic data with the given pattern for the
                        // update label.
                        final String formattedDate = CalendarUtil.parseCalendarString(trafficData.getDate(), "M月d日 HH:mm 更新");
                        mTextView_Main_Update_Day.setText(formattedDate);
                        mTextView_Traffic_Three_Days.setText(String.valueOf(Ultilities.convertByteToMBUp(trafficData.getTrafficThreeDays())));
                        String traffic_This_Month_Remais_MB_Limit;
                        // Remaining amount under the control capacity: the capacity minus today's
                        // traffic, or the zero string once today's traffic reaches the capacity.
                        // For example, a capacity of 1,000,000,000 bytes with 400,000,000 used
                        // today passes 600,000,000 to convertByteToMBDown.
                        if(mPlanInformation.getDataVolumeControlCapacity() <= (trafficData.getTrafficThisDay())) {
                            traffic_This_Month_Remais_MB_Limit = getResources().getString(R.string.zero);
                        } else {
                            long controlCapacity = mPlanInformation.getDataVolumeControlCapacity();
                            long thisDay = trafficData.getTrafficThisDay();
                            long result = controlCapacity - thisDay;
                            traffic_This_Month_Remais_MB_Limit = String.valueOf(Ultilities.convertByteToMBDown(result));
                        }

                        // A capacity of 0 first takes the zero branch above, since 0 is at most
                        // any non-negative traffic figure, and is then shown as a hyphen instead.
                        if (mPlanInformation.getDataVolumeControlCapacity() == 0) {
                            traffic_This_Month_Remais_MB_Limit = getResources().getString(R.string.hyphen);
                        }

                        mTextView_Traffic_This_Month.setText(String.valueOf(Ultilities.convertByteToGBUp(trafficData.getTrafficThisMonth())));

                        String traffic_This_Month_Remais;

                        // A monthly remainder that rounds down to 0 shows the zero_zero string. If
                        // the total volume status is also VOLUME_STATUS_LIMITED, the limit note is
                        // shown and an event is recorded; resetHomeLayout hides the note again
                        // before the next render.
                        if(Ultilities.convertByteToGBDown(trafficData.getTrafficThisMonthRemains()) == 0 ){
                            traffic_This_Month_Remais = getResources().getString(R.string.zero_zero);
                            if(trafficData.getTotalVolumeControlStatus() == DataTrafficModel.VOLUME_STATUS_LIMITED){
                                traffic_This_Month_Remais = getResources().getString(R.string.zero_zero);
                                mTextView_Traffic_This_Month_Remains_Mb_Limit.setVisibility(View.VISIBLE);
                                if (mTrackingUtil != null) {
                                    mTrackingUtil.sendGAEvent(
                                            "show",
                                            "showPlanCapacityMsg",
                                            "今月の通信量速度制限",
                                            TrackingUtil.VALUE_EVENT);
                                }
                            }

                        }else {
                            traffic_This_Month_Remais = String.valueOf(Ultilities.convertByteToGBDown(trafficData.getTrafficThisMonthRemains()));
                        }

                        mTextView_Traffic_This_Month_Remains.setText(traffic_This_Month_Remais);

                        // Each coupon balance goes through convertByteToGBDown, the same
                        // conversion used for the monthly remainder.
                        mTextView_Carry_Over_Coupon_Remains.setText(String.valueOf(Ultilities.convertByteToGBDown(trafficData.getCarryOverCouponRemains())));

                        mTextView_Additional_Coupon_Remains.setText(String.valueOf(Ultilities.convertByteToGBDown(trafficData.getAdditionalCouponRemains())));

                        mTextView_Basic_Coupon_Remains.setText(String.valueOf(Ultilities.convertByteToGBDown(trafficData.getBasicCouponRemains())));

                    } else {
                            // The summary exists but carries no traffic. A congestion error code
                            // defers to the full-screen congestion panel; any other code clears
                            // the figures and shows the plan error banner.
                            if(mPlanSummary.getTrafficDataErrorCode() == AccountProvider.ERROR_VALIDATION_CONGESTION){
                                showedValidationCongestionMsg = true;
                            }else {
                                if (mTrackingUtil != null) {
                                    mTrackingUtil.sendGAEvent(
                                            "show",
                                            "showErrorMsg",
                                            "ホーム画面通信量",
                                            TrackingUtil.VALUE_EVENT);
                                }
                                resetPlanSummary();
                                mTextView_Plan_Summary_Error.setText(getResources().getString(R.string.error_cannot_get_data));
                                planSummaryLinearLayout.setVisibility(View.VISIBLE);
                            }
                    }

                } else {
                    // The summary or the plan information is missing. The same split applies, but
                    // it uses the error code of the last account request instead of the one inside
                    // the summary.
                    if(mLastErrorCode == AccountProvider.ERROR_VALIDATION_CONGESTION){
                        showedValidationCongestionMsg = true;
                    }else {
                        if (mTrackingUtil != null) {
                            mTrackingUtil.sendGAEvent(
                                    "show",
                                    "showErrorMsg",
                                    "ホーム画面通信量",
                                    TrackingUtil.VALUE_EVENT);
                        }
                        resetPlanSummary();

                        mTextView_Plan_Summary_Error.setText(getResources().getString(R.string.error_cannot_get_data));
                        planSummaryLinearLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The points checks only record events and set congestion flags; no points figure
                // is drawn here.
                boolean traficApiCapacityErrorOccured = false;
                boolean pointApiCapacityErrorOccured = false;
                if (mPointSummary != null) {
                    final boolean isCorporate = mPointSummary.isCorporate();
                    if(!isCorporate){
                        // For a non-corporate account with no summary, a congestion code marks the
                        // traffic side as over capacity; any other code records an error event.
                        // Corporate accounts skip this check.
                        if (mPlanSummary == null) {
                            if (mLastErrorCode == AccountProvider.ERROR_VALIDATION_CONGESTION) {
                                traficApiCapacityErrorOccured = true;
                            }else {
                                if (mTrackingUtil != null) {
                                    mTrackingUtil.sendGAEvent(
                                            "show",
                                            "showErrorMsg",
                                            "ホーム画面次回割引額",
                                            TrackingUtil.VALUE_EVENT);
                                }
                            }
                        }
                    }
                }else {
                    // No points summary: a congestion code sets the points flag, and any other
                    // code records an error event.
                    if(mLastErrorCode == AccountProvider.ERROR_VALIDATION_CONGESTION){
                        pointApiCapacityErrorOccured = true;
                    }else {
                        if(mTrackingUtil != null){
                            mTrackingUtil.sendGAEvent(
                                    "show",
                                    "showErrorMsg",
                                    "ホーム画面次回割引額",
                                    TrackingUtil.VALUE_EVENT);
                        }
                    }
                }
                // Congestion from any source replaces the data area with the full-screen panel:
                // congestion text, yellow confirm text, and no sign-in button, since the user is
                // signed in.
                if(showedValidationCongestionMsg || traficApiCapacityErrorOccured || pointApiCapacityErrorOccured){
                    if(mTrackingUtil != null){
                        mTrackingUtil.sendGAEvent(
                                "show",
                                "showApiCapacityErrorMsg",
                                "API上限エラーホーム画面",
                                TrackingUtil.VALUE_EVENT);
                    }
                    resetPlanSummary();
                    mTextView_textView_Error_Content.setText(getResources().getString(R.string.error_validation_congestion));
                    mTextView_textView_Error_Confirm.setText(getResources().getString(R.string.error_confirm_info));
                    mTextView_textView_Error_Confirm.setTextColor(Color.YELLOW);
                    mButton_No_Login.setVisibility(View.GONE);
                    mLinearLayout_Full_Error.setVisibility(View.VISIBLE);
                    mLayout_home_data_wrapper.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any exception while drawing the plan area falls back to hyphens and the plan
                // error banner, and records error events for both the traffic and the discount
                // sections. The rest of the render below still runs.
                DebugLog.e(TAG, "Error");
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAEvent(
                            "show",
                            "showErrorMsg",
                            "ホーム画面通信量",
                            TrackingUtil.VALUE_EVENT);
                }
                resetPlanSummary();
                mTextView_Plan_Summary_Error.setText(getResources().getString(R.string.error_cannot_get_data));
                planSummaryLinearLayout.setVisibility(View.VISIBLE);

                if(mTrackingUtil != null){
                    mTrackingUtil.sendGAEvent(
                            "show",
                            "showErrorMsg",
                            "ホーム画面次回割引額",
                            TrackingUtil.VALUE_EVENT);
                }
            }
        }
        // Placed again after the texts change, because the pointer follows the remains text view's
        // on-screen position.
        setPositionBalloonTriangle();

        // The news list is redrawn on every render, signed in or not.
        refreshInformationList();
        /*Check notification intent to show information dialog*/
        FragmentActivity activity = MainFragment.this.getActivity();
        // The push-opened flag is cleared after use, so the news dialog for a notification opens
        // once.
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.updateLayout();
            if(mPreferences.isOpenedMainByNotificatication()) {
                DebugLog.i(TAG, "create newPush");
                mainActivity.showInformationDialogIfPushOpened();
                mPreferences.setOpenMainByNotification(false);
            }
        }
        // The push-setting dialog appears only until the persisted shown flag is set, and that
        // flag is set as soon as the dialog opens.
        if(!mPreferences.isAppInfoDialogShown()) {
            showAppInfoDialog(APP_INFO_DIALOG_FRAGMENT);
            mPreferences.setAppInfoDialogShown(true);
        }

        // Cleared so that a later render without a fresh mixed-provider result takes the
        // missing-data branch instead of reusing old plan information.
        mPlanInformation = null;
    }

    /**
     * Shows the sign-in panel in place of the data area. It also clears the persisted sign-in-less
     * entry flag, signs out any user the account provider still holds, and clears the
     * ComplexPreferences store, where the summaries are cached.
     */
    private void refreshLayoutNoLogin() {
        //text view error
        mTextView_textView_Error_Content.setText(getResources().getString(R.string.text_view_no_login_string_1));
        mTextView_textView_Error_Confirm.setText(getResources().getString(R.string.text_view_no_login_string_2));
        mTextView_textView_Error_Confirm.setTextColor(Color.WHITE);

        mButton_No_Login.setVisibility(View.VISIBLE);
        mLinearLayout_Full_Error.setVisibility(View.VISIBLE);
        mLayout_home_data_wrapper.setVisibility(View.GONE);
        resetPlanSummary();
        mPreferences.setOpenedNoLogin(false);

        if (mAccount != null && mAccount.getCurrentUser() != null) {
            mAccount.logoutCurrentUser();
        }
        complexPreferences.clear();
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics and truncates the
     * result. For example, 2 dp at a density of 3.0 gives 6 px, and -15 dp gives -45 px.
     */
    private int convertDpToPx(Context ctx, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Places the balloon triangle at the monthly remainder figure as a 20 dp square. Its left
     * margin is the text view's x on screen minus 2 dp, and its top margin is -15 dp. At density
     * 3.0 with the text view at x = 300 px, the margins are 294 px left and -45 px top.
     */
    private void setPositionBalloonTriangle() {
        // The listener runs once before the next draw and then removes itself, since the new
        // layout params ask for another layout; each layout refresh adds it again. Returning true
        // lets the draw proceed.
        mTextView_Traffic_This_Month_Remains.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int[] array = new int[2];
                mTextView_Traffic_This_Month_Remains.getLocationOnScreen(array);
                int pixel=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixel, pixel);
                layoutParams.setMargins(array[0] - convertDpToPx(getContext(), 2.0f), convertDpToPx(getContext(), -15), convertDpToPx(getContext(), 0), convertDpToPx(getContext(), 0));
                mImageView_Balloon_Triangle.setLayoutParams(layoutParams);
                mTextView_Traffic_This_Month_Remains.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Puts hyphens in the six traffic and coupon figures and restores the default update label;
     * used whenever plan data is missing or failed.
     */
    private void resetPlanSummary(){
        mTextView_Traffic_Three_Days.setText(getResources().getString(R.string.hyphen));
        mTextView_Traffic_This_Month.setText(getResources().getString(R.string.hyphen));
        mTextView_Traffic_This_Month_Remains.setText(getResources().getString(R.string.hyphen));
        mTextView_Carry_Over_Coupon_Remains.setText(getResources().getString(R.string.hyphen));
        mTextView_Additional_Coupon_Remains.setText(getResources().getString(R.string.hyphen));
        mTextView_Basic_Coupon_Remains.setText(getResources().getString(R.string.hyphen));
        mTextView_Main_Update_Day.setText(getResources().getString(R.string.text_updated_time));
    }
    /**
     * Returns every area to its default before a render: the data area is shown, all error panels
     * and the limit note are hidden, texts are blanked and news rows are removed, so nothing from
     * the previous render remains.
     */
    private void resetHomeLayout(){
        mLayout_home_data_wrapper.setVisibility(View.VISIBLE);
        planSummaryLinearLayout.setVisibility(View.GONE);
        mLinearLayout_Full_Error.setVisibility(View.GONE);
        mInformationErrorLinearLayout.setVisibility(View.GONE);
        //set data traffic
        mTextView_Traffic_This_Month_Remains.setTextColor(Color.BLACK);
        mTextView_Traffic_This_Month_Remains_Mb_Limit.setVisibility(View.GONE);
        mTextView_Plan_Summary_Error.setText(getResources().getString(R.string.blank));
        mTextView_textView_Error_Content.setText(getResources().getString(R.string.blank));
        mTextView_textView_Error_Confirm.setText(getResources().getString(R.string.blank));
        mTextView_Information_Error.setText(getResources().getString(R.string.blank));
        mInformationListView.removeAllViews();
    }

    /**
     * Sorts the given list in place, which reorders mInformations itself, and copies at most its
     * first three items. Order: greater report date string first, then greater effective date,
     * then smaller object ID, because OBJECT_ID_SORT is negated inside getComparator and again by
     * decending. An empty list gives an empty result.
     */
    private List<InformationEntity> getTopThreeFromList(List<InformationEntity> informations) {
        Collections.sort(informations,
                InformationsComparator.decending(
                        InformationsComparator.getComparator(
                                InformationsComparator.REPORT_DATE_SORT,
                                InformationsComparator.EFECTIVE_DATE_SORT,
                                InformationsComparator.OBJECT_ID_SORT)));

        List<InformationEntity> top3List = new ArrayList<InformationEntity>();
        for(int i = 0; i < informations.size() && i < 3; i++) {
            top3List.add(informations.get(i));
        }
        return top3List;
    }

    private void updateTextViewLoggedIn() {
        final UserInformationModel currentUserInfo = mAccount.getCurrentUser();
        if(currentUserInfo != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("ログイン中:" + currentUserInfo.getUserName() + "さん\n");

            if(mPlanSummary != null){
                stringBuilder.append("ご契約データプラン:" + mPlanSummary.getDataPlanName() + "\n");
                stringBuilder.append("ご契約種別:" + mPlanSummary.getAdditionalPlanName() + "\n");
                stringBuilder.append("ご利用端末:" + mPlanSummary.getDeviceName() + "\n");
            }
            if (mPointSummary != null) {
                stringBuilder.append("保有ポイント:" + mPointSummary.getTotalPoint() + " Point\n");
            }
            stringBuilder.append("＊引っ張って更新");
        }
    }

    /**
     * Caches the two summaries only when both exist, since checkExitsCache accepts the cache only
     * when both keys read back non-null. commit writes them to the store.
     */
    private void saveCacheData() {
        if (complexPreferences == null
                || (mPlanSummary == null)
                || (mPointSummary == null)) {
            DebugLog.d(TAG, "Preference is null");
        } else {
            complexPreferences.putObject("PLAN_SUMMARY", mPlanSummary);
            complexPreferences.putObject("POINT_SUMMARY", mPointSummary);
            complexPreferences.commit();
        }
    }

    // check current data in cache
    private boolean checkExitsCache(){
        // check cache(preferences) have been created before?
        if(complexPreferences.getObject("PLAN_SUMMARY", PlanSummaryModel.class)!= null
                && complexPreferences.getObject("POINT_SUMMARY", PointSummaryModel.class) != null){
            // The cache is used only when the cached plan summary has traffic data whose timestamp
            // is no older than its expiration time. On a hit, both summary fields are overwritten,
            // so the renders that follow use the cached data.
            PlanSummaryModel planSummary = complexPreferences.getObject("PLAN_SUMMARY", PlanSummaryModel.class);
            PointSummaryModel pointSummary = complexPreferences.getObject("POINT_SUMMARY", PointSummaryModel.class);

            if(planSummary != null){
                if(planSummary.getTraffincData() != null){
                    int expirationTimeDefault = planSummary.getTraffincData().getExpirationTime();

                    // The expiration time is read as minutes and clamped to 0–360, which keeps the
                    // millisecond product within int range: 360 × 60 × 1000 = 21,600,000. For
                    // example, 30 minutes allows up to 1,800,000 ms, so data updated 20 minutes
                    // ago (1,200,000 ms) is a hit. A value of 500 is treated as 360.
                    if(expirationTimeDefault < 0){
                        expirationTimeDefault = 0;
                    } else if(expirationTimeDefault > 360){
                        expirationTimeDefault = 360;
                    }

                    Calendar lastDataUpdate = planSummary.getTraffincData().getDate();
                    Calendar currentDate = Calendar.getInstance();
                    long currentTime = currentDate.getTime().getTime();
                    long lastTime = lastDataUpdate.getTime().getTime();
                    long timeDiffIntroCache = currentTime - lastTime;
                    if(timeDiffIntroCache <= expirationTimeDefault * 60 * 1000){
                        mPlanSummary = planSummary;
                        mPointSummary = pointSummary;
                        return true;
                    }
                }
            }
            return false;
        }

        return false;
    }
    /**
     * First stage for a signed-in user. A fresh cache skips the account request and goes straight
     * to the mBaaS stage. Otherwise points and status are requested together; once the request is
     * issued, success, an unusable response and an error all end by starting the mBaaS stage,
     * which renders the screen.
     */
    private void refreshInformationMixed(){
        if(checkExitsCache() == true){
            //  exits cach, not cancle loading dialog
            DebugLog.e(TAG ,"キャッシュ有効期限中," +
                    "通信量・グラフ　⇒　更新されない," +
                    "次回割引額　⇒　更新されない," +
                    "お知らせ　⇒　更新する");

            // The corporate flag comes from the cached points summary, or false when there is
            // none. The OpenID flag is cleared because no account request is made.
            mAccount.setCurrentUserIsCorporate(
                        (mPointSummary != null)?mPointSummary.isCorporate():false);
            refreshMBaaSData();
            mIsLoadingOpenId = false;
        }else {
            DebugLog.e(TAG ,"キャッシュ有効期限切れ,全て更新する");

            // Two requests in one call. The response list must hold exactly two entries: the point
            // result at index 0 and the status result at index 1.
            AccountProvider.MixedParamsBuilder paramBuilder = new AccountProvider.MixedParamsBuilder();
            paramBuilder.putRequest("point")
                    .putRequest("status");
            boolean accountRequested = mAccount.getUserInformation(paramBuilder, new AccountProvider.SuccessCallback() {
                @Override
                public void onSucceed(Object resObj) {
                    // Success clears the OpenID flag and the last error code. Each entry is
                    // type-checked, so either summary can end up null on its own while the other
                    // is kept.
                    mIsLoadingOpenId = false;
                    mLastErrorCode = 0;
                    List<Object> resObjs = (List<Object>) resObj;
                    if (resObjs != null
                            && resObjs.size() == 2) {

                        Object pointRes = resObjs.get(0);
                        if (pointRes != null && pointRes instanceof PointSummaryModel) {
                            mPointSummary = (PointSummaryModel) pointRes;
                        } else {
                            DebugLog.e(TAG, "ポイント情報を取得できませんでした");
                            mPointSummary = null;
                        }
                        Object serviceStatusRes = resObjs.get(1);
                        if (serviceStatusRes != null && serviceStatusRes instanceof PlanSummaryModel) {
                            mPlanSummary = (PlanSummaryModel) serviceStatusRes;
                        } else {
                            DebugLog.e(TAG, "NifMo契約情報を取得できませんでした");
                            mPlanSummary = null;
                        }
                        mAccount.setCurrentUserIsCorporate(
                                (mPointSummary != null)?mPointSummary.isCorporate():false);
                        // The mBaaS stage is started before the cache write, and saveCacheData
                        // skips writing when either summary is null.
                        refreshMBaaSData();
                        // save data of information mixed to cache
                        saveCacheData();
                    } else {
                        // A list of any other size discards both summaries but still loads mBaaS,
                        // so news can show while the plan area shows its error.
                        DebugLog.e(TAG, "レスポンスが正しくありません");
                        mPointSummary = null;
                        mPlanSummary = null;
                        refreshMBaaSData();
                    }
                }
            }, new AccountProvider.ErrorCallback() {
                @Override
                public void onError(int errorCode, Object err) {
                    DebugLog.e(TAG, "OpenID取得エラー");
                    mIsLoadingOpenId = false;
                    // The error code is kept for refreshLayout, which shows the congestion panel
                    // for ERROR_VALIDATION_CONGESTION and the plan error banner for other codes.
                    mLastErrorCode = errorCode;
                    mPointSummary = null;
                    mPlanSummary = null;
                    // A need-login error signs the user out. Loading then carries on with the
                    // mBaaS stage, so the news list still appears.
                    if(errorCode == AccountProvider.ERROR_NEED_LOGIN){
                        DebugLog.e(TAG, "ログイン状態が外れていますが、データ取得を続行します (ログアウト状態に)");
                        mAccount.logoutCurrentUser();
                    }
                    refreshMBaaSData();
                }
            });
            // getUserInformation reports whether a request was issued, and the OpenID flag is set
            // only in that case. If no request was issued, the loading dialog is closed and
            // nothing is redrawn.
            if(accountRequested) {
                mIsLoadingOpenId = true;
            }else {
                closeLoadingDialogFragment();
            }
        }
    }

    /*Update Lastest MBaaS Information*/
    private void refreshMBaaSData() {
        // Second stage. When signed in with a summary, the mixed provider fetches news plus plan
        // information for the summary's plan code. Otherwise only news is fetched and plan
        // information is set to null. Each callback clears the mBaaS flag, redraws and closes the
        // loading dialog. Offline, the screen is redrawn at once from the current fields.
        mPlanInformationProvider.clearCache();
        if(!NetworkCommon.isConnected(getContext())){
            DebugLog.e(TAG, "ネットワーク未接続(mBaaS取得エラー)");
            refreshLayout();
            closeLoadingDialogFragment();
        }else {

            boolean mixLoading;
            // Read once into a local so that the null check and the plan code use the same object.
            final PlanSummaryModel currentPlanSummary = mPlanSummary;
            if(mAccount != null && mAccount.getCurrentUser() != null && currentPlanSummary != null) {
                mixLoading = mMaaSInformationProvider.getInformationMixed(currentPlanSummary.getDataPlanCode(),
                        new InformationMixedProvider.Callback() {
                            @Override
                            public void getInformationMixedCallback(List<InformationEntity> informations,
                                                                    PlanInformationEntity planInformation,
                                                                    NCMBException e) {
                                if(!isResumed()) {
                                    return;
                                }
                                // The mixed callback stores whatever lists arrive without looking
                                // at the exception.
                                mIsLoadingMBaaS = false;
                                mInformations = informations;
                                mPlanInformation = planInformation;
                                refreshLayout();
                                closeLoadingDialogFragment();
                            }
                        });
            }else {
                mixLoading = mInformationsProvider.getInformationData(new InformationsProvider.Callback() {
                    @Override
                    public void getInformationsCallback(List<InformationEntity> informations,
                                                        NCMBException e) {
                        if (!isResumed()) {
                            return;
                        }
                        mIsLoadingMBaaS = false;
                        // An exception turns the news into null, which refreshLayout then draws as
                        // the news error state.
                        if(e != null) {
                            mInformations = null;
                        }else {
                            mInformations = informations;
                        }
                        mPlanInformation = null;
                        refreshLayout();
                        closeLoadingDialogFragment();
                    }
                });
            }
            // The provider's return value says whether a request is now pending. False is handled
            // here by drawing the screen and closing the dialog.
            mIsLoadingMBaaS = mixLoading;
            if(!mixLoading) {
                refreshLayout();
                closeLoadingDialogFragment();
            }
        }
    }

    /**
     * News-only variant of the mBaaS stage, used for the sign-in-less opening. It redraws just the
     * news list, never the plan area, and otherwise follows the same flag and dialog steps as
     * refreshMBaaSData.
     */
    private void refreshMBaaSInformations() {
        mPlanInformationProvider.clearCache();
        if(!NetworkCommon.isConnected(getContext())){
            DebugLog.e(TAG, "ネットワーク未接続(mBaaS取得エラー)");
            refreshInformationList();
            closeLoadingDialogFragment();
        }else {
            mIsLoadingMBaaS = mInformationsProvider.getInformationData(new InformationsProvider.Callback() {
                @Override
                public void getInformationsCallback(List<InformationEntity> informations,
                                                    NCMBException e) {
                    if (!isResumed()) {
                        return;
                    }
                    mIsLoadingMBaaS = false;
                    if(e != null) {
                        mInformations = null;
                    }else {
                        mInformations = informations;
                    }

                    mPlanInformation = null;
                    refreshInformationList();
                    closeLoadingDialogFragment();
                }
            });
            if(!mIsLoadingMBaaS) {
                refreshInformationList();
                closeLoadingDialogFragment();
            }
        }
    }

    /*Function Cancel MBRequest*/
    private void cancelMBRequests() {
        // Cancels requests on all four mBaaS-side providers; the account request is cancelled
        // separately in onPause.
        DebugLog.d(TAG, "mBaaS取得処理キャンセル");
        mMaaSInformationProvider.cancelRequest();
        mInformationsProvider.cancelRequest();
        mAppVersionProvider.cacelRequest();
        mSASManagerProvider.cacelRequest();
    }

    /*Function ContinueLoading MBRequest*/
    private void resumeLoadingMBRequests() {
        DebugLog.d(TAG, "mBaaS取得処理再開");
        // Restarts only when a load was cut off. The loading dialog is shown first because the
        // load path closes it when done.
        if(mIsLoadingMBaaS) {
            showLoadingDialogFragment();
            refreshMBaaSData();
        }
    }

    private void resumeInformationLoadingMBRequests(){
        DebugLog.d(TAG, "mBaaS取得処理再開");
        if(mIsLoadingMBaaS) {
            showLoadingDialogFragment();
            refreshMBaaSInformations();
        }
    }

    private void resumeLoadingOpenIdRequest() {
        DebugLog.d(TAG, "OpenId取得処理再開");
        // Restarts the account stage, which may be answered from the cache without a network
        // request.
        if(mIsLoadingOpenId) {
            showLoadingDialogFragment();
            refreshInformationMixed();
        }
    }

    /*Control LoadingDialogFragment*/
    public LoadingDialogFragment showLoadingDialogFragment() {
        // Idempotent: a dialog already under the tag is reused. executePendingTransactions commits
        // the show at once, so a second call in the same pass finds the new dialog by its tag
        // instead of adding another.
        LoadingDialogFragment dialogFragmet = getLoadingDialogFragment();
        if (dialogFragmet != null) {
            // Already showing.
        } else {
            dialogFragmet = LoadingDialogFragment.createInstance();
            dialogFragmet.show(getChildFragmentManager(), TAG_LOADING_DIALOG);
            // To insure dialogFragment is properly set inside fragment manager.
            getChildFragmentManager().executePendingTransactions();
        }
        return dialogFragmet;
    }

    public LoadingDialogFragment getLoadingDialogFragment() {
        Fragment dialogFragment =
                getChildFragmentManager().findFragmentByTag(TAG_LOADING_DIALOG);
        // Returns null when nothing is under the tag or when the fragment found there is of
        // another type.
        if (dialogFragment != null && dialogFragment instanceof LoadingDialogFragment) {
            return (LoadingDialogFragment) dialogFragment;
        } else {
            return null;
        }
    }

    public void closeLoadingDialogFragment() {
        LoadingDialogFragment loadingDialogFragment = getLoadingDialogFragment();
        if (loadingDialogFragment != null) {
            // dismissAllowingStateLoss lets this run from a callback after the activity's state is
            // saved, where a plain dismiss would throw.
            loadingDialogFragment.dismissAllowingStateLoss();
        } else {
            //Dialog is not displaying, just ignore.
        }
    }

    /*Update Dialog*/
    private void checkAppVersionShowUpgradeDialog(int requestCode) {
        // Shows the non-cancelable update dialog when the installed version name compares lower
        // than the first record's name. A null version list does nothing. An existing dialog under
        // the tag blocks a new one unless it belongs to another activity instance.
        if (mAppVersions != null) {
            final String latestVersion = mAppVersions.get(0).getmAppVerion();
            final String selfVersion = PackageUtil.getVersionName(getContext());
            if (Ultilities.compareAppVersionNames(selfVersion, latestVersion) < 0) {
                Fragment prev = getActivity().getSupportFragmentManager()
                        .findFragmentByTag("UPDATE_DIALOG_TAG_ID");
                if (prev != null) {
                    if (prev.getActivity() != getActivity() &&
                            requestCode == UPDATE_DIALOG_FRAGMENT) {
                        DialogFragment updateDialogFragment =
                                CheckUpdateDialogFragmentForFragment.newInstance();
                        updateDialogFragment.setTargetFragment(this, UPDATE_DIALOG_FRAGMENT);
                        updateDialogFragment.show(getFragmentManager().beginTransaction(),
                                "UPDATE_DIALOG_TAG_ID");
                        updateDialogFragment.setCancelable(false);
                    }
                } else {
                    if (requestCode == UPDATE_DIALOG_FRAGMENT) {
                        DialogFragment updateDialogFragment =
                                CheckUpdateDialogFragmentForFragment.newInstance();
                        updateDialogFragment.setTargetFragment(this, UPDATE_DIALOG_FRAGMENT);
                        updateDialogFragment.show(getFragmentManager().beginTransaction(),
                                "UPDATE_DIALOG_TAG_ID");
                        updateDialogFragment.setCancelable(false);
                    }
                }
            }
        }
    }

    private void showAppInfoDialog(int requestCode) {
        // Uses the same guard as the update dialog: a new push-setting dialog is created only when
        // none exists under its tag or the existing one belongs to another activity instance. The
        // answer is saved in onActivityResult.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("APP_INFO_TAG_ID");
        if(prev != null) {
            if(prev.getActivity() != getActivity() &&
                    requestCode == APP_INFO_DIALOG_FRAGMENT){
                DialogFragment appInfoFragmentDialog = PushSettingDialogFragment.newInstance();
                appInfoFragmentDialog.setTargetFragment(this, APP_INFO_DIALOG_FRAGMENT);
                appInfoFragmentDialog.show(getFragmentManager().beginTransaction(), "APP_INFO_TAG_ID");
                appInfoFragmentDialog.setCancelable(false);
            }
        }else {
            if(requestCode == APP_INFO_DIALOG_FRAGMENT){
                DialogFragment appInfoFragmentDialog = PushSettingDialogFragment.newInstance();
                appInfoFragmentDialog.setTargetFragment(this, APP_INFO_DIALOG_FRAGMENT);
                appInfoFragmentDialog.show(getFragmentManager().beginTransaction(), "APP_INFO_TAG_ID");
                appInfoFragmentDialog.setCancelable(false);
            }
        }
    }

    private void showNetworkDialogError(int requestCode) {
        // Data is emptied before the redraw, so the screen shows hyphens, the error banners or the
        // sign-in panel instead of figures from an earlier load. The loading dialog is closed
        // first.
        mPlanSummary = null;
        mPointSummary = null;
        mPlanInformation = null;
        mInformations = null;
        closeLoadingDialogFragment();
       refreshLayout();
        // The dialog is then shown with the same tag guard as the other dialogs.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("NET_ERROR_TAG_ID");
        if(prev == null){
            if(requestCode == NETERROR_DIALOG_FRAGMENT){
                DialogFragment netErrorDialogFragment = NetworkErrorDialogFragmentForFragment.newInstance();
                netErrorDialogFragment.setTargetFragment(this, NETERROR_DIALOG_FRAGMENT);
                netErrorDialogFragment.show(getFragmentManager().beginTransaction(), "NET_ERROR_TAG_ID");
                netErrorDialogFragment.setCancelable(false);
            }
        }else {
            if(prev.getActivity() != getActivity() && requestCode == NETERROR_DIALOG_FRAGMENT){
                DialogFragment netErrorDialogFragment = NetworkErrorDialogFragmentForFragment.newInstance();
                netErrorDialogFragment.setTargetFragment(this, NETERROR_DIALOG_FRAGMENT);
                netErrorDialogFragment.show(getFragmentManager().beginTransaction(), "NET_ERROR_TAG_ID");
                netErrorDialogFragment.setCancelable(false);
            }
        }
    }

    /**
     * Single-key comparators for news items, plus helpers that chain and reverse them;
     * getTopThreeFromList combines all three keys.
     */
    enum InformationsComparator implements Comparator<InformationEntity> {

        REPORT_DATE_SORT {
            @Override
            public int compare(InformationEntity info1, InformationEntity info2) {
                // Compares the report dates as strings, so the order follows the string form of
                // the dates.
                return info1.getStringReportDate().compareTo(info2.getStringReportDate());
            }
        },
        EFECTIVE_DATE_SORT {
            @Override
            public int compare(InformationEntity info1, InformationEntity info2) {
                return info1.getEffectiveDate().compareTo(info2.getEffectiveDate());
            }
        },
        OBJECT_ID_SORT {
            @Override
            public int compare(InformationEntity info1, InformationEntity info2) {
                return info1.getOjectID().compareTo(info2.getOjectID());
            }
        };

        /**
         * Reverses another comparator by negating its result.
         */
        public static Comparator<InformationEntity> decending(
                final Comparator<InformationEntity> other) {
            return new Comparator<InformationEntity>() {
                public int compare(InformationEntity info1, InformationEntity info2) {
                    return -1 * other.compare(info1, info2);
                }
            };
        }

        /**
         * Tries each option in order and returns the first non-zero result. OBJECT_ID_SORT is
         * negated here, so when wrapped in decending it sorts ascending. For equal dates with IDs
         * "a1" and "b2", the raw result is negative; it is negated here to positive and by
         * decending back to negative, which puts "a1" first.
         */
        public static Comparator<InformationEntity> getComparator
                (final InformationsComparator... multipleOptions) {
            return new Comparator<InformationEntity>() {
                @Override
                public int compare(InformationEntity info1, InformationEntity info2) {
                    for (InformationsComparator option : multipleOptions) {
                        int result = option.compare(info1, info2);
                        if (option == InformationsComparator.OBJECT_ID_SORT) {
                            result = -1 * result;
                        }
                        if (result != 0) {
                            return result;
                        }
                    }
                    return 0;
                }
            };
        }
    }

    /**
     * WebViewClient that shows the given progress bar from construction until a page finishes, and
     * that disables and dims the refresh action while a page is loading.
     */
    public class MyWebViewClient extends WebViewClient{

        private ProgressBar progressBar = null;

        /**
         * The progress bar must be non-null; it is made visible at once.
         */
        public MyWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // mItemRefresh is null until the options menu is created, so the refresh action is
            // only toggled once it exists.
            if(mItemRefresh != null) {
                mItemRefresh.setEnabled(false);
                mItemRefresh.getIcon().setAlpha(ALPHA_ITEM_REFRESH_DISABLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if(mItemRefresh != null){
                mItemRefresh.setEnabled(true);
                mItemRefresh.getIcon().setAlpha(ALPHA_ITEM_REFRESH_ENABLE);
            }
            // After each page finishes, a script runs in the page. It passes the element with id
            // sasAd to the page's JSInterface object and removes the first element of each of
            // three classes. If one of those elements is missing, the script throws at that point
            // and the later removals do not run.
            final String custom_script="javascript:(function() { var element = document.getElementById('sasAd');JSInterface.setElement(element);document.getElementsByClassName('carSasDetail')[0].parentNode.removeChild(document.getElementsByClassName('carSasDetail')[0]);document.getElementsByClassName('carSasDetailButton')[0].parentNode.removeChild(document.getElementsByClassName('carSasDetailButton')[0]);document.getElementsByClassName('carSasTerm')[0].parentNode.removeChild(document.getElementsByClassName('carSasTerm')[0]);})()";
            view.loadUrl(custom_script);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the web view load every link itself instead of handing it to
            // another app.
            return false;
        }
    }

}
