/*
 * Wraps a single TabStrip in a horizontal scroll view. setViewPager rebuilds the strip's TextView
 * children from the pager's adapter and links both directions: a tab click calls setCurrentItem,
 * and a page change calls selectTab. selectTab marks the chosen child, stores its position in the
 * strip and redraws it. TabStrip.onDraw then reads that position and the colorizer to paint the
 * bar. The distribution flag is read only while tabs are built, so setDistributeEvenly must come
 * before setViewPager.
 */
package com.fenlalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's getPageTitle. Tapping a
 * tab selects its page, and the selected tab, which follows the pager's page changes, is marked
 * with a bar in the colorizer's colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Asked for a colour at every draw, with the selected position, so a colorizer can give each
     * tab its own bar colour.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 12;

    private final TabStrip mTabStrip;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, which the weighted tabs need to share
        // the full width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        // A HorizontalScrollView holds one child, so all tabs live inside this strip.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // Writes the inner class's field directly; invalidate makes the next draw use the new
        // colorizer.
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Cleared before the null check, so passing null removes the old tabs.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(TAB_PADDING_DP);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index is captured by this tab's click listener.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // With zero width and weight 1, every tab gets an equal share: three tabs on a 300 px
            // strip get 100 px each. Otherwise each tab is as wide as its title.
            LinearLayout.LayoutParams params = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mTabStrip.addView(tab, params);
        }
        // The first selection matches the pager's current page, since no page-change event arrives
        // for it.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.mSelectedPosition = position;
        mTabStrip.invalidate();
        // getChildAt returns null for a position with no tab, which the check skips.
        View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls so the selected tab's left edge sits at the view's left.
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

    private int dp(int value) {
        // Multiplies by the screen density and truncates: 12 dp at density 2 gives 24 px, and 3 dp
        // at density 1.5 gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * The row of tabs, drawing the indicator bar under the selected one.
     */
    private class TabStrip extends LinearLayout {

        private final Paint mIndicatorPaint = new Paint();
        private TabColorizer mColorizer;
        private int mSelectedPosition;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw, so without this the indicator
            // would never be painted.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(mSelectedPosition);
            if (selected == null) {
                return;
            }
            // Without a colorizer the bar is white, like the tab text.
            mIndicatorPaint.setColor(mColorizer != null ? mColorizer.getIndicatorColor(mSelectedPosition) : Color.WHITE);
            // A bar as wide as the selected tab along the strip's bottom edge. On a 48 px strip at
            // density 2 it spans from 42 to 48.
            canvas.drawRect(selected.getLeft(), getHeight() - dp(INDICATOR_HEIGHT_DP), selected.getRight(),
                    getHeight(), mIndicatorPaint);
        }
    }
}
