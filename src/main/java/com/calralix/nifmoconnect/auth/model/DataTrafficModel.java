package com.calralix.nifmoconnect.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calralix.nifmoconnect.auth.utils.CalendarUtil;
import com.calralix.nifmoconnect.auth.utils.ParcelUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Traffic snapshot parsed from a traffic_result object. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
public class DataTrafficModel implements Parcelable {

    public static final int VOLUME_STATUS_NOT_LIMITED = 0;
    public static final int VOLUME_STATUS_LIMITED = 1;
    public static final int HEAVY_USER_NOT_LIMITED = 0;
    private Calendar mDate;
    private int mExpirationTime;
    private List<Long> mTrafficDay;
    private List<Long> mTrafficMonth;
    private Long mBasicCouponRemains;
    private Long mCarryOverCouponRemains;
    private Long mAdditionalCouponRemains;
    private int mTotalVolumeControlStatus;
    private int mHeavyUserMonitorStatus;

    public Calendar getDate() {
        return mDate;
    }

    public int getExpirationTime() {
        return mExpirationTime;
    }

    public List<Long> getTrafficDay() {
        return mTrafficDay;
    }

    public List<Long> getTrafficMonth() {
        return mTrafficMonth;
    }

    public Long getBasicCouponRemains() {
        return mBasicCouponRemains;
    }

    public Long getCarryOverCouponRemains() {
        return mCarryOverCouponRemains;
    }

    public Long getAdditionalCouponRemains() {
        return mAdditionalCouponRemains;
    }

    public int getTotalVolumeControlStatus() {
        return mTotalVolumeControlStatus;
    }

    public int getHeavyUserMonitorStatus() {
        return mHeavyUserMonitorStatus;
    }

    public DataTrafficModel(JSONObject data) throws JSONException, ParseException {

        // A last_update that does not fit this pattern throws ParseException; createInstance turns
        // that into null.
        mDate = CalendarUtil.parseDateString(data.getString("last_update"), "yyyy/MM/dd HH:mm:ss");
        mExpirationTime = data.getInt("time_to_expiration");

        // today and the last 30 days traffic
        mTrafficDay = new ArrayList<>(31);
        mTrafficDay.add(data.getLong("traffic_one_day"));
        mTrafficDay.add(validateLongInput(data.getString("traffic_1day_ago")));
        // Keys for days 2 to 30 are built as traffic_<n>days_ago, for example i=2 gives
        // traffic_2days_ago. Day 1 uses the singular key above.
        for (int i = 2; i <= 30; i++) {

            mTrafficDay.add(validateLongInput(data.getString("traffic_" + i + "days_ago")));
        }

        // 3 Month traffic
        mTrafficMonth = new ArrayList<>(3);
        mTrafficMonth.add(data.getLong("traffic_this_month"));
        mTrafficMonth.add(validateLongInput(data.getString("traffic_previous_month")));
        mTrafficMonth.add(validateLongInput(data.getString("traffic_beforehand_month")));

        // coupon information
        mBasicCouponRemains = data.getLong("basic_coupon_remains");
        mCarryOverCouponRemains = data.getLong("carrying_over_coupon_remains");
        mAdditionalCouponRemains = data.getLong("additional_coupon_remains");

        // status code
        mTotalVolumeControlStatus = data.getInt("total_volume_control_status");
        // An empty string becomes 0, which equals HEAVY_USER_NOT_LIMITED.
        mHeavyUserMonitorStatus = validateIntInput(data.getString("heavy_user_monitor_status"));
    }

    /**
     * Check if String value is empty or not
     *
     * @param value is String object that value to be checked
     * @return String as Long parsed if value is not empty, 0 if value is empty
     */
    private Long validateLongInput(String value) {

        // A non-numeric string throws NumberFormatException, which createInstance does not catch.
        if (!value.equals("")) {

            return Long.valueOf(value);
        }
        return 0L;
    }

    private Integer validateIntInput(String value) {

        // A non-numeric string throws NumberFormatException, which createInstance does not catch.
        if (!value.equals("")) {

            return Integer.valueOf(value);
        }
        return 0;
    }

    /**
     * DataTraffic Parcelable CREATOR
     */
    public static final Creator<DataTrafficModel> CREATOR = new Creator<DataTrafficModel>() {

        @Override
        public DataTrafficModel[] newArray(int size) {
            return new DataTrafficModel[size];
        }

        @Override
        public DataTrafficModel createFromParcel(Parcel parcel) {
            return new DataTrafficModel(parcel);
        }
    };

    /**
     * DataTraffic initialized from Parcel
     *
     * @param parcel is Parcel that contains DataTraffic
     */
    public DataTrafficModel(Parcel parcel) {

        // read date
        mDate = ParcelUtil.readCalendar(parcel);

        // read expiration time
        mExpirationTime = parcel.readInt();

        // read list of daily traffic
        @SuppressWarnings("unchecked")
        List<Long> readTrafficDay = (List<Long>) parcel.readSerializable();
        // Copied into a new ArrayList so the field always holds an ArrayList or null.
        mTrafficDay = readTrafficDay == null ? null : new ArrayList<Long>(readTrafficDay);

        // read list of 3 months traffic
        @SuppressWarnings("unchecked")
        List<Long> readTrafficMonth = (List<Long>) parcel.readSerializable();
        mTrafficMonth = readTrafficMonth == null ? null : new ArrayList<Long>(readTrafficMonth);

        // read the remaining volume of basic coupon
        mBasicCouponRemains = parcel.readLong();

        // read the remaining volume of carry-over coupon
        mCarryOverCouponRemains = parcel.readLong();

        // read the remaining volume of additional coupon
        mAdditionalCouponRemains = parcel.readLong();

        // read the traffic limitation status
        mTotalVolumeControlStatus = parcel.readInt();

        // read heavy user monitoring status
        mHeavyUserMonitorStatus = parcel.readInt();
    }

    /**
     * Returns null instead of throwing on a missing key or a bad date.
     */
    public static DataTrafficModel createInstance(JSONObject data) {

        try {

            return new DataTrafficModel(data);
        } catch (JSONException | ParseException e) {}

        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {

        ParcelUtil.writeCalendar(parcel, mDate);

        parcel.writeInt(mExpirationTime);

        // The cast holds because both constructors store only an ArrayList or null.
        parcel.writeSerializable((Serializable) mTrafficDay);

        parcel.writeSerializable((Serializable) mTrafficMonth);

        // Unboxing is fine here: both constructors fill the three coupon fields from primitives,
        // so they are never null.
        parcel.writeLong(mBasicCouponRemains);

        parcel.writeLong(mCarryOverCouponRemains);

        parcel.writeLong(mAdditionalCouponRemains);

        parcel.writeInt(mTotalVolumeControlStatus);

        parcel.writeInt(mHeavyUserMonitorStatus);
    }

    @Override
    public int describeContents() {

        return 0x00;
    }

    /**
     * Return sum amount of Data Traffic this day
     *
     * @return the sum of data traffic this day (default value is 0)
     */
    public long getTrafficThisDay() {

        if (mTrafficDay != null && mTrafficDay.size() > 0) {

            return mTrafficDay.get(0);
        }
        return 0;
    }

    /**
     * Return the sum amount of Data Traffic within last three days
     *
     * @return the sum amount of data traffic three days (default value is 0)
     */
    public long getTrafficThreeDays() {

        if (mTrafficDay != null && mTrafficDay.size() > 2) {

            // Today plus the two previous days, for example 100 + 200 + 300 = 600. Fewer than
            // three entries returns 0.
            long dataTraffic = mTrafficDay.get(0) + mTrafficDay.get(1) + mTrafficDay.get(2);

            return dataTraffic;
        }
        return 0;
    }

    /**
     * Return sum amount of Data Traffic this month
     *
     * @return the sum amount of data traffic this month (default value is -1)
     */
    public long getTrafficThisMonth() {

        if (mTrafficMonth != null && mTrafficMonth.size() > 0) {

            return mTrafficMonth.get(0);
        }
        // -1 rather than 0, so "no data" can be told apart from zero use.
        return -1;
    }

    /**
     * Return the sum of Remaining Data
     */
    public long getTrafficThisMonthRemains() {

        // Sum of the three coupon balances, for example 1000 + 500 + 0 = 1500.
        return getBasicCouponRemains() + getCarryOverCouponRemains() + getAdditionalCouponRemains();
    }
}
