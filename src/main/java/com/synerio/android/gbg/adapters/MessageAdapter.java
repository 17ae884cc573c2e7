/*
 * Shows the messages of one conversation as rows that indent by thread level. Each row names the
 * sender, gives the text and a relative date, and offers attachment and reply icons. The list
 * comes in once through the constructor and is held in a final field. onBindViewHolder reads each
 * message's level, guardian, URLs and reply flag to set visibility. Taps on the two icons are
 * forwarded through MessageActionListener with the message's URLs or ID.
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

import com.synerio.android.gbg.Models.MessageTeacherModel;
import com.synerio.android.gbg.Models.MessagesTeacherModel;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private final MessagesTeacherModel messages;
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final View space1;
        final View space2;
        final TextView guardianText;
        final TextView messageText;
        final TextView dateText;
        final ImageView attachIcon;
        final ImageView replyIcon;

        MessageViewHolder(View itemView) {
            super(itemView);
            space1 = itemView.findViewById(R.id.vSpace1);
            space2 = itemView.findViewById(R.id.vSpace2);
            guardianText= itemView.findViewById(R.id.tvGuardian);
            messageText = itemView.findViewById(R.id.tvMessageText);
            dateText = itemView.findViewById(R.id.tvDate);
            attachIcon = itemView.findViewById(R.id.ivAttach);
            replyIcon = itemView.findViewById(R.id.ivReply);
        }
    }
    /**
     * Receives the tapped message's attachment URLs or its ID, never a position.
     */
    public interface MessageActionListener{
        void onAttachmentsClicked(List<String> URLs);
        void onReply(int messageId);
    }
    private final MessageActionListener messageListener;
    public MessageAdapter(Context context, MessagesTeacherModel objects, MessageActionListener messageListener) {
        this.messages = objects;
        this.messageListener = messageListener;
    }

    public MessageTeacherModel getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder messageViewHolder, int i) {
        // Two spacer views give up to two steps of indent: level 0 shows neither, level 1 shows
        // space1, and level 2 or more shows both.
        messageViewHolder.space1.setVisibility(messages.get(i).getLevel()>0 ? View.VISIBLE: View.GONE);
        messageViewHolder.space2.setVisibility(messages.get(i).getLevel()>1 ? View.VISIBLE: View.GONE);
        // The sender line is hidden for level 0 messages; its text is still set below.
        messageViewHolder.guardianText.setVisibility(messages.get(i).getLevel()>0 ? View.VISIBLE: View.GONE);
        // A null guardian means the teacher's own message, shown with the "you" string.
        if (messages.get(i).getGuardian()!=null)
        messageViewHolder.guardianText.setText(messages.get(i).getGuardian().getName());
        else messageViewHolder.guardianText.setText(R.string.conversation_you);
        messageViewHolder.messageText.setText(messages.get(i).getText());
        messageViewHolder.dateText.setText(DateUtils.getRelativeTimeSpanString(messages.get(i).getDate().getTime()));
        // Hidden when the message has no URLs; getUrls must not return null here.
        messageViewHolder.attachIcon.setVisibility(messages.get(i).getUrls().size()==0? View.GONE: View.VISIBLE);
        // Only a reply_allowed value of exactly 1 shows the reply icon; any other value hides it.
        messageViewHolder.replyIcon.setVisibility(messages.get(i).getReply_allowed()==1? View.VISIBLE: View.GONE);
        // Listeners are set again on every bind and look up the message by the holder's current
        // position when tapped, so no position is captured at bind time.
        messageViewHolder.attachIcon.setOnClickListener(view -> {
            onUrlsClicked(messageViewHolder, view);
        });
        messageViewHolder.replyIcon.setOnClickListener(view -> {
            onReplyClicked(messageViewHolder, view);
        });
    }

    private void onUrlsClicked(MessageViewHolder holder, View view) {
       messageListener.onAttachmentsClicked(messages.get(holder.getAdapterPosition()).getUrls());
    }
    private void onReplyClicked(MessageViewHolder holder, View view) {
        messageListener.onReply(messages.get(holder.getAdapterPosition()).getId());
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_message, viewGroup, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
