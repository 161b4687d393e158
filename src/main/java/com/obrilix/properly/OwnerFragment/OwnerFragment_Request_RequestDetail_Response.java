/*
 * Shows one cleaner's answer to a job request. newInstance puts the request into the fragment
 * arguments as a Serializable. Once the activity is created, the fragment binds its views,
 * attaches the click listeners, looks up the cleaner contact by the request's cleaner id, and
 * fills in the status, note, name, photo and contact icons. The dial, SMS and email icons launch
 * system intents with the cleaner's phone number or email address, and each icon is hidden when
 * its contact field is blank. On pause the fragment writes its own name into the "lastFragment"
 * preferences.
 */
package com.obrilix.properly.OwnerFragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.ImageProcessing.ImageRotationInfo;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.FindObjectByObjectId;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleanerRequests;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.ParseMethods.Parse_Status;
import com.obrilix.properly.R;
import com.squareup.picasso.Picasso;

public class OwnerFragment_Request_RequestDetail_Response extends Fragment {
	
	private OwnerObject_CleanerRequests cleanerRequest;
	private OwnerObject_Contacts cleaner;
	
	private TextView txtCleanerStatus, txtCleanerName, txtCleanerNote;
	private ImageView imgCleanerPhoto, imgDial, imgSMS, imgEmail, imgBack;

	/**
	 * Three-state marker for the cleaner's photo rotation: NOT_CHECKED means the EXIF data has not
	 * been read yet, and COUNTERCLOCKWISE is also compared directly with the tag that
	 * ImageRotationInfo.getExifRotationTag returns.
	 */
	private static final int NO_ROTATION = 0, COUNTERCLOCKWISE=1, NOT_CHECKED = -1;
	
	
	/**
	 * SER_KEY must equal the literal that initVar reads back; if the two differ, getSerializable
	 * returns null and initVar fails when it dereferences the request.
	 */
	public static OwnerFragment_Request_RequestDetail_Response newInstance(OwnerObject_CleanerRequests CleanerReqeust) {
		
		String SER_KEY = "com.obrilix.properly.OwnerObjects.OwnerObject_CleanerRequests.ser";
		OwnerFragment_Request_RequestDetail_Response f = new OwnerFragment_Request_RequestDetail_Response();
		Bundle bundle = new Bundle(1);
		bundle.putSerializable(SER_KEY, CleanerReqeust);
		f.setArguments(bundle);
		 
		return f;
    }
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d("OwnerFragment_Request_RequestDetail_Response", "onPause");
    	// Runs on every pause, so the stored name is always the last of these detail screens to
    	// pause; commit writes synchronously before onPause returns.
    	SharedPreferences.Editor editor = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE).edit();
		editor.putString("fragmentName", "OwnerFragment_Request_RequestDetail_Response");
		editor.commit();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.ownerfragment_requests_requestdetail_response, container, false); 
		Log.d("OwnerFragment_Request_RequestDetail_Response", "onCreateView");
		return view;
	}
	
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("OwnerFragment_Request_RequestDetail_Response", "onResume");
		
		// The order matters: initListeners needs the ImageViews that initViews finds, and setViews
		// reads the cleanerRequest and cleaner fields set by initVar. getView is non-null here
		// because onCreateView has already returned the inflated layout.
		initViews();
		initListeners();
		initVar();
		setViews();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	private void initViews(){
		txtCleanerStatus = (TextView) getView().findViewById(R.id.txtOwner_Request_RequestDetails_Response_CleanerStatus);
		txtCleanerName = (TextView) getView().findViewById(R.id.txtOwner_Request_RequestDetails_Response_CleanerName);
		txtCleanerNote = (TextView) getView().findViewById(R.id.txtOwner_Request_RequestDetail_Response_CleanerNote);
		imgCleanerPhoto = (ImageView) getView().findViewById(R.id.imgOwner_Request_RequestDetails_Response_CleanerImage);
		imgBack = (ImageView) getView().findViewById(R.id.imgBack);
		imgDial = (ImageView) getView().findViewById(R.id.imgDial);
		imgSMS = (ImageView) getView().findViewById(R.id.imgSMS);
		imgEmail = (ImageView) getView().findViewById(R.id.imgEmail);
	}
	
	private void initListeners(){
		imgBack.setOnClickListener(Back);
		imgDial.setOnClickListener(Action);
		imgSMS.setOnClickListener(Action);
		imgEmail.setOnClickListener(Action);
	}
	
	
	private void setViews(){
		// set cleaner status
		txtCleanerStatus.setText(Parse_Status.CleanerStatus(cleanerRequest.getCleanerRequestStatus()));
		// set cleaner note
		txtCleanerNote.setText(cleanerRequest.getCleanerNote());
		// set cleaner name
		txtCleanerName.setText(cleaner.getCleanerFirstname() + " " + cleaner.getCleanerLastname());
		
		// if email is missing, do not display email action icon
		if ((cleaner.getCleanerEmail() == null) || (cleaner.getCleanerEmail().trim().length() == 0)){
			// Blank means null or whitespace only, so an email of "  " trims to length 0 and hides
			// the icon.
			imgEmail.setVisibility(View.GONE);
		}
		// if phone is missing, do not display phone and sms action icon
		if ((cleaner.getCleanerPhone() == null) || (cleaner.getCleanerPhone().trim().length() == 0)){
			// Dial and SMS both use the phone number, so one blank check hides both icons.
			imgDial.setVisibility(View.GONE);
			imgSMS.setVisibility(View.GONE);
		}
		
		// if imageUrl is not empty, load the image
		if ((cleaner.getCleanerImageURL() != null) && (cleaner.getCleanerImageURL().length() > 0)){
			// The image URL is checked without trim, unlike phone and email. A stored NOT_CHECKED
			// (-1) reads the EXIF tag once and records the outcome on the cleaner object. A stored
			// COUNTERCLOCKWISE (1) rotates by 90 without reading EXIF again. Any other stored
			// value loads the image unrotated.
			if (cleaner.getCleanerImageRotation() == NOT_CHECKED){
				// if the picture was taken counterclockwise, rotate it
				int exifRotationTag = ImageRotationInfo.getExifRotationTag(cleaner.getCleanerImageURL());
				if (exifRotationTag == COUNTERCLOCKWISE){
					// fit sizes the decoded image to the ImageView bounds, and centerCrop fills
					// those bounds and crops the overflow.
					Picasso.with(getActivity())
					.load(cleaner.getCleanerImageURL())
					.rotate(90)
					.fit()
					.centerCrop()
					.into(imgCleanerPhoto);
					// remember the rotation on the object
					cleaner.setCleanerImageRotation(COUNTERCLOCKWISE);
				}
				else {
					Picasso.with(getActivity())
					.load(cleaner.getCleanerImageURL())
					.fit()
					.centerCrop()
					.into(imgCleanerPhoto);
					// remember the rotation on the object
					cleaner.setCleanerImageRotation(NO_ROTATION);
				}
			}
			else if (cleaner.getCleanerImageRotation() == COUNTERCLOCKWISE){
				Picasso.with(getActivity())
				.load(cleaner.getCleanerImageURL())
				.rotate(90)
				.fit()
				.centerCrop()
				.into(imgCleanerPhoto);
			}
			else {
				Picasso.with(getActivity())
				.load(cleaner.getCleanerImageURL())
				.fit()
				.centerCrop()
				.into(imgCleanerPhoto);
			}
		}
	}
	
	
	/**
	 * Uses the same key as newInstance. The cleaner found here is what both setViews and the
	 * Action listener read.
	 */
	private void initVar() {
        Bundle args = getArguments();
        cleanerRequest = (OwnerObject_CleanerRequests) args.getSerializable("com.obrilix.properly.OwnerObjects.OwnerObject_CleanerRequests.ser");
        cleaner = FindObjectByObjectId.findCleanerByCleanerId(cleanerRequest.getCleanerId());
	}

	
	private void backToPreviousFragment() {
		getActivity().onBackPressed();
	}
	
	
	 private View.OnClickListener Back = new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				Log.d("OwnerFragment_Request_RequestDetail_Response", "Back");
				backToPreviousFragment();
			}
		};
		
		/**
		 * One listener serves all three contact icons and dispatches on the clicked view's id. In
		 * each branch, any exception from startActivity, such as having no app to handle the
		 * intent, shows a toast and is reported through AppTryCatchCallBack instead of
		 * propagating.
		 */
		private View.OnClickListener Action = new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				switch (v.getId()){
				case R.id.imgSMS:
					// sms action
					Log.d("OwnerFragment_Request_RequestDetail_Response", "sms: "+ cleaner.getCleanerPhone());
					
					// The smsto: scheme addresses the message to the phone number, and the
					// "sms_body" extra pre-fills the text with "Properly: ".
					Uri uriSMS = Uri.parse("smsto:"+cleaner.getCleanerPhone());
					Intent intentSMS = new Intent(Intent.ACTION_VIEW, uriSMS);
					intentSMS.putExtra("sms_body", "Properly: "); 
					try{
						startActivity(intentSMS);
					}
					catch (Exception e){
						Toast.makeText(getActivity(), getResources().getString(R.string.your_device_doesnt_support_sms) , Toast.LENGTH_LONG).show();
						// report the error
						AppTryCatchCallBack.parseCallBack("OwnerFragment_Request_RequestDetail_Response", "SMS", e.toString());
					}
					break;
				case R.id.imgDial:
					// call action
					Log.d("OwnerFragment_Request_RequestDetail_Response", "dial: "+ cleaner.getCleanerPhone());
					
					Uri uriDial = Uri.parse("tel:" + cleaner.getCleanerPhone());
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					Intent intentDial = new Intent(Intent.ACTION_DIAL, uriDial);
					try{
					startActivity(intentDial);
					}
					catch (Exception e){
						Toast.makeText(getActivity(), "Sorry! your device does not support GSM" , Toast.LENGTH_LONG).show();
						// report the error
						AppTryCatchCallBack.parseCallBack("OwnerFragment_Request_RequestDetail_Response", "Dial", e.toString());
					}
					break;
				case R.id.imgEmail:
					// email action
					Log.d("OwnerFragment_Request_RequestDetail_Response", "email: "+ cleaner.getCleanerEmail());
					
					Uri uriEmail = Uri.parse("mailto:" + cleaner.getCleanerEmail());
					// ACTION_SENDTO with a mailto: URI offers only apps that handle email
					// addresses.
					Intent intentEmail = new Intent(Intent.ACTION_SENDTO, uriEmail);
					try{
						startActivity(intentEmail);
					}
					catch (Exception e){
						Toast.makeText(getActivity(), "Sorry! your device does not support email" , Toast.LENGTH_LONG).show();
						// report the error
						AppTryCatchCallBack.parseCallBack("OwnerFragment_Request_RequestDetail_Response", "Email", e.toString());
					}
					break;
				}
			}
		};
	
}
