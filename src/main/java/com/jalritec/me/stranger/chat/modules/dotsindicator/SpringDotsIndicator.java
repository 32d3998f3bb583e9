/*
 * Draws one square dot per ViewPager page inside this LinearLayout, coloring the current page's
 * dot with the accent color. After setViewPager it rebuilds all dots whenever the adapter's data
 * changes or another page is selected.
 */
package com.jalritec.me.stranger.chat.modules.dotsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalritec.me.stranger.chat.R;

// A dot per page of the ViewPager, the current one marked
public class SpringDotsIndicator extends LinearLayout {

    private ViewPager viewPager;

    public SpringDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The pager needs its adapter set before this call.
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showDots();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
        showDots();
    }

    private void showDots() {
        // Dots are rebuilt from scratch, so their count always matches getCount.
        removeAllViews();
        // Eight dp in pixels: at density 2.0 each dot is 16 px square, with 8 px side margins and
        // 16 px above and below.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(i == viewPager.getCurrentItem() ? R.color.accent : R.color.dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            addView(dot, params);
        }
    }
}
