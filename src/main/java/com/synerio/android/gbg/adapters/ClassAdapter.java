/*
 * Lists a teacher's classes grouped by school, with a header row above each school's classes.
 * setClasses sorts the given classes by school ID and builds the adapter's own list. Whenever the
 * school ID changes, it inserts a blank ClassModel as a header, marked with a members number of
 * -77. getItemViewType reads that marker to tell headers (type 1) from classes (type 0), and
 * onCreateViewHolder and onBindViewHolder pick the row layout and holder from that type. Positions
 * used by getClassGuid and getClasses count the header rows too.
 */
package com.synerio.android.gbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setClasses runs, so setClasses must be called before the adapter is shown.
     */
    private List<ClassModel> classes;
    private Context context;
    static class ClassViewHolder extends RecyclerView.ViewHolder {
        TextView classNameText;
        private TextView gradeText;
        private TextView membersNumberText;

        ClassViewHolder(View itemView) {
            super(itemView);
            classNameText = itemView.findViewById(R.id.tvClassName);
            gradeText = itemView.findViewById(R.id.tvGrade);
            membersNumberText = itemView.findViewById(R.id.tvMembersNumber);
        }
    }
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.tvHeaderText);
        }
        }

    private final View.OnClickListener itemClickListener;

    public ClassAdapter(Context context, View.OnClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public String getClassGuid(int position) {
        return classes.get(position).getGUID();
    }

    public List<ClassModel> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassModel> classes) {
        // Sorts the caller's list in place; Collections.sort is stable, so classes within one
        // school keep their given order.
        Collections.sort(classes, (classModel, t1) -> Integer.compare(classModel.getSchoolID(), t1.getSchoolID()));
        this.classes = new ArrayList<>();
        // Starts at -1 so the first class opens a header for any other school ID. Example: school
        // IDs [2, 1, 2] sort to [1, 2, 2] and yield header(1), class, header(2), class, class.
        int schoolId = -1;
        for (int i = 0; i < classes.size(); i++) {
            if (schoolId!=classes.get(i).getSchoolID()){
                schoolId = classes.get(i).getSchoolID();
                ClassModel header = new ClassModel();
                this.classes.add(header);
                int index = PaxisApplication.dataModel.getTeacher().getSchoolIndex(classes.get(i).getSchoolID());
                // A school not found in the teacher's list (index below zero) gives a header with
                // empty text.
                header.setName(index < 0 ? "" : PaxisApplication.dataModel.getTeacher().getSchools().get(index).getSchoolName());
                // -77 is the header marker that getItemViewType checks.
                header.setMembersNumber(-77);
            }
            this.classes.add(classes.get(i));

        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (classes.get(position).getMembersNumber()!=-77) return 0;
        else return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position)==0) {
        ((ClassViewHolder) holder).classNameText.setText(classes.get(position).getName());
        ((ClassViewHolder) holder).gradeText.setText(classes.get(position).getGradesText(context));
            ((ClassViewHolder) holder).membersNumberText.setText(String.valueOf(classes.get(position).getMembersNumber()));
    } else ((HeaderViewHolder)holder).headerText.setText(classes.get(position).getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType==0) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_class, viewGroup, false);
            // Only class rows get the click listener; header rows are not wired to it.
            itemView.setOnClickListener(itemClickListener);
            return new ClassViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_header, viewGroup, false);
            return new HeaderViewHolder(itemView) ; }

    }

}
