/*
 * Shows one job request together with the list of cleaners asked to take it. The job arrives
 * through the fragment arguments. On every resume the fragment binds its views, builds a new
 * cleaner list adapter, attaches listeners, and fills in the title, date, time, address and an
 * overall status derived from the cleaners' responses. Tapping a cleaner row pushes the response
 * detail fragment onto the back stack. Tapping cancel calls the "cancelJobRequest" cloud function
 * behind a progress dialog, then on success notifies the hosting activity and goes back.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.OwnerFragmentAdapter.OwnerAdapter_RequestDetail_Cleaners;
import com.obrilix.properly.OwnerFragmentListeners.RequestCancelListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleanerRequests;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;
import com.obrilix.properly.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class OwnerFragment_Request_RequestDetails extends ListFragment{	
	
	/**
	 * Static formatters shared by all instances. Date gives the full weekday and month names, a
	 * two-digit day and a four-digit year; HourMinute gives a 12-hour clock time with an AM/PM
	 * marker.
	 */
	private static SimpleDateFormat Date = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
	private static SimpleDateFormat HourMinute = new SimpleDateFormat("hh:mm a");
	
	/**
	 * Codes compared against each cleaner request's status; setViews uses them to derive the job's
	 * overall status.
	 */
	private final int REQUEST_UNVIEWED = 1, DECLINED = 2, ACCEPTED = 3, UNAVAILABLE = 4, CANCELLED = 5, REQUEST_VIEWED = 6;

	private OwnerObject_JobRequests jobRequest;
	private List<OwnerObject_CleanerRequests> cleanerRequests;
	
	private TextView txtJobStatus, txtJobTitle, txtStreet, txtCity, txtCancelJob, txtDate, txtTime;
	private ImageView imgBack;
	
	private int Status;
	
	private ListView listview;
	
	private ProgressDialog progressDialog;


	public static OwnerFragment_Request_RequestDetails newInstance(OwnerObject_JobRequests JobRequest) {
		// Create a new fragment instance that can represent this item.
		OwnerFragment_Request_RequestDetails f = new OwnerFragment_Request_RequestDetails();
		// Supply this value using bundle args.
		Bundle bundle = new Bundle(1);
		// The key "JobRequest" must match the one initVar reads.
		bundle.putSerializable("JobRequest", JobRequest);
		f.setArguments(bundle);
		
		return f;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d("OwnerFragment_Request_RequestDetails", "onPause");
    	SharedPreferences.Editor editor = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE).edit();
		editor.putString("fragmentName", "OwnerFragment_Request_RequestDetails");
		editor.commit();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.ownerfragment_requests_requestdetail, container, false); 
		Log.d("OwnerFragment_Request_RequestDetails", "onCreateView");
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("OwnerFragment_Request_RequestDetails", "onResume");
		
		// initViews must run before initVar, because setCleanerListviewAdapter sets the adapter on
		// the listview it finds; initVar must run before setViews, which reads jobRequest and
		// cleanerRequests. Since this runs on every resume, returning from the response screen
		// rebinds the views and builds a fresh adapter.
		initViews();
		initVar();
		initListeners();

		// Fill in the job details
		setViews();
		
	}
	
	
	private void initViews(){
		txtJobStatus = (TextView) getView().findViewById(R.id.txtOwner_Request_RequestDetail_Status);
		txtJobTitle = (TextView) getView().findViewById(R.id.txtOwner_Request_RequestDetail_JobTitle);
		txtStreet = (TextView) getView().findViewById(R.id.txtOwner_Request_RequestDetail_Street);
		txtCity = (TextView) getView().findViewById(R.id.txtOwner_Request_RequestDetail_City);
		txtDate = (TextView) getView().findViewById(R.id.txtOwner_Request_RequestDetail_Date);
		txtTime = (TextView) getView().findViewById(R.id.txtOwner_Request_RequestDetail_Time);
		txtCancelJob = (TextView) getView().findViewById(R.id.txtOwner_Request_RequestDetail_CancelJob);
		imgBack = (ImageView) getView().findViewById(R.id.imgBack);
		
		listview = (ListView) getView().findViewById(android.R.id.list);
	}
	
	private void initListeners(){
		
		txtCancelJob.setOnClickListener(CancelJob);
		imgBack.setOnClickListener(Back);
		
	}
	
	private void initVar(){
        Bundle args = getArguments();
        jobRequest = (OwnerObject_JobRequests) args.getSerializable("JobRequest");
        cleanerRequests = jobRequest.getCleanerRequestList();
        //Initialize Cleaner Listview Adapter
        setCleanerListviewAdapter();
	}
	
	private void setViews(){
		// Set Job Title
		txtJobTitle.setText(jobRequest.getJobTitle());
		// Set Date
		txtDate.setText(Date.format(jobRequest.getStartDate()).toString());
		// Set Time
		txtTime.setText(HourMinute.format(jobRequest.getStartDate()).toString());
		// Set Street
		txtStreet.setText(GetAddressByHashmap.getAddress(jobRequest.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("street", "apt")));
		// Set City
		txtCity.setText(GetAddressByHashmap.getAddress(jobRequest.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("city", "state", "zip")));
		
		// The status starts as Declined. Any viewed or unviewed request switches it to Pending but
		// the loop keeps scanning, and the first ACCEPTED request wins and stops the loop. For
		// statuses [2, 6, 3], the result is Pending at i=1, then Accepted at i=2. For [2, 4] it
		// stays Declined, and for an empty list it is Declined too.
		String status = getResources().getString(R.string.Declined);
		Status = DECLINED;
		for(int i = 0; i < cleanerRequests.size(); i++) {
			if ((cleanerRequests.get(i).getCleanerRequestStatus() == REQUEST_VIEWED) || (cleanerRequests.get(i).getCleanerRequestStatus() == REQUEST_UNVIEWED)) {
	        	status = getResources().getString(R.string.Pending);
	        	Status = REQUEST_UNVIEWED;
	        }
	        if (cleanerRequests.get(i).getCleanerRequestStatus() == ACCEPTED) {
	        	status = getResources().getString(R.string.Accepted);
	        	Status = ACCEPTED;
	        	break;
	        }
		}
		txtJobStatus.setText(status);
	}
	
	private void setCleanerListviewAdapter() {
        // Create the custom adapter to bind the data to the listview
		OwnerAdapter_RequestDetail_Cleaners adapter = new OwnerAdapter_RequestDetail_Cleaners(getActivity(), 
				R.layout.ownerfragment_requests_requestdetail_cleanerlistview, cleanerRequests);
    	listview.setAdapter(adapter);
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d("OwnerFragment_Request_RequestDetails", "onListItemClick");
    	// The four animations are the enter and exit for the push, then the pop-enter and pop-exit
    	// used when back reverses it. add keeps any fragment already in R.id.contentRequest
    	// instead of removing it, and addToBackStack lets back pop the response screen.
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(
                R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		
		OwnerFragment_Request_RequestDetail_Response reuqestDetailResponseFragment = OwnerFragment_Request_RequestDetail_Response.newInstance(cleanerRequests.get(position));
		
		ft.add(R.id.contentRequest, reuqestDetailResponseFragment,"reuqestDetailResponseFragment");
		ft.addToBackStack(null);

		ft.commit();
	  }
	
	/**
	 * The dialog is made non-cancellable so the user waits until the cloud callback dismisses it.
	 */
	private void initProgressDialog(){
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.loading));// Set the progress dialog message
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	
	
	private void dismissProgressDialog(){
		progressDialog.dismiss();
	}

	
	private void backToPreviousFragment() {
		getActivity().onBackPressed();
	}
	
	private void showTab(){
		OwnerMain.showTab();
	}
	
	private View.OnClickListener CancelJob = new View.OnClickListener() {	
		@Override
		public void onClick(View v){
			// The cloud call is made only when CheckNetwork reports a connection; otherwise only a
			// toast is shown.
			if(CheckNetwork.CheckInternet(getActivity())){
				initProgressDialog();
				HashMap<String, String> responseParams = new HashMap<String, String>();
				responseParams.put("jobRequestId", jobRequest.getJobRequestId());
				ParseCloud.callFunctionInBackground("cancelJobRequest", responseParams, new FunctionCallback<Object>() {
					@Override
					public void done(Object object, ParseException e) {
						// On success, a host activity that does not implement
						// RequestCancelListener raises an exception that is caught and ignored,
						// and navigation back still happens.
						if (e == null) {					
							try {
								((RequestCancelListener) getActivity()).requestCancelled(jobRequest);
							} catch (Exception e1) {
							}
							backToPreviousFragment();		
						} else {
							// Every error shows the in-progress toast; a "Connection timed out"
							// message also opens the session timeout dialog first.
							if(e.toString().contains("Connection timed out"))
								SessionTimeOutDialog.setDialog(getActivity());
							Toast.makeText(getActivity(), "A job that is in progress cannot be cancelled...", Toast.LENGTH_LONG).show();
						}
						// Runs after both branches, so the dialog shown by initProgressDialog is
						// always closed once the cloud call answers.
						dismissProgressDialog();
					}
				});
			}
			else Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
		}
	};
	
	
	 private View.OnClickListener Back = new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				backToPreviousFragment();
			}
		};
}
