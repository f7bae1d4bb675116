/*
 * Copies a notice record from NCMBInformations into a plain value object that can be passed
 * between Android components as a Parcel. convertList is the usual entry point: it turns a fetched
 * list into entities and keeps only records that pass isValidRecord. The three dates are held as
 * Calendar objects and written to the Parcel as Serializable values, while getStringReportDate
 * turns the report date into display text through CalendarUtil.
 */
package com.calralix.nifmoconnect.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calralix.nifmoconnect.auth.utils.CalendarUtil;
import com.calralix.nifmoconnect.ncmb.NCMBInformations;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * インフォメーションEntity NCMBInformationsから変換したデータクラス
 */
public class InformationEntity implements Parcelable {

    private String mObjectID;
    /**
     * Effective and expiry dates are stored as the source record gives them; this class does not
     * compare them with the current time.
     */
    private Calendar mEffectiveDate;
    private Calendar mExpiryDate;
    private Calendar mReportDate;
    private String mTitle;
    private String mDescription;
    private String mDetailUrl;

    /**
     * @return 設定されたmObjectID
     */
    public String getOjectID() {
        return mObjectID;
    }

    /**
     * @return 設定されたmEffectiveDate
     */
    public Calendar getEffectiveDate() {
        return mEffectiveDate;
    }

    /**
     * @return 設定されたmExpiryDate
     */
    public Calendar getExpiryDate() {
        return mExpiryDate;
    }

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
        // A missing report date yields an empty string, never null, so the result can be shown
        // without a null check.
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
     * NCMBInformationsからのコンストラクタ変換メソッド
     *
     * @param item
     */
    public InformationEntity(NCMBInformations item) {

        this.mObjectID = item.getOjectID();
        this.mEffectiveDate = item.getEffectiveDateCalendar();
        this.mExpiryDate = item.getExpiryDateCalendar();
        this.mReportDate = item.getReportDateCalendar();
        this.mTitle = item.getTitle();
        this.mDescription = item.getDescription();
        this.mDetailUrl = item.getDetailURL();
    }

    /**
     * Parcelable用コンストラクタ
     *
     * @param in
     */
    protected InformationEntity(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them: id, the three
        // Calendars, then title, description and URL; reordering either side corrupts every later
        // field.
        this.mObjectID = in.readString();
        this.mEffectiveDate = (Calendar) in.readSerializable();
        this.mExpiryDate = (Calendar) in.readSerializable();
        this.mReportDate = (Calendar) in.readSerializable();
        this.mTitle = in.readString();
        this.mDescription = in.readString();
        this.mDetailUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mObjectID);
        dest.writeSerializable(this.mEffectiveDate);
        dest.writeSerializable(this.mExpiryDate);
        dest.writeSerializable(this.mReportDate);
        dest.writeString(this.mTitle);
        dest.writeString(this.mDescription);
        dest.writeString(this.mDetailUrl);
    }

    public static final Creator<InformationEntity> CREATOR = new Creator<InformationEntity>() {
        @Override
        public InformationEntity createFromParcel(Parcel in) {
            return new InformationEntity(in);
        }

        @Override
        public InformationEntity[] newArray(int size) {
            return new InformationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * NCMBInformationsのListからInformationEntityのListを生成する
     *
     * @param list NCMBInformationsのlist
     * @return 変換後のInformationEntityのlist
     */
    public static List<InformationEntity> convertList(List<NCMBInformations> list) {
        // A null list gives null, but an empty list, or one where every record is null or invalid,
        // gives an empty list; for example three records with one failing isValidRecord give two
        // entities in source order.
        if (list == null) {
            return null;
        }

        // Sized to the input so the list never has to grow, even when every record is kept.
        List<InformationEntity> elements = new ArrayList<InformationEntity>(list.size());
        InformationEntity element = null;
        // 有効なインフォメーションデータのみ抜き出す
        for (NCMBInformations data : list) {

            if (data == null || (!data.isValidRecord())) {
                continue;
            }

            element = new InformationEntity(data);
            elements.add(element);
        }
        return elements;
    }
}
