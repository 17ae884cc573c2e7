/*
 * Shows one class for viewing and editing: its name, member count, grades, school, teams,
 * reminders and students, in a Read mode and an Edit mode switched from the options menu. onCreate
 * builds a working ClassModel, either from the stored class or fresh for the new-class sentinel,
 * and keeps a snapshot copy of it. onActivityCreated then binds the views and the three lists to
 * the working copy, and setState decides which controls respond and rebuilds the menu. Team and
 * reminder edits return from dialogs through onActivityResult, while student edits use an inline
 * dialog that also asks the server for a code. Save writes the copy into
 * PaxisApplication.dataModel, queues a transaction and starts a sync whose completion reloads the
 * class, Cancel restores the snapshot, and student codes are fetched as a PDF into the cache to be
 * shared or printed.
 */
package com.synerio.android.gbg.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.synerio.android.gbg.BroadcastReceivers.AlarmReceiver;
import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.AlarmModel;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GradeModel;
import com.synerio.android.gbg.Models.StudentModel;
import com.synerio.android.gbg.Models.TeacherShareModel;
import com.synerio.android.gbg.Models.TeamModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.Requests.Models.ShareClassResponseModel;
import com.synerio.android.gbg.SelectionListener;
import com.synerio.android.gbg.SyncStatus;
import com.synerio.android.gbg.adapters.AlarmAdapter;
import com.synerio.android.gbg.adapters.StudentAdapter;
import com.synerio.android.gbg.adapters.TeamAdapter;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.MessageErrorCallback;
import com.synerio.android.gbg.callbacks.ResponseCallback;
import com.synerio.android.gbg.callbacks.ShareClassCallback;
import com.synerio.android.gbg.callbacks.TeacherShareCallback;
import com.synerio.android.gbg.dialogs.AlarmDialog;
import com.synerio.android.gbg.dialogs.TeamDialog;
import com.synerio.gbg.teachers.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the screen itself, the fragment is the school spinner's listener, answers the host's
 * SyncStatus check, and receives DataSyncManager callbacks after a save. The host activity has to
 * implement SelectionListener, and onAttach throws if it does not.
 */
public class ClassFragment extends BaseFragment implements SyncStatus, AdapterView.OnItemSelectedListener, DataSyncManager.SyncListener {
    private static final String TAG = ClassFragment.class.getSimpleName();
    /**
     * True while the shown class has never been saved. It is set in onCreate from the sentinel
     * GUID and cleared after the first successful Save. It decides the starting mode, whether Save
     * queues an add or an update, whether Cancel leaves the screen, and what onSaveInstanceState
     * stores.
     */
    boolean isNewClass;
    private ProgressBar progressBar;
    private RecyclerView teamsRecycler;
    private TeamAdapter teamAdapter;
    private RecyclerView alarmsRecycler;
    private AlarmAdapter alarmAdapter;
    private RecyclerView studentsRecycler;
    private StudentAdapter studentAdapter;
    private TextInputEditText classNameInput, membersInput;
    private TextInputLayout classNameLayout, membersLayout, gradeLayout;
    private TextView gradeLevelView, teamsCountView, headerStudents, remindersHeader, teamsHeader, sharedByView, schoolName;
    private ImageButton addTeamButton, addReminderButton, addStudentButton, getCodesButton;
    private Spinner schoolSpinner;
    private SelectionListener mainCallback;
    /**
     * Working copy that every view and adapter is bound to. It is replaced on Cancel and in
     * onAppDataLoaded, and each replacement must be followed by the setup methods, because the
     * adapters hold the lists of the copy they were built on.
     */
    private ClassModel classModel;
    /**
     * Snapshot taken in onCreate and again after each Save; Cancel builds a new working copy from
     * it.
     */
    private ClassModel savedClass;
    /**
     * GUID used to reload the class from the data model after a sync; for a new class it is taken
     * from the freshly built model.
     */
    private String classGuid;
    /**
     * Null until setState first runs at the end of onActivityCreated. Swipe callbacks, click
     * handlers and the options menu read it at the moment they fire.
     */
    private ClassMode state;
    /**
     * Starts true only for a new class. The first switch to Edit for an unshared class clears the
     * error indicators and resets the flag, so that clearing happens once.
     */
    boolean showErrors;

    public ClassFragment() {
    }

    /**
     * Takes either a stored class's GUID or the literal CLASS_GUID_NEW, which onCreate treats as a
     * request to build a new class.
     */
    public static ClassFragment newInstance(String classGuid) {
        ClassFragment fragment = new ClassFragment();
        Bundle args = new Bundle();
        args.putString("CLASS_GUID", classGuid);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Binds a new TeamAdapter over the working copy's team list and adds swipe-right-to-delete. It
     * runs again whenever classModel is replaced or a swipe is cancelled, so each call builds a
     * fresh adapter on whatever list classModel holds at that moment.
     */
    private void setupTeams() {
        RecyclerView.LayoutManager teamsLayoutManager = new LinearLayoutManager(getActivity());
        teamsRecycler.setLayoutManager(teamsLayoutManager);
        teamAdapter = new TeamAdapter(classModel.getTeams(),
                view -> onTeamClicked(view));
        teamsRecycler.setAdapter(teamAdapter);
        // Only right swipes and no drags. The callback reaches teamAdapter and classModel through
        // the fragment's fields, so the one helper attached on the first call keeps acting on
        // whichever adapter and model are current.
        ItemTouchHelper.SimpleCallback swipeHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false; // true if moved, false otherwise
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is taken before the dialog opens. The row stays swiped out of view
                // until OK removes it or Cancel rebuilds the list.
                final int swipedItem = viewHolder.getAdapterPosition();

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.classRemoveTeam_Title);
                alert.setMessage(String.format(getString(R.string.classRemoveTeam_Message), classModel.getTeam(swipedItem).getName()));
                alert.setPositiveButton(R.string.dialog_OK, (dialog, whichButton) -> {
                    // Removal goes through the adapter, and the count label is refreshed right
                    // after, so it shows the new total against the limit of 9.
                    teamAdapter.removeTeam(swipedItem);
                    updateTeamCount();
                    AnalyticsTracker.getInstance().sendEvent("Team", "Delete");
                });

                alert.setNegativeButton(R.string.dialog_Cancel, (dialog, whichButton) -> {
                    // Building a new adapter rebinds every row, which puts the swiped row back in
                    // place.
                    setupTeams();
                });

                // The dialog can only end through OK or Cancel. A back press would otherwise leave
                // the row swiped away with nothing removed.
                alert.setCancelable(false);
                alert.create().show();
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // Evaluated on each swipe, so switching modes takes effect without reattaching the
                // helper.
                return state == ClassMode.Edit && super.isItemViewSwipeEnabled();
            }
        };

        // One helper per list: the rebuilds after a cancelled swipe, a Cancel or a reload keep the first.
        if (teamsRecycler.getItemDecorationCount() == 0) {
            ItemTouchHelper swipeHelper = new ItemTouchHelper(swipeHelperCallback);
            swipeHelper.attachToRecyclerView(teamsRecycler);
        }
    }

    /**
     * Fills the team label with the current count and a maximum of 9, the same limit
     * onAddTeamClicked enforces; with three teams the R.string.teams text gets 3 and 9.
     */
    private void updateTeamCount() {
        teamsCountView.setText(String.format(getString(R.string.teams), classModel.getTeams().size(), 9));
    }

    /**
     * Same pattern as setupTeams, for reminders. This adapter also reports each switch toggle to
     * onAlarmToggled with the row's position.
     */
    private void setupAlarms() {
        RecyclerView.LayoutManager alarmLayoutManager = new LinearLayoutManager(getActivity());
        alarmsRecycler.setLayoutManager(alarmLayoutManager);
        alarmAdapter = new AlarmAdapter(classModel.getAlarms(), getActivity(),
                view -> onAlarmClicked(view),
                (position, isChecked) -> onAlarmToggled(position, isChecked));
        alarmsRecycler.setAdapter(alarmAdapter);
        ItemTouchHelper.SimpleCallback swipeHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false; // true if moved, false otherwise
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                final int swipedItem = viewHolder.getAdapterPosition();

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.classRemoveAlarm_Title);
                alert.setMessage(R.string.classRemoveAlarm_Message);
                alert.setPositiveButton(R.string.dialog_OK, (dialog, whichButton) -> {
                    // The OS alarms for this reminder are cancelled first, while
                    // classModel.getAlarm(swipedItem) still returns it; after removeAlarm that
                    // position would point at another reminder or at none.
                    AlarmReceiver.cancelWeekdayAlarms(getActivity(), classModel.getAlarm(swipedItem));
                    alarmAdapter.removeAlarm(swipedItem);
                    AnalyticsTracker.getInstance().sendEvent("Reminder", "Delete");
                });

                alert.setNegativeButton(R.string.dialog_Cancel, (dialog, whichButton) -> {
                    // Rebuilding the list restores the swiped reminder row.
                    setupAlarms();
                });

                alert.setCancelable(false);
                alert.create().show();
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return state == ClassMode.Edit && super.isItemViewSwipeEnabled();
            }
        };

        // One helper per list: the rebuilds after a cancelled swipe, a Cancel or a reload keep the first.
        if (alarmsRecycler.getItemDecorationCount() == 0) {
            ItemTouchHelper swipeHelper = new ItemTouchHelper(swipeHelperCallback);
            swipeHelper.attachToRecyclerView(alarmsRecycler);
        }
    }

    /**
     * Same pattern for students, with row taps going to onStudentClicked.
     */
    private void setupStudents() {
        RecyclerView.LayoutManager studentsLayoutManager = new LinearLayoutManager(getActivity());
        studentsRecycler.setLayoutManager(studentsLayoutManager);
        studentAdapter = new StudentAdapter(classModel.getStudents(),
                view -> onStudentClicked(view));
        studentsRecycler.setAdapter(studentAdapter);
        ItemTouchHelper.SimpleCallback swipeHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false; // true if moved, false otherwise
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                final int swipedItem = viewHolder.getAdapterPosition();

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.classRemoveStudent_Title);
                alert.setMessage(String.format(getString(R.string.classRemoveStudent_Message), classModel.getStudent(swipedItem).getName()));
                alert.setPositiveButton(R.string.dialog_OK, (dialog, whichButton) -> {
                    // Only the local list changes here; the server hears about it when Save queues
                    // and syncs the class.
                    studentAdapter.removeStudent(swipedItem);
                    AnalyticsTracker.getInstance().sendEvent("Student", "Delete");
                });

                alert.setNegativeButton(R.string.dialog_Cancel, (dialog, whichButton) -> {
                    // Rebuilding the list restores the swiped student row.
                    setupStudents();
                });

                alert.setCancelable(false);
                alert.create().show();
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // A shared class keeps its students locked in Edit mode too.
                return state == ClassMode.Edit && !classModel.isShared() && super.isItemViewSwipeEnabled();
            }
        };

        // One helper per list: the rebuilds after a cancelled swipe, a Cancel or a reload keep the first.
        if (studentsRecycler.getItemDecorationCount() == 0) {
            ItemTouchHelper swipeHelper = new ItemTouchHelper(swipeHelperCallback);
            swipeHelper.attachToRecyclerView(studentsRecycler);
        }
    }

    /**
     * Copies the working model into the form. A member count of 0 is shown as an empty field,
     * which validateMembers then reports as missing.
     */
    private void populateFields() {
        updateTeamCount();
        classNameInput.setText(classModel.getName());
        membersInput.setText(classModel.getMembersNumber() > 0 ? String.valueOf(classModel.getMembersNumber()) : "");
        gradeLevelView.setText(classModel.getGradesText(getActivity()));
        // Selecting the stored school's index lets the spinner listener, onItemSelected, write
        // that school's ID back into the model.
        schoolSpinner.setSelection(PaxisApplication.dataModel.getTeacher().getSchoolIndex(classModel.getSchoolID()));
        // Falls back to the no-school text when the spinner has no selected item.
        schoolName.setText(schoolSpinner.getSelectedItem() != null ? schoolSpinner.getSelectedItem().toString() : getString(R.string.class_noSchoolSelected));
    }

    /**
     * Shows or clears the name error; an empty field is the only failing case. It runs on every
     * keystroke through InputWatcher and also from validateAll.
     */
    private boolean validateName() {
        boolean valid = true;

        if (classNameInput.getText().length() <= 0) {
            classNameLayout.setError(getString(R.string.class_ProvideName));
            classNameLayout.setErrorEnabled(true);
            valid = false;
        } else {
            classNameLayout.setError(null);
            classNameLayout.setErrorEnabled(false);
        }

        return valid;
    }

    /**
     * Uses &= instead of && so all three checks always run and each field shows its own state;
     * with an empty name and a valid grade list, the grade and member indicators are still
     * refreshed.
     */
    private boolean validateAll() {
        boolean valid = true;

        valid &= validateName();
        valid &= validateGrades();
        valid &= validateMembers();

        return valid;
    }

    /**
     * Only checks that something was typed. Whether it parses as a number is left to Save.
     */
    private boolean validateMembers() {
        boolean valid = true;

        if (membersInput.getText().length() <= 0) {
            membersLayout.setError(getString(R.string.class_ProvideMembersNumber));
            membersLayout.setErrorEnabled(true);
            valid = false;
        } else {
            membersLayout.setError(null);
            membersLayout.setErrorEnabled(false);
        }

        return valid;
    }

    /**
     * Reads the grades from the model rather than from a text field, because the grade view is
     * filled from the picker.
     */
    private boolean validateGrades() {
        boolean valid = true;

        if (classModel.getGrades().size() <= 0) {
            gradeLayout.setError(getString(R.string.class_ProvideGrade));
            gradeLayout.setErrorEnabled(true);
            valid = false;
        } else {
            gradeLayout.setError(null);
            gradeLayout.setErrorEnabled(false);
        }

        return valid;
    }

    /**
     * Puts every control into its Read baseline first, then turns on what Edit allows, so either
     * mode can be reached from any previous one. It needs the student and reminder adapters to
     * exist, which is why onActivityCreated calls it last.
     */
    private void setState(ClassMode targetState) {
        Log.d(TAG, "setState " + targetState.toString());

        state = targetState;

        classNameLayout.setHintEnabled(false);
        addTeamButton.setVisibility(View.INVISIBLE);
        addReminderButton.setVisibility(View.INVISIBLE);
        addStudentButton.setVisibility(View.INVISIBLE);
        // The codes button is offered only when there are students whose codes can be fetched.
        getCodesButton.setVisibility(classModel.getStudents().size() == 0 ? ImageButton.GONE : ImageButton.VISIBLE);
        gradeLevelView.setClickable(false);
        remindersHeader.setVisibility(TextView.GONE);
        teamsHeader.setVisibility(TextView.GONE);
        headerStudents.setVisibility(TextView.GONE);
        PaxisUtils.setViewEnabled(classNameInput, false);
        PaxisUtils.setViewEnabled(membersInput, false);
        schoolSpinner.setVisibility(Spinner.GONE);
        schoolName.setVisibility(TextView.VISIBLE);

        switch (targetState) {
            case Edit:
                // A shared class in Edit keeps its name, members, grades, school and students
                // locked; only teams and reminders can be added or changed.
                if (!classModel.isShared()) {
                    classNameLayout.setHintEnabled(true);
                    addStudentButton.setVisibility(ImageButton.VISIBLE);
                    remindersHeader.setVisibility(TextView.VISIBLE);
                    teamsHeader.setVisibility(TextView.VISIBLE);
                    headerStudents.setVisibility(TextView.VISIBLE);
                    gradeLevelView.setClickable(true);
                    PaxisUtils.setViewEnabled(classNameInput, true);
                    PaxisUtils.setViewEnabled(membersInput, true);
                    schoolSpinner.setVisibility(Spinner.VISIBLE);
                    schoolName.setVisibility(TextView.GONE);

                    // The host is told about edit mode only for an unshared class.
                    mainCallback.onSelected(MainActivity.ScreenMode.ClassEdit);

                    if (showErrors) {
                        showErrors = false;
                        classNameLayout.setErrorEnabled(false);
                        gradeLayout.setErrorEnabled(false);
                        membersLayout.setErrorEnabled(false);
                    }
                }

                addTeamButton.setVisibility(ImageButton.VISIBLE);
                // Codes are hidden in Edit and shown in Read, where tapping a student fetches that
                // student's code.
                studentAdapter.setCodeHidden(true);
                addReminderButton.setVisibility(ImageButton.VISIBLE);
                // Overrides the baseline, so in Edit the codes button keeps its space but is not
                // shown.
                getCodesButton.setVisibility(ImageButton.INVISIBLE);
                break;

            case Read:
                mainCallback.onSelected(MainActivity.ScreenMode.None);
                studentAdapter.setCodeHidden(false);
                break;
        }

        AlarmAdapter adapter = (AlarmAdapter) alarmsRecycler.getAdapter();
        // Reminder switches respond only in Edit.
        adapter.setEnabled(state == ClassMode.Edit);

        // rebuild the options menu
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Request code 88 is what onActivityResult matches to read the edited team back from the
     * dialog.
     */
    private void showTeamDialog(TeamModel team, final boolean isNew) {
        TeamDialog teamDialog = TeamDialog.newInstance(classModel.getTeams(), team, isNew);
        teamDialog.setTargetFragment(ClassFragment.this, 88);
        teamDialog.show(getFragmentManager(), "dialogTeam");
    }

    /**
     * Request code 77 selects the reminder branch in onActivityResult.
     */
    private void showAlarmDialog(ClassModel classModel, AlarmModel alarm, final boolean isNew) {
        AlarmDialog alarmDialog = AlarmDialog.newInstance(classModel, alarm, isNew);
        alarmDialog.setTargetFragment(ClassFragment.this, 77);
        alarmDialog.show(getFragmentManager(), "dialogAlarm");
    }

    /**
     * When editing, the student passed in is the object already in classModel's list, so its names
     * change in place as soon as OK is tapped. Every reply to the code request, including no
     * connection and failure, records the student, but only a successful reply sets a new code.
     */
    private void showStudentDialog(StudentModel student, final boolean isNew) {
        View studentPanel = getActivity().getLayoutInflater().inflate(R.layout.dialog_student, null);

        final EditText firstName = studentPanel.findViewById(R.id.studentFirstName);
        firstName.setText(isNew ? "" : student.getFirstName());
        final EditText lastName = studentPanel.findViewById(R.id.studentLastName);
        lastName.setText(isNew ? "" : student.getLastName());

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.studentsAdd_Title);
        alert.setView(studentPanel);
        alert.setPositiveButton(R.string.dialog_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                student.setFirstName(firstName.getText().toString());
                student.setLastName(lastName.getText().toString());

                showProgress(true);

                // Requests a code with the teacher's stored email and password from
                // PaxisApplication.dataModel.
                ApiCalls.generateStudentCode(getActivity(),
                        PaxisApplication.dataModel.getTeacher().geteMail(),
                        PaxisApplication.dataModel.getTeacher().getPassword(),
                        new MessageErrorCallback() {

                            private void recordSave() {
                                // A true result from updateOrAddStudent is logged as an edit and
                                // false as a create, the same convention used for teams, reminders
                                // and classes.
                                if (classModel.updateOrAddStudent(student))
                                    AnalyticsTracker.getInstance().sendEvent("Student", "Edit");
                                else
                                    AnalyticsTracker.getInstance().sendEvent("Student", "Create");

                                // Refreshes the student list so a new or renamed student shows at
                                // once.
                                studentsRecycler.getAdapter().notifyDataSetChanged();
                            }

                            @Override
                            public void onNoConnection() {
                                Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                                recordSave();
                                showProgress(false);
                            }

                            @Override
                            public void onCodeGenerated(String code) {
                                // The new code from the server is stored as the student's code.
                                student.setCode(code);
                                recordSave();
                                showProgress(false);
                            }

                            @Override
                            public void onFailure() {
                                recordSave();
                                showProgress(false);
                            }
                        });
            }
        });

        alert.setNegativeButton(R.string.dialog_Cancel, null);
        alert.create().show();
    }

    /**
     * Requests a report for the given student codes. When it arrives it is saved as codes.pdf in
     * the cache and the user is offered share or print, both of which read that same cached file.
     * Each callback checks isAdded, so a reply that arrives after the fragment was removed does
     * nothing.
     */
    private void showCodes(List<String> studentIds) {
        showProgress(true);

        ApiCalls.getCodes(getActivity(),
                PaxisApplication.dataModel.getTeacher().geteMail(),
                PaxisApplication.dataModel.getTeacher().getPassword(),
                classModel.getName(),
                studentIds,
                new ResponseCallback() {
                    @Override
                    public void onResponse(okhttp3.ResponseBody report) {
                        if (isAdded()) {
                            // Saved under the fixed name codes.pdf, which shareCodes and
                            // printCodes resolve in the same cache directory.
                            PaxisUtils.saveStreamToCache(getActivity(), report, "codes.pdf");
                            showProgress(false);

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.class_CodeSharePrint);
                            builder.setNeutralButton(R.string.dialog_Cancel, null);
                            builder.setNegativeButton(R.string.dialog_Share, (dialog, id) -> shareCodes());
                            builder.setPositiveButton(R.string.dialog_Print, (dialog, id) -> printCodes());

                            builder.create().show();
                        }
                    }

                    @Override
                    public void onNoConnection() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }
                });
    }

    /**
     * Shares the cached codes.pdf through the FileProvider authority "com.synerio.gbg.teachers".
     * That authority has to match the one declared for the provider.
     */
    private void shareCodes() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.class_shareMail_Subject));

        // Resolves the cache directory where showCodes saved the report.
        File folder = new File(getActivity().getCacheDir(), "");
        File shareFile = new File(folder, "codes.pdf");

        Uri codesUri = FileProvider.getUriForFile(getActivity(),
                "com.synerio.gbg.teachers",
                shareFile);

        shareIntent.putExtra(Intent.EXTRA_STREAM, codesUri);
        // The read grant lets the app chosen in the chooser open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().grantUriPermission("com.android.email", codesUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share Codes"));
    }

    /**
     * Hands the cached PDF to the print framework unchanged: onLayout describes it as one
     * document, and onWrite copies the file into the descriptor the framework supplies.
     */
    private void printCodes() {
        PrintDocumentAdapter pda = new PrintDocumentAdapter() {
            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback
                    callback) {
                InputStream in = null;
                OutputStream out = null;

                try {
                    in = new FileInputStream(new File(getActivity().getCacheDir(), "codes.pdf"));
                    out = new FileOutputStream(destination.getFileDescriptor());

                    // Copies in 1 KB chunks. read returns -1 at the end of the file, which ends
                    // the loop, so a 2500-byte file is read as 1024, 1024 and 452 bytes.
                    byte[] buf = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = in.read(buf)) > 0) {
                        out.write(buf, 0, bytesRead);
                    }

                    // Only reached when the whole file has been copied; an exception reports a
                    // failed write instead.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                } catch (Exception e) {
                    // Any failure, including a missing cached file, is reported to the framework
                    // with the exception's message.
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    // A stream that could not be opened stays null.
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback
                    callback, Bundle metadata) {
                // A cancelled layout is reported as such, and no document info is built.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                        .Builder("codes.pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
                // Passing true tells the framework the content changed, so it asks for onWrite.
                callback.onLayoutFinished(builder.build(), true);
            }
        };

        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        // Only the media size is suggested; the print dialog can still change it.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE)
                .build();

        printManager.print(getActivity().getString(R.string.app_name) + " Codes", pda, attributes);
    }

    /**
     * Edits a copy of the model's grades, so ticking and unticking boxes changes nothing until OK
     * passes the copy to onGradesChosen; Cancel simply drops the copy.
     */
    private void showGradePicker() {
        final List<GradeModel> grades = new ArrayList<>(classModel.getGrades());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.classSelectGrade_Title);
        builder.setMultiChoiceItems(
                GradeModel.getAllStrings(getActivity()),
                GradeModel.getSelected(classModel.getGrades()),
                (dialog, which, isChecked) -> {
                    // The item index is used as the enum ordinal, so the labels from getAllStrings
                    // and the flags from getSelected must follow the order of GradeModel.values().
                    GradeModel grade = GradeModel.values()[which];
                    if (isChecked) {
                        grades.add(grade);
                    } else {
                        grades.remove(grade);
                    }
                }
        );

        // Add the buttons
        builder.setPositiveButton(R.string.dialog_OK, (dialog, id) -> onGradesChosen(grades, dialog, id));
        builder.setNegativeButton(R.string.dialog_Cancel, null);

        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Blocks a tenth team: with 9 teams already present, a toast is shown instead of the dialog.
     */
    private void onAddTeamClicked(View view) {
        if (classModel.getTeams().size() >= 9) {
            Toast.makeText(getActivity(), R.string.classTeamLimit, Toast.LENGTH_LONG).show();
        } else {
            showTeamDialog(new TeamModel(), true);
        }
    }

    private void onAddAlarmClicked(View view) {
        // Opens the dialog with a blank reminder flagged as new; its result comes back through
        // onActivityResult.
        showAlarmDialog(classModel, new AlarmModel(), true);
    }

    private void onAddStudentClicked(View view) {
        // Opens the inline dialog with a blank student, which is added to the class once the code
        // request returns.
        showStudentDialog(new StudentModel(), true);
    }

    /**
     * Collects every student's code and requests a single report for the whole class.
     */
    private void onGetCodesClicked(View view) {
        List<String> ids = new ArrayList<>();

        for (StudentModel student : classModel.getStudents()) {
            ids.add(student.getCode());
        }

        showCodes(ids);

        AnalyticsTracker.getInstance().sendEvent("Class", "Get Codes");
    }

    private void onGradeClicked(View view) {
        showGradePicker();
    }

    /**
     * Stores the chosen grades, refreshes the label, and clears or shows the grade error.
     */
    private void onGradesChosen(List<GradeModel> grades, DialogInterface dialog, int id) {
        classModel.setGrades(grades);
        gradeLevelView.setText(classModel.getGradesText(getActivity()));
        validateGrades();
    }

    /**
     * Taps are ignored in Read; the tapped row's adapter position picks the reminder to edit.
     */
    private void onAlarmClicked(View view) {
        if (state == ClassMode.Edit) {
            showAlarmDialog(classModel, classModel.getAlarm(alarmsRecycler.getChildAdapterPosition(view)), false);
        }
    }

    /**
     * The enabled flag is stored on the model at once. The list refresh and rescheduling are
     * skipped while the RecyclerView is computing a layout, because RecyclerView does not accept
     * notifyDataSetChanged at that time.
     */
    private void onAlarmToggled(int position, boolean isChecked) {
        classModel.getAlarm(position).setEnabled(isChecked);

        if (!alarmsRecycler.isComputingLayout()) {
            alarmsRecycler.getAdapter().notifyDataSetChanged();
            AlarmReceiver.rescheduleAlarms(getActivity(), classModel.getAlarms(), classModel.getName());
        }
    }

    /**
     * Three outcomes: in Edit for an unshared class the student is edited, in Read that one
     * student's code is fetched, and in Edit for a shared class the tap does nothing.
     */
    private void onStudentClicked(View view) {
        if (state == ClassMode.Edit && !classModel.isShared()) {
            showStudentDialog(classModel.getStudent(studentsRecycler.getChildAdapterPosition(view)), false);
        } else if (state == ClassMode.Read) {
            List<String> ids = new ArrayList<>();

            ids.add(classModel.getStudent(studentsRecycler.getChildAdapterPosition(view)).getCode());
            showCodes(ids);

            AnalyticsTracker.getInstance().sendEvent("Student", "Get Code");
        }
    }

    /**
     * Team rows open the dialog only in Edit.
     */
    private void onTeamClicked(View view) {
        if (state == ClassMode.Edit) {
            showTeamDialog(classModel.getTeam(teamsRecycler.getChildAdapterPosition(view)), false);
        }
    }

    /**
     * Loads the teachers at the class's school together with their current share flags, shows them
     * as a checklist, and on OK passes the final choices to shareWithTeachers.
     */
    private void shareClass() {
        showProgress(true);

        // sync transactions first
        DataSyncManager.getInstance().syncTransactions(null);

        ApiCalls.getTeachersSameSchool(getActivity(),
                PaxisApplication.dataModel.getTeacher().geteMail(),
                PaxisApplication.dataModel.getTeacher().getPassword(),
                classModel.getSchoolID(),
                classModel.getGUID(),
                new TeacherShareCallback() {
                    @Override
                    public void onNoConnection() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onTeacherSharesLoaded(final List<TeacherShareModel> teachers) {
                        // Like the other replies, one that comes after the screen was left is dropped.
                        if (!isAdded()) return;
                        // The flags start from the server's values, so teachers who already have
                        // the class appear ticked.
                        boolean[] shared = new boolean[teachers.size()];
                        List<String> listItems = new ArrayList<>();

                        for (int i = 0; i < teachers.size(); i++) {
                            listItems.add(teachers.get(i).getName());
                            shared[i] = teachers.get(i).isShared();
                        }

                        final CharSequence[] sequences = listItems.toArray(new String[0]);

                        // create text view as title so we can give padding on both sides
                        TextView titleView = new TextView(getActivity());
                        titleView.setText(R.string.classes_ShareTitle);
                        float scale = getResources().getDisplayMetrics().density;
                        // Converts 16 dp to pixels with rounding; at density 1.3 that is 20.8 +
                        // 0.5 = 21.3, which the cast turns into 21.
                        int native_pad = (int) (16.0f * scale + 0.5f);
                        titleView.setPadding(native_pad, native_pad, native_pad, 0);

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setCustomTitle(titleView);
                        alert.setMultiChoiceItems(sequences, shared, (dialog, which, isChecked) -> {
                            Log.d(TAG, "setMultiChoiceItems -> which " + which + " - isChecked " + isChecked);
                            // Each checkbox change is written onto its TeacherShareModel, so the
                            // list handed to shareWithTeachers holds the final choices.
                            teachers.get(which).setShared(isChecked);
                        });

                        alert.setPositiveButton(R.string.dialog_OK, (dialog, id) -> {
                            Log.d(TAG, "setPositiveButton -> id " + id);
                            shareWithTeachers(teachers);
                        });

                        alert.setNegativeButton(R.string.dialog_Cancel, null);
                        alert.create().show();

                        // The spinner is hidden only once the checklist is already on screen.
                        showProgress(false);
                    }
                });
    }

    /**
     * Shown when a new class is created in onCreate, filled with the month name and day of the
     * wipe date from the state model; it can only be dismissed with OK.
     */
    private void showWipeDateAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(String.format(getString(R.string.classAlertNorthSouth), PaxisApplication.stateModel.getWipeDateMonthAsString(), PaxisApplication.stateModel.getWipeDateDay()));
        alert.setPositiveButton(R.string.dialog_OK, (dialog, whichButton) -> {
        });
        Dialog dialog = alert.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sends the emails of every ticked teacher in one request. With nothing ticked the list is
     * empty and is still sent.
     */
    private void shareWithTeachers(final List<TeacherShareModel> teachers) {
        List<String> teacherEmails = new ArrayList<>();

        for (int i = 0; i < teachers.size(); i++) {
            if (teachers.get(i).isShared()) {
                teacherEmails.add(teachers.get(i).getEmail());
            }
        }

        showProgress(true);

        ApiCalls.shareClass(getActivity(),
                PaxisApplication.dataModel.getTeacher().geteMail(),
                PaxisApplication.dataModel.getTeacher().getPassword(),
                classModel.getGUID(),
                teacherEmails,
                new ShareClassCallback() {
                    @Override
                    public void onNoConnection() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onClassShared(ShareClassResponseModel response) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.class_ShareSuccess, Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }
                });
    }

    /**
     * Sets the requested visibility at once and again when the alpha animation ends, so the bar
     * ends in the requested state after the fade.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // fade the progress spinner in or out
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);

        // Get the views
        View mainView = getView();
        progressBar = mainView.findViewById(R.id.progress);
        teamsRecycler = mainView.findViewById(R.id.teams_recycler_view);
        alarmsRecycler = mainView.findViewById(R.id.alarms_recycler_view);
        studentsRecycler = mainView.findViewById(R.id.students_recycler_view);

        addTeamButton = mainView.findViewById(R.id.addTeam);
        addTeamButton.setOnClickListener(view -> onAddTeamClicked(view));

        addReminderButton = mainView.findViewById(R.id.addReminder);
        addReminderButton.setOnClickListener(view -> onAddAlarmClicked(view));

        addStudentButton = mainView.findViewById(R.id.addStudent);
        addStudentButton.setOnClickListener(view -> onAddStudentClicked(view));

        getCodesButton = mainView.findViewById(R.id.getCodes);
        getCodesButton.setOnClickListener(view -> onGetCodesClicked(view));

        classNameInput = mainView.findViewById(R.id.className);
        // Each text field gets its own watcher, so errors update while the user types.
        classNameInput.addTextChangedListener(new InputWatcher(classNameInput));
        classNameLayout = mainView.findViewById(R.id.tilClassName);

        membersInput = mainView.findViewById(R.id.classMembersNumber);
        membersInput.addTextChangedListener(new InputWatcher(membersInput));
        membersLayout = mainView.findViewById(R.id.tilClassMembersNumber);

        gradeLevelView = mainView.findViewById(R.id.classGradeLevel);
        gradeLevelView.setOnClickListener(view -> onGradeClicked(view));
        gradeLayout = mainView.findViewById(R.id.tilClassGradeLevel);

        teamsCountView = mainView.findViewById(R.id.tvTeams);
        teamsHeader = mainView.findViewById(R.id.headerTeam);

        remindersHeader = mainView.findViewById(R.id.headerReminder);
        headerStudents = mainView.findViewById(R.id.headerStudents);

        schoolName = mainView.findViewById(R.id.tSchool);
        schoolSpinner = mainView.findViewById(R.id.sSchool);
        ArrayAdapter<String> schoolAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, PaxisApplication.dataModel.getTeacher().getSchoolsStrings());
        schoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        schoolSpinner.setAdapter(schoolAdapter);
        schoolSpinner.setOnItemSelectedListener(this);

        sharedByView = mainView.findViewById(R.id.tvSharedBy);
        // The shared-by line appears only for a class that was shared with this teacher.
        sharedByView.setVisibility(classModel.isShared() ? TextView.VISIBLE : TextView.GONE);
        sharedByView.setText(String.format(getString(R.string.class_SharedBy), classModel.getSharedBy()));

        // Populate fields with the class
        populateFields();
        setupTeams();
        setupAlarms();
        setupStudents();
        setState(isNewClass ? ClassMode.Edit : ClassMode.Read);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 88:
                if (resultCode == Activity.RESULT_OK) {
                    Gson gson = new Gson();
                    // The team arrives as a new object parsed from the extra, and the result of
                    // updateOrAddTeam tells an edit from a create.
                    TeamModel team = gson.fromJson(data.getStringExtra("TEAM_MODEL"), TeamModel.class);

                    if (classModel.updateOrAddTeam(team))
                        AnalyticsTracker.getInstance().sendEvent("Team", "Edit");
                    else
                        AnalyticsTracker.getInstance().sendEvent("Team", "Create");

                    // update team number
                    updateTeamCount();
                    // reload dataset
                    teamsRecycler.getAdapter().notifyDataSetChanged();
                }
                break;
            case 77:
                if (resultCode == Activity.RESULT_OK) {
                    Gson gson = new Gson();
                    AlarmModel alarm = gson.fromJson(data.getStringExtra("ALARM_MODEL"), AlarmModel.class);

                    if (classModel.updateOrAddAlarm(alarm))
                        AnalyticsTracker.getInstance().sendEvent("Reminder", "Edit");
                    else
                        AnalyticsTracker.getInstance().sendEvent("Reminder", "Create");

                    // reload dataset
                    alarmsRecycler.getAdapter().notifyDataSetChanged();

                    // Reminders are rescheduled from the whole list right after each change,
                    // before any Save, so the OS alarms follow the working copy.
                    AlarmReceiver.rescheduleAlarms(getActivity(), classModel.getAlarms(), classModel.getName());
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof SelectionListener) {
            // Kept until onDetach, where it is set back to null.
            mainCallback = (SelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SelectionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();

        if (savedInstanceState != null)
            args = savedInstanceState;

        classGuid = args.getString("CLASS_GUID");

        if (classGuid.equals("CLASS_GUID_NEW")) {
            classModel = new ClassModel();
            classModel.setTeams(new ArrayList<>());
            classGuid = classModel.getGUID();
            // The wipe-date alert appears only for a new class.
            showWipeDateAlert();
            isNewClass = true;
        } else {
            classModel = new ClassModel(PaxisApplication.dataModel.getClass(classGuid));
            isNewClass = false;
        }

        // New classes start with showErrors set, so their first switch to Edit clears any error
        // indicators.
        showErrors = isNewClass;
        // This snapshot is what Cancel restores until the next Save replaces it.
        savedClass = new ClassModel(classModel);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        switch (state) {
            case Read:
                if (!classModel.isShared()) {
                    inflater.inflate(R.menu.menu_share, menu);
                }

                inflater.inflate(R.menu.class_read_mode, menu);
                break;

            case Edit:
                inflater.inflate(R.menu.class_edit_mode, menu);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainCallback = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        classModel.setSchoolID(PaxisApplication.dataModel.getTeacher().getSchools().get(position).getSchoolID());
        schoolName.setText(schoolSpinner.getSelectedItem().toString());
    }

    @Override
    public boolean isSynced() {
        if (state == ClassMode.Edit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.editState_Message);
            builder.setPositiveButton(R.string.dialog_OK, null);

            builder.create().show();

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (isAdded()) {
            DataSyncManager.getInstance().syncAppData(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_edit:
                // switch edit mode
                setState(ClassMode.Edit);
                return true;

            case R.id.action_cancel:
                // reset class model to saved class and switch readonly mode
                setState(ClassMode.Read);

                // A new copy is taken again, so the snapshot itself stays untouched for the next
                // Cancel.
                classModel = new ClassModel(savedClass);

                // Rebuilds the form and all three lists on the restored copy. Reminders are
                // rescheduled because toggles and dialog edits already rescheduled them from the
                // edited copy. Validation runs again so the error indicators match the restored
                // values.
                populateFields();
                setupTeams();
                setupAlarms();
                setupStudents();
                AlarmReceiver.rescheduleAlarms(getActivity(), classModel.getAlarms(), classModel.getName());
                PaxisUtils.hideKeyboard(getActivity());
                validateAll();

                // if a new class was created, go back
                if (isNewClass) {
                    // A class that was never saved has nothing to return to, so the screen is
                    // left.
                    getActivity().onBackPressed();
                }
                return true;

            case R.id.action_save:
                // Nothing is saved unless all fields pass, and the error indicators set by
                // validateAll then show what is missing.
                if (validateAll()) {
                    setState(ClassMode.Read);
                    classModel.setName(classNameInput.getText().toString());

                    try {
                        // Input "12" stores 12. Text that does not parse as an int is only logged,
                        // so the model keeps its previous member count.
                        classModel.setMembersNumber(Integer.parseInt(membersInput.getText().toString()));
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }

                    // Writes the working copy into the app's data model; a true result is logged
                    // as an edit of an existing class.
                    if (PaxisApplication.dataModel.updateOrAddClass(classModel))
                        AnalyticsTracker.getInstance().sendEvent("Class", "Edit");
                    else
                        AnalyticsTracker.getInstance().sendEvent("Class", "Create");

                    // Queues a create or an update for the server depending on whether the class
                    // was new.
                    if (isNewClass)
                        TransactionStore.getInstance().addClass(classModel);
                    else
                        TransactionStore.getInstance().updateClass(classModel);
                    // The saved class is what a later Cancel restores, and it is no longer new.
                    savedClass = new ClassModel(classModel);
                    isNewClass = false;

                    PaxisUtils.hideKeyboard(getActivity());
                    // Stores the app data locally before the sync starts.
                    PaxisUtils.flushPaxisData(getActivity());
                    // When syncing finishes, onSyncComplete reloads app data, and onAppDataLoaded
                    // then rebuilds the lists from the stored class.
                    DataSyncManager.getInstance().syncTransactions(this);
                }
                return true;

            case R.id.action_share:
                // Sharing is reachable only from the Read menu for classes that are not shared
                // with this teacher.
                shareClass();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // Refreshes the team list each time the screen comes back.
        super.onResume();

        // refresh the team list
        teamsRecycler.getAdapter().notifyDataSetChanged();

        AnalyticsTracker.getInstance().sendScreen("Class");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A new class that was never saved is not in the data model, so it is restored as new again.
        outState.putString("CLASS_GUID", isNewClass ? "CLASS_GUID_NEW" : classGuid);
    }

    @Override
    public void onSyncComplete() {
        DataSyncManager.getInstance().syncAppData(this);
    }

    @Override
    public void onAppDataLoaded() {
        // Replaces the working copy with the stored class. Any unsaved edits are lost, and the
        // lists are rebuilt on the new copy.
        if (isAdded()) {
            // Loads the class again by classGuid, which is the stored class's GUID or the one
            // adopted for a new class.
            classModel = new ClassModel(PaxisApplication.dataModel.getClass(classGuid));
            setupTeams();
            setupAlarms();
            setupStudents();
        }
    }

    /**
     * The two screen modes: Read shows codes and the share action, while Edit opens the fields
     * that the class's shared status allows.
     */
    private enum ClassMode {
        Edit,
        Read
    }

    /**
     * Re-validates the watched field on every text change, choosing the check by the view's ID;
     * onActivityCreated attaches one instance to the name field and one to the member-count field.
     */
    private class InputWatcher implements TextWatcher {
        private EditText input;

        InputWatcher(EditText view) {
            input = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (input.getId()) {
                case R.id.className:
                    validateName();
                    break;
                case R.id.classMembersNumber:
                    validateMembers();
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
