/*
 * Keeps one Socket.IO connection to a server, shared through a static singleton set up by init.
 * connect builds a query from URL-encoded credentials and the client role, makes a new socket,
 * hooks the lifecycle listeners and starts connecting. Connection changes and client counts are
 * relayed to the EventBus as SOCKET_CONNECTED, SOCKET_DISCONNECTED and SOCKET_COUNT_CLIENTS. The
 * send methods serialise state objects with Gson and emit them under message_* event names, and
 * each does nothing while no socket has been made. disconnect closes the socket and removes its
 * listeners.
 */
package com.synerio.android.gbg.analytics;

import android.util.Log;

import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.PrizeModel;
import com.synerio.android.gbg.Models.Socket.GameState;
import com.synerio.android.gbg.Models.Socket.GrannyState;
import com.synerio.android.gbg.Models.Socket.SongState;
import com.synerio.android.gbg.Models.Socket.StixState;
import com.synerio.android.gbg.Models.Socket.TimerState;
import com.synerio.android.gbg.Models.SongModel;
import com.synerio.android.gbg.Models.StudentModel;
import com.synerio.android.gbg.fragments.GameFragment;
import com.synerio.android.gbg.fragments.SongFragment;
import com.synerio.android.gbg.fragments.TimerFragment;

import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {

    private static final String TAG = SocketClient.class.getSimpleName();

    /**
     * Chooses the userType sent on connect: partner when true, teacher otherwise.
     */
    private final Boolean isPartner;
    private final String serverUrl;

    private Socket socket;
    private static SocketClient instance = null;
    private final EventBus eventBus;

    private SocketClient(String serverUrl, Boolean isPartner, EventBus eventBus) {
        this.isPartner = isPartner;
        this.serverUrl = serverUrl;
        this.eventBus = eventBus;
    }

    /**
     * Must run after the socket is made and before connect, so the first connect or error events
     * already have handlers. Connect, connect error, disconnect and count_users feed the EventBus;
     * the rest only log.
     */
    private void registerListeners() {
        Emitter s = this.socket;
        s.on("connect", args -> onConnect(args));
        s.on("connect_error", args -> onConnectError(args));
        s.on("connect_timeout", args -> Log.d(TAG, "EVENT_CONNECT_TIMEOUT: " + Arrays.toString(args)));
        s.on("connecting", args -> Log.d(TAG, "EVENT_CONNECTING: " + Arrays.toString(args)));
        s.on("disconnect", args -> onDisconnect(args));
        s.on("error", args -> Log.d(TAG, "EVENT_ERROR: " + Arrays.toString(args)));
        s.on("reconnect", args -> Log.d(TAG, "EVENT_RECONNECT: " + Arrays.toString(args)));
        s.on("reconnect_attempt", args -> Log.d(TAG, "EVENT_RECONNECT_ATTEMPT: " + Arrays.toString(args)));
        s.on("reconnect_failed", args -> Log.d(TAG, "EVENT_RECONNECT_FAILED: " + Arrays.toString(args)));
        s.on("reconnect_error", args -> Log.d(TAG, "EVENT_RECONNECT_ERROR: " + Arrays.toString(args)));
        s.on("reconnecting", args -> Log.d(TAG, "EVENT_RECONNECTING: " + Arrays.toString(args)));
        s.on("count_users", args -> onCountUsers(args));

    }

    /**
     * Only the first call counts; later calls keep the first URL, role and bus.
     */
    public static void init(String serverUrl, Boolean isPartner, EventBus eventBus) {
        if (instance == null) {
            instance = new SocketClient(serverUrl, isPartner, eventBus);
        }
    }

    public static SocketClient getInstance() {
        return instance;
    }

    private void onConnect(Object[] args) {
        Log.d(TAG, "EVENT_CONNECT: " + Arrays.toString(args));
        this.eventBus.postEvent("SOCKET_CONNECTED");
    }

    private void onConnectError(Object[] args) {
        Log.d(TAG, "EVENT_CONNECT_ERROR: " + Arrays.toString(args));
        // A failed connect attempt is reported with the same key as a disconnect, so subscribers
        // see one disconnected state for both.
        this.eventBus.postEvent("SOCKET_DISCONNECTED");
    }

    private void onCountUsers(Object[] args) {
        Log.d(TAG, "count_users: " + Arrays.toString(args));


        // The server's payload is expected as a JSON object in the first argument.
        JSONObject countUsers = (JSONObject) args[0];
        int count = 0;
        try {
            // If the clients field is missing or not a number, the exception is printed and a
            // count of 0 is still posted.
            count = countUsers.getInt("clients");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.eventBus.postIntEvent("SOCKET_COUNT_CLIENTS", count);
    }

    private void onDisconnect(Object[] args) {
        Log.d(TAG, "EVENT_DISCONNECT: " + Arrays.toString(args));
        this.eventBus.postEvent("SOCKET_DISCONNECTED");
    }

    public void sendTimerMessage(ClassModel classModel, TimerFragment.TimerState timerState, long millisRemaining, long totalMillis, TimerFragment.TimerMode timerMode) {
        if (this.socket != null) {
            Gson gson = new Gson();
            // The state object is turned into one JSON string and sent as the event's single
            // argument.
            String timerJson = gson.toJson(new TimerState(classModel, timerState, millisRemaining, totalMillis, timerMode));
            this.socket.emit("message_timer", timerJson);
        }
    }

    /**
     * URL-encodes a query value so characters such as '&', '=' or '+' reach the server unchanged.
     */
    private static String encodeQueryValue(String value) {
        // String.valueOf turns a null value into the text null, so the encoder always gets a
        // string.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; it returns the raw text.
            return text;
        }
    }

    public void connect(String userName, String password) {

        IO.Options options = new IO.Options();

        // Example: user a&b with password p=1 as a teacher gives
        // username=a%26b&password=p%3D1&userType=teacher&deviceType=server.
        options.query = "username=" + encodeQueryValue(userName);
        options.query += "&password=" + encodeQueryValue(password);
        options.query += "&userType=";
        options.query += this.isPartner ? "partner" : "teacher";
        options.query += "&deviceType=server";

        try {
            // Each call makes a new socket and replaces the field; the previous one is not closed
            // here, so call disconnect first when reconnecting.
            this.socket = IO.socket(this.serverUrl, options);
            registerListeners();
            // On a bad URL the error is printed, no new socket is made and the field keeps the one
            // from before.
            this.socket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnect Socket
     */
    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
            // off removes every listener, so events from the closing socket stop reaching the
            // EventBus; the field still holds this socket, so isConnected then reports false.
            socket.off();
        }
    }

    public boolean isConnected() {
        if (this.socket != null)
            return this.socket.connected();
        return false;
    }

    public void sendGameMessage(ClassModel classModel, GameFragment.PlayState playState, long millisRemaining, long totalMillis, ArrayList<Integer> points) {
        if (this.socket != null) {
            Gson gson = new Gson();
            String gameJson = gson.toJson(new GameState(classModel, playState, millisRemaining, totalMillis, points));
            this.socket.emit("message_game", gameJson);
        }
    }

    public void sendGrannyMessage(PrizeModel prizeModel, int animNumber) {
        if (this.socket != null) {
            Gson gson = new Gson();
            String grannyJson = gson.toJson(new GrannyState(prizeModel, animNumber));
            this.socket.emit("message_granny", grannyJson);
        }
    }

    public void sendSongMessage(SongFragment.PlaybackState playbackState, int positionMs, SongModel currentSong, double positionSeconds) {
        if (this.socket != null) {
            Gson gson = new Gson();
            String songJson = gson.toJson(new SongState(playbackState, positionMs, currentSong, positionSeconds));
            this.socket.emit("message_song", songJson);
        }
    }

    public void sendSongsRequest() {
        if (this.socket != null) {
            this.socket.emit("message_songs", "");
        }
    }

    public void sendStixMessage(ClassModel selectedClass, StudentModel selectedStudent) {
        if (this.socket != null) {
            Gson gson = new Gson();
            String stixJson = gson.toJson(new StixState(selectedClass, selectedStudent));
            this.socket.emit("message_stix", stixJson);
        }
    }
}
