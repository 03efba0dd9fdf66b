/*
 * Stand-in for the support library's ViewPager: it shows the adapter's page for the current item
 * inside itself (no swiping) and tells page changes to its listeners.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private PagerAdapter mAdapter;
    private Object mCurPage;
    private int mCurItem;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null && mCurPage != null) {
            mAdapter.destroyItem(this, mCurItem, mCurPage);
            mAdapter.finishUpdate(this);
        }
        mAdapter = adapter;
        mCurPage = null;
        mCurItem = 0;
        if (adapter != null && adapter.getCount() > 0) {
            mCurPage = adapter.instantiateItem(this, 0);
            adapter.finishUpdate(this);
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        // This stub ignores an out-of-range item, while the library's ViewPager clamps it to the
        // first or last page.
        if (mAdapter == null || item == mCurItem || item < 0 || item >= mAdapter.getCount()) {
            return;
        }
        if (mCurPage != null) {
            mAdapter.destroyItem(this, mCurItem, mCurPage);
        }
        // This stub creates only the current page, while the library also keeps neighbouring pages
        // up to its offscreen limit.
        mCurPage = mAdapter.instantiateItem(this, item);
        mAdapter.finishUpdate(this);
        mCurItem = item;
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }
}
