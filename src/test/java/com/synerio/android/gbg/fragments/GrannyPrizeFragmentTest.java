/*
 * Drives the teacher app's prize screen through Robolectric against a local test server. Every
 * test first calls openPrizes, which signs a teacher in, waits for the startup sync and opens the
 * screen. The tests then press views and menu items with tap, menu and choose, and check the
 * current fragment, toasts, dialogs and the stored data model. tap and menu work on the shared
 * activity field, so they depend on openPrizes having set it. choose works on whatever AlertDialog
 * was shown last, so the tap that opens the filter or tag dialog must come right before it.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PrizeModel;
import com.synerio.android.gbg.Models.TagModel;
import com.synerio.android.gbg.Models.TransactionsModel.TransactionObject;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 16-18: the granny prize draw, the prize list's customiser and a submitted prize. */
public class GrannyPrizeFragmentTest extends AppTest {

    /**
     * Set only by openPrizes, and read by tap and menu.
     */
    private MainActivity activity;

    /**
     * Runs before each test, so every test starts from the same server state. The MediaInfo gives
     * any data source a 500 ms duration and no preparation delay.
     */
    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
        // Robolectric's MediaPlayer plays only the data sources it knows.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The teacher's app with the server's prizes, tags and app data loaded; the prize screen open. */
    private void openPrizes(String email) throws Exception {
        registered(email, "");
        // The model is kept so the wait below can tell when startup has replaced it. It compares
        // object identity, so any new model object counts even if its content is equal.
        PaxisDataModel stored = PaxisApplication.dataModel;
        activity = startMain();
        // Both conditions are needed: the three server prizes alone do not show that the app data
        // was reloaded too.
        await(() -> PaxisApplication.prizesModel.getPrizesFrmomSite().size() == 3 && PaxisApplication.dataModel != stored);
        openDrawerItem(activity, R.id.prizes);
    }

    /**
     * The cast fails with ClassCastException if the latest dialog is not an androidx AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps rows of the open filter dialog, then OK. */
    private static void choose(int... rows) {
        // With no rows, nothing is clicked and OK accepts the dialog's preset choice. A row given
        // twice is toggled twice, so choose(1, 1) leaves row 1 as it was.
        ListView list = dialog().getListView();
        for (int row : rows) {
            // getChildAt counts laid-out children, so the index equals the row number only while
            // the list is not scrolled. The position and id are both passed as the row number.
            list.performItemClick(list.getChildAt(row), row, row);
        }
        // The dialog is looked up again here. This is still the same dialog as long as the row
        // clicks opened no other one.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    @Test
    public void theGrannyDrawsAFittingPrizeWithItsAnimationAndTellsTheDisplay() throws Exception {
        openPrizes("ann@school.test");
        List<String> display = new CopyOnWriteArrayList<>();
        // Collects each message_granny payload as text. A CopyOnWriteArrayList lets the listener
        // add entries while the wait at the end iterates over the list.
        display().on("message_granny", args -> display.add(String.valueOf(args[0])));
        ((Switch) activity.findViewById(R.id.swSocket)).performClick();
        await(() -> SocketClient.getInstance().isConnected());

        // Ann's favourite prize (p-2) is pre-selected.
        tap(R.id.btnStartAnimation);
        // No row is tapped, so the dialog's preset filter is used and the draw opens
        // PrizeAnimationFragment.
        choose();
        PrizeAnimationFragment animation = (PrizeAnimationFragment) current(activity);
        TextView name = activity.findViewById(R.id.animationText);
        // The prize name is hidden at first, and the loop below waits for it to appear.
        assertEquals(View.GONE, name.getVisibility());
        ImageView image = activity.findViewById(R.id.animationImage);
        await(() -> image.getDrawable() != null);
        // The frames are read and decoded on threads of their own while the animation's time runs.
        for (int i = 0; i < 200 && name.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // This fails if all 200 rounds passed without the name becoming visible.
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Dance party", name.getText().toString());

        // Tapping the shown name opens a dialog whose message is the prize's directions text.
        name.performClick();
        idle();
        assertEquals("One song, everybody dances.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The number comes from the fragment's own arguments, so the display message can be tied
        // to this draw.
        int number = animation.getArguments().getInt(PrizeAnimationFragment.EXTRA_ANIM_NUMBER);
        // The payload is matched as text. It must contain the prize name and the JSON pair
        // "animNumber": followed by the number, for example "animNumber":4 when the argument is 4.
        await(() -> display.stream().anyMatch(m -> m.contains("Dance party") && m.contains("\"animNumber\":" + number)));
    }

    @Test
    public void withoutFavouritesTheFavouritesFilterFindsNoPrize() throws Exception {
        openPrizes("bob@school.test");
        tap(R.id.btnStartAnimation);
        // Choosing row 1 alone gives the not-enough-prizes toast, and GrannyPrizeFragment stays
        // current.
        choose(1);
        assertEquals(activity.getString(R.string.granny_NoSufficientPrizes), ShadowToast.getTextOfLatestToast());
        assertTrue(current(activity) instanceof GrannyPrizeFragment);
        // Opened again, the dialog's "All" is what counts.
        tap(R.id.btnStartAnimation);
        choose();
        assertTrue(current(activity) instanceof PrizeAnimationFragment);

        // Left before the animation ends, the screen gets its action bar back.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportActionBar().isShowing());
        // btnGameData opens the prize list, whose filter button gives the same toast for row 1.
        tap(R.id.btnGameData);
        // The toast is cleared so that the assertion below can only see a toast raised by this
        // filter.
        ShadowToast.reset();
        tap(R.id.btnFilter);
        choose(1);
        assertEquals(activity.getString(R.string.granny_NoSufficientPrizes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCustomisedListLeavesABlackListedPrizeOutOfTheNextDraw() throws Exception {
        openPrizes("ann@school.test");
        // The list shows the three server prizes, each with its tag names joined by ", ".
        tap(R.id.btnGameData);
        PrizesFragment prizes = (PrizesFragment) current(activity);
        RecyclerView list = activity.findViewById(R.id.prizes_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Active, Free", ((TextView) list.getChildAt(1).findViewById(R.id.tvTags)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.cbFavorite).getVisibility());
        tap(R.id.btnFilter);
        // Row 3 of the tag filter keeps only prizes tagged Free: the count drops from 3 to 2, and
        // the first row's tags read just "Free".
        choose(3);
        assertEquals("Free", ((TextView) activity.findViewById(R.id.tvTags)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        tap(R.id.btnFilter);
        // Row 0 is chosen before editing, so rows 1 and 2, which are used below, are laid out
        // again.
        choose(0);

        // In edit mode, back does not leave the screen. It shows the edit-state dialog and keeps
        // the same PrizesFragment instance.
        menu(R.id.action_edit);
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.editState_Message), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(prizes, current(activity));

        // Rows: p-1, p-2 (favourite), p-3. Ann no longer uses p-2 and stars p-3.
        list.getChildAt(1).findViewById(R.id.cbSelected).performClick();
        list.getChildAt(2).findViewById(R.id.cbFavorite).performClick();
        // Saving writes both lists to the data model and stores exactly one transaction for each
        // list. The black-listed prize then leaves the list, so 2 rows remain.
        menu(R.id.action_save);
        assertEquals(Arrays.asList("p-2"), PaxisApplication.dataModel.getPrizesBlackList());
        // The favourites keep their order: p-2 stays and p-3 is added after it.
        assertEquals(Arrays.asList("p-2", "p-3"), PaxisApplication.dataModel.getPrizesFavoriteList());
        assertEquals(1, TransactionStore.getInstance().getTransactionsByObject(TransactionObject.PrizesBlackList).size());
        assertEquals(1, TransactionStore.getInstance().getTransactionsByObject(TransactionObject.PrizesFavoriteList).size());
        assertEquals(2, list.getAdapter().getItemCount());

        activity.onBackPressed();
        idle();
        // With p-2 black-listed, the draw with the preset filter must pick the other favourite,
        // whose name is read from the animation fragment's arguments.
        tap(R.id.btnStartAnimation);
        choose();
        assertEquals("Teacher's chair", current(activity).getArguments().getString(PrizeAnimationFragment.EXTRA_PRIZE_NAME));
    }

    @Test
    public void aTagIdMatchesAndNamesOnlyWholeIds() throws Exception {
        openPrizes("ann@school.test");
        // Tag 12 holds the ID of tag 1 (Active) and a digit in its name.
        PaxisApplication.prizesModel.getTags().add(new Gson().fromJson("{\"TagID\":\"12\",\"TagName\":\"Quiet 1\"}", TagModel.class));
        // The new prize is appended after the three server prizes, so it becomes row 3 of the
        // list.
        PaxisApplication.prizesModel.getPrizesFrmomSite().add(new Gson().fromJson(
                "{\"PrizeID\":\"p-4\",\"Name\":\"Reading corner\",\"Tags\":\"12\",\"Approved\":1}", PrizeModel.class));
        tap(R.id.btnGameData);
        RecyclerView list = activity.findViewById(R.id.prizes_recycler_view);
        // Row 3 shows only the name of tag 12. ID 12 is not read as also holding tag 1.
        assertEquals("Quiet 1", ((TextView) list.getChildAt(3).findViewById(R.id.tvTags)).getText().toString());
        tap(R.id.btnFilter);
        // The filter at row 2 leaves 2 of the 4 prizes, so p-4 is not among them.
        choose(2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aSubmittedPrizeIsStoredByTheServerAndKeptLocally() throws Exception {
        openPrizes("ann@school.test");
        tap(R.id.btnGameData);
        // The add item opens SubmitPrizeFragment.
        menu(R.id.action_add);
        assertTrue(current(activity) instanceof SubmitPrizeFragment);

        ((TextView) activity.findViewById(R.id.etName)).setText("Kite day");
        ((TextView) activity.findViewById(R.id.etDirections)).setText("Fly kites after lunch.");
        tap(R.id.tvTags);
        // In this tag dialog, row 1 is Free, and its name fills the tags field.
        choose(1);
        assertEquals("Free", ((TextView) activity.findViewById(R.id.tvTags)).getText().toString());
        tap(R.id.btnSubmit);
        // The success toast quotes the prize name. Locally, the prize is appended at index 3,
        // after the server's three.
        await(() -> ("Thank you. \"Kite day\" was sent for review.").equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Kite day", PaxisApplication.prizesModel.getPrizesFrmomSite().get(3).getName());
        // Four seconds of looper time let the screen return to PrizesFragment by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(current(activity) instanceof PrizesFragment);

        // The app restarts on the stored prizes; the server lists the prize too.
        restartApp();
        // The list loaded at restart is kept, so the wait can see fetchPrizesAndTags replace it
        // with a new list object.
        List<PrizeModel> stored = PaxisApplication.prizesModel.getPrizesFrmomSite();
        assertEquals("Kite day", stored.get(3).getName());
        DataSyncManager.getInstance().fetchPrizesAndTags();
        await(() -> PaxisApplication.prizesModel.getPrizesFrmomSite() != stored);
        assertEquals("Kite day", PaxisApplication.prizesModel.getPrizesFrmomSite().get(3).getName());
    }

    @Test
    public void aPrizeNeedsANameAndATagAndAConnection() throws Exception {
        openPrizes("ann@school.test");
        tap(R.id.btnGameData);
        menu(R.id.action_add);
        ((TextView) activity.findViewById(R.id.etName)).setText("Kite day");
        // A name without a tag is refused with the submit alert.
        tap(R.id.btnSubmit);
        assertEquals(activity.getString(R.string.submitprize_Alert), ShadowToast.getTextOfLatestToast());
        // A tag ticked and unticked again is no tag.
        tap(R.id.tvTags);
        choose(1, 1);
        // Clearing the toast means the assertion can only pass on a toast raised by this submit.
        ShadowToast.reset();
        tap(R.id.btnSubmit);
        assertEquals(activity.getString(R.string.submitprize_Alert), ShadowToast.getTextOfLatestToast());
        tap(R.id.tvTags);
        // A tag is now chosen, so the empty name alone causes the alert.
        choose(0);
        ((TextView) activity.findViewById(R.id.etName)).setText("");
        ShadowToast.reset();
        tap(R.id.btnSubmit);
        assertEquals(activity.getString(R.string.submitprize_Alert), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.etName)).setText("Kite day");
        // With no active network, the submit ends in the no-connection toast, and the local list
        // still holds 3 prizes.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.btnSubmit);
        await(() -> activity.getString(R.string.service_noConnection).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, PaxisApplication.prizesModel.getPrizesFrmomSite().size());
    }
}
