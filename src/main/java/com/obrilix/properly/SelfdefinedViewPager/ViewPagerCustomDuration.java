package com.obrilix.properly.SelfdefinedViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose smooth page scroll lasts the normal duration times a settable factor. The
 * factor is read each time a scroll starts, so setting it, calling setCurrentItem(i, true) and
 * setting it back right away gives one slower scroll. If the pager's scroller cannot be replaced,
 * scrolls keep their normal duration.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private double scrollDurationFactor = 1;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        replaceScroller();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    public void setScrollDurationFactor(double factor) {
        scrollDurationFactor = factor;
    }

    /**
     * ViewPager keeps its Scroller in the private field mScroller and builds it with the private
     * static interpolator sInterpolator; the new scroller uses the same interpolator.
     */
    private void replaceScroller() {
        try {
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null)));
        } catch (Exception e) {
        }
    }

    private class DurationScroller extends Scroller {

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
        }
    }
}
