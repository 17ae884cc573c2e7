/*
 * Drives the partner's teachers screen through Robolectric with helpers inherited from
 * PartnerAppTest, then checks the partner and data models, in two tests again after restartApp.
 * Four flows are covered: granting a teacher, a grant the server refuses, games whose reply
 * arrives after the screen has closed, and switching to work as a granted teacher, which must wipe
 * what the phone held for the teacher before.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The partner's teachers screen (drawer item teachers, which the drawer hides). */
public class TeachersFragmentTest extends PartnerAppTest {

    /**
     * Reads the name text of the list row at the given position, as the inherited row helper finds
     * it.
     */
    private static String name(MainActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void thePartnerGrantsATeacherAndTheListsAreStored() throws Exception {
        MainActivity activity = startPartner();
        openDrawerItem(activity, R.id.teachers);
        assertTrue(current(activity) instanceof TeachersFragment);
        assertEquals("Ann Lee", name(activity, 0));

        tickBobAndSave(activity);
        // The wait ends once the model holds two teacher visits, that is once the grant has been
        // applied, and only then is the second row read.
        await(() -> PaxisApplication.partnerModel.getTeachersVisits().size() == 2);
        assertEquals("Bob Ray", name(activity, 1));

        restartApp();
        // After the restart the granted e-mails come back in list order, Ann then Bob, and
        // getNotGranted with an empty argument finds no one left.
        assertEquals(Arrays.asList("ann@school.test", "bob@school.test"), PaxisApplication.partnerModel.getGrantedEmails());
        assertEquals(0, PaxisApplication.partnerModel.getNotGranted("").size());
        assertEquals("2A", PaxisApplication.partnerModel.getTeachersVisits().get(0).getClassesStrings()[0]);
        assertEquals(3, PaxisApplication.partnerModel.getPurposes().size());
    }

    @Test
    public void aRefusedGrantPutsTheSelectionBack() throws Exception {
        MainActivity activity = startPartner();
        openDrawerItem(activity, R.id.teachers);
        // A wrong password makes the grant request fail, which the test sees as the toast awaited
        // below.
        PaxisApplication.partnerModel.getPartner().setPassword("wrong");

        tickBobAndSave(activity);
        await(() -> "The e-mail or password is wrong.".equals(ShadowToast.getTextOfLatestToast()));

        // Edit mode is opened again so the checkboxes show; Ann stays ticked and Bob's tick is
        // undone, as it was before the failed save.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        idle();
        assertTrue(((CheckBox) row(activity, 0).findViewById(R.id.cbSelected)).isChecked());
        assertFalse(((CheckBox) row(activity, 1).findViewById(R.id.cbSelected)).isChecked());
    }

    @Test
    public void theTeachersGamesAreStoredWhenTheyComeAfterTheScreenClosed() throws Exception {
        MainActivity activity = startPartner();
        openDrawerItem(activity, R.id.teachers);
        // Stored games are emptied first, so the g-1 checked at the end has to come from the reply
        // that lands after the screen closed.
        PaxisUtils.savePaxisGamesShared(activity, new PaxisGamesModel());
        row(activity, 0).performClick();
        idle();
        // Yes, and the partner leaves the screen before a reply comes.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only one queued main-looper task runs before the fragment is popped, so the reply is
        // handled with the screen already gone.
        shadowOf(Looper.getMainLooper()).runOneTask();
        activity.getSupportFragmentManager().popBackStackImmediate();
        requestsEnded();
        idle();

        restartApp();
        assertEquals("g-1", PaxisApplication.gameModels.get(0).getGUID());
    }

    @Test
    public void thePartnerWorksAsAGrantedTeacher() throws Exception {
        MainActivity activity = startPartner();
        grantBob(activity);
        // What the phone holds for Ann: her class, a change not sent yet, a note, unread replies.
        await(() -> PaxisApplication.dataModel.getClasses().size() == 1);
        TransactionStore.getInstance().addSongPlayed(1);
        PreferenceStore.putString(activity, "CONVERSATIONS_JSON", "[{\"id\":1}]");
        PreferenceStore.putInteger(activity, "UNREAD_COUNT", 2);

        // Tapping Bob's row asks for confirmation; the wait below ends once the data model's
        // teacher is Bob.
        row(activity, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "bob@school.test".equals(PaxisApplication.dataModel.getTeacher().geteMail()));

        // Everything seeded for Ann is gone: her class, the pending transaction, the stored
        // conversations, and the unread count, which reads 0 where the default passed is -1.
        assertEquals(0, PaxisApplication.dataModel.getClasses().size());
        assertEquals("bob@school.test", PaxisApplication.partnerModel.getTeacherImpersonating().geteMail());
        assertFalse(TransactionStore.getInstance().hasTransactions());
        assertEquals(0, ConversationStore.getConversations(activity).size());
        assertEquals(0, PreferenceStore.getInteger(activity, "UNREAD_COUNT", -1));
        assertEquals("You now see the classes of Bob Ray.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(current(activity) instanceof ClassesFragment);
    }
}
