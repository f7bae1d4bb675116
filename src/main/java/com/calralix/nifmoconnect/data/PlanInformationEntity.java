/*
 * Copies a plan record from NCMBPlanInformation into a Parcelable value object: plan name, plan
 * code, the plan's data capacity, a volume-control capacity and mOkawariFlag. convertList builds
 * the entity list from a fetched record list and skips null and invalid entries. The Parcel
 * constructor and writeToParcel move the five fields across component boundaries.
 */
package com.calralix.nifmoconnect.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calralix.nifmoconnect.ncmb.NCMBPlanInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * プランInformationEntity NCMBPlanInformationから変換したプラン情報のデータクラス
 */
public class PlanInformationEntity implements Parcelable {

    private String mPlanName;
    private int mPlanCode;
    /**
     * Both capacities are held as long; this class keeps the source's unit and does no conversion.
     */
    private long mPlanDataCapacity;
    private long mDataVolumeControlCapacity;
    private int mOkawariFlag;

    /**
     * @return 設定されたmPlanName
     */
    public String getPlanName() {
        return mPlanName;
    }

    /**
     * @return 設定されたmPlanCode
     */
    public int getPlanCode() {
        return mPlanCode;
    }

    /**
     * @return 設定されたmPlanDataCapacity
     */
    public long getPlanDataCapacity() {
        return mPlanDataCapacity;
    }

    /**
     * @return 設定された mDataVolumeControlCapacity
     */
    public long getDataVolumeControlCapacity() {
        return mDataVolumeControlCapacity;
    }

    /**
     * @return 設定された mOkawariFlag
     */
    public int getOkawariFlag() {
        return mOkawariFlag;
    }

    /**
     * NCMBPlanInformationからのコンストラクタ変換メソッド
     *
     * @param item
     */
    public PlanInformationEntity(NCMBPlanInformation item) {

        this.mPlanName = item.getPlanName();
        // mPlanCode and mOkawariFlag are plain int values copied as they are; no value is checked
        // here.
        this.mPlanCode = item.getPlanCode();
        this.mPlanDataCapacity = item.getPlanCapacity();
        this.mDataVolumeControlCapacity = item.getVolumeControlCapacity();
        this.mOkawariFlag = item.getOkawariFlag();
    }

    /**
     * Parcelable用コンストラクタ
     *
     * @param in
     */
    public PlanInformationEntity(Parcel in) {
        // The read order string, int, long, long, int must mirror writeToParcel field by field; a
        // mismatch puts values into the wrong fields.
        this.mPlanName = in.readString();
        this.mPlanCode = in.readInt();
        this.mPlanDataCapacity = in.readLong();
        this.mDataVolumeControlCapacity = in.readLong();
        this.mOkawariFlag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mPlanName);
        dest.writeInt(this.mPlanCode);
        dest.writeLong(this.mPlanDataCapacity);
        dest.writeLong(this.mDataVolumeControlCapacity);
        dest.writeInt(this.mOkawariFlag);
    }

    public static final Creator<PlanInformationEntity> CREATOR = new Creator<PlanInformationEntity>() {
        @Override
        public PlanInformationEntity createFromParcel(Parcel in) {
            return new PlanInformationEntity(in);
        }

        @Override
        public PlanInformationEntity[] newArray(int size) {
            return new PlanInformationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * NCMBPlanInformationのListからPlanInformationEntityのListを生成する
     *
     * @param list NCMBPlanInformationのlist
     * @return 変換後のPlanInformationEntityのlist
     */

    public static List<PlanInformationEntity> convertList(List<NCMBPlanInformation> list) {
        // Only a null input returns null; an empty input, or one with no valid records, returns an
        // empty list, unlike the AppVersionEntity and SASManagerEntity converters, which map zero
        // results to null.
        if (list == null) {
            return null;
        }

        List<PlanInformationEntity> elements = new ArrayList<PlanInformationEntity>(list.size());
        PlanInformationEntity element = null;
        for (NCMBPlanInformation data : list) {

            if (data == null || (!data.isValidRecord())) {
                continue;
            }

            // Each kept record becomes its own entity, in the order of the input list.
            element = new PlanInformationEntity(data);
            elements.add(element);
        }
        return elements;
    }
}
