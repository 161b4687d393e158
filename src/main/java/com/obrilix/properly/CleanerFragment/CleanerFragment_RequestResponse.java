/*
 * Shows a cleaner's accept or decline answer to one job request, lets them add a note, and sends
 * the answer to the Parse cloud function "acceptCleanerRequest". newInstance packs the request and
 * the accept flag into the arguments, and onActivityCreated reads them, binds the views, fills in
 * the owner, dates, title and address, and wires Cancel and Send. Send sets the request's status,
 * builds the parameters and, when online, calls parseAcceptDeclineJob, which shows a blocking
 * dialog until the server answers. The same request object is changed at each step and handed to
 * the host activity through RequestRespondListener, on success and on failure alike. On success an
 * accepted job opens the job view, and a declined one clears the back stack back to the tabs.
 */
package com.obrilix.properly.CleanerFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.CleanerListeners.RequestRespondListener;
import com.obrilix.properly.CleanerObjects.CleanerObject_Request;
import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.ParseMethods.ParseLoading_CleanerLatestJob;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CleanerFragment_RequestResponse extends Fragment {

    /**
     * Job status codes stored on the request with setJobStatus. Send uses ACCEPT or DECLINE, and
     * the failure path uses REQUEST_VIEWED, CANCELLED or UNAVAILABLE.
     */
    public static final int REQUEST_UNVIEWED = 1;
    public static final int DECLINE = 2;
    public static final int ACCEPT = 3;
    public static final int UNAVAILABLE = 4;
    public static final int CANCELLED = 5;
    public static final int REQUEST_VIEWED = 6;

    /**
     * Created anew on each send by initProgressDialog and closed at the end of the cloud callback,
     * so dismissProgressDialog depends on initProgressDialog having run first.
     */
    private ProgressDialog progressDialog;

    private TextView txtOwnerName,txtJobAccepted,txtStreet,txtJobTitle,txtJobDate,txtCancel,txtSend;
    private EditText edtResponse;
    private CleanerObject_Request request;
    private ImageView imgCheck;
    private boolean requestAccepted;
    /**
     * Static, so it is shared by every instance; each initVar rebuilds it with the current user's
     * locale, and the most recent build wins.
     */
    private static SimpleDateFormat DateTime;

    public CleanerFragment_RequestResponse() {}

    /**
     * The keys "Request" and "Response" must match the ones initVar reads, and the request must be
     * Serializable to go into the Bundle.
     */
    public static CleanerFragment_RequestResponse newInstance(CleanerObject_Request Request, boolean isAccepted) {
        CleanerFragment_RequestResponse fragment = new CleanerFragment_RequestResponse();
        Bundle b = new Bundle(1);
        b.putSerializable("Request", Request);
        b.putBoolean("Response",isAccepted);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CleanerFragment_RequestResponse", "onPause");
        //Store last opened fragment in Shared Pref
        SharedPreferences prefs = getActivity().getSharedPreferences("lastFragment",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("fragmentName", "CleanerFragment_RequestResponse");
        // commit writes synchronously, so the name is stored before onPause returns.
        edit.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.cleanerfragment_requestresponse, container, false);
        Log.d("CleanerFragment_RequestResponse","onCreateView");
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setViews reads request, requestAccepted and DateTime set by initVar and
        // the views found by initViews. getView is only non-null here because onCreateView has
        // already returned.
        initVar();
        initViews();
        setViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CleanerFragment_RequestResponse", "onResume");
    }

    private void initVar(){
        Log.d("CleanerFragment_RequestResponse","initVar");
        request = (CleanerObject_Request) getArguments().getSerializable("Request");
        requestAccepted = getArguments().getBoolean("Response");
        // The pattern gives the full weekday and month names, a two-digit day, the year and a
        // 12-hour time with the AM/PM marker right after the minutes, in the language mapped from
        // the user's Parse language code.
        DateTime = new SimpleDateFormat("EEEE, MMMM dd, yyyy, hh:mma",new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(),getActivity())));
    }

    private void initViews(){
        Log.d("CleanerFragment_RequestResponse","initViews");
        txtOwnerName = (TextView)getView().findViewById(R.id.txtCleaner_Accept_Decline_ownername);
        txtJobAccepted = (TextView)getView().findViewById(R.id.txtCleaner_Accept_Decline_accept_decline);
        txtJobDate = (TextView)getView().findViewById(R.id.txtCleaner_Accept_Decline_Date);
        txtJobTitle = (TextView)getView().findViewById(R.id.txtCleaner_Accept_Decline_JobTitle);
        txtStreet = (TextView)getView().findViewById(R.id.txtCleaner_Accept_Decline_Street);
        edtResponse = (EditText)getView().findViewById(R.id.edtCleaner_Accept_Decline_Response);
        txtCancel = (TextView)getView().findViewById(R.id.txtCleaner_Accept_Decline_cancel);
        txtSend = (TextView)getView().findViewById(R.id.txtCleaner_Accept_Decline_send);
        imgCheck = (ImageView) getView().findViewById(R.id.imgCleaner_RequestResponse_Check);
    }

    private void setViews() {
        Log.d("CleanerFragment_RequestResponse", "setViews: " + request.getCleanerRequestId() + "; isAccepted: " + requestAccepted);
        txtOwnerName.setText(request.getOwnerFirstName() + " " + request.getOwnerLastName());
        // Both ends of the job range go through the same formatter and are joined with " to ".
        txtJobDate.setText(DateTime.format(request.getStartDate()).toString() + " to "  + DateTime.format(request.getEndDate()).toString());
        txtJobTitle.setText(request.getJobTitle());
        // The address text is built by GetAddressByHashmap from the property address, using the
        // keys street, apt, city, state and zip.
        txtStreet.setText(GetAddressByHashmap.getAddress(request.getPropertyAddress(),
                GetAddressByHashmap.assembleStringItems("street", "apt", "city", "state", "zip")));
        // Only the accepted case sets the check image; on decline the image keeps whatever the
        // layout defines.
        if (requestAccepted) {
            txtJobAccepted.setText(getResources().getString(R.string.Accept) + ":");
            imgCheck.setImageResource(R.drawable.iccheck);
        } else {
            txtJobAccepted.setText(getResources().getString(R.string.Decline) + ":");
        }
    }

    private void initListeners(){
        Log.d("CleanerFragment_RequestResponse", "initListeners");
        // Cancel and Send are field initializers, so they already exist when this runs.
        txtCancel.setOnClickListener(Cancel);
        txtSend.setOnClickListener(Send);
    }

    private View.OnClickListener Cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_RequestResponse","Cancel");
            hideKeyboard(edtResponse);
            // Leaves by popping one back stack entry without sending anything, so the request's
            // status is left as it was.
            backToPreviousFragment();
        }
    };

    private View.OnClickListener Send = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_RequestResponse", "Send Parse: " + request.getCleanerRequestId() + " " + requestAccepted);
            hideKeyboard(edtResponse);
            // The status is set on the shared request object before the call, and the same object
            // is handed to updateRequest in both outcomes. If the server does not record the
            // answer, the status goes back to viewed, the status of every request answered here.
            if (requestAccepted) {
                request.setJobStatus(ACCEPT);
            }else {
                request.setJobStatus(DECLINE);
            }
            // These three keys are what the cloud function receives; the note may be an empty
            // string when nothing was typed.
            Map<String, Object> responseParams = new HashMap<String, Object>();
            responseParams.put("cleanerRequestId", request.getCleanerRequestId());
            responseParams.put("note",edtResponse.getText().toString());
            responseParams.put("accept",requestAccepted);

            // When offline no call is made and no dialog is shown, and the request is viewed
            // again.
            if (CheckNetwork.CheckInternet(getActivity())) {
                parseAcceptDeclineJob(responseParams,requestAccepted);
            } else {
                request.setJobStatus(REQUEST_VIEWED);
                Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * To accept or decline cleaner request
     * @param requestAccepted
     */
    public void parseAcceptDeclineJob(Map responseParams , final boolean requestAccepted) {
        Log.d("CleanerFragment_RequestResponse", "Response sent to Parse");
        // The dialog is shown before the background call starts and cannot be cancelled, so it
        // stays up until the callback dismisses it.
        initProgressDialog();

        ParseCloud.callFunctionInBackground("acceptCleanerRequest", responseParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, ParseException e) {
                if (e == null ) { //Successful
                    try {
                        ((RequestRespondListener) getActivity()).updateRequest(request);
                    } catch (Exception ex) {
                        AppTryCatchCallBack.parseCallBack("CleanerFragment_RequestStatus", "parseAcceptDeclineJob", ex.toString());
                    }

                    if (requestAccepted) {
                        //To add within SingletonCache
                        ParseLoading_CleanerLatestJob.addSingletonJobRequestItem(request);

                        //go to job view screen
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

                        // The job view is added on top of this fragment in contentRequest rather
                        // than replacing it, and the "BackToRequests" entry lets back return here.
                        // The four animations cover enter, exit, pop enter and pop exit.
                        CleanerFragment_JobView jobViewFragment = CleanerFragment_JobView.newInstance(request,R.id.contentRequest);
                        ft.add(R.id.contentRequest, jobViewFragment, "jobViewFragment");
                        ft.addToBackStack("BackToRequests");
                        ft.commit();
                    } else {
                        // A decline has nothing further to show, so the whole back stack is
                        // cleared instead of showing a job view.
                        popBackToTopClearStack();
                    }

                } else { //Failed
                    Log.d("acceptCleanerRequest","Error: " + e.toString());
                    // Viewed is the default; the checks below override it by matching text in the
                    // exception, and the first match wins. For example, an error containing
                    // "Accepted by other user" ends as UNAVAILABLE with the
                    // taken-by-another-cleaner message.
                    request.setJobStatus(REQUEST_VIEWED);
                    if (e.toString().contains("Request cancelled by owner")) {
                        request.setJobStatus(CANCELLED);
                        Toast.makeText(getActivity(), getResources().getString(R.string.request_cancelled_by_owner), Toast.LENGTH_LONG).show();
                    } else if (e.toString().contains("Accepted by other user")) {
                        request.setJobStatus(UNAVAILABLE);
                        Toast.makeText(getActivity(), getResources().getString(R.string.sorry_request_is_accepted_by_other_cleaner), Toast.LENGTH_LONG).show();
                    } else if (e.toString().contains("Connection timed out")) {
                        // A timeout shows the session dialog instead of a toast and leaves the
                        // status as viewed.
                        SessionTimeOutDialog.setDialog(getActivity());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                    }

                    // The request is passed back on failure as well, so the caller sees CANCELLED
                    // or UNAVAILABLE when one was set just above; otherwise it is viewed again.
                    try {
                        ((RequestRespondListener) getActivity()).updateRequest(request);
                    } catch (Exception ex) {
                        AppTryCatchCallBack.parseCallBack("CleanerFragment_RequestStatus", "parseAcceptDeclineJob", ex.toString());
                    }
                }

                // Runs after either branch, so the dialog from initProgressDialog is closed
                // whatever the server answered.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Main - To initialise loading dialog
     */
    private void initProgressDialog(){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Back presses and touches outside do not close the dialog while the call is pending.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Main - To hide keyboard
     */
    private void hideKeyboard(EditText edtHide){
        // Uses the edit field's window token, so the keyboard closes whichever button was pressed.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtHide.getWindowToken(), 0);
    }

    /**
     * Main - To dismiss the loading
     */
    private void dismissProgressDialog(){
        progressDialog.dismiss();
    }

    /**
     * invoked after Cancel is pressed
     */
    private void backToPreviousFragment(){
        Log.d("CleanerFragment_RequestResponse","backToPreviousFragment");
        // Pops only the top entry of this fragment's manager, returning to the screen that opened
        // it.
        getFragmentManager().popBackStack();
    }

    private void popBackToTopClearStack(){
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the activity's support
        // manager; CleanerMain.showTab is then called to bring back the tabs.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        CleanerMain.showTab();
    }
}
