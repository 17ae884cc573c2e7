/*
 * Shows StudentModel rows with a name, a code and a code icon. The caller can hide that icon on
 * every row and remove students by position. Removal edits the constructor's list in place and
 * sets the application-wide dataModelChanged flag. One click listener, given at construction, is
 * set on every row view.
 */
package com.synerio.android.gbg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.StudentModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> {

    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        ImageView codeIcon;

        public StudentViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tvStudentName);
            this.codeView = itemView.findViewById(R.id.tvStudentCode);
            this.codeIcon = itemView.findViewById(R.id.ivCode);
        }
    }

    private List<StudentModel> students;
    private final View.OnClickListener clickListener;
    /**
     * When true, each bound row hides the code icon with GONE while the code text stays visible.
     */
    private boolean codeHidden;

    public StudentAdapter(List<StudentModel> dataSet, View.OnClickListener clickListener) {
        this.students = dataSet;
        this.clickListener = clickListener;
        // Icons start out visible until setCodeHidden(true) is called.
        this.codeHidden = false;
    }

    @Override
    public void onBindViewHolder(StudentViewHolder holder, int position) {
        holder.nameView.setText(this.students.get(position).getName());
        holder.codeView.setText(this.students.get(position).getCode());
        holder.codeIcon.setVisibility(this.codeHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_student, parent, false);
        rowView.setOnClickListener(this.clickListener);
        return new StudentViewHolder(rowView);
    }

    /**
     * notifyItemRemoved runs before the list shrinks, so the adapter and list briefly disagree.
     * Removal also sets the global dataModelChanged.
     */
    public void removeStudent( int position ) {
        notifyItemRemoved(position);
        this.students.remove(position);
        PaxisApplication.dataModelChanged = true;
    }

    public void setCodeHidden( boolean hidden ) {
        this.codeHidden = hidden;
        // The flag affects every row, so all rows are rebound rather than one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.students.size();
    }
}
