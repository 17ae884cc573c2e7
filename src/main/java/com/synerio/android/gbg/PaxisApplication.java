package com.synerio.android.gbg;

import android.app.Application;

import com.cloudinary.android.MediaManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.Migrations.MigrationsUtil;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.Models.PaxisPartnerModel;
import com.synerio.android.gbg.Models.PaxisPrizesModel;
import com.synerio.android.gbg.Models.PushModel;
import com.synerio.android.gbg.Models.StateModel;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.AppGuid;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.github.inflationx.viewpump.ViewPump;
import zendesk.core.Zendesk;
import zendesk.support.Support;

/**
 * Holds the teacher's data that every screen reads, loaded at start after the data migration.
 */
public class PaxisApplication extends Application {

    private static final String ONESIGNAL_APP_ID = "<ONESIGNAL_APP_ID>";

    private static PaxisApplication instance;

    //region Shared state
    public static PaxisDataModel dataModel = new PaxisDataModel();
    public static PaxisGamesModel gamesModel = new PaxisGamesModel();
    // The games of the reports, as the server sends them.
    public static List<GameModel> gameModels = new PaxisGamesModel().getGames();
    public static PaxisPrizesModel prizesModel = new PaxisPrizesModel();
    public static PaxisPartnerModel partnerModel = new PaxisPartnerModel();
    public static StateModel stateModel = new StateModel();
    // Set when the app is opened from a push; MainActivity shows it.
    public static PushModel pushModel;
    // Raised when games change, and when classes or other data change; the flushes save them.
    public static boolean gamesModelChanged;
    public static Boolean dataModelChanged = false;
    public static Boolean dataChanged = false;
    // An e-mail that identifies the user to the server before a teacher is stored.
    public static String pendingEmail = "";
    //endregion

    public static PaxisApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        pendingEmail = "";

        ViewPump.init(ViewPump.builder().build());
        AppGuid.init(this);

        // An older install's data is converted before the models are read.
        MigrationsUtil.doMigrations(this);
        loadModels();

        TransactionStore.init(this);
        DataSyncManager.init(this);
        AnalyticsTracker.init(GoogleAnalytics.getInstance(this));
        SocketClient.init(getString(R.string.server_url), Boolean.FALSE, EventBus.getInstance());

        Map<String, String> cloudinary = new HashMap<>();
        cloudinary.put("cloud_name", getString(R.string.cloudinary_cloud_name));
        cloudinary.put("upload_prefix", getString(R.string.cloudinary_upload_prefix));
        MediaManager.init(this, cloudinary);

        Zendesk.INSTANCE.init(this, getString(R.string.server_url), "", "");
        Support.INSTANCE.init(Zendesk.INSTANCE);

        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        OneSignal.setNotificationOpenedHandler(result -> {
            OSNotification notification = result.getNotification();
            String url = notification.getLaunchURL();
            pushModel = new PushModel(notification.getTitle(), notification.getBody(), url == null ? "" : url);
        });
        // A push while the app is open may be a new note: the notes screens and the badge refresh.
        OneSignal.setNotificationWillShowInForegroundHandler(event -> {
            EventBus.getInstance().postEvent("REFRESH_CONVERSATIONS");
            EventBus.getInstance().postEvent("REFRESH_CONVERSATION");
            EventBus.getInstance().postEvent("GET_UNREAD_COUNT");
            event.complete(event.getNotification());
        });
    }

    private void loadModels() {
        dataModel = load(PaxisUtils.DATA_KEY, PaxisDataModel.class, new PaxisDataModel());
        gamesModel = load(PaxisUtils.GAMES_KEY, PaxisGamesModel.class, new PaxisGamesModel());
        gameModels = load(PaxisUtils.GAMES_SHARED_KEY, PaxisGamesModel.class, new PaxisGamesModel()).getGames();
        prizesModel = load(PaxisUtils.PRIZES_KEY, PaxisPrizesModel.class, new PaxisPrizesModel());
        stateModel = load(PaxisUtils.STATE_KEY, StateModel.class, new StateModel());
        partnerModel = load(PaxisUtils.PARTNER_KEY, PaxisPartnerModel.class, new PaxisPartnerModel());
    }

    private <T> T load(String key, Class<T> type, T fallback) {
        T model = new Gson().fromJson(PreferenceStore.getString(this, key, ""), type);
        return model != null ? model : fallback;
    }
}
