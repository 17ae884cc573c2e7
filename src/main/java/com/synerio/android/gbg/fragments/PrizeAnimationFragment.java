/*
 * Plays a full-screen frame animation for a chosen prize, with sounds timed to the frames, and
 * then shows the prize name and a tap hint. newInstance puts the prize name, directions and
 * animation number into the arguments, and onCreate reads them back. onActivityCreated hides the
 * window's bars, wires the views and calls startAnimation. startAnimation builds the frame and
 * sound timings with buildAnimationFrames, starts the drawable animation and the sounds together,
 * and onAnimationFinished brings the bars and the text back. Tapping the name or the hint opens a
 * dialog with the prize directions.
 */
package com.synerio.android.gbg.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.synerio.android.gbg.CustomClasses.FrameAnimator;
import com.synerio.android.gbg.CustomClasses.SoundPlayer;
import com.synerio.android.gbg.analytics.SocketClient;
import com.synerio.gbg.teachers.R;

/**
 * Fragment used to animate selected prize
 */
public class PrizeAnimationFragment extends Fragment implements View.OnClickListener
{
	/* Constants */
	private static final    String                                      TAG                            = PrizeAnimationFragment.class.getSimpleName();
	/**
	 * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
	 */
	protected static final  String                                      EXTRA_PRIZE_NAME               = "EXTRA_PRIZE_NAME";
	protected static final  String                                      EXTRA_PRIZE_DIRECTIONS         = "EXTRA_PRIZE_DIRECTIONS";
	protected static final  String                                      EXTRA_ANIM_NUMBER              = "EXTRA_ANIM_NUMBER";

	/* UI Elements */
	private TextView      titleText;
	private TextView      tapHintText;
	private ImageView     animationImage;

	/* Data/Models */
	private SoundPlayer   soundPlayer;
	private String        prizeName;
	private String        directions;
	/**
	 * Chooses which case of buildAnimationFrames runs; only the values 0 to 3 fill in the frames.
	 */
	private int           animNumber;

	/**
	 * Create and initialize a new instance of fragment
	 */
	public static PrizeAnimationFragment newInstance(String prizeName, String directions, int animNumber)
	{
		// All three values go into the arguments bundle, so they are still there when the fragment
		// is recreated.
		PrizeAnimationFragment fragment 	= new PrizeAnimationFragment();
		Bundle args                  		= new Bundle();
		args.putString(EXTRA_PRIZE_NAME, 	prizeName);
		args.putString(EXTRA_PRIZE_DIRECTIONS, directions);
		args.putInt(EXTRA_ANIM_NUMBER, 		animNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		prizeName 	= args.getString(EXTRA_PRIZE_NAME);
		directions 	= args.getString(EXTRA_PRIZE_DIRECTIONS);
		// Falls back to 0, the first animation, when the key is missing.
		animNumber 	= args.getInt(EXTRA_ANIM_NUMBER, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only create view. onActivityCreated() will be called after this one
		return inflater.inflate(R.layout.fragment_granny_anim, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The window goes fullscreen before the animation and is restored in onAnimationFinished,
		// or in onDestroyView when the screen is left first.
		setFullscreen(getActivity(), true);

		// Prepare references from UI
		View view = getView();
		titleText = view.findViewById(R.id.animationText);
		tapHintText = view.findViewById(R.id.tvTap);
		animationImage = view.findViewById(R.id.animationImage);

		titleText.setText(prizeName);
		// Both the title and the tap hint open the same directions dialog through onClick.
		titleText.setOnClickListener(this);
		tapHintText.setOnClickListener(this);

		startAnimation();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// soundPlayer is created only in startAnimation, so it can still be null if the fragment
		// is paused before that runs.
		if (soundPlayer != null)
		{
			soundPlayer.stopAll();
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Leaving before the animation ends gives the host its bars back, as onAnimationFinished,
		// which then finds no activity, would have.
		setFullscreen(getActivity(), false);
	}

	@Override
	public void onClick(View v)
	{
		// Shows the fallback message when the directions string is empty.
		String messageString = this.directions.length() > 0 ? this.directions : getString(R.string.prizes_noDirections_Message);
		AlertDialog.Builder  builder       = new AlertDialog.Builder(getActivity());

		builder.setTitle(this.prizeName);
		builder.setMessage(messageString);

		builder.setPositiveButton(R.string.dialog_OK, null);

		// Show the AlertDialog.
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void startAnimation()
	{
		// Prepare animation structure based on which animation is requested
		AnimationFrames frames = buildAnimationFrames(animNumber);
		// The sound ids and start times are passed as matching arrays: entry i of soundIds starts
		// at entry i of frameStarts. Both arrays have six entries.
		soundPlayer = new SoundPlayer(getActivity(), frames.soundIds, frames.frameStarts);
		// Sound is muted while SocketClient reports a connection and played at full volume
		// otherwise.
		float volume = SocketClient.getInstance().isConnected() ? 0.0f : 1.0f;
		soundPlayer.setVolume(volume);

		// Hide the prize title
		titleText.setVisibility(View.GONE);

		// Add the animation to the image view using the animation-list drawable
		FrameAnimator.playFrameAnimation(
				frames.imageResId,
				animationImage,
				animation -> Log.d(TAG, "Anim START"),
				this::onAnimationFinished
		);

		// Start sound animation
		soundPlayer.playWithDelays();
	}

	private void onAnimationFinished()
	{
		// Called by FrameAnimator when the drawable animation ends. It undoes setFullscreen and
		// shows the title and the tap hint again.
		Log.d(TAG, "Great job child!");
		// Back to regular UI mode
		setFullscreen(getActivity(), false);

		// Show title again
		titleText.setVisibility(View.VISIBLE);
		tapHintText.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when the activity is null, for example when the animation ends after the
	 * fragment has left its activity. Turning fullscreen on hides the action bar, swaps the
	 * force-not-fullscreen flag for the fullscreen flag and hides the navigation and status bars.
	 * Turning it off reverses each of these steps.
	 */
	private void setFullscreen(Activity activity, boolean fullscreen)
	{
		// Check for an attached activity
		if (activity != null)
		{
			// The cast needs the host to be an AppCompatActivity, and the next steps need it to
			// have a support action bar.
			AppCompatActivity activityCompat = (AppCompatActivity) activity;
			View decorView = activity.getWindow().getDecorView();
			int uiSystemOptions = 0;

			if (fullscreen)
			{
				// Hide UI, expand window size
				activityCompat.getSupportActionBar().hide();
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				uiSystemOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			else
			{
				// Show UI, persist window size
				activityCompat.getSupportActionBar().show();
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			// Runs on both paths. On the show path the value is 0, which clears the hide flags set
			// earlier.
			decorView.setSystemUiVisibility(uiSystemOptions);
		}
	}

	/**
	 * Every start time is in milliseconds and is a frame count times frameTime. Skate starts at 0.
	 * The four boings start 13, 25, 32 and 40 frames after the granny frames end. Yay starts after
	 * the purse frame count. For example, with frameTime 50 and a granny count of 20 the offset is
	 * 1000, so the boings start at 1650, 2250, 2600 and 3000. With a purse count of 70, yay starts
	 * at 3500. Any number other than 0 to 3 returns null arrays and imageResId 0.
	 */
	private PrizeAnimationFragment.AnimationFrames buildAnimationFrames(int animationNumber)
	{
		Resources 							resources = getResources();
		int 								frameTime = resources.getInteger(R.integer.grannyFrameDuration);
		PrizeAnimationFragment.AnimationFrames 	structure = new PrizeAnimationFragment.AnimationFrames();

		switch (animationNumber)
		{
			case 0:
				structure.soundIds = new int[] {R.raw.skate, R.raw.boing, R.raw.boing, R.raw.boing, R.raw.boing, R.raw.yay};
				int framesStartsOffset1 = resources.getInteger(R.integer.anim1_FrameGrannyCount) * frameTime;
				structure.frameStarts = new int[] {0, framesStartsOffset1 + 13 * frameTime, framesStartsOffset1 + 25 * frameTime, framesStartsOffset1 + 32 * frameTime, framesStartsOffset1 + 40 * frameTime, resources.getInteger(R.integer.anim1_FramePurseCount) * frameTime};
				structure.imageResId = R.drawable.animationlist_granny_1;
				break;

			case 1:
				structure.soundIds = new int[] {R.raw.skate, R.raw.boing, R.raw.boing, R.raw.boing, R.raw.boing, R.raw.yay};
				int framesStartsOffset2 = resources.getInteger(R.integer.anim2_FrameGrannyCount) * frameTime;
				structure.frameStarts = new int[] {0, framesStartsOffset2 + 13 * frameTime, framesStartsOffset2 + 25 * frameTime, framesStartsOffset2 + 32 * frameTime, framesStartsOffset2 + 40 * frameTime, resources.getInteger(R.integer.anim2_FramePurseCount) * frameTime};
				structure.imageResId = R.drawable.animationlist_granny_2;
				break;

			case 2:
				structure.soundIds = new int[] {R.raw.skate, R.raw.boing, R.raw.boing, R.raw.boing, R.raw.boing, R.raw.yay};
				int framesStartsOffset3 = resources.getInteger(R.integer.anim3_FrameGrannyCount) * frameTime;
				structure.frameStarts = new int[] {0, framesStartsOffset3 + 13 * frameTime, framesStartsOffset3 + 25 * frameTime, framesStartsOffset3 + 32 * frameTime, framesStartsOffset3 + 40 * frameTime, resources.getInteger(R.integer.anim3_FramePurseCount) * frameTime};
				structure.imageResId = R.drawable.animationlist_granny_3;
				break;

			case 3:
				structure.soundIds = new int[] {R.raw.skate, R.raw.boing, R.raw.boing, R.raw.boing, R.raw.boing, R.raw.yay};
				int framesStartsOffset4 = resources.getInteger(R.integer.anim4_FrameGrannyCount) * frameTime;
				structure.frameStarts = new int[] {0, framesStartsOffset4 + 13 * frameTime, framesStartsOffset4 + 25 * frameTime, framesStartsOffset4 + 32 * frameTime, framesStartsOffset4 + 40 * frameTime, resources.getInteger(R.integer.anim4_FramePurseCount) * frameTime};
				structure.imageResId = R.drawable.animationlist_granny_4;
				break;
		}

		return structure;
	}

	/**
	 * Plain holder for what buildAnimationFrames returns: the sound ids with their start times,
	 * and the animation-list drawable to play.
	 */
	private class AnimationFrames
	{
		int[]       soundIds;
		int[]       frameStarts;
		int         imageResId;
	}
}
