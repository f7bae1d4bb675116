/*
 * Builds a notice from a push-notification Intent: the title and message come from extras, and the
 * report date and detail URL come from a JSON string in the com.nifcloud.mbaas.Data extra.
 * newInstance is the checked entry point and refuses an Intent that has no message. The entity is
 * Parcelable, so it can be handed to other components after it is built.
 */
package com.calralix.nifmoconnect.data;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calralix.nifmoconnect.auth.utils.CalendarUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュ通知Entity
 */
public class PushInformationEntity implements Parcelable {

    private Calendar mReportDate;
    private String mTitle;
    private String mDescription;
    private String mDetailUrl;

    /**
     * @return 設定されたmReportDate
     */
    public Calendar getReportDate() {
        return mReportDate;
    }

    /**
     * 設定されたmReportDateを文字列に変換して返却 mReportDateが設定されていない場合は空を返却
     *
     * @return 文字列
     */
    public String getStringReportDate() {
        if (mReportDate == null) {
            return "";
        }
        return CalendarUtil.getDateString(mReportDate);
    }

    /**
     * @return 設定されたmTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return 設定されたmDescription
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @return 設定されたmDetailUrl
     */
    public String getDetailUrl() {
        return mDetailUrl;
    }

    /**
     * Intent経由でのコンストラクタ変換メソッド
     *
     * @param intent
     */
    public PushInformationEntity(Intent intent) {
        mTitle = intent.getStringExtra("title");
        mDescription = intent.getStringExtra("message");

        // JSONオブジェクトからデータ部を取得
        String jsonString = intent.getStringExtra("com.nifcloud.mbaas.Data");
        // With no data extra, mReportDate and mDetailUrl keep their default null.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonData = new JSONObject(jsonString);
                // optString with a null fallback leaves reportTime or mDetailUrl null when the key
                // is absent.
                String reportTime = jsonData.optString("date", null);
                mDetailUrl = jsonData.optString("url", null);
                // The inner catch covers only date parsing, so a bad date clears mReportDate but
                // keeps the URL already read, while a malformed JSON string clears both; for
                // example data with url u and an unparsable date gives URL u and no date.
                try {
                    mReportDate = CalendarUtil.parseDateString(reportTime);
                } catch (Exception e) {
                    mReportDate = null;
                }
            } catch (JSONException e) {
                mReportDate = null;
                mDetailUrl = null;
            }
        }
    }

    /**
     * Parcelable用コンストラクタ
     *
     * @param in
     */
    protected PushInformationEntity(Parcel in) {
        // The read order must match writeToParcel: date, title, description, URL.
        mReportDate = (Calendar) in.readSerializable();
        mTitle = in.readString();
        mDescription = in.readString();
        mDetailUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mReportDate);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mDetailUrl);
    }

    public static final Creator<PushInformationEntity> CREATOR = new Creator<PushInformationEntity>() {
        @Override
        public PushInformationEntity createFromParcel(Parcel in) {
            return new PushInformationEntity(in);
        }

        @Override
        public PushInformationEntity[] newArray(int size) {
            return new PushInformationEntity[size];
        }
    };

    /**
     * ファクトリーメソッド
     *
     * @param intent セットされたIntent
     * @return 不正な場合はnull、生成できた場合はインスタンス
     */
    public static PushInformationEntity newInstance(Intent intent) {
        // TextUtils.isEmpty treats both a missing extra and an empty string as absent, so either
        // case returns null; the title is not checked and may be null.
        String message = intent.getStringExtra("message");
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        return new PushInformationEntity(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
