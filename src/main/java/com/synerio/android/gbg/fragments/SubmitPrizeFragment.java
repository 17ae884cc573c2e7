/*
 * Collects a new prize's name, directions and tags, submits it to the server and, on success, adds
 * it to the locally saved prize list. Tags are chosen in a multi-choice dialog and kept as
 * positions into prizesModel.getTags(), which submitPrize turns into a comma-separated id string.
 * The host activity must implement SelectionListener; the screen mode is set to Anonim when the
 * view is ready and to None after cancel or any server outcome. Each server callback first checks
 * isAdded, since the answer can arrive after the fragment has left its activity.
 */
package com.synerio.android.gbg.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.PrizeModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.SelectionListener;
import com.synerio.android.gbg.SyncStatus;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.ConnectCallback;
import com.synerio.gbg.teachers.R;

public class SubmitPrizeFragment extends Fragment implements View.OnClickListener, SyncStatus
{
	private EditText nameInput;
	private EditText directionsInput;
	private TextView tagsButton;
	private Button submitButton;
	private Button cancelButton;
	private ProgressBar progressBar;
	/**
	 * The host activity, set in onAttach and cleared in onDetach.
	 */
	private SelectionListener mainCallback;
	/**
	 * Keys are positions in prizesModel.getTags() and every stored value is true; null until the
	 * tag dialog's OK is first pressed.
	 */
	private SparseBooleanArray selectedTags;

	//region Private methods
	private String buildTagIdsString()
	{
		// Joins the selected tags' ids with commas and no trailing comma: keys 1 and 4 give the id
		// of tag 1, a comma, then the id of tag 4. It reads keyAt(size - 1), so it needs at least
		// one selection, which submitPrize checks first.
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < selectedTags.size() - 1; i++)
		{
			sb.append(PaxisApplication.prizesModel.getTags().get(selectedTags.keyAt(i)).getTagID())
					.append(",");
		}

		sb.append(PaxisApplication.prizesModel.getTags().get(selectedTags.keyAt(selectedTags.size() - 1)).getTagID());
		return sb.toString();
	}

	private String buildTagNamesString()
	{
		// Gives a placeholder text instead of an empty label when nothing is selected.
		if (selectedTags.size() <= 0)
		{
			return getString(R.string.submitprize_NoTagsSelected);
		}
		
		StringBuilder sb = new StringBuilder();
		// Same join as for ids, but of names with a comma and a space between them.
		for(int i = 0; i < selectedTags.size() - 1; i++)
		{
			sb.append(PaxisApplication.prizesModel.getTags().get(selectedTags.keyAt(i)).getTagName())
				.append(", ");
		}
		
		sb.append(PaxisApplication.prizesModel.getTags().get(selectedTags.keyAt(selectedTags.size() - 1)).getTagName());
		return sb.toString();		
	}

	private void onTagsSelected(final DialogInterface dialog, int which)
	{
		SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
		// A row ticked and then unticked stays in that array as false, so only ticked rows are kept.
		selectedTags = new SparseBooleanArray();
		for (int i = 0; i < checked.size(); i++)
			if (checked.valueAt(i))
				selectedTags.put(checked.keyAt(i), true);
		// Each OK replaces the earlier selection and refreshes the label.
		tagsButton.setText(buildTagNamesString());
	}
	//endregion
	
	public static SubmitPrizeFragment newInstance()
    {
        SubmitPrizeFragment fragment = new SubmitPrizeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

	private void showTagsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.granny_SelectFilters_Title);
        // A null checked array opens the list with nothing ticked, and the null listener leaves
        // the ticks to be read only on OK; the ticked positions later index prizesModel.getTags().
        builder.setMultiChoiceItems(PaxisApplication.prizesModel.getTagsStrings(false), null, null);
        builder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> onTagsSelected(dialog, which));
        // Cancel only closes the dialog and keeps the earlier selection.
        builder.setNegativeButton(R.string.dialog_Cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show)
    {
		// Sets visibility at once and again at the end of the alpha animation; the listener
		// replaces any earlier one, so the last call decides the final state.
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		progressBar.animate().setDuration(shortAnimTime).alpha(
				show ? 1 : 0).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
    }
	
	private void submitPrize()
	{
		// A null or empty tag selection or an empty name stops the submission with a toast before
		// any server call.
		if ((selectedTags == null) || (selectedTags.size() <= 0) || (nameInput.getText().length() <= 0) || (directionsInput.getText().length() < 0))
		{
			Toast.makeText(getActivity(), R.string.submitprize_Alert, Toast.LENGTH_LONG).show();
			return;
		}
		
		String tagIds = buildTagIdsString();
		// The prize carries the name, the tag id string, the directions and the teacher's email.
		final PrizeModel prize = new PrizeModel(
				nameInput.getText().toString(), tagIds,
                directionsInput.getText().toString(),
				PaxisApplication.dataModel.getTeacher().geteMail());

		showProgress(true);

		// Sends the teacher's email and password from the data model; each outcome below hides the
		// progress bar and sets the screen mode to None.
		ApiCalls.submitPrize(getActivity(), PaxisApplication.dataModel.getTeacher().geteMail(), PaxisApplication.dataModel.getTeacher().getPassword(), prize, new ConnectCallback()
        {
            // Go back to the previous screen
            private void returnToPrevious()
            {
                // Runs 4000 ms after a success, when the fragment may no longer have an activity.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }

            @Override
            public void onConnectError(String errorMessage)
            {
                if (!isAdded())
                    return;

                // The server's error text is shown as given.
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                showProgress(false);
				mainCallback.onSelected(MainActivity.ScreenMode.None);
            }
            
            @Override
            public void onConnectSuccess(String result)
            {
                if (!isAdded())
                    return;

                Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                showProgress(false);
                // Goes back through the activity's back handling four seconds later.
                new Handler().postDelayed(() -> returnToPrevious(), 4000);

                // The submitted prize is added to the in-memory list, then the whole prizes model
                // is saved.
                PaxisApplication.prizesModel.getPrizesFrmomSite().add(prize);
                PaxisUtils.savePaxisPrizes(getActivity(), PaxisApplication.prizesModel);
				mainCallback.onSelected(MainActivity.ScreenMode.None);
			}

            @Override
            public void onNoConnection()
            {
                if (!isAdded())
                    return;

                Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
                showProgress(false);
				mainCallback.onSelected(MainActivity.ScreenMode.None);
			}
			
			@Override
			public void onFailure()
			{
                if (!isAdded())
                    return;

                Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                showProgress(false);
				mainCallback.onSelected(MainActivity.ScreenMode.None);
			}
		});
	}
	//region Overrides	
	@Override
	public boolean isSynced()
	{
		// Always reports this screen as synced.
		return true;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.app_name);

		View view = getView();
		nameInput = view.findViewById(R.id.etName);
		directionsInput = view.findViewById(R.id.etDirections);
		tagsButton = view.findViewById(R.id.tvTags);
		tagsButton.setOnClickListener(this);
		submitButton = view.findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		cancelButton = view.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		progressBar = view.findViewById(R.id.progressBar);

		// onAttach has already set mainCallback, so it is not null here.
		mainCallback.onSelected(MainActivity.ScreenMode.Anonim);
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// A host that does not implement SelectionListener makes attaching fail with a
		// RuntimeException.
		if (context instanceof SelectionListener)
		{
			mainCallback = (SelectionListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString() + " must implement SelectionListener");
		}
	}

	@Override
	public void onClick(View v)
	{
        switch (v.getId())
        {
            case R.id.tvTags:
                showTagsDialog();
                break;
            case R.id.btnSubmit:
				submitPrize();
                break;
            case R.id.btnCancel:
				// Cancel resets the screen mode before going back.
				mainCallback.onSelected(MainActivity.ScreenMode.None);
                getActivity().onBackPressed();
                break;
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_submitprize, container, false);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// After detach the server callbacks stop at their isAdded check before reaching this
		// field.
		mainCallback = null;
	}	
	//endregion
}
