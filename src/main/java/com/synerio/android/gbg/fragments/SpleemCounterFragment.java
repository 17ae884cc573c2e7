/*
 * Counts spleem points for one class on two counters, a general one and a target one, during a
 * countdown, and saves the result as a timer game. A TimerState machine (INITIAL, PLAY, PAUSE,
 * STOP) runs through setTimerState, which enables only the controls allowed in each state and
 * tells the host activity the screen mode through SelectionListener. startCountdown builds a
 * CountdownTimer that updates the time display and both counters' per-minute data every 250 ms;
 * the play button starts, pauses and resumes it. A manual stop or the end of the countdown builds
 * a GameModel from the counters, switches, note and condition and stores it in gamesModel and
 * TransactionStore; only the manual stop asks first. The note comes from the flag dialog,
 * NotesDialog (request 77) or the UPDATE_NOTE event, and the duration from TimerPickerDialog
 * (request 99).
 */
package com.synerio.android.gbg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.CustomClasses.CountdownTimer;
import com.synerio.android.gbg.CustomClasses.SpleemButton;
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
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.android.gbg.dialogs.NotesDialog;
import com.synerio.android.gbg.dialogs.TimerPickerDialog;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the listener for clicks, spinner selection and switch changes, so one
 * onClick switch on view IDs handles every button.
 */
public class SpleemCounterFragment extends BaseFragment implements View.OnClickListener, SyncStatus, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = SpleemCounterFragment.class.getSimpleName();
    
    /**
     * INITIAL: nothing played yet, counters cleared. PLAY: timer running. PAUSE: timer halted
     * mid-game. STOP: game ended; play only shows a toast until reset or delete.
     */
    private enum TimerState
    {
        INITIAL,
        PLAY,
        PAUSE,
        STOP
    }    
    
    private SpleemButton principalSpleem;
    private SpleemButton targetSpleem;
    /**
     * Holds the enum at the spinner's selected index; onItemSelected is the only place that sets
     * it.
     */
    private GameModel.GameConditionEnum gameCondition;

    private Spinner conditionSpinner;
    private Switch generalSwitch, targetSwitch;
    private TextView classNameView, countDownView, playLabel;
    private ImageButton playButton, resetButton, stopButton, deleteButton, flagButton, commentsButton;
    
    private TimerState state = TimerState.INITIAL;
    private SelectionListener classListener;
    private ClassModel classModel;
    /**
     * Replaced on every startCountdown; the old instance is cancelled first.
     */
    private CountdownTimer timer;
    /**
     * The game built by the last saveSpleemCount; it is null in INITIAL and after a declined save,
     * and delete and note edits act on it.
     */
    private GameModel game = null;
    
    /**
     * 15 minutes, i.e. 900000 ms, the same value onActivityResult falls back to when the picker
     * returns no duration.
     */
    private long countdownMs = 15 * 60 * 1000L;
    /**
     * An empty note sends editNote to NotesDialog; a non-empty one opens the inline edit dialog.
     */
    private String note = "";

    public SpleemCounterFragment() {
        // Required empty public constructor
    }

    /**
     * Sets an empty argument Bundle; no arguments are read.
     */
    public static SpleemCounterFragment newInstance()
    {
        SpleemCounterFragment fragment = new SpleemCounterFragment();
        
        Bundle args = new Bundle();
        fragment.setArguments(args);
        
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Fails fast at attach, because setTimerState calls classListener on every state change.
        if (context instanceof SelectionListener) {
            classListener = (SelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SelectionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu runs and the help icon is added.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spleemcounter, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Wires every view here, from getView, and ends by building the timer and entering
        // INITIAL.
        super.onActivityCreated(savedInstanceState);
        
        getActivity().setTitle(R.string.app_name);
        
        View view = getView();
        
        principalSpleem = view.findViewById(R.id.spleemButtonPrincipal);
        principalSpleem.setColor(getResources().getColor(R.color.teamBlue));
        principalSpleem.setResetPointsMinuteInterval(60000);
        principalSpleem.setSpleemName(getString(R.string.spleemCounter_SpleemGeneral));

        targetSpleem = view.findViewById(R.id.spleemButtonTarget);
        targetSpleem.setColor(getResources().getColor(R.color.teamGreen));
        targetSpleem.setResetPointsMinuteInterval(60000);
        targetSpleem.setSpleemName(getString(R.string.spleemCounter_SpleemTarget));
        
        conditionSpinner = view.findViewById(R.id.tvGameCondition);
        // Spinner rows come from getAllStrings and onItemSelected maps a row back through
        // values()[position], so both must list the conditions in the same order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, GameModel.GameConditionEnum.getAllStrings(getActivity()));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        conditionSpinner.setAdapter(adapter);
        conditionSpinner.setOnItemSelectedListener(this);
        
        generalSwitch = view.findViewById(R.id.swSpleemGeneral);
        targetSwitch = view.findViewById(R.id.swSpleemTarget);
        
        // The listeners are set before setChecked below, so that call runs onCheckedChanged and
        // sets the counters' visibility from the switches.
        generalSwitch.setOnCheckedChangeListener(this);
        targetSwitch.setOnCheckedChangeListener(this);
        
        generalSwitch.setChecked(true);
        
        // Restores the class of the last game by its GUID; if it is not found, the first class is
        // used, and classModel stays null when there are no classes.
        String lastGameClassGUID = PreferenceStore.getString(getActivity(), "CLASS_LAST_PLAYING_GAME", "");
        classModel = PaxisApplication.dataModel.getClass(lastGameClassGUID);
        
        if (classModel == null)
        {
            if (PaxisApplication.dataModel.getClasses().size() > 0)
            {
                // getClass(0) takes an index while getClass(guid) takes a GUID; the first class is
                // looked up by index, then fetched again by its GUID.
                String guidOfFirstClass = PaxisApplication.dataModel.getClass(0).getGUID();
                classModel = PaxisApplication.dataModel.getClass(guidOfFirstClass);
            }
        }

        classNameView = view.findViewById(R.id.className);
        classNameView.setOnClickListener(this);
        
        // With no class, the name view keeps its layout text.
        if (classModel != null)
            classNameView.setText(classModel.getName());
        
        countDownView = view.findViewById(R.id.countDown);
        countDownView.setOnClickListener(this);

        playButton = view.findViewById(R.id.play);
        playButton.setOnClickListener(this);
        
        playLabel = view.findViewById(R.id.tvPlay);
         
        resetButton = view.findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        
        stopButton = view.findViewById(R.id.stop);
        stopButton.setOnClickListener(this);
        
        deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        
        flagButton = view.findViewById(R.id.flag);
        flagButton.setOnClickListener(this);
        
        commentsButton = view.findViewById(R.id.commentsLog);
        commentsButton.setOnClickListener(this);
        
        // The timer must exist before play is pressed; setTimerState(INITIAL) then clears the
        // counters, the note and the game.
        startCountdown(countdownMs);
        setTimerState(TimerState.INITIAL);
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        
        classListener = null;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        AnalyticsTracker.getInstance().sendScreen("Spleem Counter");
    }
    
    @Override
    public void onStart()
    {
        super.onStart();

        // Any UPDATE_NOTE pair event replaces the current note; the subscription is held in
        // disposables.
        disposables.add(EventBus.getInstance().subscribePairEvent("UPDATE_NOTE", s -> setNote(s)));
    }
    
    private void setNote(final String value)
    {
        note = value;
    }

    @Override
    public void onClick(View v)
    {
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));
        
        switch (v.getId()) 
        {
            case R.id.className:
                showClassPicker();
                break;
            case R.id.countDown:
                onCountdownClicked();
                break;
            case R.id.delete:
                confirmDelete();
                break;
            // Play cycles the timer: INITIAL starts it, PLAY pauses it, PAUSE resumes it, STOP
            // only explains that the game is over.
            case R.id.play:
                if (state == TimerState.INITIAL)
                {
                    setTimerState(TimerState.PLAY);
                    timer.start();
                }
                else if (state == TimerState.PLAY)
                {
                    setTimerState(TimerState.PAUSE);
                    timer.pause();
                }
                else if (state == TimerState.PAUSE)
                {
                    setTimerState(TimerState.PLAY);
                    timer.resume();
                }
                else if (state == TimerState.STOP)
                {
                    Toast.makeText(getActivity(), R.string.spleemCounter_PlayOnGameEnded, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.flag:
                editNote();
                break;
            case R.id.reset:
                confirmReset();
                break;
            case R.id.stop:
                // Immediately stop the timer to get an accurate "effective time".
                setTimerState(TimerState.STOP);
                timer.pause();
                // Passing true makes saveSpleemCount ask before storing the game; countdownMs
                // minus millisLeft is the time actually played.
                saveSpleemCount(countdownMs, timer.getMillisLeft(), true);
                break;
            case R.id.commentsLog:
                openNotes();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getId() == R.id.tvGameCondition)
        {
            // Position indexes the enum directly; see the adapter built in onActivityCreated.
            gameCondition = GameModel.GameConditionEnum.values()[position];
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The checks below do not depend on which switch changed.
        // At least one of the two counters always stays active
        if (!generalSwitch.isChecked() && !targetSwitch.isChecked())
            generalSwitch.setChecked(true);
        
        // A counter with its switch off is hidden; saveSpleemCount also leaves out its points.
        principalSpleem.setVisibility(generalSwitch.isChecked() ? View.VISIBLE : View.GONE);
        targetSpleem.setVisibility(targetSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuID = item.getItemId();

        if (menuID == R.id.action_help)
        {
            showHelp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Add the help menu to the "Titlebar" as an "IconMenu"
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public boolean isSynced()
    {
        // Only PLAY counts as unsynced; a paused, stopped or unstarted game reports true.
        return state != TimerState.PLAY;
    }
    
    /**
     * A non-empty note is trimmed and edited in a dialog. An empty note opens NotesDialog instead;
     * its result (request 77) sets note to the pick plus a space and calls back here. For example,
     * a pick of "Late" becomes "Late ", which is non-empty, so the second call trims it to "Late"
     * and shows the edit dialog.
     */
    private void editNote()
    {
        if (note.length() > 0)
        {
            note = note.trim();
            
	        LayoutInflater inflater = getActivity().getLayoutInflater();
	        View dialogView = inflater.inflate(R.layout.dialog_addflag, null);
	        final EditText flagEdit = dialogView.findViewById(R.id.gameAddFlag);
	        flagEdit.setText(this.note);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        
	        builder.setTitle(R.string.gameAddFlag_Title);
	        builder.setView(dialogView);
	        builder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> applyNoteEdit(flagEdit, dialog, which));
	        builder.setNegativeButton(R.string.dialog_Cancel, null);
	
	        builder.create().show();
        }
        else
        {
            // Needs a class; classModel is null when no classes exist.
            NotesDialog notesDialog = NotesDialog.newInstance(classModel.getGUID(), GameModel.GameTypeEnum.Timer, this.note, true);
            notesDialog.setTargetFragment(this, 77);
            notesDialog.show(getFragmentManager(), "notesFragment");
        }
    }
    
    /**
     * Compares old and new notes only by emptiness: "" to text sends Add, text to "" sends Delete,
     * text to text sends Edit, and "" to "" sends no event.
     */
    private void applyNoteEdit(final EditText flagEdit, DialogInterface dialog, int which)
    {
        String newNote = flagEdit.getText().toString();

        if (note.equals("") && !newNote.equals(""))
            AnalyticsTracker.getInstance().sendEvent("Note", "Add");
        else if (!note.equals("") && newNote.equals(""))
            AnalyticsTracker.getInstance().sendEvent("Note", "Delete");
        else if (!note.equals("") && !newNote.equals(""))
            AnalyticsTracker.getInstance().sendEvent("Note", "Edit");
        
        note = newNote;
            
        // Only a game already built by saveSpleemCount is updated and stored again; otherwise the
        // note waits until saveSpleemCount copies it into the next game.
        if (game != null)
        {
            game.setNote(newNote);
            TransactionStore.getInstance().updateGame(game);
        }
    }
    
    private void setSpleemsEnabled(final boolean value)
    {
        principalSpleem.setEnabled(value);
        targetSpleem.setEnabled(value);
    }
    
    private void showClassPicker()
    {
        // The names are in the data model's class order, so the index the dialog returns also
        // indexes getClass.
        List<String> classesNames = PaxisApplication.dataModel.getClassesNames();
        CharSequence names[] = classesNames.toArray(new CharSequence[0]);
        
        AlertDialog.Builder dg = new AlertDialog.Builder(getActivity());
        dg.setTitle(R.string.gameSelectClass);
        dg.setItems(names, (dialog, which) -> onClassPicked(dialog, which));
        dg.create().show();
    }
    
    private void onClassPicked(DialogInterface dialog, int which)
    {                
        // which is the tapped row index, used with getClass(int).
        classModel = PaxisApplication.dataModel.getClass(which);
        // Stored so the next onActivityCreated restores this class.
        PreferenceStore.putString(getActivity(), "CLASS_LAST_PLAYING_GAME", classModel.getGUID());

        classNameView.setText(classModel.getName());
    }
    
    /**
     * Shows the help layer and six marker and text pairs; a tap on the layer hides them all again.
     */
    private void showHelp()
    {
        AnalyticsTracker.getInstance().sendEvent("Help", "Spleem Counter");
        
        View view = getView();
        final View helpLayer = view.findViewById(R.id.helpLayer);
        final View classHelp = view.findViewById(R.id.help_class);
        final View helpClassText = view.findViewById(R.id.help_class_text);
        final View conditionHelp = view.findViewById(R.id.help_condition);
        final View helpConditionText = view.findViewById(R.id.help_condition_text);
        final View dualspleemHelp = view.findViewById(R.id.help_dualspleem);
        final View helpDualspleemText = view.findViewById(R.id.help_dualspleem_text);
        final View timeHelp = view.findViewById(R.id.help_time);
        final View helpTimeText = view.findViewById(R.id.help_time_text);
        final View playHelp = view.findViewById(R.id.help_play);
        final View helpPlayText = view.findViewById(R.id.help_play_text);
        final View spleemHelp = view.findViewById(R.id.help_spleem);
        final View helpSpleemText = view.findViewById(R.id.help_spleem_text);
        
        helpLayer.setVisibility(View.VISIBLE);
        classHelp.setVisibility(View.VISIBLE);
        helpClassText.setVisibility(View.VISIBLE);
        conditionHelp.setVisibility(View.VISIBLE);
        helpConditionText.setVisibility(View.VISIBLE);
        dualspleemHelp.setVisibility(View.VISIBLE);
        helpDualspleemText.setVisibility(View.VISIBLE);
        timeHelp.setVisibility(View.VISIBLE);
        helpTimeText.setVisibility(View.VISIBLE);
        playHelp.setVisibility(View.VISIBLE);
        helpPlayText.setVisibility(View.VISIBLE);
        spleemHelp.setVisibility(View.VISIBLE);
        helpSpleemText.setVisibility(View.VISIBLE);
        
        helpLayer.setOnClickListener(v -> {            
            helpLayer.setVisibility(View.GONE);
            classHelp.setVisibility(View.GONE);
            helpClassText.setVisibility(View.GONE);
            conditionHelp.setVisibility(View.GONE);
            helpConditionText.setVisibility(View.GONE);
            dualspleemHelp.setVisibility(View.GONE);
            helpDualspleemText.setVisibility(View.GONE);
            timeHelp.setVisibility(View.GONE);
            helpTimeText.setVisibility(View.GONE);
            playHelp.setVisibility(View.GONE);
            helpPlayText.setVisibility(View.GONE);
            spleemHelp.setVisibility(View.GONE);
            helpSpleemText.setVisibility(View.GONE);
        });
    }
    
    /**
     * Disables every control first, then enables only those the new state allows. The host is told
     * None first and Spleem only for PLAY and PAUSE, so INITIAL and STOP leave it at None.
     */
    private void setTimerState(TimerState newState)
    {
    	Log.d(TAG, "setState " + newState.toString());
    	
        classNameView.setEnabled(false);
    	conditionSpinner.setEnabled(false);
        generalSwitch.setEnabled(false);
        targetSwitch.setEnabled(false);
    	playButton.setEnabled(false);
    	resetButton.setEnabled(false);
    	stopButton.setEnabled(false);
    	deleteButton.setEnabled(false);
    	setSpleemsEnabled(false);
    	
    	classListener.onSelected(MainActivity.ScreenMode.None);
    	
    	state = newState;

        switch (state) 
        {
	        case INITIAL:
	            classNameView.setEnabled(true);
	            conditionSpinner.setEnabled(true);
                generalSwitch.setEnabled(true);
                targetSwitch.setEnabled(true);
	    		playButton.setEnabled(true);

                // clear all
                principalSpleem.setPointsMinute(0);
                principalSpleem.setPointsTotal(0);
                principalSpleem.reset();

                // reinitialize
                targetSpleem.setPointsMinute(0);
                targetSpleem.setPointsTotal(0);
                targetSpleem.reset();

	    		playButton.setBackgroundResource(R.drawable.start_btn);
	    		playLabel.setText(R.string.label_play);
	            
	            // Starting over drops the note and the game reference; a game already stored stays
	            // in the stores.
	            note = "";
	    		game = null;
	            break;
	        case PLAY:
	    		playButton.setEnabled(true);
	            resetButton.setEnabled(true);
    			stopButton.setEnabled(true);
    			// Counters accept taps only in PLAY; every other state leaves them disabled.
    			setSpleemsEnabled(true);
    			
    			playButton.setBackgroundResource(R.drawable.pause_btn);
	    		playLabel.setText(R.string.label_pause);
    			
                classListener.onSelected(MainActivity.ScreenMode.Spleem);
	            break;
	        case PAUSE:
	    		// In PAUSE the counters and reset stay disabled; only resuming or stopping is
	    		// possible.
	    		playButton.setEnabled(true);
	    		stopButton.setEnabled(true);
	    		
	    		playButton.setBackgroundResource(R.drawable.start_btn);
	    		playLabel.setText(R.string.label_play);
	    		
                classListener.onSelected(MainActivity.ScreenMode.Spleem);
	            break;
	        case STOP:
	    		playButton.setEnabled(true);
	            resetButton.setEnabled(true);
                // Delete is enabled only in STOP, once a game may have been saved.
                deleteButton.setEnabled(true);
                
	    		playButton.setBackgroundResource(R.drawable.start_btn);
	    		playLabel.setText(R.string.label_play);
	            break;
	        default:
	            break;
        }

    }
    
    /**
     * The duration can only change in INITIAL; clicks in PLAY or PAUSE do nothing.
     */
    private void onCountdownClicked()
    {
        if (state == TimerState.STOP) 
        {
            Toast.makeText(getActivity(), R.string.spleemCounter_PlayOnGameEnded, Toast.LENGTH_LONG).show();
        } 
        else if (state == TimerState.INITIAL)
        {
        	TimerPickerDialog dialog = TimerPickerDialog.newInstance(countdownMs);
            // Request code 99 is matched in onActivityResult, which rebuilds the timer with the
            // chosen duration.
            dialog.setTargetFragment(this, 99);
        	dialog.show(getFragmentManager(), "dialog");
        }
    }
    
    private void confirmDelete()
    {
        // Without a game there is nothing to delete, so only a toast is shown.
        if (game != null)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(R.string.spleemCounterConfirmDelete_Message);
            dialog.setPositiveButton(R.string.dialog_OK, (dialog1, which) -> deleteGame(dialog1, which));
            dialog.setNegativeButton(R.string.dialog_Cancel, null);
            dialog.create().show();
        } 
        else 
        {
            Toast.makeText(getActivity(), R.string.spleemCounterNoGameToDelete, Toast.LENGTH_LONG).show();
        }
    }

    private void confirmReset()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.spleemCounterConfirmReset_Message);
        dialog.setPositiveButton(R.string.dialog_OK, (dialog1, which) -> onResetConfirmed(dialog1, which));
        dialog.setNegativeButton(R.string.dialog_Cancel, null);
        dialog.create().show();
    }

    /**
     * Returns to INITIAL, which clears counters, note and game, then rebuilds an unstarted timer
     * with the same duration.
     */
    private void onResetConfirmed(DialogInterface dialog, int which)
    {
	    setTimerState(TimerState.INITIAL);
	    timer.cancel();
	    startCountdown(countdownMs);
    }
        
    /**
     * Cancels any running timer, stores and shows the new duration, and builds a new timer that
     * does not start until play is pressed.
     */
    private void startCountdown(long newMs)
    {
        if (timer != null)
            timer.cancel();
        
        setSpleemsEnabled(false);
        
        countdownMs = newMs;
        
        showTime(countdownMs);
        
        // Ticks every 250 ms, so the display and per-minute counts update four times a second.
        timer = new CountdownTimer(countdownMs, 250)
        {
            @Override
            public void onTick(long millisLeft) 
            {
                showTime(millisLeft);
                
                // Elapsed time is countdownMs minus millisLeft; with 900000 ms set and 840000 ms
                // left, both counters get 60000 ms.
                principalSpleem.updateMinute(countdownMs - millisLeft);
                targetSpleem.updateMinute(countdownMs - millisLeft);
            }

            @Override
            public void onFinish()
            {     
                // The countdown can end after the fragment was removed; isAdded keeps the dialog
                // and sound from using a missing activity.
                if (SpleemCounterFragment.this.isAdded())
                {
                    showTime(0);
                    playButton.setBackgroundResource(R.drawable.start_btn);

                    setSpleemsEnabled(false);

                    MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.harmonica_final);
                    mPlayer.start();
                    
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(R.string.timer_Ended);
                    // The state change and save wait until OK is tapped; until then the state
                    // stays PLAY and isSynced returns false.
                    dialog.setPositiveButton(R.string.dialog_OK, (dialog1, which) -> onTimerEndAcknowledged(dialog1, which));
                    dialog.create().show();
                }
            }
        };
    }

    private void onTimerEndAcknowledged(DialogInterface dialog, int which)
    {
        setTimerState(TimerState.STOP);
    
        // Passing false saves at once without asking; time played is the full countdown minus what
        // the timer reports left.
        saveSpleemCount(countdownMs, timer.getMillisLeft(), false);
    }
    
    private void showTime(long millis)
    {
        countDownView.setText(PaxisUtils.formatDuration(millis));
    }

    /**
     * Builds the game from the current screen. Seconds played is elapsed ms divided by 1000 with
     * the remainder dropped: 900000 minus 845500 gives 54500 ms, stored as 54 s. Participants is
     * the number of switches on, 1 or 2. A counter that is switched off stores -1 points and an
     * empty per-minute list.
     */
    private void saveSpleemCount(long countdownMS, long millisLeft, boolean promptToSave)
    {        
        // classModel is null when the classes were deleted while this screen waited behind them: a
        // game needs a class, so the teacher is asked to add one.
        if (classModel == null)
        {
            Toast.makeText(getActivity(), R.string.mainActivity_AddAClass, Toast.LENGTH_LONG).show();
            return;
        }
        game = new GameModel();
        game.setGameType(GameModel.GameTypeEnum.Timer);
        game.setClassGUID(classModel.getGUID());
        game.setObserver(PaxisApplication.dataModel.getTeacher().getName());
        game.setObserverID("");
        game.setSecondsPlayed((int)((countdownMS-millisLeft) / 1000) );
        game.setNumParticipant((generalSwitch.isChecked()?1:0) + (targetSwitch.isChecked()?1:0));
        game.setNumWinning(0);
        game.setSpleemCount(generalSwitch.isChecked() ? principalSpleem.getPointsTotal() : -1);
        game.setSpleemCountTarget(targetSwitch.isChecked() ? targetSpleem.getPointsTotal() : -1);
        game.setSpleemCountDetailed(generalSwitch.isChecked() ? principalSpleem.getPointsMinuteDetailed() : new ArrayList<>());
        game.setSpleemCountTargetDetailed(targetSwitch.isChecked() ? targetSpleem.getPointsMinuteDetailed() : new ArrayList<>());
        game.setNote(note);
        game.setGameCondition(gameCondition);

        timer.pause();
        
        // Only a manual stop asks; the countdown-finished path stores the game directly.
        if (promptToSave)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(R.string.spleemCounterSave);
            dialog.setPositiveButton(R.string.dialog_OK, (dialog1, which) -> onSaveConfirmed(dialog1, which));
            dialog.setNegativeButton(R.string.dialog_Cancel, (dialog1, which) -> onSaveCancelled(dialog1, which));
            dialog.create().show();
        }
        else
        {
            // The game goes both to the in-memory games model and to the transaction store.
            PaxisApplication.gamesModel.addGame(game);
            TransactionStore.getInstance().addGame(game);

            AnalyticsTracker.getInstance().sendEvent("Spleem Count", "Play");
            Toast.makeText(getActivity(), R.string.spleemCounterSaved, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Stores the game built in saveSpleemCount the same way as the unprompted path.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which)
    {
        PaxisApplication.gamesModel.addGame(game);
        TransactionStore.getInstance().addGame(game);
        
        AnalyticsTracker.getInstance().sendEvent("Spleem Count", "Play");
        Toast.makeText(getActivity(), R.string.spleemCounterSaved, Toast.LENGTH_LONG).show();
    }
    
    private void onSaveCancelled(DialogInterface dialog, int which)
    {
        // PAUSE, then a simulated play press, resumes the timer and goes back to PLAY. This
        // continues the session after the save is declined; the game built for it was never stored.
        game = null;
        setTimerState(TimerState.PAUSE);
        playButton.performClick();
    }
    
    /**
     * Removes the stored game from both stores, then resets the same way as onResetConfirmed.
     */
    private void deleteGame(DialogInterface dialog, int which)
    {
        Toast.makeText(getActivity(), R.string.spleemCounterDeleted, Toast.LENGTH_LONG).show();
        
        PaxisApplication.gamesModel.removeGame(game);
        TransactionStore.getInstance().deleteGame(game);
        
        game = null;

        setTimerState(TimerState.INITIAL);
        timer.cancel();
        startCountdown(countdownMs);
    }

    /**
     * Opens NotesDialog with the current note and false, unlike editNote, which passes true;
     * results come back through request 77.
     */
    private void openNotes()
    {
        NotesDialog notesDialog = NotesDialog.newInstance(classModel.getGUID(), GameModel.GameTypeEnum.Timer, this.note, false);
        notesDialog.setTargetFragment(this, 77);
        notesDialog.show(getFragmentManager(), "notesFragment");

    }

    /**
     * Request 99 brings a new countdown duration, defaulting to 900000 ms if the extra is missing.
     * Request 77 brings a note, which gets a trailing space and goes back through editNote. Other
     * results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == 99)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                long newMs = data.getLongExtra("COUNTDOWN_MS", 900000L);
                Log.d(TAG, String.format("selected ms %d", newMs));

                startCountdown(newMs);
            }
        } 
        else if (requestCode == 77)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The trailing space makes the note non-empty, so editNote takes the edit-dialog
                // branch and trims it.
                note = data.getStringExtra("NOTE_SELECTED") + " ";
                editNote();
            }
        }
    }
}
