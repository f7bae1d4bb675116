/*
 * Stand-in for Volley's DefaultRetryPolicy (com.android.volley), written for this project: the
 * connect/read timeout RequestQueue applies to the connection, and how often a timed-out request is
 * sent again.
 */
package com.android.volley;

/**
 * タイムアウトと再試行回数の設定。
 */
public class DefaultRetryPolicy {

    /** 既定のタイムアウト（ミリ秒） */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    /** 既定の再試行回数 */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /** 既定のタイムアウト増加率 */
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    /**
     * @param initialTimeoutMs  タイムアウト（ミリ秒、0は無制限）
     * @param maxNumRetries     タイムアウト時の再試行回数
     * @param backoffMultiplier 再試行ごとにタイムアウトを伸ばす率
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * 再試行を1回数え、タイムアウトを伸ばす。
     *
     * @return まだ再試行してよい場合true
     */
    public boolean retry() {
        mCurrentRetryCount++;
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        return mCurrentRetryCount <= mMaxNumRetries;
    }
}
