/*
 * Holds one bar of a daily column chart, a date string and a used-data amount, and on a holder
 * instance the list of bars. All methods carry @JavascriptInterface, so page script in a WebView
 * the object is registered with can walk the list through getLength and the by-index getters.
 */
package com.calralix.nifmoconnect.data;

import android.webkit.JavascriptInterface;

import java.util.List;

public class EveryDayChartEntity {
    private String mDate;
    private double mDataUsed;

    private List<EveryDayChartEntity> mColumnChartData;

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
     * @return mmColumnChartData
     */
    @JavascriptInterface
    public List<EveryDayChartEntity> getmmColumnChartData() {
        return mColumnChartData;
    }

    /**
     * @param mColumnChartData セットする mColumnChartData
     */
    @JavascriptInterface
    public void setmColumnChartData(List<EveryDayChartEntity> mColumnChartData) {
        this.mColumnChartData = mColumnChartData;
    }

    /**
     * @return mColumnChartData.date
     */
    @JavascriptInterface
    public String getmDateByIndex(int index) {
        // Reads the date of the bar at index from mColumnChartData; the list must have been set,
        // and index runs from 0 up to getLength() minus 1, otherwise the list access throws.
        return mColumnChartData.get(index).getmDate();
    }

    /**
     * @return mColumnChartData.dataUsed
     */
    @JavascriptInterface
    public double getmDataUsedByIndex(int index) {
        return mColumnChartData.get(index).getmDataUsed();
    }

    /**
     * @return size
     */
    @JavascriptInterface
    public int getLength() {
        return mColumnChartData.size();
    }
}
