/*
 * Brings stored app data up to version code 114 by running migration steps in a loop, starting
 * from the version code saved in preferences.
 */
package com.synerio.android.gbg.Migrations;

import android.content.Context;

import com.synerio.android.gbg.Migrations.migrateFrom41.MigrateFrom41;
import com.synerio.android.gbg.PreferenceStore;

public class MigrationsUtil {

    private static final int VERSION_CODE_DEFAULT = 41;

    public static void doMigrations(Context context) {

        // A missing stored code counts as 41, so the migration from 41 runs.
        int migrate_from_version_code = PreferenceStore.getInteger(context, "PREVIOUS_VERSION_CODE", VERSION_CODE_DEFAULT);

        // Each step returns the code it reached, and 114 or above ends the loop.
        while(migrate_from_version_code < 114) {
            switch (migrate_from_version_code){
                case VERSION_CODE_DEFAULT:
                    migrate_from_version_code = MigrateFrom41.doMigration(context);
                    break;
                default:
                    // No migration step for this version: jump straight to the latest one
                    migrate_from_version_code = 114;
                    break;
            }
        }

    }

}
