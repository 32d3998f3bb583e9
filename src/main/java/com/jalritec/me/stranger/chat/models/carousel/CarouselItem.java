/*
 * Plain data for one carousel page, filled by callers and read by CarouselPagerAdapter.
 */
package com.jalritec.me.stranger.chat.models.carousel;

public class CarouselItem {

    // PREMIUM or NORMAL (credits, with a top text)
    public String type;
    public String topText;
    public String description;
    public int iconRes;
}
