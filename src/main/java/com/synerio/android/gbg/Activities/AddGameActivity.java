/*
 * Collects the details of a new game or count record through a form, checks them, and saves the
 * result. Spinner selections set classGuid, gameType and gameCondition and switch which input
 * fields are shown. The date and duration pickers fill date and durationSeconds. On save,
 * validateForm parses the visible fields into the Integer members. saveGame then builds a
 * GameModel from those members, hands it to the shared stores, flushes the games and finishes with
 * RESULT_OK, so the values it saves are those stored by the validation run just before.
 */
package com.synerio.android.gbg.Activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.android.gbg.dialogs.TimerPickerDialog;
import com.synerio.android.gbg.fragments.GameFragment;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddGameActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TimerPickerDialog.OnCountdownSetListener
{
	/**
	 * Starts from the launch intent and is replaced whenever the class spinner selects an item;
	 * saveGame stores it in the model and uses it to look up the class for goal milestones.
	 */
	private String classGuid;

	private TextView dateText;
	private EditText noteField;
	private EditText numParticipantField;
	private EditText numWinningField;
	private TextView durationText;
	private GameModel.GameTypeEnum gameType;
	private GameModel.GameConditionEnum gameCondition;
	private Spinner gameTypeSpinner;
	private Spinner gameConditionSpinner;
	private Spinner classSpinner;
	private EditText spleemCountField;
	private EditText spleemCountClassField;
	private View gameConditionLabel;

	private TextInputLayout winningLayout;
	private TextInputLayout participantLayout;
	private TextInputLayout spleemCountLayout;
	private TextInputLayout classLayout;
	private EditText spleemCountTargetField;
	private TextInputLayout targetLayout;

	/**
	 * Stays null until a date is picked, and validateForm rejects null.
	 */
	private Date date;
	/**
	 * A value of 0 means no duration was picked, and validateForm rejects it; it is set by
	 * onCountdownSet or onActivityResult.
	 */
	private int durationSeconds;

	private Integer winningCount = 0;
	private Integer participantCount = 0;
	private Integer spleemCount = 0;
	/**
	 * For the class and target counts, -1 means the field was empty or not a number;
	 * validateSpleemCount puts -1 back on each failed parse.
	 */
	private Integer spleemCountClass = -1;
	private Integer spleemCountTarget = -1;

	private static final String LOG_TAG = AddGameActivity.class.getSimpleName();
	/**
	 * Chooses which count field validateSpleemCount parses and which member it fills.
	 */
	private enum ValidationField {Game, Class, Target}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgame);

		Intent intent = getIntent();
		// Can be null, in which case the class comes only from the class spinner.
		classGuid = intent.getStringExtra("CLASS_GUID ");

		// Must run before the preselection below, because it gives classSpinner its adapter.
		initViews();


		// Both checks are needed because the class object is dereferenced to get the name the
		// adapter is searched for.
		if (classGuid != null && PaxisApplication.dataModel.getClass(classGuid) != null)
			classSpinner.setSelection(((ArrayAdapter)classSpinner.getAdapter()).getPosition(PaxisApplication.dataModel.getClass(classGuid).getName()));

		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		gameConditionLabel = findViewById(R.id.labelGameCondition);
		gameConditionSpinner= findViewById(R.id.tvGameCondition);
		// onItemSelected maps a position straight to GameConditionEnum.values()[position], so
		// these strings must be in enum order.
		ArrayAdapter<String> aa = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, GameModel.GameConditionEnum.getAllStrings(this));
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gameConditionSpinner.setAdapter(aa);

		gameConditionSpinner.setOnItemSelectedListener(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void initViews()
	{
		classSpinner = findViewById(R.id.tvClassName);
		// onItemSelected turns the chosen position back into a class through
		// dataModel.getClass(position), so this name list must follow the same order.
		ArrayAdapter<String> aa = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, PaxisApplication.dataModel.getClassesNames().toArray(new String[0]));
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classSpinner.setAdapter(aa);

		dateText = findViewById(R.id.tvDate);
		durationText = findViewById(R.id.tvDuration);

		gameTypeSpinner = findViewById(R.id.tvGameType);
		// Positions in this list index GameTypeEnum.values() in onItemSelected.
		ArrayAdapter<String> aa2 = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, GameModel.GameTypeEnum.getGameAndTimer(this));
		aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gameTypeSpinner.setAdapter(aa2);

		numWinningField = findViewById(R.id.tvNumWinning);
		numParticipantField = findViewById(R.id.tvNumParticipant);
		spleemCountField = findViewById(R.id.tvSpleemCount);
		spleemCountClassField = findViewById(R.id.tvSpleemCountClass);
		spleemCountTargetField = findViewById(R.id.tvSpleemCountTarget);
		noteField = findViewById(R.id.tvNote);

		winningLayout = findViewById(R.id.tilNumWinning);
		participantLayout = findViewById(R.id.tilNumParticipant);
		spleemCountLayout = findViewById(R.id.tilSpleemCount);
		classLayout = findViewById(R.id.tilSpleemCountClass);
		targetLayout = findViewById(R.id.tilSpleemCountTarget);
		TextInputLayout noteTIL = findViewById(R.id.tilNote);

		// gameType, gameCondition and classGuid are set only through onItemSelected, so these
		// listeners must be in place for saveGame to get its values.
		classSpinner.setOnItemSelectedListener(this);
		dateText.setOnClickListener(this);
		durationText.setOnClickListener(this);
		gameTypeSpinner.setOnItemSelectedListener(this);

		// Only these three fields get watchers, so their errors update and their members are
		// re-parsed while the user types.
		numWinningField.addTextChangedListener(new FieldWatcher(numWinningField));
		numParticipantField.addTextChangedListener(new FieldWatcher(numParticipantField));
		spleemCountField.addTextChangedListener(new FieldWatcher(spleemCountField));
	}

	@Override
	public void onClick(View v)
	{
		Log.d(LOG_TAG, "onClick " + getResources().getResourceEntryName(v.getId()));

		switch (v.getId())
		{
			case R.id.tvDuration:
				showDurationPicker();
				break;
			case R.id.tvDate:
				showDatePicker();
				break;
			case R.id.btnCancel:
				finish();
				break;
			case R.id.btnSave:
				saveGame();
				break;
		}
	}

	/**
	 * Game records keep winners, participants and the count, use target 0 and the Baseline
	 * condition. Other types save 0 winners, 2 participants, the class count in the count slot,
	 * the target, and the chosen condition. For example, with class "12" and an empty target, the
	 * count is 12 and the target is -1.
	 */
	private void saveGame()
	{
		if(validateForm())
		{
			boolean isGame = gameType == GameModel.GameTypeEnum.Game;
			GameModel game = new GameModel(
					classGuid,
					PaxisApplication.dataModel.getTeacher().getName(),
					"",
					date,
					durationSeconds,
					isGame ?winningCount : 0,
					isGame ?participantCount: 2,
					isGame ? spleemCount : spleemCountClass,
					isGame ? 0 : spleemCountTarget,
					new ArrayList<>(),
					new ArrayList<>(),
					noteField.getText().toString(),
					gameType,
					isGame ? GameModel.GameConditionEnum.Baseline : gameCondition
						);
			// The same model goes into gamesModel, gameModels and TransactionStore before
			// milestones are checked and the games are flushed.
			PaxisApplication.gamesModel.addGame(game);
			// The reports list gameModels, the games as the server sends them: the new game joins
			// them now, as the server sends it once the queue is sent.
			PaxisApplication.gameModels.add(game);
			TransactionStore.getInstance().addGame(game);

			GameFragment.checkGoalMilestones(this,PaxisApplication.dataModel.getClass(classGuid));

			PaxisUtils.flushPaxisGames(this);
			AnalyticsTracker.getInstance().sendEvent(isGame ? "Game" :"Spleem Count" , "Add");

			// No data is returned; RESULT_OK alone tells the caller that a game was added.
			setResult(RESULT_OK, null);
			finish();
		}
	}

	private void showDatePicker()
	{
		final Calendar calendar = Calendar.getInstance();
		// Opens on today's date, and the same Calendar instance is passed on to setPickedDate.
		DatePickerDialog dp = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> setPickedDate(calendar,view,year,monthOfYear,dayOfMonth), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		// Dates before the wipe date cannot be picked.
		dp.getDatePicker().setMinDate(PaxisUtils.getWipeDate(PaxisApplication.stateModel).getTime());
		dp.show();
	}

	private void setPickedDate(Calendar calendar, DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// Only year, month and day are replaced, so the date keeps the time of day from when the
		// picker opened.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		date = calendar.getTime();
		// Shown in the device's locale date format; the error set by validateForm is cleared here.
		dateText.setText(android.text.format.DateFormat.getDateFormat(getApplication()).format(date));
		dateText.setError(null);
	}

	private void showDurationPicker()
	{
		// default countdown of 15 minutes
		TimerPickerDialog timePickerDialog = TimerPickerDialog.newInstance(900000L);
		timePickerDialog.show(getSupportFragmentManager(), "TimerPickerFragment");
	}

	private boolean validateForm()
	{
		// Every check runs even after one fails, so all errors show at once.
		boolean validated = true;
		if(date == null)
		{
			dateText.setError(getString(R.string.addGame_Error_Date));
			validated = false;
		}
		else dateText.setError(null);
		if(durationSeconds == 0)
		{
			durationText.setError(getString(R.string.addGame_Error_Duration));
			validated = false;
		}
		else durationText.setError(null);

		if (gameType == GameModel.GameTypeEnum.Game)
		{
			// The non-short-circuit & makes all three validators run and mark their fields. A
			// parse that fails leaves the member at its last good value, which the comparison
			// below then uses.
			validated &= validateWinning() & validateParticipants() & validateSpleemCount(ValidationField.Game);

			// For example, 5 winners with 4 participants is rejected with a toast.
			if (winningCount > participantCount)
			{
				validated = false;
				Toast.makeText(AddGameActivity.this, R.string.addGame_Error_Win_gt_Part, Toast.LENGTH_LONG).show();
			}
		}
		else
		{

			// Only one of the class and target counts is needed: class "10" with an empty target
			// passes, while both empty fail with a toast.
			boolean cl = validateSpleemCount(ValidationField.Class);
			boolean ta = validateSpleemCount(ValidationField.Target);

			if (!cl && !ta)
			{
				validated = false;
				Toast.makeText(AddGameActivity.this, R.string.addGame_Error_SpleemCount, Toast.LENGTH_LONG).show();
			}

			validated &= cl || ta;
		}
		return validated;
	}

	private boolean validateWinning()
	{
		try
		{
			winningLayout.setError(null);
			// Any integer text is accepted, including 0; empty or non-numeric text throws and sets
			// the field error.
			winningCount = Integer.valueOf(numWinningField.getText().toString());
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, e.getMessage());
			winningLayout.setError(getString(R.string.addGame_Error_NumWinning));
			return false;
		}
		return true;
	}

	private boolean validateParticipants()
	{
		try
		{
			participantLayout.setError(null);
			participantCount = Integer.valueOf(numParticipantField.getText().toString());
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, e.getMessage());
			participantLayout.setError(getString(R.string.addGame_Error_NumParticipant));
			return false;
		}
		// For example, "0" parses but fails here with its own message.
		if(participantCount < 1)
		{
			participantLayout.setError(getString(R.string.addGame_Error_NumParticipantGt1));
			return false;
		}
		return true;
	}

	/**
	 * Only the Game case shows a field error when parsing fails. The Class and Target cases only
	 * reset their member to -1, and validateForm shows a toast when both fail.
	 */
	private boolean validateSpleemCount(ValidationField f)
	{

		switch (f)
		{
			case Game:
				try
				{
					spleemCountLayout.setError(null);
					spleemCount = Integer.valueOf(spleemCountField.getText().toString());
				}
				catch (Exception e)
				{
					Log.d(LOG_TAG, e.getMessage());
					spleemCountLayout.setError(getString(R.string.addGame_Error_SpleemCount));
					return false;
				}
				break;
			case Class:
				try
				{
					classLayout.setError(null);
					spleemCountClass = Integer.valueOf(spleemCountClassField.getText().toString());
				}
				catch (Exception e)
				{
					Log.d(LOG_TAG, e.getMessage());
					spleemCountClass = -1;
					return false;
				}
				break;
			case Target:
				try
				{
					targetLayout.setError(null);
					spleemCountTarget = Integer.valueOf(spleemCountTargetField.getText().toString());
				}
				catch (Exception e)
				{
					Log.d(LOG_TAG, e.getMessage());
					spleemCountTarget = -1;
					return false;
				}
				break;
		}
		return true;
	}

	@Override
	public void onCountdownSet(long countdownMs)
	{
		Log.d(LOG_TAG, String.format("selected ms %d", countdownMs));
		// Whole seconds are kept, so 900000 ms becomes 900.
		durationSeconds = (int) countdownMs / 1000;
		setDurationText(countdownMs);
	}

	private void setDurationText(long countdownMs)
	{
		// The text is formatted from milliseconds, and the duration error left by validateForm is
		// cleared.
		durationText.setText(PaxisUtils.formatDuration(countdownMs));
		durationText.setError(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// This result carries the countdown in the "COUNTDOWN_MS" extra and is handled like
			// onCountdownSet; a missing extra gives 0, which validateForm rejects.
			case 99:
				if (resultCode == RESULT_OK)
				{
					long countdownMs = data.getLongExtra("COUNTDOWN_MS", 0);
					Log.d(LOG_TAG, String.format("selected ms %d", countdownMs));
					durationSeconds = (int) countdownMs / 1000;
					setDurationText(countdownMs);
				}
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// One listener serves all three spinners, and each is told apart by its view id.
		switch (parent.getId())
		{
			case R.id.tvGameCondition:
				gameCondition = GameModel.GameConditionEnum.values()[position];
				break;
			case R.id.tvGameType:

				gameType = GameModel.GameTypeEnum.values()[position];
				boolean isGame = gameType == GameModel.GameTypeEnum.Game;

				// Game shows the winner, participant and count fields; other types show the class
				// and target fields and the condition picker. validateForm parses only the fields
				// matching the type.
				winningLayout.setVisibility(isGame?View.VISIBLE:View.GONE);
				participantLayout.setVisibility(isGame?View.VISIBLE:View.GONE);
				spleemCountLayout.setVisibility(isGame?View.VISIBLE:View.GONE);
				classLayout.setVisibility(isGame?View.GONE:View.VISIBLE);
				targetLayout.setVisibility(isGame?View.GONE:View.VISIBLE);
				gameConditionLabel.setVisibility(isGame ? View.GONE : View.VISIBLE);
				gameConditionSpinner.setVisibility(isGame ? View.GONE : View.VISIBLE);

				break;
			case R.id.tvClassName:
				// The spinner position is used as an index into the data model's classes.
				classGuid = PaxisApplication.dataModel.getClass(position).getGUID();
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Re-runs the matching validator on each text change, which updates both the field error and
	 * the stored count.
	 */
	private class FieldWatcher implements TextWatcher
	{
		private EditText target;

		FieldWatcher(EditText target) {
			this.target = target;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{
			switch (target.getId()){
				case R.id.tvSpleemCount:
					validateSpleemCount(ValidationField.Game);
					break;
				case R.id.tvSpleemCountClass:
					validateSpleemCount(ValidationField.Class);
					break;
				case R.id.tvSpleemCountTarget:
					validateSpleemCount(ValidationField.Target);
					break;
				case R.id.tvNumWinning:
					validateWinning();
					break;
				case R.id.tvNumParticipant:
					validateParticipants();
					break;
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {}
	}
}
