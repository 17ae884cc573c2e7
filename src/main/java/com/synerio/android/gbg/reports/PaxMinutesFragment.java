/*
 * Shows a thermometer for one goal of the selected class in a WebView: play time gathered between
 * the goal's from and to dates, against its target. buildThermometer computes the figures for the
 * goal at currentIndex. showThermometer renders them into the paxThermometer.html asset and
 * updates the previous/next buttons. The navigation buttons, the class spinner and the goal
 * dialog's result all share currentIndex and goalCount; each moves or resets the index and
 * redraws. ThermometerWebViewClient catches page links to editThermometer.html and opens
 * GoalDialog for that goal instead of navigating.
 */
package com.synerio.android.gbg.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.GoalModel;
import com.synerio.android.gbg.Models.Reports.ThermometerModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.dialogs.GoalDialog;
import com.synerio.android.gbg.fragments.ReportsFragment2;
import com.synerio.gbg.teachers.R;
import com.google.gson.Gson;

import java.util.Calendar;

public class PaxMinutesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        View.OnTouchListener {
    private final static String LOG_TAG = PaxMinutesFragment.class.getSimpleName();

    private WebView webView;
    private Context context;
    private ClassModel classModel;
    private Spinner classSpinner;
    private Button addButton;
    private Button prevButton;
    private Button nextButton;
    /**
     * GUID read from preferences in onActivityCreated, set again when the spinner picks a class,
     * and passed to GoalDialog as the class.
     */
    private String selectedClassGuid;
    /**
     * Index of the shown goal. goalCount is the class's goal count as last read.
     */
    private int currentIndex = 0;
    private int goalCount = 0;

    private String renderHtml(String template, ThermometerModel thermometer) {
        String html = PaxisUtils.readAssetText(template, context);
        Gson serializer = new Gson();
        return html.replace("@@JsonData@@", serializer.toJson(thermometer));
    }

    /**
     * Also publishes the model through ReportsFragment2.thermometer, then matches the arrow
     * buttons to currentIndex.
     */
    private void showThermometer(ThermometerModel thermometer) {
        ReportsFragment2.thermometer = thermometer;
        String html = renderHtml("paxThermometer.html", thermometer);
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        updateNavigationButtons();
    }

    /**
     * An index past the class's goals yields a default ThermometerModel, so a class with no goals
     * still renders.
     */
    private ThermometerModel buildThermometer(int goalIndex) {
        ThermometerModel result = new ThermometerModel();
        if (classModel.getGoals().size() > goalIndex) {
            GoalModel goal = classModel.getGoal(goalIndex);
            int totalSeconds = 0;
            // Sums getPAXseconds over Game-type entries of this class played strictly inside the
            // goal's dates.
            for (GameModel g: PaxisApplication.gamesModel.getGames()){
                if (!g.getClassGUID().equals(classModel.getGUID()))
                    continue;
                if (g.getDatePlayed().after(goal.getDateFrom()) && g.getDatePlayed().before(goal.getDateTo())) {
                    if (g.getGameType() == GameModel.GameTypeEnum.Game)
                        totalSeconds += g.getPAXseconds();
                }
            }
            // Example: 5400 s against a goal of 120 gives Math.round(90.0) = 90 minutes and 540000
            // / 7200 = 75 percent. The percent is integer, truncates and can pass 100. max(…, 1)
            // turns a goal of 0 into a divisor of 60. The last two values are days from goal start
            // to now and from now to goal end.
            result = new ThermometerModel(PaxisApplication.dataModel.getTeacher().getName(),
                    classModel.getName(),
                    goal.getGUID(),
                    goal.getName(),
                    goal.getGoal(),
                    Math.round((float)totalSeconds / 60),
                    (totalSeconds * 100) / (Math.max(goal.getGoal(), 1) * 60),
                    PaxisUtils.daysBetween(goal.getDateFrom(), Calendar.getInstance().getTime()),
                    PaxisUtils.daysBetween(Calendar.getInstance().getTime(), goal.getDateTo()));
        }
        return result;
    }

    /**
     * Redraws the goal at currentIndex; the delayed post in onActivityCreated calls it.
     */
    private void refreshThermometer() {
        showThermometer(buildThermometer(currentIndex));
    }

    public PaxMinutesFragment() {
    }

    public static PaxMinutesFragment newInstance() {
        PaxMinutesFragment fragment = new PaxMinutesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Request code 38 ties the dialog's result to onActivityResult. guid is an existing goal's
     * GUID, or THERMOMETHER_NEW from the add button.
     */
    private void openGoalDialog(String guid) {
        GoalDialog dlg = GoalDialog.newInstance(selectedClassGuid, guid);
        dlg.setTargetFragment(this, 38);
        dlg.show(getFragmentManager(), "GoalDialogFragment");

    }

    /**
     * Hides Previous on the first goal and Next on the last. With no goals both are hidden, since
     * 0 >= -1.
     */
    private void updateNavigationButtons() {
        if (currentIndex == 0)
            prevButton.setVisibility(View.INVISIBLE);
        else
            prevButton.setVisibility(View.VISIBLE);
        if (currentIndex >= goalCount -1)
            nextButton.setVisibility(View.INVISIBLE);
        else
            nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The custom client lets the page's edit links open the native dialog.
        webView.setWebViewClient(new ThermometerWebViewClient());

        // The class starts as the one stored under CLASS_LAST_PLAYING_GAME and then passes through
        // ReportsFragment2.resolveCurrentClass. selectedClassGuid keeps the stored value.
        String id = selectedClassGuid = PreferenceStore.getString(getActivity(), "CLASS_LAST_PLAYING_GAME", "");
        classModel = PaxisApplication.dataModel.getClass(id);

        classModel = ReportsFragment2.resolveCurrentClass(getActivity(), classModel);

        // onItemSelected maps positions with getClass(int), so getClassesNames must list classes
        // in that same order.
        classSpinner = view.findViewById(R.id.tvClassName);
        ArrayAdapter<String> classesAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                PaxisApplication.dataModel.getClassesNames().toArray(new String[0]));
        classesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classesAdapter);
        classSpinner.setOnTouchListener(this);
        classSpinner.setOnItemSelectedListener(this);

        addButton = view.findViewById(R.id.btnAddThermometer);
        addButton.setOnClickListener(this);

        prevButton = view.findViewById(R.id.btnPrev);
        nextButton = view.findViewById(R.id.btnNext);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Start on the most recent goal
        goalCount = classModel.getGoals().size();
        // max keeps the index at 0 when the class has no goals.
        currentIndex = Math.max(goalCount -1, 0);

        // The first draw is posted 100 ms later on this thread's looper.
        new Handler().postDelayed(() -> refreshThermometer(), 100);

    }

    /**
     * When the goal dialog returns OK, the goal count is read again and the first goal is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 38) {
            if (resultCode == Activity.RESULT_OK) {
                goalCount = classModel.getGoals().size();
                currentIndex = 0;
                showThermometer(buildThermometer(currentIndex));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The add button opens the dialog for a new goal. Previous and Next move currentIndex by one,
     * clamped to 0 and goalCount, and redraw. Next is invisible on the last goal, so a click
     * cannot move past goalCount - 1.
     */
    @Override
    public void onClick(View view) {
        Log.d(LOG_TAG, "onClick " + getResources().getResourceEntryName(view.getId()));
        switch (view.getId()) {
            case R.id.btnAddThermometer:
                openGoalDialog("THERMOMETHER_NEW");
                break;
            case R.id.btnPrev:
                currentIndex = Math.max(currentIndex - 1, 0);
                showThermometer(buildThermometer(currentIndex));
                break;
            case R.id.btnNext:
                currentIndex = Math.min(currentIndex + 1, goalCount);
                showThermometer(buildThermometer(currentIndex));
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reports_paxminutes, container, false);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only react to selections made by the user touching the spinner
        if (!spinnerTouched)
            return;
        // Clearing the flag means the next programmatic selection is ignored again.
        spinnerTouched = false;

        // Saves the new class, counts its goals and shows its first goal.
        classModel = PaxisApplication.dataModel.getClass(position);
        selectedClassGuid = classModel.getGUID();
        PreferenceStore.putString(getActivity(), "CLASS_LAST_PLAYING_GAME", classModel.getGUID());
        goalCount = classModel.getGoals().size();
        currentIndex = 0;
        showThermometer(buildThermometer(currentIndex));
        ReportsFragment2.notifyPending = true;

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onStart() {
        // Selects the current class by name. The callback this may trigger is ignored unless the
        // spinner was touched.
        super.onStart();
        ArrayAdapter<String> classesAdapter = (ArrayAdapter<String>)classSpinner.getAdapter();
        int spinnerPosition = classesAdapter.getPosition(this.classModel.getName());
        classSpinner.setSelection(spinnerPosition);
    }

    /**
     * True from a touch on the spinner until the next selection callback.
     */
    private boolean spinnerTouched = false;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        spinnerTouched = true;
        return false;
    }

    /**
     * Intercepts navigation inside the thermometer page.
     */
    private class ThermometerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to the goal editor page open the goal dialog instead
            if (url.contains("editThermometer.html")) {
                // Takes everything after the first "GUID=" as the goal GUID. If the URL has no
                // "GUID=", indexOf gives -1 and the substring starts at index 4.
                String guid = url.substring(url.indexOf("GUID=") + 5);
                // THERMOMETHER_GLOBAL links are consumed without opening a dialog.
                if (guid.equals("THERMOMETHER_GLOBAL"))
                    return true;
                openGoalDialog(guid);
                return true;
            }
            // All other URLs fall through to the default WebViewClient behaviour.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
