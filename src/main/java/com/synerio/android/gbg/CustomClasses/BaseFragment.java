/*
 * Saves data and games through the host activity on each pause and gives subclasses a disposable
 * set living from each start to the next stop.
 */
package com.synerio.android.gbg.CustomClasses;

import androidx.fragment.app.Fragment;

import com.synerio.android.gbg.PaxisUtils;

import io.reactivex.disposables.CompositeDisposable;

public class BaseFragment extends Fragment
{
    protected CompositeDisposable disposables;

    @Override
    public void onPause()
    {
        super.onPause();

        // Make sure all games and classes are saved...
        PaxisUtils.flushPaxisData(getActivity());
        PaxisUtils.flushPaxisGames(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // A disposed set disposes anything added to it later, so each start makes a new one.
        disposables = new CompositeDisposable();
    }

    @Override
    public void onStop() {
        super.onStop();
        disposables.dispose();
    }
}
