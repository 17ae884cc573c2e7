/*
 * Shows a class's score board for a date range in a WebView and lets the user change the range,
 * the class, a game's note or delete a game. The range and class are held in fields, mirrored into
 * ReportsFragment2, and every change runs buildScoreBoard, which filters the global game list and sums
 * minutes, then loadScoreBoard, which fills an HTML asset template and loads it. The page talks
 * back through URLs caught by the inner WebViewClient: sort requests are recorded and reapplied on
 * the next render, and edit or delete links open native dialogs that update the data and
 * re-render. onActivityCreated must run before onStart and onResume, because those use the
 * spinner, class and views it sets up.
 */
package com.synerio.android.gbg.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.Models.Reports.ScoreBoardModel;
import com.synerio.android.gbg.Models.Reports.ScoreBoardRowModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.android.gbg.fragments.ReportsFragment2;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click, spinner-selection and touch listener, so one instance handles the
 * date views, the year-to-date button and the class spinner.
 */
public class ScoreBoardFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {
    private static final String TAG = ScoreBoardFragment.class.getSimpleName();

    private TextView fromDateView;
    private TextView toDateView;
    /**
     * fromDate and toDate bound the games shown; both are set in onResume before any render and
     * are never null after that.
     */
    private Date fromDate;
    private Date toDate;
    private WebView webView;
    private ClassModel classModel;
    private Spinner classSpinner;
    /**
     * Set on a real touch of the spinner so that onItemSelected ignores selections made in code,
     * such as the one in onStart.
     */
    private boolean spinnerTouched = false;
    private String sortingParam = "";
    /**
     * Kept from onAttach and used to read the HTML asset and to build row models.
     */
    private Context context;

    /**
     * Says which end of the range a date picker edits.
     */
    private enum DateBound {
        From,
        To
    }

    /**
     * The arguments bundle is always empty; no state is passed in.
     */
    public static ScoreBoardFragment newInstance() {
        ScoreBoardFragment fragment = new ScoreBoardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        fromDateView = v.findViewById(R.id.tvDateFrom);
        fromDateView.setOnClickListener(this);
        toDateView = v.findViewById(R.id.tvDateTo);
        toDateView.setOnClickListener(this);

        v.findViewById(R.id.labelDateFrom).setOnClickListener(this);
        v.findViewById(R.id.labelDateTo).setOnClickListener(this);
        v.findViewById(R.id.ivDateFrom).setOnClickListener(this);
        v.findViewById(R.id.ivDateTo).setOnClickListener(this);
        v.findViewById(R.id.btnYear2Date).setOnClickListener(this);

        this.webView = v.findViewById(R.id.webview);
        // The scoreboard page relies on JavaScript and DOM storage, and its link clicks reach the
        // ScoreBoardWebViewClient set next.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebViewClient(new ScoreBoardWebViewClient());

        // The class comes from the saved preference and is then passed through
        // ReportsFragment2.resolveCurrentClass, whose result replaces it.
        String lastPlayingClassGUID = PreferenceStore.getString(getActivity(),
                "CLASS_LAST_PLAYING_GAME", "");
        classModel = PaxisApplication.dataModel.getClass(lastPlayingClassGUID);
        classModel = ReportsFragment2.resolveCurrentClass(getActivity(), this.classModel);

        this.classSpinner = v.findViewById(R.id.tvClassName);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                PaxisApplication.dataModel.getClassesNames().toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.classSpinner.setAdapter(adapter);
        // The touch listener must sit beside the selection listener: it sets spinnerTouched, which
        // onItemSelected checks.
        this.classSpinner.setOnTouchListener(this);
        this.classSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Each range end has three views (icon, label and text) mapped to the same bound; any other id
     * is ignored.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(view.getId()));

        DateBound bound;
        switch (view.getId()) {
            case R.id.btnYear2Date:
                setYearToDate();
                return;

            case R.id.ivDateFrom:
            case R.id.labelDateFrom:
            case R.id.tvDateFrom:
                bound = DateBound.From;
                break;

            case R.id.ivDateTo:
            case R.id.labelDateTo:
            case R.id.tvDateTo:
                bound = DateBound.To;
                break;

            default:
                return;
        }

        showDatePicker(bound);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reports_scoreboard, container, false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Clearing the flag first means the next programmatic selection will not reload until the
        // user touches the spinner again.
        if (spinnerTouched) {
            spinnerTouched = false;

            // The spinner position is used directly as the class index, so the adapter order must
            // match dataModel's class order.
            this.classModel = PaxisApplication.dataModel.getClass(position);

            PreferenceStore.putString(getActivity(), "CLASS_LAST_PLAYING_GAME", this.classModel.getGUID());

            loadScoreBoard(buildScoreBoard());
            ReportsFragment2.notifyPending = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Rebuilds the range on every resume, keeping a range stored in ReportsFragment2 and otherwise
     * defaulting to the last 14 days.
     */
    @Override
    public void onResume() {
        super.onResume();

        // default range: the last two weeks up to the end of today
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        // ReportsFragment2.untilDate holds the to date (see updateDateLabels), so a stored range wins
        // over the computed end of today.
        toDate = ReportsFragment2.untilDate == null ? calendar.getTime() : ReportsFragment2.untilDate;

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The calendar is still on today, so moving to midnight and back 13 days gives a 14-day
        // range: today the 20th gives a start of the 7th at 00:00 and an end of the 20th at
        // 23:59:59.999.
        calendar.add(Calendar.DATE, -13);
        fromDate = ReportsFragment2.sinceDate == null ? calendar.getTime() : ReportsFragment2.sinceDate;
        Date wipeInDate = PaxisUtils.getWipeDate(PaxisApplication.stateModel);
        // A start before the wipe date is clamped up to it, so games before the wipe never show.
        fromDate = fromDate.before(wipeInDate) ? wipeInDate : fromDate;

        updateDateLabels();

        // The first render is put off by 100 ms through a Handler on the calling thread's looper
        // rather than run inside onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadScoreBoard();
            }
        }, 100);
    }

    /**
     * Selects the current class's name in the spinner; because spinnerTouched is false here, the
     * selection does not trigger a reload.
     */
    @Override
    public void onStart() {
        super.onStart();

        this.classSpinner.setSelection(
                ((ArrayAdapter) this.classSpinner.getAdapter()).getPosition(this.classModel.getName()));

    }

    /**
     * Returning false lets the spinner still handle the touch and open its drop-down.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        spinnerTouched = true;
        return false;
    }

    /**
     * Year-to-date means from the wipe date to now; it skips the wipe-date clamp in onResume
     * because the wipe date is the start.
     */
    private void setYearToDate() {
        toDate = Calendar.getInstance().getTime();
        fromDate = PaxisUtils.getWipeDate(PaxisApplication.stateModel);
        ReportsFragment2.notifyPending = true;
        updateDateLabels();
        loadScoreBoard(buildScoreBoard());
    }

    /**
     * The picker opens on the current value of the chosen end, and the same Calendar is passed to
     * onDateSet, so the time of day it holds is kept.
     */
    private void showDatePicker(final DateBound bound) {
        Calendar c = Calendar.getInstance();
        c.setTime(bound == DateBound.From ? fromDate : toDate);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                (picker, year, month, day) -> onDateSet(c, bound, picker, year, month, day),
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        // A from date can go from the wipe date to the start of today; a to date can go from the
        // current from date to the end of today.
        if (bound == DateBound.From) {
            dialog.getDatePicker().setMinDate(PaxisUtils.getWipeDate(PaxisApplication.stateModel).getTime());
            dialog.getDatePicker().setMaxDate(PaxisUtils.getStartOfToday().getTime());
        } else {
            dialog.getDatePicker().setMinDate(fromDate.getTime());
            dialog.getDatePicker().setMaxDate(PaxisUtils.getEndOfToday().getTime());
        }

        dialog.show();
    }

    /**
     * Only year, month and day are replaced; the hour and minute stay as they were in the calendar
     * from showDatePicker.
     */
    private void onDateSet(Calendar date, DateBound bound, DatePicker picker, int year, int month, int day) {
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);

        // Choosing a start also moves the end to 13 days later at 23:59:59.999, capped at the end
        // of today: a start on the 1st gives an end on the 14th, unless today is earlier.
        if (bound == DateBound.From) {
            fromDate = date.getTime();
            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);
            date.set(Calendar.MILLISECOND, 999);
            date.add(Calendar.DATE, 13);
            toDate = date.getTime().before(PaxisUtils.getEndOfToday()) ?
                    date.getTime() : PaxisUtils.getEndOfToday();
        } else {
            toDate = date.getTime();
        }
        updateDateLabels();
        loadScoreBoard(buildScoreBoard());
        ReportsFragment2.notifyPending = true;
    }

    /**
     * Besides updating the text views, it saves the range for other report screens and for the
     * next onResume.
     */
    private void updateDateLabels() {
        fromDateView.setText(DateFormat.getDateFormat(getActivity()).format(fromDate));
        toDateView.setText(DateFormat.getDateFormat(getActivity()).format(toDate));
        // sinceDate gets the from date and untilDate the to date, and onResume reads them back the
        // same way, so the range round-trips.
        ReportsFragment2.sinceDate = fromDate;
        ReportsFragment2.untilDate = toDate;
    }

    private void reloadScoreBoard() {
        loadScoreBoard(buildScoreBoard());
    }

    /**
     * Stores the model in ReportsFragment2 before rendering. The asset base URL lets the page load its
     * relative files from the app's assets.
     */
    private void loadScoreBoard(ScoreBoardModel model) {
        ReportsFragment2.scoreBoard = model;
        String html = renderHtml("scoreBoard.html", model);
        this.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    /**
     * Builds the model fresh from the global game list on every call, so changes to notes or
     * deletions show on the next render.
     */
    private ScoreBoardModel buildScoreBoard() {
        List<ScoreBoardRowModel> rows = new ArrayList<ScoreBoardRowModel>();
        int score = 0;
        for (GameModel gameModel : PaxisApplication.gameModels) {
            // Both bounds are strict, and only plain games of the current class count; other game
            // types are left out.
            if (gameModel.getDatePlayed().after(fromDate) &&
                    gameModel.getDatePlayed().before(toDate) &&
                    this.classModel.getGUID().equals(gameModel.getClassGUID()) &&
                    (gameModel.getGameType() == GameModel.GameTypeEnum.Game)) {
                rows.add(new ScoreBoardRowModel(context, gameModel.getGUID(),
                        gameModel.getDatePlayed(), gameModel.getSecondsPlayed(), gameModel.getPAXminutes(),
                        gameModel.getTeacher(PaxisApplication.dataModel.getTeacher()).getName(), gameModel.getNote()));
                // The total score is the sum of PAXminutes of the listed rows only.
                score += gameModel.getPAXminutes();
            }
        }
        String teacherName = PaxisApplication.dataModel.getTeacher().getName();
        String className = this.classModel.getName();
        return new ScoreBoardModel(teacherName, className, score, rows);
    }

    private String renderHtml(String fileName, ScoreBoardModel model) {
        String html = PaxisUtils.readAssetText(fileName, context);
        return html.replace("@@JsonData@@", new com.google.gson.Gson().toJson(model)).replace("@@sorting@@", sortingParam);
    }

    /**
     * If the game is no longer in gamesModel, the user gets a toast instead of a dialog.
     */
    private void showEditNoteDialog(String gameGuid) {
        GameModel game = PaxisApplication.gamesModel.getGame(gameGuid);
        if (game == null) {
            Toast.makeText(getActivity(), R.string.reports_EditDeleteGame_Cannot, Toast.LENGTH_LONG).show();
        } else {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_addflag, null);
            final EditText addFlagView = dialogView.findViewById(R.id.gameAddFlag);
            // The current note is shown trimmed; whatever the user saves replaces it as typed.
            addFlagView.setText(game.getNote().trim());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.gameAddFlag_Title);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> saveNote(game, addFlagView, dialog, which));
            builder.setNegativeButton(R.string.dialog_Cancel, null);
            builder.create().show();
        }
    }

    /**
     * The note is changed on the shared GameModel, recorded through TransactionStore, and the
     * board is rebuilt to show it.
     */
    private void saveNote(GameModel game, EditText addFlagView, DialogInterface dialog, int which) {
        game.setNote(addFlagView.getText().toString());
        // The board lists the reports' copy of the game (gameModels), which takes the note too.
        for (GameModel listed : PaxisApplication.gameModels) {
            if (listed.getGUID().equals(game.getGUID())) listed.setNote(game.getNote());
        }
        TransactionStore.getInstance().updateGame(game);
        loadScoreBoard(buildScoreBoard());
    }

    /**
     * The confirmation message shows the game's date and time in the device's formats, followed by
     * its minutes.
     */
    private void confirmDeleteGame(String gameGuid) {
        GameModel game = PaxisApplication.gamesModel.getGame(gameGuid);
        if (game == null) {
            Toast.makeText(getActivity(), R.string.reports_EditDeleteGame_Cannot, Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.reports_DeleteGame_Title);
            builder.setMessage(String.format(getString(R.string.reports_DeleteGame_Message), (DateFormat.getDateFormat(getActivity()).format(game.getDatePlayed()) + " " + DateFormat.getTimeFormat(getActivity()).format(game.getDatePlayed())), game.getPAXminutes()));
            builder.setPositiveButton(R.string.dialog_Yes, (dialog, which) -> onDeleteGameConfirmed(gameGuid, game, dialog, which));
            builder.setNegativeButton(R.string.dialog_No, null);
            builder.create().show();
        }
    }

    /**
     * Removes the game from the in-memory list before rebuilding, so the new board leaves it out,
     * then records the deletion and an analytics event.
     */
    private void onDeleteGameConfirmed(String gameGuid, GameModel game, DialogInterface dialog, int which) {
        PaxisApplication.gamesModel.removeGame(gameGuid);
        // The board lists the reports' games (gameModels); the wrapper removes from that same list.
        new PaxisGamesModel(PaxisApplication.gameModels).removeGame(gameGuid);
        TransactionStore.getInstance().deleteGame(game);
        loadScoreBoard(buildScoreBoard());
        AnalyticsTracker.getInstance().sendEvent("Game", "Delete");
    }

    /**
     * Turns the page's requests into native actions. The page signals through URLs instead of a
     * JavaScript bridge.
     */
    private class ScoreBoardWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.d(TAG, "shouldInterceptRequest: " + request.getUrl());
            String url = request.getUrl().toString();
            // Everything after the last "sorting.html" in the URL is kept, query string included;
            // the request itself goes on unchanged.
            if (url.contains("sorting.html")) {
                sortingParam = url.substring(url.lastIndexOf("sorting.html") + "sorting.html".length());
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Edit and delete links carry the game GUID after "GUID=". Returning true keeps the
            // WebView from navigating away from the board.
            if (url.contains("editNote.html")) {
                String gameGuid = url.substring(url.indexOf("GUID=") + 5);
                showEditNoteDialog(gameGuid);
                return true;

            } else if (url.contains("deleteGame.html")) {
                String gameGuid = url.substring(url.indexOf("GUID=") + 5);
                confirmDeleteGame(gameGuid);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }


}
