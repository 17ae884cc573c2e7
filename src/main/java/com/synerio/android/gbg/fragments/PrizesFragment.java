/*
 * Lists prizes filtered by tags and switches between a read mode and an edit mode, where the
 * adapter is given the blacklist and favorite lists to work on. A multi-choice dialog edits
 * selectedTags. Confirming it updates the summary label and the prizes field, then rebuilds the
 * list. refreshPrizeList copies the teacher's stored blacklist and favorite list into working
 * lists passed to the adapter. Save writes those working lists back to the data model and
 * TransactionStore, while Cancel only rebuilds the list from the stored lists. setMode drives
 * every mode change and reloads the list and the menu, and isSynced reports false with an alert
 * while edit mode is active.
 */
package com.synerio.android.gbg.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.PrizeModel;
import com.synerio.android.gbg.Models.TagModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.SyncStatus;
import com.synerio.android.gbg.adapters.PrizeAdapter;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PrizesFragment.PrizesFragmentListener} interface
 * to handle interaction events.
 * Use the {@link PrizesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrizesFragment extends BaseFragment implements SyncStatus, View.OnClickListener {
    // Interface
    public interface PrizesFragmentListener {
        /**
         * Called when the add item in the options menu is tapped.
         */
        void onAddRequested();
    }

    // Tag string, for logging
    private static final String TAG = PrizesFragment.class.getSimpleName();

    // Member variables
    private RecyclerView prizesRecycler;
    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    private PrizesFragmentListener listener;
    private PrizesMode mode;
    private TextView tagsLabel;
    /**
     * Tag IDs chosen in the filter dialog, plus the marker TAG_FAVORITES. An empty list means no
     * filter, which the dialog shows as its first item checked.
     */
    private ArrayList<String> selectedTags;
    /**
     * Filtered result recomputed by updateFilterSummary and read only to decide whether to warn
     * that no prizes matched.
     */
    private ArrayList<PrizeModel> prizes;
    /**
     * Working copies that refreshPrizeList fills from the data model and that Save writes back.
     */
    private List<String> blackList;
    private List<String> favoriteList;

    // Instantiation

    public static PrizesFragment newInstance() {
        // Initialize new PrizesFragment instance
        PrizesFragment fragment = new PrizesFragment();
        // An empty arguments bundle; nothing is read from it.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    // Initialization

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prizes, container, false);

        // Set up views
        prizesRecycler = view.findViewById(R.id.prizes_recycler_view);
        tagsLabel = view.findViewById(R.id.tvTags);
        // The filter button is the only view given this click listener, so onClick does not check
        // the view id.
        view.findViewById(R.id.btnFilter).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.app_name);

        // Restore state
        selectedTags = new ArrayList<>();
        // The filter starts empty, showing the no-filter text, each time the activity is created.
        updateFilterSummary(selectedTags);

        // Switch to read mode
        setMode(PrizesMode.Read);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Check that the calling activity implements the required
        // callback interface, and assign it to the listener, if available.
        if (context instanceof PrizesFragmentListener) {
            // The host must implement the interface; otherwise attaching fails with a
            // RuntimeException.
            listener = (PrizesFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PrizesFragmentListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // mode must already be set, since setMode assigns it and then calls invalidateOptionsMenu,
        // which rebuilds this menu for the current mode.
        switch (mode) {
            case Read:
                inflater.inflate(R.menu.class_read_mode, menu);

                // Show menu items
                menu.findItem(R.id.action_add).setVisible(true);
                break;

            case Edit:
                inflater.inflate(R.menu.class_edit_mode, menu);
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // Any click opens the filter dialog.
        showFilterDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Act on the menu action
        switch (item.getItemId()) {
            // Read mode menu items
            case R.id.action_add:
                // Notify the listener to add a prize
                listener.onAddRequested();
                return true;

            case R.id.action_edit:
                // Switch the fragment to edit mode
                setMode(PrizesMode.Edit);
                return true;

            // Edit mode menu items
            case R.id.action_save:
                // Store blackList in profile and update teacher data
                PaxisApplication.dataModel.setPrizesBlackList(this.blackList);
                TransactionStore.getInstance().updatePrizesBlackList(this.blackList);

                // Store favorite list in profile and update teacher data
                PaxisApplication.dataModel.setPrizesFavoriteList(this.favoriteList);
                TransactionStore.getInstance().updatePrizesFavoriteList(this.favoriteList);

                // Switch the fragment to read mode
                setMode(PrizesMode.Read);
                return true;

            // Cancel writes nothing: setMode rebuilds the list through refreshPrizeList, which
            // recopies the stored lists and drops the working edits.
            case R.id.action_cancel:
                // Switch the fragment to read mode
                setMode(PrizesMode.Read);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    // Filter alert

    private void showFilterDialog() {
        // Build dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

        // Set dialog options
        builder.setTitle(R.string.granny_SelectFilters_Title);

        // onTagToggled and buildCheckedTags treat index 0 as All, index 1 as favorites and index 2
        // onward as the model's tags in order.
        builder.setMultiChoiceItems(PaxisApplication.prizesModel.getTagsStrings(true), null,
                (dialog, which, isChecked) -> onTagToggled(dialog, which, isChecked));

        builder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> onFilterConfirmed(dialog, which));
        builder.setNegativeButton(R.string.dialog_Cancel, null);

        // Show and initialize dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // The builder received null for the checked items; the real checks are applied to the list
        // after show().
        boolean[] checkedItems = buildCheckedTags(selectedTags, true);

        for (int index = 0; index < checkedItems.length; index++) {
            dialog.getListView().setItemChecked(index, checkedItems[index]);
        }
    }

    /**
     * With includeAll, the array holds the tag count plus 2 entries: 0 for All and 1 for
     * favorites, so 5 tags give 7 entries. If includeAll is set and nothing is selected, only All
     * is checked. Otherwise each tag's slot says whether its ID is in selectedTags, and slot 1
     * says whether TAG_FAVORITES is.
     */
    public static boolean[] buildCheckedTags(List<String> selectedTags, boolean includeAll) {
        // Initiate checked items list
        boolean[] checkedItems = new boolean[PaxisApplication.prizesModel.getTags().size() + (includeAll ? 2 : 0)];

        // "ALL"
        if (includeAll && selectedTags.size() == 0) {
            checkedItems[0] = true;
        } else {
            // Add remaining items
            for (int index = 0; index < PaxisApplication.prizesModel.getTags().size(); index++) {
                TagModel tag = PaxisApplication.prizesModel.getTags().get(index);
                checkedItems[(includeAll ? 2 : 0) + index] = selectedTags.contains(tag.getTagID());
            }
            // FAVORITES
            checkedItems[1] = selectedTags.contains("TAG_FAVORITES");

        }

        return checkedItems;
    }

    private void onTagToggled(DialogInterface dialog, int index, boolean isChecked) {
        // Activate or deactivate item
        ListView list = ((AlertDialog) dialog).getListView();

        // A specific tag unchecks All, and its dialog index minus 2 gives its position in the
        // model's tag list.
        if (index > 1) {
            list.setItemChecked(0, false);
            TagModel tag = PaxisApplication.prizesModel.getTags().get(index - 2);

            if (isChecked) {
                selectedTags.add(tag.getTagID());
            } else {
                selectedTags.remove(tag.getTagID());
            }
        } else if (index == 1) {
            // Favorites also unchecks All and is tracked as the TAG_FAVORITES marker.
            list.setItemChecked(0, false);

            // "(FAVORITES), Deactivate Filter "All" and activate item
            if (isChecked) {
                selectedTags.add("TAG_FAVORITES");
            } else {
                // Remove the category
                selectedTags.remove("TAG_FAVORITES");
            }
        } else {
            // "(ALL)", Apply filter selection
            if (isChecked) {
                // Deselect all selections
                selectedTags.clear();
                // Checking All empties the selection and unchecks every other row; with tags at
                // rows 2 and 4 checked, both are cleared.
                for (int i = 1; i < list.getCount(); i++) {
                    list.setItemChecked(i, false);
                }
            } else {
                // De-select item
                list.setItemChecked(0, false);
            }
        }
    }

    /**
     * updateFilterSummary runs first because it recomputes prizes, which the empty check below
     * reads.
     */
    private void onFilterConfirmed(DialogInterface dialog, int which) {
        // Refresh filter summary
        updateFilterSummary(selectedTags);

        // Reload the prize list
        refreshPrizeList();

        // Prompt alert if no prize found
        if (prizes.size() == 0) {
            Toast.makeText(getActivity(), R.string.granny_NoSufficientPrizes, Toast.LENGTH_LONG).show();
        }
    }

    // Sync mode
    @Override
    public boolean isSynced() {
        // Validate edit mode
        if (mode == PrizesMode.Edit) {
            // While in edit mode, the user is told to finish editing and false is returned.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.editState_Message);

            builder.setPositiveButton(R.string.dialog_OK, null);
            builder.create().show();

            return false;
        }


        return true;
    }

    private void refreshPrizeList() {
        // Refresh List
        prizesRecycler.setHasFixedSize(true);
        // A new layout manager is set on every rebuild.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        prizesRecycler.setLayoutManager(mLayoutManager);

        // Populate blacklist using teacher blacklist
        blackList = new ArrayList<>();
        // Copies are made afresh on every rebuild, so any rebuild before Save starts over from the
        // stored lists.
        blackList.addAll(PaxisApplication.dataModel.getPrizesBlackList());
        favoriteList = new ArrayList<>();
        favoriteList.addAll(PaxisApplication.dataModel.getPrizesFavoriteList());

        // The filter reads the stored lists from the data model, not the working copies.
        List<PrizeModel> prizesFiltered = PaxisApplication.prizesModel.getPrizesFiltered(selectedTags, PaxisApplication.dataModel.getPrizesBlackList(), PaxisApplication.dataModel.getPrizesFavoriteList(), mode != PrizesMode.Edit);

        int notApprovedFound = 0;

        // Insert a separator before the trailing not approved prizes
        for (int index = prizesFiltered.size() - 1; index >= 0; index--) {
            // Scans from the end. If the last prize is approved, nothing is inserted. Otherwise it
            // walks back over the trailing unapproved prizes and inserts the NOT_APPROVED
            // separator after the first approved one. Approvals [1,1,0,0] get the separator at
            // index 2, giving [1,1,sep,0,0]; [0,0] has no approved prize and gets none.
            if (prizesFiltered.get(index).getApproved() == 1 && notApprovedFound == 0)
                break;

            if (prizesFiltered.get(index).getApproved() != 1 && notApprovedFound == 0)
                notApprovedFound = 1;
            else {
                if (prizesFiltered.get(index).getApproved() == 1 && notApprovedFound != 0) {
                    // The separator is a PrizeModel built with NOT_APPROVED as its second
                    // argument.
                    prizesFiltered.add(index + 1, new PrizeModel("", "NOT_APPROVED", "", ""));
                    break;
                }

            }
        }


        PrizeAdapter mAdapter;

        // The adapter gets the working lists and whether edit mode is on.
        mAdapter = new PrizeAdapter(prizesFiltered,
                blackList,
                favoriteList,
                getActivity(),
                mode == PrizesMode.Edit);

        prizesRecycler.setAdapter(mAdapter);
    }

    /**
     * Favorites come first, then the selected tags' names in the model's tag order rather than the
     * order they were picked, separated by commas; favorites plus tags A and B gives the favorites
     * label, then ", A, B".
     */
    private void updateFilterSummary(List<String> selectedTags) {
        // Update filter summary label
        StringBuilder categories = new StringBuilder();

        // Add favorites filter
        if (selectedTags.contains("TAG_FAVORITES")) {
            categories.append(getString(R.string.granny_Favorites));
        }

        for (TagModel tag : PaxisApplication.prizesModel.getTags()) {

            for (String selection : selectedTags) {
                if (selection.contentEquals(tag.getTagID())) {
                    if (categories.length() > 0) {
                        categories.append(", ");
                    }

                    categories.append(tag.getTagName());
                    break;
                }
            }
        }

        // An empty summary shows the no-filter text.
        tagsLabel.setText(categories.length() > 0 ? categories.toString() : getString(R.string.granny_NoFilter));
        // Also recomputes prizes. When called from onActivityCreated, mode is still null, so mode
        // != PrizesMode.Edit is true.
        prizes = (ArrayList<PrizeModel>) PaxisApplication.prizesModel.getPrizesFiltered(selectedTags, PaxisApplication.dataModel.getPrizesBlackList(), PaxisApplication.dataModel.getPrizesFavoriteList(), mode != PrizesMode.Edit);
    }

    // Edit States
    private void setMode(PrizesMode value) {
        Log.d(TAG, "setState " + value.toString());

        // mode is assigned before refreshPrizeList and the menu rebuild, since both read it.
        mode = value;

        switch (mode) {
            case Read:
                break;

            case Edit:
                break;
        }

        // Reload the prize list
        refreshPrizeList();

        // Update menu options
        getActivity().invalidateOptionsMenu();
    }

    // Enumerations
    private enum PrizesMode {
        /**
         * Read is the starting mode; Edit is entered from the menu and left through Save or
         * Cancel.
         */
        Read,
        Edit
    }
}
