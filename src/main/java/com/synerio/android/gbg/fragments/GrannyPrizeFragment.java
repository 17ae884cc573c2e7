package com.synerio.android.gbg.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.PrizeModel;
import com.synerio.android.gbg.Models.TagModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Fragment which starts a random prize
 */
public class GrannyPrizeFragment extends BaseFragment implements View.OnClickListener
{
	/* Constants */
	private static final String 					TAG 			= GrannyPrizeFragment.class.getSimpleName();

	/* UI Elements */
	private Button 									startButton;
	/**
	 * Opens the customizer through the listener.
	 */
	private Button 									dataButton;

	/* Data/Models */
	private GrannyListener                          listener;
	private ArrayList<PrizeModel> 					prizes;
	private ArrayList<String>						selectedFilters;

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface GrannyListener
	{
		void openCustomizer();
	}

	public GrannyPrizeFragment() { }

	/**
	 *
	 * @return A new instance of fragment GrannyPrizeFragment.
	 */
	public static GrannyPrizeFragment newInstance()
	{
		GrannyPrizeFragment fragment = new GrannyPrizeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_granny, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.app_name);

		View view 		 = getView();
		startButton 	 = view.findViewById(R.id.btnStartAnimation);
		startButton.setOnClickListener(this);
		dataButton 		 = view.findViewById(R.id.btnGameData);
		dataButton.setOnClickListener(this);

		// The filter list survives recreation through the saved state, so a restored selection
		// sets the first prize list.
		this.selectedFilters = savedInstanceState != null ? (ArrayList<String>) savedInstanceState.getSerializable("SELECTED_FILTERS") : new ArrayList<>();

		filterPrizes(this.selectedFilters);

		// Sends an empty prize state when the view is created, and again on each socket
		// connection.
		sendInitialGrannyState();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AnalyticsTracker.getInstance().sendScreen("Prize");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("SELECTED_FILTERS", selectedFilters);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof GrannyListener)
		{
			this.listener = (GrannyListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString() + " must implement GrannyListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		this.listener = null;
	}

	@Override
	public void onClick(View v)
	{
		Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));

		switch (v.getId())
		{
			case R.id.btnStartAnimation:
				AnalyticsTracker.getInstance().sendEvent("Prize", "Get");
				showFilterDialog();
				break;

			case R.id.btnGameData:
				AnalyticsTracker.getInstance().sendEvent("Prize", "Customize");
				this.listener.openCustomizer();
				break;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Assign action for SoketClient events
		disposables.add(EventBus.getInstance().subscribeEvent("SOCKET_CONNECTED", () -> {
			sendInitialGrannyState();
		}));
	}

	private void showFilterDialog()
	{
		// Initialize AlertDialogBuilder.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

		// Pick filters to display animations
		builder.setTitle(R.string.granny_SelectFilters_Title);
		builder.setMultiChoiceItems(
				PaxisApplication.prizesModel.getTagsStrings(true),
				null,
				(DialogInterface  dialog, int which, boolean checked) -> onFilterToggled(dialog, which, checked)
		);

		builder.setPositiveButton(R.string.dialog_OK, (DialogInterface dialog, int which) -> pickRandomPrize(dialog, which));
		builder.setNegativeButton(R.string.dialog_Cancel, null);

		// Show the AlertDialog.
		AlertDialog dialog = builder.create();
		dialog.show();

		// If favorites exists, pre-select it
		int favoritesNum = PaxisApplication.dataModel.getPrizesFavoriteList().size();
		// The dialog opens without the earlier choice, so the filters start empty as well.
		this.selectedFilters.clear();
		// The list is only available after show(), so the items are pre-checked after the dialog
		// is displayed.
		ListView list = dialog.getListView();

		if (favoritesNum > 0)
		{
			// Row 0 is "all", row 1 is favorites and tags start at row 2. This matches
			// getTagsStrings(true).
			list.setItemChecked(1, true);
			this.selectedFilters.add("TAG_FAVORITES");
		}
		else
		{
			list.setItemChecked(0, true);
		}
	}

	private void onFilterToggled(DialogInterface dialog, int which, boolean checked)
	{
		ListView list = ((AlertDialog) dialog).getListView();

		if (which > 1)
		{
			// A specific tag is selected
			list.setItemChecked(0, false);
			// The index is shifted by 2 to skip the "all" and favorites rows.
			TagModel selectedTag = PaxisApplication.prizesModel.getTags().get(which - 2);

			if (checked)
			{
				this.selectedFilters.add(selectedTag.getTagID());
			}
			else
			{
				this.selectedFilters.remove(selectedTag.getTagID());
			}
		}
		else if (which == 1)
		{
			// Favorite is selected
			list.setItemChecked(0, false);

			if (checked)
			{
				this.selectedFilters.add("TAG_FAVORITES");
			}
			else
			{
				this.selectedFilters.remove("TAG_FAVORITES");
			}
		}
		else
		{
			// The "all" entry is toggled
			if (checked)
			{
				this.selectedFilters.clear();
				// Checking "all" clears every other row and filter. Both lists must then agree.
				for (int i = 1; i < list.getCount(); i++)
				{
					list.setItemChecked(i, false);
				}
			}
			else
			{
				// The "all" row cannot stay unchecked from its own toggle. The row is forced off
				// to match the empty filter only being set by checking it.
				list.setItemChecked(0, false);
			}
		}
	}

	/**
	 * Pick a random prize and display it to screen
	 */
	private void pickRandomPrize(DialogInterface dialog, int which)
	{
		filterPrizes(selectedFilters);

		if (prizes.size() > 0)
		{
			// Pick a random prize and animation
			Random     random         = new Random();
			int        randomPrizePos = random.nextInt(prizes.size());
			PrizeModel selectedPrize  = prizes.get(randomPrizePos);
			// Picks animation 0 to 3, the cases PrizeAnimationFragment handles.
			int        animationNum   = random.nextInt(4);

			// Add new fragment, replacing current and add it to stack
			PrizeAnimationFragment fragment 	= PrizeAnimationFragment.newInstance(selectedPrize.getName(), selectedPrize.getDirections(), animationNum);
			FragmentTransaction 			fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, fragment);
			// Adding to the back stack makes Back return to this screen after the animation.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

			// The socket message goes out after the commit, with the same prize and animation
			// number.
			sendGrannyState(selectedPrize, animationNum);
		}
		else
		{
			// Inform user if he doesn't have enough prizes
			Toast.makeText(getActivity(), R.string.granny_NoSufficientPrizes, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Find prizes which match tags and store them as the prizes list
	 */
	private void filterPrizes(List<String> selectedTags)
	{
		// Comma-separated names of the selected tags
		StringBuilder message = new StringBuilder();

		for (TagModel tag : PaxisApplication.prizesModel.getTags())
		{
			for (String tagID : selectedTags)
			{
				if (tagID.contentEquals(tag.getTagID()))
				{
					if (message.length() > 0)
					{
						message.append(", ");
					}
					message.append(tag.getTagName());
					break;
				}
			}
		}

		// The cast assumes getPrizesFiltered returns an ArrayList.
		this.prizes = (ArrayList<PrizeModel>) PaxisApplication.prizesModel.getPrizesFiltered(
				selectedTags,
				PaxisApplication.dataModel.getPrizesBlackList(),
				PaxisApplication.dataModel.getPrizesFavoriteList(),
				true
		);
	}

	/**
	 * Send an empty prize state over the socket
	 */
	private void sendInitialGrannyState()
	{
		// A null prize with animation 0 stands for no prize selected.
		sendGrannyState(null, 0);
	}

	private void sendGrannyState(PrizeModel prize, int animationNum)
	{
		SocketClient.getInstance().sendGrannyMessage(prize, animationNum);
	}
}
