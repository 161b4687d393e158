/*
 * Runs one screen for creating, editing or duplicating a cleaning job, chosen by the operatingType
 * argument, and writes the result to the Parse "Job" class. Arguments are read once in
 * onActivityCreated, which then fills the views from the job object and the cached property list
 * and wires the listeners. Saving updates the cached job and the server row for an edit, or
 * creates a new row for the other modes and then opens the job detail screen. Every outcome is
 * reported to the hosting activity through JobChangeListener.updateJob, whose three flags tell it
 * whether the job is new, should be saved, or is being deleted.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.OwnerFragmentListeners.JobChangeListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningPin;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class OwnerFragment_Job_NewEditJob extends Fragment{

    /**
     * Replaced with a new dialog on each save, so dismissProgressDialog always closes the most
     * recent one.
     */
    private ProgressDialog progressDialog;

    private TextView txtCancel,txtSave,txtJobTitle,txtPropertyStreet;
    private EditText edtJobTitle;
    private ImageView imgGreyArrow;
    private RelativeLayout rlChangeAddress,rlDeleteJob;

    private Typeface fontRegular;
    /**
     * Shared working copy of the job: the title is written into it before saving and before
     * leaving for the address screen, and setViews reads it back.
     */
    private OwnerObject_Jobs job;
    /**
     * contentFrame is the container id this screen was added to; later screens are added to the
     * same container, and JobSaved uses it to pick the pop-back target.
     */
    private int operatingType,contentFrame;

    /**
     * These values must match the operatingType passed to newInstance; any other value leaves the
     * title and address text unset in setViews.
     */
    private final int EDIT_JOB = 0,
                      NEW_JOB = 1,
                      DUPLICATE_JOB = 2,
                      NEW_JOB_WITH_PROPERTY = 3;

    /**
     * Records this screen's simple class name under "fragmentName" in the "lastFragment"
     * preferences each time it pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(getClass().getSimpleName(), "onPause");

        SharedPreferences pref = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("fragmentName", getClass().getSimpleName());
        editor.commit();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The back stack listener holds this fragment, so it goes with it.
        getFragmentManager().removeOnBackStackChangedListener(changeAddress);
    }
    /**
     * The three bundle keys here are the ones initVar reads back, so a renamed key must be changed
     * in both places.
     */
    public static OwnerFragment_Job_NewEditJob newInstance(OwnerObject_Jobs Job, int operatingType, int ContentFrame ) {

        OwnerFragment_Job_NewEditJob f = new OwnerFragment_Job_NewEditJob();
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("Job", Job);
        bundle.putInt("operatingType", operatingType);
        bundle.putInt("ContentFrame", ContentFrame);
        f.setArguments(bundle);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ownerfragment_jobs_jobdetail_new_editjob, container, false);
        Log.d(getClass().getSimpleName(), "onCreateView");


        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(getClass().getSimpleName(), "onResume");

        // Order matters: setViews needs the job and mode from initVar and the views from
        // initViews, and enableSave inside it reads the title field.
        initVar(); /** Vars **/


        initViews(); /** Views **/

        initFonts(); /** Fonts **/
        setFonts(); /** Fonts **/

        setViews(); /** Misc **/

        initListeners();

    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private void initVar(){

        job = (OwnerObject_Jobs)getArguments().getSerializable("Job");
        contentFrame = getArguments().getInt("ContentFrame");
        operatingType = getArguments().getInt("operatingType");

    }
    /**
     * The delete row is always hidden on this screen, whatever the mode.
     */
    private void initViews(){

        txtCancel = (TextView)getView().findViewById(R.id.txtOwner_Jobs_JobDetail_NewEditJob_Cancel);
        txtSave = (TextView)getView().findViewById(R.id.txtOwner_Jobs_JobDetail_NewEditJob_Save);
        txtJobTitle = (TextView)getView().findViewById(R.id.txtOwner_Jobs_JobDetail_NewEditJob_Title);
        txtPropertyStreet = (TextView)getView().findViewById(R.id.txtOwner_Jobs_JobDetail_NewEditJob_Address);
        imgGreyArrow = (ImageView)getView().findViewById(R.id.imgOwner_Jobs_JobDetail_NewEditJob_GreyArrow);
        edtJobTitle = (EditText)getView().findViewById(R.id.edtOwner_Jobs_JobDetail_NewEditJob_JobTitle);
        rlChangeAddress = (RelativeLayout)getView().findViewById(R.id.rlOwner_Jobs_JobDetail_NewEditJob_Address);
        rlDeleteJob = (RelativeLayout)getView().findViewById(R.id.rlOwner_Jobs_JobDetail_NewEditJob_Delete);

        rlDeleteJob.setVisibility(View.GONE);
    }
    private void initFonts(){

        // Reads a static typeface from OwnerMain, so it is null unless that activity set it first.
        fontRegular = OwnerMain.fontRegular;

    }
    private void setFonts(){

        edtJobTitle.setTypeface(fontRegular);

    }
    private void initListeners(){

        txtCancel.setOnClickListener(Cancel);
        txtSave.setOnClickListener(SaveJob);

        edtJobTitleListener();

        // Only edit and plain new-job modes can open the address screen; in duplicate and
        // property-bound modes the address row does nothing when tapped.
        if(operatingType == EDIT_JOB || operatingType == NEW_JOB){

            rlChangeAddress.setOnClickListener(ChangeAddress);

        }

    }
    private void setViews(){

        // Also called again from the back-stack listener after the address screen closes, so each
        // case must be safe to rerun; only EDIT_JOB rewrites the title field from the job.
        switch (operatingType){

            case EDIT_JOB:

                /* Top View */
                txtJobTitle.setText(getResources().getString(R.string.edit_job));

                /* Body View */
                edtJobTitle.setText(job.getJobTitle());
                txtPropertyStreet.setText(GetAddressByHashmap.getAddress(findAddressByPropertyId(job.getPropertyId()),
                        GetAddressByHashmap.assembleStringItems("street", "apt", "city", "state", "zip")));
                break;

            // A new job may not have a property yet, so the address is only filled when one is
            // set, and Save stays disabled until it is.
            case NEW_JOB:

                /* Top View */
                txtJobTitle.setText(getResources().getString(R.string.new_job));

                /* Body View */
                if(job.getPropertyId() != null){
                    txtPropertyStreet.setText(GetAddressByHashmap.getAddress(findAddressByPropertyId(job.getPropertyId()),
                            GetAddressByHashmap.assembleStringItems("street", "apt", "city", "state", "zip")));

                }
                break;

            // Hiding the arrow matches the duplicate mode having no address click handler, so the
            // copy stays bound to its source property.
            case DUPLICATE_JOB:

                /* Top View */
                imgGreyArrow.setVisibility(View.GONE);
                txtJobTitle.setText(getResources().getString(R.string.duplicate_job));

                /* Body */
                txtPropertyStreet.setText(GetAddressByHashmap.getAddress(findAddressByPropertyId(job.getPropertyId()),
                        GetAddressByHashmap.assembleStringItems("street", "apt","city","state","zip")));
                break;

            case NEW_JOB_WITH_PROPERTY:

                /* Top View */
                txtJobTitle.setText(getResources().getString(R.string.new_job));

                /* Body */
                txtPropertyStreet.setText(GetAddressByHashmap.getAddress(findAddressByPropertyId(job.getPropertyId()),
                        GetAddressByHashmap.assembleStringItems("street", "apt","city","state","zip")));

                break;
        }

        // save is only enabled once a property and a title are set
        enableSave(job);

    }
    /**
     * Walks the whole cached property list and keeps the address of the last property whose id
     * matches, using String.matches, so the id is read as a regular expression; with no match an
     * empty map is returned.
     */
    private HashMap findAddressByPropertyId(String propertyId){

        HashMap propertyAddress = new HashMap();

        for (OwnerObject_Properties property : SingletonCache_Owner.getPropertyList()){

            if(propertyId.matches(property.getPropertyId())){
                propertyAddress = property.getPropertyAddress();
            }
        }
        return propertyAddress;
    }

    private void edtJobTitleListener(){

        edtJobTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Re-checked on every keystroke: clearing the title disables Save, and typing
                // re-enables it only if the job also has a property.
                if(edtJobTitle.getText().length() != 0){

                    enableSave(job);

                }else{

                    disableSave();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    private void disableSave() {

        txtSave.setEnabled(false);
        txtSave.setTextColor(getResources().getColor(R.color.darkgray));

    }
    /**
     * Both conditions are needed: for example, a title "Weekly" with a null property id still
     * leads to disableSave.
     */
    private void enableSave(OwnerObject_Jobs Job) {

        if(Job.getPropertyId() != null && edtJobTitle.getText().length() != 0){

            txtSave.setEnabled(true);
            txtSave.setTextColor(getResources().getColor(R.color.ProperlyOrange));

        }else{

            disableSave();

        }
    }
    /**
     * Leaves without sending anything; any edits exist only in the job object.
     */
    private OnClickListener Cancel = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            backToPreviousFragment();
        }
    };
    private OnClickListener SaveJob = new OnClickListener() {

        @Override
        public void onClick(View view) {

            // The network check runs before any save, so offline taps only show a toast and leave
            // the dialog unopened.
            if(CheckNetwork.CheckInternet(getActivity())){

                saveJob();

            }else{

                Toast.makeText(getActivity(),getResources().getString(R.string.nointernetconnection),Toast.LENGTH_LONG).show();

            }

        }
    };
    private void saveJob(){

        hideKeyboard(edtJobTitle);

        // Edits are sent as updates to the existing row; every other mode creates a new row
        // through parseSavingNewJob.
        if(operatingType == EDIT_JOB){

            job.setJobTitle(edtJobTitle.getText().toString());

            // Each cached job with a matching id gets the new title and property and triggers its
            // own server update; if none match, nothing is sent and the screen stays open.
            for(OwnerObject_Jobs Job : SingletonCache_Owner.getJobList()){

                if(Job.getJobId().matches(job.getJobId())){

                    Job.setJobTitle(job.getJobTitle());
                    Job.setPropertyId(job.getPropertyId());

                    parseUpdateExistingJob(job);
                }
            }

        }else{

            job.setJobTitle(edtJobTitle.getText().toString());
            parseSavingNewJob(job);
        }

    }
    /**
     * Fetches the row by id, copies the title and property onto it and starts the save without
     * waiting for its result, then notifies the activity and closes the screen.
     */
    private void parseUpdateExistingJob(final OwnerObject_Jobs Job){

        initProgressDialog();
        Log.d(getClass().getSimpleName(), "parseUpdateExistingJob");

        final ParseQuery<ParseObject> query = ParseQuery.getQuery("Job");

        query.getInBackground(Job.getJobId(), new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject savingJob, ParseException e) {

                if(e == null){

                    savingJob.put("PropertyId",Job.getPropertyId());
                    savingJob.put("JobTitle", Job.getJobTitle());

                    savingJob.saveInBackground();

                }else{

                    // A timeout is detected by text in the exception message and shows the session
                    // dialog; other errors show a generic toast.
                    if(e.toString().contains("Connection timed out")){

                        SessionTimeOutDialog.setDialog(getActivity());

                    }else{

                        Toast.makeText(getActivity(), getResources().getString(R.string.sorry_something_went_wrong_please_try_again_later), Toast.LENGTH_LONG).show();

                    }

                    Log.d("OwnerFragment_Job_NewEditJob", "parseUpdateExistingJob Error: "+e.toString());

                    // Nothing was sent, so the screen stays open for another try.
                    dismissProgressDialog();
                    return;

                }
                // Once the fetch succeeded, the listener is notified and the screen closes.
                // shouldSave is true and saveNewJob is false here.
                boolean saveNewJob = false, shouldSave = true, isDeleteJob = false;

                try {

                    JobChangeListener listener = (JobChangeListener)getActivity();
                    listener.updateJob(Job, saveNewJob, shouldSave, isDeleteJob);

                }catch (Exception err){

                }

                dismissProgressDialog();
                backToPreviousFragment();

            }
        });
    }
    /**
     * Builds a new "Job" row with owner name, time zone and the four progress lists, and only
     * after the save returns does it learn the new object id.
     */
    private void parseSavingNewJob(final OwnerObject_Jobs Job){

        Log.d(getClass().getSimpleName(), "parseSavingNewJob");

        initProgressDialog();

        Date now = new Date();
        Calendar c = Calendar.getInstance();
        TimeZone tz = c.getTimeZone();
        ArrayList emptyList = new ArrayList();

        final ParseObject newJobParse = new ParseObject("Job");
        newJobParse.put("PropertyId", Job.getPropertyId());
        newJobParse.put("JobTitle", Job.getJobTitle());
        newJobParse.put("ownername", SingletonCache_UserInfo.getUsername());
        // The short zone name has "GMT" and colons removed: for example, a name of "GMT-05:00" is
        // stored as "-0500".
        newJobParse.put("Timezone", tz.getDisplayName(tz.inDaylightTime(now), TimeZone.SHORT)
                .replace("GMT","")
                .replace("GMT","")
                .replace(":",""));

        // A duplicate copies the source job's four lists, with every pin reset to not done; other
        // modes start with empty lists, both on the server and in the local job.
        if(operatingType == DUPLICATE_JOB){

            newJobParse.put("Access", assembleProgressList(Job.getAccess()));
            newJobParse.put("Preparation", assembleProgressList(Job.getPreparation()));
            newJobParse.put("Cleaning", assembleProgressList(Job.getCleaning()));
            newJobParse.put("Finish", assembleProgressList(Job.getFinish()));

        }else{

            newJobParse.put("Access", emptyList);
            newJobParse.put("Preparation", emptyList);
            newJobParse.put("Cleaning", emptyList);
            newJobParse.put("Finish", emptyList);

            Job.setAccessList(new ArrayList<OwnerObject_CleaningFrame>());
            Job.setPreparationList(new ArrayList<OwnerObject_CleaningFrame>());
            Job.setCleaningList(new ArrayList<OwnerObject_CleaningFrame>());
            Job.setFinishList(new ArrayList<OwnerObject_CleaningFrame>());

        }

        // The dialog is closed before checking the result so it never stays up; on an error other
        // than a timeout nothing else is shown.
        newJobParse.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                dismissProgressDialog();

                if(e == null){

                    // The server-assigned id is copied back so the listener and the detail screen
                    // receive a job that refers to the saved row.
                    Job.setJobId(newJobParse.getObjectId());

                    JobSaved(Job);


                }else{

                    if(e.toString().contains("Connection timed out")){

                        SessionTimeOutDialog.setDialog(getActivity());

                    }

                }
            }
        });
    }
    /**
     * Only reached for new, duplicate and property-bound jobs, since edits take the update path.
     */
    private void JobSaved(OwnerObject_Jobs job){

        Log.d(getClass().getSimpleName(), "newJobSaved: " + job.getJobId());

        boolean saveNewJob = true, shouldSave = true, isDeleteJob = false;

        try {

            JobChangeListener listener = (JobChangeListener)getActivity();
            listener.updateJob(job, saveNewJob, shouldSave, isDeleteJob);

        }catch (Exception err){

            AppTryCatchCallBack.parseCallBack(getClass().getSimpleName(), "JobSaved", err.toString());

        }

        Toast.makeText(getActivity(), "Job created", Toast.LENGTH_LONG).show();

        // Sets where OwnerMain should pop back to: for example, a duplicate in the property
        // container gives "PropertyJobs_JobDetail", and a new job in the job container gives
        // "Job".
        if(operatingType == DUPLICATE_JOB || operatingType == NEW_JOB){

            if(contentFrame==R.id.contentProperty){

                OwnerMain.designatedPopBack = operatingType == DUPLICATE_JOB ? "PropertyJobs_JobDetail" : "PropertyJobs_NewJob";

            }else if(contentFrame==R.id.contentJob){

                OwnerMain.designatedPopBack = "Job";
            }

        }else if(operatingType == NEW_JOB_WITH_PROPERTY){

            OwnerMain.designatedPopBack = "PropertyJobs_NewJob";

        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        /* Animations */
        ft.setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);


        // The detail screen is added on top of this one with a back stack entry, so this screen
        // stays underneath it; the flag marks a duplicated job.
        OwnerFragment_Job_JobDetail jobDetailFragment =
                OwnerFragment_Job_JobDetail.newInstance(job, contentFrame, operatingType == DUPLICATE_JOB);

        ft.add(contentFrame, jobDetailFragment, "jobDetailFragment");
        ft.addToBackStack("NewEditJob_JobDetail");
        ft.commit();

    }
    /**
     * Converts the cleaning frames into plain lists and maps for Parse, one map per frame holding
     * its pins, and each pin holding an optional attachment with its image files.
     */
    private ArrayList assembleProgressList(ArrayList <OwnerObject_CleaningFrame> jobProcess){

        ArrayList processList = new ArrayList();

        for(int j = 0; j < jobProcess.size(); j++){

            HashMap cleaningFrame = new HashMap();

            ArrayList pinList = new ArrayList();

            for(int i = 0; i < jobProcess.get(j).getPins().size(); i++){

                HashMap pinItem = new HashMap();

                if(jobProcess.get(j).getPins().get(i).getAttachment() != null){

                    HashMap attachmentItem = new HashMap();

                    ArrayList imgArray = new ArrayList();

                    attachmentItem.put("string", jobProcess.get(j).getPins().get(i).getAttachment().getString());

                    // Image names and URLs are paired by index, and the loop count comes from the
                    // URL list, so the name list must be at least as long.
                    for(int k = 0; k< jobProcess.get(j).getPins().get(i).getAttachment().getImgURL().size(); k++){

                        imgArray.add(assembleParseFile(jobProcess.get(j).getPins().get(i).getAttachment().getImgName().get(k),
                                jobProcess.get(j).getPins().get(i).getAttachment().getImgURL().get(k)));

                    }

                    attachmentItem.put("images", imgArray);
                    pinItem.put("Attachment", attachmentItem);

                }

                pinItem.put("Center", jobProcess.get(j).getPins().get(i).getCenter());
                // Forced to false so a copied job starts with no pins completed.
                pinItem.put("Done", false);
                pinItem.put("DoneImageName", jobProcess.get(j).getPins().get(i).getDoneImageName());
                pinItem.put("ImageName", jobProcess.get(j).getPins().get(i).getImageName());
                pinItem.put("Note", jobProcess.get(j).getPins().get(i).getNote());
                pinItem.put("Verify", jobProcess.get(j).getPins().get(i).isVerify());

                pinList.add(pinItem);

            }

            cleaningFrame.put("ALAssetURL", jobProcess.get(j).getALAssetURL());
            cleaningFrame.put("IsVerificationNeeded", jobProcess.get(j).isVerificationNeeded());
            cleaningFrame.put("ImageFile", assembleParseFile(jobProcess.get(j).getImageFileName(), jobProcess.get(j).getImageFileURL()));
            cleaningFrame.put("FullScreenImage", jobProcess.get(j).getFullScreenImage());
            cleaningFrame.put("Thumbnail", jobProcess.get(j).getThumbnail());
            cleaningFrame.put("Title", jobProcess.get(j).getTitle());
            cleaningFrame.put("Pins", pinList);

            processList.add(cleaningFrame);

        }

        return processList;
    }
    /**
     * Builds a map with "__type" set to "File" plus name and url, the shape Parse uses to refer to
     * an already uploaded file.
     */
    private HashMap assembleParseFile(String name, String url){

        HashMap parseFile = new HashMap();

        parseFile.put("__type","File");
        parseFile.put("name",name);
        parseFile.put("url", url);

        return parseFile;
    }
    private OnClickListener ChangeAddress = new OnClickListener() {
        public void onClick(View view) {

            Log.d("OwnerFragment_Job_NewEditJob","ChangeAddress");

            hideKeyboard(edtJobTitle);

            // Keeps the typed title in the job so that setViews can restore it when the address
            // screen closes.
            job.setJobTitle(edtJobTitle.getText().toString());

            // With shouldSave false, the activity gets the current job state without a save being
            // asked for.
            boolean saveNewJob = false, shouldSave = false, isDeleteJob = false;

            try {

                JobChangeListener listener = (JobChangeListener)getActivity();

                listener.updateJob(job, saveNewJob, shouldSave, isDeleteJob);

            }catch (Exception err){

                AppTryCatchCallBack.parseCallBack("OwnerFragment_Job_NewEditJob", "ChangeAddress", err.toString());

            }

            // refresh the views when coming back from the address screen; the listener is kept once
            getFragmentManager().removeOnBackStackChangedListener(changeAddress);
            getFragmentManager().addOnBackStackChangedListener(changeAddress);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            /* Animations */
            ft.setCustomAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);

            OwnerFragment_Job_JobDetail_ChangeLocation jobDetailChangeAddressFragment =
                    OwnerFragment_Job_JobDetail_ChangeLocation.newInstance(job);

            // The address screen is added to the container this screen uses.
            ft.add(contentFrame, jobDetailChangeAddressFragment, "jobDetailChangeAddressFragment");
            ft.addToBackStack("NewEditJob_ChangeAddress");
            ft.commit();

        }
    };
    /**
     * Uses the title field's window token, so it works whichever view currently has focus in that
     * window.
     */
    private void hideKeyboard(EditText edtHide){

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtHide.getWindowToken(), 0);
    }
    private void initProgressDialog(){

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Made non-cancelable so the user cannot dismiss it while a server call is still running.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }
    private void dismissProgressDialog(){
        progressDialog.dismiss();
    }
    /**
     * Relies on the activity's back handling to pop this screen off the back stack.
     */
    private void backToPreviousFragment(){

        hideKeyboard(edtJobTitle);
        getActivity().onBackPressed();

    }
    private FragmentManager.OnBackStackChangedListener changeAddress = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            // Back-stack changes can arrive when this fragment is no longer attached, and setViews
            // needs resources and views, so it only runs while the fragment is added.
            if(isAdded()){

                setViews();
            }
        }
    };

}
