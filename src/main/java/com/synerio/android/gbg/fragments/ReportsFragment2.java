/*
 * Hosts the class reports as five swiped tabs and keeps what those tabs share in static fields, so
 * each report page reads and writes the same date range and cached models without holding this
 * fragment. The pager adapter creates a fresh page per position, and because every page reports
 * POSITION_NONE, notifyDataSetChanged drops and rebuilds them all. That rebuild runs when a page
 * is selected while notifyPending is set, and when the add-game screen, opened from the menu,
 * returns RESULT_OK. resolveCurrentClass chooses the class that screen opens with and saves it as
 * the last played class.
 */
package com.synerio.android.gbg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synerio.android.gbg.Activities.AddGameActivity;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.Reports.GameDataModel;
import com.synerio.android.gbg.Models.Reports.ScoreBoardModel;
import com.synerio.android.gbg.Models.Reports.SpleemCountModel;
import com.synerio.android.gbg.Models.Reports.ThermometerModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.reports.GameDataFragment;
import com.synerio.android.gbg.reports.PaxMinutesFragment;
import com.synerio.android.gbg.reports.ScoreBoardFragment;
import com.synerio.android.gbg.reports.SpleemCountFragment;
import com.synerio.gbg.teachers.R;

import java.util.Date;
import java.util.List;

/**
 * The class reports: the five report tabs of the current class, and the state they share. The
 * shared range runs from sinceDate to untilDate. A tab that changes the range sets notifyPending,
 * and the other tabs are rebuilt when the page changes.
 */
public class ReportsFragment2 extends Fragment
{
    /**
     * Static, so the values are seen by every report page and outlive any one instance of this
     * fragment while the process lives.
     */
    public static Date untilDate;
    public static Date sinceDate;
    public static boolean notifyPending;
    // The last rendered model of each tab
    public static ScoreBoardModel scoreBoard;
    public static GameDataModel gameData;
    public static SpleemCountModel spleemCount;
    /**
     * Kept apart from spleemCount because the General page at position 3 and the Target page at
     * position 4 render the same model type.
     */
    public static SpleemCountModel spleemCountTarget;
    public static ThermometerModel thermometer;

    /**
     * Set in onCreateView; the page listener and onActivityResult both use it, so they rely on the
     * view having been created.
     */
    private ReportsPagerAdapter pagerAdapter;

    @SuppressWarnings("deprecation")
    private class ReportsPagerAdapter extends FragmentStatePagerAdapter
    {
        ReportsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Positions map to tabs in order: score board, minutes, game data, general count,
            // target count; the default branch serves position 4 as the Target page.
            switch (position)
            {
                case 0:
                    return ScoreBoardFragment.newInstance();
                case 1:
                    return PaxMinutesFragment.newInstance();
                case 2:
                    return GameDataFragment.newInstance();
                case 3:
                    return SpleemCountFragment.newInstance(SpleemCountFragment.ReportType.General);
                default:
                    return SpleemCountFragment.newInstance(SpleemCountFragment.ReportType.Target);
            }
        }

        @Override
        public int getCount()
        {
            // Must agree with the cases of getItem and with the length of reports_tabs, which
            // getPageTitle indexes by position.
            return 5;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Rebuilds the pages on notifyDataSetChanged, so they read the shared range again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The array is read on each call; one shorter than getCount would throw
            // ArrayIndexOutOfBoundsException here.
            return getResources().getStringArray(R.array.reports_tabs)[position];
        }
    }

    public static ReportsFragment2 newInstance()
    {
        return new ReportsFragment2();
    }

    /**
     * The given class while it still exists, otherwise the first class; recorded as the class last
     * played, which the other screens start from.
     */
    public static ClassModel resolveCurrentClass(Context context, ClassModel classModel)
    {
        // For example, with classes [A, B] and a lookup that gave null, A is chosen and its GUID
        // saved; with no classes the result is null and the saved key keeps its old value.
        List<ClassModel> classes = PaxisApplication.dataModel.getClasses();
        // contains compares with equals, so a model no longer in the class list counts as gone and
        // is replaced.
        if (classModel == null || !classes.contains(classModel)) {
            classModel = classes.isEmpty() ? null : classes.get(0);
        }
        if (classModel != null) {
            PreferenceStore.putString(context, "CLASS_LAST_PLAYING_GAME", classModel.getGUID());
        }
        return classModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this call, onCreateOptionsMenu is not invoked and the add-game action never
        // appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_reports2, container, false);
        ViewPager pager = view.findViewById(R.id.pager);
        // The child fragment manager ties the report pages to this fragment's lifecycle rather
        // than the activity's.
        pagerAdapter = new ReportsPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                if (notifyPending) {
                    // Cleared before the rebuild so one range change causes one rebuild; the
                    // rebuilt pages read the range again from the static fields.
                    notifyPending = false;
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.reports_add_game, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_add_game) {
            // Looks up the class saved under the last-played key, with "" when none is saved, and
            // lets resolveCurrentClass fall back to the first class.
            ClassModel classModel = resolveCurrentClass(getActivity(), PaxisApplication.dataModel.getClass(
                    PreferenceStore.getString(getActivity(), "CLASS_LAST_PLAYING_GAME", "")));
            // AddGameActivity reads its class under this key, trailing space included.
            startActivityForResult(new Intent(getActivity(), AddGameActivity.class).putExtra("CLASS_GUID ", classModel.getGUID()), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any RESULT_OK rebuilds all pages so the added game
        // shows in the reports.
        if (resultCode == Activity.RESULT_OK) {
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
