/*
 * Holds one point of a cumulative line chart, a date string and a used-data amount, and on a
 * holder instance the list of such points. Every method is a @JavascriptInterface, so once the
 * object is registered on a WebView, page script can read the series by calling getLength and then
 * each by-index getter. The same class serves both as a point and as the holder.
 */
package com.calralix.nifmoconnect.data;

import android.webkit.JavascriptInterface;

import java.util.List;

public class CumulativeChartEntity {
    private String mDate;
    private double mDataUsed;

    private List<CumulativeChartEntity> mLineChartData;

    /**
     * @return mDate
     */
    @JavascriptInterface
    public String getmDate() {
        return mDate;
    }

    /**
     * @param mDate セットする mDate
     */
    @JavascriptInterface
    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    /**
     * @return mDataUsed
     */
    @JavascriptInterface
    public double getmDataUsed() {
        return mDataUsed;
    }

    /**
     * @param mDataUsed セットする mDataUsed
     */
    @JavascriptInterface
    public void setmDataUsed(double mDataUsed) {
        this.mDataUsed = mDataUsed;
    }

    /**
     * @return mmLineChartData
     */
    @JavascriptInterface
    public List<CumulativeChartEntity> getmmLineChartData() {
        return mLineChartData;
    }

    /**
     * @param mLineChartData セットする mLineChartData
     */
    @JavascriptInterface
    public void setmLineChartData(List<CumulativeChartEntity> mLineChartData) {
        this.mLineChartData = mLineChartData;
    }

    /**
     * @return mLineChartData.date
     */
    @JavascriptInterface
    public String getmDateByIndex(int index) {
        // Delegates to the element at index; setmLineChartData must have been called first, and
        // index must lie in 0 to getLength() minus 1, or the list access throws.
        return mLineChartData.get(index).getmDate();
    }

    /**
     * @return mLineChartData.dataUsed
     */
    @JavascriptInterface
    public double getmDataUsedByIndex(int index) {
        return mLineChartData.get(index).getmDataUsed();
    }

    /**
     * @return size
     */
    @JavascriptInterface
    public int getLength() {
        return mLineChartData.size();
    }

}
