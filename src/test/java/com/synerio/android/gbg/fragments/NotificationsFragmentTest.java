/*
 * Checks the notifications screen against the test server. After sign-in, the single server
 * notification appears as one row with its title, body and date. The URL view and the empty-list
 * text are hidden. Tapping the row opens a dialog showing the body with the neutral button hidden.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.TestServer;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

public class NotificationsFragmentTest extends AppTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
    }

    /**
     * Returns the text of one child view of a row. It throws ClassCastException if that view is
     * not a TextView.
     */
    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    @Test
    public void theTeachersNotificationsAreListedAndOneWithoutUrlOpensWithoutMore() throws Exception {
        registered("ann@school.test", "");
        MainActivity activity = startMain();
        openDrawerItem(activity, R.id.notifications);
        RecyclerView list = activity.findViewById(R.id.pushes_recycler_view);
        await(() -> list.getChildCount() == 1);

        View row = list.getChildAt(0);
        assertEquals("Welcome", text(row, R.id.tvTitle));
        assertEquals("New songs are in the app.", text(row, R.id.tvBody));
        // The expected date is built from the same millisecond value with the device's date
        // format, so the check follows the locale of the test run.
        assertEquals(DateFormat.getDateFormat(activity).format(new Date(1735725600000L)), text(row, R.id.tvDate));
        assertEquals(View.GONE, row.findViewById(R.id.tvUrl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoTeachers).getVisibility());

        row.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New songs are in the app.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button exists but is hidden, which is how a notification without a URL opens
        // without a further action.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }
}
