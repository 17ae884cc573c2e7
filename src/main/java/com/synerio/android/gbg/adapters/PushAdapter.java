/*
 * Lists push notifications from a List of PushModel. Each row shows the title, date, body and an
 * optional URL line, and one click listener is shared by all rows. The list given to the
 * constructor is the one displayed; there is no setter.
 */
package com.synerio.android.gbg.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.PushModel;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class PushAdapter extends RecyclerView.Adapter<PushAdapter.PushViewHolder> {
    private List<PushModel> pushes;
    private final View.OnClickListener itemClickListener;
    private final Context context;
    public PushAdapter(Context context, List<PushModel> pushes, View.OnClickListener itemClickListener) {
        this.pushes = pushes;
        this.itemClickListener = itemClickListener;
        this.context = context;
    }

    static class PushViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView dateText;
        private final TextView bodyText;
        private final TextView urlText;

        PushViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitle);
            dateText = itemView.findViewById(R.id.tvDate);
            bodyText = itemView.findViewById(R.id.tvBody);
            urlText = itemView.findViewById(R.id.tvUrl);
        }
    }

    @Override
    public void onBindViewHolder(PushViewHolder pushViewHolder, int i) {
        pushViewHolder.titleText.setText(pushes.get(i).getTitle());
        // getDateFormat follows the device's short date format and locale, so only the date shows,
        // not the time.
        pushViewHolder.dateText.setText(DateFormat.getDateFormat(context).format(pushes.get(i).getDate()));
        pushViewHolder.bodyText.setText(pushes.get(i).getBody());
        pushViewHolder.urlText.setText(pushes.get(i).getUrl());
        // An empty URL hides the line; getUrl must return a non-null string, since length() is
        // called on it.
        pushViewHolder.urlText.setVisibility(pushes.get(i).getUrl().length()>0 ? View.VISIBLE: View.GONE);
    }

    @Override
    public PushViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_push, viewGroup, false);
        // The same listener serves every row and gets the row View, not a position.
        itemView.setOnClickListener(itemClickListener);
        return new PushViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return pushes.size();
    }

}
