/*
 * Shows a swipeable eight-page tutorial, with one GuideFragment per page index, dot indicators,
 * and arrows that hide at either end. A button that appears only on the last page stores
 * GUIDE_SHOW as false and closes the screen.
 */
package com.synerio.android.gbg.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.fragments.GuideFragment;
import com.synerio.gbg.teachers.R;

public class GuideActivity extends FragmentActivity implements View.OnClickListener {
    private TextView gotItButton;
    private ImageView leftArrow;
    private ImageView rightArrow;

    ViewPager pager;
    GuidePagerAdapter pagerAdapter;

    /**
     * Only the got-it button registers this listener, so no view check is needed; the flag is
     * stored before leaving.
     */
    @Override
    public void onClick(View view) {
        PreferenceStore.putBoolean(this, "GUIDE_SHOW", false);
        onBackPressed();
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {
        GuidePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Page count; the last-page check in onPageSelected uses index 7 and must change along
            // with this value.
            return 8;
        }

        @Override
        public Fragment getItem(int i) {
            // Page i gets GuideFragment.newInstance(i), so indexes 0 to 7 select the content of
            // each page.
            return GuideFragment.newInstance(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        leftArrow = findViewById(R.id.ivLeftArrow);
        rightArrow = findViewById(R.id.ivRightArrow);
        gotItButton = findViewById(R.id.tvGotIt);
        gotItButton.setOnClickListener(this);

        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The first page hides the left arrow; from index 7 on, the right arrow hides and
                // the got-it button appears in its place.
                leftArrow.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
                boolean isLast = (i >= 7 );
                rightArrow.setVisibility(isLast ? View.GONE : View.VISIBLE);
                gotItButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        TabLayout dots = findViewById(R.id.tabDots);
        // Passing true keeps the dots in step with the adapter if its pages change.
        dots.setupWithViewPager(pager, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.sendScreen("Tutorial");
    }
}
