package com.synerio.android.gbg.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/*
 * RequestManager that hands out GlideRequestBuilder and GlideRequestOptions
 */
public class GlideRequestManager extends RequestManager {
    /**
     * Subclass so every builder it hands out is a GlideRequestBuilder.
     */
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every other builder method goes through here, which is why the casts in asBitmap, asDrawable, loadFile
        // and loadString hold.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * loadFile and loadString wrap load under distinct names while keeping the narrowed type.
     */
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<Drawable> loadFile(File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    public GlideRequestBuilder<Drawable> loadString(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * Keeps the stored options a GlideRequestOptions, so the narrowed option methods keep working.
     */
    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options that are not ours yet are copied into a GlideRequestOptions
        super.setRequestOptions(options instanceof GlideRequestOptions ? options : new GlideRequestOptions().apply(options));
    }

}
