/*
 * Runs a timed team game: the user picks a class, a countdown runs, each team's button collects
 * points, and stopping stores the result as a GameModel. PlayState drives which controls are
 * enabled through setState, and each state or point change is pushed through SocketClient by
 * persistProgress. Dialogs opened with setTargetFragment report back to onActivityResult under
 * request codes 77 (note), 87 (ad hoc teams) and 99 (timer length). If the fragment is destroyed
 * mid-game, SavedState writes class, note, state and remaining time to preferences as JSON, and
 * onCreate and onActivityCreated read it back once. updateTeamButtons must run before setState or
 * persistProgress, because it is what builds gameButtons.
 */
package com.synerio.android.gbg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.CustomClasses.CountdownTimer;
import com.synerio.android.gbg.CustomClasses.GameButton;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.GoalModel;
import com.synerio.android.gbg.Models.TeamModel;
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
import com.synerio.android.gbg.dialogs.TeamsDialog;
import com.synerio.android.gbg.dialogs.TimerPickerDialog;
import com.synerio.gbg.teachers.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment hosting the game screen; it listens to its own buttons, reports sync status to the
 * host, and receives point changes from each GameButton.
 */
public class GameFragment extends BaseFragment implements View.OnClickListener, SyncStatus, GameButton.GameButtonCallback {

    private static final String TAG = GameFragment.class.getSimpleName();

    //UI references

    private View flagText;
    private View resetText;
    private View stopText;
    private View deleteText;
    private View adHocButton;


    private TextView classNameView;
    private TextView countDownView;
    private TextView playLabel;
    private ImageButton playButton;
    private ImageButton resetButton;
    private ImageButton stopButton;
    private ImageButton deleteButton;
    private ImageButton flagButton;
    private ImageButton commentsButton;
    private List<GameButton> gameButtons;

    /**
     * True while the teams come from the ad hoc dialog (code 87) instead of the chosen class;
     * resetClass and selectClass set it back to false.
     */
    private boolean adHoc = false;

    public enum PlayState {
        INITIAL,
        PLAY,
        PAUSE,
        STOP
    }

    // member variables for app state
    private PlayState state;
    /**
     * Holds the state read from SavedState when a game is restored, otherwise INITIAL.
     */
    private PlayState restoredState = PlayState.INITIAL;

    private CountdownTimer timer;
    /**
     * Length of the current countdown, default 15 * 60 * 1000 = 900000 ms; startTimer replaces it
     * and saveGame measures time played against it.
     */
    private long countdownMs = 15 * 60 * 1000L;
    /**
     * Last remaining time reported by onTick, sent to the socket by persistProgress alongside the
     * full countdown length.
     */
    private long lastTickMs;

    // for communication to parent
    private SelectionListener callback;

    /**
     * Stays null when the data model has no classes; in ad hoc mode it is a new ClassModel
     * carrying the dialog's teams.
     */
    private ClassModel classModel;
    /**
     * Empty means no flag set; a note picked in NotesDialog is stored with one trailing space,
     * which showFlagDialog trims before editing.
     */
    private String note = "";
    /**
     * Set by saveGame, cleared by the INITIAL state and by deleteGame; confirmDelete only offers
     * deletion while it is non-null.
     */
    private GameModel currentGame = null;

    public GameFragment() {
        // Required empty public constructor
        state = PlayState.INITIAL;
    }

    /**
     * Arguments bundle is empty; all startup data comes from preferences and PaxisApplication in
     * onCreate.
     */
    public static GameFragment newInstance() {
        GameFragment fragment = new GameFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * reset button clicked, let's confirm resetting the timer, the class to its default teams
     * and the game state.
     */
    private void confirmReset() {
        // Only the OK button acts, calling resetClass; Cancel leaves timer, teams and points
        // untouched.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.gameConfirmReset_Message);
        builder.setPositiveButton(R.string.dialog_OK, this::resetClass);
        builder.setNegativeButton(R.string.dialog_Cancel, null);
        builder.create().show();
    }

    private void showClassPicker() {
        // Names are shown in data model order, so the tapped index can be passed straight to
        // getClass(which) in selectClass.
        CharSequence[] classes = PaxisApplication.dataModel.getClassesNames().toArray(new CharSequence[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.gameSelectClass);
        builder.setItems(classes, this::selectClass);
        builder.create().show();
    }

    private void setButtonsEnabled(boolean enabled) {
        for (GameButton gameButton : gameButtons) {
            gameButton.setEnabled(enabled);
        }
    }

    /**
     * Disables every control first and then enables only those valid for the new state, so each
     * state lists just what it allows. Calls the host with None and then Game for PLAY and PAUSE.
     * Ends with persistProgress, so callback must be attached and gameButtons built before any
     * call.
     */
    private void setState(PlayState state) {
        Log.d(TAG, "setState " + state.toString());

        classNameView.setEnabled(false);
        playButton.setEnabled(false);
        resetButton.setEnabled(false);
        stopButton.setEnabled(false);
        deleteButton.setEnabled(false);
        flagButton.setEnabled(false);
        setButtonsEnabled(false);
        callback.onSelected(MainActivity.ScreenMode.None);

        this.state = state;

        switch (state) {
            // Zeroes every team's points and drops the note and saved game, so the next PLAY
            // starts a fresh game.
            case INITIAL:
                classNameView.setEnabled(true);
                flagButton.setEnabled(true);
                playButton.setEnabled(true);
                for (GameButton gameButton : gameButtons) {
                    gameButton.setPoints(0);
                }
                playButton.setBackgroundResource(R.drawable.start_btn);
                playLabel.setText(R.string.label_play);

                note = "";
                currentGame = null;
                break;

            case PLAY:
                playButton.setEnabled(true);
                resetButton.setEnabled(true);
                stopButton.setEnabled(true);
                flagButton.setEnabled(true);
                setButtonsEnabled(true);
                playButton.setBackgroundResource(R.drawable.pause_btn);
                playLabel.setText(R.string.label_pause);
                callback.onSelected(MainActivity.ScreenMode.Game);
                break;

            // Team buttons, reset and delete stay disabled, so points cannot change while paused.
            case PAUSE:
                playButton.setEnabled(true);
                stopButton.setEnabled(true);
                flagButton.setEnabled(true);
                playButton.setBackgroundResource(R.drawable.start_btn);
                playLabel.setText(R.string.label_play);
                callback.onSelected(MainActivity.ScreenMode.Game);
                break;

            // Delete is enabled here because stopping goes through saveGame, which creates
            // currentGame; stop itself stays disabled.
            case STOP:
                playButton.setEnabled(true);
                resetButton.setEnabled(true);
                deleteButton.setEnabled(true);
                flagButton.setEnabled(true);
                playButton.setBackgroundResource(R.drawable.start_btn);
                playLabel.setText(R.string.label_play);
                break;
        }

        persistProgress();
    }

    private void showCountDown(long millis) {
        String hms = PaxisUtils.formatDuration(millis);
        countDownView.setText(hms);
    }

    /**
     * Deletion needs a game created by saveGame; without one only a toast is shown.
     */
    private void confirmDelete() {
        if (currentGame != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.gameConfirmDelete_Message);
            builder.setPositiveButton(R.string.dialog_OK, this::deleteGame);
            builder.setNegativeButton(R.string.dialog_Cancel, null);
            builder.create().show();
        } else {
            Toast.makeText(getActivity(), R.string.gameNoGameToDelete, Toast.LENGTH_LONG).show();
        }
    }

    private void openNotes() {
        NotesDialog dialog = NotesDialog.newInstance(classModel.getGUID(), GameModel.GameTypeEnum.Game, note, false);
        // Request code 77 brings the picked note back through onActivityResult.
        dialog.setTargetFragment(this, 77);
        dialog.show(getFragmentManager(), "notesFragment");
    }


    /**
     * With a note present, opens a text dialog to edit it; with none, opens NotesDialog in pick
     * mode, whose code 77 result stores the note and calls this method again, now taking the edit
     * branch. Example: picking "Late" stores "Late " and the edit box shows "Late".
     */
    private void showFlagDialog() {
        if (note.length() > 0) {

            // trim upon entry for edit by removing the one trailing space
            note = note.trim();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dlgView = inflater.inflate(R.layout.dialog_addflag, null);
            final EditText edit = dlgView.findViewById(R.id.gameAddFlag);
            edit.setText(note);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.gameAddFlag_Title);
            builder.setView(dlgView);
            builder.setPositiveButton(R.string.dialog_OK, (dialog, whichButton) -> saveNote(edit, dialog, whichButton));
            builder.setNegativeButton(R.string.dialog_Cancel, null);
            builder.create().show();
        } else {
            NotesDialog dialog = NotesDialog.newInstance(classModel.getGUID(), GameModel.GameTypeEnum.Game,
                    note, true);
            dialog.setTargetFragment(this, 77);
            dialog.show(getFragmentManager(), "notesFragment");
        }
    }

    /**
     * Chooses a tally layout by team count, inflates it into the emptied container and rebuilds
     * gameButtons with one entry per team. teamCount stays -1 when no class is selected.
     */
    private void updateTeamButtons() {
        int teamCount = -1;
        if (classModel != null) {
            teamCount = classModel.getTeams().size();
            classNameView.setText(classModel.getName());
            if (adHoc) {
                classNameView.setText(classNameView.getText() + " " + getResources().getString(R.string.game_adHoc));
            }
        }

        LinearLayout container = getView().findViewById(R.id.viewStubGameTally);
        container.removeAllViews();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Kept for team counts with no case below: -1, 0, 1 and anything above 9.
        int layout = R.layout.game_tally_default;

        switch (teamCount) {
            case 2:
                layout = R.layout.game_tally2;
                break;
            case 3:
                layout = R.layout.game_tally3;
                break;
            case 4:
                layout = R.layout.game_tally4;
                break;
            case 5:
                layout = R.layout.game_tally5;
                break;
            case 6:
                layout = R.layout.game_tally6;
                break;
            case 7:
                layout = R.layout.game_tally7;
                break;
            case 8:
                layout = R.layout.game_tally8;
                break;
            case 9:
                layout = R.layout.game_tally9;
                break;
        }

        View tallyView = inflater.inflate(layout, container);

        gameButtons = new ArrayList<>();

        // Fewer than two teams hides the timer and game controls and returns with gameButtons
        // empty, so persistProgress then sends an empty score list.
        boolean tooFewTeams = teamCount < 2;
        countDownView.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        playButton.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        playLabel.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        stopButton.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        resetButton.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        flagButton.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        stopButton.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        flagText.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        resetText.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        stopText.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        deleteText.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        adHocButton.setVisibility(tooFewTeams ? View.GONE : View.VISIBLE);
        if (tooFewTeams) {
            return;
        }

        GameButton gameButton = null;
        // Index i maps to the view id gamebutton(i+1) in the inflated layout; from index 9 on, a
        // new GameButton outside the layout is used and an error logged, so the list still has one
        // entry per team.
        for (int i = 0; i < teamCount; i++) {
            int id = -1;
            switch (i) {
                case 0:
                    id = R.id.gamebutton1;
                    break;
                case 1:
                    id = R.id.gamebutton2;
                    break;
                case 2:
                    id = R.id.gamebutton3;
                    break;
                case 3:
                    id = R.id.gamebutton4;
                    break;
                case 4:
                    id = R.id.gamebutton5;
                    break;
                case 5:
                    id = R.id.gamebutton6;
                    break;
                case 6:
                    id = R.id.gamebutton7;
                    break;
                case 7:
                    id = R.id.gamebutton8;
                    break;
                case 8:
                    id = R.id.gamebutton9;
                    break;
                default:
                    gameButton = new GameButton(getActivity());
                    Log.e(TAG, String.format("Too many Teams - %d/%d", i, teamCount));
                    break;
            }
            if (id != -1) {
                gameButton = tallyView.findViewById(id);
            }
            // Maximum points are set to 4, the same value saveGame tests when counting numWinning.
            gameButton.setColor(classModel.getTeam(i).getTeamColor(getActivity()));
            gameButton.setTeamName(classModel.getTeam(i).getName());
            gameButton.setMaxPoints(4);
            gameButton.setGameButtonCallback(this);
            // Adding at index i keeps each button's position equal to its team's index in
            // classModel, which persistProgress relies on for score order.
            gameButtons.add(i, gameButton);
        }
    }

    /**
     * Cancels any running timer, records the new length, shows it in full, and builds a new timer
     * ticking every 250 ms. It does not start the timer; callers start it or leave it for the play
     * button.
     */
    private void startTimer(long ms) {

        if (timer != null) {
            timer.cancel();
        }

        countdownMs = ms;
        lastTickMs = ms;

        // update counter
        showCountDown(countdownMs);

        // create a new timer
        timer = new CountdownTimer(countdownMs, 250) {

            // Saves with zero time left and no confirmation, so the whole countdown counts as
            // played; for 900000 ms that gives 900 seconds.
            private void onStopConfirmed(DialogInterface dialog, int btnId) {
                setState(PlayState.STOP);
                saveGame(countdownMs, 0, false);
            }

            // The isAdded check keeps the finish steps from touching views or getActivity after
            // the fragment has left its activity.
            @Override
            public void onFinish() {
                // fragment is still alive let's do the finish stuff
                if (isAdded()) {

                    showCountDown(0);
                    playButton.setBackgroundResource(R.drawable.start_btn);

                    // The sound plays only when the socket is not connected.
                    if (!SocketClient.getInstance().isConnected()) {
                        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.harmonica_final);
                        mp.start();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.game_Ended);
                    builder.setPositiveButton(R.string.dialog_OK, this::onStopConfirmed);
                    builder.create().show();
                    persistProgress();
                }
            }

            // Called about every 250 ms; lastTickMs keeps the latest value for persistProgress.
            @Override
            public void onTick(long millisUntilFinished) {
                showCountDown(millisUntilFinished);
                lastTickMs = millisUntilFinished;
            }
        };
    }


    //<editor-fold desc="Lifecycle Methods">

    @Override
    public void onAttach(Context context) {
        // The host must implement SelectionListener, since setState calls it on every state
        // change; any other host fails fast here.
        super.onAttach(context);

        if (context instanceof SelectionListener) {
            callback = (SelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    /**
     * Inner class so it can reach getActivity for preferences; the whole object is stored as Gson
     * JSON under the "CurrentGame" key.
     */
    private class SavedState {
        public String guid;
        public String note;
        public PlayState state;
        public Long timerMs;

        public SavedState() {
        }

        public SavedState(String guid, String note, PlayState state, Long timerMs) {
            this.guid = guid;
            this.note = note;
            this.state = state;
            this.timerMs = timerMs;
        }

        public void clear() {
            PreferenceStore.putString(getActivity(), "CurrentGame", "");
        }

        /**
         * Copies fields only when JSON was parsed; otherwise guid stays null, which onCreate and
         * onActivityCreated read as no saved game.
         */
        public void load() {
            String json = PreferenceStore.getString(getActivity(), "CurrentGame", "");
            SavedState savedState = new Gson().fromJson(json, SavedState.class);
            if (savedState != null) {
                guid = savedState.guid;
                note = savedState.note;
                state = savedState.state;
                timerMs = savedState.timerMs;
            }
        }

        public void save() {
            String json = new Gson().toJson(this);
            PreferenceStore.putString(getActivity(), "CurrentGame", json);
        }
    }

    private SavedState savedState;

    /**
     * Picks the class to show: a saved game's class first, then the last played class, then the
     * first class, which is recorded as last played. classModel stays null when there are no
     * classes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        savedState = new SavedState();
        savedState.load();

        String guid = "";
        if (savedState.guid != null) {
            guid = savedState.guid;
            // Clears only the stored copy; the loaded fields stay in savedState so
            // onActivityCreated can restore note, state and time, and the next start reads no
            // saved game.
            savedState.clear();
        } else {
            guid = PreferenceStore.getString(getActivity(), "CLASS_LAST_PLAYING_GAME", "");
        }
        classModel = PaxisApplication.dataModel.getClass(guid);

        // Auto-select the first existing class
        if (classModel == null && PaxisApplication.dataModel.getClasses().size() > 0) {
            ClassModel model = PaxisApplication.dataModel.getClass(0);
            guid = model.getGUID();
            classModel = PaxisApplication.dataModel.getClass(guid);
            PreferenceStore.putString(getActivity(), "CLASS_LAST_PLAYING_GAME", classModel.getGUID());
        }
    }

    /**
     * Binds every view and listener, builds the team buttons, then either restores a saved game or
     * prepares a fresh countdown in INITIAL.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.app_name);

        View view = getView();
        flagText = view.findViewById(R.id.flagText);
        resetText = view.findViewById(R.id.resetText);
        stopText = view.findViewById(R.id.stopText);
        deleteText = view.findViewById(R.id.deleteText);


        classNameView = view.findViewById(R.id.className);
        classNameView.setOnClickListener(this);

        countDownView = view.findViewById(R.id.countDown);
        countDownView.setOnClickListener(this);

        adHocButton = view.findViewById(R.id.tvAdHocGame);
        adHocButton.setOnClickListener(this);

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

        // Must come before setState, whose persistProgress walks gameButtons.
        updateTeamButtons();

        if (savedState.guid != null) {
            note = savedState.note;
            Long timerMs = savedState.timerMs;
            restoredState = savedState.state;

            // Starts and at once pauses a timer at the saved remaining time; a saved PLAY state is
            // then continued by simulating a tap on play, which goes through onClick's state
            // handling.
            startTimer(timerMs);
            timer.start();
            timer.pause();

            if (restoredState == PlayState.PLAY) {
                playButton.performClick();
            }
        } else {
            // The timer is only prepared here; the play button starts it.
            startTimer(countdownMs);
            setState(PlayState.INITIAL);
        }

    }

    /**
     * Subscribes on every start; the NotesDialog result arrives as "UPDATE_NOTE", and a new socket
     * connection is sent the current progress at once.
     */
    @Override
    public void onStart() {
        super.onStart();
        disposables.add(EventBus.getInstance().subscribePairEvent("UPDATE_NOTE", this::setNote));

        disposables.add(EventBus.getInstance().subscribeEvent("SOCKET_CONNECTED", this::persistProgress));
    }

    private void setNote(String noteString) {
        note = noteString;
    }

    /**
     * Stops the timer and prepares a new one of the same length, fetches the class again from the
     * data model by its GUID, leaves ad hoc mode, and rebuilds the team buttons after setState has
     * zeroed the old ones.
     */
    private void resetClass(DialogInterface dialog, int whichButton) {

        // reset the timer if one
        timer.cancel();
        startTimer(countdownMs);

        // reset class
        classModel = PaxisApplication.dataModel.getClass(classModel.getGUID());
        adHoc = false;
        setState(PlayState.INITIAL);
        updateTeamButtons();
    }

    /**
     * Removes the game from the in-memory games model and from TransactionStore, then returns to
     * INITIAL with a new timer of the same length.
     */
    private void deleteGame(DialogInterface dialog, int whichButton) {
        Toast.makeText(getActivity(), R.string.gameDeleted, Toast.LENGTH_LONG).show();

        PaxisApplication.gamesModel.removeGame(currentGame);
        TransactionStore.getInstance().deleteGame(currentGame);
        currentGame = null;

        // reset the timer if one
        setState(PlayState.INITIAL);
        timer.cancel();
        startTimer(countdownMs);
    }

    /**
     * Sends an analytics event by transition: empty to text is Add, text to empty is Delete, text
     * to text is Edit, empty to empty sends none. An already saved game gets the new note and is
     * written again.
     */
    private void saveNote(EditText edit, DialogInterface dialog, int whichButton) {

        String oldNote = note;
        String newNote = edit.getText().toString();
        if (oldNote.equals("") && !newNote.equals("")) {
            AnalyticsTracker.getInstance().sendEvent("Note", "Add");
        } else if (!oldNote.equals("") && newNote.equals("")) {
            AnalyticsTracker.getInstance().sendEvent("Note", "Delete");
        } else if (!oldNote.equals("") && !newNote.equals("")) {
            AnalyticsTracker.getInstance().sendEvent("Note", "Edit");
        }

        note = newNote;
        if (currentGame != null) {
            currentGame.setNote(newNote);
            TransactionStore.getInstance().updateGame(currentGame);
        }
    }

    /**
     * which is the index tapped in showClassPicker; the choice is stored as the last played class
     * and the new team buttons are sent to the socket.
     */
    private void selectClass(DialogInterface dialog, int which) {
        classModel = PaxisApplication.dataModel.getClass(which);
        PreferenceStore.putString(getActivity(), "CLASS_LAST_PLAYING_GAME", classModel.getGUID());
        adHoc = false;
        updateTeamButtons();
        persistProgress();
    }

    private void showAdHocDialog() {
        TeamsDialog teamsDialog = TeamsDialog.newInstance();
        // Request code 87 brings the ad hoc team list back through onActivityResult.
        teamsDialog.setTargetFragment(GameFragment.this, 87);
        teamsDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Collects points in team order and sends them with class, state, last tick and countdown
     * length. Called from setState, each point change, dialog results, onFinish and socket
     * connection.
     */
    private void persistProgress() {
        ArrayList<Integer> scores = new ArrayList<>();

        for (GameButton gameButton : gameButtons) {
            scores.add(gameButton.getPoints());
        }

        SocketClient.getInstance().sendGameMessage(classModel, state, lastTickMs, countdownMs, scores);
    }

    /**
     * Builds a GameModel from the current round. Seconds played is (countdownMs - remaining) /
     * 1000 with integer division, and a negative remaining is first raised to 0. Example: 900000
     * and 345500 give 554. With displayConfirmDialog the game is stored only on Yes; otherwise it
     * is stored at once.
     */
    private void saveGame(long countdownMs, long millisUntilFinished, boolean displayConfirmDialog) {

        millisUntilFinished = Math.max(millisUntilFinished, 0);

        currentGame = new GameModel();
        currentGame.setClassGUID(classModel.getGUID());
        currentGame.setObserver(PaxisApplication.dataModel.getTeacher().getName());
        currentGame.setObserverID("");
        currentGame.setSecondsPlayed((int) ((countdownMs - millisUntilFinished) / 1000));
        currentGame.setNumParticipant(gameButtons.size());
        int numWinners = 0;
        for (GameButton gameButton : gameButtons) {
            // Counts one for every team whose points are not exactly 4.
            numWinners += gameButton.getPoints() == 4 ? 0 : 1;
        }
        currentGame.setNumWinning(numWinners);
        int total = 0;
        for (GameButton gameButton : gameButtons) {
            total += gameButton.getPoints();
        }
        // Total of all teams' points.
        currentGame.setSpleemCount(total);
        currentGame.setNote(note);

        if (displayConfirmDialog) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.gameSave);
            builder.setPositiveButton(R.string.dialog_Yes, this::persistGame);
            builder.setNegativeButton(R.string.dialog_No, this::pauseAndResume);
            builder.setOnCancelListener(this::pauseOnDismiss);
            builder.create().show();
        } else {
            PaxisApplication.gamesModel.addGame(currentGame);

            TransactionStore.getInstance().addGame(currentGame);
            AnalyticsTracker.getInstance().sendEvent("Game", "Play");
            checkGoalMilestones(getActivity(), PaxisApplication.dataModel.getClass(classModel.getGUID()));
            Toast.makeText(getActivity(), R.string.gameSaved, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Yes in the save dialog: stores the game built by saveGame, logs it, checks goals and
     * confirms with a toast.
     */
    private void persistGame(DialogInterface dialog, int whichButton) {
        PaxisApplication.gamesModel.addGame(currentGame);
        TransactionStore.getInstance().addGame(currentGame);
        AnalyticsTracker.getInstance().sendEvent("Game", "Play");
        checkGoalMilestones(getActivity(), PaxisApplication.dataModel.getClass(classModel.getGUID()));
        Toast.makeText(getActivity(), R.string.gameSaved, Toast.LENGTH_LONG).show();
    }

    /**
     * In STOP the play handler only shows a toast; setting PAUSE first sends the simulated tap
     * down the PAUSE branch, which resumes the timer and returns to PLAY.
     */
    private void pauseAndResume(DialogInterface dialog, int whichButton) {
        setState(PlayState.PAUSE); // pause first to get the playButton.performClick to work.
        playButton.performClick();
    }

    private void pauseOnDismiss(DialogInterface dialog) {
        setState(PlayState.PAUSE); // pause first to get the playButton.performClick to work.
        playButton.performClick();
    }

    /**
     * Per-goal tally built by checkGoalMilestones before it decides which goals to announce.
     */
    private static class GoalProgress {
        public String goalGuid;
        public int goal;
        public int minutes;
    }

    /**
     * For each goal of the class, sums getPAXseconds of its Game-type games played strictly
     * between the goal's dates and rounds to whole minutes. Each goal reached and not yet notified
     * is listed in one dialog and marked notified. Example: 5430 s gives 90.5, rounded to 91,
     * which meets a goal of 90.
     */
    public static void checkGoalMilestones(Context context, ClassModel currClass) {

        List<GoalProgress> goalProgressList = new ArrayList<>();

        // Populate current goal state
        if (currClass.getGoals() != null) {
            for (GoalModel currGoal : currClass.getGoals()) {
                int goalPaxisSeconds = 0;
                for (GameModel currGame : PaxisApplication.gamesModel.getGames()) {
                    if (currGame.getClassGUID().equals(currClass.getGUID()) && currGame.getDatePlayed().after(currGoal.getDateFrom()) && currGame.getDatePlayed().before(currGoal.getDateTo()) && currGame.getGameType() == GameModel.GameTypeEnum.Game) {
                        goalPaxisSeconds += currGame.getPAXseconds();
                    }
                }
                GoalProgress goalProgress = new GoalProgress();
                goalProgress.goalGuid = currGoal.getGUID();
                goalProgress.minutes = (int) Math.round(goalPaxisSeconds / 60F);
                goalProgress.goal = currGoal.getGoal();
                goalProgressList.add(goalProgress);
            }
        }

        // Detect if we need to notify
        StringBuilder message = new StringBuilder();
        for (GoalProgress goalProgress : goalProgressList) {
            if (goalProgress.minutes >= goalProgress.goal && !currClass.getGoal(goalProgress.goalGuid).getGoalNotified()) {
                // Adds a newline before every entry except the first.
                message.append(message.length() > 0 ? "\n" : "");
                message.append(String.format(context.getString(R.string.goal_milestone_Particular), currClass.getGoal(goalProgress.goalGuid).getName()));
                currClass.getGoal(goalProgress.goalGuid).setGoalNotified(true);
            }
        }

        // Write notification
        if (message.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(String.format(context.getString(R.string.goal_milestone_Title), currClass.getName()));
            builder.setMessage(message.toString());
            builder.setPositiveButton(R.string.dialog_OK, null);
            builder.create().show();
            // Plays the device's default notification sound along with the dialog.
            Ringtone r = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            r.play();

            // Save class
            TransactionStore.getInstance().updateClass(currClass);
        }
    }

    /**
     * Timer length can only change in INITIAL; STOP shows a toast, and PLAY or PAUSE do nothing.
     */
    private void showCountDownPicker() {
        if (state == PlayState.STOP) {
            Toast.makeText(getActivity(), R.string.game_PlayOnGameEnded, Toast.LENGTH_LONG).show();
        } else if (state == PlayState.INITIAL) {
            TimerPickerDialog timerPickerDialog = TimerPickerDialog.newInstance(countdownMs);
            timerPickerDialog.setTargetFragment(GameFragment.this, 99);
            timerPickerDialog.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Handles results from dialogs opened with setTargetFragment: 77 note, 87 ad hoc teams, 99
     * timer length.
     */
    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);

        switch (requestCode) {
            case 77:
                if (result == Activity.RESULT_OK) {
                    // The trailing space makes the note non-empty, so the following showFlagDialog
                    // call opens the edit branch.
                    note = data.getStringExtra("NOTE_SELECTED") + " ";
                    showFlagDialog();
                }
                break;

            case 87:
                if (result == Activity.RESULT_OK) {
                    Type type = new TypeToken<List<TeamModel>>() {
                    }.getType();
                    List<TeamModel> output = new Gson().fromJson(data.getStringExtra("TEAMS_MODEL_ARRAY"), type);
                    // The teams come back as JSON; a new ClassModel built from the current one
                    // receives them, and adHoc adds the ad hoc label to the class name.
                    this.classModel = new ClassModel(this.classModel);
                    this.classModel.setTeams(output);
                    adHoc = true;
                    updateTeamButtons();
                }
                // Progress is sent whether or not the dialog returned OK.
                persistProgress();
                break;

            case 99:
                if (result == Activity.RESULT_OK) {
                    // Falls back to 15 minutes if the extra is missing.
                    long newTimerMs = data.getLongExtra("COUNTDOWN_MS", 15 * 60 * 1000L);
                    Log.d(TAG, String.format("selected ms %d", newTimerMs));
                    // Only prepares the timer and updates countdownMs; play still has to start it.
                    startTimer(newTimerMs);
                }
                persistProgress();
                break;
        }
    }

    //</editor-fold>

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(view.getId()));

        switch (view.getId()) {
            case R.id.commentsLog:
                openNotes();
                break;

            case R.id.play:
                // Play cycles INITIAL to PLAY (start), PLAY to PAUSE (pause) and PAUSE to PLAY
                // (resume); after a stop it only shows a toast.
                if (state == PlayState.INITIAL) {
                    setState(PlayState.PLAY);
                    timer.start();
                } else if (state == PlayState.PLAY) {
                    setState(PlayState.PAUSE);
                    timer.pause();
                } else if (state == PlayState.PAUSE) {
                    setState(PlayState.PLAY);
                    timer.resume();
                } else if (state == PlayState.STOP) {
                    Toast.makeText(getActivity(), R.string.game_PlayOnGameEnded, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.stop:
                // Pauses the timer, reads the time left, and saves the game behind a confirmation
                // dialog.
                setState(PlayState.STOP);
                timer.pause();

                long timeLeft = timer.getMillisLeft();
                saveGame(countdownMs, timeLeft, true);
                break;

            case R.id.countDown:
                showCountDownPicker();
                break;

            case R.id.reset:
                confirmReset();
                break;

            case R.id.delete:
                confirmDelete();
                break;

            case R.id.flag:
                showFlagDialog();
                break;

            case R.id.className:
                showClassPicker();
                break;

            case R.id.tvAdHocGame:
                showAdHocDialog();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            showHelp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_help, menu);
    }

    /**
     * Shows the help overlay and its hints; a tap anywhere on the overlay hides them all again.
     */
    private void showHelp() {
        AnalyticsTracker.getInstance().sendEvent("Help", "Game");

        View viewInflated = getView();

        final View helpLayer = viewInflated.findViewById(R.id.helpLayer);
        final View helpClass = viewInflated.findViewById(R.id.help_class);
        final View helpClassText = viewInflated.findViewById(R.id.help_class_text);

        final View helpTime = viewInflated.findViewById(R.id.help_time);
        final View helpTimeText = viewInflated.findViewById(R.id.help_time_text);

        final View helpPlay = viewInflated.findViewById(R.id.help_play);
        final View helpPlayText = viewInflated.findViewById(R.id.help_play_text);

        final View helpSpleem = viewInflated.findViewById(R.id.help_spleem);
        final View helpSpleemText = viewInflated.findViewById(R.id.help_spleem_text);

        helpLayer.setVisibility(View.VISIBLE);

        helpClass.setVisibility(View.VISIBLE);
        helpClassText.setVisibility(View.VISIBLE);

        helpTime.setVisibility(View.VISIBLE);
        helpTimeText.setVisibility(View.VISIBLE);

        helpPlay.setVisibility(View.VISIBLE);
        helpPlayText.setVisibility(View.VISIBLE);

        helpSpleem.setVisibility(View.VISIBLE);
        helpSpleemText.setVisibility(View.VISIBLE);

        helpLayer.setOnClickListener(v -> {
            helpLayer.setVisibility(View.GONE);
            helpClass.setVisibility(View.GONE);
            helpClassText.setVisibility(View.GONE);
            helpTime.setVisibility(View.GONE);
            helpTimeText.setVisibility(View.GONE);
            helpPlay.setVisibility(View.GONE);
            helpPlayText.setVisibility(View.GONE);
            helpSpleem.setVisibility(View.GONE);
            helpSpleemText.setVisibility(View.GONE);
        });
    }

    /**
     * Reports unsynced only while a game is playing.
     */
    @Override
    public boolean isSynced() {
        return state != PlayState.PLAY;
    }

    @Override
    public void onPointsChanged() {
        persistProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().sendScreen("Game");
    }

    /**
     * Only while a game is playing, writes class GUID, note, state and the timer's
     * remaining time for the next onCreate to pick up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (state == PlayState.PLAY) {
            new SavedState(classModel.getGUID(), note, state, timer.pause()).save();
        }
    }
}
