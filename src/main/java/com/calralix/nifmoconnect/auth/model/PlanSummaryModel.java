/*
 * Parses a plan summary JSON object into plan, option and device fields plus the nested traffic
 * result, and passes it between components as a Parcelable. When "traffic_status" is "OK",
 * "traffic_result" is kept both as JSON text and as a DataTrafficModel, with error code 0. In any
 * other case the traffic data is cleared and the error code records the cause. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.calralix.nifmoconnect.auth.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calralix.nifmoconnect.auth.provider.AccountProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanSummaryModel implements Parcelable {

    private String mDataPlanName;
    private int mDataPlanCode;
    private long mDataPlanPrice;
    private String mAdditionalPlanName;
    private int mAdditionalPlanCode;
    private long mAdditionalPlanPrice;
    private String mDeviceName;
    private String mDeviceCode;
    private String mTestTrafficData;
    private DataTrafficModel mTrafficData;
    // Error code of data traffic : 0 when traffic status is OK
    private int mTrafficDataErrorCode;

    public String getDataPlanName() {
        return mDataPlanName;
    }

    public int getDataPlanCode() {
        return mDataPlanCode;
    }

    public long getDataPlanPrice() {
        return mDataPlanPrice;
    }

    public String getAdditionalPlanName() {
        return mAdditionalPlanName;
    }

    public int getAdditionalPlanCode() {
        return mAdditionalPlanCode;
    }

    public long getAdditionalPlanPrice() {
        return mAdditionalPlanPrice;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceCode() {
        return mDeviceCode;
    }

    public String getTestTrafficData() {
        return mTestTrafficData;
    }

    public DataTrafficModel getTraffincData() {
        return mTrafficData;
    }

    public int getTrafficDataErrorCode() {
        return mTrafficDataErrorCode;
    }

    public PlanSummaryModel(JSONObject json) throws JSONException {

        mDataPlanName = json.getString("plan_name");
        mDataPlanCode = json.getInt("plan_code");
        mDataPlanPrice = json.getLong("plan_price");
        mAdditionalPlanName = json.getString("type_name");
        mAdditionalPlanCode = json.getInt("type_code");
        mAdditionalPlanPrice = json.getLong("type_price");
        mDeviceName = json.getString("device_name");
        mDeviceCode = json.getString("device_id");

        // A missing status defaults to "NG" and so takes the error branch.
        String trafficStatus = json.optString("traffic_status", "NG");

        // Exact, case-sensitive match; "ok" or "Ok" counts as an error.
        if ( !TextUtils.isEmpty( trafficStatus ) && "OK".equals( trafficStatus ) ) {


            // Compact JSON text of the traffic result, separate from the parsed model below.
            mTestTrafficData = json.getJSONObject( "traffic_result" ).toString();

            // getting data traffic
            mTrafficData = DataTrafficModel.createInstance( json.getJSONObject( "traffic_result" ) );

            mTrafficDataErrorCode = 0;

        } else {

            // On the error branch "traffic_result" with "error_code" must still be present, or
            // JSONException reaches newInstance and it returns null. "over_max_connection" maps to
            // the congestion code; any other code maps to ERROR_VALIDATION_UNKONEN.
            if ( json.getJSONObject( "traffic_result" ).getString( "error_code" ).equals("over_max_connection") ) {
                mTrafficDataErrorCode = AccountProvider.ERROR_VALIDATION_CONGESTION;
            } else {
                mTrafficDataErrorCode = AccountProvider.ERROR_VALIDATION_UNKONEN;
            }

            // clear data traffic and JSONString
            mTestTrafficData = "";

            mTrafficData = null;

        }
    }

    public static final Creator<PlanSummaryModel> CREATOR = new Creator<PlanSummaryModel>() {

        @Override
        public PlanSummaryModel[] newArray(int size) {
            return new PlanSummaryModel[size];
        }

        @Override
        public PlanSummaryModel createFromParcel(Parcel parcel) {
            return new PlanSummaryModel(parcel);
        }
    };

    /**
     * Field order mirrors writeToParcel; a change to one must be made to the other.
     */
    public PlanSummaryModel(Parcel parcel) {

        mDataPlanName = parcel.readString();
        mDataPlanCode = parcel.readInt();
        mDataPlanPrice = parcel.readLong();
        mAdditionalPlanName = parcel.readString();
        mAdditionalPlanCode = parcel.readInt();
        mAdditionalPlanPrice = parcel.readLong();
        mDeviceName = parcel.readString();
        mDeviceCode = parcel.readString();
        mTestTrafficData = parcel.readString();
        // DataTrafficModel's class loader is needed to find its CREATOR; a null written by
        // writeParcelable reads back as null.
        mTrafficData = parcel.readParcelable(DataTrafficModel.class.getClassLoader());
        mTrafficDataErrorCode = parcel.readInt();
    }

    /**
     * Malformed or incomplete JSON gives null after the stack trace is printed.
     */
    public static PlanSummaryModel newInstance(JSONObject data) {
        try {
            return new PlanSummaryModel(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(mDataPlanName);
        parcel.writeInt(mDataPlanCode);
        parcel.writeLong(mDataPlanPrice);
        parcel.writeString(mAdditionalPlanName);
        parcel.writeInt(mAdditionalPlanCode);
        parcel.writeLong(mAdditionalPlanPrice);
        parcel.writeString(mDeviceName);
        parcel.writeString(mDeviceCode);
        parcel.writeString(mTestTrafficData);
        // Writes a null marker when there is no traffic data, otherwise the class name and
        // DataTrafficModel.writeToParcel output.
        parcel.writeParcelable(mTrafficData, flags);
        parcel.writeInt(mTrafficDataErrorCode);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }
}
