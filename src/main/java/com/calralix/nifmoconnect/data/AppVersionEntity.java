/*
 * Wraps the version string of an NCMBAppVersions record so it can travel in a Parcel, and turns a
 * list of such records into entities. convertList drops null or invalid records and reports an
 * empty result as null rather than as an empty list.
 */
package com.calralix.nifmoconnect.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calralix.nifmoconnect.ncmb.NCMBAppVersions;

import java.util.ArrayList;
import java.util.List;

public class AppVersionEntity implements Parcelable {
    private String mAppVerion;

    public String getmAppVerion() {
        return mAppVerion;
    }

    public AppVersionEntity(NCMBAppVersions appVersions) {
        this.mAppVerion = appVersions.getAppVerion();
    }

    /**
     * Reads the single string written by writeToParcel; the two must stay in step if fields are
     * added.
     */
    public AppVersionEntity(Parcel in) {
        mAppVerion = in.readString();
    }

    public static final Creator<AppVersionEntity> CREATOR = new Creator<AppVersionEntity>() {
        @Override
        public AppVersionEntity createFromParcel(Parcel in) {
            return new AppVersionEntity(in);
        }

        @Override
        public AppVersionEntity[] newArray(int size) {
            return new AppVersionEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppVerion);
    }

    /**
     * Returns null both for a null or empty input and when every record is skipped; for example
     * two records, one failing isValidateRecord, give a one-element list.
     */
    public static List<AppVersionEntity> convertList(List<NCMBAppVersions> series) {
        if (series == null || series.size() == 0) {
            return null;
        }

        List<AppVersionEntity> serieElements = new ArrayList<AppVersionEntity>();
        AppVersionEntity element = null;
        for (NCMBAppVersions data : series) {
            if (data == null || (!data.isValidateRecord())) {
                continue;
            }
            element = new AppVersionEntity(data);
            serieElements.add(element);
        }
        // 0件の場合はnullを返す
        if (serieElements.size() == 0) {
            return null;
        }
        return serieElements;
    }
}
