/*
 * Robolectric tests of the stix screen, which plays a video on each Next tap and names a student
 * of the chosen class when the video ends. The next helper taps Next, checks which raw video
 * started and that the name stays hidden during playback, then fires the completion listener and
 * returns the name shown. The tests check that one round names each of the three students once and
 * that a class change stops the video and starts over. They also check that Next is hidden, with a
 * no-students dialog, when the restored screen has no class or the class is too small.
 */
package com.synerio.android.gbg.fragments;

import static com.synerio.android.gbg.fragments.GameFragmentTest.tap;
import static com.synerio.android.gbg.fragments.GameFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.TestServer;
import com.synerio.gbg.teachers.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The tap and text helpers come from GameFragmentTest.
 */
public class StixFragmentTest extends AppTest {

    /** Next, and the name shown when the video ends. */
    private static String next(MainActivity activity, int video) {
        // The video URI ends in the raw resource id, so the assertion checks which video started.
        // Calling the completion listener directly takes the place of the video reaching its end.
        tap(activity, R.id.btnNext);
        ShadowVideoView shadow = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertTrue(shadow.getVideoURIString().endsWith("/" + video));
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(View.GONE, activity.findViewById(R.id.tvChild).getVisibility());
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvChild).getVisibility());
        return text(activity, R.id.tvChild);
    }

    @Test
    public void nextShowsEveryStudentOnceARoundAndAClassChangeStartsAnew() throws Exception {
        TestServer.start();
        TestServer.reset();
        MainActivity activity = startAnn();
        openDrawerItem(activity, R.id.stix);
        assertEquals("2A", text(activity, R.id.className));

        // The first Next plays the full video and later ones the reduced video. Three different
        // names in the set means no student came twice in the round.
        Set<String> round = new HashSet<>();
        round.add(next(activity, R.raw.stix));
        round.add(next(activity, R.raw.stix_reduced));
        round.add(next(activity, R.raw.stix_reduced));
        assertEquals(new HashSet<>(Arrays.asList("Mia Stone", "Leo Park", "Ivy Moss")), round);

        // A class change while a video plays stops it: the student it would name is dropped.
        tap(activity, R.id.btnNext);
        // Tapping the class name while the video plays stops it before the class list is shown.
        tap(activity, R.id.className);
        assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) activity.findViewById(R.id.videoView)).getCurrentVideoState());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        // After the class is picked, no name is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.tvChild).getVisibility());
        // The next tap plays the full video again, as at the start of a round.
        next(activity, R.raw.stix);
    }

    @Test
    public void stixRestoredWithoutClassesHasNoNext() throws Exception {
        TestServer.start();
        TestServer.reset();
        // Gets a controller for the teacher's activity, so it can be recreated after the class is
        // deleted.
        ActivityController<MainActivity> controller = annsController();
        openDrawerItem(controller.get(), R.id.stix);
        ClassFragmentTest.deleteTheOnlyClass(controller.get());
        // The recreated activity restores the stix screen with no class to draw from. Back then
        // leaves the class screen.
        MainActivity activity = controller.recreate().get();
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof StixFragment);
        assertEquals(activity.getString(R.string.stixNoStudents), dialogMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.btnNext).getVisibility());
    }

    @Test
    public void aClassOfFewerThanThreeStudentsHasNoNext() {
        registered("ann@school.test", "{\"GUID\":\"c-9\",\"Name\":\"1C\",\"Students\":[{\"StudentName\":\"Max\",\"GUID\":\"s-9\"}]}");
        // No server is started in this test, and the network is cut before the activity starts, so
        // the screen works from the registered class of one student.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity activity = startMain();
        openDrawerItem(activity, R.id.stix);
        assertEquals(activity.getString(R.string.stixNoStudents), dialogMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.btnNext).getVisibility());
    }
}
