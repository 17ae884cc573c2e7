/*
 * Shows a per-week report of one class's games in a WebView for a chosen date range. The range
 * lives in startDate and endDate. onResume seeds it from ReportsFragment2's shared
 * sinceDate/untilDate or a 20-week default. The date pickers, the year-to-date button and the
 * class spinner change it later. Each change runs buildGameData, which sorts matching games into
 * buckets by week of year and makes three series, then showData, which puts them into the
 * gameData.html asset and loads it. onActivityCreated must bind the views before onStart, onResume
 * or any handler runs, since they all use the fields it sets.
 */
package com.synerio.android.gbg.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.Reports.GameDataDataSetModel;
import com.synerio.android.gbg.Models.Reports.GameDataModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.fragments.ReportsFragment2;
import com.synerio.gbg.teachers.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameDataFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        View.OnTouchListener {
    private final static String LOG_TAG = GameDataFragment.class.getSimpleName();

    /**
     * Range bounds. buildGameData counts only games strictly after startDate and strictly before
     * endDate, and onResume keeps startDate no earlier than PaxisUtils.getWipeDate.
     */
    private Date startDate;
    private Date endDate;

    private WebView webView;
    /**
     * Set in onAttach and used by renderHtml to read the asset template.
     */
    private Context context;
    /**
     * Class whose games are reported. It is resolved in onActivityCreated and replaced when the
     * user picks another spinner entry.
     */
    private ClassModel classModel;
    private Spinner classSpinner;

    private TextView startDateView;
    private TextView endDateView;

    /**
     * Which end of the range a date picker edits. It decides both the dialog limits and how
     * onDatePicked applies the chosen date.
     */
    private enum DateBound {From, To}

    private String renderHtml(String template, GameDataModel gameData) {
        String html = PaxisUtils.readAssetText(template, context);
        Gson serializer = new Gson();
        return html.replace("@@JsonData@@", serializer.toJson(gameData));
    }

    private void showData(GameDataModel gameData) {
        ReportsFragment2.gameData = gameData;
        String html = renderHtml("gameData.html", gameData);
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

    }

    /**
     * Per-week accumulator. count and gameCount are both incremented once per matching game, so
     * they always hold the same value.
     */
    private class WeekTotals {
        public int count = 0;
        public int totalSeconds = 0;
        public int totalSpleemCount = 0;
        public int gameCount = 0;
    }

    /**
     * Builds the chart model for the current class and range. Buckets are keyed by year and week
     * (PaxisUtils.getWeekKey) and labelled by the week, and the LinkedHashMap keeps insertion order,
     * so a range crossing New Year yields labels such as 51, 52, 1, 2.
     */
    private GameDataModel buildGameData() {
        Map<Integer, WeekTotals> totals = new LinkedHashMap<>();
        Calendar cal = PaxisUtils.getWeekCalendar();

        // One bucket per week of the selected range, keyed by year and week
        Date iter = startDate;
        // Creates an empty bucket for every week the range touches, so weeks without games still
        // show zero values. Example: startDate at 00:00 in week 10 and endDate at 23:59 twenty
        // weeks later gives 21 probes and weeks 10 to 30.
        while (iter.before(endDate)) {
            cal.setTime(iter);
            totals.put(PaxisUtils.getWeekKey(iter), new WeekTotals());
            // Stepping by whole weeks from startDate keeps each probe on the same weekday and
            // time, so each week in range is visited once.
            cal.add(Calendar.DAY_OF_YEAR, 7);
            iter = cal.getTime();
        }

        // Only Game-type entries of the selected class inside the open range are counted; other
        // types and classes are ignored.
        for (GameModel g: PaxisApplication.gameModels) {
            if (g.getDatePlayed().after(startDate) && g.getDatePlayed().before(endDate)) {
                if (g.getGameType() == GameModel.GameTypeEnum.Game && classModel.getGUID().equals(g.getClassGUID())) {
                    // The same key as the buckets', so both name the same weeks.
                    int weekKey = PaxisUtils.getWeekKey(g.getDatePlayed());
                    // A game in a week with no existing bucket gets a new bucket, which goes after
                    // all existing ones in the map's order.
                    if (!totals.containsKey(weekKey))
                        totals.put(weekKey, new WeekTotals());
                    WeekTotals dt = totals.get(weekKey);
                    dt.count++;
                    dt.totalSeconds += g.getSecondsPlayed();
                    dt.totalSpleemCount += g.getSpleemCount();
                    dt.gameCount++;
                }
            }
        }

        List<String> labels = new ArrayList<>();
        List<String> gamesPerDay = new ArrayList<>();
        List<String> gameLength = new ArrayList<>();
        List<String> spleemPerGame = new ArrayList<>();

        // Turns each bucket into one string per series in map order, so labels and all three
        // series stay index-aligned.
        for (Map.Entry<Integer, WeekTotals> e: totals.entrySet()) {
            labels.add(String.valueOf(e.getKey() % 100));
            WeekTotals dt = e.getValue();
            // Week count divided by 5, e.g. 8 games gives "1.6".
            gamesPerDay.add(String.valueOf(dt.count / 5f));
            // Average game length in minutes: 3 games totalling 540 s give 540 / 3 / 60 = 3.0. The
            // max(…, 1) makes an empty week give 0.0 rather than the NaN of a float 0/0.
            gameLength.add(String.valueOf((float)dt.totalSeconds / Math.max(dt.gameCount, 1) / 60));
            // Average spleem count per game, with the same empty-week guard, e.g. 12 over 4 games
            // gives 3.0.
            spleemPerGame.add(String.valueOf((float)dt.totalSpleemCount / Math.max(dt.gameCount, 1)));
        }
        // Series titles come from the application context's string resources, and the three data
        // sets are always added in this fixed order.
        Context context = PaxisApplication.getInstance();
        List<GameDataDataSetModel> dataSets = new ArrayList<>();
        dataSets.add(new GameDataDataSetModel(context.getString(R.string.reports_GameAGpD), gamesPerDay));
        dataSets.add(new GameDataDataSetModel(context.getString(R.string.reports_GameALoG), gameLength));
        dataSets.add(new GameDataDataSetModel(context.getString(R.string.reports_GameASpG), spleemPerGame));

        // The teacher name and class name go into the model together with the week labels and the
        // three series.
        return new GameDataModel(
                PaxisApplication.dataModel.getTeacher().getName(),
                classModel.getName(),
                labels, dataSets);

    }

    /**
     * Rebuilds and renders the report; the delayed post in onResume calls it.
     */
    private void refreshData() {
        GameDataModel gameData = buildGameData();
        showData(gameData);
    }

    /**
     * Applies a date chosen in the dialog. showDatePicker seeded calendar from the bound's current
     * date, so only year, month and day change and the earlier time of day is kept.
     */
    private void onDatePicked(Calendar calendar, DateBound bound, final DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Picking a start also moves the end to the last millisecond of that day plus 20 weeks,
        // capped at the end of today. Example: a start 200 days ago gives an end 60 days ago at
        // 23:59:59.999; a start 100 days ago gives an end of today.
        if (bound == DateBound.From) {
            startDate = calendar.getTime();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            calendar.add(Calendar.WEEK_OF_YEAR, 20);
            if (calendar.getTime().before(PaxisUtils.getEndOfToday()))
                endDate = calendar.getTime();
            else
                endDate = PaxisUtils.getEndOfToday();
        }
        else
            endDate = calendar.getTime();
        // Relabelling also copies the range into ReportsFragment2, so onResume restores it later.
        updateDateLabels();
        GameDataModel gameData = buildGameData();
        showData(gameData);
        // Sets ReportsFragment2.notifyPending, as setYearToDate and onItemSelected also do after
        // each change.
        ReportsFragment2.notifyPending = true;
    }

    /**
     * The framework needs this empty public constructor to re-create the fragment; callers use
     * newInstance.
     */
    public GameDataFragment() {
    }

    /**
     * Attaches an empty arguments Bundle.
     */
    public static GameDataFragment newInstance() {
        GameDataFragment fragment = new GameDataFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets the range to run from PaxisUtils.getWipeDate to the current moment, not to the end of
     * today, then relabels and redraws.
     */
    private void setYearToDate() {
        endDate = Calendar.getInstance().getTime();
        startDate = PaxisUtils.getWipeDate(PaxisApplication.stateModel);
        ReportsFragment2.notifyPending = true;
        updateDateLabels();
        GameDataModel gameData = buildGameData();
        showData(gameData);
    }

    /**
     * Opens a dialog seeded with the bound's current date. The start can fall between the wipe
     * date and the start of today. The end can fall between the current startDate and the end of
     * today, so the end cannot come before the start.
     */
    private void showDatePicker(DateBound bound) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(bound == DateBound.From ? startDate : endDate);
        DatePickerDialog.OnDateSetListener listener = (view, year, monthOfYear, dayOfMonth) ->
                onDatePicked(calendar, bound, view, year, monthOfYear, dayOfMonth);
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        if (bound == DateBound.From) {
            datePicker.getDatePicker().setMinDate(PaxisUtils.getWipeDate(PaxisApplication.stateModel).getTime());
            datePicker.getDatePicker().setMaxDate(PaxisUtils.getStartOfToday().getTime());
        } else {
            datePicker.getDatePicker().setMinDate(startDate.getTime());
            datePicker.getDatePicker().setMaxDate(PaxisUtils.getEndOfToday().getTime());
        }
        datePicker.show();
    }

    /**
     * Shows both dates in the device's date format. It stores startDate in
     * ReportsFragment2.sinceDate and endDate in ReportsFragment2.untilDate, and onResume reads
     * them back the same way round.
     */
    private void updateDateLabels() {
        startDateView.setText(DateFormat.getDateFormat(getActivity()).format(startDate));
        endDateView.setText(DateFormat.getDateFormat(getActivity()).format(endDate));
        ReportsFragment2.sinceDate = startDate;
        ReportsFragment2.untilDate = endDate;
    }

    /**
     * Binds the views. Every From/To label, text and icon, and the year-to-date button, routes to
     * onClick. The WebView gets JavaScript and DOM storage for the rendered template.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        startDateView = view.findViewById(R.id.tvDateFrom);
        startDateView.setOnClickListener(this);
        endDateView = view.findViewById(R.id.tvDateTo);
        endDateView.setOnClickListener(this);

        view.findViewById(R.id.labelDateFrom).setOnClickListener(this);
        view.findViewById(R.id.labelDateTo).setOnClickListener(this);
        view.findViewById(R.id.ivDateFrom).setOnClickListener(this);
        view.findViewById(R.id.ivDateTo).setOnClickListener(this);

        View btnYear2Date = view.findViewById(R.id.btnYear2Date);
        btnYear2Date.setOnClickListener(this);

        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The class starts as the one stored under CLASS_LAST_PLAYING_GAME. It then passes through
        // ReportsFragment2.resolveCurrentClass, and that result is used.
        String id = PreferenceStore.getString(getActivity(), "CLASS_LAST_PLAYING_GAME", "");
        classModel = PaxisApplication.dataModel.getClass(id);

        classModel = ReportsFragment2.resolveCurrentClass(getActivity(), classModel);

        // The spinner lists class names, and onItemSelected maps a position back with
        // getClass(int), so the name list and that index must share one order.
        classSpinner = view.findViewById(R.id.tvClassName);
        ArrayAdapter<String> classesAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                PaxisApplication.dataModel.getClassesNames().toArray(new String[0]));
        classesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classesAdapter);
        // The touch listener sets spinnerTouched, so onItemSelected can tell a user pick from the
        // setSelection call in onStart.
        classSpinner.setOnTouchListener(this);
        classSpinner.setOnItemSelectedListener(this);

    }

    /**
     * Keeps the context for reading assets in renderHtml.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The year-to-date button acts at once. The From and To controls each open the picker for
     * their bound. Any other id leaves bound null, and nothing happens.
     */
    @Override
    public void onClick(View view) {
        Log.d(LOG_TAG, "onClick " + getResources().getResourceEntryName(view.getId()));
        DateBound bound = null;
        switch (view.getId()) {
            case R.id.btnYear2Date:
                setYearToDate();
                return;
            case R.id.tvDateFrom:
            case R.id.ivDateFrom:
            case R.id.labelDateFrom:
                bound = DateBound.From;
                break;
            case R.id.tvDateTo:
            case R.id.ivDateTo:
            case R.id.labelDateTo:
                bound = DateBound.To;
                break;

        }
        if (bound == null)
            return;
        showDatePicker(bound);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reports_gamedata, container, false);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only react to selections made by the user touching the spinner
        if (!spinnerTouched)
            return;
        // Clearing the flag means the next programmatic selection is ignored again.
        spinnerTouched = false;

        // Saves the choice under the same preference key read in onActivityCreated, so the class
        // is restored next time.
        classModel = PaxisApplication.dataModel.getClass(position);
        PreferenceStore.putString(getActivity(), "CLASS_LAST_PLAYING_GAME", classModel.getGUID());
        GameDataModel gameData = buildGameData();
        showData(gameData);
        ReportsFragment2.notifyPending = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Seeds the range. The end is the end of today unless ReportsFragment2.untilDate is set. The
     * start is midnight 140 days before today unless sinceDate is set. The start is then clamped
     * to the wipe date.
     */
    @Override
    public void onResume() {
        super.onResume();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        endDate = (ReportsFragment2.untilDate == null ? cal.getTime() : ReportsFragment2.untilDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.WEEK_OF_YEAR, -20);
        startDate = (ReportsFragment2.sinceDate == null ? cal.getTime() : ReportsFragment2.sinceDate);
        Date gamesStartDate = PaxisUtils.getWipeDate(PaxisApplication.stateModel);
        startDate = startDate.before(gamesStartDate) ? gamesStartDate: startDate;
        updateDateLabels();

        // The redraw is posted 100 ms later on this thread's looper instead of running inside
        // onResume.
        new Handler().postDelayed(() -> refreshData(), 100);

    }

    /**
     * True from a touch on the spinner until the next selection callback.
     */
    private boolean spinnerTouched = false;

    @Override
    public void onStart() {
        super.onStart();
        ArrayAdapter<String> classesAdapter = (ArrayAdapter<String>)classSpinner.getAdapter();
        int spinnerPosition = classesAdapter.getPosition(this.classModel.getName());
        classSpinner.setSelection(spinnerPosition);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        spinnerTouched = true;
        return false;
    }


}
