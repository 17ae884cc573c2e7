/*
 * Shows local image files, given as paths, as circular thumbnails loaded through Glide via
 * GlideHelper. setPhotoPaths replaces the path list and rebinds all rows, and every row carries
 * the same click listener.
 */
package com.synerio.android.gbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.signature.ObjectKey;
import com.synerio.android.gbg.Helpers.GlideHelper;
import com.synerio.gbg.teachers.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private ArrayList<String> photoPaths;
    private View.OnClickListener itemClickListener;
    private final Context context;

    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;


        PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivImage);

        }
    }

    public PhotoAdapter(Context context, View.OnClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder photoViewHolder, int i) {
        // Each entry is a path on the device. File.lastModified gives 0 when the file is missing,
        // and Glide then shows the launcher icon set as the error image, the same icon used as the
        // placeholder while loading.
        File imgFile = new File(photoPaths.get(i));

        // The file's modification time is the cache signature, so edited photos reload
        GlideHelper.withContext(context)
                .load(imgFile)
                .signature(new ObjectKey( imgFile.lastModified()))
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher).fitCenter().circleCrop()
                .into(photoViewHolder.image);
    }


    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_photos, viewGroup, false);
        itemView.setOnClickListener(itemClickListener);
        return new PhotoViewHolder(itemView);
    }
    public void setPhotoPaths(ArrayList<String> photoPaths){
        // Keeps the caller's list itself rather than a copy, so later changes to it show only
        // after another notify call.
        this.photoPaths = photoPaths;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // No rows until setPhotoPaths has been called: the path list starts out null.
        return photoPaths == null ? 0 : photoPaths.size();
    }
}
