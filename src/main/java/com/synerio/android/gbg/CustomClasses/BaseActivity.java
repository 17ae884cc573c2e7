package com.synerio.android.gbg.CustomClasses;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.synerio.android.gbg.PaxisUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends AppCompatActivity
{
    protected io.reactivex.disposables.CompositeDisposable disposables;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context is wrapped by ViewPumpContextWrapper.wrap before the activity uses it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause()
    {
        // Saving on pause persists data before the process may be killed.
        super.onPause();

        // Make sure all games and classes are saved...
        PaxisUtils.flushPaxisData(getApplicationContext());
        PaxisUtils.flushPaxisGames(getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh set per start; onStop calls dispose on it.
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void onStop() {
        super.onStop();
        disposables.dispose();
    }
}
