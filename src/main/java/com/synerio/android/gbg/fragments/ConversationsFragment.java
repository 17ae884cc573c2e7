/*
 * Shows the teacher's saved conversations in a list that can be filtered by search text. It
 * fetches fresh conversations from the server, and it lets the teacher open a conversation, start
 * one for a class, or delete one by swiping. Data always goes from the server reply into
 * ConversationStore, then out to the "NEW_CONVERSATIONS" event, then into refreshConversationList,
 * which rebuilds the list from the store with the current filterText. Typing in the search view,
 * cancelling a delete and a confirmed delete also re-read the store. Opening and starting
 * conversations are handed to the host activity through ViewCallbacks, which onAttach requires.
 */
package com.synerio.android.gbg.fragments;

import android.app.SearchManager;
import android.app.SearchableInfo;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.ConversationModel;
import com.synerio.android.gbg.Models.ConversationsModel;
import com.synerio.android.gbg.Models.StudentModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.ViewCallbacks;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.ConversationsCallback;
import com.synerio.android.gbg.callbacks.DeleteCallback;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.adapters.ConversationAdapter;
import com.synerio.gbg.teachers.R;

/**
 * Registered by onCreateOptionsMenu as the SearchView's query listener, so each change to the
 * search text reaches onQueryTextChange.
 */
public class ConversationsFragment extends BaseFragment implements SearchView.OnQueryTextListener
{
	/* Constants */
	private static final String TAG = ConversationsFragment.class.getSimpleName();

	/* UI Elements */
	private ProgressBar    progressBar;
	/**
	 * Rebuilt by each refreshConversationList call. onConversationClick also uses it to turn a
	 * clicked row view back into an adapter position.
	 */
	private RecyclerView   recyclerView;

	/* Adapters */
	private ConversationAdapter adapter;

	/* Data/Models */
	private ViewCallbacks listener;
	/**
	 * Changed only by onQueryTextChange. It is applied again on every refresh and after a
	 * confirmed delete, so the list stays filtered.
	 */
	private String        filterText = "";
	/**
	 * Set to the first class when the picker opens, and replaced on each tap in the picker.
	 * onClassConfirmed reads it.
	 */
	private ClassModel    selectedClass;

	/**
	 * Only runs because onCreate calls setHasOptionsMenu(true). It adds the help and search items
	 * and connects the SearchView to the activity's searchable configuration and to this fragment.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_help, menu);
		inflater.inflate(R.menu.menu_search, menu);

		SearchManager      searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		MenuItem           searchItem    = menu.findItem(R.id.search);
		SearchView         searchView    = (SearchView) searchItem.getActionView();
		SearchableInfo     info          = searchManager.getSearchableInfo(getActivity().getComponentName());

		searchView.setSearchableInfo(info);
		searchView.setOnQueryTextListener(this);
	}

	public ConversationsFragment() { }

	/**
	 * Takes no arguments; all state comes from the store and the app data model at run time.
	 */
	public static ConversationsFragment newInstance()
	{
		return new ConversationsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_conversations, container, false);
	}

	/**
	 * Only looks up views and wires the add button. The list itself is first filled in onStart.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		this.progressBar = view.findViewById(R.id.progress_indicator);
		this.recyclerView = view.findViewById(R.id.rvRecentActivity);
		view.findViewById(R.id.addNote).setOnClickListener(this::onAddNoteClick);

		// Checks only what is already stored locally. On a first run the toast can appear even
		// though the server request started in onStart later brings conversations.
		if (ConversationStore.getConversations(getActivity()).size() == 0)
		{
			Toast.makeText(getActivity(), R.string.conversations_noConversations, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the stored list first, then subscribes, then asks the server. The reply posts
	 * "NEW_CONVERSATIONS", and the subscription made just before catches it and rebuilds the list.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		refreshConversationList();

		// "NEW_CONVERSATIONS" only re-reads the store. "REFRESH_CONVERSATIONS" fetches from the
		// server again, which in turn leads to "NEW_CONVERSATIONS". Both subscriptions are added
		// to the disposables collection inherited from BaseFragment.
		disposables.add(EventBus.getInstance().subscribeEvent("NEW_CONVERSATIONS", () -> refreshConversationList()));
		disposables.add(EventBus.getInstance().subscribeEvent("REFRESH_CONVERSATIONS", () -> loadConversationsFromServer()));

		loadConversationsFromServer();

		AnalyticsTracker.getInstance().sendScreen("Conversations");
	}

	/**
	 * Signs in with the teacher's e-mail and password from the app data model. Each reply handler
	 * checks isAdded first, because the reply can arrive after the fragment has left its activity
	 * and getActivity is then null.
	 */
	private void loadConversationsFromServer()
	{
		ApiCalls.getConversations(
				getActivity(),
				PaxisApplication.dataModel.getTeacher().geteMail(),
				PaxisApplication.dataModel.getTeacher().getPassword(),
				new ConversationsCallback()
				{
					@Override
					public void onConversations(ConversationsModel conversations)
					{
						if (isAdded())
						{
							// Store received conversations
							ConversationStore.saveConversations(getActivity(), conversations);
							// Posting the event, instead of refreshing directly, routes the update
							// through the subscription made in onStart.
							EventBus.getInstance().postEvent("NEW_CONVERSATIONS");
						}
					}

					@Override
					public void onNoConnection()
					{
						if (isAdded())
						{
							Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure()
					{
						if (isAdded())
						{
							Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
						}
					}
				}
		);
	}

	/**
	 * setHasOptionsMenu(true) is what makes onCreateOptionsMenu and onOptionsItemSelected get
	 * called for this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Fails fast if the host cannot receive onNewConversation and onOpenConversation, which the
	 * click handlers call without checking.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof ViewCallbacks)
		{
			this.listener = (ViewCallbacks) context;
		}
		else
		{
			throw new RuntimeException(context.toString() + " must implement ViewCallbacks");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Dropping the reference on detach keeps the fragment from holding on to an activity it is
		// no longer attached to.
		this.listener = null;
	}

	/**
	 * Handles only the help item here; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_help)
		{
			showHelpOverlay();
			Log.d(TAG, "onOptionsItemSelected: Help");
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returning false leaves the submit to the SearchView's default handling. Filtering already
	 * happens as the text changes.
	 */
	@Override
	public boolean onQueryTextSubmit(String s)
	{
		return false;
	}

	/**
	 * Every keystroke changes filterText and rebuilds the whole list. Returning false lets the
	 * SearchView keep its default behaviour.
	 */
	@Override
	public boolean onQueryTextChange(String s)
	{
		this.filterText = s;
		refreshConversationList();
		return false;
	}

	/**
	 * The add button opens the class picker. The new conversation is requested only after a class
	 * is confirmed there.
	 */
	private void onAddNoteClick(View v)
	{
		Log.d(TAG, "onViewCreated: Add Note");
		showClassPicker();
	}

	/**
	 * i is a position in the list from getClassesNames, and getClass(i) maps it back to the class
	 * model at that position.
	 */
	private void onClassSelected(DialogInterface dialogInterface, int i)
	{
		this.selectedClass = PaxisApplication.dataModel.getClass(i);
		Log.d(TAG, "selectClass: setSingleChoiceItems i " + i + " - GUID " + selectedClass);
	}

	/**
	 * Starts a conversation only if at least one student in the class has at least one guardian.
	 * For example, a class of three students who all have empty guardian lists shows the
	 * no-guardians toast instead. The loop stops at the first student with a guardian.
	 */
	private void onClassConfirmed(DialogInterface dialog, int which)
	{
		boolean studentsWithGuardians = false;
		for (StudentModel currStudent : selectedClass.getStudents())
		{
			if (currStudent.getGuardians().size() > 0)
			{
				studentsWithGuardians = true;
				break;
			}
		}

		// Find if there are guardians in the class
		if (!studentsWithGuardians)
		{
			// No guardians
			Toast.makeText(getActivity(), R.string.conversation_noGuardians, Toast.LENGTH_LONG).show();
		}
		else
		{
			listener.onNewConversation(selectedClass.getGUID());
		}
	}

	/**
	 * The position is taken from the filtered adapter, not the full store. With the filter active,
	 * position 0 is the first matching conversation.
	 */
	private void onConversationClick(View view)
	{
		int              selectedIndex = recyclerView.getChildAdapterPosition(view);
		ConversationModel conversation = adapter.getConversation(selectedIndex);
		listener.onOpenConversation(conversation.getId());
		AnalyticsTracker.getInstance().sendEvent("Conversation", "Open");
	}

	/**
	 * Sets selectedClass to class 0 to match the pre-checked item 0. This way, pressing OK without
	 * tapping a class confirms the first class.
	 */
	private void showClassPicker()
	{
		this.selectedClass = PaxisApplication.dataModel.getClass(0);

		// Initialize AlertDialogBuilder.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Pick class to show
		builder.setTitle(R.string.conversation_selectClass);
		builder.setSingleChoiceItems(
				PaxisApplication.dataModel.getClassesNames().toArray(new String[0]),
				0,
				(DialogInterface dialogInterface, int i) -> onClassSelected(dialogInterface, i)
		);

		// A null listener means Cancel only closes the dialog and leaves selectedClass as it was.
		builder.setNegativeButton(R.string.dialog_Cancel, null);
		builder.setPositiveButton(R.string.dialog_OK, (DialogInterface dialog, int which) -> onClassConfirmed(dialog, which));

		// Show the AlertDialog.
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Each call makes a new layout manager, adapter and swipe callback. An ItemTouchHelper is
	 * attached only while the RecyclerView has none, so the first call's helper stays.
	 */
	private void refreshConversationList()
	{
		// Initialize a new instance of LinearLayoutManager
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

		// Set the layout manager to our recycler view
		recyclerView.setLayoutManager(layoutManager);

		// Display conversations, filtered by text
		ConversationsModel conversations = ConversationStore.getConversations(getActivity());
		// Filters the full stored list, so clearing the search text brings every conversation
		// back.
		ConversationsModel filtered      = conversations.getFilterByText(this.filterText);
		// The click handler goes to onConversationClick, which looks up positions in this same
		// filtered adapter.
		this.adapter = new ConversationAdapter(getActivity(), filtered, this::onConversationClick);
		this.recyclerView.setAdapter(this.adapter);

		// Swipe to the right only; the drag flags are 0, so rows cannot be moved. The helper from
		// the first call stays attached, but it reads the adapter and filterText fields, so it
		// always sees the latest adapter and filter.
		ItemTouchHelper.SimpleCallback swipeHandler = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT)
		{
			// Sends the delete request and shows the progress bar right after it is sent. The
			// reply handlers hide the bar again. The swiped row stays off-screen until onDeleted
			// puts in a new list.
			private void confirmDelete(ConversationModel conversation, DialogInterface dialog, int which)
			{
				ApiCalls.deleteConversation(getActivity(),
						PaxisApplication.dataModel.getTeacher().geteMail(),
						PaxisApplication.dataModel.getTeacher().getPassword(),
						conversation.getId(),
						new DeleteCallback()
						{
							@Override
							public void onDeleted(String status)
							{
								// Deletes from the store only after the server confirms, then
								// re-applies the current filter. The store is the app's, so a reply
								// that comes after the screen was left is still kept.
								Context context = PaxisApplication.getInstance();
								ConversationStore.saveConversations(context,
										ConversationStore.getConversations(context).deleteConversation(conversation.getId()));

								ConversationsModel conversations = ConversationStore.getConversations(context);
								ConversationsModel filtered      = conversations.getFilterByText(filterText);
								adapter.setConversations(filtered);
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onNoConnection()
							{
								// The no-connection and failure replies leave the store unchanged.
								// They only hide the progress bar and tell the user.
								Log.d(TAG, "onNoConnectivity: ");
								if (isAdded())
								{
									Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
									progressBar.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure()
							{
								Log.d(TAG, "onFailure: ");
								if (isAdded())
								{
									Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
									progressBar.setVisibility(View.GONE);
								}
							}
						}
				);

				progressBar.setVisibility(View.VISIBLE);
				AnalyticsTracker.getInstance().sendEvent("Conversation", "Delete");
			}

			// Rebuilding the list brings back the row that was swiped away, because the helper
			// leaves a swiped row off-screen until the adapter changes.
			private void cancelDelete(DialogInterface dialog, int which)
			{
				refreshConversationList();
			}

			// Returning false rejects every drag, which matches the zero drag flags above.
			@Override
			public boolean onMove(RecyclerView view, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
			{
				return false;
			}

			// The conversation is looked up when the swipe happens and captured in the OK button's
			// lambda. The dialog then deletes exactly that conversation even if the list is
			// rebuilt in the meantime.
			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir)
			{
				int              pos = viewHolder.getAdapterPosition();
				ConversationModel selectedConversation = adapter.getConversation(pos);

				// Initialize AlertDialogBuilder.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				// Ask to confirm the deletion
				builder.setTitle(R.string.conversation_deleteTitile);
				builder.setMessage(getString(R.string.conversation_deleteMessage));

				builder.setPositiveButton(R.string.dialog_OK, (DialogInterface dialog, int which) -> confirmDelete(selectedConversation, dialog, which));
				builder.setNegativeButton(R.string.dialog_Cancel, (DialogInterface dialog, int which) -> cancelDelete(dialog, which));

				// Not cancelable, so the user must choose OK or Cancel. A back-press dismissal
				// would leave the swiped row hidden without deleting it or bringing it back.
				builder.setCancelable(false);

				// Show the AlertDialog.
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		};

		// The list keeps the helper of the first call; one added on each refresh would pile up
		// beside it.
		if (this.recyclerView.getItemDecorationCount() == 0)
		{
			// ItemTouchHelper registers itself as an item decoration, and that is what the count
			// check above detects.
			ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
			itemTouchHelper.attachToRecyclerView(this.recyclerView);
		}
	}

	/**
	 * Shows the help layer and its text. A tap on the layer hides both again, and each call sets a
	 * new click listener in place of the previous one.
	 */
	private void showHelpOverlay()
	{
		AnalyticsTracker.getInstance().sendEvent("Help", "Conversations");

		// Find layer and text
		View view = getView();
		View layer = view.findViewById(R.id.helpLayer);
		View text = view.findViewById(R.id.help_text);

		// Show and add a touch listener to hide
		layer.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		layer.setOnClickListener(v ->
		{
			layer.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		});
	}
}
