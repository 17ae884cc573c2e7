/*
 * Shows the songs held in the shared data model as a list and hands the tapped song to the host
 * activity, which must implement SongsListener. When the view is created it sends a songs request
 * through the socket client and may show the help overlay. On start it subscribes to SONGS_GET,
 * draws the list from the cached songs, then asks ApiCalls for fresh songs. The success callback
 * stores the response in the data model and posts SONGS_GET, which rebuilds the list. The help
 * overlay is shown on the first visit, tracked by a stored boolean, and again from the help menu
 * item.
 */
package com.synerio.android.gbg.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.SongModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.Requests.Models.GetSongsResponseModel;
import com.synerio.android.gbg.adapters.SongAdapter;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.SongsCallback;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class SongsFragment extends BaseFragment
{
    private static final String TAG = SongsFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private SongAdapter songAdapter;
    private SongsListener listener;
    
    /**
     * Callback to the host activity; onAttach refuses any host that does not implement it, so
     * listener is non-null while attached.
     */
    public interface SongsListener 
    {
        void onSongChosen(SongModel song);
    }

    public SongsFragment()
    {
        // Required empty public constructor
    }
    
    /**
     * Takes no arguments, so no Bundle is set.
     */
    public static SongsFragment newInstance()
    {
        return new SongsFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        
        // Fails fast with a RuntimeException at attach time, rather than later when a song is
        // tapped and listener would be missing.
        if (context instanceof SongsListener)
        {
            listener = (SongsListener)context;
        } else 
        {
            throw new RuntimeException(context.toString() + " must implement SongsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the help icon never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.fragment_songs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // Assigned here because onViewCreated runs before onStart, and setupSongList in onStart
        // needs this view.
        recyclerView = view.findViewById(R.id.rvSongs);
        
        // This socket request is separate from the ApiCalls request that loadSongs sends on every
        // start.
        sendSongsRequest();
        showFirstVisitHelp();
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        
        // Drops the reference to the detached activity.
        listener = null;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Add the help menu to the "Titlebar" as an "IconMenu"
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuID = item.getItemId();

        // Returning true marks the help item as handled; any other item goes to the superclass.
        if (menuID == R.id.action_help)
        {
            showHelpOverlay();
            Log.d(TAG, "onOptionsItemSelected: Help");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Makes the help layer and its text visible; a tap anywhere on the layer hides both again.
     * Uses getView, so it must only run once the view exists.
     */
    private void showHelpOverlay()
    {
        AnalyticsTracker.getInstance().sendEvent("Help", "Music");

        View view = getView();
        final View helpLayer = view.findViewById(R.id.helpLayer);
        final View   helpText = view.findViewById(R.id.help_text);

        helpLayer.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);

        helpLayer.setOnClickListener(v -> {
            helpLayer.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        
        // The list is rebuilt whenever SONGS_GET is posted, which loadSongs does once the server
        // answers. Registering through disposables ties the subscription to the fragment's
        // lifecycle.
        disposables.add(EventBus.getInstance().subscribeEvent("SONGS_GET", () -> {
            setupSongList();
        }));

        // Draws whatever songs the data model already holds, so the list is not empty while the
        // server request is pending.
        setupSongList();
        loadSongs();
        
        AnalyticsTracker.getInstance().sendScreen("Music");
    }

    private void loadSongs()
    {        
        // Success only writes the data model and posts SONGS_GET; the list is redrawn by the
        // subscription made in onStart.
        final SongsCallback songsCallback = new SongsCallback()
        {
            @Override
            public void onSongsLoaded(GetSongsResponseModel songResponse)
            {
                PaxisApplication.dataModel.setSongs(songResponse);

                EventBus.getInstance().postEvent("SONGS_GET");
            }

            @Override
            public void onNoConnection()
            {
            }
            
            @Override
            public void onFailure()
            {
                // The answer can arrive after the fragment was removed; the isAdded check keeps
                // the toast from using a missing activity.
                if (SongsFragment.this.isAdded())
                {
                    Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
                }
            }
        };

        // Credentials are read from the teacher in the data model, so a teacher must be loaded
        // before this screen starts.
        ApiCalls.getSongs(getActivity(), PaxisApplication.dataModel.getTeacher().geteMail(), PaxisApplication.dataModel.getTeacher().getPassword(), songsCallback);
    }
    
    private void setupSongList()
    {        
        // Each call builds a new layout manager and adapter rather than updating the old one, so
        // every SONGS_GET replaces the whole list with the model's current songs.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        
        List<SongModel> songs = PaxisApplication.dataModel.getSongs();
        // The click lambda receives the row view; onSongSelected turns it back into a list
        // position.
        songAdapter = new SongAdapter(getActivity(), songs, v -> onSongSelected(v));

        recyclerView.setAdapter(songAdapter);
    }
    
    private void showFirstVisitHelp()
    {
        // A missing key reads as true, so the overlay shows on the first visit; the flag is then
        // stored as false and later visits skip it.
        if (PreferenceStore.getBoolean(getActivity(), "HELP_SONGS_FIRST_VISIT", true))
        {
            showHelpOverlay();
            PreferenceStore.putBoolean(getActivity(), "HELP_SONGS_FIRST_VISIT", false);
        }
    }

    private void onSongSelected(View v)
    {        
        // getChildAdapterPosition maps the tapped row view to its index in the adapter, which
        // getSong uses to pick the song.
        SongModel song = songAdapter.getSong(recyclerView.getChildAdapterPosition(v));
        listener.onSongChosen(song);
        AnalyticsTracker.getInstance().sendEventWithLabel("Music", "Play", song.getTitle());
    }

    private void sendSongsRequest()
    {
        SocketClient.getInstance().sendSongsRequest();
    }
}
