/*
 * Edits a team's name and color and, when OK is pressed, hands the team back as JSON to the target
 * fragment. newInstance serializes the existing teams and the team being edited into the
 * arguments, and onCreate decodes them. initViews gives a new team the first available color and
 * that color's name. Tapping the color swatch opens a picker limited to the colors TeamModel
 * reports as available for the given teams.
 */
package com.synerio.android.gbg.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synerio.android.gbg.Models.ColorsEnum;
import com.synerio.android.gbg.Models.TeamModel;
import com.synerio.gbg.teachers.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import petrov.kristiyan.colorpicker.ColorPicker;

public class TeamDialog extends DialogFragment
{
	private ImageView			colorImage;
	private EditText			nameInput;
	private List<TeamModel>		teams;
	private TeamModel			team;
	private boolean				isNewTeam;

	/**
	 * The name is taken from the input only now, so both the picker's automatic rename and any
	 * typing end up in the result. The caller must have set a target fragment, since the result
	 * goes straight to its onActivityResult with RESULT_OK.
	 */
	private void onSaveTeam(DialogInterface d, int which)
	{
		team.setName(nameInput.getText().toString());
		Intent intent = new Intent();
		intent.putExtra("TEAM_MODEL", new Gson().toJson(team));
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
	}

	private void onColorImageClicked(View v)
	{
		showColorPicker();
	}

	public static TeamDialog newInstance(List<TeamModel> teams, TeamModel team, boolean isNewTeam)
	{
		TeamDialog dialog = new TeamDialog();
		Bundle bundle = new Bundle();
		bundle.putString("TEAMS_MODEL_ARRAY", new Gson().toJson(teams));
		bundle.putString("TEAM_MODEL", new Gson().toJson(team));
		bundle.putBoolean("IS_NEW_TEAM", isNewTeam);
		dialog.setArguments(bundle);
		return dialog;
	}

	private void showColorPicker()
	{
		// With no available color only a toast is shown and the team is left unchanged.
		final ArrayList<ColorsEnum> availableColors = TeamModel.getAvailableColorsEnum(teams);
		if (availableColors.size() == 0)
			Toast.makeText(getActivity(), R.string.teamNoColor, Toast.LENGTH_LONG).show();
		else
		{
			final ColorPicker picker = new ColorPicker(getActivity());
			picker.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener()
			{
				@Override
				public void onCancel()
				{
				}

				@Override
				public void setOnFastChooseColorListener(int index, int color)
				{
					team.setColor(availableColors.get(index));
					colorImage.setColorFilter(team.getTeamColor(getActivity()));
					picker.dismissDialog();
					// a name, as typed in the input, that is still a color name follows the newly
					// chosen color
					if (ColorsEnum.fromName(getActivity(), nameInput.getText().toString()) != null)
					{
						team.setName(team.getColor().getName(getActivity()));
						nameInput.setText(team.getName());
					}
				}
			});
			picker.disableDefaultButtons(true);
			picker.setRoundColorButton(true);
			picker.setTitle(getResources().getString(R.string.teamSelectColor));
			picker.setDefaultColorButton(team.getTeamColor(getActivity()));
			picker.setColors(TeamModel.colorsEnum2Colors(getActivity(), availableColors));
			// The value is capped at 5: 3 available colors give 3, and 8 give 5.
			picker.setColumns(Math.min(availableColors.size(), 5));
			picker.show();
		}
	}

	private void initViews(View view)
	{
		// A new team needs at least one available color, since the first one is taken with get(0).
		if (isNewTeam)
		{
			team.setColor(TeamModel.getAvailableColorsEnum(teams).get(0));
			team.setName(team.getColor().getName(getActivity()));
		}
		colorImage = view.findViewById(R.id.teamColor);
		colorImage.setColorFilter(team.getTeamColor(getActivity()));
		colorImage.setOnClickListener(v -> onColorImageClicked(v));
		nameInput = view.findViewById(R.id.teamName);
		nameInput.setText(team.getName());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_team, null);
		initViews(view);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme).setTitle(R.string.teamDialog_Title).setView(view).setPositiveButton(R.string.dialog_OK, (d, which) -> onSaveTeam(d, which))
				.setNegativeButton(R.string.dialog_Cancel, null);
		return dialog.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		// The TypeToken keeps the List<TeamModel> element type, which Gson cannot learn from the
		// erased List class.
		Type type = new TypeToken<List<TeamModel>>()
		{
		}.getType();
		teams = new Gson().fromJson(arguments.getString("TEAMS_MODEL_ARRAY"), type);
		team = new Gson().fromJson(arguments.getString("TEAM_MODEL"), TeamModel.class);
		isNewTeam = arguments.getBoolean("IS_NEW_TEAM");
	}
}
