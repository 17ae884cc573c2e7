/*
 * Lets a teacher choose who receives a new conversation for one class (the whole class, chosen
 * students or chosen guardians) and then sends it. The class is looked up from the CLASS_GUID
 * argument. onStart and every search change rebuild two recycler lists from the class model,
 * taking each row's checked state from three selection lists that the click handlers keep in step.
 * The compose button may open a template screen, then the message screen, and that result drives
 * sendMessage. sendMessage uploads attached photos one at a time and then posts the conversation
 * with the collected URLs.
 */
package com.synerio.android.gbg.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.cloudinary.android.policy.TimeWindow;
import com.cloudinary.android.preprocess.BitmapEncoder;
import com.cloudinary.android.preprocess.ImagePreprocessChain;
import com.synerio.android.gbg.Activities.ConversationsTemplateActivity;
import com.synerio.android.gbg.Activities.SendMessageActivity;
import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GuardianModel;
import com.synerio.android.gbg.Models.StudentModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.Requests.Models.NewConversationRequestModel;
import com.synerio.android.gbg.ViewCallbacks;
import com.synerio.android.gbg.adapters.SelectableAdapter;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.VersionCallback;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The hosting context must implement ViewCallbacks, which onAttach checks. The fragment itself
 * listens to the search view's query text.
 */
public class NewConversationRecipientsFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    private static final String TAG = NewConversationRecipientsFragment.class.getSimpleName();

    /**
     * Lower-cased filter text from the search view. When it is empty, no filtering is done and
     * both lists show every row.
     */
    private String searchQuery = "";

    private RecyclerView studentsList;
    private RecyclerView guardiansList;
    private SelectableAdapter<String> studentAdapter;
    private SelectableAdapter<NewConversationRequestModel.GuardianMailCode> guardianAdapter;
    private ViewCallbacks listener;
    private ClassModel classModel;
    /**
     * Holds the class GUID while the whole class is the recipient and is cleared once a student or
     * guardian is picked. populateStudents checks the "all students" row exactly when this list is
     * non-empty.
     */
    private List<String> selectedGuids;
    /**
     * Codes of individually chosen students, kept free of duplicates because onStudentClicked
     * removes a code before re-adding it.
     */
    private ArrayList<String> selectedStudentCodes;
    /**
     * Chosen guardian/student pairs, matched on e-mail plus student code by containsGuardian and
     * removeGuardian rather than by equals. A guardian of two students can therefore be chosen
     * once per student.
     */
    private ArrayList<NewConversationRequestModel.GuardianMailCode> selectedGuardians;
    private String messageText;
    /**
     * Photos still waiting to upload; sendMessage consumes them from the front.
     */
    private ArrayList<String> photoPaths;
    /**
     * Upload result URLs, in upload order, because only one upload runs at a time.
     */
    private ArrayList<String> uploadedUrls;
    private ProgressBar progressBar;

    public NewConversationRecipientsFragment() {
    }

    /**
     * The GUID travels in the arguments bundle so onCreate can find the class again after the
     * fragment is recreated.
     */
    public static NewConversationRecipientsFragment newInstance(String classGuid) {
        NewConversationRecipientsFragment fragment = new NewConversationRecipientsFragment();
        Bundle args = new Bundle();
        args.putString("CLASS_GUID", classGuid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets the message state, then chooses the first screen. The template screen opens only when
     * exactly one student and no guardian is selected and that student code resolves in the class;
     * otherwise the message screen opens with an empty template. Request codes 4582 and 4583 must
     * match those tested in onActivityResult.
     */
    private void composeMessage() {
        messageText = "";
        StudentModel student = null;
        photoPaths = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        if (selectedStudentCodes.size() == 1 && selectedGuardians.size() == 0) {
            student = classModel.getStudentByCode(selectedStudentCodes.get(0));
        }
        if (student == null) {
            launchSendMessage("");
        } else {
            startActivityForResult(ConversationsTemplateActivity.newConversationsTemplateIntent(getActivity(), student.getName()), 4582);
        }
    }

    private void launchSendMessage(String template) {
        startActivityForResult(SendMessageActivity.newSendMessageIntent(getActivity(), template), 4583);
    }

    /**
     * Only RESULT_OK is handled, so cancelling either screen sends nothing. The template result
     * chains into the message screen. The message result stores the text and photo paths, clears
     * earlier upload URLs and starts the send chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4582) {
                launchSendMessage(data.getStringExtra("TEMPLATE"));
            } else if (requestCode == 4583) {
                messageText = data.getStringExtra("MESSAGE_TEXT");
                photoPaths = data.getStringArrayListExtra("MESSAGE_PHOTO_PATHS");
                uploadedUrls = new ArrayList<>();
                sendMessage();
                AnalyticsTracker.getInstance().sendEvent("Conversation", "Create");
            }
        }
    }

    /**
     * Works as a self-repeating chain. Each call with photos pending removes the first one and
     * uploads it, resized to fit within 600×600 and saved as JPEG at quality 70. onSuccess records
     * the URL and calls this method again. Once no photos remain, the conversation is posted. For
     * example, two photos give three calls, and the third posts with two URLs. Empty text shows a
     * toast and stops before any upload.
     */
    private void sendMessage() {
        if (messageText.length() == 0) {
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.sendMessage_enterText, Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (photoPaths.size() > 0) {
            String photo = photoPaths.remove(0);
            MediaManager.get().upload(photo)
                    .unsigned("YOUR_UPLOAD_PRESET")
                    .preprocess(ImagePreprocessChain.limitDimensionsChain(600, 600).saveWith(new BitmapEncoder(BitmapEncoder.Format.JPEG, 70)))
                    .constrain(TimeWindow.immediate())
                    .callback(new UploadCallback() {
                        @Override
                        public void onStart(String requestId) {
                            Log.d(TAG, "onStart: " + requestId);
                        }

                        @Override
                        public void onProgress(String requestId, long bytes, long totalBytes) {
                            Log.d(TAG, "onProgress: " + requestId + " " + bytes + "/" + totalBytes);
                        }

                        @Override
                        public void onSuccess(String requestId, Map resultData) {
                            Log.d(TAG, "onSuccess: " + requestId);
                            // The URL is read from the upload result's "secure_url" entry and cast
                            // to String.
                            uploadedUrls.add((String) resultData.get("secure_url"));
                            sendMessage();
                        }

                        @Override
                        public void onError(String requestId, ErrorInfo error) {
                            Log.d(TAG, "onError: " + requestId);
                            if (NewConversationRecipientsFragment.this.isAdded()) {
                                Toast.makeText(getActivity(), R.string.sendMessage_failure, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onReschedule(String requestId, ErrorInfo error) {
                            Log.d(TAG, "onReschedule: " + requestId);
                        }
                    })
                    .dispatch(PaxisApplication.getInstance());
        } else {
            // The API receives both the plain text and this version, which has a fixed footer
            // appended after four line breaks.
            String fullMessage = messageText + "\n\n\n\nFind out more about Tootle Notes at https://notes-info.example/home.";

            ApiCalls.newConversation(getActivity(),
                    PaxisApplication.dataModel.getTeacher().geteMail(),
                    PaxisApplication.dataModel.getTeacher().getPassword(),
                    messageText,
                    classModel.getName(),
                    selectedGuids,
                    selectedStudentCodes,
                    selectedGuardians,
                    fullMessage,
                    uploadedUrls,
                    new VersionCallback() {
                        // Success path: the progress bar is hidden and the fragment leaves the
                        // screen through a back press.
                        @Override
                        public void onVersionChecked() {
                            progressBar.setVisibility(View.GONE);
                            if (isAdded()) {
                                getActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onNoConnection() {
                            Log.d(TAG, "onNoConnectivity: ");
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.d(TAG, "onFailure: ");
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        // Reported as recipients having no guardian. The message names the student
                        // only in the same single-student, no-guardian case that composeMessage
                        // uses for templates.
                        @Override
                        public void onVersionError(int code, String message) {
                            Log.d(TAG, "onError: code " + code + " - message " + message);
                            if (isAdded()) {
                                String errorMessage = getString(R.string.sendMessage_noGuardianClass);
                                // Same test as composeMessage, so the student-specific text
                                // appears only for a lone selected student.
                                if (selectedStudentCodes.size() == 1 && selectedGuardians.size() == 0) {
                                    StudentModel student = classModel.getStudentByCode(selectedStudentCodes.get(0));
                                    if (student != null) {
                                        errorMessage = String.format(getString(R.string.sendMessage_noGuardianStudent), student.getName());
                                    }
                                }
                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        }

        // Runs after every call that goes past the empty-text check, including each repeated
        // upload step. The bar therefore stays visible through the whole chain until a callback
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ViewCallbacks) {
            listener = (ViewCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ViewCallbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no saved state, the whole class starts as the only recipient.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String guid = getArguments().getString("CLASS_GUID");
            classModel = PaxisApplication.dataModel.getClass(guid);
        }
        selectedGuids = new ArrayList<>();
        selectedGuids.add(classModel.getGUID());
        selectedStudentCodes = new ArrayList<>();
        selectedGuardians = new ArrayList<>();
        // Restores the selection saved in onSaveInstanceState, replacing the whole class and the
        // empty lists.
        if (savedInstanceState != null) {
            selectedGuids = savedInstanceState.getStringArrayList("TO_SEND_CLASSES");
            selectedStudentCodes = savedInstanceState.getStringArrayList("TO_SEND_STUDENTS_CODE");
            selectedGuardians = (ArrayList<NewConversationRequestModel.GuardianMailCode>) savedInstanceState.getSerializable("TO_SEND_GUARDIANS");
        }
        setHasOptionsMenu(true);
    }

    /**
     * Wires the search action view to this fragment, so typing reaches onQueryTextChange.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_help, menu);
        inflater.inflate(R.menu.menu_search, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_conversation_recipients, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_help) {
            showHelp();
            Log.d(TAG, "onOptionsItemSelected: Help");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds both adapters from scratch on every keystroke, so checked states are re-read from
     * the selection lists. Returning false leaves the search view's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText.toLowerCase();
        populateStudents();
        populateGuardians();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * selectedGuids is declared as a List, so it is copied into an ArrayList because
     * putStringArrayList takes an ArrayList.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("TO_SEND_CLASSES", new ArrayList<>(selectedGuids));
        outState.putStringArrayList("TO_SEND_STUDENTS_CODE", selectedStudentCodes);
        outState.putSerializable("TO_SEND_GUARDIANS", selectedGuardians);
    }

    /**
     * Lists are built here rather than in onViewCreated, so they are rebuilt each time the
     * fragment starts and reflect the current selection and query.
     */
    @Override
    public void onStart() {
        super.onStart();
        populateStudents();
        populateGuardians();
        AnalyticsTracker.getInstance().sendScreen("Conversation Recipients");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_indicator);
        studentsList = view.findViewById(R.id.rvStudents);
        guardiansList = view.findViewById(R.id.rvGuardians);
        View btnComplete = view.findViewById(R.id.button_compose);
        btnComplete.setOnClickListener(v -> onComposeClick(v));
    }

    private void onComposeClick(View view) {
        Log.d(TAG, "onViewCreated: Compose message");
        composeMessage();
    }

    /**
     * Adds one row per student/guardian pair, filtering on the guardian's name only. The student's
     * name is shown as the subtitle and the pair is the row's payload. A row is checked when
     * containsGuardian finds the pair among the selected guardians.
     */
    private void populateGuardians() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        guardiansList.setLayoutManager(llm);
        List<SelectableAdapter.SelectableItem<NewConversationRequestModel.GuardianMailCode>> items = new ArrayList<>();
        List<StudentModel> students = classModel.getStudents();
        for (StudentModel student : students) {
            List<GuardianModel> guardians = student.getGuardians();
            for (GuardianModel guardian : guardians) {
                if (searchQuery.length() == 0 || guardian.getName().toLowerCase().contains(searchQuery)) {
                    NewConversationRequestModel.GuardianMailCode item = new NewConversationRequestModel.GuardianMailCode(guardian.getEmail(), student.getCode());
                    items.add(new SelectableAdapter.SelectableItem<>(guardian.getName(), student.getName(), containsGuardian(selectedGuardians, item), item));
                }
            }
        }
        guardianAdapter = new SelectableAdapter<>(items, view -> onGuardianClicked(view));
        guardiansList.setAdapter(guardianAdapter);
    }

    /**
     * Any guardian click unchecks the "all students" row and empties selectedGuids, then toggles
     * the row. Removing before re-adding keeps at most one entry per pair. The final call restores
     * the whole class when the toggle left nothing selected.
     */
    private void onGuardianClicked(View view) {
        int position = guardiansList.getChildAdapterPosition(view);
        Log.d(TAG, "onClick: " + position);
        selectedGuids.clear();
        studentAdapter.setItemChecked(0, false);
        guardianAdapter.setItemChecked(position, !guardianAdapter.isItemChecked(position));
        NewConversationRequestModel.GuardianMailCode guardian = guardianAdapter.getItem(position);
        removeGuardian(selectedGuardians, guardian);
        if (guardianAdapter.isItemChecked(position)) {
            selectedGuardians.add(guardian);
        }

        selectWholeClassIfNoneSelected();
    }

    /**
     * Keeps the recipient set non-empty: with no student and no guardian chosen, the class GUID is
     * restored and row 0 is checked again.
     */
    private void selectWholeClassIfNoneSelected() {
        if (selectedStudentCodes.size() == 0 && selectedGuardians.size() == 0) {
            selectedGuids.clear();
            selectedGuids.add(classModel.getGUID());
            studentAdapter.setItemChecked(0, true);
        }
    }

    /**
     * Removes only the first matching pair. The break is required because continuing a for-each
     * after removing from an ArrayList throws ConcurrentModificationException.
     */
    private void removeGuardian(List<NewConversationRequestModel.GuardianMailCode> guardians, NewConversationRequestModel.GuardianMailCode toRemove) {
        for (NewConversationRequestModel.GuardianMailCode guardian : guardians) {
            if (guardian.getEmail().equals(toRemove.getEmail()) && guardian.getCode().equals(toRemove.getCode())) {
                guardians.remove(guardian);
                break;
            }
        }
    }

    private boolean containsGuardian(List<NewConversationRequestModel.GuardianMailCode> guardians, NewConversationRequestModel.GuardianMailCode toCheck) {
        for (NewConversationRequestModel.GuardianMailCode guardian : guardians) {
            if (guardian.getEmail().equals(toCheck.getEmail()) && guardian.getCode().equals(toCheck.getCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row 0 is always "all students", with an empty code as payload. Student rows follow, filtered
     * by the student's name, so when a query is active their positions no longer follow the class
     * order. Each row's payload is the student code and the class name is its subtitle.
     */
    private void populateStudents() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        studentsList.setLayoutManager(llm);
        List<SelectableAdapter.SelectableItem<String>> items = new ArrayList<>();
        items.add(new SelectableAdapter.SelectableItem<>(getString(R.string.conversation_allStudents), "", selectedGuids.size() > 0, ""));
        List<StudentModel> students = classModel.getStudents();
        for (StudentModel student : students) {
            if (searchQuery.length() == 0 || student.getName().toLowerCase().contains(searchQuery)) {
                items.add(new SelectableAdapter.SelectableItem<>(student.getName(), classModel.getName(), selectedStudentCodes.contains(student.getCode()), student.getCode()));
            }
        }
        studentAdapter = new SelectableAdapter<>(items, view -> onStudentClicked(view));
        studentsList.setAdapter(studentAdapter);
    }

    /**
     * Row 0 selects the whole class and unchecks every other student and guardian row. Any other
     * row looks up the student by the row's code. A student with no guardians only gets a toast
     * and is never selected. Otherwise the row toggles like a guardian row, and the whole class is
     * restored if nothing remains selected.
     */
    private void onStudentClicked(View view) {
        int position = studentsList.getChildAdapterPosition(view);
        Log.d(TAG, "onClick: " + position);
        if (position == 0) {
            selectedGuids.clear();
            selectedGuids.add(classModel.getGUID());
            selectedStudentCodes.clear();
            studentAdapter.setItemChecked(0, true);
            for (int i = 1; i < studentAdapter.getItemCount(); i++) {
                studentAdapter.setItemChecked(i, false);
            }
            selectedGuardians.clear();
            for (int i = 0; i < guardianAdapter.getItemCount(); i++) {
                guardianAdapter.setItemChecked(i, false);
            }
        } else {
            StudentModel student = classModel.getStudentByCode(studentAdapter.getItem(position));
            if (student.getGuardians().size() == 0) {
                Toast.makeText(getActivity(), String.format(getString(R.string.sendMessage_noGuardianStudent), student.getName()), Toast.LENGTH_LONG).show();
            } else {
                selectedGuids.clear();
                studentAdapter.setItemChecked(0, false);
                studentAdapter.setItemChecked(position, !studentAdapter.isItemChecked(position));
                selectedStudentCodes.remove(studentAdapter.getItem(position));
                if (studentAdapter.isItemChecked(position)) {
                    selectedStudentCodes.add(studentAdapter.getItem(position));
                }
                selectWholeClassIfNoneSelected();
            }
        }
    }

    /**
     * Shows the help overlay and its text; tapping the overlay hides both again.
     */
    private void showHelp() {
        AnalyticsTracker.getInstance().sendEvent("Help", "Conversation Recipients");
        View rootView = getView();
        final View helpLayer = rootView.findViewById(R.id.helpLayer);
        final View helpText = rootView.findViewById(R.id.help_text);
        helpLayer.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        helpLayer.setOnClickListener(view -> {
            helpLayer.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        });
    }
}
