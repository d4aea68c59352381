package my.first.marketplace.utils;

import android.support.v4.view.ViewPager;

/**
 * A view that follows a ViewPager's pages and hands the pager's page events on to a listener of
 * its own.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
