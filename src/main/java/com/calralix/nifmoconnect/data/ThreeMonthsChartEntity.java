/*
 * Holds one point of a three-month chart, a label, a month string and a data amount, and on a
 * holder instance the list of such points. Every method is a @JavascriptInterface, so page script
 * in a WebView the object is registered with can read a point's month, data and label by index. As
 * with the three-day chart, no length getter is provided.
 */
package com.calralix.nifmoconnect.data;

import android.webkit.JavascriptInterface;

import java.util.List;

public class ThreeMonthsChartEntity {
    private String mLabel;
    private String mMonth;
    private double mData;

    private List<ThreeMonthsChartEntity> mThreeMonthsChartData;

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
     * @return mMonth
     */
    @JavascriptInterface
    public String getmMonth() {
        return mMonth;
    }

    /**
     * @param mMonth セットする mMonth
     */
    @JavascriptInterface
    public void setmMonth(String mMonth) {
        this.mMonth = mMonth;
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
     * @return mThreeMonthsChartData
     */
    @JavascriptInterface
    public List<ThreeMonthsChartEntity> getmThreeMonthsChartData() {
        return mThreeMonthsChartData;
    }

    /**
     * @param mThreeMonthsChartData セットする mThreeMonthsChartData
     */
    @JavascriptInterface
    public void setmThreeMonthsChartData(List<ThreeMonthsChartEntity> mThreeMonthsChartData) {
        this.mThreeMonthsChartData = mThreeMonthsChartData;
    }

    /**
     * @param index 取得する index
     */
    @JavascriptInterface
    public String getmMonthByIndex(int index) {
        // Delegates to the point at index; mThreeMonthsChartData must be set first and index must
        // lie in 0 to size minus 1, or the list access throws.
        return mThreeMonthsChartData.get(index).getmMonth();
    }

    /**
     * @param index 取得する index
     */
    @JavascriptInterface
    public double getmDataByIndex(int index) {
        return mThreeMonthsChartData.get(index).getmData();
    }

    /**
     * @param index 取得する index
     */
    @JavascriptInterface
    public String getmLabelByIndex(int index) {
        // Uses the same index rules as the month and data getters.
        return mThreeMonthsChartData.get(index).getmLabel();
    }

}
