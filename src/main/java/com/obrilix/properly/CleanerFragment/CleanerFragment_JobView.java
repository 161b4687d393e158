/*
 * Shows one accepted cleaning job request: its title, host, address, date and time, host and
 * property photos, and lets the cleaner open a map, the property note, the host's contact details
 * or the full-screen cleaning activity, or decline the job. newInstance packs the request and a
 * container id into the arguments, and onActivityCreated unpacks them, fills the views and then
 * queries the JobProgress record that decides whether declining is allowed. A found record is
 * copied into the static progress singleton. Declining passes through two dialogs, a cloud call,
 * updates to the shared request caches and a clear of the fragment back stack.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.CleanerActivities.Cleaner_Cleaning_FullScreen;
import com.obrilix.properly.CleanerListeners.ParseLoadingListener_CleanerJob;
import com.obrilix.properly.CleanerListeners.ParseLoadingListener_CleanerReqeust;
import com.obrilix.properly.CleanerObjects.CleanerObject_Owners;
import com.obrilix.properly.CleanerObjects.CleanerObject_Request;
import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.ParseMethods.ParseLoading_CleanerRequest;
import com.obrilix.properly.ParseMethods.Parse_Status;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Cleaner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.obrilix.properly.SingletonCache.SingletonCleaner_CurrentJobProgress;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements StandardDialogListener so the answer to the decline confirmation opened in
 * cancelJobDialog comes back through done(type, isPositive).
 */
public class CleanerFragment_JobView extends Fragment implements StandardDialogListener {

    /**
     * btnViewJob is declared as a TextView even though it acts as a button; only an
     * OnClickListener is attached to it.
     */
    private TextView txtJobTitle, txtOwnerName, txtPropertyStreet, txtPropertyCity, txtDate, txtTime, btnViewJob;
    private RelativeLayout rlContact, rlMap, rlNote, rlPropertyPhoto;
    private ImageView imgCancelJob, imgBack, imgOwnerPhoto, imgPropertyPhoto;

    /**
     * Filled in initVar from the arguments bundle; the view text, every click handler and both
     * Parse queries read from it.
     */
    private CleanerObject_Request jobRequest;
    /**
     * Key for the decline cloud call and for finding the matching entries in fullJobRequestList
     * that get marked cancelled.
     */
    private String cleanerRequestId;
    /**
     * Found in the cached owner list by getOwnerByOwnerId and may stay null; Contact and ViewJob
     * both check for that.
     */
    private CleanerObject_Owners owner;
    /**
     * Fields named Date and Time hold formatters. Inside setSingletonCurrentJobProgress, new
     * Date() still means java.util.Date, because a constructor call looks the name up as a type.
     */
    private SimpleDateFormat Date, Time;
    /**
     * Id of the layout that the Map, Note and Contact fragments are added into; it comes from the
     * caller through newInstance.
     */
    private int Container;
    /**
     * Static, so it is shared by every instance. It is set only when a JobProgress row is found
     * and is not cleared when a later query fails, so it can still hold an earlier job's id.
     */
    public static String jobProgressId;

    /**
     * Read once, when the fragment object is constructed, not when its views are built.
     */
    private List ownerList = SingletonCache_Cleaner.getOwnerList();

    /**
     * Copied from CleanerMain's static font in initFont; it must be set before setFont and
     * cancelJobDialog apply it.
     */
    private Typeface fontRegular;


    public static SingletonCleaner_CurrentJobProgress currentJobProgress;

    /**
     * Replaced with a new dialog on each initProgressDialog call, so dismissProgressDialog closes
     * only the latest one.
     */
    private ProgressDialog progressDialog;


    public CleanerFragment_JobView() {
    }

    /**
     * Arguments put on the fragment come back after the system recreates it, unlike constructor
     * fields. The request must be Serializable for putSerializable, and the 2 passed to Bundle is
     * only a capacity hint for the two entries.
     */
    public static CleanerFragment_JobView newInstance(
            CleanerObject_Request Job, int Container) {
        CleanerFragment_JobView f = new CleanerFragment_JobView();

        Bundle bundle = new Bundle(2);
        bundle.putSerializable("JobRequests", Job);
        bundle.putInt("Container", Container);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Only inflates the layout. Lookups wait for onActivityCreated, because initViews goes through
     * getView(), which returns the view made here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cleanerfragment_jobview,
                container, false);

        Log.d("CleanerFragment_JobView", "onCreateView");

        return view;
    }

    /**
     * The order matters. initViews must run before initListeners and setFont, which touch those
     * fields, and initVar must run before setViews, which needs jobRequest and the formatters.
     * Without a connection the JobProgress query is skipped, so the cancel icon keeps the state
     * set in the layout.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("CleanerFragment_JobView", "onActivityCreated");
        initViews();
        initListeners();
        initVar();
        initFont();
        setFont();

        setViews();
        if(CheckNetwork.CheckInternet(getActivity())){
            parseGetJobProgress();
        }else{
            Toast.makeText(getActivity(),getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CleanerFragment_JobView", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CleanerFragment_JobView", "onPause");
        // Records this fragment as the last one shown, under "lastFragment".
        // commit() writes synchronously before the pause finishes.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("fragmentName", "CleanerFragment_JobView");
        editor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CleanerFragment_JobView", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("CleanerFragment_JobView", "onDestroyView");
    }

    /**
     * Shows a spinner that back presses and outside touches cannot close. Each use is paired with
     * a dismissProgressDialog call in the matching Parse callback.
     */
    private void initProgressDialog(){
        Log.d("CleanerFragment_JobView", "initProgressDialog");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Depends on initProgressDialog having run first; before that call progressDialog is null.
     */
    private void dismissProgressDialog(){
        Log.d("CleanerFragment_JobView", "dismissProgressDialog");
        progressDialog.dismiss();
    }

    /**
     * Unpacks the arguments, resolves the host owner and builds both formatters in the locale
     * converted from the user's saved language code, so dates print in that language.
     */
    private void initVar() {
        Log.d("CleanerFragment_JobView", "initVar");

        jobRequest = (CleanerObject_Request) getArguments().getSerializable(
                "JobRequests");
        Container = getArguments().getInt("Container");

        cleanerRequestId = jobRequest.getCleanerRequestId();

        owner = getOwnerByOwnerId(jobRequest.getPropertyOwnerId());

        // Full weekday and month names, a two-digit day and a four-digit year. The time pattern
        // below is 12-hour with a marker, so a quarter past nine in the evening shows as 09:15 PM
        // in an English locale.
        Date = new SimpleDateFormat("EEEE, MMMM dd, yyyy", new Locale(
                LanguageCodeConversion.ParseCodeToAndroidCode(
                        SingletonCache_UserInfo.getLanguage(), getActivity())));
        Time = new SimpleDateFormat("hh:mm a", new Locale(
                LanguageCodeConversion.ParseCodeToAndroidCode(
                        SingletonCache_UserInfo.getLanguage(), getActivity())));


    }

    /**
     * Scans the list in order and returns the first owner whose id matches, or null if none does
     * or the list is empty. String.matches needs the whole id to fit OwnerId read as a pattern,
     * not as a substring.
     */
    private CleanerObject_Owners getOwnerByOwnerId(String OwnerId) {
        CleanerObject_Owners O = null;
        for (Object o : ownerList) {
            if (((CleanerObject_Owners) o).getOwnerId().toString()
                    .matches(OwnerId)) {
                O = (CleanerObject_Owners) o;
                break;
            }
        }
        return O;
    }

    /**
     * Needs getView() to be non-null, so it can run only after onCreateView has returned the
     * inflated layout.
     */
    private void initViews() {
        Log.d("CleanerFragment_JobView", "initViews");
        txtJobTitle = (TextView) getView().findViewById(
                R.id.txtCleaner_JobView_JobTitle);
        txtOwnerName = (TextView) getView().findViewById(
                R.id.txtCleaner_JobView_OwnerName);
        txtPropertyStreet = (TextView) getView().findViewById(
                R.id.txtCleaner_JobView_Street);// Address
        txtPropertyCity = (TextView) getView().findViewById(R.id.txtCleaner_JobView_City);//city and state
        txtDate = (TextView) getView().findViewById(
                R.id.txtCleaner_JobView_Date);
        txtTime = (TextView) getView().findViewById(
                R.id.txtCleaner_JobView_Time);
        imgCancelJob = (ImageView) getView().findViewById(
                R.id.imgCleaner_JobView_CancelJob);
        imgBack = (ImageView) getView().findViewById(
                R.id.imgBack);
        imgOwnerPhoto = (ImageView) getView().findViewById(R.id.imgCleaner_individual_job_ownerphoto);
        imgPropertyPhoto = (ImageView) getView().findViewById(R.id.img_cleaner_request_propertyphoto);
        btnViewJob = (TextView) getView().findViewById(R.id.btnViewJob);
        rlMap = (RelativeLayout) getView().findViewById(R.id.rlv_address);
        rlNote = (RelativeLayout) getView().findViewById(R.id.rlv_note);
        rlContact = (RelativeLayout) getView().findViewById(R.id.rlCleaner_JobView_Contact);
        rlPropertyPhoto = (RelativeLayout) getView().findViewById(R.id.rlv_PropertyPhoto);
    }

    private void initFont() {
        fontRegular = CleanerMain.fontRegular;
    }

    private void setFont() {
        txtPropertyStreet.setTypeface(fontRegular);
        txtDate.setTypeface(fontRegular);
        txtJobTitle.setTypeface(fontRegular);
        txtOwnerName.setTypeface(fontRegular);
        txtTime.setTypeface(fontRegular);
        txtPropertyCity.setTypeface(fontRegular);
    }


    /**
     * Splits the address map over two lines, street and apartment on one and city, state and zip
     * on the other, both through GetAddressByHashmap. The time line joins the start and end of the
     * job with " to ".
     */
    private void setViews() {
        Log.d("CleanerFragment_JobView", "setViews");
        txtJobTitle.setText(jobRequest.getJobTitle());
        txtOwnerName.setText(jobRequest.getOwnerFirstName() + " " + jobRequest.getOwnerLastName());
        txtPropertyStreet.setText(GetAddressByHashmap.getAddress(jobRequest.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("street","apt")));
        txtPropertyCity.setText(GetAddressByHashmap.getAddress(jobRequest.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("city","state","zip")));
        txtDate.setText(Date.format(jobRequest.getStartDate()).toString());
        txtTime.setText(Time.format(jobRequest.getStartDate()).toString()
                + " to " + Time.format(jobRequest.getEndDate()).toString());

        // The photo area gets a 16:9 height taken from the device height. The multiplication comes
        // before the integer division, so 1920 gives 1920 * 9 = 17280, then 17280 / 16 = 1080.
        // requestLayout makes the new height take effect.
        rlPropertyPhoto.getLayoutParams().height = (CoordinateConversion.getDEVICE_HEIGHT() * 9 / 16);
        rlPropertyPhoto.requestLayout();
        // The owner photo loads only for a non-empty URL. Otherwise the layout's own image stays,
        // and the generic profile picture shows only while a load is running.
        if(jobRequest.getOwnerImgURL() !=null && jobRequest.getOwnerImgURL().length()>0){
            Picasso.with(getActivity()).load(jobRequest.getOwnerImgURL())
                    .placeholder(getResources().getDrawable(R.drawable.iclggenericprofilepic))
                    .fit()
                    .centerCrop()
                    .into(imgOwnerPhoto);
        }

        setPropertyPhoto();
    }

    /**
     * Uses the request's cached property image URL when it has one. Otherwise it queries the Job
     * object and takes the first image of the first non-empty list, checking Cleaning, Access,
     * Preparation and Finish in that order. Width is also based on device height, and with Height
     * at 9/16 of it, resize plus centerCrop crops the image to 16:9.
     */
    private void setPropertyPhoto() {
        int Width = CoordinateConversion.getDEVICE_HEIGHT();
        int Height = (CoordinateConversion.getDEVICE_HEIGHT() * 9 / 16);
        if(jobRequest.getPropertyImgURL() ==null || jobRequest.getPropertyImgURL().length()<=0){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Job");
            query.whereEqualTo("objectId",jobRequest.getJobId());
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject job, ParseException e) {
                    // On a query error nothing is loaded, and the property photo keeps whatever
                    // the layout shows.
                    if(e == null){
                        String imgURL= "";
                        // Each list entry is read as a map whose "ImageFile" is a ParseFile. If
                        // Cleaning is empty but Access holds two entries, the first Access entry's
                        // file URL is used.
                        if (job.containsKey("Cleaning") && job.get("Cleaning") != null && ((List) job.get("Cleaning")).size() > 0) {
                            HashMap map = ((List<HashMap>) job.get("Cleaning")).get(0);
                            ParseFile pf = (ParseFile) map.get("ImageFile");
                            imgURL = pf.getUrl();
                        } else if (job.containsKey("Access") && job.get("Access") != null && ((List) job.get("Access")).size() > 0) {
                            HashMap map = ((List<HashMap>) job.get("Access")).get(0);
                            ParseFile pf = (ParseFile) map.get("ImageFile");
                            imgURL = pf.getUrl();
                        } else if (job.containsKey("Preparation") && job.get("Preparation") != null && ((List) job.get("Preparation")).size() > 0) {
                            HashMap map = ((List<HashMap>) job.get("Preparation")).get(0);
                            ParseFile pf = (ParseFile) map.get("ImageFile");
                            imgURL = pf.getUrl();
                        } else if (job.containsKey("Finish") && job.get("Finish") != null && ((List) job.get("Finish")).size() > 0) {
                            HashMap map = ((List<HashMap>) job.get("Finish")).get(0);
                            ParseFile pf = (ParseFile) map.get("ImageFile");
                            imgURL = pf.getUrl();
                        }
                        // Caching the URL on jobRequest lets later calls load it directly. An
                        // empty result still fails the length check, so the query runs again next
                        // time, and loads nothing, so the layout's default image stays.
                        jobRequest.setPropertyImgURL(imgURL);
                        if (imgURL.length() > 0) {
                            Picasso.with(getActivity()).load(imgURL)
                                    .resize(Width, Height)
                                    .centerCrop()
                                    .into(imgPropertyPhoto);
                        }
                    }
                }
            });
        }else{
            Picasso.with(getActivity()).load(jobRequest.getPropertyImgURL())
                    .resize(Width, Height)
                    .centerCrop()
                    .into(imgPropertyPhoto);
        }
    }



    /**
     * Connects each tappable view to its handler field; runs after initViews so none of the views
     * are null.
     */
    private void initListeners() {
        rlMap.setOnClickListener(Map);
        rlNote.setOnClickListener(Note);
        rlContact.setOnClickListener(Contact);
        imgBack.setOnClickListener(Back);
        btnViewJob.setOnClickListener(ViewJob);
        imgCancelJob.setOnClickListener(CancelJob);
    }

    /**
     * Opens the map over this fragment. The address is built in apt, street, city order, which
     * differs from the order used on screen.
     */
    private View.OnClickListener Map = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_JobView", "Map");
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Loading),
                    Toast.LENGTH_LONG).show();
            // Slide in from the right when pushed, and the reverse pair when popped, so back
            // navigation slides this screen back in from the left.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(
                    R.anim.slide_in_from_right, //enter
                    R.anim.slide_out_to_left,//exit
                    R.anim.slide_in_from_left,//popenter
                    R.anim.slide_out_to_right);//popexit

            CleanerFragment_Map mapFragment = CleanerFragment_Map
                    .newInstance(GetAddressByHashmap.getAddress(jobRequest.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("apt", "street", "city")));
            // add rather than replace keeps this fragment under the map, so popping the named
            // back-stack entry shows it again unchanged.
            ft.add(Container, mapFragment, "mapFragment");
            ft.addToBackStack("jobViewFragment");
            ft.commit();
        }
    };

    /**
     * Opens the property note over this fragment, with the same animations and back-stack name as
     * the map.
     */
    private View.OnClickListener Note = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_JobView", "Note");
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(
                    R.anim.slide_in_from_right, //enter
                    R.anim.slide_out_to_left,//exit
                    R.anim.slide_in_from_left,//popenter
                    R.anim.slide_out_to_right);//popexit

            CleanerFragment_Note noteFragment = CleanerFragment_Note
                    .newInstance(jobRequest.getPropertyNote());
            ft.add(Container, noteFragment, "noteFragment");
            ft.addToBackStack("jobViewFragment");
            ft.commit();
        }
    };

    /**
     * Opens the host's contact details, built from the cached owner object rather than the names
     * stored on jobRequest.
     */
    private View.OnClickListener Contact = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_JobView", "Contact");
            // Without a cached owner there is no contact to show.
            if (owner == null) return;
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(
                    R.anim.slide_in_from_right, //enter
                    R.anim.slide_out_to_left,//exit
                    R.anim.slide_in_from_left,//popenter
                    R.anim.slide_out_to_right);//popexit

            CleanerFragment_ContactDetail contactDetailFragment = CleanerFragment_ContactDetail
                    .newInstance(owner);
            // owner is whatever getOwnerByOwnerId found; null was turned away above.
            ft.add(Container, contactDetailFragment, "contactDetailFragment");
            ft.addToBackStack("jobViewFragment");
            ft.commit();
        }
    };

    /**
     * Opens the first of the two decline dialogs; the cloud call waits for both to be confirmed.
     */
    private View.OnClickListener CancelJob = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_JobView", "Cancel");
            cancelJobDialog();
        }
    };

    /**
     * Clears the whole back stack instead of popping one entry, then shows the tab bar again.
     */
    private View.OnClickListener Back = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_JobView", "Back");
            popBackToTopClearStack();
        }
    };


    /**
     * Starts the full-screen cleaning activity with the request, job, property and host details as
     * extras. isPreview is false, so that screen opens the job itself rather than a preview.
     */
    private View.OnClickListener ViewJob = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("Cleaner_JobView_Fragment", "ViewJob, jobRequestId: " + jobRequest.getJobRequestId());
            Intent IndividualJob = new Intent(getActivity(),
                    Cleaner_Cleaning_FullScreen.class);
            Bundle bd = new Bundle();
            bd.putString("jobRequestId", jobRequest.getJobRequestId());
            bd.putString("jobId", jobRequest.getJobId());
            bd.putString("propertyId", jobRequest.getPropertyId());
            bd.putString("propertyNickname", jobRequest.getPropertyNickName());
            bd.putString("hostId", jobRequest.getPropertyOwnerId());
            bd.putString("hostFirstName", jobRequest.getOwnerFirstName());
            bd.putString("hostLastName", jobRequest.getOwnerLastName());
            // The host contact fields come from the cached owner, not from jobRequest. Without one
            // they are left out, and the cleaning screen shows no phone or photo.
            if (owner != null) {
                bd.putString("hostEmail", owner.getEmail());
                bd.putString("hostPhone", owner.getPhone());
                bd.putString("hostPhotoURL", owner.getPhoto());
            }
            bd.putString("jobTitle", jobRequest.getJobTitle());
            bd.putBoolean("isPreview", false);
            IndividualJob.putExtras(bd);
            startActivity(IndividualJob);
        }
    };


    /**
     * Reuses the change-photo dialog layout, relabeling its camera button as decline and its
     * gallery button as cancel. Decline closes this dialog and opens the standard warning dialog,
     * which reports back to done through this fragment.
     */
    private void cancelJobDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(
                R.layout.ownerfragment_dialog_changephoto, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
        Button btnCancelJob = (Button) dialoglayout
                .findViewById(R.id.btnCamera);
        Button btnCancel = (Button) dialoglayout.findViewById(R.id.btnGallery);
        btnCancelJob.setTypeface(fontRegular);
        btnCancel.setTypeface(fontRegular);
        btnCancelJob.setText(getActivity().getResources().getString(
                R.string.decline_job));
        btnCancel
                .setText(getActivity().getResources().getString(R.string.Cancel));
        btnCancelJob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StandardDialogHandler.setDialog("Host Cancel Job",
                        getResources().getString(R.string.warning), getResources().getString(R.string.are_you_sure_you_want_to_decline_this_job),
                        getResources().getString(R.string.Okay), getResources().getString(R.string.Cancel), CleanerFragment_JobView.this);
                alert.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }


    /**
     * The type string is not checked, so any positive answer from a StandardDialogHandler dialog
     * opened with this listener starts the decline. A negative answer does nothing.
     */
    @Override
    public void done(String type, boolean isPositive) {
        if(isPositive){
            Log.d("CleanerFragment_JobView", "Cancel Job Positive");

            // The decline is sent to the acceptCleanerRequest cloud function with accept set to
            // false and an empty note.
            Map<String, Object> responseParams = new HashMap<String, Object>();
            responseParams.put("cleanerRequestId", cleanerRequestId);
            responseParams.put("note", "");
            responseParams.put("accept", false);

            if ((CheckNetwork.CheckInternet(getActivity()))) {
                parseCancelJob(responseParams);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection),Toast.LENGTH_LONG).show();
            }
        }
    }



    /**
     * On success the order is: drop the job from the accepted cache, mark matching requests
     * cancelled and notify the activity, close the spinner, clear the back stack, then reload
     * requests from Parse. The caches change before the stack clears, so the screen shown after
     * the pop already reflects the decline.
     */
    private void parseCancelJob(Map responseParams) {
        initProgressDialog();
        ParseCloud.callFunctionInBackground("acceptCleanerRequest", responseParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e == null) {
                    Log.d("CleanerFragment_JobView", "parseCancelJob Done");

                    removeJobFromSingleton();

                    setJobRequestCancelled();

                    dismissProgressDialog();

                    popBackToTopClearStack();

                    ParseLoading_CleanerRequest.parseGetRequest(true);
                } else {
                    Log.d("CleanerFragment_JobView", "parseCancelJob Error: " + e.toString());
                    // The error text is checked in order. A message containing "cannot be cancelled"
                    // is reported as a started job that cannot be cancelled, then a timeout opens the
                    // session dialog, and anything else is shown as no connection.
                    if (e.toString().contains("cannot be cancelled")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.startedjobcannotbecancelled), Toast.LENGTH_LONG).show();
                    } else if (e.toString().contains("Connection timed out")) {
                        SessionTimeOutDialog.setDialog(getActivity());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                    }
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * List.remove drops only the first entry equal to jobRequest, and does nothing if there is
     * none. If the host activity does not implement ParseLoadingListener_CleanerJob, the cast
     * throws inside the try, and the error is logged and reported instead of crashing.
     */
    private void removeJobFromSingleton() {
        Log.d("CleanerFragment_JobView", "removeJobFromSingleton");
        SingletonCache_Cleaner.acceptedJobRequestList.remove(jobRequest);
        try {
            ParseLoadingListener_CleanerJob activity = (ParseLoadingListener_CleanerJob) getActivity();
            activity.JobUpdatingDone();
        } catch (Exception e) {
            Log.d("removeJobFromSingleton JobUpdatingDone", "Error: " + e.toString());
            AppTryCatchCallBack.parseCallBack("CleanerFragment_JobView", "removeJobFromSingleton", e.toString());
        }
    }

    /**
     * Marks every entry in fullJobRequestList whose id matches, not just the first, then tells the
     * activity to refresh. The cast to the listener is guarded the same way as in
     * removeJobFromSingleton.
     */
    private void setJobRequestCancelled() {

        Log.d("CleanerFragment_JobView", "setJobRequestCancelled");

        for (CleanerObject_Request requests : SingletonCache_Cleaner.fullJobRequestList) {
            if (requests.getCleanerRequestId().matches(cleanerRequestId)) {
                requests.setJobStatus(Parse_Status.CANCELLED);
            }
        }

        try {
            ParseLoadingListener_CleanerReqeust activity = (ParseLoadingListener_CleanerReqeust) getActivity();
            activity.RequestLoadingDone();
        } catch (Exception e) {
            Log.d("setJobRequestCancelled RequestLoadingDone", "Error: " + e.toString());
            AppTryCatchCallBack.parseCallBack("CleanerFragment_JobView", "setJobRequestCancelled", e.toString());
        }
    }

    /*
	****************************************************************************
	************************Track job progress**********************************
	*****************************************************************************
	 */
    private void parseGetJobProgress(){
        // The spinner shows while the query runs. A JobProgress row for this request disables the
        // cancel icon and caches the progress. A failed query, including one that finds no row,
        // turns the icon back on, except for a timeout, which opens the session dialog instead.
        Log.d("CleanerFragment_JobView", "parseGetJobProgress");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("JobProgress");
        initProgressDialog();
        query.whereEqualTo("JobRequestId", jobRequest.getJobRequestId());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject obj, ParseException e) {
                if (e == null) {
                    Log.d("CleanerFragment_JobView", "JobProgress retrieved, JobProgressId: " + jobProgressId);
                    jobProgressId = obj.getObjectId();
                    setSingletonCurrentJobProgress(obj);
                    imgCancelJob.setImageResource(R.drawable.ic_more_off);
                    imgCancelJob.setEnabled(false);
                } else {
                    Log.d("CleanerFragment_JobView", "Query existing job, Error: " + e.toString());
                    if(e.toString().contains("Connection timed out")){
                        dismissProgressDialog();
                        SessionTimeOutDialog.setDialog(getActivity());
                    }else{
                        imgCancelJob.setImageResource(R.drawable.ic_more);
                        imgCancelJob.setEnabled(true);
                    }
                }
                dismissProgressDialog();
            }
        });
    }


    /**
     * Copies the progress row into the static singleton under this request and jobProgressId. If
     * anything in the first attempt throws, it retries with the current time for both the start
     * and finish times and the same values for everything else.
     */
    private void setSingletonCurrentJobProgress(ParseObject obj) {
        try{
            SingletonCleaner_CurrentJobProgress.setSingletonCache_CurrentJobProgress(
                    jobRequest.getJobRequestId(),
                    jobProgressId,
                    obj.getDate("StartTime"),
                    obj.getDate("FinishTime"),
                    obj.getList("Cleaning"),
                    obj.getList("Access"),
                    obj.getList("Preparation"),
                    obj.getList("Finish"),
                    obj.getInt("IncompleteTasksCount"),
                    obj.getBoolean("IsJobDone"),
                    obj.getBoolean("IsJobStarted")
            );
        }catch (Exception e){
            SingletonCleaner_CurrentJobProgress.setSingletonCache_CurrentJobProgress(
                    jobRequest.getJobRequestId(),
                    jobProgressId,
                    new Date(),
                    new Date(),
                    obj.getList("Cleaning"),
                    obj.getList("Access"),
                    obj.getList("Preparation"),
                    obj.getList("Finish"),
                    obj.getInt("IncompleteTasksCount"),
                    obj.getBoolean("IsJobDone"),
                    obj.getBoolean("IsJobStarted")
            );
        }
    }

    /**
     * Pops every back-stack entry, since a null name with the inclusive flag removes all of them.
     * This leaves the activity's base fragments, and the tab bar hidden for this flow is shown
     * again.
     */
    private void popBackToTopClearStack(){
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        CleanerMain.showTab();
    }

}
