/*
 * Shows one conversation's messages from the local ConversationStore and lets the teacher reply,
 * optionally with photos. A reply starts in openReplyComposer, which resets the pending text and
 * photo lists and launches SendMessageActivity. onActivityResult stores the composer's output and
 * calls sendMessage, which uploads photos through Cloudinary one at a time, collects their URLs,
 * then posts the message with ApiCalls. After a successful send, refreshConversation refetches the
 * conversation, saves it and posts NEW_CONVERSATION so loadMessages rebuilds the list, and
 * markConversationRead updates the stored read state.
 */
package com.synerio.android.gbg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.cloudinary.android.policy.TimeWindow;
import com.cloudinary.android.preprocess.BitmapEncoder;
import com.cloudinary.android.preprocess.ImagePreprocessChain;
import com.synerio.android.gbg.Activities.CarouselActivity;
import com.synerio.android.gbg.Activities.SendMessageActivity;
import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.ConversationsModel;
import com.synerio.android.gbg.Models.MessagesTeacherModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.Requests.Models.SendMessageResponseModel;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.callbacks.PasswordCallback;
import com.synerio.android.gbg.callbacks.SendMessageCallback;
import com.synerio.android.gbg.callbacks.TeacherMessagesCallback;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.adapters.MessageAdapter;
import com.synerio.android.gbg.ViewCallbacks;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends BaseFragment {
    private final static String TAG = ConversationFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private ViewCallbacks listener;
    /**
     * Read from the CONVERSATION_ID argument in onCreate; every API and store call in this
     * fragment is keyed by it.
     */
    private int conversationId;
    private String replyText;
    /**
     * Paths still waiting to upload; sendMessage removes the first one on each pass, so the list
     * shrinks to empty as uploads succeed.
     */
    private ArrayList<String> photoPaths;
    /**
     * Secure URLs of uploaded photos, appended in upload order, which follows the order of
     * photoPaths.
     */
    private ArrayList<String> uploadedUrls;
    private Button replyButton;
    private MessageAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Id of the message being answered, sent along with the reply; onSaveInstanceState keeps it
     * across recreation while the composer is open.
     */
    private int replyToMessageId;

    /**
     * The id goes into the arguments bundle, which the system restores when it recreates the
     * fragment.
     */
    public static ConversationFragment newInstance(final int conversationId) {
        final ConversationFragment conversationFragment = new ConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CONVERSATION_ID", conversationId);
        conversationFragment.setArguments(bundle);
        return conversationFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_indicator);
        recyclerView = view.findViewById(R.id.rvConversation);
        replyButton = view.findViewById(R.id.button_reply);
        replyButton.setOnClickListener(this::onReplyClicked);
    }

    private void onReplyClicked(final View view) {
        // The reply button answers the message at adapter position 0, so it relies on loadMessages
        // having created adapter in onStart.
        replyToMessageId = adapter.getMessage(0).getId();

        openReplyComposer();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof ViewCallbacks) {
            listener = (ViewCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ViewCallbacks");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            conversationId = getArguments().getInt("CONVERSATION_ID");
        }
        if (savedInstanceState != null) {
            // Restores the target id written by onSaveInstanceState; on a fresh start it stays 0.
            replyToMessageId = savedInstanceState.getInt("NEW_MESSAGE_IN_RESPONSE_OF");
        }

        // Without this, onCreateOptionsMenu is not called and the info action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("NEW_MESSAGE_IN_RESPONSE_OF", replyToMessageId);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_info:
                Log.d(TAG, "onOptionsItemSelected: Info");
                showInfo();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showInfo() {
        // Reports the conversation id to the host activity through ViewCallbacks.
        listener.onConversationInfo(conversationId);
        AnalyticsTracker.getInstance().sendEvent("Conversation", "Recipients");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 4583 is the request code used by openReplyComposer; results carrying any other code
            // are ignored here.
            if (requestCode == 4583) {
                // The composer's text and photo paths replace the values cleared in
                // openReplyComposer. uploadedUrls starts empty again so URLs from an earlier send
                // are not resent.
                this.replyText = data.getStringExtra("MESSAGE_TEXT");
                this.photoPaths = data.getStringArrayListExtra("MESSAGE_PHOTO_PATHS");
                this.uploadedUrls = new ArrayList<>();
                sendMessage();
                AnalyticsTracker.getInstance().sendEvent("Conversation", "Respond");
            }
        }
    }

    //sending messages: photos are uploaded one by one, then the message is sent
    private void sendMessage() {
        //is text body empty? if so, show error and return
        if (replyText.length() == 0) {
            // Returning here skips both the upload and the send, and progressBar is never shown.
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.sendMessage_enterText, Toast.LENGTH_LONG)
                        .show();
            }
            return;
        } else if (photoPaths.size() > 0) {
            // Each pass takes the first remaining path, and the upload's onSuccess adds its URL
            // and calls sendMessage again, so photos upload strictly one after another. With
            // photos A and B, pass one uploads A, pass two uploads B, and pass three finds the
            // list empty and sends the message with both URLs.
            final String photoPath = photoPaths.remove(0);
            // Images are scaled to fit within 600 by 600 and re-encoded as JPEG at quality 100,
            // then uploaded unsigned with the 'paxis_family_files' preset.
            MediaManager.get().upload(photoPath)
                    .unsigned("paxis_family_files")
                    .preprocess(ImagePreprocessChain.limitDimensionsChain(600, 600)
                            .saveWith(new BitmapEncoder(BitmapEncoder.Format.JPEG, 100)))
                    .callback(new UploadCallback() {
                        @Override
                        public void onStart(final String requestId) {
                            Log.d(TAG, "onStart: " + requestId);
                        }

                        @Override
                        public void onProgress(final String requestId, final long bytes, final long totalBytes) {
                            Log.d(TAG, "onProgress: " + requestId + " " + bytes + "/" + totalBytes);
                        }

                        @Override
                        public void onSuccess(final String requestId, final Map resultData) {
                            Log.d(TAG, "onSuccess: " + requestId);
                            // The secure_url entry of the upload result is what the message
                            // carries as its attachment.
                            uploadedUrls.add((String) resultData.get("secure_url"));
                            sendMessage();
                        }

                        @Override
                        public void onError(final String requestId, final ErrorInfo error) {
                            Log.d(TAG, "onError: " + requestId);
                            // On error the chain stops: the message is not sent, and the paths not
                            // yet taken stay in photoPaths.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.sendMessage_failure, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onReschedule(final String requestId, final ErrorInfo error) {
                            Log.d(TAG, "onReschedule: " + requestId);
                        }
                    })
                    .constrain(TimeWindow.immediate())
                    .dispatch(PaxisApplication.getInstance());

        } else {
            // Reached only once every photo has uploaded, or when there were none, so uploadedUrls
            // holds all the attachment URLs.
            ApiCalls.sendMessage(getActivity(),
                    PaxisApplication.dataModel.getTeacher().geteMail(),
                    PaxisApplication.dataModel.getTeacher().getPassword(),
                    conversationId,
                    replyToMessageId,
                    replyText,
                    uploadedUrls,
                    new SendMessageCallback() {

                        @Override
                        public void onMessageSent(final SendMessageResponseModel sendMessageResponseModel) {
                            progressBar.setVisibility(View.GONE);
                            // Refetches the conversation from the server so the new reply appears
                            // in the list.
                            refreshConversation(); //refreshing the current conversation
                        }

                        @Override
                        public void onNoConnection() {
                            Log.d(TAG, "onNoConnectivity: ");
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.d(TAG, "onFailure: ");
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        }
        // Runs after each upload dispatch and after the send call, so the bar stays visible while
        // each step is in flight; the final send's callbacks and the error paths hide it again.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void refreshConversation() {
        // On success the fetched messages are saved first, then NEW_CONVERSATION is posted (the
        // subscription from onStart turns it into loadMessages), and only then is the conversation
        // marked read.
        ApiCalls.getConversation(getActivity(),
                PaxisApplication.dataModel.getTeacher().geteMail(),
                PaxisApplication.dataModel.getTeacher().getPassword(),
                conversationId,
                new TeacherMessagesCallback() {
                    @Override
                    public void onTeacherMessages(final MessagesTeacherModel messagesTeacherModel) {
                        ConversationStore.saveMessages(PaxisApplication.getInstance(), conversationId, messagesTeacherModel);
                        EventBus.getInstance().postEvent("NEW_CONVERSATION");
                        markConversationRead(conversationId);
                    }

                    @Override
                    public void onNoConnection() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void markConversationRead(final int conversationId) {
        // Skipped once the fragment is detached, because getActivity() would then return null.
        if (!isAdded()) return;
        ApiCalls.readConversation(getActivity(),
                PaxisApplication.dataModel.getTeacher().geteMail(),
                PaxisApplication.dataModel.getTeacher().getPassword(),
                conversationId, new PasswordCallback() {
                    @Override
                    public void onNoConnection() {
                        Log.d(TAG, "onNoConnectivity: ");
                    }

                    @Override
                    public void onFailure() {
                        Log.d(TAG, "onFailure: ");
                    }

                    // This callback is the success path of readConversation. The stored
                    // conversation list is marked read locally instead of being refetched, and
                    // then NEW_CONVERSATIONS and GET_UNREAD_COUNT are posted for any subscribers.
                    @Override
                    public void onPasswordChanged(final String result) {
                        final ConversationsModel model = ConversationStore.getConversations(PaxisApplication.getInstance());
                        model.setRead(conversationId);
                        ConversationStore.saveConversations(PaxisApplication.getInstance(), model);
                        EventBus.getInstance().postEvent("NEW_CONVERSATIONS");
                        EventBus.getInstance().postEvent("GET_UNREAD_COUNT");
                    }
                });
    }

    private void loadMessages() {
        // Builds a new layout manager and adapter from the stored messages on every call,
        // replacing the previous adapter, so each refresh shows exactly what ConversationStore
        // holds.
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        final MessagesTeacherModel messagesTeacherModel = ConversationStore.getMessages(getActivity(), conversationId);
        adapter = new MessageAdapter(getActivity(), messagesTeacherModel, new MessageAdapter.MessageActionListener() {
            @Override
            public void onReply(final int inResponseOf) {
                Log.d(TAG, "OnReply: inResponseOf " + inResponseOf);
                replyToMessageId = inResponseOf;
                openReplyComposer();
            }

            @Override
            public void onAttachmentsClicked(final List<String> urls) {
                Log.d(TAG, "OnSelectAttach: urls size " + urls.size());
                startActivity(CarouselActivity.newIntent(getActivity(), urls));
                AnalyticsTracker.getInstance().sendEvent("message", "Open Attachment");
            }
        });
        recyclerView.setAdapter(adapter);
        // Called with the index of the last item; an empty list gives -1.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void openReplyComposer() {
        // Clears the pending text and lists before launching. replyToMessageId is not touched
        // here, so the caller must set it first.
        this.replyText = "";
        this.photoPaths = new ArrayList<>();
        this.uploadedUrls = new ArrayList<>();
        final Intent sendMessageIntent = SendMessageActivity.newSendMessageIntent(getActivity(), "");
        startActivityForResult(sendMessageIntent, 4583);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cached messages show first, then the subscriptions are added, then the server refresh
        // starts. Subscribing before refreshConversation means the NEW_CONVERSATION it posts after
        // saving reaches loadMessages. REFRESH_CONVERSATION lets other code start the same
        // refetch.
        loadMessages();
        disposables.add(EventBus.getInstance().subscribeEvent("NEW_CONVERSATION", () -> loadMessages()));
        disposables.add(EventBus.getInstance().subscribeEvent("REFRESH_CONVERSATION", () -> refreshConversation()));
        refreshConversation();
        AnalyticsTracker.getInstance().sendScreen("Conversation Details");
    }

}
