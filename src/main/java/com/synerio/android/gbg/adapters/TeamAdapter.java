/*
 * Binds TeamModel rows showing a name and a color swatch, with one caller-supplied click listener
 * on every row. removeTeam deletes a team from the caller's list in place and sets the
 * application-wide dataModelChanged flag.
 */
package com.synerio.android.gbg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.TeamModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.TeamViewHolder> {

    public static class TeamViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView colorView;

        public TeamViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tvClassName);
            this.colorView = itemView.findViewById(R.id.ivTeamColor);
        }
    }

    private List<TeamModel> teams;
    private final View.OnClickListener clickListener;

    public TeamAdapter(List<TeamModel> dataSet, View.OnClickListener clickListener) {
        this.teams = dataSet;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(TeamViewHolder holder, int position) {
        holder.nameView.setText(this.teams.get(position).getName());
        // The team color is resolved against the row's context and applied as a color filter on
        // the image, so one drawable serves every team.
        holder.colorView.setColorFilter(this.teams.get(position).getTeamColor(holder.itemView.getContext()));
    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_team, parent, false);
        // Attached once per created view; recycled rows keep the same listener.
        rowView.setOnClickListener(this.clickListener);
        return new TeamViewHolder(rowView);
    }

    /**
     * Same order as StudentAdapter.removeStudent: notify first, then remove from the list, then
     * set the global dataModelChanged.
     */
    public void removeTeam( int position ) {
        notifyItemRemoved(position);
        this.teams.remove(position);
        PaxisApplication.dataModelChanged = true;
    }

    @Override
    public int getItemCount() {
        return this.teams.size();
    }
}
