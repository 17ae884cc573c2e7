/*
 * Builds a week-by-week spleem-count report for one class over a date range and shows it in a
 * WebView. The range and class come from date pickers, the year-to-date button and the class
 * spinner, and each change rebuilds the report. buildReport groups matching games from
 * PaxisApplication.gameModels into per-week Totals and turns them into a SpleemCountModel.
 * loadReport caches that model in a ReportsFragment2 static field and fills an HTML asset with its
 * JSON. The ReportType argument from newInstance picks the count and asset. The range and class
 * are shared with sibling reports through ReportsFragment2 statics and a stored preference.
 */
package com.synerio.android.gbg.reports;

import android.annotation.SuppressLint;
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

import com.google.gson.Gson;
import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.Reports.SpleemCountBarModel;
import com.synerio.android.gbg.Models.Reports.SpleemCountDataSetModel;
import com.synerio.android.gbg.Models.Reports.SpleemCountModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.fragments.ReportsFragment2;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpleemCountFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {

    private static final String TAG = SpleemCountFragment.class.getSimpleName();

    /**
     * Tells onDatePicked and showDatePicker which end of the range a picker edits.
     */
    private enum DateField {
        From,
        To
    }

    /**
     * General reads getSpleemCount and spleemCount.html; Target reads getSpleemCountTarget and
     * spleemCountTarget.html.
     */
    public enum ReportType {
        General,
        Target
    }

    private TextView fromDateView, toDateView;
    /**
     * Set in onResume before the first build; buildReport, showDatePicker and updateDateLabels all
     * dereference them, so they must be non-null by then.
     */
    private Date fromDate, toDate;
    private Spinner classSpinner;
    /**
     * Captured in onAttach and used by buildHtml to read asset text.
     */
    private Context context;
    private ClassModel currentClass;
    private Handler handler;
    private WebView webView;
    @SuppressWarnings("FieldCanBeLocal")
    private ReportType reportType;

    /**
     * Set by onTouch so that onItemSelected acts only after a touch and ignores selections made in
     * code, such as setSelection in onStart.
     */
    private boolean classSelectionPending = false;

    // =====================================================================================
    // Process
    // =====================================================================================

    private String buildHtml(String assetPath, SpleemCountModel reportData) {
        // String.replace swaps every occurrence of the placeholder for the JSON of the whole
        // model, so the page script receives the full report.
        String content = PaxisUtils.readAssetText(assetPath, context);
        Gson gson = new Gson();
        content = content.replace("@@JsonData@@", gson.toJson(reportData));
        return content;
    }

    private void loadReport(SpleemCountModel reportData) {
        // The built model is kept in the ReportsFragment2 static field that matches the type, so
        // it stays reachable outside this fragment.
        if (reportType == ReportType.General)
            ReportsFragment2.spleemCount = reportData;
        else
            ReportsFragment2.spleemCountTarget = reportData;
        String assetName = "spleemCount.html";
        if (reportType != ReportType.General)
            assetName = "spleemCountTarget.html";
        String htmlContent = buildHtml(assetName, reportData);
        webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null);
    }

    private SpleemCountModel buildReport(@SuppressWarnings("SameParameterValue") ReportType reportType) {
        // Collect Data.
        Map<Integer, Totals> weekData = new LinkedHashMap<>();
        // Seeds one empty Totals per 7-day step from fromDate, so weeks with no games still appear
        // with zero values. The LinkedHashMap keeps insertion order, so labels run in date order.
        // For example, a 20-week range yields 20 keys before any game is counted. Keys tell year
        // and week (PaxisUtils.getWeekKey); labels the week.
        Calendar calendar = PaxisUtils.getWeekCalendar();
        Date curDate = fromDate;
        // The loop stops once curDate reaches toDate, so a step that lands exactly on toDate is
        // not seeded.
        while (curDate.before(toDate)) {
            calendar.setTime(curDate);
            int weekKey = PaxisUtils.getWeekKey(curDate);
            weekData.put(weekKey, new Totals());
            calendar.add(Calendar.DAY_OF_YEAR, 7);
            curDate = calendar.getTime();
        }
        for (GameModel gameModel : PaxisApplication.gameModels) {
            // Both date bounds are strict. Only Timer games of the current class count, and
            // Practice games are excluded.
            if (gameModel.getDatePlayed().after(fromDate) &&
                    gameModel.getDatePlayed().before(toDate) &&
                    gameModel.getGameType() == GameModel.GameTypeEnum.Timer &&
                    gameModel.getGameCondition() != GameModel.GameConditionEnum.Practice &&
                    currentClass.getGUID().equals(gameModel.getClassGUID())) {
                // A count of -1 marks a game without a recorded value; such a game is skipped
                // entirely, so its seconds do not inflate the per-hour rates.
                if ((reportType == ReportType.General && gameModel.getSpleemCount() != -1) ||
                    (reportType == ReportType.Target && gameModel.getSpleemCountTarget() != -1)) {
                    // The same key as the seeding loop's, so weeks line up with the seeded keys.
                    int weekKey = PaxisUtils.getWeekKey(gameModel.getDatePlayed());
                    // A week not seeded above is added now and goes to the end of the map, after
                    // the seeded weeks.
                    if (!weekData.containsKey(weekKey))
                        weekData.put(weekKey, new Totals());
                    Totals weekTotals = weekData.get(weekKey);
                    weekTotals.gameCount += 1;
                    weekTotals.secondsTotal += gameModel.getSecondsPlayed();
                    int spleem = (reportType == ReportType.General) ? gameModel.getSpleemCount() : gameModel.getSpleemCountTarget();
                    weekTotals.spleemTotal += spleem;
                    int studentCount = PaxisApplication.dataModel.getClass(gameModel.getClassGUID()).getMembersNumber();
                    // Divides by the class size, with a floor of 1 so an empty class cannot divide
                    // by zero; 30 spleem with 25 members adds 1.2.
                    weekTotals.spleemPerMember += (float)spleem / Math.max(studentCount, 1);
                    weekTotals.spleemGameCount += 1;
                    switch (gameModel.getGameCondition()) {
                        case Baseline:
                            weekTotals.baselineSpleem += spleem;
                            weekTotals.baselineSeconds += gameModel.getSecondsPlayed();
                            weekTotals.baselineGames += 1;
                            break;
                        case Kernels:
                            weekTotals.kernelsSpleem += spleem;
                            weekTotals.kernelsSeconds += gameModel.getSecondsPlayed();
                            weekTotals.kernelsGames += 1;
                            break;
                        case FullGame:
                            weekTotals.fullGameSpleem += spleem;
                            weekTotals.fullGameSeconds += gameModel.getSecondsPlayed();
                            weekTotals.fullGameGames += 1;
                            break;
                        case Practice:
                            weekTotals.practiceSpleem += spleem;
                            weekTotals.practiceSeconds += gameModel.getSecondsPlayed();
                            weekTotals.practiceGames += 1;
                            break;
                    }
                }
            }
        }
        List<String> weekLabels = new ArrayList<>();
        List<String> avgSpleemCount = new ArrayList<>();
        List<String> spleemCountPerHour = new ArrayList<>();
        List<String> spleemCountPerHourPerSpleeme = new ArrayList<>();
        float avgBaselineSpleemPerHour = 0;
        float avgKernalsSpleemPerHour = 0;
        float avgFullGameSpleemPerHour = 0;
        float avgPracticeSpleemPerHour = 0;
        int baselineWeekCount = 0;
        int kernalsWeekCount = 0;
        int fullGameWeekCount = 0;
        int practiceWeekCount = 0;
        for (Map.Entry<Integer, Totals> weekEntry : weekData.entrySet()) {
            weekLabels.add(String.valueOf(weekEntry.getKey() % 100));
            Totals totals = weekEntry.getValue();
            // The floor of 1 turns empty weeks into 0.0 rather than NaN; 12 spleem over 4 games
            // gives "3.0".
            avgSpleemCount.add(String.valueOf((float) totals.spleemTotal / Math.max(totals.spleemGameCount, 1)));
            // Scales to spleem per hour: 12 spleem in 1800 seconds gives 12*3600/1800 = 24.0.
            spleemCountPerHour.add(String.valueOf((float) (totals.spleemTotal * 60 * 60) / Math.max(totals.secondsTotal, 1)));
            spleemCountPerHourPerSpleeme.add(String.valueOf(totals.spleemPerMember * 60 * 60 / Math.max(totals.secondsTotal, 1)));
            // Per-condition rates divide as floats, as the weekly rate above does.
            avgBaselineSpleemPerHour += (float) (totals.baselineSpleem * 60 * 60) / Math.max(totals.baselineSeconds, 1);
            avgKernalsSpleemPerHour += (float) (totals.kernelsSpleem * 60 * 60) / Math.max(totals.kernelsSeconds, 1);
            avgFullGameSpleemPerHour += (float) (totals.fullGameSpleem * 60 * 60) / Math.max(totals.fullGameSeconds, 1);
            avgPracticeSpleemPerHour += (float) (totals.practiceSpleem * 60 * 60) / Math.max(totals.practiceSeconds, 1);
            // Counts only weeks that had games in each condition. Empty weeks still add 0 to the
            // sums above, so the later division averages over active weeks only.
            baselineWeekCount += (totals.baselineGames > 0) ? 1 : 0;
            kernalsWeekCount += (totals.kernelsGames > 0) ? 1 : 0;
            fullGameWeekCount += (totals.fullGameGames > 0) ? 1 : 0;
            practiceWeekCount += (totals.practiceGames > 0) ? 1 : 0;
        }
        // This local shadows the field and reads strings from the application instance.
        Context context = PaxisApplication.getInstance();

        List<SpleemCountDataSetModel> spleemCountDataSetModels = new ArrayList<>();
        spleemCountDataSetModels.add(new SpleemCountDataSetModel(
                context.getString(R.string.reports_SpleemASpG),
                avgSpleemCount));
        spleemCountDataSetModels.add(new SpleemCountDataSetModel(
                context.getString(R.string.reports_SpleemASpH),
                spleemCountPerHour));
        spleemCountDataSetModels.add(new SpleemCountDataSetModel(
                context.getString(R.string.reports_SpleemASpHpS),
                spleemCountPerHourPerSpleeme));
        // The four condition labels line up with the four per-hour averages passed after them, in
        // the same order.
        SpleemCountBarModel spleemCountBarModel = new SpleemCountBarModel(
            PaxisApplication.dataModel.getTeacher().getName(),
            currentClass.getName(),
            new ArrayList<String>() {{
                add(context.getString(R.string.gameConditionEnum_Baseline));
                add(context.getString(R.string.gameConditionEnum_Kernels));
                add(context.getString(R.string.gameConditionEnum_FullGame));
                add(context.getString(R.string.gameConditionEnum_Practice));
            }},
            String.valueOf(avgBaselineSpleemPerHour / Math.max(baselineWeekCount, 1)),
            String.valueOf(avgKernalsSpleemPerHour / Math.max(kernalsWeekCount, 1)),
            String.valueOf(avgFullGameSpleemPerHour / Math.max(fullGameWeekCount, 1)),
            String.valueOf(avgPracticeSpleemPerHour / Math.max(practiceWeekCount, 1)));

        return new SpleemCountModel(
                PaxisApplication.dataModel.getTeacher().getName(),
                currentClass.getName(),
                weekLabels,
                spleemCountDataSetModels,
                spleemCountBarModel);
    }

    /**
     * Written as a method so onResume can post it as a Runnable.
     */
    private void reloadReport() {
        loadReport(buildReport(reportType));
    }

    // =====================================================================================
    // Back End
    // =====================================================================================

    private class Totals {
        public int gameCount = 0;
        public int secondsTotal = 0;
        public int spleemTotal = 0;
        public int spleemGameCount = 0;
        public float spleemPerMember = 0;
        public int baselineSpleem = 0;
        public int kernelsSpleem = 0;
        public int fullGameSpleem = 0;
        public int practiceSpleem = 0;
        public int baselineSeconds = 0;
        public int kernelsSeconds = 0;
        public int fullGameSeconds = 0;
        public int practiceSeconds = 0;
        public int baselineGames = 0;
        public int kernelsGames = 0;
        public int fullGameGames = 0;
        public int practiceGames = 0;
    }

    // =====================================================================================
    // Date Picker
    // =====================================================================================

    private void onDatePicked(Calendar calendar, DateField dateField, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The calendar was seeded from the current date in showDatePicker, so only the day changes
        // and the previous time of day remains.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (dateField == DateField.From) {
            // Picking a start also moves the end to 23:59:59.999 twenty weeks later, capped at the
            // end of today. A start 10 weeks ago therefore ends today.
            fromDate = calendar.getTime();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            calendar.add(Calendar.WEEK_OF_YEAR, 20);
            toDate = calendar.getTime().before(PaxisUtils.getEndOfToday()) ?
                    calendar.getTime() :
                    PaxisUtils.getEndOfToday();
        } else {
            // A new end date keeps the time of day of the previous toDate.
            toDate = calendar.getTime();
        }
        updateDateLabels();
        loadReport(buildReport(reportType));
        // Set after the rebuild so sibling reports know the shared range changed.
        ReportsFragment2.notifyPending = true;
    }

    /**
     * onCreate reads the type back from SPLEEM_TYPE, so the fragment must be created through this
     * factory.
     */
    public static SpleemCountFragment newInstance(ReportType reportType)
    {
        SpleemCountFragment f = new SpleemCountFragment();
        Bundle args = new Bundle();
        args.putSerializable("SPLEEM_TYPE", reportType);
        f.setArguments(args);
        return f;
    }

    // =====================================================================================
    // GUI
    // =====================================================================================

    private void setYearToDate() {
        // The end is the current moment, not the end of today, and the start is the wipe date.
        toDate = Calendar.getInstance().getTime();
        fromDate = PaxisUtils.getWipeDate(PaxisApplication.stateModel);
        ReportsFragment2.notifyPending = true;
        updateDateLabels();
        loadReport(buildReport(reportType));
    }

    private void showDatePicker(DateField dateField) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateField == DateField.From ? fromDate : toDate);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                (view, year, monthOfYear, dayOfMonth) ->
                        onDatePicked(calendar, dateField,
                                view, year, monthOfYear, dayOfMonth),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // A start can range from the wipe date to the start of today. An end can range from the
        // current start to the end of today.
        if (dateField == DateField.From) {
            dialog.getDatePicker().setMinDate(PaxisUtils.getWipeDate(PaxisApplication.stateModel).getTime());
            dialog.getDatePicker().setMaxDate(PaxisUtils.getStartOfToday().getTime());
        } else {
            dialog.getDatePicker().setMinDate(fromDate.getTime());
            dialog.getDatePicker().setMaxDate(PaxisUtils.getEndOfToday().getTime());
        }
        dialog.show();
    }

    private void updateDateLabels() {
        fromDateView.setText(DateFormat.getDateFormat(getActivity()).format(fromDate));
        toDateView.setText(DateFormat.getDateFormat(getActivity()).format(toDate));
        // fromDate goes into sinceDate and toDate into untilDate. onResume reads them back with
        // the same pairing, so both places must change together.
        ReportsFragment2.sinceDate = fromDate;
        ReportsFragment2.untilDate = toDate;
    }

    // =====================================================================================
    // Overrides
    // =====================================================================================

    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Non-null here because onCreateView returned the inflated layout.
        View view = getView();

        fromDateView = view.findViewById(R.id.tvDateFrom);
        fromDateView.setOnClickListener(this);
        toDateView = view.findViewById(R.id.tvDateTo);
        toDateView.setOnClickListener(this);
        view.findViewById(R.id.labelDateFrom).setOnClickListener(this);
        view.findViewById(R.id.labelDateTo).setOnClickListener(this);
        view.findViewById(R.id.ivDateFrom).setOnClickListener(this);
        view.findViewById(R.id.ivDateTo).setOnClickListener(this);
        view.findViewById(R.id.btnYear2Date).setOnClickListener(this);

        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Starts from the class stored under CLASS_LAST_PLAYING_GAME, falling back to an empty id.
        // ReportsFragment2.resolveCurrentClass then settles the final choice.
        String classId = PreferenceStore.getString(getActivity(), "CLASS_LAST_PLAYING_GAME", "");
        currentClass = PaxisApplication.dataModel.getClass(classId);
        currentClass = ReportsFragment2.resolveCurrentClass(getActivity(), currentClass);

        classSpinner = view.findViewById(R.id.tvClassName);
        // Items follow getClassesNames order. onItemSelected maps a position back through
        // getClass(position), so the two orders must match.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, PaxisApplication.dataModel.getClassesNames().toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(adapter);

        classSpinner.setOnTouchListener(this);
        classSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));
        // This default is always overwritten by a case that reaches showDatePicker; the other
        // cases return first.
        DateField dateField = DateField.From;
        switch (v.getId()) {
            case R.id.tvDateFrom: case R.id.labelDateFrom: case R.id.ivDateFrom:
                dateField = DateField.From;
                break;
            case R.id.tvDateTo: case R.id.labelDateTo: case R.id.ivDateTo:
                dateField = DateField.To;
                break;
            case R.id.btnYear2Date:
                setYearToDate();
                return;
            default:
                return;
        }
        showDatePicker(dateField);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reportType = (ReportType)getArguments().getSerializable("SPLEEM_TYPE");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reports_spleemcount, container, false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The flag is cleared at once, so only the first selection after a touch rebuilds the
        // report.
        if (classSelectionPending) {
            classSelectionPending = false;
            currentClass = PaxisApplication.dataModel.getClass(position);
            // Saves the GUID so onActivityCreated and other reports pick the same class next time.
            PreferenceStore.putString(getActivity(), "CLASS_LAST_PLAYING_GAME", currentClass.getGUID());
            loadReport(buildReport(reportType));
            ReportsFragment2.notifyPending = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // By default the range is twenty weeks ending at 23:59:59.999 today. The shared
        // ReportsFragment2 dates win when present.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        toDate = (ReportsFragment2.untilDate == null) ?
                calendar.getTime() :
                ReportsFragment2.untilDate;

        // Reuses the same calendar after toDate has been read, giving midnight today minus twenty
        // weeks.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.WEEK_OF_YEAR, -20);
        fromDate = (ReportsFragment2.sinceDate == null) ?
                calendar.getTime() :
                ReportsFragment2.sinceDate;

        Date minDate = PaxisUtils.getWipeDate(PaxisApplication.stateModel);
        // Clamps the start so it never falls before the wipe date, even when it came from the
        // shared field.
        fromDate = fromDate.before(minDate) ? minDate : fromDate;
        updateDateLabels();

        handler = new Handler();
        // The rebuild runs later on this thread's looper, after onResume has returned and the
        // labels are set.
        handler.postDelayed(this::reloadReport, 100);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the current class in the spinner. The resulting selection does not rebuild because
        // no touch set the flag.
        classSpinner.setSelection(((ArrayAdapter<String>) classSpinner.getAdapter()).getPosition(currentClass.getName()));
    }

    // Marks the next spinner selection as user-initiated.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the spinner still opens normally.
        classSelectionPending = true;
        return false;
    }

}
