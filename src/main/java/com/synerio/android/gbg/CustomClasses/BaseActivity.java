package com.synerio.android.gbg.CustomClasses;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.synerio.android.gbg.PaxisUtils;

import f.a.a.a.g_2;

public class BaseActivity extends AppCompatActivity
{
    protected f.b.k.a lifecycleHelper;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context is wrapped by g_2.b before the activity uses it.
        super.attachBaseContext(g_2.b(newBase));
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
        // A fresh helper per start; onStop calls b on it.
        lifecycleHelper = new f.b.k.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleHelper.b();
    }
}
