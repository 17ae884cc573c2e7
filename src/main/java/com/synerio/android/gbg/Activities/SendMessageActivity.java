/*
 * Composes a message with optional photos and returns the text and the photo file paths to the
 * calling activity. Camera photos are written to a file created beforehand, and a picked document
 * is copied into a new attachment file. Both kinds are passed through
 * PaxisUtils.resizeAndRotateImage and appended to photoPaths, which the horizontal PhotoAdapter
 * list shows. The paths, the pending camera file and the text survive recreation through
 * onSaveInstanceState and onCreate.
 */
package com.synerio.android.gbg.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.CustomClasses.BaseActivity;
import com.synerio.android.gbg.Helpers.ImagePickerDialog;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.adapters.PhotoAdapter;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.gbg.teachers.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SendMessageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SendMessageActivity.class.getSimpleName();

    /**
     * File paths of attached photos in display order; indexes here match adapter positions, which
     * removePhoto relies on. The list is returned as MESSAGE_PHOTO_PATHS.
     */
    private ArrayList<String> photoPaths;

    private EditText messageInput;
    private PhotoAdapter photoAdapter;
    private RecyclerView photoList;

    /**
     * Target file of the camera request in progress. It is kept in a field and saved with the
     * instance state because the result arrives later, possibly after the activity has been
     * recreated.
     */
    private File cameraPhotoFile;


    /**
     * Takes the row position from photoList.getChildAdapterPosition(view), removes that same index from photoPaths,
     * then passes the list back to the adapter.
     */
    private void removePhoto(View view, DialogInterface dialog, int i) {
        int itemPos = photoList.getChildAdapterPosition(view);
        photoPaths.remove(itemPos);
        photoAdapter.setPhotoPaths(photoPaths);
    }

    /**
     * Removal happens only after Yes; No just closes the prompt.
     */
    private void confirmRemovePhoto(View view) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(R.string.sendMessage_removeImage);
        b.setPositiveButton(R.string.dialog_Yes, (dialog, i)-> removePhoto(view, dialog, i));
        b.setNegativeButton(R.string.dialog_No, null);
        b.create().show();
    }

    public static Intent newSendMessageIntent(Context context, String initialMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("INITIAL_MESSAGE", initialMessage);
        Intent intent = new Intent(context, SendMessageActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Empty text blocks sending with a toast, even when photos are attached; otherwise the text
     * and the path list go back with RESULT_OK.
     */
    private void sendMessage() {
        if (messageInput.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.sendMessage_enterText, Toast.LENGTH_LONG).show();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("MESSAGE_TEXT", messageInput.getText().toString());
            resultIntent.putExtra("MESSAGE_PHOTO_PATHS", photoPaths);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    private void setupPhotoList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                SendMessageActivity.this, LinearLayoutManager.HORIZONTAL, false);
        photoList.setLayoutManager(layoutManager);
        // The adapter is given confirmRemovePhoto as its callback, so removal always goes through
        // the confirmation prompt.
        photoAdapter = new PhotoAdapter(this, this::confirmRemovePhoto);
        photoAdapter.setPhotoPaths(photoPaths);
        photoList.setAdapter(photoAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks add nothing, and unknown request codes return before the adapter
        // refresh.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera wrote into cameraPhotoFile through the EXTRA_OUTPUT uri, so the path
                // is recorded and the file is processed in place; nothing is read from the result
                // intent.
                case 4582: // camera
                    photoPaths .add(cameraPhotoFile.getAbsolutePath());
                    PaxisUtils.resizeAndRotateImage(cameraPhotoFile.getAbsolutePath(),1000);
                    break;
                case 4584: // gallery
                    // A gallery result carries its image as the intent's data uri; without an
                    // intent there is nothing to copy.
                    if (intent == null) {
                        return;
                    }
                    Uri selectedImage = intent.getData();
                    // The picked content is copied into a new file from createAttachmentPath, so
                    // the returned path points to a local file, which is then processed like a
                    // camera photo.
                    String path = PaxisUtils.createAttachmentPath(getApplicationContext());
                    PaxisUtils.copyUriToFile(this, selectedImage, new File(path));
                    PaxisUtils.resizeAndRotateImage(path,1000);
                    photoPaths.add(path);
                    break;
                default:
                    return;
            }

            photoAdapter.setPhotoPaths(photoPaths);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibAttach:
                Log.d(TAG, "onClick: Attach");
                ImagePickerDialog.showImageSourceDialog(this, new ImagePickerDialog.ImagePickerListener() {
                    @Override
                    public void onCameraSelected() {
                        Log.d(TAG, "onClick: onTakePhoto");
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera starts only when some app can handle the capture intent and a
                        // target file was created; otherwise the tap does nothing beyond the
                        // printed stack trace.
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            try {
                                cameraPhotoFile = PaxisUtils.createImageFile(getApplicationContext());
                            } catch (IOException e) {
                                e.printStackTrace();
                                // The file of an earlier photo must not be taken again.
                                cameraPhotoFile = null;
                            }
                            if (cameraPhotoFile != null) {
                                // FileProvider gives the camera app a content uri for the app's
                                // own file; the authority string must match the provider declared
                                // for this app.
                                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.synerio.gbg.teachers", cameraPhotoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                // 4582 and 4584 are the request codes that onActivityResult
                                // switches on, so both places must use the same values.
                                startActivityForResult(takePictureIntent, 4582);
                            }
                        }
                    }

                    @Override
                    public void onGallerySelected() {
                        Log.d(TAG, "onClick: onOpenGallery");
                        startActivityForResult(PaxisUtils.createOpenDocumentIntent(), 4584);
                    }
                });
                break;
            case R.id.ibSend:
                Log.d(TAG, "onClick: Send");
                sendMessage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_message);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // INITIAL_MESSAGE comes from newSendMessageIntent and prefills the text box.
        String initialMessage = extras.getString("INITIAL_MESSAGE");

        messageInput = findViewById(R.id.etMessage);
        messageInput.setText(initialMessage);

        photoList = findViewById(R.id.rvPhotos);

        findViewById(R.id.ibAttach).setOnClickListener(this);
        findViewById(R.id.ibSend).setOnClickListener(this);

        // The activity starts with an empty list; after recreation it is replaced by the saved
        // one, and the saved text overrides the initial message.
        photoPaths = new ArrayList<>();
        //Read values after rotation
        if (savedInstanceState != null) {
            photoPaths = savedInstanceState.getStringArrayList("PHOTO_PATHS");
            cameraPhotoFile = new File(savedInstanceState.getString("PHOTO_FILE"));
            messageInput.setText(savedInstanceState.getString("MESSAGE_TEXT"));
        }

        // Runs after the restore so the adapter starts with the restored paths.
        setupPhotoList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("PHOTO_PATHS", photoPaths);
        outState.putString("PHOTO_FILE", cameraPhotoFile != null ? cameraPhotoFile.getAbsolutePath() : "");
        outState.putString("MESSAGE_TEXT", messageInput.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.sendScreen("Conversation Composer");
    }
}
