/*
 * Draws one dot per real slide and fills the one whose index is the selected pager position modulo
 * the real count. setRealCount sets the dot count and forces a new measure and redraw, while
 * onPageSelected moves the filled dot. All three pager callbacks are passed on to the optional
 * listener after the indicator's own work.
 */
package cn.dalvavex.infiniteindicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * One dot a slide, the current one filled. It follows the looping pager, whose positions run past
 * the last slide, and passes the pager's events on to the listener that is set on it.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int realCount;
    private int current;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public CircleIndicator(Context context) {
        super(context);
        // A 3dp radius converted to pixels; each dot sits in a square slot four radii wide.
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setRealCount(int realCount) {
        this.realCount = realCount;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width covers realCount slots; e.g. radius 6px and 3 slides give 72 by 24 pixels, and 0
        // slides give zero width.
        setMeasuredDimension((int) (realCount * radius * 4), (int) (radius * 4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < realCount; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            // Centres dot i in its slot: with radius 6px the dots fall at x 12, 36 and 60, y 12;
            // the unselected ones are half-transparent white.
            canvas.drawCircle(radius * (4 * i + 2), radius * 2, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The zero check avoids a modulo by zero; otherwise position 1501 with 3 slides fills dot
        // 1.
        current = realCount == 0 ? 0 : position % realCount;
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
