/*
 * Reports whether the device has a connected active network by asking ConnectivityManager for its
 * active NetworkInfo.
 */
package com.calralix.nifmoconnect.auth.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通信状態の判定
 */
public class NetworkCommon {

    /**
     * アクティブなネットワークに接続しているかを返す
     *
     * @param context コンテキスト
     * @return 接続していればtrue
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network the result is null, and that counts as not connected.
        return info != null && info.isConnected();
    }
}
