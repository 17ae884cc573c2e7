/*
 * Runs a classroom stopwatch or countdown timer, mirrors its state to a socket client, and lets
 * the user attach a note to the run as a game record. TimerMode picks the kind of timer, and
 * TimerState drives which controls are enabled. setState is where the state changes, and each
 * change ends in sendState. setCountdown replaces the CountdownTimer, whose ticks feed
 * updateDisplay and updateProgress; the stopwatch is a 2-hour countdown shown as elapsed time.
 * Notes pass through NotesDialog (request 77) and an edit dialog into saveNote, which creates,
 * updates or removes one GameModel per run.
 */
package com.synerio.android.gbg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.CustomClasses.CountdownTimer;
import com.synerio.android.gbg.CustomClasses.SoundPlayer;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.SelectionListener;
import com.synerio.android.gbg.SyncStatus;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.android.gbg.dialogs.NotesDialog;
import com.synerio.android.gbg.dialogs.TimerPickerDialog;
import com.synerio.gbg.teachers.R;

public class TimerFragment extends BaseFragment
        implements RadioGroup.OnCheckedChangeListener,
                   View.OnClickListener,
                   SyncStatus
{
	private static final String TAG = TimerFragment.class.getSimpleName();

	/**
	 * Countdown length used until the picker returns one, and the fallback when the picker's
	 * result carries no COUNTDOWN_MS.
	 */
	private static final long DEFAULT_TIMER_MS = 1000 * 60; // 1 minute

	public enum TimerMode { StopWatch, Timer }

	/**
	 * Play moves INITIAL to PLAY and toggles PLAY and PAUSE. STOP is entered only when a
	 * Timer-mode countdown ends. A mode change or a confirmed reset returns to INITIAL.
	 */
	public enum TimerState { INITIAL, PLAY, PAUSE, STOP }

	private RadioGroup  modeGroup;
	private RadioButton stopwatchButton;
	private RadioButton timerButton;
	private TextView    timeView;
	private ImageButton flagButton;
	private ImageButton commentsButton;
	private TextView playLabel;

	private ClassModel          currentClass;
	private SelectionListener   classListener;
	private TimerMode           mode;

	/**
	 * totalMs is the length of the current countdown; remainingMs is updated on each tick. Both
	 * are sent by sendState.
	 */
	private long totalMs, remainingMs;
	/**
	 * The last length picked. setState(INITIAL) reapplies it in Timer mode, so a reset keeps the
	 * user's choice.
	 */
	private long defaultCountdownMs = DEFAULT_TIMER_MS;
	private CountdownTimer countdownTimer;
	/** Runs the granny animation after the end; a reset drops what it still holds. */
	private final Handler grannyHandler = new Handler();

	private ImageButton playButton;
	private ImageButton resetButton;
	private ImageView   progressMask;
	private ImageView   progressBackground;
	private AppCompatTextView progressText;

	private ImageView  grannyView;
	/**
	 * An empty note means none has been entered. showNoteDialog branches on this, choosing between
	 * the edit dialog and the notes list.
	 */
	private String     note = "";
	/**
	 * The record created by the first non-empty saveNote of a run. setState(INITIAL) clears it, so
	 * each run gets at most one new record.
	 */
	private GameModel  game = null;

	private TextView   classNameView;

	private TimerState state = TimerState.INITIAL;
	/**
	 * Makes the Play analytics event fire once per run, not again on each resume from pause.
	 * setState(INITIAL) resets it.
	 */
	private boolean playLogged = false;

	public TimerFragment() {
		// Required empty public constructor
	}

	public static TimerFragment newInstance() {
		TimerFragment fragment = new TimerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_timer, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// If the stored GUID does not match a class, the first class is used and saved. If there
		// are no classes, currentClass stays null, and onActivityCreated names no class.
		String lastClassGuid = PreferenceStore.getString(getActivity(),
				"CLASS_LAST_PLAYING_GAME", "");
		currentClass = PaxisApplication.dataModel.getClass(lastClassGuid);

		// set last class guid if not selected
		if ( currentClass == null && PaxisApplication.dataModel.getClasses().size() > 0 ) {
			// The first class is taken by index and then looked up again by its GUID, so
			// currentClass and the saved preference refer to the same class.
			String classGuid = PaxisApplication.dataModel.getClass(0).getGUID();
			currentClass = PaxisApplication.dataModel.getClass(classGuid);
			PreferenceStore.putString(getActivity(),
					"CLASS_LAST_PLAYING_GAME",
					currentClass.getGUID());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.app_name);

		View view = getView();

		classNameView = view.findViewById(R.id.className);
		classNameView.setOnClickListener(this);
		if (currentClass != null)
			classNameView.setText(currentClass.getName());

		modeGroup = view.findViewById(R.id.rgStopWatchTimer);
		modeGroup.setOnCheckedChangeListener(this);

		stopwatchButton = view.findViewById(R.id.rbStopwatch);
		timerButton = view.findViewById(R.id.rbTimer);

		timeView = view.findViewById(R.id.countDown);
		timeView.setOnClickListener(this);

		playButton = view.findViewById(R.id.play);
		playButton.setOnClickListener(this);
		playLabel = view.findViewById(R.id.tvPlay);

		flagButton = view.findViewById(R.id.flag);
		flagButton.setOnClickListener(this);

		commentsButton = view.findViewById(R.id.commentsLog);
		commentsButton.setOnClickListener(this);

		resetButton = view.findViewById(R.id.reset);
		resetButton.setOnClickListener(this);

		progressMask = view.findViewById(R.id.progressMask);
		progressBackground = view.findViewById(R.id.progressCountdownBackground);
		progressText = view.findViewById(R.id.progressText);

		grannyView = view.findViewById(R.id.granny);

		// Only a fresh create sets the mode. setMode(StopWatch) sets the countdown and enters
		// INITIAL, which builds the first CountdownTimer; a recreated fragment skips this.
		if (savedInstanceState == null) {
			setMode(TimerMode.StopWatch);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof SelectionListener) {
			classListener = (SelectionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement SelectionListener");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 77 is the code that both NotesDialog uses in this fragment register as their
		// target.
		if ( requestCode == 77 ) {
			// note picked from the notes dialog
			if ( resultCode == Activity.RESULT_OK ) {
				// The trailing space makes note non-empty, so showNoteDialog opens the edit dialog
				// prefilled with the picked note. showNoteDialog trims the space off again.
				note = data.getStringExtra("NOTE_SELECTED") + " ";
				showNoteDialog();
			}
		}
		else if ( requestCode == 99 ) {
			// countdown length picked
			if ( resultCode == Activity.RESULT_OK ) {
				long ms = data.getLongExtra("COUNTDOWN_MS", DEFAULT_TIMER_MS);
				Log.d(TAG, String.format("selected ms %d", ms));
				// Applies the picked length now and stores it, so a later return to INITIAL in
				// Timer mode reuses it.
				setCountdown(ms);
				defaultCountdownMs = ms;
			}
			// The state is sent whether or not the picker returned OK.
			sendState();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both subscriptions go into the disposables collection inherited from BaseFragment.
		// UPDATE_NOTE replaces the note text, and SOCKET_CONNECTED resends the current state to
		// the newly connected socket.
		disposables.add(EventBus.getInstance().subscribePairEvent("UPDATE_NOTE",
				value -> setNote(value)));
		disposables.add(EventBus.getInstance().subscribeEvent("SOCKET_CONNECTED",
				() -> sendState()));
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker.getInstance().sendScreen("Timer");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		classListener = null;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The mode may change only in INITIAL. The same check also covers the callback that
		// setMode's own setChecked can trigger.
		if ( state != TimerState.INITIAL ) return;

		switch (checkedId) {
			case R.id.rbStopwatch:
				setMode(TimerMode.StopWatch);
				break;

			case R.id.rbTimer:
				setMode(TimerMode.Timer);
				break;

			case R.id.flag:
				showNoteDialog();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));
		switch (v.getId()) {
			case R.id.className:
				showClassPicker();
				break;

			case R.id.countDown:
				showCountdownPicker();
				break;

			case R.id.play:
				// setState runs before the timer call in each branch, so the controls and the sent
				// state reflect the new state. In STOP the play button is disabled, and no branch
				// matches.
				if ( state == TimerState.INITIAL ) {
					setState(TimerState.PLAY);
					countdownTimer.start();
				}
				else if ( state == TimerState.PLAY ) {
					setState(TimerState.PAUSE);
					countdownTimer.pause();
				}
				else if ( state == TimerState.PAUSE ) {
					setState(TimerState.PLAY);
					countdownTimer.resume();
				}
				break;
			case R.id.reset:
				confirmReset();
				break;

			case R.id.flag:
				showNoteDialog();
				break;

			case R.id.commentsLog:
				openComments();
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_help, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_help:
				showHelp();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/********************************************************************************
	 * PRIVATE METHODS
	 ********************************************************************************/

	private void setMode(TimerMode mode) {
		Log.d(TAG, "setMode " + mode.toString());
		// In INITIAL, setChecked can call onCheckedChanged, which calls setMode again with the
		// same mode. Either way the state ends as INITIAL with a fresh countdown.
		this.mode = mode;
		switch (mode) {
			case StopWatch:
				stopwatchButton.setChecked(true);
				break;
			case Timer:
				timerButton.setChecked(true);
				break;
		}
		setState(TimerState.INITIAL);
	}

	private void setState(TimerState state) {
		Log.d(TAG, "setState " + state.toString());

		// Every control is disabled and the host is told ScreenMode.None first. Each case then
		// enables only its own set, and PLAY alone tells the host Timer.
		timeView.setEnabled(false);
		classNameView.setEnabled(false);
		resetButton.setEnabled(false);
		playButton.setEnabled(false);
		timerButton.setEnabled(false);
		stopwatchButton.setEnabled(false);
		classListener.onSelected(MainActivity.ScreenMode.None);

		this.state = state;

		switch (state) {
			case INITIAL:
				if ( mode == TimerMode.Timer ) {
					setCountdown(defaultCountdownMs);
					timeView.setEnabled(true);
				}
				else {
					// The stopwatch counts down from this limit, and updateDisplay turns the
					// remaining time into elapsed time.
					setCountdown(2 * 60 * 60 * 1000); // 2 hours
				}
				classNameView.setEnabled(true);
				playButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.start_btn);
				playLabel.setText(R.string.label_play);
				timerButton.setEnabled(true);
				stopwatchButton.setEnabled(true);
				note = "";
				game = null;
				setProgressVisible(false);
				grannyView.setVisibility(View.GONE);

				// Dropping queued callbacks stops a pending granny animation from the last run
				// appearing after the reset.
				playLogged = false;
				grannyHandler.removeCallbacksAndMessages(null);
				break;
			case PLAY:
				playButton.setEnabled(true);
				resetButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.pause_btn);
				playLabel.setText(R.string.label_pause);
				classListener.onSelected(MainActivity.ScreenMode.Timer);
				// The progress ring is shown only in Timer mode. The stopwatch hides it.
				setProgressVisible(mode==TimerMode.Timer);

				if ( !playLogged ) {
					playLogged = true;
					AnalyticsTracker.getInstance().sendEvent(
							mode==TimerMode.Timer ? "Timer" : "Stopwatch", "Play");
				}
				break;
			case PAUSE:
				playButton.setEnabled(true);
				resetButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.start_btn);
				playLabel.setText(R.string.label_play);
				setProgressVisible(mode==TimerMode.Timer);
				break;
			case STOP:
				// In STOP only reset is enabled. The play icon is restored, but the button stays
				// disabled until the state returns to INITIAL.
				resetButton.setEnabled(true);
				playButton.setBackgroundResource(R.drawable.start_btn);
				playLabel.setText(R.string.label_play);
				break;
		}

		sendState();
	}

	private void setProgressVisible(boolean visible) {
		progressBackground.setVisibility(visible ? View.VISIBLE : View.GONE);
		progressMask.setVisibility(visible ? View.VISIBLE : View.GONE);
		progressText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * ms is the value updateDisplay passes in. In Timer mode that is the remaining time, so
	 * ratioElapsed here is 1 minus the remaining fraction. For example, with totalMs 60,000 and
	 * 15,000 passed in, the ratio is 0.75, which lands in the red band. If totalMs is zero, the
	 * ratio becomes NaN or infinite.
	 */
	private void updateProgress(long ms) {
		float ratioElapsed = 1f - (float) ms / totalMs;
		if ( ratioElapsed < 0.25 ) {
			progressBackground.setColorFilter(getResources().getColor(R.color.progressGreen),
					PorterDuff.Mode.MULTIPLY);
			progressText.setText(R.string.progress_1);
		}
		else if ( ratioElapsed < 0.50 ) {
			progressBackground.setColorFilter(getResources().getColor(R.color.progressYellow),
					PorterDuff.Mode.MULTIPLY);
			progressText.setText(R.string.progress_2);
		}
		else if ( ratioElapsed < 0.75 ) {
			progressBackground.setColorFilter(getResources().getColor(R.color.progressOrange),
					PorterDuff.Mode.MULTIPLY);
			progressText.setText(R.string.progress_3);
		}
		else {
			progressBackground.setColorFilter(getResources().getColor(R.color.progressRed),
					PorterDuff.Mode.MULTIPLY);
			progressText.setText(R.string.progress_4);
		}

		// The mask turns with the elapsed fraction; for example, a ratio of 0.75 rotates it by 270
		// degrees.
		progressMask.setRotation(360 * ratioElapsed);
	}

	private void updateDisplay(long ms) {
		// the stopwatch runs on a 2 hour countdown, so show the elapsed time instead
		if ( mode == TimerMode.StopWatch ) {
			// For example, 30 minutes into a stopwatch run, millisUntilFinished is 5,400,000, so
			// 1,800,000 ms is shown.
			ms = 2 * 60 * 60 * 1000 - ms;
		}

		updateProgress(ms);

		String display = PaxisUtils.formatDuration(ms);
		timeView.setText(display);
	}

	private void showClassPicker() {
		CharSequence[] items = PaxisApplication.dataModel.getClassesNames().toArray(new CharSequence[0]);

		androidx.appcompat.app.AlertDialog.Builder bldr = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
		bldr.setTitle(R.string.gameSelectClass);
		bldr.setItems(items, (dialog, which) -> onClassSelected(dialog, which));
		bldr.create().show();
	}

	/**
	 * which is an index into the list from getClassesNames and is passed straight to
	 * getClass(int), so both lists must share the same order.
	 */
	private void onClassSelected(DialogInterface dialog, int which) {
		currentClass = PaxisApplication.dataModel.getClass(which);
		// Saving the GUID lets onCreate restore this class the next time the fragment is created.
		PreferenceStore.putString(getActivity(),
				"CLASS_LAST_PLAYING_GAME",
				currentClass.getGUID());
		classNameView.setText(currentClass.getName());

		sendState();
	}

	private void resetTimer(DialogInterface dialog, int which) {
		resetToInitial();
	}

	/**
	 * Show notes dialog so user can see entire record of notes.
	 */
	private void openComments() {
		// Opens the same notes dialog as showNoteDialog, but with false as the last argument. Its
		// result also returns through request 77.
		NotesDialog notesDialog = NotesDialog.newInstance(currentClass.getGUID(), GameModel.GameTypeEnum.StopWatchTimer,
				"", false);
		notesDialog.setTargetFragment(TimerFragment.this, 77);
		notesDialog.show(getFragmentManager(), "notesFragment");
	}

	private void showCountdownPicker() {
		// The picker opens at the current countdown length, and its result comes back through
		// request 99.
		TimerPickerDialog dialog = TimerPickerDialog.newInstance(totalMs);
		dialog.setTargetFragment(this, 99);
		dialog.show(getFragmentManager(), "dialog");
	}

	private void confirmReset() {
		androidx.appcompat.app.AlertDialog.Builder bldr = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
		bldr.setMessage(R.string.timerConfirmReset_Message);

		bldr.setPositiveButton(R.string.dialog_OK, (dialog, which) -> resetTimer(dialog, which));
		// Cancel leaves the timer and its state untouched.
		bldr.setNegativeButton(R.string.dialog_Cancel, null);

		bldr.create().show();
	}

	private void resetToInitial() {
		setState(TimerState.INITIAL);
	}

	/**
	 * Resets both totals, draws the full value, and cancels any previous timer before replacing
	 * it. The new timer is not started here; the play button starts it.
	 */
	private void setCountdown(long ms) {
		totalMs = ms;
		remainingMs = ms;
		updateDisplay(ms);

		if ( countdownTimer != null ) {
			countdownTimer.cancel();
		}
		countdownTimer = new CountdownTimer(totalMs, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				updateDisplay(millisUntilFinished);
				// remainingMs is what sendState reports, so a message sent mid-run carries the
				// last tick's value.
				remainingMs = millisUntilFinished;
			}

			@Override
			public void onFinish() {
				// The guard skips all UI work when the timer ends after the fragment has left its
				// activity.
				if (isAdded()) {
					updateDisplay(0);
					// In StopWatch mode only the display and the play icon change here, and the
					// state is left as it is.
					playButton.setBackgroundResource(R.drawable.start_btn);

					if ( mode == TimerMode.Timer ) {
						progressText.setText("");
						// The granny animation starts 5 s after the end, unless a reset comes
						// first. There is no isAdded check, so it can fire after the fragment is
						// detached.
						grannyHandler.postDelayed(() -> finishCountdown(), 5000);

						// Sounds play on the device only when no socket is connected. The two
						// resources are paired by index with the second array.
						if ( !SocketClient.getInstance().isConnected() ) {
							new SoundPlayer(getActivity(),
									new int[]{R.raw.harmonica_final,
											  R.raw.granny_audio},
									new int[]{0,
											  5600}).playWithDelays();
						}
						// setState(STOP) sends the state itself, so in Timer mode the sendState
						// below sends a second message.
						setState(TimerState.STOP);
					}

					sendState();
				}
			}

			private void finishCountdown() {
				setProgressVisible(false);
				playGrannyAnimation();
			}
		};
	}

	private void playGrannyAnimation() {
		// Scales the image from nothing to full size about its centre. The overshoot interpolator
		// runs past full size and settles back, over 4 seconds.
		ScaleAnimation anim = new ScaleAnimation(
				0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new OvershootInterpolator());
		anim.setDuration(4000l);
		grannyView.setVisibility(View.VISIBLE);
		grannyView.startAnimation(anim);
	}

	private void showNoteDialog() {
		// A non-empty note opens the edit dialog prefilled with the trimmed text. An empty note
		// opens the notes list instead, with true as its last argument.
		if ( note.length() > 0 ) {
			note = note.trim();
			// form dialog programatically
			View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_addflag, null);
			EditText edtFlag = v.findViewById(R.id.gameAddFlag);
			edtFlag.setText(note);

			androidx.appcompat.app.AlertDialog.Builder bldr = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
			bldr.setTitle(R.string.gameAddFlag_Title);
			bldr.setView(v);

			bldr.setPositiveButton(R.string.dialog_OK, (dialog, which) -> saveNote(edtFlag, dialog, which));
			bldr.setNegativeButton(R.string.dialog_Cancel, null);

			bldr.create().show();
		}
		else {
			NotesDialog notesDialog = NotesDialog.newInstance(currentClass.getGUID(), GameModel.GameTypeEnum.StopWatchTimer,
					"", true);
			notesDialog.setTargetFragment(TimerFragment.this, 77);
			notesDialog.show(getFragmentManager(), "notesFragment");
		}
	}

	private void saveNote(EditText edtFlag, DialogInterface dialog, int which) {
		String newNote = edtFlag.getText().toString();
		// The analytics event follows the old and new text: empty to non-empty sends Add,
		// non-empty to empty sends Delete, and both non-empty sends Edit. Both empty sends
		// nothing.
		if ( note.equals("") && !newNote.equals("") ) {
			AnalyticsTracker.getInstance().sendEvent("Note", "Add");
		}
		else if ( !note.equals("") && newNote.equals("") ) {
			AnalyticsTracker.getInstance().sendEvent("Note", "Delete");
		}
		else if ( !note.equals("") && !newNote.equals("") ) {
			AnalyticsTracker.getInstance().sendEvent("Note", "Edit");
		}
		this.note = newNote;

		// With no record yet, a non-empty note creates one and saves it to the games model and the
		// transaction log. With a record, a non-empty note updates it and an empty note removes
		// it.
		if ( game == null ) {
			if ( note.length() > 0 ) {
				game = new GameModel();
				// Timer mode records the StopWatchTimer game type, and stopwatch mode records
				// StopWatch.
				game.setGameType(mode == TimerMode.Timer ?
						GameModel.GameTypeEnum.StopWatchTimer :
						GameModel.GameTypeEnum.StopWatch);
				game.setClassGUID(currentClass.getGUID());

				game.setObserver(PaxisApplication.dataModel.getTeacher().getName());
				game.setObserverID("");
				game.setNote(note);
				game.setGameCondition(GameModel.GameConditionEnum.Baseline);

				PaxisApplication.gamesModel.addGame(game);
				TransactionStore.getInstance().addGame(game);
			}
		}
		else {
			if ( note.length() > 0 ) {
				game.setNote(note);
				TransactionStore.getInstance().updateGame(game);
			}
			else {
				PaxisApplication.gamesModel.removeGame(game);
				TransactionStore.getInstance().deleteGame(game);
			}
		}
	}

	private void setNote(String pairValue) {
		// Called from the UPDATE_NOTE event. It replaces only the note text and leaves the game
		// record alone.
		note = pairValue;
	}

	private void showHelp() {
		AnalyticsTracker.getInstance().sendEvent("Help", "Timer");
		View v = getView();
		final View helpLayer = v.findViewById(R.id.helpLayer);
		final View helpTime = v.findViewById(R.id.help_time);
		final View helpTimeText = v.findViewById(R.id.help_time_text);
		final View helpPlay = v.findViewById(R.id.help_play);
		final View helpPlayText = v.findViewById(R.id.help_play_text);
		final View helpStopwatch = v.findViewById(R.id.help_stopwatch);
		final View helpStopwatchText = v.findViewById(R.id.help_stopwatch_text);
		helpLayer.setVisibility(View.VISIBLE);
		helpTime.setVisibility(View.VISIBLE);
		helpTimeText.setVisibility(View.VISIBLE);
		helpPlay.setVisibility(View.VISIBLE);
		helpPlayText.setVisibility(View.VISIBLE);
		helpStopwatch.setVisibility(View.VISIBLE);
		helpStopwatchText.setVisibility(View.VISIBLE);
		helpLayer.setOnClickListener(v1 -> {
			helpLayer.setVisibility(View.GONE);
			helpTime.setVisibility(View.GONE);
			helpTimeText.setVisibility(View.GONE);
			helpPlay.setVisibility(View.GONE);
			helpPlayText.setVisibility(View.GONE);
			helpStopwatch.setVisibility(View.GONE);
			helpStopwatchText.setVisibility(View.GONE);
		});
	}

	private void sendState() {
		// Sends the current class, state, remaining and total time, and mode. currentClass is null
		// when the data model has no classes.
		SocketClient.getInstance().sendTimerMessage(currentClass, state, remainingMs, totalMs, mode);
	}

	@Override
	public boolean isSynced() {
		// Reports unsynced only while the timer is running. Every other state counts as synced.
		return state != TimerState.PLAY;
	}
}
