/*
 * Empty AppGlideModule subclass that adds no Glide options or components.
 */
package com.synerio.android.gbg.Helpers;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {}
