/*
 * Shows up to ten notes for one class and game type in a list inside a dialog. Outside pick mode
 * the user can edit or swipe-delete them; in pick mode the tapped note's text is returned to the
 * target fragment. onCreate rebuilds the fields from the arguments written by newInstance,
 * onCreateDialog inflates the layout, and initRecycler calls loadNotes, which rebuilds the adapter
 * from the shared games model after every change. Notes that belong to a stored game are written
 * back to that game through TransactionStore. The one entry without a game stands for the current
 * note and is reported through an UPDATE_NOTE event instead.
 */
package com.synerio.android.gbg.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.GameModel.GameTypeEnum;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.adapters.NoteAdapter;
import com.synerio.android.gbg.adapters.NoteAdapter.Note;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesDialog extends DialogFragment
{
	private static final String	TAG	= NotesDialog.class.getSimpleName();
	private RecyclerView		notesRecycler;
	private NoteAdapter			notesAdapter;
	private String				classGuid;
	/**
	 * The note not yet stored on any game; when non-empty it is listed first, with an empty info
	 * string.
	 */
	private String				currentNote;
	private GameTypeEnum		gameType;
	/**
	 * In pick mode a tap returns a note instead of opening it for editing, and swipe-to-delete is
	 * never attached.
	 */
	private boolean				pickOnly;

	private void showEditNoteDialog(final Note note)
	{
		final View noteView = getActivity().getLayoutInflater().inflate(R.layout.dialog_addflag, null);
		final EditText noteInput = noteView.findViewById(R.id.gameAddFlag);
		noteInput.setText(note.getText());
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.gameAddFlag_Title).setView(noteView).setPositiveButton(R.string.dialog_OK, (d, which) -> saveNote(noteInput, note, d, which))
				.setNegativeButton(R.string.dialog_Cancel, null);
		dialog.create().show();
	}

	/**
	 * Called from the edit dialog's OK handler. A note's info holds the GUID of its game; when no
	 * game matches, the edit applies to the current note, which is kept in this fragment and
	 * broadcast so another component can store it. The list is reloaded either way so the row
	 * shows the new text.
	 */
	private void saveNote(final EditText noteInput, final Note note, DialogInterface d, int which)
	{
		String newNote = noteInput.getText().toString();
		GameModel game = PaxisApplication.gamesModel.getGame(note.getInfo());
		if (game != null)
		{
			game.setNote(newNote);
			TransactionStore.getInstance().updateGame(game);
		}
		else
		{
			currentNote = newNote;
			EventBus.getInstance().postPairEvent("UPDATE_NOTE", currentNote);
		}
		loadNotes();
		AnalyticsTracker.getInstance().sendEvent("Note", "Edit");
	}

	/**
	 * The same row lookup serves both modes; pickOnly alone decides whether the note is returned
	 * or opened for editing.
	 */
	private void onNoteClicked(View v)
	{
		if (pickOnly)
			pickNote(notesAdapter.getNote(notesRecycler.getChildAdapterPosition(v)));
		else
			showEditNoteDialog(notesAdapter.getNote(notesRecycler.getChildAdapterPosition(v)));
	}

	/**
	 * currentNote must not be null unless pickOnly is set, because onCreate replaces it only in
	 * pick mode and loadNotes calls length() on it. The game type travels as a Gson JSON string
	 * and is decoded in onCreate.
	 */
	public static NotesDialog newInstance(String classGUID, GameTypeEnum gameType, String currentNote, boolean pickOnly)
	{
		NotesDialog dialog = new NotesDialog();
		Bundle bundle = new Bundle();
		bundle.putString("CLASS_GUID", classGUID);
		bundle.putString("GAME_TYPE", new Gson().toJson(gameType));
		bundle.putString("CURRENT_NOTE", currentNote);
		bundle.putBoolean("PICK_ONLY", pickOnly);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * The current-note entry has an empty info string, so picking it returns an empty string
	 * rather than its displayed text.
	 */
	private void pickNote(Note note)
	{
		Log.d(TAG, "pickNote: " + note.getText());
		Intent intent = new Intent();
		intent.putExtra("NOTE_SELECTED", note.getInfo().length() > 0 ? note.getText() : "");
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		dismiss();
	}

	/**
	 * Rebuilds the list from scratch: the current note first when non-empty, then the notes of
	 * games in the same class (GUIDs compared ignoring case) whose type matches, skipping empty
	 * notes. The size check runs after each game, so the list never exceeds ten; a current note
	 * plus nine matching games stops the loop at ten. Each label is a date line and a time line,
	 * taken from now for the current note and from the play date for games.
	 */
	private void loadNotes()
	{
		List<Note> notes = new ArrayList<Note>();
		if (currentNote.length() > 0)
			notes.add(new Note(currentNote, DateFormat.getDateFormat(getActivity()).format(new Date()) + "\n" + DateFormat.getTimeFormat(getActivity()).format(new Date()), ""));
		List<GameModel> games = PaxisApplication.gamesModel.getGamesSortedByDate(true);
		for (GameModel game : games)
		{
			if (game.getClassGUID().equalsIgnoreCase(classGuid))
				// stopwatch and stopwatch-timer games share their notes
				if ((game.getGameType() == gameType) ||
						((gameType == GameTypeEnum.StopWatchTimer || gameType == GameTypeEnum.StopWatch) && (game.getGameType() == GameTypeEnum.StopWatchTimer || game.getGameType() == GameTypeEnum.StopWatch)))
					if (game.getNote().length() > 0)
						notes.add(new Note(game.getNote(), DateFormat.getDateFormat(getActivity()).format(game.getDatePlayed()) + "\n" + DateFormat.getTimeFormat(getActivity()).format(game.getDatePlayed()), game.getGUID()));
			if (notes.size() >= 10)
				break;
		}
		// With nothing to show, a toast explains it and dismiss() is called instead of building the
		// list.
		if (notes.size() == 0)
		{
			Toast.makeText(getActivity(), R.string.noComments, Toast.LENGTH_LONG).show();
			dismiss();
		}
		else
		{
			LinearLayoutManager llm = new LinearLayoutManager(getActivity());
			notesRecycler.setLayoutManager(llm);
			notesAdapter = new NoteAdapter(notes, v -> onNoteClicked(v));
			notesRecycler.setAdapter(notesAdapter);
			// The list keeps the helper of the first load; one added on each reload would pile up
			// beside it.
			if (!pickOnly && notesRecycler.getItemDecorationCount() == 0)
				new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT)
				{
					// Dragging is refused; only right swipes are handled.
					@Override
					public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
					{
						return false;
					}

					// The swipe has already moved the row off screen, so Cancel reloads the list
					// to bring it back, while OK clears the note through deleteNote.
					@Override
					public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction)
					{
						int position = viewHolder.getAdapterPosition();
						final Note note = notesAdapter.getNote(position);
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.comments_deleteTitle)
								.setMessage(R.string.comments_deleteMessage)
								.setPositiveButton(R.string.dialog_OK, (d, which) -> deleteNote(note, d, which))
								.setNegativeButton(R.string.dialog_Cancel, (d, which) -> reloadNotes(d, which))
								.setCancelable(false).create().show();
					}

					private void reloadNotes(DialogInterface d, int which)
					{
						loadNotes();
					}

					// Mirrors saveNote with an empty text: a game's note is cleared and stored,
					// otherwise the current note is emptied and broadcast. The emptied note is
					// then dropped by the length checks in loadNotes.
					private void deleteNote(final Note note, DialogInterface d, int which)
					{
						GameModel game = PaxisApplication.gamesModel.getGame(note.getInfo());
						if (game != null)
						{
							game.setNote("");
							TransactionStore.getInstance().updateGame(game);
						}
						else
						{
							currentNote = "";
							EventBus.getInstance().postPairEvent("UPDATE_NOTE", currentNote);
						}
						loadNotes();
						AnalyticsTracker.getInstance().sendEvent("Note", "Delete");
					}
				}).attachToRecyclerView(notesRecycler);
		}
	}

	private void initRecycler(View view)
	{
		notesRecycler = view.findViewById(R.id.notes_recycler_view);
		loadNotes();
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle)
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_notes, null);
		initRecycler(view);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme).setView(view).setTitle(pickOnly ? R.string.comments_pick : R.string.comments_log)
				.setPositiveButton(R.string.dialog_OK, null);
		return dialog.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// A saved state bundle, when present, is read in place of the arguments using the same
		// keys.
		if (savedInstanceState != null)
			arguments = savedInstanceState;
		classGuid = arguments.getString("CLASS_GUID");
		gameType = new Gson().fromJson(arguments.getString("GAME_TYPE"), GameTypeEnum.class);
		currentNote = arguments.getString("CURRENT_NOTE");
		pickOnly = arguments.getBoolean("PICK_ONLY");
		// The current-note row then shows a placeholder, yet picking it still yields an empty
		// string.
		if (pickOnly)
			currentNote = getString(R.string.comments_emptyNote);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The keys onCreate reads on recreation, with the current note as it is now.
		outState.putAll(getArguments());
		outState.putString("CURRENT_NOTE", currentNote);
	}
}
