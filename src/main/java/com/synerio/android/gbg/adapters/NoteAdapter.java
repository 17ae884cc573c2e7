/*
 * Shows a list of notes, each with its text and date, in RecyclerView rows that share one click
 * listener. Note holds a text, a date and an info string. The info is not shown in the row but can
 * be reached through getNote by whatever handles the click.
 */
package com.synerio.android.gbg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.PaxisApplication;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    private List<Note> notes;
    private final View.OnClickListener clickListener;
    public static class Note{
        private String text;
        private String info;
        public Note(String text, String date, String info) {
            this.text = text;
            this.date = date;
            this.info = info;
        }

        public String getInfo() {
            return info;
        }
        private String date;

        String getDate() {
            return date;
        }

        public String getText() {
            return text;
        }
    }

    public Note getNote(int position) {
        return notes.get(position);
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView noteText;
        TextView dateText;

        public NoteViewHolder(View itemView) {
            super(itemView);
            noteText = itemView.findViewById(R.id.tvNote);
            dateText = itemView.findViewById(R.id.tvDate);
        }


    }

    public NoteAdapter(List<Note> objects, View.OnClickListener clickListener) {
        this.notes = objects;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(NoteViewHolder noteViewHolder, int i) {
        noteViewHolder.noteText.setText(notes.get(i).getText());
        noteViewHolder.dateText.setText(notes.get(i).getDate());
        // The date is hidden when the note's text matches the empty-note placeholder string,
        // compared without regard to case, so a placeholder row shows only that message. The
        // string is looked up through the application instance on each bind.
        noteViewHolder.dateText.setVisibility(notes.get(i).getText().equalsIgnoreCase(PaxisApplication.getInstance().getString(R.string.comments_emptyNote)) ? View.GONE : View.VISIBLE);
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_note, viewGroup, false);
        // Attached once per created row; the listener gets the row View, not a position.
        itemView.setOnClickListener(clickListener);
        return new NoteViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }
}
