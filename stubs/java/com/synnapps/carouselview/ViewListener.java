package com.synnapps.carouselview;

import android.view.View;

/**
 * Stand-in for CarouselView (not served by the registry): gives the view of each page.
 */
public interface ViewListener {
    View setViewForPosition(int position);
}
