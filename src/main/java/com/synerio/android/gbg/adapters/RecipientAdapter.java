/*
 * Shows a read-only list of a conversation's recipients, one row per ImRecipientModel with its
 * guardian and student names. Rows have no click handling, and the list passed to the constructor
 * is the one shown.
 */
package com.synerio.android.gbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.ConversationInfoModel;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class RecipientAdapter extends
        RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder> {
    private List<ConversationInfoModel.ImRecipientModel> recipients;

    static class RecipientViewHolder extends RecyclerView.ViewHolder {
        final TextView guardianText;
        final TextView studentText;

        RecipientViewHolder(View itemView) {
            super(itemView);
            guardianText = itemView.findViewById(R.id.tvGuardian);
            studentText = itemView.findViewById(R.id.tvStudent);
        }
    }

    public RecipientAdapter(Context context, List<ConversationInfoModel.ImRecipientModel> objects) {
        this.recipients = objects;
    }

    @Override
    public void onBindViewHolder(RecipientViewHolder recipientViewHolder, int i) {
        // Names are set as returned; a null name leaves the TextView empty.
        recipientViewHolder.guardianText.setText(recipients.get(i).getGuardianName());
        recipientViewHolder.studentText.setText(recipients.get(i).getStudentName());

    }

    @Override
    public RecipientViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_conversation_recipient, viewGroup, false);
        return new RecipientViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Counts the constructor's list directly, so that list must not be null.
        return recipients.size();
    }
}
