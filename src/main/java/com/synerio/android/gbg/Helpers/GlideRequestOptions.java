package com.synerio.android.gbg.Helpers;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides narrow each return type so chained calls keep the GlideRequestOptions type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public GlideRequestOptions U() {
        return (GlideRequestOptions) super.U();
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public GlideRequestOptions Y(int resourceId) {
        return (GlideRequestOptions) super.Y(resourceId);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions f0(g_2 format) {
        return (GlideRequestOptions) super.f0(format);
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions h0(boolean flag) {
        return (GlideRequestOptions) super.h0(flag);
    }

    @Override
    public GlideRequestOptions i0(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.i0(transformation);
    }

    @Override
    public GlideRequestOptions m0(boolean flag) {
        return (GlideRequestOptions) super.m0(flag);
    }

    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> other) {
        return (GlideRequestOptions) super.apply(other);
    }

    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    /**
     * Narrowed clone keeps the copy usable as GlideRequestOptions.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions decode(Class<?> aClass) {
        return (GlideRequestOptions) super.decode(aClass);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public GlideRequestOptions l(int id) {
        return (GlideRequestOptions) super.l(id);
    }

    @Override
    public GlideRequestOptions R() {
        // Returns this rather than the super result, so the chain stays on this object.
        super.R();
        return this;
    }

    @Override
    public GlideRequestOptions S() {
        return (GlideRequestOptions) super.S();
    }

    @Override
    public GlideRequestOptions T() {
        return (GlideRequestOptions) super.T();
    }
}
