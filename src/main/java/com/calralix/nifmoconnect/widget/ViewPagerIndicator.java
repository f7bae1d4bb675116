/*
 * Draws a centred horizontal row of dots, one for each page in the count, with the dot at the
 * current position in a darker colour. Radius and spacing are given in dp and converted to pixels
 * once in the constructor. Each setter calls invalidate, which triggers a redraw.
 */
package com.calralix.nifmoconnect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ページ位置を表すドットのインジケーター
 * setCountの数だけ円を横に並べ、setCurrentPositionの円を強調色で描く。
 */
public class ViewPagerIndicator extends View {

    private static final int COLOR_NORMAL = Color.LTGRAY;
    private static final int COLOR_CURRENT = Color.DKGRAY;

    /** ドットの半径(dp) */
    private static final float DOT_RADIUS_DP = 4f;
    /** ドットの間隔(dp) */
    private static final float DOT_SPACING_DP = 12f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;

    private int mCount;
    private int mCurrentPosition;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = DOT_RADIUS_DP * density;
        mSpacing = DOT_SPACING_DP * density;
    }

    /**
     * ドットの数を設定する
     */
    public void setCount(int count) {
        mCount = count;
        invalidate();
    }

    /**
     * 強調するドットの位置を設定する。範囲外ならどのドットも強調しない。
     */
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero or negative count draws nothing.
        if (mCount <= 0) {
            return;
        }
        // Dots are centred as a row in the view.
        float step = mRadius * 2 + mSpacing;
        // At density 1, radius 4 and spacing 12 give a step of 20, so three dots span 20*3-12 = 48
        // px. In a 100 px wide view the first centre is (100-48)/2+4 = 30, and the next centres
        // are 50 and 70.
        float rowWidth = step * mCount - mSpacing;
        float x = (getWidth() - rowWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrentPosition ? COLOR_CURRENT : COLOR_NORMAL);
            canvas.drawCircle(x + step * i, y, mRadius, mPaint);
        }
    }
}
