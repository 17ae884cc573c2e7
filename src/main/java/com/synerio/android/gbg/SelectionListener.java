package com.synerio.android.gbg;

/**
 * Host of the screens that lock the drawer while they run (MainActivity).
 */
public interface SelectionListener {
    void onSelected(MainActivity.ScreenMode mode);
}
