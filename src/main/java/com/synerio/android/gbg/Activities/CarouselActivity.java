/*
 * Shows a swipeable set of images whose URLs arrive in the "URLS" intent extra. newIntent packs
 * the list into that extra. onCreate reads it and sets the page count. For each page, viewListener
 * inflates a row and loads that page's URL into it with Glide.
 */
package com.synerio.android.gbg.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.synerio.android.gbg.CustomClasses.BaseActivity;
import com.synerio.android.gbg.Helpers.GlideHelper;
import com.synerio.gbg.teachers.R;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.List;

public class CarouselActivity extends BaseActivity
{

	private CarouselView carouselView;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_carousel);

		Intent intent = getIntent();

		urls = intent.getExtras().getStringArrayList("URLS");
		carouselView = findViewById(R.id.carouselView);

		carouselView.setPageCount(urls.size());
		// With a single image, the page indicator is hidden.
		carouselView.setIndicatorVisibility(urls.size()>1?View.VISIBLE:View.GONE);
		carouselView.setViewListener(viewListener);
	}

	/**
	 * Called once per page, and the position indexes urls.
	 */
	ViewListener viewListener = position ->
	{
		// The row is inflated without a parent, and the carousel receives it as this listener's
		// return value.
		View customView = getLayoutInflater().inflate(R.layout.row_carousel, null);

		ImageView imageView = customView.findViewById(R.id.imageView);

		GlideHelper.withActivity(this).load(urls.get(position)).into(imageView);

		return customView;
	};

	public static Intent newIntent(Context context, List<String> urls)
	{
		Bundle b = new Bundle();

		// A Bundle stores only ArrayList values, so any list is copied into one.
		b.putStringArrayList("URLS", new ArrayList<>(urls));
		Intent intent = new Intent(context, CarouselActivity.class);
		intent.putExtras(b);

		return intent;
	}
}
