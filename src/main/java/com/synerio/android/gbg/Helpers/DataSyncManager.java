/*
 * Keeps the app's global models in step with the server through ApiCalls, using the teacher's
 * e-mail and password held in PaxisApplication.dataModel. syncAppData pulls app data and games,
 * stores and persists them, then chains into fetchSongs. fetchSongs lists the songs and downloads
 * the missing audio files one at a time. syncTransactions pushes queued TransactionStore entries,
 * sending each song-played entry as its own request, and removes an entry only after the server
 * accepts it. The two sync methods check TransactionStore in opposite ways, so on any call only
 * one of them starts work, and init must run before getInstance returns anything but null.
 */
package com.synerio.android.gbg.Helpers;

import android.content.Context;
import android.util.Log;

import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.Models.ConversationsTemplatesModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.Models.PrizeModel;
import com.synerio.android.gbg.Models.SongModel;
import com.synerio.android.gbg.Models.StateModel;
import com.synerio.android.gbg.Models.TagModel;
import com.synerio.android.gbg.Models.TransactionsModel;
import com.synerio.android.gbg.Requests.Models.GetSongResponseModel;
import com.synerio.android.gbg.Requests.Models.GetSongsResponseModel;
import com.synerio.android.gbg.Requests.Models.SetSongPlayedResponseModel;
import com.synerio.android.gbg.analytics.AppGuid;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.AppDataLoadCallback;
import com.synerio.android.gbg.callbacks.ConversationReadCallback;
import com.synerio.android.gbg.callbacks.GamesCallback;
import com.synerio.android.gbg.callbacks.PermissionCallback;
import com.synerio.android.gbg.callbacks.PrizesCallback;
import com.synerio.android.gbg.callbacks.SongCallback;
import com.synerio.android.gbg.callbacks.SongPlayedCallback;
import com.synerio.android.gbg.callbacks.SongsCallback;

import okhttp3.ResponseBody;

import java.util.List;

public class DataSyncManager {
    private static final String TAG = DataSyncManager.class.getSimpleName();
    /**
     * Single shared instance, set once by init; stays null until then.
     */
    private static DataSyncManager instance;
    /**
     * Application context from init, so the singleton does not hold on to an activity.
     */
    private Context context;

    private DataSyncManager(Context context) {
        this.context = context;
    }

    /**
     * Calling this again after the first init has no effect; the context from the first call is
     * kept.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DataSyncManager(context.getApplicationContext());
        }
    }

    /**
     * Returns null if init has not been called yet.
     */
    public static DataSyncManager getInstance() {
        return instance;
    }

    // Downloads the first song missing from the cache, then repeats for the next one
    private void downloadMissingSongs() {
        // Walks songs in list order and picks the first whose file is not yet in the cache.
        SongModel song = null;
        // Reads the global list that fetchSongs last stored through setSongs.
        List<SongModel> entries = PaxisApplication.dataModel.getSongs();
        for (SongModel s : entries) {
            // Presence in the cache under the song's file name is the only test, so a cached file
            // is never downloaded again.
            boolean cacheMissing = !PaxisUtils.cacheFileExists(context, s.getFilename());
            if (cacheMissing) {
                song = s;
                break;
            }
        }
        // Ends the chain when every song is cached or the list is empty.
        if (song == null) return;
        final SongModel fSong = song;
        // Each song takes two steps: getSong returns a response holding a presigned URL, and that
        // URL is then downloaded. The empty failure handlers end the chain, and songs still
        // missing are picked up the next time fetchSongs runs.
        ApiCalls.getSong(context, PaxisApplication.dataModel.getTeacher().geteMail(), PaxisApplication.dataModel.getTeacher().getPassword(), song.getId(), new SongCallback() {
            @Override
            public void onNoConnection() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onSongLoaded(GetSongResponseModel response) {
                Log.d(TAG, "onGetSongsSuccess: " + fSong.getFilename());

                ApiCalls.downloadFileByUrl(context, response.getPresigned_url(), new ConversationReadCallback() {
                    @Override
                    public void onConversationRead(ResponseBody body) {
                        Log.d(TAG, "onSuccess: downloadFileByUrl " + fSong.getFilename());
                        // The file is saved before recursing, so the next call skips this song and
                        // picks the next missing one. Example: songs A (cached), B and C give
                        // downloads of B then C, and the call after C returns at the null check.
                        PaxisUtils.saveStreamToCache(context, body, fSong.getFilename());
                        downloadMissingSongs();
                    }

                    @Override
                    public void onNoConnection() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });
    }

    private void fetchSongs() {
        ApiCalls.getSongs(context, PaxisApplication.dataModel.getTeacher().geteMail(), PaxisApplication.dataModel.getTeacher().getPassword(), new SongsCallback() {
            @Override
            public void onSongsLoaded(GetSongsResponseModel getSongsResponseModel) {
                // The list is stored before the event is posted, so SONGS_GET handlers read the
                // new songs.
                PaxisApplication.dataModel.setSongs(getSongsResponseModel);
                EventBus.getInstance().postEvent("SONGS_GET");
                // Downloads begin only after a successful listing; on failure nothing is
                // downloaded.
                downloadMissingSongs();
            }

            @Override
            public void onNoConnection() {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void fetchPrizesAndTags() {
        ApiCalls.getPrizesAndTags(context, PaxisApplication.dataModel.getTeacher().geteMail(), PaxisApplication.dataModel.getTeacher().getPassword(), new PrizesCallback() {
            @Override
            public void onPrizesError(String errMsg) {
                Log.d(TAG, "getPrizesAndTags onWrongPassword: " + errMsg);
            }

            @Override
            public void onNoConnection() {
                Log.d(TAG, "getPrizesAndTags onNoConnectivity");
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "getPrizesAndTags onFailure");
            }

            @Override
            public void onPrizesLoaded(List<PrizeModel> prizesFromSite, List<TagModel> tags) {
                Log.d(TAG, "getPrizesAndTags onGetPrizesAndTagsSuccess");
                // Both setters run before saving, so the persisted copy holds prizes and tags from
                // the same response.
                PaxisApplication.prizesModel.setPrizesFrmomSite(prizesFromSite);
                PaxisApplication.prizesModel.setTags(tags);
                PaxisUtils.savePaxisPrizes(context, PaxisApplication.prizesModel);
            }
        });
    }

    /**
     * Pulls app data from the server and refreshes global data.
     * Does nothing while transactions are waiting to be sent.
     * @param listener notified once the app data is loaded, may be null
     */
    public void syncAppData(SyncListener listener) {

        // syncTransactions returns on the opposite condition, so at any moment exactly one of the
        // two goes on.
        if (TransactionStore.getInstance().hasTransactions()) { return; }
        // Credentials are read before the requests start; onAppDataLoaded replaces dataModel, and
        // the games request below still uses these values.
        final String email = PaxisApplication.dataModel.getTeacher().geteMail();
        final String password = PaxisApplication.dataModel.getTeacher().getPassword();

        //Get general App data
        ApiCalls.getAppData(context,email,password,AppGuid.getInstance().getGuid(), new AppDataLoadCallback() {
            @Override
            public void onLoadError(String errMsg) {
                Log.d(TAG, "getAppData onWrongPassword: " + errMsg);
            }

            @Override
            public void onNoConnection() {
                Log.d(TAG, "getAppData onNoConnectivity");
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "getAppData onFailure");
            }

            // Replaces each global model and persists it at once, so what is saved matches what is
            // in memory.
            @Override
            public void onAppDataLoaded(PaxisDataModel dataModel, PaxisGamesModel gamesModel, ConversationsTemplatesModel templates, StateModel state) {
                PaxisApplication.dataModel = dataModel;
                PaxisUtils.savePaxisData(context,PaxisApplication.dataModel);
                PaxisApplication.gamesModel = gamesModel;
                PaxisUtils.savePaxisGames(context,PaxisApplication.gamesModel);
                ConversationStore.saveTemplates(context,templates);
                PaxisApplication.stateModel = state;
                PaxisUtils.savePaxisState(context,PaxisApplication.stateModel);

                // The listener hears of the new data before the song fetch starts; fetchSongs then
                // reads the teacher from the replaced dataModel.
                if (listener != null) {listener.onAppDataLoaded();}

                fetchSongs();

            }
        });

        //Get game data
        ApiCalls.getAppDataGames(context, email, password, new GamesCallback() {
            @Override
            public void onGamesError(String errMsg) {}

            @Override
            public void onNoConnection() {}

            @Override
            public void onFailure() {}

            // This request is started right after getAppData without waiting for it, so the two
            // responses can arrive in either order. The list is kept in gameModels and saved,
            // wrapped in a PaxisGamesModel, through a different save call from the gamesModel
            // saved above.
            @Override
            public void onGamesLoaded(List<GameModel> games) {
                PaxisApplication.gameModels = games;
                PaxisGamesModel model = new PaxisGamesModel(games);
                PaxisUtils.savePaxisGamesShared(context, model);
            }
        });
    }
    /**
     * This method sends any transactions we have saved in our transaction store to the
     * server - note transactions do not get removed until we get confirmation that
     * the command was processed
     * @param listener notified after each confirmed send, may be null
     */
    public void syncTransactions(SyncListener listener) {

        // Nothing is sent while the store is empty, which is also the only time syncAppData is
        // allowed to run.
        if (!TransactionStore.getInstance().hasTransactions()) { return; }
        String email = PaxisApplication.dataModel.getTeacher().geteMail();
        String password = PaxisApplication.dataModel.getTeacher().getPassword();

        // Snapshot of what is being sent; on success exactly these entries are removed, so entries
        // queued during the request stay for the next sync.
        final List<TransactionsModel.TransactionModel> transactions = TransactionStore.getInstance().getTransactionsExceptSongPlayed();

        ApiCalls.saveTransactions(context, email, password, transactions, new PermissionCallback() {
            @Override
            public void onPermissionError(String errMsg) {
                Log.d(TAG, "saveTransactions onWrongPassword: "+errMsg);
            }

            @Override
            public void onPermissionSuccess(String message) {
                Log.d(TAG, "saveTransactions onSuccess");
                //Remove the transactions that were sent
                TransactionStore.getInstance().removeTransactions(transactions);
                // onSyncComplete can fire several times per call: once for the batch and once for
                // each accepted song-played entry. Example: a batch plus three SongPlayed entries
                // gives up to four calls, in any order.
                if (listener != null) {listener.onSyncComplete();}
            }

            @Override
            public void onNoConnection() {
                Log.d(TAG, "saveTransactions onNoConnectivity");
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "saveTransactions onFailure");
            }
        });

        //now all songsPlayed
        List<TransactionsModel.TransactionModel> songPlayedTransactions = TransactionStore.getInstance().getTransactionsByObject(TransactionsModel.TransactionObject.SongPlayed);
        // Song-played entries go out one request each, started right after the batch without
        // waiting for it.
        for (TransactionsModel.TransactionModel transaction : songPlayedTransactions) {

            final TransactionsModel.TransactionModel finalTransaction = transaction;
            ApiCalls.setSongPlayed(context, email, password, transaction.getData(), new SongPlayedCallback() {
                @Override
                public void onNoConnection() {
                    Log.d(TAG, "setSongPlayed onNoConnectivity");
                }

                @Override
                public void onSongPlayed(SetSongPlayedResponseModel songPlayedResponseModel) {
                    Log.d(TAG, "setSongPlayed onSuccess");
                    // Only this entry is removed; an entry whose request fails stays queued for a
                    // later sync.
                    TransactionStore.getInstance().removeTransaction(finalTransaction);
                    if (listener != null) {listener.onSyncComplete();}
                }

                @Override
                public void onFailure() {
                    Log.d(TAG, "setSongPlayed onFailure");
                }
            });
        }
    }

    /**
     * Callbacks for both syncs: onAppDataLoaded comes from syncAppData and onSyncComplete from
     * syncTransactions.
     */
    public interface SyncListener {
        void onAppDataLoaded();
        void onSyncComplete();
    }
}
