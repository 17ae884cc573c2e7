/*
 * Binds each entry of a ConversationsModel to a row with an unread marker, the subject, the last
 * sender and message, and a relative date. The last-sender label depends on two things. One is
 * whether the last message's guardian has a non-blank name. The other is whether the conversation
 * is still at its first message, which also hides the message preview. setConversations swaps the
 * whole model and rebinds, and getConversation lets a click handler map a row back to its model by
 * position.
 */
package com.synerio.android.gbg.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.ConversationModel;
import com.synerio.android.gbg.Models.ConversationsModel;
import com.synerio.gbg.teachers.R;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {
    private ConversationsModel conversations;
    public ConversationModel getConversation(int position) {
        return conversations.get(position);
    }

    private final View.OnClickListener itemClickListener;

    static class ConversationViewHolder extends RecyclerView.ViewHolder {
        final ImageView unreadIcon;
        final TextView subjectText;
        final TextView lastGuardianText;
        final TextView lastMessageText;
        final TextView dateText;

        ConversationViewHolder(View itemView) {
            super(itemView);
            unreadIcon = itemView.findViewById(R.id.ivUnread);
            subjectText = itemView.findViewById(R.id.tvConversationSubject);
            lastGuardianText= itemView.findViewById(R.id.tvConversationLastGuardian);
            lastMessageText = itemView.findViewById(R.id.tvConversationLastMessage);
            dateText = itemView.findViewById(R.id.tvDate);

        }
    }

    public ConversationAdapter(Context context, ConversationsModel objects, View.OnClickListener itemClickListener) {
        this.conversations = objects;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder conversationViewHolder, int i) {
        // INVISIBLE rather than GONE keeps the icon's space, so subjects stay aligned whether or
        // not a row has unread messages.
        conversationViewHolder.unreadIcon.setVisibility( conversations.get(i).getUnreadCount()>0 ? View.VISIBLE: View.INVISIBLE);
        conversationViewHolder.subjectText.setText(conversations.get(i).getSubject());
        boolean firstMessage =  conversations.get(i).isFirstMessage();
        // A conversation still at its first message shows no preview line.
        conversationViewHolder.lastMessageText.setVisibility(firstMessage? View.GONE :View.VISIBLE);
        // A blank or whitespace-only guardian name means the teacher sent the message, so the
        // "you" string is shown instead.
        // A row recycled from a hidden sender label shows it again for a named sender.
        if (conversations.get(i).getLast_message().getGuardian().getName().trim().length()>0)
          {conversationViewHolder.lastGuardianText.setText(conversations.get(i).getLast_message().getGuardian().getName());
            conversationViewHolder.lastGuardianText.setVisibility(View.VISIBLE);}
        else
            {conversationViewHolder.lastGuardianText.setText(R.string.conversation_you);
                // For the teacher's own message, the label is hidden together with the preview at
                // the first message; a named guardian's label stays visible even then.
                conversationViewHolder.lastGuardianText.setVisibility(firstMessage? View.GONE :View.VISIBLE);}
        conversationViewHolder.lastMessageText.setText(conversations.get(i).getLast_message().getMessage().getText());
        // getRelativeTimeSpanString measures from the current time, so text like "5 minutes ago"
        // changes only when the row is bound again.
        conversationViewHolder.dateText.setText(DateUtils.getRelativeTimeSpanString(conversations.get(i).getLast_message().getMessage().getDate().getTime()));
        // Runs after the label text is final and appends a colon when a preview follows: a
        // guardian named Anna shows as "Anna:". At the first message no colon is added.
        if (!firstMessage)  conversationViewHolder.lastGuardianText.setText(conversationViewHolder.lastGuardianText.getText()+":");
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_conversation, viewGroup, false);
        itemView.setOnClickListener(itemClickListener);
        return new ConversationViewHolder(itemView);
    }
    /**
     * Replaces the model reference and rebinds every row.
     */
    public void setConversations(ConversationsModel conversations) {
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }
}
