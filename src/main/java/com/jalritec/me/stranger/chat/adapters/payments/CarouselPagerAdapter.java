/*
 * Supplies ViewPager pages built from CarouselItem objects, one per list entry. Each page view is
 * inflated, filled from its item, attached to the container and returned as its own key, so
 * isViewFromObject is an identity check and destroyItem removes that same view.
 */
package com.jalritec.me.stranger.chat.adapters.payments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.jalritec.me.stranger.chat.R;
import com.jalritec.me.stranger.chat.models.carousel.CarouselItem;

import java.util.List;

// A page per carousel item: its icon, its top text (NORMAL items) and its description
public class CarouselPagerAdapter extends PagerAdapter {

    public Context context;
    public List<CarouselItem> items;

    public CarouselPagerAdapter(Context context, List<CarouselItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CarouselItem item = items.get(position);
        // Inflated without attaching so the layout params come from the container, then added
        // explicitly below as PagerAdapter requires.
        View page = LayoutInflater.from(context).inflate(R.layout.item_carousel, container, false);
        ((ImageView) page.findViewById(R.id.carousel_icon)).setImageResource(item.iconRes);
        TextView topText = page.findViewById(R.id.carousel_top);
        topText.setText(item.topText);
        // Only type NORMAL shows the top text; PREMIUM or a null type hides it without keeping its
        // space.
        topText.setVisibility("NORMAL".equals(item.type) ? View.VISIBLE : View.GONE);
        ((TextView) page.findViewById(R.id.carousel_description)).setText(item.description);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
