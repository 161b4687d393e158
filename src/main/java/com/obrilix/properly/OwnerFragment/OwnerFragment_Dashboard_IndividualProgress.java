/*
 * Shows the detail card for one owner job opened from the dashboard: title, address, date,
 * scheduled times and the cleaners who were asked. Once the job has a started progress record, the
 * card also shows four phase progress bars and counts of verification pictures, reported problems
 * and incomplete tasks. onActivityCreated reads the current job from
 * SingletonOwner_CurrentDashboard, binds the views and fills them in a fixed order:
 * setGeneralView, setCardTitle, then the progress or the request view, then setCleanerView.
 * doneRefresh repeats that order after a swipe refresh, but only once both background Parse
 * queries have returned and updated the shared SingletonCache_Owner lists. The more icon starts a
 * two-step cancel whose confirmation arrives through done and calls the cancelJobRequest cloud
 * function.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningFrame;
import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningPin;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.FindObjectByObjectId;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.OwnerActivities.Owner_Incomplete_FullScreen;
import com.obrilix.properly.OwnerFragmentListeners.RequestCancelListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleanerRequests;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobProgress;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;
import com.obrilix.properly.ParseMethods.Parse_Status;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.obrilix.properly.SingletonCache.SingletonOwner_CurrentDashboard;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements StandardDialogListener so that the confirmation dialog opened from cancelJobDialog
 * can send the user's answer back to done.
 */
public class OwnerFragment_Dashboard_IndividualProgress extends Fragment implements StandardDialogListener{

    /**
     * Evaluates to 86,400,000 ms. The int product fits before it is widened to long, and
     * setCardTitle doubles it to build a two-day window.
     */
    private final long DAY_IN_MS = 1000 * 60 * 60 * 24;
    /**
     * These two values have two uses here: they are passed to doneRefresh to say which refresh
     * query finished, and COUNTERCLOCKWISE is also compared with a cleaner's image rotation to
     * decide whether the photo is turned 90 degrees.
     */
    private static final int NO_ROTATION = 0;
    private static final int COUNTERCLOCKWISE = 1;
    /**
     * Full value given to a phase bar whose phase has no frames, so an empty phase reads as
     * complete.
     */
    private final int PROGRESS_BAR_MAXVALUE = 100;
    private final int TAB_CONTACTNAME = -1;
    /**
     * Cleaner request status codes compared with getCleanerRequestStatus. REQUEST_UNVIEWED and
     * REQUEST_VIEWED both count as pending in setCardTitle, and ACCEPTED selects the cleaner shown
     * in the accepted row.
     */
    private final int REQUEST_UNVIEWED = 1;
    private final int DECLINED = 2;
    private final int ACCEPTED = 3;
    private final int UNAVAILABLE = 4;
    private final int CANCELLED = 5;
    private final int REQUEST_VIEWED = 6;

    /**
     * Set by setCleanerView to the last ACCEPTED request in cleanerRequests and opened by
     * viewAcceptedCleaner.
     */
    private OwnerObject_CleanerRequests acceptedRequest;
    /**
     * A null value means no started progress record is known. That selects the request view
     * instead of the progress view in both onActivityCreated and doneRefresh.
     */
    private OwnerObject_JobProgress jobProgress;
    private OwnerObject_JobRequests jobRequest;

    /**
     * Taken from jobRequest and re-read after each refresh. The non-accepted list is rebuilt from
     * scratch on every setCleanerView call.
     */
    private List<OwnerObject_CleanerRequests> cleanerRequests;
    private List<OwnerObject_CleanerRequests> nonAcceptedCleanerRequests;

    /**
     * Both formatters are built in initVar with the locale mapped from the user's language
     * setting, so weekday, month and AM/PM text follow that language.
     */
    private SimpleDateFormat DATE;
    private SimpleDateFormat TIME;

    private TextView txtCardTitle;
    private TextView txtJobTitle;
    private TextView txtStreet;
    private TextView txtCity;
    private TextView txtDate;
    private TextView txtScheduledTime;
    private TextView txtActualTime;
    private TextView txtSchedule;
    private TextView txtActual;
    private TextView txtProgressTitle;
    private TextView txtAcceptedCleanerName;
    private ImageView imgBack;
    private ImageView imgMore;
    private ImageView imgAcceptedCleanerPhoto;
    private LinearLayout llProgressFurtherInfo;
    private LinearLayout llProgressBar;
    private RelativeLayout rlProgressBarContainer;
    private RelativeLayout rlAcceptedCleaner;
    private LinearLayout llCleanerContainer;

    /**
     * Filled by getCounts, which must run before setJobProgressView reads them to build the info
     * rows.
     */
    private int verificationPictureCount;
    private int reportProblemCount;
    private int incompleteTaskCount;

    private ProgressDialog progressDialog;

    /**
     * Static, but initViews binds it again every time this fragment's view is created.
     */
    private static SwipeRefreshLayout swipeContainer;

    @Override
    public void onPause() {
        super.onPause();
        Log.d("OwnerFragment_Dashboard_IndividualProgress", "onPause");
        //Store current fragment name
        SharedPreferences pref = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("fragmentName", "OwnerFragment_Dashboard_IndividualProgress");
        editor.commit();
    }

    public OwnerFragment_Dashboard_IndividualProgress() {}

    /**
     * Takes no arguments. All data comes from SingletonOwner_CurrentDashboard in initVar, so that
     * singleton must hold the job before the fragment is shown.
     */
    public static OwnerFragment_Dashboard_IndividualProgress newInstance() {
        OwnerFragment_Dashboard_IndividualProgress f = new OwnerFragment_Dashboard_IndividualProgress();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.d("OwnerFragment_Dashboard_IndividualProgress", "onCreateView");
            return inflater.inflate(R.layout.ownerfragment_dashboard_inprogress, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initVar loads jobRequest, which every later setter dereferences, and
        // initViews must bind the views before initListener attaches listeners to them.
        initVar();
        initViews();
        initListener();

        setGeneralView();
        setCardTitle();
        // A job with progress shows actual times, counts and phase bars. A job without progress
        // shows only the scheduled time.
        if(jobProgress != null)
        {
            getCounts(combineProcessList(jobProgress));
            setJobProgressView();
        }
        else
        {
            setJobRequestView();
        }
        setCleanerView();
    }

    @Override
    public void onResume() {
        Log.d("OwnerFragment_Dashboard_IndividualProgress", "onResume");
        super.onResume();
    }

    private void initVar() {
        jobProgress = SingletonOwner_CurrentDashboard.getJobProgress();
        jobRequest = SingletonOwner_CurrentDashboard.getJobRequest();
        // jobRequest is dereferenced here, so the dashboard singleton must hold a non-null
        // request.
        cleanerRequests = jobRequest.getCleanerRequestList();

        DATE = new SimpleDateFormat("EEEE, MMMM dd, yyyy", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), getActivity())));
        TIME = new SimpleDateFormat("h:mm a", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), getActivity())));
    }

    /**
     * Looks up every view from the inflated layout. It clears the two row containers so that rows
     * are only ever added by the setup methods.
     */
    private void initViews() {
        txtCardTitle = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_InProgress_Title);
        txtJobTitle = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_InProgress_JobTitle);
        txtStreet = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_InProgress_Street);
        txtCity = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_InProgress_City);
        txtDate = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_InProgress_Date);
        txtScheduledTime = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_InProgress_ScheduledTime);
        txtActualTime = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_InProgress_ActualTime);
        txtSchedule = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_InProgress_Schedule);
        txtActual = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_InProgress_Actual);
        txtProgressTitle = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_inprogress_progressTitle);
        imgBack = (ImageView) getView().findViewById(R.id.imgOwner_Dashboard_InProgress_Back);
        imgMore = (ImageView) getView().findViewById(R.id.imgOwner_Dashboard_InProgress_More);
        llProgressFurtherInfo = (LinearLayout) getView().findViewById(R.id.llOwner_Dashboard_InProgress_ItemContainer);
        llProgressFurtherInfo.removeAllViews();
        llProgressBar = (LinearLayout) getView().findViewById(R.id.llOwner_Dashboard_InProgress_ProgressContainer);
        rlProgressBarContainer = (RelativeLayout) getView().findViewById(R.id.rlProgressBarContainer);
        llProgressBar.removeAllViews();
        rlAcceptedCleaner = (RelativeLayout) getView().findViewById(R.id.rlOwner_Dashboard_AcceptedOwner);
        txtAcceptedCleanerName = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_AcceptedOwner_CleanerName);
        imgAcceptedCleanerPhoto = (ImageView) getView().findViewById(R.id.imgOwner_Dashboard_AcceptedOwner_Image);
        llCleanerContainer = (LinearLayout) getView().findViewById(R.id.llOwner_Dashboard_InProgress_CleanerContainer);

        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer_OwnerDashboard_InProgress);

        // Starts with the spinner hidden and styled white on dark orange.
        swipeContainer.setRefreshing(false);
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.white));
        swipeContainer.setProgressBackgroundColor(android.R.color.holo_orange_dark);
        swipeContainer.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        imgBack.setOnClickListener(Back);
        imgMore.setOnClickListener(cancelJob);
        swipeContainer.setOnRefreshListener(Refresh);
    }

    /**
     * Both flags are reset at the start of each refresh, and each is set by doneRefresh when its
     * query's callback runs.
     */
    boolean requestLoaded;
    boolean progressLoaded;

    /**
     * Starts two independent background queries keyed by this job's request id: the cleaner
     * requests and the job progress record. Without a connection it shows a toast and only hides
     * the spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener Refresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(CheckNetwork.CheckInternet(getActivity())) {
                requestLoaded = false;
                progressLoaded = false;
                ParseQuery<ParseObject> queryCleanerRequest = ParseQuery.getQuery("CleanerRequest");
                queryCleanerRequest.whereEqualTo("jobRequestId", jobRequest.getJobRequestId());

                queryCleanerRequest.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> CleanerRequest, ParseException e) {
                        // On error the cached requests are left as they were, but doneRefresh
                        // still runs so the wait for both queries can finish.
                        if (e == null) {
                            replaceSingletonJobRequestsItem(CleanerRequest, jobRequest.getJobRequestId());
                        }
                        doneRefresh(NO_ROTATION);
                        // Each callback hides the spinner, so it disappears as soon as either
                        // query returns.
                        dismissSwipteContainer();
                    }
                });

                ParseQuery<ParseObject> queryJobProgress = ParseQuery.getQuery("JobProgress");
                queryJobProgress.whereEqualTo("JobRequestId", jobRequest.getJobRequestId());

                queryJobProgress.getFirstInBackground(new GetCallback<ParseObject>() {
                    public void done(ParseObject JobProgress, ParseException e) {
                        // Only a progress record whose IsJobStarted flag is true is stored. An
                        // error or an unstarted record just marks this half of the refresh as
                        // done.
                        if (e == null && JobProgress.getBoolean("IsJobStarted")) {
                            addReplaceSingletonJobProgressItem(JobProgress);
                        }
                        doneRefresh(COUNTERCLOCKWISE);
                        dismissSwipteContainer();
                    }
                });
            }
            else
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection),Toast.LENGTH_LONG).show();
                dismissSwipteContainer();
            }
        }
    };

    /**
     * Waits for both refresh callbacks before rebuilding. Example: the request query returns
     * first, so requestLoaded is true and progressLoaded is false and nothing is redrawn; when the
     * progress query returns, both are true and the whole card is rebuilt. The isAdded check skips
     * the rebuild if the fragment has left its activity in the meantime.
     */
    private void doneRefresh(int status) {
        //NO_ROTATION:requestLoaded , COUNTERCLOCKWISE: progressLoaded
        if(status==NO_ROTATION)
            requestLoaded=true;
        if(status==COUNTERCLOCKWISE)
            progressLoaded=true;

        if(isAdded()&&requestLoaded&&progressLoaded)
        {
            //update single job progress view
            setGeneralView();
            setCardTitle();
            if(jobProgress != null)
            {
                getCounts(combineProcessList(jobProgress));
                setJobProgressView();
            }
            else
            {
                setJobRequestView();
            }
            setCleanerView();

            //update all request and job progress
            OwnerFragment_Dashboard.updateRequest();
        }
    }

    /**
     * Scans the fresh CleanerRequest objects for a status of ACCEPTED, taking the status through
     * its string form with Integer.valueOf. Example: statuses 1, 3 and 2 give the cleanername of
     * the second object. If several are accepted, the last one wins.
     */
    private void replaceSingletonJobRequestsItem(List CleanerRequest,String JobRequestId){
        String assignTo="";
        //check if a cleaner accepts the request
        for(int j=0;j<CleanerRequest.size();j++){
            if(Integer.valueOf(((ParseObject) CleanerRequest.get(j)).get("status").toString()) == ACCEPTED){
                assignTo = ((ParseObject) CleanerRequest.get(j)).get("cleanername").toString();
            }
        }
        //search items in the request index and replace the items
        for (int i=0;i<SingletonCache_Owner.getRequestList().size();i++)
        {
            // String.matches treats JobRequestId as a regular expression that must match the whole
            // cached id. Every matching cache entry gets the new list.
            if(SingletonCache_Owner.getRequestList().get(i).getJobRequestId().matches(JobRequestId))
            {
                SingletonCache_Owner.getRequestList().get(i).setCleanerRequestList(CleanerRequest);
                if(assignTo.length()>0) {
                    SingletonCache_Owner.getRequestList().get(i).setAssignedTo(assignTo);
                }
            }
        }

        // The status becomes "Accepted" or "Unknown". "Unknown" falls through to the pending count
        // in setCardTitle, which rewrites it to "Pending" or "Declined".
        if(assignTo.length()>0){
            jobRequest.setAssignedTo(assignTo);
            jobRequest.setJobRequestStatus("Accepted");
        }
        else{
            jobRequest.setJobRequestStatus("Unknown");
        }

        // Re-read so that setCardTitle and setCleanerView in doneRefresh work on the list now held
        // by jobRequest.
        cleanerRequests = jobRequest.getCleanerRequestList();
        SingletonOwner_CurrentDashboard.setJobRequest(jobRequest);
    }

    /**
     * With a current progress object, the cache entry with the same JobRequestId is replaced in
     * place and becomes the current one; if no entry matches, jobProgress stays unchanged. Without
     * one, a new object is appended to the cache and becomes current. The scheduled start and end
     * dates come from jobRequest, not from the Parse record.
     */
    private void addReplaceSingletonJobProgressItem(ParseObject JobProgress){
        if (jobProgress != null){
            OwnerObject_JobProgress jobProgressfinalized = null;
            for (OwnerObject_JobProgress index : SingletonCache_Owner.getProgressList()) {
                if (index.getJobRequestId().matches(JobProgress.get("JobRequestId").toString())) {
                    jobProgressfinalized = new OwnerObject_JobProgress(
                            JobProgress.getObjectId(),
                            JobProgress.getString("JobId"),
                            JobProgress.getString("JobRequestId"),
                            JobProgress.getList("Access"),
                            JobProgress.getList("Preparation"),
                            JobProgress.getList("Cleaning"),
                            JobProgress.getList("Finish"),
                            JobProgress.getDate("FinishTime"),
                            JobProgress.getDate("StartTime"),
                            JobProgress.getInt("IncompleteTasksCount"),
                            JobProgress.getBoolean("IsJobDone"),
                            JobProgress.getBoolean("IsJobStarted"),
                            jobRequest.getStartDate(),
                            jobRequest.getEndDate());
                    // Writes at the matched element's position, so list order is kept. The break
                    // stops at the first match.
                    SingletonCache_Owner.getProgressList().set(SingletonCache_Owner.getProgressList().indexOf(index), jobProgressfinalized);
                    break;
                }
            }
            if (jobProgressfinalized != null) {
                jobProgress = jobProgressfinalized;
                SingletonOwner_CurrentDashboard.setJobProgress(jobProgress);
            }
        }
        else{
            // The cache and the current-dashboard singleton receive two separate objects built
            // from the same Parse record.
            SingletonCache_Owner.getProgressList().add(
                    new OwnerObject_JobProgress(
                            JobProgress.getObjectId(),
                            JobProgress.getString("JobId"),
                            JobProgress.getString("JobRequestId"),
                            JobProgress.getList("Access"),
                            JobProgress.getList("Preparation"),
                            JobProgress.getList("Cleaning"),
                            JobProgress.getList("Finish"),
                            JobProgress.getDate("FinishTime"),
                            JobProgress.getDate("StartTime"),
                            JobProgress.getInt("IncompleteTasksCount"),
                            JobProgress.getBoolean("IsJobDone"),
                            JobProgress.getBoolean("IsJobStarted"),
                            jobRequest.getStartDate(),
                            jobRequest.getEndDate()));

                    jobProgress = new OwnerObject_JobProgress(
                            JobProgress.getObjectId(),
                            JobProgress.getString("JobId"),
                            JobProgress.getString("JobRequestId"),
                            JobProgress.getList("Access"),
                            JobProgress.getList("Preparation"),
                            JobProgress.getList("Cleaning"),
                            JobProgress.getList("Finish"),
                            JobProgress.getDate("FinishTime"),
                            JobProgress.getDate("StartTime"),
                            JobProgress.getInt("IncompleteTasksCount"),
                            JobProgress.getBoolean("IsJobDone"),
                            JobProgress.getBoolean("IsJobStarted"),
                            jobRequest.getStartDate(),
                            jobRequest.getEndDate());
                SingletonOwner_CurrentDashboard.setJobProgress(jobProgress);
            }
        }

    private void dismissSwipteContainer() {
        Log.d("OwnerFragment_Dashboard","dismissSwipteContainer");
        swipeContainer.setRefreshing(false);
    }

    /**
     * Builds the two address lines from the property map using the keys street plus apt and city
     * plus state plus zip, and formats the scheduled start date.
     */
    private void setGeneralView(){
        txtJobTitle.setText(jobRequest.getJobTitle());
        txtStreet.setText(GetAddressByHashmap.getAddress(jobRequest.getPropertyAddress(),
                GetAddressByHashmap.assembleStringItems("street","apt")));
        txtCity.setText(GetAddressByHashmap.getAddress(jobRequest.getPropertyAddress(),
                GetAddressByHashmap.assembleStringItems("city","state","zip")));
        txtDate.setText(DATE.format(jobRequest.getStartDate()));
    }

    /**
     * With progress, the more icon is hidden, so a started job can't be cancelled here. A started
     * job that is done, or that started more than two days ago, shows History and turns off swipe
     * refresh. Example: started three days ago gives History; started one day ago and not done
     * gives In progress. A record whose job has not started matches neither branch and leaves the
     * titles as they were.
     */
    private void setCardTitle(){
        if(jobProgress != null) {
            imgMore.setVisibility(View.GONE);
            if(jobProgress.isJobDone()&&jobProgress.isJobStarted()||jobProgress.getStartTime().before(new Date(System.currentTimeMillis()-2*DAY_IN_MS))&&jobProgress.isJobStarted())
            {
                txtCardTitle.setText(getResources().getString(R.string.History));
                txtProgressTitle.setText(getResources().getString(R.string.progress));
                swipeContainer.setEnabled(false);
            } else if(jobProgress.isJobStarted()&&jobProgress.getStartTime().after(new Date(System.currentTimeMillis()-2*DAY_IN_MS))&&jobProgress.isJobStarted()) {
                txtCardTitle.setText(getResources().getString(R.string.in_progress));
                txtProgressTitle.setText(getResources().getString(R.string.in_progress));
            }
        }
        else
        {
            if(jobRequest.getJobRequestStatus().equals("Accepted")){
                txtCardTitle.setText(getResources().getString(R.string.Accepted));
            }
            else if(jobRequest.getJobRequestStatus().equals("Cancelled")){
                txtCardTitle.setText(getResources().getString(R.string.Cancelled));
            }
            else
            {
                // Counts unviewed and viewed requests as pending. Example: statuses 1, 2 and 4
                // give one pending, so the title is Pending; statuses 2 and 5 give zero, so it is
                // Declined. The result is written back into jobRequest's status.
                int numberOfPending = 0;
                for(OwnerObject_CleanerRequests index: cleanerRequests)
                {
                    if(index.getCleanerRequestStatus()==REQUEST_UNVIEWED || index.getCleanerRequestStatus()==REQUEST_VIEWED)
                        numberOfPending++;
                }
                if(numberOfPending>0)
                {
                    txtCardTitle.setText(getResources().getString(R.string.Pending));
                    jobRequest.setJobRequestStatus("Pending");
                }
                else
                {
                    txtCardTitle.setText(getResources().getString(R.string.Declined));
                    jobRequest.setJobRequestStatus("Declined");
                }
            }
        }
    }

    private void setJobProgressView(){
        // The scheduled range always comes from the request. The actual range starts as "start -
        // ", and the finish is appended only when the job is done and has a finish time. Example:
        // "9:05 AM - " becomes "9:05 AM - 11:40 AM".
        txtScheduledTime.setText(TIME.format(jobRequest.getStartDate())+ " - " + TIME.format(jobRequest.getEndDate()));
        txtSchedule.setVisibility(View.VISIBLE);
        txtActualTime.setVisibility(View.VISIBLE);
        txtActual.setVisibility(View.VISIBLE);
        txtActualTime.setText(TIME.format(jobProgress.getStartTime())+ " - ");
        if(jobProgress.isJobDone()&&jobProgress.getFinishTime()!=null)
        {
            txtActualTime.setText(txtActualTime.getText()+TIME.format(jobProgress.getFinishTime()));
        }
        // Both row builders read jobProgress and the counts from getCounts.
        setupllProgressFurtherInfo();
        setupllProgressBar();
    }

    /**
     * Hides the progress bars and the actual-time rows, keeping only the scheduled range.
     */
    private void setJobRequestView() {
        rlProgressBarContainer.setVisibility(View.GONE);
        txtScheduledTime.setText(TIME.format(jobRequest.getStartDate())+ " - " + TIME.format(jobRequest.getEndDate()));
        txtSchedule.setVisibility(View.GONE);
        txtActualTime.setVisibility(View.GONE);
        txtActual.setVisibility(View.GONE);
    }

    /**
     * Splits cleanerRequests into the accepted request, shown in its own row, and all the others,
     * listed below. The accepted cleaner is looked up by id and its name is read straight from the
     * result, so that cleaner must be in the contacts cache. A photo with the COUNTERCLOCKWISE
     * rotation is turned 90 degrees.
     */
    private void setCleanerView(){
        nonAcceptedCleanerRequests = new ArrayList<>();
        boolean jobAccepted = false;
        for(OwnerObject_CleanerRequests index: cleanerRequests)
        {
            if(index.getCleanerRequestStatus()==ACCEPTED)
            {
                rlAcceptedCleaner.setVisibility(View.VISIBLE);
                rlAcceptedCleaner.setOnClickListener(viewAcceptedCleaner);
                OwnerObject_Contacts acceptedCleaner = FindObjectByObjectId.findCleanerByCleanerId(index.getCleanerId());
                txtAcceptedCleanerName.setText(acceptedCleaner.getCleanerFirstname()+" "+acceptedCleaner.getCleanerLastname());
                if (acceptedCleaner.getCleanerImageURL() != null && acceptedCleaner.getCleanerImageURL().length()>0) {
                    if(acceptedCleaner.getCleanerImageRotation() == COUNTERCLOCKWISE)
                    {
                        Picasso.with(getActivity()).load(acceptedCleaner.getCleanerImageURL()).rotate(90).fit().centerCrop().into(imgAcceptedCleanerPhoto);
                    }
                    else
                        Picasso.with(getActivity()).load(acceptedCleaner.getCleanerImageURL()).fit().centerCrop().into(imgAcceptedCleanerPhoto);
                }
                acceptedRequest = index;
                jobAccepted = true;
            }
            else
            {
                nonAcceptedCleanerRequests.add(index);
            }
        }
        // With no accepted request, the accepted row is hidden, which also clears it after a
        // refresh removes an acceptance.
        if(!jobAccepted)
        {
            rlAcceptedCleaner.setVisibility(View.GONE);
        }
        setCleanerListviewAdapter();
    }

    /**
     * Reads the request from the row's tag, set in setCleanerListviewAdapter. ft.add lays the
     * detail over this fragment, and the back stack entry lets Back remove it again.
     */
    private View.OnClickListener viewNonAcceptedCleaner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right,R.anim.slide_out_to_left,R.anim.slide_in_from_left,R.anim.slide_out_to_right);
            OwnerFragment_Request_RequestDetail_Response reuqestDetailResponseFragment =OwnerFragment_Request_RequestDetail_Response.newInstance((OwnerObject_CleanerRequests)v.getTag());
            ft.add(R.id.contentDashboard, reuqestDetailResponseFragment, "reuqestDetailResponseFragment");
            ft.addToBackStack("ProgressReport_CleanerRequestDetail");
            ft.commit();
        }
    };

    /**
     * Opens the same detail fragment for acceptedRequest, which setCleanerView set when it showed
     * the accepted row.
     */
    private View.OnClickListener viewAcceptedCleaner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right,R.anim.slide_out_to_left,R.anim.slide_in_from_left,R.anim.slide_out_to_right);
            OwnerFragment_Request_RequestDetail_Response reuqestDetailResponseFragment =OwnerFragment_Request_RequestDetail_Response.newInstance(acceptedRequest);
            ft.add(R.id.contentDashboard, reuqestDetailResponseFragment, "reuqestDetailResponseFragment");
            ft.addToBackStack("ProgressReport_CleanerRequestDetail");
            ft.commit();
        }
    };

    /**
     * Rebuilds one row per non-accepted request. llProgressBar is passed to inflate only for
     * layout parameters, since attachToRoot is false, and each row is then added to
     * llCleanerContainer.
     */
    private void setCleanerListviewAdapter(){
        llCleanerContainer.removeAllViews();
        for(OwnerObject_CleanerRequests index: nonAcceptedCleanerRequests) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_requests_requestdetail_cleanerlistview, llProgressBar, false);

            TextView txtCleanerName = (TextView) view.findViewById(R.id.txtOwner_Request_RequestDetails_Listview_CleanerName);
            TextView txtStatus = (TextView) view.findViewById(R.id.txtOwner_Request_RequestDetails_Listview_Status);
            ImageView imgCleanerPhoto = (ImageView) view.findViewById(R.id.imgOwner_Request_RequestDetails_Listview_CleanerPhoto);
            ImageView imgExtraInfo = (ImageView) view.findViewById(R.id.imgOwner_Request_RequestDetails_Listview_ExtraInfo);
            //Set content
            for(OwnerObject_Contacts contact: SingletonCache_Owner.getContactList()) {
                // Finds the contact by cleaner id, again through regex matches. If no contact
                // matches, the row keeps the layout's default name and photo.
                if (index.getCleanerId().matches(contact.getCleanerId())) {
                    txtCleanerName.setText(contact.getCleanerFirstname() + " " + contact.getCleanerLastname());
                    if (contact.getCleanerImageURL() != null && contact.getCleanerImageURL().length() > 0) {
                        if (contact.getCleanerImageRotation() == COUNTERCLOCKWISE) {
                            Picasso.with(getActivity()).load(contact.getCleanerImageURL()).rotate(90).fit().centerCrop().into(imgCleanerPhoto);
                        } else
                            Picasso.with(getActivity()).load(contact.getCleanerImageURL()).fit().centerCrop().into(imgCleanerPhoto);
                    }
                    break;
                }
            }
            //set status
            if(index.getCleanerRequestStatus()==REQUEST_UNVIEWED)
            {
                txtStatus.setText(getActivity().getResources().getString(R.string.pending));
            }
            else{
                txtStatus.setText(Parse_Status.CleanerStatus(index.getCleanerRequestStatus()));
            }
            txtStatus.setTypeface(OwnerMain.fontRegular);

            view.setTag(index);
            view.setOnClickListener(viewNonAcceptedCleaner);
            llCleanerContainer.addView(view);
        }
    }

    /**
     * Builds four bars in the order Access, Preparation, Cleaning, Finish, each counting its
     * frames marked done.
     */
    private void setupllProgressBar(){
        rlProgressBarContainer.setVisibility(View.VISIBLE);
        llProgressBar.removeAllViews();
        for (int i = 0; i < 4; i++) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_inprogress_progressbar_sublayout, llProgressBar, false);

            TextView txtProgressBarTitle = (TextView) view.findViewById(R.id.txtOwner_Dashboard_InProgress_ProgressBar_SubLayout_Title);
            TextView txtProgressBarScore = (TextView) view.findViewById(R.id.txtOwner_Dashboard_InProgress_ProgressBar_SubLayout_Score);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pgbOwner_Dashboard_InProgress_ProgressBar_SubLayout_PropressBar);

            int totalFrame=0;
            int totalFrameDone=0;

            switch (i) {
                case 0:
                    txtProgressBarTitle.setText(getActivity().getResources().getString(R.string.Access));
                    totalFrame = jobProgress.getAccessList().size();
                    for(CleanerObject_CleaningFrame index : jobProgress.getAccessList())
                    {
                        if(index.isDone())
                            totalFrameDone++;
                    }
                    break;
                case 1:
                    txtProgressBarTitle.setText(getActivity().getResources().getString(R.string.Preparation));
                    totalFrame = jobProgress.getPreparationList().size();
                    for(CleanerObject_CleaningFrame index : jobProgress.getPreparationList())
                    {
                        if(index.isDone())
                            totalFrameDone++;
                    }
                    break;
                case 2:
                    txtProgressBarTitle.setText(getActivity().getResources().getString(R.string.Cleaning));
                    totalFrame = jobProgress.getCleaningList().size();
                    for(CleanerObject_CleaningFrame index : jobProgress.getCleaningList())
                    {
                        if(index.isDone())
                            totalFrameDone++;
                    }
                    break;
                case 3:
                    txtProgressBarTitle.setText(getActivity().getResources().getString(R.string.Finish));
                    totalFrame = jobProgress.getFinishList().size();
                    for(CleanerObject_CleaningFrame index : jobProgress.getFinishList())
                    {
                        if(index.isDone())
                            totalFrameDone++;
                    }
                    break;
            }

            // The percentage uses integer division. Example: 3 of 8 done gives 300/8 = 37. An
            // empty phase shows "0 of 0" with a full bar.
            if(totalFrame==0&&totalFrameDone==0)
                progressBar.setProgress(PROGRESS_BAR_MAXVALUE);
            else if(totalFrame!=0)
                progressBar.setProgress(totalFrameDone*100/totalFrame);
            else
                progressBar.setProgress(0);

            txtProgressBarScore.setText(String.valueOf(totalFrameDone)+" of "+ String.valueOf(totalFrame));

            llProgressBar.addView(view);
            llProgressBar.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Builds three rows for verification pictures, reported problems and incomplete tasks. Each
     * tag holds the localized title that showIndividualItem matches on. A row with a zero count is
     * disabled, and a disabled row does not fire its click listener.
     */
    private void setupllProgressFurtherInfo(){
        llProgressFurtherInfo.removeAllViews();
        View view = new View(getActivity());
        for(int i = 0; i < 3; i++) {
            switch (i){
                case 0:
                    view = setProgressFurtherInfoSublayout(
                            getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_inprogress_sublayout, llProgressFurtherInfo, false)
                            , getResources().getString(R.string.verification_pictures),
                            R.drawable.ic_cell_verification,
                            verificationPictureCount);
                    view.setTag(getResources().getString(R.string.verification_pictures));
                    if(verificationPictureCount == 0)
                    {
                        view.setEnabled(false);
                    }
                    break;
                case 1:
                    view = setProgressFurtherInfoSublayout(
                            getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_inprogress_sublayout, llProgressFurtherInfo, false)
                            , getResources().getString(R.string.problems_reported),
                            R.drawable.ic_cell_problems,
                            reportProblemCount);
                    view.setTag(getResources().getString(R.string.problems_reported));
                    if(reportProblemCount == 0)
                    {
                        view.setEnabled(false);
                    }
                    break;
                case 2:
                    view = setProgressFurtherInfoSublayout(
                            getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_inprogress_sublayout, llProgressFurtherInfo, false)
                            , getResources().getString(R.string.incomplete_tasks),
                            R.drawable.ic_cell_incomplete,
                            incompleteTaskCount);
                    view.setTag(getResources().getString(R.string.incomplete_tasks));
                    if(incompleteTaskCount == 0)
                    {
                        view.setEnabled(false);
                    }
                    break;
            }
            view.setOnClickListener(showIndividualItem);
            llProgressFurtherInfo.addView(view);
        }
    }

    /**
     * Fills one info row with its title, icon and count. A count of 0 hides both the arrow and the
     * number; a count of -1 keeps the number's space but makes it invisible.
     */
    private View setProgressFurtherInfoSublayout(View view,String processTitle,int processImage,int numberOfNotification)
    {
        Log.d("OwnerFragment_Dashboard_IndividualProgress", "setNewSublayout");
        TextView txtProcessTitle = (TextView) view.findViewById(R.id.txtOwner_Dashboard_InProgress_Sublayout_Title);
        txtProcessTitle.setText(processTitle);
        TextView txtNumberOfNotification = (TextView) view.findViewById(R.id.txtOwner_Dashboard_InProgress_Sublayout_Number);
        txtNumberOfNotification.setText(String.valueOf(numberOfNotification));
        ImageView imgProcessImage = (ImageView) view.findViewById(R.id.imgOwner_Dashboard_InProgress_Sublayout_Icon);
        imgProcessImage.setImageResource(processImage);
        ImageView imgMoreArrow = (ImageView) view.findViewById(R.id.imgOwner_Dashboard_InProgress_Sublayout_GreyArrow);
        if(numberOfNotification==0){
            imgMoreArrow.setVisibility(View.GONE);//If the notification is 0, remove the more icon.
            txtNumberOfNotification.setVisibility(View.GONE);
        }
        if(numberOfNotification==-1){
            txtNumberOfNotification.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Resets and recomputes the three counts over all frames. Example: a frame with a verification
     * URL, a problem map whose "string" entry is non-empty, and two of three pins done adds 1
     * picture, 1 problem and 1 incomplete task. A frame that needs verification but has no image
     * URL adds one more incomplete task.
     */
    private void getCounts(List<CleanerObject_CleaningFrame> ProcessList){
        verificationPictureCount=0;
        reportProblemCount=0;
        incompleteTaskCount=0;
        for(CleanerObject_CleaningFrame processList: ProcessList)
        {
            //To get verificationimage count
            if(processList.getVerificationImageURL() != null){
                verificationPictureCount++;
            }

            //To get report problem count
            if(processList.getReportProblems() != null)
            {
                if(processList.getReportProblems().get("string")!= null)
                {
                    if(processList.getReportProblems().get("string").toString().length()!= 0)
                    {
                        reportProblemCount++;
                    }
                }
            }

            //To get incomplete tasks count
            for(CleanerObject_CleaningPin Pin:processList.getPins()){
                if(Pin.isDone() == false)
                {
                    incompleteTaskCount++;
                }
            }
            if(processList.isVerificationNeeded() == true && processList.getVerificationImageURL() == null)
            {
                incompleteTaskCount++;
            }
        }
    }

    /**
     * Copies the four phase lists into a new list in phase order, so the lists held by JobProgress
     * are not changed.
     */
    private List<CleanerObject_CleaningFrame> combineProcessList(OwnerObject_JobProgress JobProgress){
        List<CleanerObject_CleaningFrame> processList = new ArrayList<>();
        processList.addAll(JobProgress.getAccessList());
        processList.addAll(JobProgress.getPreparationList());
        processList.addAll(JobProgress.getCleaningList());
        processList.addAll(JobProgress.getFinishList());
        return processList;
    }

    //dialog to cancel the job
    private void cancelJobDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialoglayout = inflater.inflate(R.layout.ownerfragment_dialog_changephoto, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);

        Button btnDelete = (Button) dialoglayout.findViewById(R.id.btnCamera);
        Button btnCancel = (Button) dialoglayout.findViewById(R.id.btnGallery);

        btnCancel.setTypeface(OwnerMain.fontRegular);
        btnDelete.setTypeface(OwnerMain.fontRegular);
        btnDelete.setText(getActivity().getResources().getString(R.string.cancel_job));
        btnCancel.setText(getActivity().getResources().getString(R.string.Cancel));

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandardDialogHandler.setDialog("Host Cancel Job",getResources().getString(R.string.warning),getResources().getString(R.string.are_you_sure_you_want_to_cancel_this_request),getResources().getString(R.string.Okay),getResources().getString(R.string.Cancel),OwnerFragment_Dashboard_IndividualProgress.this);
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

    private View.OnClickListener cancelJob = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelJobDialog();
        }
    };

    /**
     * Only the positive flag is checked, so a positive answer from any dialog sent to this
     * listener starts the cancel.
     */
    @Override
    public void done(String type, boolean isPositive) {
        if(isPositive) {
            ParseCancelJob();
        }
    }

    /**
     * Shows a blocking spinner, then asks the cancelJobRequest cloud function to cancel this
     * request id. Every callback outcome dismisses the spinner at the end.
     */
    private void ParseCancelJob(){
        if(CheckNetwork.CheckInternet(getActivity())) {
            initProgressDialog();

            HashMap<String, Object> responseParams = new HashMap<>();
            responseParams.put("jobRequestId", jobRequest.getJobRequestId());

            ParseCloud.callFunctionInBackground("cancelJobRequest", responseParams, new FunctionCallback<Object>() {
                public void done(Object ratings, ParseException e) {
                    if (e == null) {
                        // The activity must implement RequestCancelListener. If the cast or the
                        // call throws, the exception is logged through AppTryCatchCallBack and the
                        // fragment still goes back.
                        try {
                            ((RequestCancelListener) getActivity()).requestCancelled(jobRequest);
                        } catch (Exception e1) {
                            AppTryCatchCallBack.parseCallBack("OwnerFragment_Dashboard_IndividualProcess", "ParseCancelJob",e1.toString());
                        }
                        backToPreviousFragment();
                    }
                    else if(e.toString().contains("Connection timed out")){
                        SessionTimeOutDialog.setDialog(getActivity());
                    }
                    else if(e.toString().contains("A job that is in progress cannot be cancelled"))
                    {
                        Toast.makeText(getActivity(), "Sorry! the cleaner has started the job", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.sorry_something_went_wrong_please_try_again_later),Toast.LENGTH_LONG).show();
                    }
                    dismissProgressDialog();
                }
            });
        }
        else
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes a click by the row's tag text. Problems and verification rows open the shared detail
     * fragment, with the boolean true only for verification. A Contacts tag opens the assigned
     * cleaner's contact detail, and incomplete tasks opens a full-screen activity.
     */
    private View.OnClickListener showIndividualItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag().toString().matches(getResources().getString(R.string.problems_reported)) || v.getTag().toString().matches(getResources().getString(R.string.verification_pictures)))
            {
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_from_right,R.anim.slide_out_to_left,R.anim.slide_in_from_left,R.anim.slide_out_to_right);
                OwnerFragment_Dashboard_VerificationAndProblemsReported verificationReportProplemFragment = OwnerFragment_Dashboard_VerificationAndProblemsReported.newInstance(
                        jobProgress.getJobProgressId(),jobRequest.getJobRequestId(),v.getTag().toString().equals(getResources().getString(R.string.verification_pictures)));
                ft.add(R.id.contentDashboard, verificationReportProplemFragment, "verificationReportProplemFragment");
                ft.addToBackStack("ProgressReport_VerificationReportProblem");
                ft.commit();
            }
            if(v.getTag().toString().matches(getResources().getString(R.string.Contacts)))
            {
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_from_right,R.anim.slide_out_to_left,R.anim.slide_in_from_left,R.anim.slide_out_to_right);
                OwnerFragment_Contacts_ContactDetail contactDetailFragment = OwnerFragment_Contacts_ContactDetail.newInstance(FindObjectByObjectId.findCleanerByCleanerId(jobRequest.getAssignedTo()),false);
                ft.add(R.id.contentDashboard, contactDetailFragment, "contactDetailFragment");
                ft.addToBackStack("ProgressReport_ContactDetail");
                ft.commit();
            }
            if(v.getTag().toString().matches(getResources().getString(R.string.incomplete_tasks))) {
                Intent IncompleteTasks = new Intent(getActivity(), Owner_Incomplete_FullScreen.class);
                startActivity(IncompleteTasks);
            }
        }
    };

    private View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backToPreviousFragment();
        }
    };


    /**
     * Parse operation
     */
    ParseQuery<ParseObject> queryCleanerRequest;
    ParseQuery<ParseObject> queryJobProgress;

    /**
     * Blocks interaction until dismissProgressDialog runs: neither the back key nor an outside
     * touch closes it.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false); // disable dismiss by the back key
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * progressDialog must have been created by initProgressDialog first.
     */
    private void dismissProgressDialog() {
        Log.d("OwnerFragment_Dashboard_IndividualProgress", "dismissProgressDialog");
        progressDialog.dismiss();
    }


    /**
     * Back to previous fragment
     */
    private void backToPreviousFragment(){
        cancelQuery();
        dismissSwipteContainer();
        getActivity().onBackPressed();
    }

    private void cancelQuery() {
        if (queryCleanerRequest != null) {
            queryCleanerRequest.cancel();
        }
        if (queryJobProgress != null) {
            queryJobProgress.cancel();
        }
    }
}
