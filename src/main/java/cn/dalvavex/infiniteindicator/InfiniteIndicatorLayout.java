/*
 * Wraps a ViewPager and a CircleIndicator in one RelativeLayout and keeps both in step with the
 * sliders list. Adding or clearing sliders goes through notifyDataChange, which refreshes the
 * adapter, tells the indicator the real slide count and jumps the pager to the middle of its long
 * looping range without animation. The indicator is the pager's page-change listener, so code that
 * wants those events sets its listener on the indicator rather than on the pager.
 */
package cn.dalvavex.infiniteindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.dalvavex.infiniteindicator.indicator.CircleIndicator;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * A slider that loops: with more than one slide the pager's positions run far past the last
 * slide, each showing slide position % count, and it starts on a position that shows the first.
 */
public class InfiniteIndicatorLayout extends RelativeLayout {

    /**
     * How many times the slide list repeats in the pager; half of it is the starting offset, so
     * from the start the user can swipe about 500 rounds either way before reaching an end.
     */
    private static final int LOOPS = 1000;

    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final ViewPager viewPager;
    private final CircleIndicator indicator;
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Example: 3 slides give 3000 positions; 0 or 1 slide gives the plain count, so a lone
            // slide does not loop.
            return sliders.size() > 1 ? sliders.size() * LOOPS : sliders.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual position to a slide, e.g. position 1501 with 3 slides shows slide
            // 1, using a fresh view from getView.
            View view = sliders.get(position % sliders.size()).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all live pages, so
            // added or cleared sliders show at once.
            return POSITION_NONE;
        }
    };

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new CircleIndicator(context);
        viewPager.addOnPageChangeListener(indicator);
        addView(indicator);
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        notifyDataChange();
    }

    public void removeAllSliders() {
        sliders.clear();
        notifyDataChange();
    }

    public void notifyDataChange() {
        adapter.notifyDataSetChanged();
        indicator.setRealCount(sliders.size());
        // Centres the pager: 3 slides give item 1500, and 1500 % 3 = 0 shows the first slide; with
        // 0 or 1 slide the requested item lies past the end and the pager clamps it.
        viewPager.setCurrentItem(sliders.size() * (LOOPS / 2), false);
    }

    public void setIndicatorPosition(IndicatorPosition position) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each rule is a RelativeLayout verb with no anchor; building fresh params means any
        // earlier position is replaced entirely.
        for (int rule : position.rules) {
            params.addRule(rule);
        }
        indicator.setLayoutParams(params);
    }

    public CircleIndicator getPagerIndicator() {
        return indicator;
    }

    public enum IndicatorPosition {
        Center_Bottom(CENTER_HORIZONTAL, ALIGN_PARENT_BOTTOM);

        final int[] rules;

        IndicatorPosition(int... rules) {
            this.rules = rules;
        }
    }
}
