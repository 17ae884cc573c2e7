package com.synerio.android.gbg.CustomClasses;

import androidx.fragment.app.Fragment;

import com.synerio.android.gbg.PaxisUtils;

import f.b.k.a;

public class BaseFragment extends Fragment
{
    protected a lifecycleHelper;

    @Override
    public void onPause()
    {
        super.onPause();

        // Make sure all games and classes are saved...
        PaxisUtils.flushPaxisData(getActivity());
        // getActivity() may be null if the fragment is detached.
        PaxisUtils.flushPaxisGames(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-created on every start and handled in onStop.
        lifecycleHelper = new a();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleHelper.b();
    }
}
