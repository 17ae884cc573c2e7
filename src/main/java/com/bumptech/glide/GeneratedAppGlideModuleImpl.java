package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.synerio.android.gbg.Helpers.GlideRequestManager;
import com.synerio.android.gbg.Helpers.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The registration that Glide's annotation processor would generate for MyAppGlideModule: Glide loads
 * this class by name, and its factory builds the GlideRequestManager that GlideHelper casts to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequestManager::new;
    }
}
