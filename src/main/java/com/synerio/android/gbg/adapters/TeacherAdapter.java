/*
 * Lists TeacherGrantModel rows with name, e-mail and school. In selectable mode the user can tick
 * teachers into a caller-owned list of e-mails. The checkbox handler edits that list in place, so
 * it holds the current selection for the caller. A separate click listener, given at construction,
 * is attached to every row view.
 */
package com.synerio.android.gbg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.TeacherGrantModel;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherViewHolder> {

    static class TeacherViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView emailView;
        TextView schoolView;
        CheckBox checkBox;

        TeacherViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tvName);
            this.emailView = itemView.findViewById(R.id.tvEMail);
            this.schoolView = itemView.findViewById(R.id.tvSchool);
            this.checkBox = itemView.findViewById(R.id.cbSelected);
        }
    }

    /**
     * Selection is keyed by e-mail, so rows sharing an e-mail show the same checked state when
     * bound.
     */
    private final List<String> selectedEmails;
    private List<TeacherGrantModel> teachers;
    private final boolean selectable;
    private final View.OnClickListener clickListener;

    public TeacherAdapter(List<TeacherGrantModel> dataSet, List<String> selectedEmails, boolean selectable, View.OnClickListener clickListener) {
        this.teachers = dataSet;
        this.selectedEmails = selectedEmails;
        this.selectable = selectable;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(TeacherViewHolder holder, int position) {
        holder.nameView.setText(this.teachers.get(position).getName());
        holder.emailView.setText(this.teachers.get(position).geteMail());
        holder.schoolView.setText(this.teachers.get(position).getSchoolName());
        holder.checkBox.setVisibility(this.selectable ? View.VISIBLE : View.GONE);
        // Clears any listener left by a recycled holder before setChecked, so restoring this row's
        // state does not run onEmailToggled.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (this.selectable) {
            holder.checkBox.setChecked(this.selectedEmails.contains(this.teachers.get(position).geteMail()));
            // Attached only after the checked state is restored, so only user toggles reach the
            // handler.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onEmailToggled(holder, buttonView, isChecked));
        }
    }

    private void onEmailToggled(TeacherViewHolder holder, CompoundButton view, boolean isChecked)
    {
        // Reads the teacher at the holder's current position at the moment of the toggle.
        String email = this.teachers.get(holder.getAdapterPosition()).geteMail();
        if (isChecked) {
            // Checking appends the e-mail; unchecking removes its first occurrence through
            // List.remove(Object).
            this.selectedEmails.add(email);
        }
        else{
            this.selectedEmails.remove(email);
        }
    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_teacher, parent, false);
        rowView.setOnClickListener(this.clickListener);
        return new TeacherViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return this.teachers.size();
    }
}
