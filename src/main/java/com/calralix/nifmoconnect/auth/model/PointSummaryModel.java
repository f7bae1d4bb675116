/*
 * Holds a user's point balance (total, pending and fixed this month), a last-updated time and a
 * corporate flag. An instance is built in one of three ways: from a JSON response, as an all-zero
 * corporate placeholder, or from a Parcel. createInstance wraps the JSON constructor and turns its
 * parse failures into a null result. The Parcel constructor must read the fields in the same order
 * writeToParcel writes them: corporate flag, date, total, pending, fixed.
 */
package com.calralix.nifmoconnect.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calralix.nifmoconnect.auth.utils.CalendarUtil;
import com.calralix.nifmoconnect.auth.utils.ParcelUtil;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ポイント情報モデル
 */
public class PointSummaryModel implements Parcelable {

    private Calendar mDate;
    private boolean mCorporateFlag;

    private long mPoint;
    private long mPendingPoint;
    private long mFixedPoint;


    /**
     * 法人ユーザーならtrue
     */
    public boolean isCorporate() {
        return mCorporateFlag;
    }

    /**
     * 最終更新日時
     */
    public Calendar getDate() {
        return mDate;
    }

    /**
     * 保有ポイント
     */
    public long getTotalPoint() {
        return mPoint;
    }

    /**
     * 承認待ちポイント
     */
    public long getPendingPoint() {
        return mPendingPoint;
    }

    /**
     * 今月確定ポイント
     */
    public long getFixedPoint() {
        return mFixedPoint;
    }

    /**
     * 保有ポイントから今月確定ポイントを引いた値
     */
    public long getFowardPoint() {
        // The result is the total minus this month's fixed points. For example, a total of 1500
        // and fixed points of 300 give 1200; the result goes negative if fixed exceeds total.
        return mPoint - mFixedPoint;
    }


    /**
     * コンストラクタ
     *
     * @param params JSONObjectパラメータ
     */
    public PointSummaryModel(JSONObject params) throws JSONException, ParseException {

        // 日付
        String date = params.getString("last_updated");
        // An empty "last_updated" means there is no point data. The time becomes the current time,
        // all three counts stay 0, and the point keys are not read, so they may be absent. If the
        // "last_updated" key itself is missing, getString throws JSONException before this check.
        if (date != null && date.equals("")) {
            mDate = Calendar.getInstance();
            mPoint = 0;
            mPendingPoint = 0;
            mFixedPoint = 0;
        } else {
            // Any non-empty date must match "yyyy/MM/dd HH:mm:ss" or ParseException propagates.
            // After that, all three long keys are required.
            mDate = CalendarUtil.parseDateString(date, "yyyy/MM/dd HH:mm:ss");
            // ポイント
            mPoint = params.getLong("current_point");
            mPendingPoint = params.getLong("pending_point");
            mFixedPoint = params.getLong("fixed_point_of_this_month");
        }
        // Summaries built from JSON are non-corporate; only the no-argument constructor sets the
        // flag to true.
        mCorporateFlag = false;
    }


    /**
     * コンストラクタ
     * （法人プロファイル専用）
     */
    public PointSummaryModel() {
        // Placeholder for corporate profiles: the date is the current time and every point count
        // is zero.
        mCorporateFlag = true;
        mDate = Calendar.getInstance();
        mPoint = 0;
        mPendingPoint = 0;
        mFixedPoint = 0;
    }


    /**
     * Parcelable用コンストラクタ
     *
     * @param in 値を取り出すParcel
     */
    public PointSummaryModel(Parcel in) {
        // Parcel reads are positional, so this order must mirror writeToParcel exactly. Reordering
        // either side shifts every later value.
        mCorporateFlag = ParcelUtil.readBoolean(in);
        mDate = ParcelUtil.readCalendar(in);
        mPoint = in.readLong();
        mPendingPoint = in.readLong();
        mFixedPoint = in.readLong();
    }


    /**
     * 初期化処理に失敗する可能性があるので、インスタンス生成用メソッドを用意。
     * 失敗した場合はnullを返す。
     *
     * @param json JSONデータ
     */
    public static PointSummaryModel createInstance(JSONObject json) {
        // Stays null when the JSON constructor throws JSONException or ParseException, so callers
        // must check for null.
        PointSummaryModel pointSummaryModel = null;
        try {
            pointSummaryModel = new PointSummaryModel(json);
        } catch (JSONException e) {

        } catch (ParseException e) {

        }
        return pointSummaryModel;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order: flag, date, then the
        // three longs.
        ParcelUtil.writeBoolean(dest, mCorporateFlag);
        ParcelUtil.writeCalendar(dest, mDate);
        dest.writeLong(mPoint);
        dest.writeLong(mPendingPoint);
        dest.writeLong(mFixedPoint);
    }


    // Parcelからオブジェクトを復元するために必要
    public static final Parcelable.Creator<PointSummaryModel> CREATOR =
            new Parcelable.Creator<PointSummaryModel>() {
                @Override
                public PointSummaryModel createFromParcel(Parcel parcel) {
                    return new PointSummaryModel(parcel);
                }

                @Override
                public PointSummaryModel[] newArray(int i) {
                    return new PointSummaryModel[i];
                }
            };
}
