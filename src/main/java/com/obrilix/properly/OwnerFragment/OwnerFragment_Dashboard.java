/*
 * Shows the owner's dashboard as a sectioned list built from cached job requests and job progress
 * records, grouped under Requests, In progress and History headers. The list is built only once
 * both request and progress data are marked retrieved in SingletonCache_Owner, either when the
 * fragment's activity is created or later through updateRequest or updateList. Views, context and
 * section data sit in static fields so the static rebuild path can reach them, which means
 * onActivityCreated must have run before any rebuild. Pull-to-refresh starts a reload of owner
 * requests, and tapping an entry stores it in SingletonOwner_CurrentDashboard and opens the
 * individual progress fragment on the back stack.
 */
package com.obrilix.properly.OwnerFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.FindObjectByObjectId;
import com.obrilix.properly.Misc.HeaderSection;
import com.obrilix.properly.OwnerFragmentAdapter.OwnerAdapter_Dashboard;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleanerRequests;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobProgress;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;
import com.obrilix.properly.OwnerSectionHeader.OwnerDashboardContent;
import com.obrilix.properly.ParseMethods.ParseLoading_HostRequest;
import com.obrilix.properly.ParseMethods.Parse_Status;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonOwner_CurrentDashboard;
import com.obrilix.properly.StickyHeader.SimpleSectionedListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OwnerFragment_Dashboard extends ListFragment {

	/**
	 * One day in milliseconds, 86,400,000, which fits in an int; multiplying by 2 below promotes
	 * the result to long, giving the two-day cutoff.
	 */
	private static final long DAY_IN_MS = 1000 * 60 * 60 * 24;

	private static OwnerAdapter_Dashboard adapter;
	private static SimpleSectionedListAdapter simpleSectionedGridAdapter;

	private static RelativeLayout rlEmptyBackground;
	private static EditText edtEmptyDescription;
	private static SwipeRefreshLayout swipeContainer;

	private static ListView listview;
	private static ProgressBar pgbLoading;

	private static Context context;

	/**
	 * Header data is rebuilt from scratch on every call to setListviewAdapter; mHeaderPositions
	 * and mHeaderCategory are kept index-aligned so entry i of each forms one section.
	 */
	public static ArrayList<SimpleSectionedListAdapter.Section> mHeaderSections = new ArrayList<SimpleSectionedListAdapter.Section>();
	public static List<String> mHeaderCategory = new ArrayList<String>();
	public static List<Integer> mHeaderPositions = new ArrayList<Integer>();
	private static ArrayList<HeaderSection> mListItem = new ArrayList<HeaderSection>();

	/**
	 * Static entry point for code outside this fragment; unlike updateList it does not stop the
	 * refresh spinner.
	 */
	public static void updateRequest() {

		if (SingletonCache_Owner.isRequestRetrieved() && SingletonCache_Owner.isProgressRetrieved()) {
			setListviewAdapter();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("OwnerFragment_Dashboard", "onCreateView");
		return inflater.inflate(R.layout.ownerfragment_dashboard, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("OwnerFragment_Dashboard", "onPause");
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		// commit() writes synchronously before the pause finishes.
		pref = this.getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putString("fragmentName", "OwnerFragment_Dashboard");
		editor.commit();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The context and views must be stored before setListviewAdapter runs, since that method
		// reads only these static fields.
		context = getActivity();
		initViews();
		initListeners();
		if (SingletonCache_Owner.isRequestRetrieved() && SingletonCache_Owner.isProgressRetrieved()) {
			setListviewAdapter();
		}
	}

	@Override
	public void onResume() {
		Log.d("OwnerFragment_Dashboard", "onResume");
		super.onResume();
	}

	private void initViews() {
		listview = (ListView) getView().findViewById(android.R.id.list);
		rlEmptyBackground = (RelativeLayout) getView().findViewById(
				R.id.rlOwner_Dashboard_EmptyBackground);
		// The layout starts in a loading state with only the spinner visible; setListviewAdapter
		// swaps to the list or the empty background once data is ready.
		rlEmptyBackground.setVisibility(View.GONE);
		edtEmptyDescription = (EditText) getView().findViewById(
				R.id.edtOwner_Dashboard_EmptyDescription);
		edtEmptyDescription.setTypeface(OwnerMain.fontRegular);
		
		swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer_OwnerDashboard);
		swipeContainer.setRefreshing(false);
		swipeContainer.setColorSchemeColors(getResources().getColor(R.color.white));
		swipeContainer.setProgressBackgroundColor(android.R.color.holo_orange_dark);
		swipeContainer.setVisibility(View.GONE);
		pgbLoading = (ProgressBar) getView().findViewById(R.id.pgbOwner_Dashboard);
		pgbLoading.setVisibility(View.VISIBLE);
	}

	private void initListeners() {
		swipeContainer.setOnRefreshListener(Refresh);
	}

	private SwipeRefreshLayout.OnRefreshListener Refresh = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// When online, the spinner is left running here; updateList is the method in this
			// class that stops it after a rebuild.
			if (CheckNetwork.CheckInternet(getActivity())) {
				ParseLoading_HostRequest.parseGetOwnerRequest();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection),
						Toast.LENGTH_LONG).show();
				// Offline, there is nothing to wait for, so the spinner stops at once.
				dismissSwipteContainer();
			}
		}
	};
	
	private void dismissSwipteContainer() {
		Log.d("OwnerFragment_Dashboard", "dismissSwipteContainer");
		swipeContainer.setRefreshing(false);
	}

	private static void setListviewAdapter() {
		Log.d("OwnerFragment_Dashboard", "setListviewAdapter");

		// Sorting the shared cache list in place orders both the In progress and History sections
		// by scheduled date, because they are filled in this order.
		Collections.sort(SingletonCache_Owner.ProgressList, OwnerObject_JobProgress.scheduledDateComparator);
		
		List<OwnerObject_JobRequests> jobRequestList = new ArrayList<OwnerObject_JobRequests>();
		List<OwnerObject_JobProgress> jobProgressPAST = new ArrayList<OwnerObject_JobProgress>();
		List<OwnerObject_JobProgress> jobProgressInProgress = new ArrayList<OwnerObject_JobProgress>();
		jobProgressInProgress.clear();
		jobProgressPAST.clear();
		
		for (OwnerObject_JobProgress jobProgress : SingletonCache_Owner.getProgressList()) {
			// A started job goes to History if it is done or began more than two days ago;
			// otherwise, when it began within the last two days, it goes to In progress. For
			// example, an unfinished job started three days ago lands in History, one started
			// yesterday lands in In progress, and a job never started lands in neither.
			if ((jobProgress.isJobDone() && jobProgress.isJobStarted())
					|| (jobProgress.getStartTime().before(new Date(System.currentTimeMillis() - DAY_IN_MS*2)) && jobProgress.isJobStarted())) {
				if (contactExists(jobProgress))	{
					jobProgressPAST.add(jobProgress);
				}
			} else if (jobProgress.isJobStarted() && jobProgress.getStartTime().after(new Date(System.currentTimeMillis() - DAY_IN_MS*2))
					&& jobProgress.isJobStarted()) {
				if (contactExists(jobProgress))	{
					jobProgressInProgress.add(jobProgress);
				}
			}
		}
		
		// Open requests are those without a progress record; each is first stripped of cleaner
		// requests whose cleaner is no longer a contact, and is dropped if none remain.
		for (OwnerObject_JobRequests jobRequest : SingletonCache_Owner.getRequestList()) {
			
			// Check if JobProgress is already created
			boolean isJobProgressCreated = false;
			for (OwnerObject_JobProgress jobProgress : SingletonCache_Owner.getProgressList()) {
				// String.matches is a whole-string regular-expression match of this id against the
				// request's id.
				if (jobProgress.getJobRequestId().matches(jobRequest.getJobRequestId())) {
					isJobProgressCreated = true;
					break;
				}
			}
			
			if (!isJobProgressCreated) {

				reassembleJobRequest(jobRequest);
				if (jobRequest.getCleanerRequestList().size() > 0) {
					jobRequestList.add(jobRequest);
				}
			}
			
		}
		
		if (jobRequestList.size() != 0 || jobProgressInProgress.size() != 0
				|| jobProgressPAST.size() != 0) {
			rlEmptyBackground.setVisibility(View.GONE);
		}
		
		// Sections are laid out in a fixed order: Requests, In progress, History. With 2 requests,
		// 3 in progress and 1 past job, headers sit at item positions 0, 2 and 5.
		mListItem.clear();
		mHeaderCategory.clear();
		mHeaderPositions.clear();
		
		if (jobRequestList.size() != 0) {
			mHeaderCategory.add(context.getResources().getString(R.string.Requests));
			mHeaderPositions.add(0);
			for (OwnerObject_JobRequests jobRequest : jobRequestList) {
				mListItem.add(new OwnerDashboardContent(jobRequest));
			}
		}

		if (jobProgressInProgress.size() != 0) {
			mHeaderCategory.add(context.getResources().getString(R.string.in_progress));
			// The current list size is the index where the next section's first item will land.
			mHeaderPositions.add(mListItem.size());
			for (OwnerObject_JobProgress jobProgress : jobProgressInProgress) {
				mListItem.add(new OwnerDashboardContent(jobProgress));
			}
		}

		if (jobProgressPAST.size() != 0) {
			mHeaderCategory.add(context.getResources().getString(R.string.History));
			mHeaderPositions.add(mListItem.size());
			for (OwnerObject_JobProgress jobProgress : jobProgressPAST) {
				mListItem.add(new OwnerDashboardContent(jobProgress));
			}
		}
			
		mHeaderSections.clear();
		
		for (int i = 0; i < mHeaderPositions.size(); i++){
			mHeaderSections.add(new SimpleSectionedListAdapter.Section(mHeaderPositions.get(i), mHeaderCategory.get(i)));
		}

		// A fresh adapter pair is created each rebuild; the sectioned adapter inserts header rows
		// at the stored positions around the plain item adapter.
		adapter = new OwnerAdapter_Dashboard(context, mListItem);
		simpleSectionedGridAdapter = new SimpleSectionedListAdapter(context,
				adapter, R.layout.cleanerfragment_jobs_header, 
				R.id.txtCleaner_jobs_header_listview_date);
		simpleSectionedGridAdapter.setSections(mHeaderSections.toArray(new SimpleSectionedListAdapter.Section[0]));
		listview.setAdapter(simpleSectionedGridAdapter);
		
		

		// The empty background is chosen from the unfiltered cache lists, not from the filtered
		// sections built above.
		if (SingletonCache_Owner.ProgressList.size() > 0 || SingletonCache_Owner.RequestList.size() > 0) {
			rlEmptyBackground.setVisibility(View.GONE);
			swipeContainer.setVisibility(View.VISIBLE);
			pgbLoading.setVisibility(View.GONE);
		} else {
			rlEmptyBackground.setVisibility(View.VISIBLE);
			swipeContainer.setVisibility(View.VISIBLE);
			pgbLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Edits the request's own cleaner request list in place, so the removal is visible wherever
	 * that request object is shared.
	 */
	private static void reassembleJobRequest(OwnerObject_JobRequests jobRequest) {
		List<OwnerObject_CleanerRequests> cleanerRequestList = jobRequest
				.getCleanerRequestList();
		// Removals are collected first and applied after the loop, since removing from the list
		// while iterating it would throw ConcurrentModificationException for standard list types.
		List<OwnerObject_CleanerRequests> removingRequests = new ArrayList<OwnerObject_CleanerRequests>();

		for (OwnerObject_CleanerRequests cleanerRequest : cleanerRequestList) {
			boolean isCleanerValid = false;
			for (OwnerObject_Contacts contact : SingletonCache_Owner
					.getContactList()) {
				if (cleanerRequest.getCleanerId().matches(
						contact.getCleanerId())) {
					isCleanerValid = true;
					break;
				}
			}
			if (!isCleanerValid) {
				removingRequests.add(cleanerRequest);
			}
		}
		
		for (OwnerObject_CleanerRequests removingRequest : removingRequests) {
				cleanerRequestList.remove(removingRequest);
		}
	}

	/**
	 * Looks up the progress record's parent request and returns a result based on the first
	 * accepted cleaner request only: true when that cleaner's contact has a non-null cleaner id.
	 * Returns false when no cleaner request is accepted.
	 */
	private static boolean contactExists(OwnerObject_JobProgress jobProgress) {
		OwnerObject_JobRequests jobRequest = FindObjectByObjectId
				.findJobRequestById(jobProgress.getJobRequestId());
		for (OwnerObject_CleanerRequests cleanerRequest : jobRequest
				.getCleanerRequestList()) {

			// Only the accepted cleaner request (status 3) is checked
			if (cleanerRequest.getCleanerRequestStatus() != Parse_Status.ACCEPTED) {
				continue;
			}

			OwnerObject_Contacts acceptedCleaner = FindObjectByObjectId
					.findCleanerByCleanerId(cleanerRequest.getCleanerId());
			boolean valid;
			if (acceptedCleaner.getCleanerId() == null) {
				valid = false;
			} else {
				valid = true;
			}

			return valid;
		}
		return false;
	}

	@Override
	public void onListItemClick(ListView listview, View v, int position,
			long id) {
		Log.d("OwnerFragment_Dashboard", "onListItemClick");
		// The sectioned adapter also returns header rows, so the type check keeps taps on headers
		// from navigating.
		if (listview.getAdapter().getItem(position) instanceof OwnerDashboardContent) {
			OwnerObject_JobProgress jobProgress = ((OwnerDashboardContent) listview
					.getAdapter().getItem(position)).getJobProgress();
			OwnerObject_JobRequests jobRequest = ((OwnerDashboardContent) listview
					.getAdapter().getItem(position)).getJobRequest();

			// Use SingletonOwner_CurrentDashboard for current Dashboard
			// selected
			SingletonOwner_CurrentDashboard.getInstance();
			// Both the request and the progress are stored so the detail fragment can read
			// whichever the tapped entry holds.
			SingletonOwner_CurrentDashboard.setCurrentDashboard(jobRequest,
					jobProgress);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left, R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);

			// Navigate to IndividualProgress Dashboard
			OwnerFragment_Dashboard_IndividualProgress dashboardIndividualProgressFragment = OwnerFragment_Dashboard_IndividualProgress
					.newInstance();
			// The detail fragment is added over the dashboard container rather than replacing it,
			// and the back-stack entry lets Back remove it and return here.
			ft.add(R.id.contentDashboard,
					dashboardIndividualProgressFragment,
					"dashboardIndividualProgressFragment");
			ft.addToBackStack("Activity_ProgressReport");
			ft.commit();
			
			hideTab();
		}
	}

	private void hideTab() {
		OwnerMain.hideTab();
	}

	/**
	 * Stops the spinner even when data is not yet complete and no rebuild happens, so a refresh
	 * never leaves it spinning.
	 */
	public void updateList() {
		if (SingletonCache_Owner.isRequestRetrieved() && SingletonCache_Owner.isProgressRetrieved()) {
			setListviewAdapter();
		}
		dismissSwipteContainer();
	}
}
