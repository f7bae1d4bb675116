/*
 * Shows the signed-in user's mobile data usage as text and four WebView charts. It loads an
 * account plan summary through AccountProvider, or takes it from a cache of up to six hours in
 * ComplexPreferences, and then always goes on to request plan information from
 * PlanInformationProvider. Only when that chain ends does refreshLayout fill the views and charts.
 * Two loading flags record which request is still pending, and onCreate, onResume and the timed
 * refresh all read them. Four per-chart flags, set by MyWebViewClient, keep the refresh menu item
 * disabled until every chart page has finished loading.
 */
package com.calralix.nifmoconnect.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.nifcloud.mbaas.core.NCMBException;
import com.calralix.nifmoconnect.App;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.activity.MainActivity;
import com.calralix.nifmoconnect.auth.model.DataTrafficModel;
import com.calralix.nifmoconnect.auth.model.PlanSummaryModel;
import com.calralix.nifmoconnect.auth.net.NetworkCommon;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;
import com.calralix.nifmoconnect.auth.utils.CalendarUtil;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.data.CumulativeChartEntity;
import com.calralix.nifmoconnect.data.EveryDayChartEntity;
import com.calralix.nifmoconnect.data.PlanInformationEntity;
import com.calralix.nifmoconnect.data.ThreeDaysChartEntity;
import com.calralix.nifmoconnect.data.ThreeMonthsChartEntity;
import com.calralix.nifmoconnect.provider.PlanInformationProvider;
import com.calralix.nifmoconnect.util.ActivityUtil;
import com.calralix.nifmoconnect.util.ComplexPreferences;
import com.calralix.nifmoconnect.util.DebugLog;
import com.calralix.nifmoconnect.util.TrackingUtil;
import com.calralix.nifmoconnect.util.Ultilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Must be attached to an activity whose Application is App. The menu must exist before any chart
 * loads, because MyWebViewClient enables and disables the refresh item.
 */
public class MvnoUsageFragment extends Fragment {
    private static final String TAG = "MvnoUsageFragment";
    private static final String TAG_LOADING_DIALOG = "TAG_LOADING_DIALOG";
    /**
     * Request code given to setTargetFragment on the network error dialog; showNetworkDialogError
     * only shows a dialog for this value.
     */
    private static final int NETERROR_DIALOG_FRAGMENT = 1;

    private AccountProvider mAccount;
    private PlanInformationProvider mPlanInformationProvider;
    /**
     * Summary from the account request or from the cache. Null means no usable summary, and
     * refreshLayout then shows an error instead of data.
     */
    private PlanSummaryModel mPlanSummary;
    /**
     * Plan information for the summary's plan code. refreshLayout only checks that it is present.
     */
    private PlanInformationEntity mPlanInformation;
    /**
     * True while the plan information request is pending. Set in onCreate for users who are not
     * logged in, and from the provider's return value in refreshMBaaSData.
     */
    private boolean mIsLoadingMBaaS;
    /**
     * True while the account summary request is pending. The timed refresh and the resume refresh
     * run only when this flag and mIsLoadingMBaaS are both false.
     */
    private boolean mIsLoadingOpenId;
    /**
     * Error code of the last failed summary request, or 0 after a successful one.
     */
    private int mLastErrorCode;
    /**
     * Holds the cached summary under the key "PLAN_SUMMARY"; checkExitsCache reads it and
     * saveCacheData writes it.
     */
    private ComplexPreferences complexPreferences;
    /**
     * Each of these four chart holders is built fresh on every layout refresh and exposed to its
     * WebView's JavaScript under its own field name.
     */
    private ThreeDaysChartEntity mThreeDaysChartData;
    private CumulativeChartEntity mLineChartData;
    private EveryDayChartEntity mColumnChartData;
    private ThreeMonthsChartEntity mThreeMonthsChartData;
    private AppPreferences mPreferences;
    private NetworkErrorDialogFragmentForActivity mNetworErrorFragmentDialog;


    private WebView mWebView_ThreeDaysChartData;
    private WebView mWebView_LineChartData;
    private WebView mWebView_ColumnChartData;
    private WebView mWebView_ThreeMonthsChartData;

    private TextView mTextView__Mvno_Update_Day;
    private TextView mTextView_Plan_Name;
    private TextView mTextView_Traffic_Three_Days;
    private TextView mTextView_Traffic_This_Month;

    private TextView mTextView_Mvno_Data_Purchase;
    private ImageView mImageView_Mvno_Data_Purchase;
    private TextView mTextview_Not_Update_Data;
    private LinearLayout linearLayout_Mvno_Usage_Error;
    private TextView mTextView_Mvno_Usage_Error_Content;
    private TextView mTextView_Mvno_Usage_Error_Confirm;
    private ProgressBar mPbThreeDaysChartData;
    private ProgressBar mPbColumnChartData;
    private ProgressBar mPbLineChartData;
    private ProgressBar mPbThreeMonthsChartData;

    /**
     * Each flag is false from the moment its chart's MyWebViewClient is created until that chart's
     * page finishes. The refresh item is enabled only when all four are true.
     */
    private boolean mColumnChartDataFlag;
    private boolean mThreeDaysChartDataFlag;
    private boolean mLineChartDataFlag;
    private boolean mThreeMonthsChartDataFlag;

    private MenuItem mItemCharge;
    private MenuItem mItemRefresh;
    /**
     * Tells MyWebViewClient which of the four chart flags to clear and set.
     */
    public enum Chart{
        THREEDAYSCHART,COLUMNCHART,LINECHART,THREEMONTHSCHAR
    };
    /**
     * Icon alpha on the 0–255 scale: 150 dims the refresh icon while it is disabled, and 255 shows
     * it fully opaque.
     */
    private static final int ALPHA_ITEM_REFRESH_DISABLE = 150;
    private static final int ALPHA_ITEM_REFRESH_ENABLE = 255;


    private TrackingUtil mTrackingUtil;
    private App app;

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment MvnoUsageFragment.
     */

    public static MvnoUsageFragment newInstance() {
        MvnoUsageFragment fragment = new MvnoUsageFragment();
        return fragment;
    }
    public MvnoUsageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // getActivity() is dereferenced, so onCreate requires an attached activity whose
        // application object is an App.
        app = (App) getActivity().getApplication();
        complexPreferences = app.getComplexPreference();

        //Preference
        mPreferences = AppPreferences.getInstance(getContext());


        // Analytics Setup
        mTrackingUtil =TrackingUtil.getDefaultTracker(getContext());

        // Provider
        mAccount = AccountProvider.getSharedInstance(getContext());
        // Shared provider; refreshMBaaSData clears its cache before each request so that plan
        // information is fetched again.
        mPlanInformationProvider = PlanInformationProvider.getInstance();
        // The loading flags are chosen whenever no summary is held, a re-creation included. A
        // logged-in user starts with the account summary request, which then chains into the plan
        // information request. Otherwise only plan information is loaded.
        if(savedInstanceState == null || mPlanSummary == null) {

            // A logged-in user starts with the summary request; otherwise only plan information is
            // requested. This always leaves exactly one flag true, so the first onResume always
            // starts a load.
            if (mAccount !=null && mAccount.getCurrentUser()!=null) {
                mIsLoadingOpenId = true;
                mIsLoadingMBaaS = false;
            } else {
                mIsLoadingMBaaS = true;
                mIsLoadingOpenId = false;
            }
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_mvno_usage, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // BindViews
        mWebView_ThreeDaysChartData = view.findViewById(R.id.webView_ThreeDaysChartData);
        mWebView_ColumnChartData = view.findViewById(R.id.webView_ColumnChartData);
        mWebView_LineChartData = view.findViewById(R.id.webView_LineChartData);
        mWebView_ThreeMonthsChartData = view.findViewById(R.id.webView_ThreeMonthsChartData);

        mTextView__Mvno_Update_Day = view.findViewById(R.id.textView_Mvno_Update_Day);
        mTextView_Traffic_Three_Days = view.findViewById(R.id.textView_Mvno_Traffic_Three_Days);

        mTextView_Traffic_This_Month = view.findViewById(R.id.textView_Mvno_Traffic_This_Month);
        mTextView_Mvno_Data_Purchase = view.findViewById(R.id.textView_Mvno_data_purchase);
        mImageView_Mvno_Data_Purchase = view.findViewById(R.id.image_Mvno_data_purchase);
        mTextView_Plan_Name = view.findViewById(R.id.textView_Plan_Name);
        mTextview_Not_Update_Data = view.findViewById(R.id.textview_Not_Update_Data);
        linearLayout_Mvno_Usage_Error = view.findViewById(R.id.linearLayout_Mvno_Usage_Error);
        mTextView_Mvno_Usage_Error_Content = view.findViewById(R.id.mTextView_Mvno_Usage_Error_Content);

        mTextView_Mvno_Usage_Error_Confirm = view.findViewById(R.id.mTextView_Mvno_Usage_Error_Confirm);

        mPbThreeDaysChartData = view.findViewById(R.id.progressbar_ThreeDaysChartData);
        mPbColumnChartData = view.findViewById(R.id.progressbar_ColumnChartData);
        mPbLineChartData = view.findViewById(R.id.progressbar_LineChartData);
        mPbThreeMonthsChartData = view.findViewById(R.id.progressbar_ThreeMonthsChartData);


        // data purchase links
        mTextView_Mvno_Data_Purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTrackingUtil !=null) {
                    mTrackingUtil.sendGAEvent(
                            "transfer",
                            "transferNifMoEntry",
                            "http://mobile-portal.example/my/data_btn/",
                            TrackingUtil.VALUE_EVENT
                    );
                }
                ActivityUtil.navigateWebBrowser(getActivity(), "http://mobile-portal.example/my/data_btn/");

            }
        });
        mImageView_Mvno_Data_Purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTrackingUtil !=null) {
                    mTrackingUtil.sendGAEvent(
                            "transfer",
                            "transferNifMoEntry",
                            "http://mobile-portal.example/my/data_btn/",
                            TrackingUtil.VALUE_EVENT
                    );
                }
                ActivityUtil.navigateWebBrowser(getActivity(), "http://mobile-portal.example/my/data_btn/");

            }
        });

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_mvno_details, menu);
        // These items are looked up once per menu creation. MyWebViewClient dereferences
        // mItemRefresh, so the menu has to be created before the first chart loads.
        mItemCharge = menu.findItem(R.id.action_charge);
        mItemRefresh =  menu.findItem(R.id.action_refresh);

    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.d(TAG,"onResume");

        Calendar nowCal = Calendar.getInstance();
        // Working copy of the current time, set to exactly 10:00:00.000 today before the day and
        // month are adjusted.
        Calendar autoRefreshCal = (Calendar)nowCal.clone();
        autoRefreshCal.set(Calendar.HOUR_OF_DAY,10);
        autoRefreshCal.set(Calendar.MINUTE,0);
        autoRefreshCal.set(Calendar.SECOND,0);
        autoRefreshCal.set(Calendar.MILLISECOND,0);

        // Before 10:00 on the 1st the target is 10:00 today. Example: at 08:15 the delay is 1 h 45
        // min = 6,300,000 ms. At any other time the target is 10:00 on the 1st of the next month.
        if (nowCal.get(Calendar.DATE) == 1 && nowCal.get(Calendar.HOUR_OF_DAY) <= 9) {
            // when mvno details fragment show between 00:00:00 - 9:59:999 on firstDate (effective from onresume)
            // autoRefresh should run on same day
        } else {
            // autoRefresh should run on next month
            autoRefreshCal.set(Calendar.DATE,1);
            // The day is set to the 1st before the month is added. Example: at 14:00 on the 15th,
            // the target becomes 10:00 on the 1st of the next month. At 10:30 on the 1st the
            // target is also the next month's 1st, because the 10:00 refresh for this month is
            // already due.
            autoRefreshCal.add(Calendar.MONTH,1);
        }
        // compareTime = autoRefreshStartTime - currentTime
        long compareTime = autoRefreshCal.getTimeInMillis() - nowCal.getTimeInMillis();
        // A new timer task is created on each resume. It refreshes only when no load is pending,
        // then removes itself. onPause cancels it, so at most one is queued while the screen is
        // visible.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!mIsLoadingOpenId && !mIsLoadingMBaaS) {
                    refreshData();
                };
                handler.removeCallbacks(runnable);
            }
        };
        // The delay is the milliseconds from now to the target, at most about a month.
        handler.postDelayed(runnable,compareTime);

        if(mTrackingUtil !=null){
            mTrackingUtil.sendGAPageName("TRAFFICDETAIL_Android");
        }
        // When a load is pending, the device being offline shows the error dialog and clears the
        // data. When online, both resume methods are called, but each one acts only if its own
        // flag is set. With nothing pending, the chart spinners and the loading dialog are just
        // closed.
        if (mIsLoadingMBaaS || mIsLoadingOpenId) {
            if (!NetworkCommon.isConnected(getContext())) {
                showNetworkDialogError(NETERROR_DIALOG_FRAGMENT);
            } else {
                // when network is connected, mBaaS+ request will resume
                resumeLoadingMBRequests();
                resumeLoadingOpenIdRequest();
            }
            // mBaaS+ loading data complete ( load to cache)
        } else {
            closeLoadingWebView();
            closeLoadingDialogFragment();
        }
        /**
         * [Resume] Check hour before refresh data
         */
        long oldHour = mPreferences.getLong(getString(R.string.hours_key), 0);
        // onPause stores the hour the screen was left with its date (yyyyMMddHH). Returning on the
        // 1st after 10:00 from an hour before 10:00 that day, or from an earlier day, triggers a
        // refresh. The default 0 means a first resume at or after 10:00 on the 1st also refreshes.
        if (oldHour < Long.parseLong(CalendarUtil.parseCalendarString(nowCal, "yyyyMMdd'10'"))
                && nowCal.get(Calendar.HOUR_OF_DAY) >= 10){
            // A timed refresh needs the 1st of the month at or after 10:00, and no load in
            // progress. This catches the case where the timer could not fire because the screen
            // was paused at 10:00.
            if (nowCal.get(Calendar.DATE) == 1) {
                if ( !mIsLoadingOpenId && !mIsLoadingMBaaS ) {
                    refreshData();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.d(TAG,"onPause");

        // save before refresh
        Calendar nowCal = Calendar.getInstance();
        // The ten-digit yyyyMMddHH number grows with time, so onResume can compare hours with a
        // plain numeric less-than.
        long oldHour = Long.parseLong(CalendarUtil.parseCalendarString(nowCal, "yyyyMMddHH"));
        mPreferences.putLong(getString(R.string.hours_key),oldHour);

        // handler remove callback
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Continues the summary request only while mIsLoadingOpenId is set. The loading dialog is
     * shown first so that the request chain can close it when it ends.
     */
    private void resumeLoadingOpenIdRequest() {
        DebugLog.d(TAG, "OpenId取得処理再開");
        if (mIsLoadingOpenId) {
            showLoadingDialogFragment();
            refreshInformationMixed();
        }
    }

    /**
     * Continues the plan information request only while mIsLoadingMBaaS is set. The dialog is
     * closed by refreshMBaaSData or by its callback.
     */
    private void resumeLoadingMBRequests() {
        DebugLog.d(TAG, "mBaaS取得処理再開");
        if (mIsLoadingMBaaS) {
            showLoadingDialogFragment();
            refreshMBaaSData();
        }
    }

    /**
     * Check data cache when request data from openId
     */

    private boolean checkExitsCache() {
        // no cached summary
       if (complexPreferences.getObject("PLAN_SUMMARY", PlanSummaryModel.class) == null ) return false;
       PlanSummaryModel sumamry = complexPreferences.getObject("PLAN_SUMMARY",PlanSummaryModel.class);
       long timeInMiliiseconds = 0;
       int expirationTime = 0;

       if (sumamry !=null && sumamry.getTraffincData() !=null){
           expirationTime = sumamry.getTraffincData().getExpirationTime(); // minutes
           // The expiration is clamped to 0–360 minutes. For example, 500 becomes 360, a limit of
           // 21,600,000 ms, and a negative value becomes 0, which accepts only a summary of age
           // zero or less.
           if (expirationTime < 0) expirationTime = 0;
           if (expirationTime > 360) expirationTime = 360; // max time cache 6h;

           Calendar lastUpdatedCalendar = sumamry.getTraffincData().getDate();
           Date to = Calendar.getInstance().getTime();
           // Age is measured from the traffic data's own date to now. Example: an expiration of 30
           // minutes allows 1,800,000 ms, so a summary dated 20 minutes ago (1,200,000 ms) is
           // reused.
           timeInMiliiseconds = to.getTime() - lastUpdatedCalendar.getTime().getTime();
           // The largest limit, 360 × 60,000 = 21,600,000, fits in an int.
           if (timeInMiliiseconds <= (expirationTime * 60*1000) ) { // when cache activated
                mPlanSummary = sumamry;
                return true;
           }
       }
        return false;
    }
    /**
     * Save data (summary) to cache when success get data from openid
     */
    private void saveCacheData() {
        // Writes the summary and commits it, so the next checkExitsCache within the expiration
        // time skips the network.
        if (complexPreferences !=null && mPlanSummary!=null) {
            complexPreferences.putObject("PLAN_SUMMARY",mPlanSummary);
            complexPreferences.commit();
        } else {
            DebugLog.d(TAG, "Preference is null");
        }
    }

    /**
     * On a cache miss it requests the summary. Success and error both go on to refreshMBaaSData,
     * which draws the layout. A successful result is cached first; a null result or an error
     * leaves mPlanSummary null.
     */
    private void refreshInformationMixed(){
        if (!checkExitsCache()) {
            DebugLog.e(TAG, "キャッシュ有効期限切れ及びキャッシュがNULL,通信量・グラフ　⇒　更新する");

            // getUserInformation returns whether a request was started. True marks the summary
            // load as pending. False closes the dialog, because no callback will come to close it.
            if (mAccount.getUserInformation("status",null, new AccountProvider.SuccessCallback() {
                @Override
                public void onSucceed(Object object) {
                    // The screen was left while the request ran: no view or context is left to fill.
                    if (!isAdded()) return;
                    mIsLoadingOpenId = false;
                    mLastErrorCode = 0;
                    if (object == null) {
                        DebugLog.e(TAG, "レスポンスが正しくありません");
                        mPlanSummary = null;
                        refreshMBaaSData();
                    } else {
                        mPlanSummary = (PlanSummaryModel) object;
                        saveCacheData(); // save cache Data
                        refreshMBaaSData();
                    }
                }
            }, new AccountProvider.ErrorCallback() {
                @Override
                public void onError(int errorCode, Object object) {
                    DebugLog.e(TAG, "OpenID取得エラー");
                    if (!isAdded()) return;
                    mIsLoadingOpenId = false;
                    mLastErrorCode = errorCode;
                    mPlanSummary = null;
                    // On a login error the account is logged out before refreshMBaaSData, so the
                    // layout follows the logged-out path if the account then reports no current
                    // user.
                    if (errorCode == AccountProvider.ERROR_NEED_LOGIN) { // Error Logout
                        DebugLog.e(TAG, "ログイン状態が外れていますが、データ取得を続行します (ログアウト状態に)");
                        mAccount.logoutCurrentUser();
                    }
                    refreshMBaaSData();
                }
            })) {
                mIsLoadingOpenId = true;
            } else {
                closeLoadingDialogFragment();
            }
        } else { /* using cache */
            DebugLog.e(TAG, "キャッシュ有効期限中,通信量・グラフ　⇒　更新されない");
            // A cached summary goes straight to the plan information request, with no summary
            // request.
            refreshMBaaSData();
            mIsLoadingOpenId = false;
        }
    }
    private void refreshMBaaSData() {
        // Clears the provider's cache before every load so that plan information is fetched fresh.
        mPlanInformationProvider.clearCache();
        // When offline, the layout is redrawn from whatever summary and plan information are
        // already held.
        if (!NetworkCommon.isConnected(getContext())) {
            DebugLog.e(TAG, "ネットワーク未接続(mBaaS取得エラー)");
            refreshLayout();
            closeLoadingDialogFragment();
            return;
        }
        // Without a user or a summary there is nothing to look up. Plan information is cleared,
        // and refreshLayout then goes home or shows an error.
        if (mAccount == null || mAccount.getCurrentUser() == null||mPlanSummary == null) {
            mPlanInformation = null;
            refreshLayout();
            closeLoadingDialogFragment();
        } else {
            // The return value says whether a request is pending. When it is false, the block
            // after the call draws the layout at once with the current mPlanInformation.
            mIsLoadingMBaaS = mPlanInformationProvider.getPlanInformationData(mPlanSummary.getDataPlanCode(),
                    new PlanInformationProvider.Callback() {
                        @Override
                        public void getInformationsCallback(PlanInformationEntity planInformationEntity, NCMBException e) {
                            // A result that arrives while the fragment is not resumed is dropped,
                            // and mIsLoadingMBaaS stays true. The next onResume calls
                            // resumeLoadingMBRequests, which requests the data again.
                            if (!isResumed()) return;
                            mIsLoadingMBaaS = false;
                            mPlanInformation = planInformationEntity;

                            refreshLayout();
                            closeLoadingDialogFragment();
                        }
                    });
            if (!mIsLoadingMBaaS) {
                refreshLayout();
                closeLoadingDialogFragment();
            }
        }
    }

    /**
     * Update the layout from the loaded plan summary and plan information
     */
    public void refreshLayout(){
        try {
            // Hides the error panel and makes the confirm line visible again, because an earlier
            // generic error set that line to GONE.
            resetMvnoLayout();
            if(mAccount == null || mAccount.getCurrentUser() == null) {
                // if user is not logged in
                backToHome();
            }else if(mPlanSummary!=null && mPlanInformation!=null){
                //when user is logged in
                DataTrafficModel data = mPlanSummary.getTraffincData();

                if (data != null){

                    // time to update
                    String updateTime = CalendarUtil.parseCalendarString(data.getDate(), "M月d日 HH:mm 更新");
                    // The update label is built from the traffic data's date, showing month, day
                    // and time in the given pattern.
                    mTextView__Mvno_Update_Day.setText(updateTime);
                    // plan Data
                    mTextView_Plan_Name.setText(mPlanSummary.getDataPlanName());

                    // traffic by days in 3 days pass
                    mTextView_Traffic_Three_Days.setText(String.valueOf(Ultilities.convertByteToMBUp(data.getTrafficThreeDays())));
                    // update 3days chart data
                    initThreeDaysChartData();
                    // traffic this month
                    mTextView_Traffic_This_Month.setText(String.valueOf(Ultilities.convertByteToGBUp(data.getTrafficThisMonth())));
                    // update month chart data
                    initColumnChartData();
                    initLineChartData();
                    // update 3months chart data
                    initThreeMonthsChartData();
                } else {// if there is no traffic data

                    //reset summary layout
                    resetPlanSummary();
                    //close loading chart
                    closeLoadingWebView();
                    // A congestion error code shows the congestion message with a yellow confirm
                    // line. Any other code shows the generic message and hides the confirm line.
                    if (mPlanSummary.getTrafficDataErrorCode() == AccountProvider.ERROR_VALIDATION_CONGESTION) {
                        //Analytics tracking
                        if(mTrackingUtil !=null) {
                            mTrackingUtil.sendGAEvent(
                                    "show",
                                    "showApiCapacityErrorMsg",
                                    "API上限エラー通信量明細画面",
                                    TrackingUtil.VALUE_EVENT
                            );
                        }
                        mTextView_Mvno_Usage_Error_Content.setText(getResources().getString(R.string.error_validation_congestion));
                        mTextView_Mvno_Usage_Error_Confirm.setText(getResources().getString(R.string.error_confirm_info));
                        mTextView_Mvno_Usage_Error_Confirm.setTextColor(Color.YELLOW);
                        linearLayout_Mvno_Usage_Error.setVisibility(View.VISIBLE);
                    } else {
                        //Analytics tracking
                        if(mTrackingUtil !=null) {
                            mTrackingUtil.sendGAEvent(
                                    "show",
                                    "showErrorMsg",
                                    "通信量明細画面",
                                    TrackingUtil.VALUE_EVENT
                            );
                        }
                        mTextView_Mvno_Usage_Error_Content.setText(getResources().getString(R.string.error_cannot_get_data));
                        mTextView_Mvno_Usage_Error_Confirm.setVisibility(View.GONE);
                        linearLayout_Mvno_Usage_Error.setVisibility(View.VISIBLE);
                    }

                    //close loading
                    closeLoadingDialogFragment();
                }
            } else {// if get no data when refresh
                //reset summary layout
                resetPlanSummary();

                //close loading chart
                closeLoadingWebView();

                // Same error choice as above, reached when the summary or the plan information is
                // missing. When mPlanSummary itself is null, this call throws and the catch block
                // shows the generic message.
                if (mPlanSummary.getTrafficDataErrorCode() == AccountProvider.ERROR_VALIDATION_CONGESTION) {
                    //Analytics tracking
                    if(mTrackingUtil !=null) {
                        mTrackingUtil.sendGAEvent(
                                "show",
                                "showApiCapacityErrorMsg",
                                "API上限エラー通信量明細画面",
                                TrackingUtil.VALUE_EVENT
                        );
                    }
                    mTextView_Mvno_Usage_Error_Content.setText(getResources().getString(R.string.error_validation_congestion));
                    mTextView_Mvno_Usage_Error_Confirm.setText(getResources().getString(R.string.error_confirm_info));
                    mTextView_Mvno_Usage_Error_Confirm.setTextColor(Color.YELLOW);
                    linearLayout_Mvno_Usage_Error.setVisibility(View.VISIBLE);
                } else {
                    //Analytics tracking
                    if(mTrackingUtil !=null) {
                        mTrackingUtil.sendGAEvent(
                                "show",
                                "showErrorMsg",
                                "通信量明細画面",
                                TrackingUtil.VALUE_EVENT
                        );
                    }
                    mTextView_Mvno_Usage_Error_Content.setText(getResources().getString(R.string.error_cannot_get_data));
                    mTextView_Mvno_Usage_Error_Confirm.setVisibility(View.GONE);
                    linearLayout_Mvno_Usage_Error.setVisibility(View.VISIBLE);
                }

                //close loading
                closeLoadingDialogFragment();
            }
        } catch (Exception e) {
            // Any exception while filling the layout, for example a traffic list shorter than a
            // chart reads, ends in the generic error with the summary placeholders and no
            // spinners.
            DebugLog.e(TAG,"Error");
            //reset summary layout
            resetPlanSummary();
            //close loading chart
            closeLoadingWebView();
            //Analytics tracking
            if(mTrackingUtil !=null) {
                mTrackingUtil.sendGAEvent(
                        "show",
                        "showErrorMsg",
                        "通信量明細画面",
                        TrackingUtil.VALUE_EVENT
                );
            }
            mTextView_Mvno_Usage_Error_Content.setText(getResources().getString(R.string.error_cannot_get_data));
            mTextView_Mvno_Usage_Error_Confirm.setVisibility(View.GONE);
            linearLayout_Mvno_Usage_Error.setVisibility(View.VISIBLE);

            //close loading
            closeLoadingDialogFragment();
        }
    }

    /**
     * Returns false only from 00:00 to 09:59 on the 1st of the month. At 09:59 on the 1st it gives
     * false; at 10:00 on the 1st, or at any hour on the 2nd, it gives true.
     */
    private boolean updatedDataByTime() {
        /* check cal time on 01 day moth
         * 00-9:59 is not update data
         * 10:00 update new data
         *
         */
        Boolean flag = true;
        Calendar nowCal = Calendar.getInstance();
        int dayOfMonth = nowCal.get(Calendar.DATE);
        int hoursOfDay = nowCal.get(Calendar.HOUR_OF_DAY);
        if (dayOfMonth == 1 && (hoursOfDay >= 0 && hoursOfDay <= 9)) {
            flag =false;
        }
        return flag;
    }

    private void resetPlanSummary() {
        // Placeholder texts shown whenever no usage data can be displayed.
        mTextView__Mvno_Update_Day.setText(getResources().getString(R.string.text_updated_time));
        mTextView_Plan_Name.setText(getResources().getString(R.string.hyphen));
        mTextView_Traffic_Three_Days.setText(getResources().getString(R.string.hyphen));
        mTextView_Traffic_This_Month.setText(getResources().getString(R.string.hyphen));
    }

    /**
     * Called at the start of every refreshLayout so that error state from the previous draw does
     * not carry over.
     */
    private void resetMvnoLayout(){
        linearLayout_Mvno_Usage_Error.setVisibility(View.GONE);
        mTextView_Mvno_Usage_Error_Confirm.setVisibility(View.VISIBLE);
    }
    /*
     * When user click Refresh : get new data to cache.
     * When user click Charge, Change plan and Summary button : tracking GA and open browser
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is blocked while charts load, because MyWebViewClient disables the item. When
        // offline it shows the error dialog; otherwise it runs the same chain as onResume. The
        // other items log an event and open a portal page in a browser.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            if (!NetworkCommon.isConnected(getContext())) {
                showNetworkDialogError(NETERROR_DIALOG_FRAGMENT);
            } else {
                // A logged-in user goes through the summary cache check first; otherwise only plan
                // information is requested.
                if (mAccount !=null && mAccount.getCurrentUser()!=null) {
                    showLoadingDialogFragment();
                    refreshInformationMixed();
                }else {
                    showLoadingDialogFragment();
                    refreshMBaaSData();
                }
            }
            return true;
        }
        if (id == R.id.action_charge) {

            // Analytics tracking
            if(mTrackingUtil !=null) {
                mTrackingUtil.sendGAEvent(
                        "transfer",
                        "transferNifMoEntry",
                        "http://mobile-portal.example/my/data/",
                        TrackingUtil.VALUE_EVENT
                );
            }
            ActivityUtil.navigateWebBrowser(getActivity(), "http://mobile-portal.example/my/data/");
            return true;
        }

        if (id == R.id.action_change_plan) {
            // Analytics tracking
            if(mTrackingUtil !=null) {
                mTrackingUtil.sendGAEvent(
                        "transfer",
                        "transferNifMoEntry",
                        "http://mobile-portal.example/my/change/",
                        TrackingUtil.VALUE_EVENT
                );
            }
            ActivityUtil.navigateWebBrowser(getActivity(), "http://mobile-portal.example/my/change/");
            return true;
        }
        if (id == R.id.action_summary) {
            //Analytics tracking
            if(mTrackingUtil !=null) {
                mTrackingUtil.sendGAEvent(
                        "transfer",
                        "transferNifMoEntry",
                        "http://mobile-portal.example/my/inquiry/",
                        TrackingUtil.VALUE_EVENT
                );
            }
            ActivityUtil.navigateWebBrowser(getActivity(), "http://mobile-portal.example/my/inquiry/");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Chart three day before ( day and byte/MB)
    private void initThreeDaysChartData() {
        // Builds exactly three points from the first three daily traffic entries. Offset i goes to
        // parseDayCalendarString with the summary date to label each point in M/d form, so the
        // list must hold at least three entries.
        List<ThreeDaysChartEntity> threeDaysChartEntities =  new ArrayList<>();
        List<Long> trafficByDay = mPlanSummary.getTraffincData().getTrafficDay();
        Calendar cal = mPlanSummary.getTraffincData().getDate();
        for (int i = 0; i < 3; i++) {
            ThreeDaysChartEntity threeDaysChartEntity = new ThreeDaysChartEntity();
            // Mapping to model
            // e.g: M/d
            String day = CalendarUtil.parseDayCalendarString(cal,"M/d",i);
            threeDaysChartEntity.setmDay(day);
            threeDaysChartEntity.setmData(Ultilities.convertByteToMBUp(trafficByDay.get(i)));
            threeDaysChartEntity.setmLabel(
                    String.valueOf(Ultilities.convertByteToMBUp(trafficByDay.get(i))) + getResources().getString(R.string.mvno_detail_mb_unit_label));
            threeDaysChartEntities.add(threeDaysChartEntity);
        }
        mThreeDaysChartData = new ThreeDaysChartEntity();
        mThreeDaysChartData.setmThreeDaysChartData(threeDaysChartEntities);

        // The JavaScript object is registered before loadUrl, because WebView makes such objects
        // visible to pages loaded after registration. The page reads the data under the name
        // "mThreeDaysChartData".
        mWebView_ThreeDaysChartData.addJavascriptInterface(mThreeDaysChartData,"mThreeDaysChartData");
        mWebView_ThreeDaysChartData.getSettings().setJavaScriptEnabled(true);
        mWebView_ThreeDaysChartData.setWebViewClient(new MyWebViewClient(mPbThreeDaysChartData, Chart.THREEDAYSCHART));
        mWebView_ThreeDaysChartData.loadUrl("file:///android_asset/ThreeDaysChart.html");
    }


    /**
     * Returns one entry for each day of the summary date's month. Day i reads the daily list at
     * index dayOfMonth - i, so index 0 is the summary date itself, and later days get -9999.
     * Example: a summary dated the 3rd of a 30-day month gives day 1 → index 2, day 2 → 1, day 3 →
     * 0, and days 4–30 → -9999.
     */
    private List<Long> getTrafficData() {
        Calendar cal = mPlanSummary.getTraffincData().getDate();
        int dayOfMonth = cal.get(Calendar.DATE);
        int lastDay = cal.getActualMaximum(Calendar.DATE);
        DebugLog.d("last_update","last_update" + cal.getTime());
        List<Long> datas = new ArrayList<>(lastDay);
        for (int i = 1; i <= lastDay; i++)
        {
            int dayIndex = dayOfMonth - i;
            if (dayIndex >=0) {
                // Needs at least dayOfMonth daily entries. A shorter list throws, and the
                // exception is caught in refreshLayout.
                datas.add(mPlanSummary.getTraffincData().getTrafficDay().get(dayIndex ));
            }else {
                // no data for this day
                datas.add(Long.valueOf(-9999));
            }
        }
        return datas;
    }
    // Chart by every day passed (day and byte/MB)
    private void initColumnChartData() {
        List<EveryDayChartEntity> everyDayChartEntities;
        everyDayChartEntities =  new ArrayList<>();
        List<Long> trafficEveryDays = getTrafficData();
        // Mapping to model
        int numberMonth = mPlanSummary.getTraffincData().getDate().get(Calendar.MONTH);
        numberMonth ++;
        for (int i = 0; i < trafficEveryDays.size(); i++) {
            EveryDayChartEntity everyDayChartEntity = new EveryDayChartEntity();
            everyDayChartEntity.setmDate(String.valueOf(numberMonth) + "/" + String.valueOf(i+1));
            // The Long is unboxed for the comparison, so the -9999 marker is matched by value.
            // Days still to come are drawn as 0.
            if (trafficEveryDays.get(i) != -9999) {
                everyDayChartEntity.setmDataUsed(Ultilities.convertByteToMBUp(trafficEveryDays.get(i)));
            }else {
                everyDayChartEntity.setmDataUsed(0);
            }
            everyDayChartEntities.add(everyDayChartEntity);
        }
        mColumnChartData = new EveryDayChartEntity();
        mColumnChartData.setmColumnChartData(everyDayChartEntities);

        mWebView_ColumnChartData.addJavascriptInterface(mColumnChartData,"mColumnChartData");
        mWebView_ColumnChartData.getSettings().setJavaScriptEnabled(true);
        mWebView_ColumnChartData.setWebViewClient(new MyWebViewClient(mPbColumnChartData, Chart.COLUMNCHART));
        mWebView_ColumnChartData.loadUrl("file:///android_asset/EveryDayChart.html");
    }

    // Line Chart in month passed (day and byte/MB)
    private void initLineChartData() {
        List<CumulativeChartEntity> cumulativeChartEntities = new ArrayList<>();
        List<Long> trafficEveryDays = getTrafficData();
        // Running total in bytes, converted to GB at each day. Example: daily values of 1,000 and
        // 2,000 bytes give totals of 1,000 and 3,000 before conversion.
        long increaseData = 0;
        int month = mPlanSummary.getTraffincData().getDate().get(Calendar.MONTH);
        month ++;
        for (int i = 0; i < trafficEveryDays.size(); i++) {
            CumulativeChartEntity cumulativeChartEntity = new CumulativeChartEntity();
            cumulativeChartEntity.setmDate(String.valueOf(month) + "/" + String.valueOf(i+1));
            if (trafficEveryDays.get(i) != -9999) {
                increaseData = increaseData + trafficEveryDays.get(i);
                cumulativeChartEntity.setmDataUsed(Ultilities.convertByteToGBUp(increaseData));
            }else {
                // Unlike the column chart, future days pass the -9999 marker itself to the page
                // instead of 0.
                cumulativeChartEntity.setmDataUsed(-9999);
            }
            cumulativeChartEntities.add(cumulativeChartEntity);
        }
        mLineChartData = new CumulativeChartEntity();
        mLineChartData.setmLineChartData(cumulativeChartEntities);

        mWebView_LineChartData.addJavascriptInterface(mLineChartData,"mLineChartData");
        mWebView_LineChartData.getSettings().setJavaScriptEnabled(true);
        mWebView_LineChartData.setWebViewClient(new MyWebViewClient(mPbLineChartData, Chart.LINECHART));
        mWebView_LineChartData.loadUrl("file:///android_asset/CumulativeChart.html");
    }

    // Chart by month (month and Gb)
    private void initThreeMonthsChartData() {
        //if current time between 00:00-10:00 on first day of month => show the not-updated notice and empty data
        boolean updatedDataByTime = updatedDataByTime();
        // During 00:00–09:59 on the 1st, a not-updated notice is shown, and every bar gets 0 and
        // an empty label.
        if (!updatedDataByTime) {
            mTextview_Not_Update_Data.setVisibility(View.VISIBLE);
        }else {
            mTextview_Not_Update_Data.setVisibility(View.GONE);
        }
        List<Long> trafficByMonth = mPlanSummary.getTraffincData().getTrafficMonth();
        List<ThreeMonthsChartEntity> threeMonthsChartEntities =  new ArrayList<>();

        int i = 0;
        // One bar per monthly traffic entry. Offset i goes to parseMothnCalendarString with the
        // summary date to label each bar in M月 form.
        for (Long item: trafficByMonth) {
            ThreeMonthsChartEntity threeMonthsChartEntity = new ThreeMonthsChartEntity();
            Calendar cal = mPlanSummary.getTraffincData().getDate();
            // e.g: M月
            String month = CalendarUtil.parseMothnCalendarString(cal,"M月",i);
            i++;
            threeMonthsChartEntity.setmMonth(month);
            if (!updatedDataByTime) {
                threeMonthsChartEntity.setmData(Ultilities.convertByteToGBUp(0L));
                threeMonthsChartEntity.setmLabel("");
            } else {
                threeMonthsChartEntity.setmData(Ultilities.convertByteToGBUp(item));
                threeMonthsChartEntity.setmLabel(
                        String.valueOf(Ultilities.convertByteToGBUp(item))
                                + getResources().getString(R.string.mvno_detail_gb_unit_label));
            }

            threeMonthsChartEntities.add(threeMonthsChartEntity);
        }
        mThreeMonthsChartData = new ThreeMonthsChartEntity();
        mThreeMonthsChartData.setmThreeMonthsChartData(threeMonthsChartEntities);

        mWebView_ThreeMonthsChartData.addJavascriptInterface(mThreeMonthsChartData,"mThreeMonthsChartData");
        mWebView_ThreeMonthsChartData.getSettings().setJavaScriptEnabled(true);
        mWebView_ThreeMonthsChartData.setWebViewClient(new MyWebViewClient(mPbThreeMonthsChartData, Chart.THREEMONTHSCHAR));
        mWebView_ThreeMonthsChartData.loadUrl("file:///android_asset/ThreeMonthsChart.html");
    }

    /**
     * Reuses a dialog that already has the tag, so repeated calls show a single dialog. Pending
     * transactions are run right away so that an immediate getLoadingDialogFragment or close finds
     * it.
     */
    public LoadingDialogFragment showLoadingDialogFragment() {
        LoadingDialogFragment loadingFragment = getLoadingDialogFragment();
        if (loadingFragment == null) {
            loadingFragment = LoadingDialogFragment.createInstance();
            loadingFragment.show(getChildFragmentManager(), TAG_LOADING_DIALOG);
            getChildFragmentManager().executePendingTransactions();
        }
        return loadingFragment;
    }

    /**
     * Looks up the dialog by tag in the child fragment manager, and returns null if it is missing
     * or of another type.
     */
    public LoadingDialogFragment getLoadingDialogFragment() {
        Fragment result = getChildFragmentManager().findFragmentByTag(TAG_LOADING_DIALOG);
        if (result != null && (result instanceof LoadingDialogFragment)) {
            return (LoadingDialogFragment) result;
        }
        return null;
    }

    public void closeLoadingDialogFragment() {
        LoadingDialogFragment fragment = getLoadingDialogFragment();
        if (fragment != null) {
            // dismissAllowingStateLoss lets the dialog close even after the fragment's state has
            // been saved, for example when a callback ends a load late.
            fragment.dismissAllowingStateLoss();
        }
    }

    private void backToHome() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity, so the user lands on
        // the home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Hides only the spinners. The chart flags and the refresh item keep their state.
     */
    private void closeLoadingWebView(){
        mPbThreeDaysChartData.setVisibility(View.GONE);
        mPbColumnChartData.setVisibility(View.GONE);
        mPbLineChartData.setVisibility(View.GONE);
        mPbThreeMonthsChartData.setVisibility(View.GONE);
    }

    /**
     * Clears both data holders and redraws. A logged-in user therefore sees the generic error, and
     * a logged-out user returns home. Then one non-cancelable error dialog targeting this fragment
     * is shown.
     */
    private void showNetworkDialogError(int dialogTarget) {
        // clear data
        mPlanSummary = null;
        mPlanInformation = null;
        closeLoadingDialogFragment();
        closeLoadingWebView();
        refreshLayout();
        String dialogTag = "NET_ERROR_TAG_ID";
        // A dialog is added only when none with the tag exists, or when the one found belongs to a
        // different activity instance, so repeated errors do not stack dialogs.
        Fragment old = getActivity().getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (old == null) {

            if (dialogTarget == NETERROR_DIALOG_FRAGMENT) {
                // show error dialog
                DialogFragment dialog = NetworkErrorDialogFragmentForFragment.newInstance();
                dialog.setTargetFragment(MvnoUsageFragment.this, NETERROR_DIALOG_FRAGMENT);
                dialog.show(getFragmentManager().beginTransaction(), dialogTag);
                dialog.setCancelable(false);
            }
        } else if (old.getActivity() != getActivity()) {
            if (dialogTarget == NETERROR_DIALOG_FRAGMENT) {
                DialogFragment dialog = NetworkErrorDialogFragmentForFragment.newInstance();
                dialog.setTargetFragment(MvnoUsageFragment.this, NETERROR_DIALOG_FRAGMENT);
                dialog.show(getFragmentManager().beginTransaction(), dialogTag);
                dialog.setCancelable(false);
            }
        }
    }

    /**
     * One instance per chart load. It links the chart's spinner and flag to the page's load state
     * and, through the four flags, keeps the refresh item disabled until every chart has finished.
     */
    public class MyWebViewClient extends WebViewClient {

        private ProgressBar progressBar;
        private Chart typeChart;

        public MyWebViewClient(ProgressBar progressBar, Chart type) {
            this.progressBar = progressBar;
            // Creating the client shows the chart's spinner and clears its flag, so a new load
            // disables refresh again even if earlier pages had finished.
            progressBar.setVisibility(View.VISIBLE);
            typeChart = type;
            if (typeChart == Chart.THREEDAYSCHART){
                mThreeDaysChartDataFlag = false;
            } else if (typeChart == Chart.COLUMNCHART)
            {
                mColumnChartDataFlag = false;
            }else if (typeChart == Chart.LINECHART)
            {
                mLineChartDataFlag = false;
            }else if (typeChart == Chart.THREEMONTHSCHAR)
            {
                mThreeMonthsChartDataFlag = false;
            }
            //Disable Refresh item
            mItemRefresh.setEnabled(false);
            mItemRefresh.getIcon().setAlpha(ALPHA_ITEM_REFRESH_DISABLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // hide loading image
            progressBar.setVisibility(View.GONE);
            if (typeChart == Chart.THREEDAYSCHART){
                mThreeDaysChartDataFlag = true;
            } else if (typeChart == Chart.COLUMNCHART)
            {
                mColumnChartDataFlag = true;
            }else if (typeChart == Chart.LINECHART)
            {
                mLineChartDataFlag = true;
            }else if (typeChart == Chart.THREEMONTHSCHAR)
            {
                mThreeMonthsChartDataFlag = true;
            }

            // Enables refresh only when all four charts have finished. Since refreshLayout starts
            // all four together, refresh comes back after the last of them.
            if (mThreeDaysChartDataFlag && mColumnChartDataFlag && mLineChartDataFlag && mThreeMonthsChartDataFlag)
            {
                //Enable Refresh item
                mItemRefresh.setEnabled(true);
                mItemRefresh.getIcon().setAlpha(ALPHA_ITEM_REFRESH_ENABLE);
            } else {
                mItemRefresh.setEnabled(false);
                mItemRefresh.getIcon().setAlpha(ALPHA_ITEM_REFRESH_DISABLE);
            }
        }
    }
    /**
     * Runs the full reload for the timed refresh and the 10:00 resume check. Unlike
     * refreshInformationMixed, a logged-in user always gets a new summary request, with no cache
     * check.
     */
    public void refreshData() {
        if (!NetworkCommon.isConnected(getContext())) {
            showNetworkDialogError(NETERROR_DIALOG_FRAGMENT);
        } else {
            if (mAccount == null || mAccount.getCurrentUser() == null) {
                showLoadingDialogFragment();
                refreshMBaaSData();
            } else {

                showLoadingDialogFragment();
                DebugLog.e(TAG, "キャッシュ有効期限切れ及びキャッシュがNULL,通信量・グラフ　⇒　更新する");

                // A false return means no request was started, so the dialog is closed here; a
                // true return marks the summary load as pending.
                if (!mAccount.getUserInformation("status", null, new AccountProvider.SuccessCallback() {
                    @Override
                    public void onSucceed(Object object) {
                        mIsLoadingOpenId = false;
                        mLastErrorCode = 0;
                        if (object == null) {
                            DebugLog.e(TAG, "レスポンスが正しくありません");
                            mPlanSummary = null;
                            refreshMBaaSData();
                        } else {
                            mPlanSummary = (PlanSummaryModel) object;
                            saveCacheData(); // save cache Data
                            refreshMBaaSData();
                        }
                    }
                }, new AccountProvider.ErrorCallback() {
                    @Override
                    public void onError(int errorCode, Object object) {
                        DebugLog.e(TAG, "OpenID取得エラー");
                        mLastErrorCode = errorCode;
                        mPlanSummary = null;
                        if (errorCode == AccountProvider.ERROR_NEED_LOGIN) { // Error Logout
                            DebugLog.e(TAG, "ログイン状態が外れていますが、データ取得を続行します (ログアウト状態に)");
                            mAccount.logoutCurrentUser();
                        }
                        refreshMBaaSData();
                    }
                })) {
                    closeLoadingDialogFragment();
                } else {
                    mIsLoadingOpenId = true;
                }
            }

        }
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the fragment, so
     * the timed refresh runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Null until the first onResume creates the timer task. onPause removes whatever is queued.
     */
    Runnable runnable =null;
}
