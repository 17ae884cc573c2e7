/*
 * Converts preference data stored in the old teacher and partner format into the current models
 * and saves them. Each part is read as JSON from preferences with Gson into the old-format
 * classes. It is then copied field by field into the new models, with the single school turned
 * into a list, and saved through PaxisUtils: main data first, then partner data. The version code
 * 114 is written only after both saves, so a step that throws leaves the stored code unchanged and
 * the migration runs again on the next call.
 */
package com.synerio.android.gbg.Migrations.migrateFrom41;

import android.content.Context;

import com.google.gson.Gson;
import com.synerio.android.gbg.Migrations.migrateFrom41.from.PaxisDataModel;
import com.synerio.android.gbg.Migrations.migrateFrom41.from.PaxisPartnerModel;
import com.synerio.android.gbg.Migrations.migrateFrom41.from.TeacherModel;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.PreferenceStore;

import java.util.ArrayList;

public class MigrateFrom41 {

    public static int doMigration(Context context) {

        // With no stored JSON this is a fresh old model: no classes, an empty blacklist and a
        // teacher with empty names.
        PaxisDataModel paxisData_old = readPaxisDataJSON(context);
        com.synerio.android.gbg.Models.PaxisDataModel paxisData = new com.synerio.android.gbg.Models.PaxisDataModel();
        paxisData.setClasses(paxisData_old.getClasses());
        paxisData.setPrizesBlackList(paxisData_old.getPrizesBlackList());
        TeacherModel teacher_old = paxisData_old.getTeacher();
        ArrayList<com.synerio.android.gbg.Models.TeacherModel.SchoolModel> schools = new ArrayList<>();
        // The old model held a single school; it becomes a one-element list, or an empty one if no
        // school was stored.
        if (teacher_old.getSchools() != null)
            schools.add(teacher_old.getSchools());
        // The tenth argument has no old counterpart and is set to an empty string.
        com.synerio.android.gbg.Models.TeacherModel teacher = new com.synerio.android.gbg.Models.TeacherModel(teacher_old.getName(),
                teacher_old.getFirstName(),
                teacher_old.getLastName(),
                teacher_old.geteMail(),
                teacher_old.getPassword(),
                teacher_old.getOrganization(),
                teacher_old.getUserRole(),
                teacher_old.getGradeLevels(),
                teacher_old.getYofTeachExp(),
                "",
                teacher_old.getPAXConfidence(),
                teacher_old.getPAXConfDesc(),
                schools);
        paxisData.setTeacher(teacher);
        // A class with a negative school ID takes the old school's ID, e.g. -1 becomes 7 when that
        // school's ID is 7; zero or positive IDs are kept.
        for(ClassModel classModel: paxisData.getClasses()) {
            // Without an old school, the class keeps its ID.
            if(classModel.getSchoolID() < 0 && teacher_old.getSchools() != null){
                classModel.setSchoolID(teacher_old.getSchools().getSchoolID());
            }
        }
        PaxisUtils.savePaxisData(context, paxisData);

        PaxisPartnerModel paxisPartner_old = readPaxisPartnerJSON(context);
        com.synerio.android.gbg.Models.PaxisPartnerModel paxisPartner = new com.synerio.android.gbg.Models.PaxisPartnerModel();
        // An empty filter matches every entry, so these calls pass the whole granted and
        // not-granted lists as new lists.
        paxisPartner.setGranted(paxisPartner_old.getGranted(""));
        paxisPartner.setNotGranted(paxisPartner_old.getNotGranted(""));
        paxisPartner.setTeacherImpersonating(paxisPartner_old.getTeacherImpersonating());
        TeacherModel partner_old = paxisPartner_old.getPartner();
        ArrayList<com.synerio.android.gbg.Models.TeacherModel.SchoolModel> partener_schools = new ArrayList<>();
        // The partner's school is added without a check, so this list always has one element,
        // which is null when none was stored.
        partener_schools.add(partner_old.getSchools());
        com.synerio.android.gbg.Models.TeacherModel partner = new com.synerio.android.gbg.Models.TeacherModel(partner_old.getName(),
                partner_old.getFirstName(),
                partner_old.getLastName(),
                partner_old.geteMail(),
                partner_old.getPassword(),
                partner_old.getOrganization(),
                partner_old.getUserRole(),
                partner_old.getGradeLevels(),
                partner_old.getYofTeachExp(),
                "",
                partner_old.getPAXConfidence(),
                partner_old.getPAXConfDesc(),
                partener_schools);
        paxisPartner.setPartner(partner);
        PaxisUtils.savePaxisPartner(context, paxisPartner);

        // Saved so later calls of MigrationsUtil.doMigrations skip this step.
        int currentVersionCode = 114;
        PreferenceStore.putInteger(context, "PREVIOUS_VERSION_CODE", currentVersionCode);
        return currentVersionCode;

    }

    /**
     * Gson returns null for the empty default string, which is replaced by an empty old model.
     */
    private static PaxisDataModel readPaxisDataJSON(Context context) {
        String jsonString = "";
        jsonString = PreferenceStore.getString(context, "PAXISDATA_JSON", jsonString);
        Gson gson = new Gson();
        PaxisDataModel paxisData = gson.fromJson(jsonString, PaxisDataModel.class);
        if (paxisData == null) {
            return new PaxisDataModel();
        } else {
            return  paxisData;
        }
    }

    /**
     * Same fallback as readPaxisDataJSON, for the partner JSON key.
     */
    public static PaxisPartnerModel readPaxisPartnerJSON(Context context) {
        String jsonString = "";
        jsonString = PreferenceStore.getString(context, "PAXISPARTNER_JSON", jsonString);
        Gson gson = new Gson();
        PaxisPartnerModel paxisPartner = gson.fromJson(jsonString, PaxisPartnerModel.class);
        if (paxisPartner == null) {
            return new PaxisPartnerModel();
        } else {
            return  paxisPartner;
        }
    }

}
