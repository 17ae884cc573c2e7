package com.synerio.android.gbg.Migrations;

import static org.junit.Assert.assertEquals;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PreferenceStore;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** An install that holds version 41's data is upgraded at start, before the models are read. */
@Config(application = MigrationsUtilTest.Version41Install.class)
public class MigrationsUtilTest extends AppTest {

    /** What version 41 left in the preferences, there before the new version starts. */
    public static class Version41Install extends PaxisApplication {
        @Override
        public void onCreate() {
            if (PreferenceStore.getString(this, "PAXISDATA_JSON", "").isEmpty()) {
                PreferenceStore.putString(this, "PAXISDATA_JSON", "{\"Teacher\":{\"Name\":\"Ann Lee\",\"email\":\"ann@school.test\","
                        + "\"password\":\"pw\",\"schools\":{\"SchoolID\":7,\"SchoolName\":\"Elm\"}},"
                        + "\"Classes\":[{\"GUID\":\"c1\",\"Name\":\"3B\",\"SchoolID\":-1}],\"PrizesBlackList\":[\"p1\"]}");
                PreferenceStore.putString(this, "PAXISPARTNER_JSON", "{\"Partner\":{\"email\":\"partner@school.test\","
                        + "\"schools\":{\"SchoolID\":7}},\"Granted\":[{\"email\":\"ann@school.test\"}]}");
            }
            super.onCreate();
        }
    }

    @Test
    public void version41DataIsConvertedOnceBeforeTheModelsLoad() throws Exception {
        assertEquals("ann@school.test", PaxisApplication.dataModel.getTeacher().geteMail());
        assertEquals(7, PaxisApplication.dataModel.getTeacher().getSchools().get(0).getSchoolID());
        // A class without a school gets the teacher's old school.
        assertEquals(7, PaxisApplication.dataModel.getClass("c1").getSchoolID());
        assertEquals("p1", PaxisApplication.dataModel.getPrizesBlackList().get(0));
        assertEquals("partner@school.test", PaxisApplication.partnerModel.getPartner().geteMail());
        assertEquals(1, PaxisApplication.partnerModel.getGranted("").size());
        assertEquals(114, PreferenceStore.getInteger(PaxisApplication.getInstance(), "PREVIOUS_VERSION_CODE", 0));

        // The next start reads the converted data as it is.
        restartApp();
        assertEquals("3B", PaxisApplication.dataModel.getClass("c1").getName());
        assertEquals(7, PaxisApplication.dataModel.getTeacher().getSchools().get(0).getSchoolID());
    }
}
