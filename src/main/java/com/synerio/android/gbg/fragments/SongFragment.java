/*
 * Plays one song from a file in the app's cache directory and keeps a small state machine in step
 * with a MediaPlayer. Play either resumes a paused player or creates a new one from the cached
 * file, pause acts only while playing, and stop releases the player, as does reaching the end of
 * the song or destroying the view. Every state change goes through setState, which sends the
 * state, the position and the song model to the socket; the same message is resent when the socket
 * reports a connection. Only a fresh start, not a resume, records the song as played.
 */
package com.synerio.android.gbg.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import java.io.File;

/**
 * Plays one song of the songs list from the file DataSyncManager cached under its file name, shows
 * its title and lyrics, queues each playing for the server and sends its state to the socket.
 */
public class SongFragment extends BaseFragment implements View.OnClickListener
{
    public enum PlaybackState
    {
        INITIAL,
        PLAY,
        PAUSE,
        STOP
    }

    private int songId;
    private String filename;
    private MediaPlayer player;
    /**
     * Stays INITIAL until the first successful play, so pause and stop pressed before then change
     * nothing.
     */
    private PlaybackState state = PlaybackState.INITIAL;

    public static SongFragment newInstance(int songId, String filename, String title, String lyrics)
    {
        SongFragment fragment = new SongFragment();
        Bundle args = new Bundle();
        args.putInt("SONG_ID", songId);
        args.putString("FILENAME", filename);
        args.putString("TITLE", title);
        args.putString("LYRICS", lyrics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_song, container, false);
        songId = getArguments().getInt("SONG_ID");
        filename = getArguments().getString("FILENAME");
        ((TextView) view.findViewById(R.id.songTitle)).setText(getArguments().getString("TITLE"));
        ((TextView) view.findViewById(R.id.songLyrics)).setText(getArguments().getString("LYRICS"));
        view.findViewById(R.id.btnPlay).setOnClickListener(this);
        view.findViewById(R.id.btnPause).setOnClickListener(this);
        view.findViewById(R.id.btnStop).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A display that connects later gets the current state.
        disposables.add(EventBus.getInstance().subscribeEvent("SOCKET_CONNECTED", () -> sendState()));
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.btnPlay) {
            play();
        } else if (id == R.id.btnPause && state == PlaybackState.PLAY) {
            // Reached only in PLAY, so the player exists here.
            player.pause();
            setState(PlaybackState.PAUSE);
        } else if (id == R.id.btnStop) {
            stop();
        }
    }

    private void play()
    {
        if (state == PlaybackState.PAUSE) {
            player.start();
            setState(PlaybackState.PLAY);
            return;
        }
        // A second press while playing is ignored, so the player is not recreated and the song is
        // not recorded twice.
        if (state == PlaybackState.PLAY) {
            return;
        }
        File file = new File(getActivity().getCacheDir(), filename);
        // MediaPlayer.create returns null when it cannot prepare the file, so a missing file and a
        // failed open both end in the toast below with the state unchanged.
        player = file.exists() ? MediaPlayer.create(getActivity(), android.net.Uri.fromFile(file)) : null;
        if (player == null) {
            // The song files download one after another after the list is fetched.
            Toast.makeText(getActivity(), R.string.song_notDownloaded, Toast.LENGTH_LONG).show();
            return;
        }
        // At the end of the song the player is released and STOP is sent, so the next press starts
        // over from the beginning.
        player.setOnCompletionListener(mp -> stop());
        player.start();
        TransactionStore.getInstance().addSongPlayed(songId);
        setState(PlaybackState.PLAY);
    }

    private void stop()
    {
        if (player != null) {
            // A released player can't be used again; nulling it lets play() build a new one and
            // makes sendState report position 0.
            player.release();
            player = null;
            setState(PlaybackState.STOP);
        }
    }

    private void setState(PlaybackState newState)
    {
        state = newState;
        sendState();
    }

    private void sendState()
    {
        // The position is in milliseconds and is also sent in seconds, e.g. 83500 ms as 83.5; with
        // no player both are 0.
        int position = player == null ? 0 : player.getCurrentPosition();
        SocketClient.getInstance().sendSongMessage(state, position, PaxisApplication.dataModel.getSong(songId), position / 1000.0);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Keeps the audio from outliving the view; STOP is sent only if a player existed.
        stop();
    }
}
