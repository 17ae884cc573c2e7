/*
 * Shows the class name and recipient list for one conversation. onStart first binds whatever
 * ConversationStore already holds, subscribes to GET_CONVERSATION_INFO, then asks the server for
 * fresh info. On success the result is saved to the store and the event is posted, so the
 * subscription rebinds the views from the store. The views always read from the store, and the
 * network path only writes to it.
 */
package com.synerio.android.gbg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.ConversationInfoModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.callbacks.ConversationInfoCallback;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.adapters.RecipientAdapter;
import com.synerio.gbg.teachers.R;

public class ConversationInfoFragment extends BaseFragment {
    /**
     * Taken from the CONVERSATION_ID argument in onCreate, before onStart uses it.
     */
    private int conversationId;
    private TextView classNameView;
    private RecyclerView recyclerView;
    private RecipientAdapter recipientsAdapter;

    public static ConversationInfoFragment newInstance(int conversationId) {
        ConversationInfoFragment conversationInfoFragment = new ConversationInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CONVERSATION_ID", conversationId);
        conversationInfoFragment.setArguments(bundle);
        return conversationInfoFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        classNameView = view.findViewById(R.id.tvClassName);
        recyclerView = view.findViewById(R.id.rvRecipients);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            conversationId = getArguments().getInt("CONVERSATION_ID");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first bind uses whatever the store already holds, before any fetch. Subscribing
        // before fetchConversationInfo makes sure its completion event reaches
        // bindConversationInfo.
        bindConversationInfo();
        disposables.add(EventBus.getInstance().subscribeEvent("GET_CONVERSATION_INFO", this::bindConversationInfo));
        fetchConversationInfo();
        AnalyticsTracker.getInstance().sendScreen("Conversation Recipients List");
    }

    private void bindConversationInfo() {
        // Rebuilds the layout manager and adapter on every call, so each event replaces the whole
        // recipient list with the stored one.
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        final ConversationInfoModel model = ConversationStore.getConversationInfo(getActivity(), conversationId);
        recipientsAdapter = new RecipientAdapter(getActivity(), model.getRecipients());
        recyclerView.setAdapter(recipientsAdapter);
        // The class name is inserted into the conversation_className format string.
        classNameView.setText(String.format(getString(R.string.conversation_className), model.getClassName()));
    }

    private void fetchConversationInfo() {
        ApiCalls.getConversationInfo(getActivity(),
                PaxisApplication.dataModel.getTeacher().geteMail(),
                PaxisApplication.dataModel.getTeacher().getPassword(),
                conversationId,
                new ConversationInfoCallback() {
                    @Override
                    public void onConversationInfo(final ConversationInfoModel conversationInfoModel) {
                        // Saved before the event is posted, because the subscriber reads the store
                        // and not this callback's argument.
                        ConversationStore.saveConversationInfo(PaxisApplication.getInstance(), conversationId, conversationInfoModel);
                        EventBus.getInstance().postEvent("GET_CONVERSATION_INFO");
                    }

                    @Override
                    public void onNoConnection() {
                        // Failures only show a toast, and only while attached; the views keep
                        // showing the stored info.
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
}
