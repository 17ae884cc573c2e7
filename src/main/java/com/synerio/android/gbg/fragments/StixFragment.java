/*
 * Runs a classroom draw: each press of Next plays a short video, picks a random student from the
 * chosen class and shows that student's name when the video ends, with no student picked twice
 * until the whole class has been. The chosen class is remembered by GUID in the preferences under
 * CLASS_LAST_PLAYING_GAME, and onCreate restores it or falls back to the first class. After a
 * class change, a new pick, view setup and each socket reconnect, the current class and student
 * are sent through SocketClient.
 */
package com.synerio.android.gbg.fragments;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.StudentModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.android.gbg.analytics.EventBus;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StixFragment extends BaseFragment  implements View.OnClickListener
{	
	//region Private members
	private static final String TAG = StixFragment.class.getSimpleName();
	private TextView classNameView;
	private Button nextButton;
	private VideoView videoView;
	private View videoHideOverlay;
	private AppCompatTextView childNameView;
	/**
	 * True after a class is chosen until the first Next; that first play uses the full video and
	 * later ones the reduced video.
	 */
	private boolean firstPlay = true;
	/**
	 * Indexes into the current class's student list already drawn in this round; cleared once all
	 * are drawn or the class changes.
	 */
	private List<Integer> shownStudentIndexes = new ArrayList<>();
	private ClassModel currentClass;
	/**
	 * Set when a video starts and cleared when its name is shown or the class changes.
	 */
	private StudentModel currentStudent;
	//endregion
	
	//region Private methods
	private void showNotEnoughStudentsDialog()
	{
		// Next is shown, then hidden again with a notice when there is no class or fewer than
		// three students; with two students, for example, no draw can start.
		nextButton.setVisibility(View.VISIBLE);
		if (currentClass == null || currentClass.getStudents().size() < 3)
		{
			nextButton.setVisibility(View.GONE);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.stixNoStudents);
			builder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> {});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

    private StudentModel pickRandomStudent()
    {
        List<StudentModel> students = currentClass.getStudents();
        // With 4 students and 4 indexes used, the list is reset so the next draw may return any of
        // them.
        if (shownStudentIndexes.size() == students.size()) // Start from the beginning - all students were picked
            shownStudentIndexes = new ArrayList<>();

        int selectedIndex;

        // Draws until an unused index comes up; with 5 students and 4 used, each try has a
        // one-in-five chance of ending the loop.
        do {
            selectedIndex = new Random().nextInt(students.size());
        } while (shownStudentIndexes.contains(selectedIndex));

        shownStudentIndexes.add(selectedIndex);
        return students.get(selectedIndex);
    }

    private void hideVideoOverlay()
    {
        videoHideOverlay.setVisibility(View.GONE);
    }

    private void onVideoPrepared(MediaPlayer mediaPlayer)
    {
        // Keeps the cover over the video for 100 ms after the player is ready before removing it.
        new Handler().postDelayed(() -> hideVideoOverlay(), 100);
    } 

    private void onVideoCompleted(MediaPlayer mediaPlayer)
    {
        // Reveals the student drawn in playVideo, then clears it so the next state sent has no
        // student pending.
        childNameView.setText(currentStudent.getName());
        childNameView.setVisibility(View.VISIBLE);
        currentStudent = null;
    }
    
    private void onClassSelected(final DialogInterface dialog, int i)
    {
        // i is the row tapped in the picker, used directly as an index into the data model's
        // classes.
        currentClass = PaxisApplication.dataModel.getClass(i);
        PreferenceStore.putString(getActivity(), "CLASS_LAST_PLAYING_GAME", currentClass.getGUID());
        classNameView.setText(currentClass.getName());
        showNotEnoughStudentsDialog();
        // A new class starts again with the full video, the name hidden and the cover shown until
        // the next video is ready.
        firstPlay = true;
        childNameView.setVisibility(View.GONE); 
        videoHideOverlay.setVisibility(View.VISIBLE);
        saveGameState();
    }

    public static StixFragment newInstance()
    {
        return new StixFragment();
    }

    /**
     * When clicking on the "Next" button
     * @param playReduced should we play the reduced length video - in those cases where you select student after student without going through the selection screen
     */
	private void playVideo(boolean playReduced)
	{
        currentStudent = pickRandomStudent();
        childNameView.setVisibility(View.GONE);
        // An android.resource URI built from the package name and the raw id of the full or
        // reduced video.
        String path = "android.resource://" + getActivity().getPackageName() + "/" + (playReduced ? R.raw.stix_reduced : R.raw.stix);
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
        videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
        videoView.setOnCompletionListener(mp -> onVideoCompleted(mp));
        // Sends the new student as soon as it is drawn, before the name appears on this screen.
        saveGameState();
    }

    /**
     * Change play class dialog
     */
	private void showClassPicker()
    {
        // The order of these names gives the row index that onClassSelected receives.
        CharSequence[] classNames = PaxisApplication.dataModel.getClassesNames().toArray(new CharSequence[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.gameSelectClass);
        builder.setItems(classNames, (dialog, i) -> onClassSelected(dialog, i));

        AlertDialog dialog = builder.create();
        dialog.show();
    }
	
	private void saveGameState()
	{
        // currentClass is null when the data model has no classes and currentStudent is null
        // between draws; both go to sendStixMessage as they are.
        SocketClient.getInstance().sendStixMessage(currentClass, currentStudent);
    }
	//endregion

    //region BaseFragment Overrides

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.app_name);

		View view = getView();
		classNameView = view.findViewById(R.id.className);
		// currentClass is set in onCreate. If the data model has no classes it stays null, and
		// no class is named.
		if (currentClass != null)
			classNameView.setText(currentClass.getName());
		classNameView.setOnClickListener(this);
		
		nextButton = view.findViewById(R.id.btnNext);
		nextButton.setOnClickListener(this);
		
		videoView = view.findViewById(R.id.videoView);
        videoHideOverlay = view.findViewById(R.id.videoViewHide);
		childNameView = view.findViewById(R.id.tvChild);
		childNameView.setVisibility(View.GONE);
		
		showNotEnoughStudentsDialog();
		// Sends the starting state once the views exist.
		saveGameState(); 
	}

	@Override
	public void onClick(View v)
	{
		Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));
		switch (v.getId())
		{
			case R.id.btnNext:
                AnalyticsTracker.getInstance().sendEvent("Stix", "Play");
				// Passes false on the first press after a class choice and true afterwards.
				playVideo(!firstPlay);
				firstPlay = false;
				break;
			case R.id.className:
                // The video of the student dropped below would otherwise end with no one to name.
                videoView.stopPlayback();
                showClassPicker();
                shownStudentIndexes = new ArrayList<>();  // Reset the students so that we'll go over all again from the top
                currentStudent = null;
                break;
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String lastPlayingClassGUID = PreferenceStore.getString(getActivity(), "CLASS_LAST_PLAYING_GAME", "");
        currentClass = PaxisApplication.dataModel.getClass(lastPlayingClassGUID);

        // If the saved GUID, or the empty default, matches no class and classes exist, the first
        // class is taken and its GUID saved; with no classes currentClass stays null.
        if ((currentClass == null) && (PaxisApplication.dataModel.getClasses().size() > 0))
        {
            lastPlayingClassGUID = PaxisApplication.dataModel.getClass(0).getGUID();
            currentClass = PaxisApplication.dataModel.getClass(lastPlayingClassGUID);
            PreferenceStore.putString(getActivity(), "CLASS_LAST_PLAYING_GAME", currentClass.getGUID());
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_stix, container, false);
	}

	@Override
    public void onResume()
    {
        super.onResume();
        AnalyticsTracker.getInstance().sendScreen("Stix");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Every reconnect sends the state again, so the receiving side catches up after a socket
        // drop. The subscription is passed to disposables.
        disposables.add(EventBus.getInstance().subscribeEvent("SOCKET_CONNECTED", () -> saveGameState()));
    }
	
	//endregion	
}
