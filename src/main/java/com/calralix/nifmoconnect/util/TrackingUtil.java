/*
 * Keeps one process-wide Google Analytics tracker plus the fixed screen names, event categories,
 * actions and labels that callers pass to it. getDefaultTracker builds the shared instance on its
 * first call and runs initialize, which creates the Tracker from an XML config resource and turns
 * on advertising ID collection. sendGAPageName sends a screen-view hit, and sendGAEvent sends an
 * event hit with an optional label and value. Both send methods do nothing while the tracker is
 * null, which stays true for any instance made with the public constructor alone.
 */
package com.calralix.nifmoconnect.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calralix.nifmoconnect.R;

/**
 * ============================================================================================
 * @explain 
 * GA連携処理
 * ============================================================================================
 */
public class TrackingUtil {

    //画面名
    public static final String SCREEN_SPLASH = "SPLASH_Android";  //スプラッシュ画面
    public static final String SCREEN_SPLASH_DIALOG = "SPLASH_DIALOG_Android";  //スプラッシュ画面-ダイアログ
    public static final String SCREEN_TUTORIAL_1 = "TUTORIAL_1_Android";  //チュートリアル画面1
    public static final String SCREEN_TUTORIAL_2 = "TUTORIAL_2_Android";  //チュートリアル画面2
    public static final String SCREEN_TUTORIAL_3 = "TUTORIAL_3_Android";  //チュートリアル画面3
    public static final String SCREEN_TUTORIAL_4 = "TUTORIAL_4_Android";  //チュートリアル画面4
    public static final String SCREEN_LOGIN = "LOGIN_Android";  //ログイン画面
    public static final String SCREEN_SSO_LOGIN = "SSO_LOGIN_Android";      //SSO_ログイン画面
    public static final String SCREEN_AUTHENTICATION_ERROR = "AUTHENTICATION_ERROR_Android";    //SSO_認証エラー画面
    public static final String SCREEN_FOR_APPLICATION = "FOR_APPLICATION_Android";
    public static final String SCREEN_HOME = "HOME_Android";
    public static final String SCREEN_ABOUT = "ABOUT_Android";
    public static final String SCREEN_CONNECT_HOME = "MainView_Android";
    public static final String SCREEN_USAGE_CHARTS = "TRAFFICDETAIL_Android";
    public static final String SCREEN_PUSH_SETTING = "PUSH_SETTING_Android";
    public static final String SCREEN_VIEW_ACCOUNT_SETTINGS = "AccountView_Android";
    public static final String SCREEN_SYSTEM_ERROR = "SYSTEM_ERROR_Android"; //システムエラー画面

    //イベントカテゴリ
    public static final String CATEGORY_LAUNCH = "launch";  //ランチャ連携画面
    public static final String CATEGORY_BOOT = "boot";  //ブート連携画面
    public static final String CATEGORY_LOGIN = "login";  //ログイン画面
    public static final String CATEGORY_SHOW = "show";  //画面表示
    public static final String CATEGORY_TRANSFER = "transfer";

    /**
     * A long default event value; sendGAEvent takes a Long, so passing this boxes it to 0 and sets
     * the value, while passing null leaves the value off the hit.
     */
    public static final long VALUE_EVENT = 0;

    //イベントアクション
    public static final String ACTION_LAUNCH = "launchApplication";  //ランチャ連携
    public static final String ACTION_BOOT = "bootApplication";  //ブート連携
    public static final String ACTION_LOGIN = "loginApplication";  //ログイン
    public static final String ACTION_TRANSFER_NIFMO_ENTRY = "transferNifMoEntry"; //NifMoお申込みページ遷移
    public static final String ACTION_TRANSFER_GOOGLE_PLAY = "transferGooglePlay"; //Google Play 遷移
    public static final String ACTION_TRANSFER_INFORMATION = "transferInfomation";
    public static final String ACTION_TRANSFER_PAGE_SUPPORT = "transferSupportPage";
    public static final String ACTION_SHOW_INFORMATION_PUSH = "showInfomationPush";
    public static final String ACTION_SHOW_INFORMATION = "showInfomation";
    public static final String ACTION_SHOW_PLAN_CAPACITY_MSG = "showPlanCapacityMsg";
    public static final String ACTION_SHOW_ERROR_MSG = "showErrorMsg";
    public static final String ACTION_SHOW_API_CAPACITY_ERROR_MSG = "showApiCapacityErrorMsg";

    //イベントラベル
    //ランチャ連携
    public static final String LABEL_LAUNCH_NIFMO_CONNECT_HOME = "NifMoコネクト(ホーム)";
    public static final String LABEL_LAUNCH_NIFMO_CONNECT_MENU = "NifMoコネクト(メニュー)";
    public static final String LABEL_LAUNCH_NIFMO_VALUE_PROGRAM_HOME = "NifMoバリュープログラム（ホーム）";
    public static final String LABEL_LAUNCH_NIFMO_VALUE_PROGRAM_MENU = "NifMoバリュープログラム（メニュー）";
    public static final String LABEL_LAUNCH_NIFMO_VALUE_PROGRAM_ADVERTISEMENT = "NifMoバリュープログラム（広告）";
    public static final String LABEL_LAUNCH_DATA_COMMUNICATION_CHECKER_APP_MENU = "データ通信チェッカアプリ（メニュー）";
    public static final String LABEL_LAUNCH_NIFMO_PRINT_MENU = "NifMoプリント（メニュー）";
    public static final String LABEL_LAUNCH_NIFMO_TELEPHONE_MENU = "NifMo電話（メニュー）";

    //ブート連携
    public static final String LABEL_BOOT_NEW_USER = "新規ユーザー";
    public static final String LABEL_BOOT_REPEATER = "リピーター";

    //NifMo関連用
    public static final String LABEL_TRANSFER_NIFMO_ENTRY_INQUIRY = "http://mobile-service.example/my/inquiry/"; // お問い合わせ画面
    public static final String LABEL_TRANSFER_NIFMO_ENTRY_CHANGE = "http://mobile-service.example/my/change/"; // 機種変更手続き画面
    public static final String LABEL_TRANSFER_NIFMO_ENTRY_DATA = "http://mobile-service.example/my/data/"; // 機種変更データ移行画面
    public static final String LABEL_TRANSFER_NIFMO_ENTRY_DATA_BTN = "http://mobile-service.example/my/data_btn/"; // 機種変更データ移行画面ボタン

    /**
     * These labels hold the same text as the launch labels above, so reports can tell them apart
     * only by their category and action.
     */
    public static final String LABEL_TRANSFER_GOOGLE_PLAY_NIFMO_VALUE_PROGRAM_HOME = "NifMoバリュープログラム（ホーム）";
    public static final String LABEL_TRANSFER_GOOGLE_PLAY_NIFMO_VALUE_PROGRAM_MENU = "NifMoバリュープログラム（メニュー）";
    public static final String LABEL_TRANSFER_GOOGLE_PLAY_NIFMO_PRINT_MENU = "NifMoプリント（メニュー）";
    public static final String LABEL_TRANSFER_GOOGLE_PLAY_NIFMO_TELEPHONE_MENU = "NifMo電話（メニュー）";

    //サポートページ遷移
    public static final String LABEL_TRANSFER_SUPPORT_PAGE_CONTACT = "http://mobile-service.example/my/contact/";  //お問い合わせ
    public static final String LABEL_TRANSFER_SUPPORT_PAGE_FAQ = "http://mobile-service.example/my/faq/";   //よくあるご質問
    public static final String LABEL_TRANSFER_SUPPORT_PAGE_PROCEDURE = "http://mobile-service.example/my/procedure/"; //契約切替手続き


    /**
     * Same text as the boot labels, so only the category and action set these events apart.
     */
    public static final String LABEL_LOGIN_NEW_USER = "新規ユーザー";
    public static final String LABEL_LOGIN_REPEATER = "リピーター";

    //プラン容量超過メッセージ
    public static final String LABEL_SHOW_PLAN_CAPACITY_MSG_LAST_THREE_DAYS_SPEED_LIMIT = "直近3日間速度制限";
    public static final String LABEL_SHOW_PLAN_CAPACITY_MSG_MONTH_SPEED_LIMIT = "今月の通信量速度制限";

    //エラーメッセージ（サポート画面）
    public static final String LABEL_SHOW_ERROR_MSG_HOME_SCREEN_NEXT = "ホーム画面次回割引額";
    public static final String LABEL_SHOW_ERROR_MSG_TRAFFIC_SPECIFICATION_SCREEN = "通信量明細画面";
    public static final String LABEL_SHOW_ERROR_MSG_HOME_SCREEN_TRAFFIC = "ホーム画面通信量";
    public static final String LABEL_SHOW_ERROR_MSG_NEWS_HOME_SCREEN = "ホーム画面NifMoからのお知らせ";

    //API上限エラーメッセージ
    public static final String LABEL_SHOW_API_CAPACITY_ERROR_MSG_API_UPPER_LIMIT_ERROR_TRAFFIC = "API上限エラー通信量明細画面";
    public static final String LABEL_SHOW_API_CAPACITY_ERROR_MSG_API_LIMIT_ERROR_HOME_SCREEN = "API上限エラーホーム画面";

    /**
     * Stays null until initialize runs, and each send method checks it before sending anything.
     */
    private Tracker mTrackerGA; //出力先のGA設定
    /**
     * The shared instance, created lazily inside the synchronized getDefaultTracker so that
     * concurrent first calls cannot build two trackers.
     */
    private static TrackingUtil sDefaultTracker;
    private Context mContext;

    public TrackingUtil(Context context){
        // Keeps the application context rather than the caller's, so a long-lived singleton does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
        // The constructor does not build a tracker; initialize is private and is called only from
        // getDefaultTracker.
        mTrackerGA = null;
    }

    /**
     *
     * @explain 初期化
     */
    private void initialize(){
        GoogleAnalytics ga = GoogleAnalytics.getInstance(mContext); //インスタンス取得

        // The tracker's settings come from this XML resource rather than from code.
        final int id = R.xml.global_tracker_config;
        mTrackerGA = ga.newTracker(id);

        // Hits sent through this tracker from now on include advertising ID data.
        mTrackerGA.enableAdvertisingIdCollection(true);

    }

    /**
     *
     * @explain 画面名送信
     * @param pageName GAに出力する名前
     */
    public void sendGAPageName(String pageName){
        // Silently skips the hit when the tracker was never initialized, so callers get no error.
        if(mTrackerGA == null){
            return;
        }
        // The screen name is stored on the tracker itself, so later hits, events included, also
        // carry it until another screen is sent.
        mTrackerGA.setScreenName(pageName);

        //送信実行
        mTrackerGA.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     *
     * @explain GA送信
     * @param category イベントカテゴリ
     * @param action イベントアクション
     * @param label イベントラベル
     * @param value イベント値
     */
    public void sendGAEvent(String category, String action, String label, Long value){
        if(mTrackerGA == null){
            return;
        }
        // Category and action are always set, whether or not they are null; only the label and
        // value below are optional.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
        // A null label is left off the hit rather than sent as an empty field.
        if(label != null){
            builder.setLabel(label);
        }
        // A null value is left off the hit; for example, passing VALUE_EVENT sends a value of 0.
        if(value != null){
            builder.setValue(value);
        }
        //送信実行
        mTrackerGA.send(builder.build());
    }

    /**
     *
     * @explain デフォルトのTrackerの取得
     */
    public static synchronized TrackingUtil getDefaultTracker(Context context) {
        // Only the first call uses its context; every later call returns the same instance and
        // ignores its argument.
        if(sDefaultTracker == null){
            sDefaultTracker = new TrackingUtil(context);
            // Runs only once, right after creation, so the shared instance is the one that can
            // actually send hits.
            sDefaultTracker.initialize();
        }
        return sDefaultTracker;
    }
}
