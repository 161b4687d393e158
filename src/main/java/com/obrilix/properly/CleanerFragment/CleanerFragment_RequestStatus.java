/*
 * Shows one cleaning request to a cleaner and lets them accept or decline it, either right away or
 * by moving on to a reply screen. The request arrives serialized in the fragment arguments.
 * onActivityCreated binds the views, reads the request, marks an unviewed one as viewed both
 * locally and on the Parse backend, and fills in the owner, address, time and note. The accept and
 * decline buttons open a two-choice dialog. The direct choice calls the "acceptCleanerRequest"
 * cloud function, reports the result to the hosting activity, and then either opens the job view
 * or clears the back stack. Status codes are the integer constants below, compared against the
 * request's job status throughout.
 */
package com.obrilix.properly.CleanerFragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.CleanerActivities.Cleaner_Preview_FullScreen;
import com.obrilix.properly.CleanerListeners.RequestRespondListener;
import com.obrilix.properly.CleanerObjects.CleanerObject_Request;
import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.ParseMethods.ParseLoading_CleanerLatestJob;
import com.obrilix.properly.ParseMethods.Parse_Status;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Cleaner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CleanerFragment_RequestStatus extends Fragment {

    private TextView txtMessage;
    private TextView txtStatus;
    private TextView txtOwnerName;
    private TextView txtDate;
    private TextView txtTime;
    private TextView txtStreet;
    private TextView txtCity;
    private TextView txtJobTitle;
    private TextView txtAccept;
    private TextView txtDecline;
    private TextView txtPreview;
    private LinearLayout llAcceptDecline;
    private CleanerObject_Request request;
    /**
     * These are static, so every instance shares them. initVar rebuilds both with the user's
     * language locale each time it runs, and setViews relies on that having happened first.
     */
    private static SimpleDateFormat Date;
    private static SimpleDateFormat Time;
    private Typeface fontRegular;
    private Typeface fontMedium;
    private ImageView imgHostPhoto;
    private ImageView imgPreviewArrow;
    private ProgressDialog progressDialog;
    /**
     * Job status codes, as held in the request and written to the Parse "status" field. Only
     * REQUEST_UNVIEWED and REQUEST_VIEWED leave the request answerable on this screen.
     */
    public final static int REQUEST_UNVIEWED = 1;
    public final static int DECLINE = 2;
    public final static int ACCEPT = 3;
    public final static int UNAVAILABLE = 4;
    public final static int CANCELLED = 5;
    public final static int REQUEST_VIEWED = 6;
    private ImageView imgBack;
    private RelativeLayout rlMap;

    /**
     * Stores the request under the key "Request", the same key initVar reads. A fragment made with
     * the bare constructor has no arguments, and initVar would fail on it.
     */
    public static CleanerFragment_RequestStatus newInstance(CleanerObject_Request Request) {
        CleanerFragment_RequestStatus f = new CleanerFragment_RequestStatus();

        Bundle b = new Bundle(1);
        b.putSerializable("Request", Request);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CleanerFragment_RequestStatus", "onPause");
        // Each pause records this fragment's name under "fragmentName" in the private
        // "lastFragment" preferences. commit writes synchronously before onPause returns.
        final SharedPreferences settings = getActivity().getSharedPreferences("lastFragment", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("fragmentName", "CleanerFragment_RequestStatus");
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cleanerfragment_requeststatus, container, false);
        Log.d("CleanerFragment_RequestStatus", "onCreateView");
        return view;
    }

    /**
     * The order matters. initViews must run before the listeners and fonts are attached to the
     * views it binds. initVar must run before setViews, which reads the request and the static
     * date and time formats that initVar creates.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListeners();
        initFonts();
        setFonts();
        initVar();
        setViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CleanerFragment_RequestStatus","onResume");
    }

    /**
     * Typefaces are taken from static fields on CleanerMain; this fragment loads no fonts of its
     * own.
     */
    private void initFonts(){
        fontRegular = CleanerMain.fontRegular;
        fontMedium = CleanerMain.fontMedium;
    }

    private void setFonts(){
        txtStatus.setTypeface(fontMedium);
        txtOwnerName.setTypeface(fontRegular);
        txtDate.setTypeface(fontRegular);
        txtTime.setTypeface(fontRegular);
        txtStreet.setTypeface(fontRegular);
        txtCity.setTypeface(fontRegular);
        txtJobTitle.setTypeface(fontRegular);
        txtAccept.setTypeface(fontMedium);
        txtDecline.setTypeface(fontRegular);
        txtPreview.setTypeface(fontRegular);
    }

    /**
     * Accept and decline share one listener, which tells them apart by view id.
     */
    private void initListeners(){
        txtAccept.setOnClickListener(RespondRequest);
        txtDecline.setOnClickListener(RespondRequest);
        txtPreview.setOnClickListener(Preview);
        rlMap.setOnClickListener(Map);
        imgBack.setOnClickListener(Back);
    }

    private void initViews(){
        txtMessage = (TextView) getView().findViewById(R.id.txtCleaner_request_activity_message);
        txtStatus = (TextView) getView().findViewById(R.id.txtCleaner_request_activity_status);
        txtOwnerName = (TextView) getView().findViewById(R.id.txtCleaner_request_activity_username);
        txtDate = (TextView) getView().findViewById(R.id.txtCleaner_request_activity_date);
        txtTime = (TextView) getView().findViewById(R.id.txtCleaner_request_activity_time);
        txtStreet = (TextView) getView().findViewById(R.id.txtCleaner_request_activity_street);
        txtCity = (TextView) getView().findViewById(R.id.txtCleaner_request_activity_city);
        txtJobTitle = (TextView) getView().findViewById(R.id.txtCleaner_request_activity_jobtitle);
        txtAccept = (TextView) getView().findViewById(R.id.txtCleaner_accept);
        txtDecline = (TextView) getView().findViewById(R.id.txtCleaner_decline);
        txtPreview = (TextView) getView().findViewById(R.id.txtCleaner_RequestStatus_Preview);
        imgPreviewArrow = (ImageView) getView().findViewById(R.id.imgCleaner_RequestStatus_Preview_MoreArrow);
        rlMap = (RelativeLayout) getView().findViewById(R.id.rlv_address);
        llAcceptDecline = (LinearLayout) getView().findViewById(R.id.lny_accept_decline);
        imgHostPhoto = (ImageView) getView().findViewById(R.id.imgCleaner_RequestStatus_ContactPhoto);
        imgBack = (ImageView) getView().findViewById(R.id.imgBack);

        // These start hidden. setViews reveals them only for requests still awaiting an answer, so
        // accepted, declined, cancelled or unavailable requests show read-only.
        llAcceptDecline.setVisibility(View.GONE);
        txtPreview.setVisibility(View.GONE);
        imgPreviewArrow.setVisibility(View.GONE);
    }

    private void setViews(){
        Log.d("CleanerFragment_RequestStatus","setViews");
        // The status title is looked up from the numeric status. Because initVar has already run,
        // an unviewed request reads as viewed here.
        txtStatus.setText(Parse_Status.getCleanerStatusTitle(request.getJobStatus()));
        txtOwnerName.setText(request.getOwnerFirstName() + " " + request.getOwnerLastName());
        txtJobTitle.setText(request.getJobTitle());
        // The street line joins the "street" and "apt" entries of the address map, and the city
        // line below joins "city", "state" and "zip".
        txtStreet.setText(GetAddressByHashmap.getAddress(request.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("street", "apt")));
        txtCity.setText(GetAddressByHashmap.getAddress(request.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("city", "state", "zip")));
        txtDate.setText(Date.format(request.getStartDate()).toString());
        // For example, with an English locale, a start of 9:05 and an end of 13:30 give "09:05 AM
        // to 01:30 PM", since "hh" is the 12-hour clock padded to two digits.
        txtTime.setText(Time.format(request.getStartDate()).toString() + " to " + Time.format(request.getEndDate()).toString());
        // A null or empty note hides the message view entirely instead of leaving a blank area.
        if (request.getRequestNote() != null && request.getRequestNote().length() > 0) {
            txtMessage.setText(request.getRequestNote());
        }
        else {
            txtMessage.setVisibility(View.GONE);
        }

        // With no URL, the image view keeps what the layout gives it. With a URL, Picasso shows
        // the generic profile drawable until the photo loads, then scales and crops the photo to
        // fill the view.
        if(request.getOwnerImgURL() != null && request.getOwnerImgURL().length()>0) {
            Picasso.with(getActivity()).load(request.getOwnerImgURL()).placeholder(getResources().getDrawable(R.drawable.iclggenericprofilepic)).fit().centerCrop().into(imgHostPhoto);
        }

        // Only requests still awaiting an answer get the accept/decline row and the preview link
        // with its arrow.
        if(request.getJobStatus() == REQUEST_UNVIEWED || request.getJobStatus() == REQUEST_VIEWED){
            llAcceptDecline.setVisibility(View.VISIBLE);
            txtPreview.setVisibility(View.VISIBLE);
            imgPreviewArrow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads the request from the arguments and, for an unviewed request, also updates the server
     * and the tab badge. It then builds the shared date and time formats.
     */
    private void initVar(){

        Log.d("CleanerFragment_RequestStatus","initVar");
        request = (CleanerObject_Request) getArguments().getSerializable("Request");

        if(request.getJobStatus() == REQUEST_UNVIEWED) {
            // Changed local request status to viewed
            request.setJobStatus(REQUEST_VIEWED);
            // Changed parse request status to viewed
            updateParseJobStatus(request.getCleanerRequestId(), REQUEST_VIEWED);

            //set the unviewed request notification
            int UnviewedRequest = 0;
            // The badge count comes from the cached full request list, not from this request
            // alone. It counts whichever entries in that list hold REQUEST_UNVIEWED; for example,
            // three such entries set the badge to 3.
            java.util.List<CleanerObject_Request> requestList = SingletonCache_Cleaner.getFullJobRequestList();
            // Inside this loop, "request" names the list element and hides the field of the same
            // name.
            for(CleanerObject_Request request : requestList){
                if(request.getJobStatus() == REQUEST_UNVIEWED){
                    UnviewedRequest++;
                }
            }

            // update notification number on tab
            CleanerMain.setNotification(UnviewedRequest);

        }

        // Both formats use the locale converted from the user's stored Parse language code. "EEEE,
        // MMMM dd, yyyy" spells out the weekday and month names in that language.
        Date = new SimpleDateFormat(
                "EEEE, MMMM dd, yyyy", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(),getActivity())));

        Time = new SimpleDateFormat(
                "hh:mm a", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(),getActivity())));
    }

    /**
     * Fetches the CleanerRequest row by id and writes the new status to it. Both calls run in the
     * background, so the screen does not wait. A fetch error leaves the server row unchanged and
     * shows no message, and the result of the save is not observed.
     */
    private void updateParseJobStatus(String cleanerRequestId, final int status){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("CleanerRequest");
        query.getInBackground(cleanerRequestId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject updatedCleanerRequest, ParseException e) {
                if (e == null) {
                    updatedCleanerRequest.put("status", status);
                    updatedCleanerRequest.saveInBackground();
                }
            }
        });
    }

    /**
     * Pops only the top back-stack entry, then shows the tab bar again.
     */
    private void backToPreviousFragment(){
        getFragmentManager().popBackStack();
        showTab();
    }

    private void showTab(){
        CleanerMain.showTab();
    }

    /**
     * Builds a dialog from the change-photo layout, reusing its camera and gallery buttons as the
     * answer-now and answer-with-reply buttons. isAccept picks the wording and is passed on to
     * whichever path the cleaner takes.
     */
    private void showResponseDialog(final boolean isAccept) {
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.ownerfragment_dialog_changephoto, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();
        // Touches outside the dialog do not dismiss it.
        alert.setCanceledOnTouchOutside(false);

        Button btnAction = (Button) dialoglayout.findViewById(R.id.btnCamera);
        Button btnReply = (Button) dialoglayout.findViewById(R.id.btnGallery);

        btnAction.setTypeface(fontRegular);
        btnReply.setTypeface(fontRegular);

        if(isAccept){
            btnAction.setText(getActivity().getResources().getString(R.string.Accept));
            btnReply.setText(getActivity().getResources().getString(R.string.accept_and_reply));
        }
        else{
            btnAction.setText(getActivity().getResources().getString(R.string.Decline));
            btnReply.setText(getActivity().getResources().getString(R.string.decline_and_reply));
        }

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAccept){
                    // The local status is set before the connectivity check. When nothing is sent,
                    // it goes back to viewed, the status every answerable request has here.
                    request.setJobStatus(ACCEPT);
                }
                else{
                    request.setJobStatus(DECLINE);
                }

                // The note is sent empty because this path has no reply text. The "accept" flag
                // tells the cloud function which answer this is, so one function serves both
                // accept and decline.
                Map<String, Object> responseParams = new HashMap<String, Object>();
                responseParams.put("cleanerRequestId", request.getCleanerRequestId());
                responseParams.put("note", "");
                responseParams.put("accept", isAccept);

                // The connectivity check keeps the cloud call from starting without a network. The
                // dialog is dismissed in either case.
                if(CheckNetwork.CheckInternet(getActivity())) {
                    parseAcceptDeclineJob(responseParams, isAccept);
                }
                else{
                    // if no internet, show no internet toast message
                    request.setJobStatus(REQUEST_VIEWED);
                    Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                }

                alert.dismiss();
            }
        });

        btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply path changes nothing locally and sends nothing. It hands the request
                // and the chosen answer to a response fragment added over contentRequest, and
                // popping that fragment returns here.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                CleanerFragment_RequestResponse requestResponseFragment = CleanerFragment_RequestResponse.newInstance(request, isAccept);
                ft.add(R.id.contentRequest, requestResponseFragment, "requestResponseFragment");
                ft.addToBackStack("requestResponseFragment");
                ft.commit();

                alert.dismiss();
            }
        });
    }

    /**
     * Runs the cloud call under a spinner that cannot be cancelled, and the callback dismisses the
     * spinner on both success and failure. On success, if the hosting activity is a
     * RequestRespondListener, it receives the request with ACCEPT or DECLINE already set by the
     * caller. A failed cast is logged through AppTryCatchCallBack instead of ending the callback.
     */
    public void parseAcceptDeclineJob(Map<String,Object> responseParams, final boolean acceptJob) {
        Log.d("CleanerFragment_RequestResponse","Response sent to Parse");

        initProgressDialog();

        ParseCloud.callFunctionInBackground("acceptCleanerRequest", responseParams, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (e == null) {
                    try {
                        RequestRespondListener listener = (RequestRespondListener) getActivity();
                        listener.updateRequest(request);
                    }
                    catch (Exception cc){
                        AppTryCatchCallBack.parseCallBack("CleanerFragment_RequestStatus", "parseAcceptDeclineJob", cc.toString());
                    }

                    // An accepted request is added to the cached job list, and the job view is
                    // pushed onto contentRequest under the back-stack name "BackToRequests".
                    if(acceptJob) {
                        ParseLoading_CleanerLatestJob.addSingletonJobRequestItem(request);
                        //if accept, go to job view page
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                        // The job view is given the id of the container it is added to.
                        CleanerFragment_JobView jobViewFragment = CleanerFragment_JobView.newInstance(request, R.id.contentRequest);
                        ft.add(R.id.contentRequest, jobViewFragment, "jobViewFragment");
                        ft.addToBackStack("BackToRequests");
                        ft.commit();
                    }
                    else{
                        //if decline, go back to main frame
                        popBackToTopClearStack();
                    }
                }
                else {
                    Log.d("acceptCleanerRequest", "Error: " + e.toString());
                    // Errors are told apart only by substrings of e.toString(), so these checks
                    // depend on the server's message text staying the same. Cancelled and
                    // taken-by-another map to CANCELLED and UNAVAILABLE. A timeout opens the
                    // session dialog, and any other error shows the no-internet toast. Those two
                    // leave the request viewed, as the server still has it.
                    request.setJobStatus(REQUEST_VIEWED);
                    // The checks run in order, and the first phrase found in the message decides
                    // the outcome.
                    if (e.toString().contains("Request cancelled by owner")) {
                        request.setJobStatus(CANCELLED);
                        // if parse error, show error toast message
                        Toast.makeText(getActivity(), getResources().getString(R.string.request_cancelled_by_owner), Toast.LENGTH_LONG).show();
                    }
                    else if (e.toString().contains("Accepted by other user")) {
                        request.setJobStatus(UNAVAILABLE);
                        // if parse error, show error toast message
                        Toast.makeText(getActivity(), getResources().getString(R.string.sorry_request_is_accepted_by_other_cleaner), Toast.LENGTH_LONG).show();
                    }
                    else if (e.toString().contains("Connection timed out")) {
                        SessionTimeOutDialog.setDialog(getActivity());
                    }
                    else {
                        // if parse error, show error toast message
                        Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                    }

                    // The listener is told on failure as well, so the caller sees CANCELLED or
                    // UNAVAILABLE. After a timeout or other error it receives REQUEST_VIEWED.
                    try {
                        RequestRespondListener listener = (RequestRespondListener) getActivity();
                        listener.updateRequest(request);
                    }
                    catch (Exception cc){
                        AppTryCatchCallBack.parseCallBack("CleanerFragment_RequestStatus", "parseAcceptDeclineJob", cc.toString());
                    }
                }

                // Closes the spinner that initProgressDialog opened, after either branch has
                // finished.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Each call creates a new dialog and overwrites the field, so dismissProgressDialog closes
     * only the latest one. Making it non-cancelable keeps the back key from closing it while the
     * cloud call is running.
     */
    private void initProgressDialog(){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog(){
        progressDialog.dismiss();
    }

    /**
     * The back arrow pops just this screen, through backToPreviousFragment.
     */
    private View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_RequestStatus","Back");
            backToPreviousFragment();
        }
    };

    /**
     * Shows a loading toast, then pushes the map fragment with an address built from "apt",
     * "street" and "city", in that order. It hides the tab bar; in this fragment, only the Back
     * and decline paths call showTab again.
     */
    private View.OnClickListener Map = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_RequestStatus","Map");
            Toast.makeText(getActivity(), getResources().getString(R.string.Loading), Toast.LENGTH_LONG).show();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            CleanerFragment_Map mapFragment = CleanerFragment_Map.newInstance(GetAddressByHashmap.getAddress(request.getPropertyAddress(),
                    GetAddressByHashmap.assembleStringItems("apt", "street", "city")));
            ft.add(R.id.contentRequest, mapFragment, "mapFragment");
            ft.addToBackStack("mapFragment");
            ft.commit();
            CleanerMain.hideTab();
        }
    };

    /**
     * Only the jobRequestId and jobId strings are passed to the full-screen preview activity, not
     * the whole request object.
     */
    private View.OnClickListener Preview = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_RequestStatus","Preview Job");

            Intent IndividualJob = new Intent(getActivity(), Cleaner_Preview_FullScreen.class);
            Bundle bd = new Bundle();
            bd.putString("jobRequestId", request.getJobRequestId());
            bd.putString("jobId", request.getJobId());
            IndividualJob.putExtras(bd);
            startActivity(IndividualJob);
        }
    };

    /**
     * isAccepted defaults to true, so a view with any other id would count as accept. Only the
     * accept and decline views are registered with this listener.
     */
    private View.OnClickListener RespondRequest = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isAccepted = true;
            switch(v.getId()) {
                case R.id.txtCleaner_accept:
                    isAccepted = true;
                    break;
                case R.id.txtCleaner_decline:
                    isAccepted = false;
                    break;
            }

            showResponseDialog(isAccepted);
        }
    };

    /**
     * popBackStack with a null name and POP_BACK_STACK_INCLUSIVE removes every entry on the
     * activity's support fragment manager back stack. That includes this screen and any map or
     * response screens above it, then the tab bar is shown again.
     */
    private void popBackToTopClearStack(){
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        CleanerMain.showTab();
    }

}
