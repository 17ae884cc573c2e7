/*
 * Lists the classes from the shared data model, lets the user open a class or start a new one, and
 * deletes a class after a right swipe and a confirmation. The host activity must implement
 * ClassesListener, and every tap ends up there as a GUID. onActivityCreated finds the views and
 * calls setupList, which builds the adapter and attaches the swipe helper. onResume redraws the
 * rows. A confirmed delete cancels the class's alarms, removes its games, records a delete
 * transaction, drops the class from the model and reloads the list; a cancelled one rebuilds the
 * list.
 */
package com.synerio.android.gbg.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.synerio.android.gbg.BroadcastReceivers.AlarmReceiver;
import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.adapters.ClassAdapter;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class ClassesFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ClassAdapter adapter;

    private ClassesListener listener;
    private List<ClassModel> classes;

    /**
     * Receives the GUID of the tapped class, or the marker "CLASS_GUID_NEW" when the add button is
     * pressed.
     */
    public interface ClassesListener {
        void onClassChosen(String guid);
    }

    public ClassesFragment() {
    }

    public static ClassesFragment newInstance() {
        ClassesFragment fragment = new ClassesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classes, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);

        View view = getView();
        // The add button goes through the same listener path as a row tap, with the new-class
        // marker in place of a real GUID.
        view.findViewById(R.id.addClass).setOnClickListener(v -> onAddClick(v));
        recyclerView = view.findViewById(R.id.classes_recycler_view);
        classes = PaxisApplication.dataModel.getClasses();
        setupList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ClassesListener fails here at attach time, not later on
        // the first tap.
        if (context instanceof ClassesListener) {
            this.listener = (ClassesListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ClassesListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes notifyClassSelected a no-op for any click that arrives after
        // detach.
        listener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_help:
                showHelp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws every row from the adapter's current list each time the screen comes back to the
        // front.
        recyclerView.getAdapter().notifyDataSetChanged();

        AnalyticsTracker.getInstance().sendScreen("Classes");
    }

    /**
     * Runs from onActivityCreated and again when a swipe is cancelled. Each call installs a fresh
     * layout manager and adapter loaded from the model, which is how a swiped-away row reappears.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ClassAdapter(getActivity(),
                (v) -> onClassItemClick(v));
        recyclerView.setAdapter(adapter);

        adapter.setClasses(PaxisApplication.dataModel.getClasses());

        // swipe to delete a class
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

                    // Header rows report no swipe directions, so only class rows can be swiped
                    // away.
                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        if ( viewHolder instanceof ClassAdapter.HeaderViewHolder ) {
                            return 0;
                        }
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                      RecyclerView.ViewHolder viewHolder,
                                      RecyclerView.ViewHolder target) {
                        // Dragging is disabled, so moves are always refused.
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // The row's adapter position is used directly as the index into the
                        // adapter's class list.
                        int position = viewHolder.getAdapterPosition();
                        ClassModel item = adapter.getClasses().get(position);

                        androidx.appcompat.app.AlertDialog.Builder bldr = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                        bldr.setTitle(R.string.classesRemoveClass_Title);
                        bldr.setMessage(String.format(getString(R.string.classesRemoveClass_Message), item.getName()));
                        bldr.setPositiveButton(R.string.dialog_OK, (dialog, which) -> deleteClass(item, dialog, which));
                        bldr.setNegativeButton(R.string.dialog_Cancel, (dialog, which) -> reloadClasses(dialog, which));
                        // With no way to dismiss it, the dialog always ends in deleteClass or
                        // reloadClasses. Both rebuild the list, so the swiped row is never left
                        // hidden.
                        bldr.setCancelable(false);
                        bldr.create().show();
                    }

                    // Reads the item's alarms and GUID before the class is removed from the model.
                    // The alarms, games and transaction log are cleaned up first, then the model
                    // entry goes.
                    private void deleteClass(ClassModel item, DialogInterface dialog, int which) {
                        AlarmReceiver.cancelAlarmList(getActivity(), item.getAlarms());

                        PaxisApplication.gamesModel.removeClassGames(getActivity(), item.getGUID());
                        TransactionStore.getInstance().deleteClass(item);

                        PaxisApplication.dataModel.removeClass(item.getGUID());
                        // Reloading from the model removes the deleted row from the list.
                        adapter.setClasses(PaxisApplication.dataModel.getClasses());

                        AnalyticsTracker.getInstance().sendEvent("Class", "Delete");
                    }

                    // Cancel rebuilds the list, bringing back the row the swipe hid.
                    private void reloadClasses(DialogInterface dialog, int which) {
                        setupList();
                    }
                };
        // The list keeps the helper of the first call (the only decoration it has); one attached
        // on each rebuild would pile up beside it.
        if (recyclerView.getItemDecorationCount() == 0) {
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    private void notifyClassSelected(String guid) {
        if ( listener != null ) {
            listener.onClassChosen(guid);
        }
    }

    private void onClassItemClick(View v) {
        // Maps the clicked row view to its adapter position, then asks the adapter for that row's
        // GUID.
        int i = recyclerView.getChildAdapterPosition(v);
        String guid = adapter.getClassGuid(i);
        notifyClassSelected(guid);
    }

    private void onAddClick(View v) {
        notifyClassSelected("CLASS_GUID_NEW");
    }

    /**
     * Shows the help overlay, with one highlight and one text view. Tapping the overlay hides all
     * three views again.
     */
    private void showHelp() {
        AnalyticsTracker.getInstance().sendEvent("Help", "Classes");
        View view = getView();
        final View helpLayer = view.findViewById(R.id.helpLayer);
        final View helpClass = view.findViewById(R.id.help_class);
        final View helpClassText = view.findViewById(R.id.help_class_text);
        helpLayer.setVisibility(View.VISIBLE);
        helpClass.setVisibility(View.VISIBLE);
        helpClassText.setVisibility(View.VISIBLE);
        helpLayer.setOnClickListener(v -> {
            helpLayer.setVisibility(View.GONE);
            helpClass.setVisibility(View.GONE);
            helpClassText.setVisibility(View.GONE);
        });
    }
}
