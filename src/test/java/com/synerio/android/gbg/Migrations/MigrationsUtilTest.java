/*
 * Checks that data saved in preferences by version 41 is converted when the app starts, before the
 * models are read. Two PaxisApplication subclasses seed the old JSON keys in onCreate before
 * calling super.onCreate(), so the app's start code finds them; the class-level @Config picks one
 * install by default and a method-level @Config swaps in the install without a school. The
 * conversion is checked in the loaded models, in the stored version code, and after a restart that
 * must read the converted data as it stands.
 */
package com.synerio.android.gbg.Migrations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.fragments.ClassFragmentTest;
import com.synerio.gbg.teachers.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** An install that holds version 41's data is upgraded at start, before the models are read. */
@Config(application = MigrationsUtilTest.Version41Install.class)
public class MigrationsUtilTest extends AppTest {

    /** What version 41 left in the preferences, there before the new version starts. */
    public static class Version41Install extends PaxisApplication {
        @Override
        public void onCreate() {
            // The empty check writes the old data only once, so a restart in the same test finds
            // the converted data instead of fresh version 41 data.
            if (PreferenceStore.getString(this, "PAXISDATA_JSON", "").isEmpty()) {
                // The teacher has a single school 7, the class has SchoolID -1, and one prize is
                // blacklisted; the partner JSON grants access to one email.
                PreferenceStore.putString(this, "PAXISDATA_JSON", "{\"Teacher\":{\"Name\":\"Ann Lee\",\"email\":\"ann@school.test\","
                        + "\"password\":\"pw\",\"schools\":{\"SchoolID\":7,\"SchoolName\":\"Elm\"}},"
                        + "\"Classes\":[{\"GUID\":\"c1\",\"Name\":\"3B\",\"SchoolID\":-1}],\"PrizesBlackList\":[\"p1\"]}");
                PreferenceStore.putString(this, "PAXISPARTNER_JSON", "{\"Partner\":{\"email\":\"partner@school.test\","
                        + "\"schools\":{\"SchoolID\":7}},\"Granted\":[{\"email\":\"ann@school.test\"}]}");
            }
            // Called only after seeding so the application's start code already sees the old keys.
            super.onCreate();
        }
    }

    /** Version 41's data of a registered teacher who had no school stored. */
    public static class Version41InstallWithoutSchool extends PaxisApplication {
        @Override
        public void onCreate() {
            if (PreferenceStore.getString(this, "PAXISDATA_JSON", "").isEmpty()) {
                PreferenceStore.putString(this, "PAXISDATA_JSON", "{\"Teacher\":{\"Name\":\"Ann Lee\",\"email\":\"ann@school.test\","
                        + "\"password\":\"pw\"},\"Classes\":[{\"GUID\":\"c1\",\"Name\":\"3B\",\"SchoolID\":-1}]}");
                // Unlike the other install, this one marks the teacher as registered and stores no
                // schools object at all.
                PreferenceStore.putInteger(this, "TEACHER_REGISTERED", 1);
            }
            super.onCreate();
        }
    }

    @Test
    @Config(application = Version41InstallWithoutSchool.class)
    public void anInstallWhoseTeacherHadNoSchoolStartsAndListsItsClasses() {
        // With no active network the start has to work from the converted local data alone.
        shadowOf((ConnectivityManager) PaxisApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = startMain();
        openDrawerItem(activity, R.id.classes);
        // The classes list must show exactly the one class from the old data, read from the
        // class-name view of each row.
        assertEquals(List.of("3B"), ClassFragmentTest.rows(activity.findViewById(R.id.classes_recycler_view), R.id.tvClassName));
    }

    @Test
    public void version41DataIsConvertedOnceBeforeTheModelsLoad() throws Exception {
        assertEquals("ann@school.test", PaxisApplication.dataModel.getTeacher().geteMail());
        assertEquals(7, PaxisApplication.dataModel.getTeacher().getSchools().get(0).getSchoolID());
        // A class without a school gets the teacher's old school.
        assertEquals(7, PaxisApplication.dataModel.getClass("c1").getSchoolID());
        assertEquals("p1", PaxisApplication.dataModel.getPrizesBlackList().get(0));
        assertEquals("partner@school.test", PaxisApplication.partnerModel.getPartner().geteMail());
        // getGranted with an empty string returns the one granted entry from the old partner data.
        assertEquals(1, PaxisApplication.partnerModel.getGranted("").size());
        // After the conversion 114 is stored as the previous version code.
        assertEquals(114, PreferenceStore.getInteger(PaxisApplication.getInstance(), "PREVIOUS_VERSION_CODE", 0));

        // The next start reads the converted data as it is.
        restartApp();
        assertEquals("3B", PaxisApplication.dataModel.getClass("c1").getName());
        assertEquals(7, PaxisApplication.dataModel.getTeacher().getSchools().get(0).getSchoolID());
    }
}
