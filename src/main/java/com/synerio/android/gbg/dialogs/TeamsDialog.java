/*
 * Shows an editable list of class teams and returns the whole list to the fragment that opened it.
 * onCreate seeds the list with a green and a yellow team, and bindViews then wires the list, the
 * count label and the add button. Tapping a team or the add button opens TeamDialog with request
 * code 88. Its reply arrives in onActivityResult, where saveTeam replaces or appends the team. On
 * OK, sendResult passes the string made from the list to the target fragment's onActivityResult.
 */
package com.synerio.android.gbg.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synerio.android.gbg.Models.ColorsEnum;
import com.synerio.android.gbg.Models.TeamModel;
import com.synerio.android.gbg.adapters.TeamAdapter;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.List;

public class TeamsDialog extends DialogFragment {
  private RecyclerView teamsRecycler;
  private TeamAdapter adapter;
  /**
   * The one list behind this dialog: TeamAdapter and every TeamDialog receive this same reference,
   * and sendResult sends its contents.
   */
  private List<TeamModel> teams;
  private TextView teamCountView;
  private ImageButton addButton;

  private void sendResult(DialogInterface dialog, int which) {
    Intent intent = new Intent();
    // Requires a target fragment set by whoever shows this dialog, since getTargetFragment() is
    // used without a null check.
    intent.putExtra("TEAMS_MODEL_ARRAY", new Gson().toJson(teams));
    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
  }

  private void onTeamClicked(View view) {
    // The index from teamsRecycler.getChildAdapterPosition(view) is used directly as a position in teams, so the
    // adapter must show teams in list order.
    int index = teamsRecycler
        .getChildAdapterPosition(view);
    TeamModel team = teams.get(index);
    showTeamEditor(team, false);
  }

  private void onAddTeamClicked(View view) {
    // The same limit of 9 appears in updateTeamCount; with 9 teams a toast is shown and no editor
    // opens.
    if (teams.size() >= 9) {
      Toast.makeText(getActivity(), R.string.classTeamLimit, Toast.LENGTH_LONG).show();
      return;
    }
    TeamModel model = new TeamModel();
    // The new model is not added here; it joins teams only when TeamDialog reports back and
    // saveTeam finds no team with its GUID.
    showTeamEditor(model, true);
  }

  public static TeamsDialog newInstance() {
    return new TeamsDialog();
  }

  private void showTeamEditor(TeamModel model, boolean isNewTeam) {
    TeamDialog dialog = TeamDialog.newInstance(teams, model, isNewTeam);
    // 88 must match the request code checked in onActivityResult, or edits made in TeamDialog are
    // ignored.
    dialog.setTargetFragment(this, 88);
    dialog.show(getFragmentManager(), "dialogTeam");
  }

  private void updateTeamCount() {
    // The format string receives the current count and then the limit, for example 2 and 9 right
    // after onCreate.
    teamCountView.setText(String.format(getString(R.string.teams), teams.size(), 9));
  }

  private void setupRecyclerView() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    teamsRecycler.setLayoutManager(linearLayoutManager);
    adapter = new TeamAdapter(teams, v -> onTeamClicked(v));
    teamsRecycler.setAdapter(adapter);

    // swiping a team asks for confirmation before removing it
    ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0,
        ItemTouchHelper.RIGHT) {

      @Override
      public boolean isItemViewSwipeEnabled() {
        return super.isItemViewSwipeEnabled();
      }

      @Override
      public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
      }

      @Override
      public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // The position is read once at swipe time and used both for the name in the message and
        // for the removal on OK.
        final int index = viewHolder.getAdapterPosition();

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle(R.string.classRemoveTeam_Title);
        mBuilder.setMessage(String.format(getString(R.string.classRemoveTeam_Message), teams.get(index).getName()));
        mBuilder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> {
          removeTeamAt(index, dialog, which);
        });
        mBuilder.setNegativeButton(R.string.dialog_Cancel, (dialogInterface, i) -> {
          onRemoveCancelled(dialogInterface, i);
        });
        mBuilder.setCancelable(false);
        mBuilder.create().show();
      }

      // Rebuilding the adapter from the unchanged teams list redraws the swiped row in place, so
      // cancelling removes nothing.
      private void onRemoveCancelled(DialogInterface dialog, int which) {
        // reset swiped items
        setupRecyclerView();
      }

      private void removeTeamAt(int index, DialogInterface dialog, int item) {
        adapter.removeTeam(index);
        // The removal goes through the adapter, which was built on teams, and only then is the
        // label refreshed so it shows the new size.
        updateTeamCount();
      }
    };

    // The list keeps the helper of the first call; one added on each rebuild would pile up beside it.
    if (teamsRecycler.getItemDecorationCount() == 0) {
      ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
      itemTouchHelper.attachToRecyclerView(teamsRecycler);
    }
  }

  private void bindViews(View view) {
    teamsRecycler = view.findViewById(R.id.teams_recycler_view);
    teamCountView = view.findViewById(R.id.tvTeams);
    addButton = view.findViewById(R.id.addTeam);
    addButton.setOnClickListener(v -> onAddTeamClicked(v));

    setupRecyclerView();
    updateTeamCount();
  }

  // Replaces the team with the same GUID, or appends it; returns true when replaced.
  private boolean saveTeam(TeamModel teamModel) {
    for (int i = 0; i < teams.size(); i++) {
      TeamModel current = teams.get(i);
      // Example: with teams holding GUIDs g1 and g2, a result with g2 replaces index 1 and returns
      // true, while a result with g3 is appended at index 2.
      if (current.getGUID().equals(teamModel.getGUID())) {
        teams.set(i, teamModel);
        return true;
      }
    }
    teams.add(teamModel);
    return false;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.dialogfragment_teams, null);
    bindViews(view);

    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
    mBuilder.setView(view);
    mBuilder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> {
      sendResult(dialog, which);
    });
    mBuilder.setNegativeButton(R.string.dialog_Cancel, null);

    return mBuilder.create();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only replies from TeamDialog's request 88 that end in RESULT_OK are handled; cancelled edits
    // leave the list unchanged.
    if (requestCode == 88 && resultCode == Activity.RESULT_OK) {
      String result = data.getStringExtra("TEAM_MODEL");
      TeamModel teamModel = new Gson().fromJson(result, TeamModel.class);
      saveTeam(teamModel);

      updateTeamCount();
      // A full refresh is used because saveTeam may have replaced a row or appended one.
      teamsRecycler.getAdapter().notifyDataSetChanged();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before onCreateDialog, so bindViews and the first count label already see these two
    // starting teams.
    teams = new ArrayList<>();
    TeamModel green = new TeamModel();
    green.setColor(ColorsEnum.Green);
    green.setName(green.getColor().getName(getActivity()));
    teams.add(green);
    TeamModel yellow = new TeamModel();
    yellow.setColor(ColorsEnum.Yellow);
    yellow.setName(yellow.getColor().getName(getActivity()));
    teams.add(yellow);
  }
}
