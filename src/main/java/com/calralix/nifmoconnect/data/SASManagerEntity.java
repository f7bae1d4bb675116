/*
 * Wraps the flag string of an NCMBSASManager record in a Parcelable object and converts record
 * lists into entity lists. convertList skips null or invalid records and returns null when nothing
 * is left, so callers test for null rather than for an empty list.
 */
package com.calralix.nifmoconnect.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calralix.nifmoconnect.ncmb.NCMBSASManager;

import java.util.ArrayList;
import java.util.List;

public class SASManagerEntity implements Parcelable {
    private String mSASFlg;

    public String getmSASFlg() {
        return mSASFlg;
    }

    public SASManagerEntity(NCMBSASManager sasManager) {
        this.mSASFlg = sasManager.getSASFlg();
    }

    /**
     * Reads the one string that writeToParcel writes.
     */
    public SASManagerEntity(Parcel in) {
        mSASFlg = in.readString();
    }

    public static final Creator<SASManagerEntity> CREATOR = new Creator<SASManagerEntity>() {
        @Override
        public SASManagerEntity createFromParcel(Parcel in) {
            return new SASManagerEntity(in);
        }

        @Override
        public SASManagerEntity[] newArray(int size) {
            return new SASManagerEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSASFlg);
    }

    /**
     * Null, empty and all-invalid inputs all end in null; for example a list whose only record
     * fails isValidateRecord passes the first check but returns null at the end.
     */
    public static List<SASManagerEntity> convertList(List<NCMBSASManager> series) {
        if (series == null || series.size() == 0) {
            return null;
        }

        List<SASManagerEntity> serieElements = new ArrayList<SASManagerEntity>();
        SASManagerEntity element = null;
        for (NCMBSASManager data : series) {
            if (data == null || (!data.isValidateRecord())) {
                continue;
            }
            element = new SASManagerEntity(data);
            serieElements.add(element);
        }
        // 0件の場合はnullを返す
        if (serieElements.size() == 0) {
            return null;
        }
        return serieElements;
    }
}
