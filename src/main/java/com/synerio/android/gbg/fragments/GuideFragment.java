/*
 * Shows one guide panel, picked by the index given to newInstance. onCreate reads the index from
 * the arguments, and onActivityCreated finds the views and calls applyPanel. applyPanel uses the
 * index to take a background tint, a screenshot and a description from three resource arrays at
 * the same position. The index must be valid in all three arrays.
 */
package com.synerio.android.gbg.fragments;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.synerio.android.gbg.CustomClasses.BaseFragment;
import com.synerio.gbg.teachers.R;

/**
 * Fragments used to show guide panels
 */
public class GuideFragment extends BaseFragment implements View.OnClickListener
{
	/* Constants */
	private static final String 					PANEL_ID_KEY 	= "PANEL_ID";

	/* UI Elements */
	private ImageView 								screenshotView;
	/**
	 * Filled with the description entry for the panel index.
	 */
	private TextView								descriptionText;
	/**
	 * Its background tint comes from the guide_colors entry for the panel index.
	 */
	private ImageView 								backgroundView;

	/* Data/Models */
	private int 									panelId;

	/**
	 * Keeps the index in the arguments bundle, so it is still there when the fragment is
	 * recreated. A fragment built without this method has no arguments, and onCreate would then
	 * fail on the null bundle.
	 */
	public static GuideFragment newInstance(int guidePanelId)
	{
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		args.putInt(PANEL_ID_KEY, guidePanelId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		panelId = args.getInt(PANEL_ID_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_guide, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Prepare references to UI elements
		View view = getView();
		screenshotView = view.findViewById(R.id.ivScreenShot);
		descriptionText = view.findViewById(R.id.tvDescription);
		backgroundView = view.findViewById(R.id.background);

		// The views must be found before this call, because applyPanel writes to all three.
		applyPanel(panelId);
	}

	@Override
	public void onClick(View view)
	{
		Toast.makeText(getActivity(), R.string.guide_GotIt, Toast.LENGTH_LONG).show();
	}

	private void applyPanel(int newPanelId)
	{
		// If the index has no entry, getResourceId returns -1. Each TypedArray goes back to the
		// pool once read.
		TypedArray colors = getResources().obtainTypedArray(R.array.guide_colors);
		ColorStateList tint = ContextCompat.getColorStateList(
				this.getActivity(),
				colors.getResourceId(newPanelId, -1)
		);
		colors.recycle();
		// The tint is set on the background, so the panel's colour shows through the background
		// view.
		backgroundView.setBackgroundTintList(tint);

		TypedArray images = getResources().obtainTypedArray(R.array.guide_images);
		screenshotView.setImageDrawable(getResources().getDrawable(images.getResourceId(newPanelId, -1)));
		images.recycle();
		// The description is read by plain array indexing. An index past the end of
		// guide_Description throws ArrayIndexOutOfBoundsException.
		descriptionText.setText(getResources().getTextArray(R.array.guide_Description)[newPanelId]);
	}
}
