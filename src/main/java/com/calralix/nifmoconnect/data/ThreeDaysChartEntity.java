/*
 * Holds one point of a three-day chart, a label, a day string and a data amount, and on a holder
 * instance the list of such points. Each method is a @JavascriptInterface, so page script in a
 * WebView the object is registered with can read the points by index. Unlike the cumulative and
 * daily chart holders, it has no length getter.
 */
package com.calralix.nifmoconnect.data;

import android.webkit.JavascriptInterface;

import java.util.List;

public class ThreeDaysChartEntity {
    private String mLabel;
    private String mDay;
    private double mData;

    private List<ThreeDaysChartEntity> mThreeDaysChartData;

    /**
     * @return mLabel
     */
    @JavascriptInterface
    public String getmLabel() {
        return mLabel;
    }

    /**
     * @param mLabel セットする mLabel
     */
    @JavascriptInterface
    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    /**
     * @return mDay
     */
    @JavascriptInterface
    public String getmDay() {
        return mDay;
    }

    /**
     * @param mDay セットする mDay
     */
    @JavascriptInterface
    public void setmDay(String mDay) {
        this.mDay = mDay;
    }

    /**
     * @return mData
     */
    @JavascriptInterface
    public double getmData() {
        return mData;
    }

    /**
     * @param mData セットする mData
     */
    @JavascriptInterface
    public void setmData(double mData) {
        this.mData = mData;
    }

    /**
     * @return mThreeDaysChartData
     */
    @JavascriptInterface
    public List<ThreeDaysChartEntity> getmThreeDaysChartData() {
        return mThreeDaysChartData;
    }

    /**
     * @param mThreeDaysChartData セットする mThreeDaysChartData
     */
    @JavascriptInterface
    public void setmThreeDaysChartData(List<ThreeDaysChartEntity> mThreeDaysChartData) {
        this.mThreeDaysChartData = mThreeDaysChartData;
    }

    /**
     * @param index 取得する index
     */
    @JavascriptInterface
    public String getmDayByIndex(int index) {
        // Delegates to the point at index; mThreeDaysChartData must have been set and index must
        // be within its size, or the list access throws.
        return mThreeDaysChartData.get(index).getmDay();
    }

    /**
     * @param index 取得する index
     */
    @JavascriptInterface
    public double getmDataByIndex(int index) {
        return mThreeDaysChartData.get(index).getmData();
    }

    /**
     * @param index 取得する index
     */
    @JavascriptInterface
    public String getmLabelByIndex(int index) {
        // Same lookup as the other by-index getters, returning the label.
        return mThreeDaysChartData.get(index).getmLabel();
    }

}
