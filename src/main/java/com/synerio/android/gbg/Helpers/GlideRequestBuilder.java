/*
 * RequestBuilder subclass that declares Glide's chaining methods again with GlideRequestBuilder as
 * the return type, so a chain started from GlideRequestManager keeps this type through every call.
 * Each method hands off to RequestBuilder and casts the result. The cast holds when the superclass
 * returns this builder or a copy of it. GlideRequestManager.as is the only shown place that
 * creates one.
 */
package com.synerio.android.gbg.Helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * RequestBuilder whose methods return GlideRequestBuilder so calls can be chained.
 */

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so code outside this package gets builders from GlideRequestManager rather
     * than from new.
     */
    GlideRequestBuilder(
            Glide glide,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType>
                                                         listener) {
        // With auto-clone on, the superclass sets the listener on a copy and returns it.
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }
    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> o) {
        // Merges the given options into this request; a GlideRequestOptions chain can be passed
        // here.
        return (GlideRequestBuilder<TranscodeType>) super.apply(o);
    }
    /**
     * Overrides circleCrop() without the annotation, narrowing the return type.
     */
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // Overridden only to narrow the return type; a copy lets one configured builder start
        // several requests.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
    @Override
    public GlideRequestBuilder<TranscodeType> decode(
            Class<?> clazz) {
        // Sets the class of resource to decode, which is separate from the TranscodeType handed
        // back to the caller.
        return (GlideRequestBuilder<TranscodeType>) super.decode(clazz);
    }
    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy
                                                        strategy) {
        // Chooses which data, source or transformed, is written to and read from the disk cache.
        return (GlideRequestBuilder<TranscodeType>)
                super.diskCacheStrategy(strategy);
    }
    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>)
                super.downsample(strategy);
    }
    @Override
    public GlideRequestBuilder<TranscodeType> error(
            int id) {
        // The id names a resource shown when the load fails.
        return (GlideRequestBuilder<TranscodeType>)
                super.error(id);
    }

    /**
     * Overrides fitCenter() without the annotation, narrowing the return type.
     */
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    /**
     * The load overloads return the superclass's builder, which holds the model: with auto-clone
     * on, that is a copy.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(File file) {
        // Each load overload returns a builder typed as this class, so calls made after load keep
        // the narrowed methods.
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }
    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        // Optional transformations are skipped, rather than raising an error, for resource types
        // that have no matching transformation.
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        // Fixes the decoded size in pixels instead of using the target's size; override(200, 100)
        // asks for a 200 by 100 result whatever the view measures.
        return (GlideRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // Resource shown while the load is in progress.
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        // Orders this load against others waiting in Glide.
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }
    @SuppressWarnings("unchecked")
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // Adds a typed option to the request for the decoders and encoders that read it.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key signature) {
        // The key becomes part of the cache key, so a new signature for the same model misses
        // earlier cached entries.
        return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size; 0.5 on a 400 by 300 view loads about 200 by 150.
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        // true bypasses the memory cache for this load; the disk cache still follows
        // diskCacheStrategy.
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // Applies the given Bitmap transformation to the decoded image.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        // Lets animated resources decode on Glide's animation thread pool.
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }
}
