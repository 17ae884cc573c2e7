/*
 * Uploads app data and games only when their JSON differs from the last successful save.
 * onStartCommand parses both intent strings with Gson and hashes their concatenation.
 * saveIfChanged compares that hash with the one in PreferenceStore, then either stops or calls
 * ApiCalls.saveAppData.
 */
package com.synerio.android.gbg.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.AppDataSaveCallback;

import com.google.gson.Gson;

public class AppDataService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("ACTION_SAVE_APP_DATA".equals(intent.getAction())) {
            String jsonData = intent.getStringExtra("EXTRA_PAXIS_DATA");
            String jsonGames = intent.getStringExtra("EXTRA_PAXIS_GAMES");
            PaxisDataModel paxisData = new Gson().fromJson(jsonData, PaxisDataModel.class);
            PaxisGamesModel paxisGames = new Gson().fromJson(jsonGames, PaxisGamesModel.class);
            // The hash covers the raw JSON text, so any textual change, even reordered fields,
            // triggers an upload.
            saveIfChanged(paxisData, paxisGames, intent.getStringExtra("EXTRA_APP_GUID"), PaxisUtils.md5Hex(jsonData + jsonGames));
        }
        // If the process is killed, the system does not restart the service until it is started
        // again.
        return START_NOT_STICKY;
    }

    private void saveIfChanged(final PaxisDataModel paxisData, final PaxisGamesModel paxisGames, final String appGuid, final String md5) {
        // Skip the upload when the data is unchanged since the last successful save
        String lastMd5 = PreferenceStore.getString(this, "LAST_APP_DATA_MD5", "");
        if (lastMd5.equals(md5)) {
            stopSelf();
            return;
        }
        // Inside the anonymous callback, this refers to the callback, so the service is kept here
        // for PreferenceStore.
        final AppDataService context = this;
        ApiCalls.saveAppData(this, paxisData.getTeacher().geteMail(), paxisData.getTeacher().getPassword(), appGuid, paxisData, paxisGames, new AppDataSaveCallback() {
            @Override
            public void onNoConnection() {
                stopSelf();
            }

            @Override
            public void onFailure() {
                stopSelf();
            }

            @Override
            public void onSaveSuccess(String message) {
                // Only here is the hash stored; the other outcomes keep the old one, so the next
                // start tries the upload again.
                PreferenceStore.putString(context, "LAST_APP_DATA_MD5", md5);
                stopSelf();
            }

            @Override
            public void onSaveError(String feedback) {
                stopSelf();
            }
        });
    }
}
