/*
 * Shows a dialog that lets the user choose camera or gallery as the image source and reports the
 * choice through ImagePickerListener.
 */
package com.synerio.android.gbg.Helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.synerio.gbg.teachers.R;

public class ImagePickerDialog {

    public interface ImagePickerListener {
        void onCameraSelected();
        void onGallerySelected();
    }

    public static void showImageSourceDialog(Activity activity, ImagePickerListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent; setView attaches it to the dialog.
        View dialogView = inflater.inflate(R.layout.dialog_camera_gallery, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        // Cancel has no listener, so it only closes the dialog and never calls the
        // ImagePickerListener.
        builder.setNegativeButton(R.string.dialog_Cancel, null);

        AlertDialog dialog = builder.create();

        dialog.show();

        // Set up click listeners
        dialogView.findViewById(R.id.ivCamera).setOnClickListener(v -> {
            // The icon and the label of each option share the same action; the listener is called
            // before the dialog is dismissed.
            listener.onCameraSelected();
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.tvCamera).setOnClickListener(v -> {
            listener.onCameraSelected();
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.ivGallery).setOnClickListener(v -> {
            listener.onGallerySelected();
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.tvGallery).setOnClickListener(v -> {
            listener.onGallerySelected();
            dialog.dismiss();
        });
    }
}
