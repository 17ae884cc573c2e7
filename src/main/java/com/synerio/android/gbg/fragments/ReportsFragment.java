/*
 * Shows two tabs of survey reports, a condensed one and a complete dataset, and lets the user
 * print or share the shown one as a PDF from the options menu. A menu choice goes to
 * requestReport, which records whether to print or share, shows the progress bar and asks the
 * server for the report with this fragment as the callback. onResponseBody writes the body to
 * report.pdf in the cache directory, and printReport and shareReport both read that same file. The
 * static startDate and endDate are cleared in every onResume and must be set again before a report
 * is requested, since requestReport reads both.
 */
package com.synerio.android.gbg.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.ErrorResponseCallback;
import com.synerio.android.gbg.analytics.AnalyticsTracker;
import com.synerio.gbg.teachers.R;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ReportsFragment extends Fragment implements ErrorResponseCallback
{
	private ProgressBar progressBar;
	private ReportsPagerAdapter pagerAdapter;
	ViewPager pager;
	/**
	 * Set by requestReport before the server call and read by onResponseBody to choose the output;
	 * any value other than Share, including null, leads to printing.
	 */
	private ReportType reportType;
	private TabLayout tabLayout;
	
	public static boolean isExporting = false;
	/**
	 * Static, so every instance and any other class see the same pair; onResume sets both to null
	 * and requestReport calls getTime on both.
	 */
	public static Date endDate;
	public static Date startDate;
	
	//region Private Types
	private enum ReportType
	{
		Share,
		Print
	};	
	
	/**
	 * Supplies the two report tabs, each a SurveyReportsFragment of a different type, with their
	 * titles; positions 0 and 1 must line up across getItem, getPageTitle and getCount.
	 */
	@SuppressWarnings("deprecation")
	private class ReportsPagerAdapter extends FragmentStatePagerAdapter
	{
		ReportsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

        @Override
        public Fragment getItem(int position)
        {
            // Stays null for any position other than 0 or 1, which getCount keeps the pager from
            // asking for.
            Fragment fragment = null;

            switch (position)
            {
                case 0:
                    fragment = SurveyReportsFragment.newInstance(SurveyReportsFragment.SurveyType.Condensed);
                    break;

                case 1:
                    fragment = SurveyReportsFragment.newInstance(SurveyReportsFragment.SurveyType.CompleteDataset);
                    break;
            }

            return fragment;
        }
		
		@Override
		public int getCount()
		{
			return 2; // responses and totals
		}
		
		/**
		 * POSITION_NONE tells the pager that no existing page keeps its place, so a data-set
		 * change destroys and recreates every page fragment instead of reusing it.
		 */
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			String title = null;
			
			switch (position)
			{
				case 0:
					title = getString(R.string.survey_reports_condensed);
					break;
					
				case 1:
					title = getString(R.string.survey_reports_complete);
					break;
			}
			
			return title;
		}
	}
	//endregion

	//region Private methods

    private void requestReport(ReportType type)
    {
        // The type is stored in the field before the asynchronous call because onResponseBody
        // receives only the body.
        reportType = type;
        showProgress(true);
        int page = pager.getCurrentItem();
        // Dates are sent in Unix seconds, start date first and then end date. For example,
        // 1,700,000,000,000 ms becomes 1,700,000,000. The boolean asks for the condensed form when
        // the first tab is shown.
        ApiCalls.getSurveyReport(getActivity(), PaxisApplication.dataModel.getTeacher().geteMail(),
                PaxisApplication.dataModel.getTeacher().getPassword(),
                startDate.getTime() / 1000, endDate.getTime() / 1000, page == 0,
                this);
    }
	
	/**
	 * Returns a new instance with an empty arguments bundle.
	 */
	public static ReportsFragment newInstance()
    {
        ReportsFragment fragment = new ReportsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
	
	private void printReport()
	{
		// Passes the cached PDF to the print framework unchanged: layout only names the document
		// and write copies the file's bytes.
		PrintDocumentAdapter adapter = new PrintDocumentAdapter()
		{
			@Override
			public void onLayout(PrintAttributes oldAttributes,
					PrintAttributes newAttributes,
					CancellationSignal cancellationSignal,
					LayoutResultCallback callback,
					Bundle metadata)
			{
				// Respond to cancellation request
				if (cancellationSignal.isCanceled())
				{
					callback.onLayoutCancelled();
					return;
				}

				// Return print information to print framework
				PrintDocumentInfo info = new PrintDocumentInfo.Builder("report.pdf")
						.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
						.build();
				// No page count is set, so the framework treats it as unknown; true marks the
				// layout as changed, so a write is requested.
				callback.onLayoutFinished(info, true);
			}

			@Override
			public void onWrite(PageRange[] pages,
					ParcelFileDescriptor destination,
					CancellationSignal cancellationSignal,
					WriteResultCallback callback)
			{
				// This reads the report.pdf that onResponseBody wrote to the cache just before
				// printing. The file name must match there.
				File file = new File(getActivity().getCacheDir(), "report.pdf");

				InputStream in = null;
				OutputStream out = null;
				// Any exception while opening or copying, such as a missing report.pdf, goes to
				// onWriteFailed; otherwise the whole file is reported as ALL_PAGES, whatever range
				// was asked for.
				try
				{
					in = new FileInputStream(file);
					out = new FileOutputStream(destination.getFileDescriptor());

					// Copies in 1024-byte chunks until read returns -1 at end of file; a 2500-byte
					// file takes reads of 1024, 1024 and 452 bytes.
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0)
					{
						out.write(buf, 0, len);
					}
					
					// Signal the print framework the document is complete
					callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
				} 
				catch (Exception e)
				{
					callback.onWriteFailed(e.getMessage());
				} 
				finally
				{
				    // Both streams are closed whether or not the copy succeeded; a failure to
				    // close is only printed.
				    try
					{
						if (in != null)
							in.close();
						if (out != null)
							out.close();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

        };

        //Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        // The job starts in landscape with no fixed paper size.
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE).build();
        printManager.print(getActivity().getString(R.string.app_name) + " Report", adapter, attributes);
    }

	private void shareReport()
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.reports_shareMail_Subject));
		// The same cache report.pdf that onResponseBody wrote, passed on as a content URI instead
		// of a file path.
		File folder = new File(getActivity().getCacheDir(), "");
		File file = new File(folder, "report.pdf");
		// FileProvider throws IllegalArgumentException unless a provider with this authority is
		// declared and its paths cover the cache directory.
		Uri uri = FileProvider.getUriForFile(getActivity(), "com.synerio.gbg.teachers", file);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// The read grant travels with the intent to whichever app the user picks; the next line
		// also grants read access to one fixed package directly.
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		getActivity().grantUriPermission("com.android.email", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(sharingIntent, "Share Report"));
	}

    /**
     * Logs a help event, then shows the help layer with two hint pairs; a tap on the layer hides
     * all five views again. It needs the fragment's view, so it works only once the view exists.
     */
    private void showHelpOverlay()
	{
        AnalyticsTracker.getInstance().sendEvent("Help", "Reports");
        View view = getView();
        View helpLayer = view.findViewById(R.id.helpLayer);
		View helpMenu = view.findViewById(R.id.help_menu);
		View helpMenuText = view.findViewById(R.id.help_menu_text);
		View helpSelectReport = view.findViewById(R.id.help_selectReport);
		View helpSelectReportText = view.findViewById(R.id.help_selectReport_text);


		helpLayer.setVisibility(View.VISIBLE);
		helpMenu.setVisibility(View.VISIBLE);
		helpMenuText.setVisibility(View.VISIBLE);
		helpSelectReport.setVisibility(View.VISIBLE);
		helpSelectReportText.setVisibility(View.VISIBLE);
		
		helpLayer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				helpLayer.setVisibility(View.GONE);
                helpMenu.setVisibility(View.GONE);
                helpMenuText.setVisibility(View.GONE);
                helpSelectReport.setVisibility(View.GONE);
                helpSelectReportText.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sets visibility at once and again when the alpha animation ends; setListener replaces any
	 * earlier listener on the view's animator, so the last call decides the final state.
	 */
	private void showProgress(final boolean show)
	{
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		progressBar.animate().setDuration(shortAnimTime).alpha(
				show ? 1 : 0).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	//endregion
	
	//region Public methods

	@Override
	public void onResponseBody(ResponseBody document)
	{
        // The server answer can arrive after the fragment has left its activity; the guard stops
        // work that needs getActivity.
        if (!isAdded())
            return;

        // report.pdf is the name both printReport and shareReport read, so it must change in all
        // three places together.
        PaxisUtils.saveStreamToCache(getActivity(), document, "report.pdf");
        showProgress(false);
        if ((reportType != null) && (reportType == ReportType.Share))
            shareReport();
        else
            printReport();
    }
	
	@Override
	public void onNoConnection()
	{
        // Same detach guard as onResponseBody; each failure path shows a toast and hides the
        // progress bar.
        if (!isAdded())
            return;

        Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
        showProgress(false);
    }
	
	@Override
	public void onFailure()
	{
        if (!isAdded())
            return;

		Toast.makeText(getActivity(), R.string.service_failure, Toast.LENGTH_LONG).show();
        showProgress(false);
    }

    //region Overrides
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
		
		View view = getView();
		progressBar = view.findViewById(R.id.progress);
        // The pages are held by the activity's fragment manager, not this fragment's child
        // manager.
        pagerAdapter = new ReportsPagerAdapter(getActivity().getSupportFragmentManager());
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
		
		tabLayout = view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(pager);
		
		// Locks the activity to landscape, either way round as the sensor reports.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call the options menu callbacks below are not made for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Print and share come from one menu resource and help from another; onOptionsItemSelected
		// handles the ids of both.
		inflater.inflate(R.menu.report_print_share, menu);
		inflater.inflate(R.menu.menu_help, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_survey_reports, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// This local variable hides the field. requestReport is what writes the field that
		// onResponseBody reads.
		ReportType reportType = null;
		switch (item.getItemId())
		{
			case R.id.action_help:
				showHelpOverlay();
				break;
				
			case R.id.action_print:
				reportType = ReportType.Print;
				requestReport(reportType);
				break;
				
			case R.id.action_share:
				reportType = ReportType.Share;
				requestReport(reportType);
				break;
				
			default:
				// Unhandled items go to the base class and its result is returned; handled ones
				// return true below.
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Clears the shared range each time the screen comes back, so a range from an earlier
		// visit is never reused.
		endDate = null;
		startDate = null;
	}	
	//endregion
	//endregion		
}
