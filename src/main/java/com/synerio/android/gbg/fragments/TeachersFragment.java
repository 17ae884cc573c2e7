/*
 * Lets a partner account see the teachers who granted it access, take over one of them, and edit
 * which teachers are granted. In Read mode the list shows granted teachers that match the search,
 * and a tap asks for confirmation and then loads that teacher's app data and games. The loaded
 * data replaces and persists the global models, clears local transactions, conversations and the
 * unread count, empties the back stack, and tells the host through RegisterListener. In Edit mode
 * the list shows all teachers, and ticks change grantedEmails, a working list of e-mails. Saving
 * sends that list to the server and on success reloads the teachers, which in turn loads their
 * visits. The host activity must implement RegisterListener and SelectionListener, and onAttach
 * enforces this; most state lives in PaxisApplication.partnerModel.
 */
package com.synerio.android.gbg.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.ConversationsModel;
import com.synerio.android.gbg.Models.ConversationsTemplatesModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.Models.StateModel;
import com.synerio.android.gbg.Models.TeacherGrantModel;
import com.synerio.android.gbg.Models.TeacherVisitsListModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.SelectionListener;
import com.synerio.android.gbg.adapters.TeacherAdapter;
import com.synerio.android.gbg.analytics.AppGuid;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.AppDataLoadCallback;
import com.synerio.android.gbg.callbacks.GamesCallback;
import com.synerio.android.gbg.callbacks.ShareCallback;
import com.synerio.android.gbg.callbacks.TeacherGrantsCallback;
import com.synerio.android.gbg.callbacks.TeacherVisitsCallback;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class TeachersFragment extends Fragment implements
        SearchView.OnQueryTextListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read shows granted teachers and lets the user take one over; Edit shows all teachers for
     * changing who is granted.
     */
    private enum TeacherListMode {
        Read, Edit
    }

    private static final String logTag = TeachersFragment.class
            .getSimpleName();
    /**
     * Visible only in Read mode when the partner has no granted teachers.
     */
    private TextView noTeachersText;
    private RecyclerView teacherList;
    private CheckBox allCheckBox;
    private TextView selectTeacherText;
    /**
     * E-mails currently ticked in Edit mode. The list is reset from partnerModel at startup, on
     * cancel, after a failed save and after teachers reload, and onCheckedChanged changes it in
     * place.
     */
    private List<String> grantedEmails;
    /**
     * Updated on every keystroke, and used to filter both the list and the check-all action.
     */
    private String searchQuery = "";
    /**
     * First set by setMode in onActivityCreated; onTeacherClick, refreshTeacherList and
     * onCreateOptionsMenu all branch on it.
     */
    private TeacherListMode mode;
    private ProgressBar progressBar;
    /**
     * Set in onAttach and cleared in onDetach, together with mainCallback.
     */
    private RegisterFragment.RegisterListener listener;
    private SelectionListener mainCallback;

    /**
     * Starts two separate requests at once, one for the app data and one for the games. Only the
     * app data callbacks hide the progress bar, which is shown once both requests have started.
     */
    private void impersonateTeacher(final TeacherGrantModel teacher) {
        ApiCalls.getAppData(getActivity(), teacher.geteMail(),
                teacher.getPassword(), AppGuid.getInstance().getGuid(),
                new AppDataLoadCallback() {

                    @Override
                    public void onLoadError(String message) {
                        // Each callback checks isAdded because the reply can arrive after the
                        // fragment has left its activity, when getActivity and getString can no
                        // longer be used.
                        if (TeachersFragment.this.isAdded()) {
                            Toast.makeText(getActivity(), message,
                                    Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onNoConnection() {
                        if (TeachersFragment.this.isAdded()) {
                            Toast.makeText(getActivity(),
                                    R.string.service_noConnection,
                                    Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (TeachersFragment.this.isAdded()) {
                            Toast.makeText(getActivity(),
                                    R.string.service_failure,
                                    Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onAppDataLoaded(PaxisDataModel dataModel,
                                                PaxisGamesModel gamesModel, ConversationsTemplatesModel conversationsTemplatesModel, StateModel stateModel) {
                        if (TeachersFragment.this.isAdded()) {
                            // The app data, games and state models are stored both in memory and
                            // on disk before the partner records the taken-over teacher, so the
                            // saved partner and models match.
                            PaxisApplication.dataModel = dataModel;
                            PaxisUtils.savePaxisData(getActivity(), dataModel);
                            PaxisApplication.gamesModel = gamesModel;
                            PaxisUtils.savePaxisGames(getActivity(), gamesModel);
                            ConversationStore.saveTemplates(getActivity(), conversationsTemplatesModel);
                            PaxisApplication.stateModel = stateModel;
                            PaxisUtils.savePaxisState(getActivity(), stateModel);
                            PaxisApplication.partnerModel
                                    .setTeacherImpersonating(teacher);
                            PaxisUtils.savePaxisPartner(getActivity(),
                                    PaxisApplication.partnerModel);
                            // Empties the back stack before the host is told the registration is
                            // done.
                            popBackStack();
                            listener.onRegistered();
                            // Local transactions, conversations and the unread count are reset so
                            // nothing from the previous account carries over to the teacher's
                            // data.
                            TransactionStore.getInstance().clear();
                            ConversationStore.saveConversations(getActivity(), new ConversationsModel());
                            PreferenceStore.putInteger(getActivity(), "UNREAD_COUNT", 0);

                            showProgress(false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            builder.setMessage(String.format(
                                    getString(R.string.teachers_message_granted_done),
                                    teacher.getName()));
                            builder.setPositiveButton(R.string.dialog_OK, null);
                            builder.create().show();
                            PaxisUtils.hideKeyboard(getActivity());
                        }
                    }
                });

        // This callback does not check isAdded; it only writes to PaxisApplication and saves
        // through the app's own context.
        ApiCalls.getAppDataGames(getActivity(), teacher.geteMail(), teacher.getPassword(), new GamesCallback() {
            @Override
            public void onGamesLoaded(List<GameModel> gameModels) {
                PaxisApplication.gameModels = gameModels;
                // The app's own context: the app data's reply may already have closed this screen.
                PaxisUtils.savePaxisGamesShared(PaxisApplication.getInstance(), new PaxisGamesModel(gameModels));
            }

            @Override
            public void onGamesError(String message) {

            }

            @Override
            public void onNoConnection() {

            }

            @Override
            public void onFailure() {

            }
        });

        showProgress(true);
    }

    /**
     * Takes the context as a parameter so the save in the callback does not depend on getActivity
     * later. Failures are only logged, and success stores the teachers' visits and purposes on the
     * partner.
     */
    private void loadTeachersForVisits(final Context context) {
        ApiCalls.getTeachersForVisits(context,
                PaxisApplication.partnerModel.getPartner().geteMail(),
                PaxisApplication.partnerModel.getPartner().getPassword(),
                new TeacherVisitsCallback() {
                    @Override
                    public void onVisitsError(String errorMessage) {
                        Log.d(logTag, "getTeachersForVisits onWrongPassword: " + errorMessage);
                    }

                    @Override
                    public void onNoConnection() {
                        Log.d(logTag, "getTeachersForVisits onNoConnectivity");

                    }

                    @Override
                    public void onFailure() {
                        Log.d(logTag, "getTeachersForVisits onFailure");

                    }

                    @Override
                    public void onVisitsLoaded(TeacherVisitsListModel teachersVisits, List<String> teachersPurposes) {
                        Log.d(logTag, "getTeachersForVisits onSuccess");
                        PaxisApplication.partnerModel.setTeachersVisits(teachersVisits);
                        PaxisApplication.partnerModel.setPurposes(teachersPurposes);
                        PaxisUtils.savePaxisPartner(context, PaxisApplication.partnerModel);
                    }
                });

    }

    /**
     * Confirming starts the takeover; No only closes the dialog.
     */
    private void confirmGrant(final TeacherGrantModel teacher) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(String.format(getString(R.string.teachers_message_granted),
                teacher.getName()));
        builder.setPositiveButton(R.string.dialog_Yes,
                (di, which) -> onGrantConfirmed(teacher, di, which));
        builder.setNegativeButton(R.string.dialog_No, null);
        builder.create().show();
    }

    /**
     * Pops up to and including the first entry, which clears the whole back stack; with no entries
     * it does nothing.
     */
    private void popBackStack() {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Starts the takeover load, records an analytics event, and posts SOCKET_DISCONNECT on the
     * app's EventBus.
     */
    private void onGrantConfirmed(final TeacherGrantModel teacher, DialogInterface di, int which) {
        impersonateTeacher(teacher);
        AnalyticsTracker.getInstance().sendEvent("Teacher", "Impersonate");
        EventBus.getInstance().postEvent("SOCKET_DISCONNECT");
    }

    /**
     * The adapter position indexes the same filteredTeachers list that refreshTeacherList gave the
     * adapter, so the two must come from one call. In Edit mode this method only logs the tap.
     */
    private void onTeacherClick(List<TeacherGrantModel> filteredTeachers, View v) {
        TeacherGrantModel teacher;
        switch (mode) {
            case Read:
                teacher = filteredTeachers.get(teacherList
                        .getChildAdapterPosition(v));
                Log.d(logTag, "onClick: Read " + teacher.getActualName());
                confirmGrant(teacher);
                break;
            case Edit:
                teacher = filteredTeachers.get(teacherList
                        .getChildAdapterPosition(v));
                Log.d(logTag, "onClick: Edit " + teacher.getActualName());
                break;
        }
    }

    public static TeachersFragment newInstance() {
        TeachersFragment fragment = new TeachersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * First tells the host TeacherChoice while no teacher is taken over (the name is empty) and
     * None otherwise; Edit then also sends ClassEdit. The name of the impersonated teacher must
     * not be null.
     */
    private void setMode(TeacherListMode mode) {
        Log.d(logTag, "setState " + mode.toString());

        this.mode = mode;
        mainCallback
                .onSelected(PaxisApplication.partnerModel
                        .getTeacherImpersonating()
                        .getName()
                        .length() > 0 ? MainActivity.ScreenMode.None : MainActivity.ScreenMode.TeacherChoice);
        switch (this.mode) {
            case Edit:
                mainCallback.onSelected(MainActivity.ScreenMode.ClassEdit);
                break;
            case Read:
                break;
        }
        // The check-all box appears only in Edit mode and the select prompt only in Read mode.
        allCheckBox
                .setVisibility(this.mode == TeacherListMode.Read ? View.GONE
                        : View.VISIBLE);
        selectTeacherText
                .setVisibility(this.mode == TeacherListMode.Read ? View.VISIBLE
                        : View.GONE);
        refreshTeacherList();
        // Rebuilding the options menu makes onCreateOptionsMenu inflate the menu for the new mode.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Sends the whole grantedEmails list for the partner. On success the teachers are reloaded
     * from the server; on any failure the working list goes back to the partner's saved grants.
     */
    private void saveGrantedTeachers() {

        ApiCalls.setPermissionGranted(getActivity(),
                PaxisApplication.partnerModel.getPartner().geteMail(),
                PaxisApplication.partnerModel.getPartner().getPassword(),
                grantedEmails, new ShareCallback() {
                    @Override
                    public void onShareSuccess(String message) {
                        Log.d(logTag, "setTeachersGranted onSuccess");
                        if (isAdded()) {
                            loadTeachers();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onShareError(String message) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), message,
                                    Toast.LENGTH_LONG).show();
                            grantedEmails = PaxisApplication.partnerModel
                                    .getGrantedEmails();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onNoConnection() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(),
                                    R.string.service_noConnection,
                                    Toast.LENGTH_LONG).show();
                            grantedEmails = PaxisApplication.partnerModel
                                    .getGrantedEmails();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(),
                                    R.string.service_failure,
                                    Toast.LENGTH_LONG).show();
                            grantedEmails = PaxisApplication.partnerModel
                                    .getGrantedEmails();
                            showProgress(false);
                        }
                    }
                });
        showProgress(true);
    }

    /**
     * Builds a new layout manager and adapter on every call: Read mode lists getGranted and Edit
     * mode lists getAllTeachers, both for the current query. The adapter gets grantedEmails and is
     * told whether to allow editing.
     */
    private void refreshTeacherList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        teacherList.setLayoutManager(linearLayoutManager);
        final List<TeacherGrantModel> filteredTeachers = mode == TeacherListMode.Read ? PaxisApplication.partnerModel
                .getGranted(searchQuery) : PaxisApplication.partnerModel
                .getAllTeachers(searchQuery);

        TeacherAdapter adapter = new TeacherAdapter(filteredTeachers, grantedEmails, mode == TeacherListMode.Edit, v -> onTeacherClick(filteredTeachers, v));
        teacherList.setAdapter(adapter);
        // Uses getGranted with an empty query rather than searchQuery, so typing a search does not
        // change whether the message shows.
        noTeachersText
                .setVisibility((mode == TeacherListMode.Read && PaxisApplication.partnerModel
                        .getGranted("").size() == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the help layer and its text; tapping the layer hides both again.
     */
    private void showHelpOverlay() {
        AnalyticsTracker.getInstance().sendEvent("Help", "Teachers");
        View layerView = getView();
        final View helpLayer = layerView.findViewById(R.id.helpLayer);
        final View helpText = layerView.findViewById(R.id.helpText);
        helpLayer.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        helpLayer.setOnClickListener(v -> {
            helpLayer.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        });
    }

    /**
     * Sets the visibility at once and fades the alpha over the system's short animation time; the
     * end listener sets the same visibility again once the fade is done.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(show ? View.VISIBLE
                                : View.GONE);
                    }
                });
    }

    /**
     * On success it stores the granted and not-granted lists on the partner and saves them, resets
     * grantedEmails from them, and redraws the list before fetching visits. Errors only show a
     * toast and hide the progress bar.
     */
    private void loadTeachers() {
        ApiCalls.getTeachers(
                getActivity(),
                PaxisApplication.partnerModel.getPartner().geteMail(),
                PaxisApplication.partnerModel.getPartner().getPassword(),
                new TeacherGrantsCallback() {

                    @Override
                    public void onGrantsLoaded(
                            List<TeacherGrantModel> grantedList,
                            List<TeacherGrantModel> notGrantedList) {
                        Log.d(logTag, "getTeachers onSuccess");
                        if (TeachersFragment.this.isAdded()) {
                            PaxisApplication.partnerModel
                                    .setGranted(grantedList);
                            PaxisApplication.partnerModel
                                    .setNotGranted(notGrantedList);
                            PaxisUtils
                                    .savePaxisPartner(getActivity(),
                                            PaxisApplication.partnerModel);
                            grantedEmails = PaxisApplication.partnerModel
                                    .getGrantedEmails();
                            showProgress(false);
                            refreshTeacherList();
                            loadTeachersForVisits(getActivity());
                        }
                    }

                    @Override
                    public void onGrantsError(String message) {
                        if (TeachersFragment.this.isAdded()) {
                            Toast.makeText(getActivity(), message,
                                    Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onNoConnection() {
                        if (TeachersFragment.this.isAdded()) {
                            Toast.makeText(getActivity(),
                                    R.string.service_noConnection,
                                    Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (TeachersFragment.this.isAdded()) {
                            Toast.makeText(getActivity(),
                                    R.string.service_failure,
                                    Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                });
        showProgress(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        noTeachersText = view.findViewById(R.id.tvNoTeachers);
        selectTeacherText = view.findViewById(R.id.tvSelectTeacher);
        allCheckBox = view.findViewById(R.id.cbAll);
        allCheckBox.setOnCheckedChangeListener(this);
        progressBar = view.findViewById(R.id.login_progress);
        teacherList = view.findViewById(R.id.teachers_recycler_view);

        // Must come before setMode, because setMode rebuilds the list and hands grantedEmails to
        // the adapter.
        grantedEmails = PaxisApplication.partnerModel.getGrantedEmails();
        setMode(TeacherListMode.Read);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Fails at once if the host lacks either interface, so later calls through listener and
        // mainCallback can rely on it.
        if (!(activity instanceof RegisterFragment.RegisterListener)) {
            throw new RuntimeException(activity.toString()
                    + " must implement RegisterListener");
        }
        this.listener = (RegisterFragment.RegisterListener) activity;

        if (!(activity instanceof SelectionListener)) {
            throw new RuntimeException(activity.toString()
                    + " must implement SelectionListener");
        }
        this.mainCallback = (SelectionListener) activity;
    }

    /**
     * Affects only teachers that match the current search. Removing before adding keeps each
     * e-mail in the list once: with [a, b] ticked and a query matching b and c, checking gives [a,
     * b, c] and unchecking gives [a].
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            grantedEmails.removeAll(PaxisApplication.partnerModel
                    .getAllEmails(searchQuery));
            grantedEmails.addAll(PaxisApplication.partnerModel.getAllEmails(searchQuery));
        } else {
            grantedEmails.removeAll(PaxisApplication.partnerModel
                    .getAllEmails(searchQuery));
        }
        refreshTeacherList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        inflater.inflate(R.menu.menu_help, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        // Adds the mode's own actions, such as edit in Read mode or save and cancel in Edit mode,
        // after the search and help items.
        switch (mode) {
            case Read:
                inflater.inflate(R.menu.class_read_mode, menu);
                break;
            case Edit:
                inflater.inflate(R.menu.class_edit_mode, menu);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teachers, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        this.listener = null;
        this.mainCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_cancel:
                // Drops unsaved ticks by taking the saved grants again before going back to Read
                // mode.
                this.grantedEmails = PaxisApplication.partnerModel
                        .getGrantedEmails();
                setMode(TeacherListMode.Read);
                return true;
            case R.id.action_edit:
                setMode(TeacherListMode.Edit);
                return true;
            case R.id.action_save:
                // The request is sent and the mode switches to Read right away, without waiting
                // for the reply; the analytics label is the number of e-mails ticked at that
                // moment.
                saveGrantedTeachers();
                setMode(TeacherListMode.Read);
                AnalyticsTracker.getInstance().sendEventWithLabel(
                        "Teacher", "Create List", String.valueOf(this.grantedEmails.size()));
                return true;
            case R.id.action_help:
                showHelpOverlay();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change in the search text rebuilds the list; returning false leaves the
        // SearchView's default handling in place.
        searchQuery = newText;
        refreshTeacherList();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, since the list already follows each keystroke.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a sync of pending transactions with no callback each time the screen resumes,
        // then records the screen view.
        DataSyncManager.getInstance().syncTransactions(null);
        AnalyticsTracker.getInstance().sendScreen("Teachers");
    }
}
