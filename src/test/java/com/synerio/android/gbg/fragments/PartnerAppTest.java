package com.synerio.android.gbg.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.TestServer;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.robolectric.annotation.Config;

/**
 * A partner's install of version 41, upgraded at start: the partner (pat@partner.test / coach on the server),
 * the granted teacher Ann and the not granted Bob, and Ann's data on the phone.
 */
@Config(application = PartnerAppTest.Version41PartnerInstall.class)
public abstract class PartnerAppTest extends AppTest {

    public static class Version41PartnerInstall extends PaxisApplication {
        @Override
        public void onCreate() {
            if (PreferenceStore.getString(this, "PAXISPARTNER_JSON", "").isEmpty()) {
                PreferenceStore.putString(this, "PAXISDATA_JSON", "{\"Teacher\":{\"email\":\"ann@school.test\",\"password\":\"secret\","
                        + "\"schools\":{\"SchoolID\":1,\"SchoolName\":\"Hill School\"}}}");
                PreferenceStore.putString(this, "PAXISPARTNER_JSON", "{\"Partner\":{\"email\":\"pat@partner.test\",\"password\":\"coach\"},"
                        + "\"Granted\":[{\"email\":\"ann@school.test\",\"password\":\"secret\",\"FirstName\":\"Ann\",\"LastName\":\"Lee\"}],"
                        + "\"NotGranted\":[{\"email\":\"bob@school.test\",\"FirstName\":\"Bob\",\"LastName\":\"Ray\"}]}");
                PreferenceStore.putInteger(this, "TEACHER_REGISTERED", 1);
                PreferenceStore.putBoolean(this, "GUIDE_SHOW", false);
            }
            super.onCreate();
        }
    }

    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
    }

    /** The app as the partner opens it after the upgrade, once the new terms are accepted. */
    protected static MainActivity startPartner() {
        PaxisApplication.dataModel.getTeacher().setTOUAccepted();
        return startMain();
    }

    /** A row of the teachers list. */
    protected static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.teachers_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** On the teachers screen: edit, tick Bob as well, save. */
    protected static void tickBobAndSave(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        idle();
        row(activity, 1).findViewById(R.id.cbSelected).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);
    }

    /** The partner grants Bob on the teachers screen; the teachers to visit come with the server's lists. */
    protected static void grantBob(MainActivity activity) throws InterruptedException {
        openDrawerItem(activity, R.id.teachers);
        tickBobAndSave(activity);
        await(() -> PaxisApplication.partnerModel.getTeachersVisits().size() == 2);
    }
}
