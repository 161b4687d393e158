/*
 * Runs the property owner's main screen: five bottom tabs, each showing one fragment in its own
 * content frame, with the bar's views, fragments and fonts kept in static fields so fragments and
 * static helpers can reach them. onCreate sends the user to login when no cached user info exists;
 * otherwise it builds the views, registers itself with the Parse loaders, opens the Property tab
 * and starts loading. Loader completions find tab fragments by their tags and tell them to
 * refresh. Change callbacks from fragments rewrite the lists held in SingletonCache_Owner first
 * and then refresh the matching fragment. Back presses are routed by the name of the top
 * back-stack entry.
 */
package com.obrilix.properly.MainActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.Misc.AppRestartingCallBack;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.OwnerFragment.OwnerFragment_Contacts;
import com.obrilix.properly.OwnerFragment.OwnerFragment_Dashboard;
import com.obrilix.properly.OwnerFragment.OwnerFragment_Job;
import com.obrilix.properly.OwnerFragment.OwnerFragment_Job_AssignJob;
import com.obrilix.properly.OwnerFragment.OwnerFragment_Job_JobDetail_IndividualProcess;
import com.obrilix.properly.OwnerFragment.OwnerFragment_Property;
import com.obrilix.properly.OwnerFragment.OwnerFragment_Property_NewEditProperty;
import com.obrilix.properly.OwnerFragmentListeners.AddNewContactListener;
import com.obrilix.properly.OwnerFragmentListeners.JobAssign_AddContactListener;
import com.obrilix.properly.OwnerFragmentListeners.JobChangeListener;
import com.obrilix.properly.OwnerFragmentListeners.NewRequestListener;
import com.obrilix.properly.OwnerFragmentListeners.ProcessChangeListener;
import com.obrilix.properly.OwnerFragmentListeners.PropertyChangeListener;
import com.obrilix.properly.OwnerFragmentListeners.RequestCancelListener;
import com.obrilix.properly.OwnerListeners.ParseLoadingListener_OwnerContact;
import com.obrilix.properly.OwnerListeners.ParseLoadingListener_OwnerJob;
import com.obrilix.properly.OwnerListeners.ParseLoadingListener_OwnerProperty;
import com.obrilix.properly.OwnerListeners.ParseLoadingListener_OwnerRequest;
import com.obrilix.properly.OwnerListeners.ParseLoadingListener_OwnerjobProgress;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.ParseMethods.ParseLoading_HostContact;
import com.obrilix.properly.ParseMethods.ParseLoading_HostJob;
import com.obrilix.properly.ParseMethods.ParseLoading_HostProperty;
import com.obrilix.properly.ParseMethods.ParseLoading_HostRequest;
import com.obrilix.properly.ParseMethods.ParseLoading_HostjobProgress;
import com.obrilix.properly.R;
import com.obrilix.properly.SharedFragment.SharedFragment_Profile;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.ParseCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerMain extends FragmentActivity implements View.OnClickListener, JobChangeListener, PropertyChangeListener, JobAssign_AddContactListener,
        RequestCancelListener, AddNewContactListener, ProcessChangeListener, NewRequestListener, ParseLoadingListener_OwnerProperty,
        ParseLoadingListener_OwnerJob, ParseLoadingListener_OwnerContact, ParseLoadingListener_OwnerRequest, ParseLoadingListener_OwnerjobProgress {

    // FragmentManager
    private static FragmentManager fragmentManager;
    /**
     * Tab fragments stay null until their tab is first selected; resetFragments nulls them on
     * every onCreate so selectTab builds new ones for this activity's fragment manager.
     */
    private static OwnerFragment_Property fragmentProperty;
    /**
     * Public so other classes can reach the jobs fragment directly; it is also registered under
     * the tag "Job".
     */
    public static OwnerFragment_Job fragmentJobs;
    // The running OwnerMain, which the frame editor reports its saves to.
    public static OwnerMain instance;
    private static OwnerFragment_Dashboard fragmentDashboard;
    private static SharedFragment_Profile fragmentProfile;
    /**
     * The Requests tab hosts the contacts fragment, tagged "Contacts", which ContactLoadingDone
     * looks up.
     */
    private static OwnerFragment_Contacts fragmentRequests;

    // Tab index
    private static final int TAB_JOBS = 1;
    /**
     * The five indices are only switch keys for setTabSelection and selectTab; index 0 (Property)
     * is the tab opened by initVar.
     */
    private static final int TAB_REQUESTS = 3;
    private static final int TAB_PROFILE = 4;
    private static final int TAB_PROPERTY = 0;
    private static final int TAB_DASHBOARD = 2;

    /**
     * Read once in onBackPressed when the top entry is "NewEditJob_JobDetail", then reset to "". A
     * tab tag such as "Job" clears the whole back stack; any other value pops back to the entry
     * with that name.
     */
    public static String designatedPopBack;

    // Tab View
    private static LinearLayout llBottomTab;
    /**
     * Clickable tab areas; onClick maps their ids to tab indices, and showTab resets their
     * backgrounds to white.
     */
    private static View viewJobs;
    private static View viewRequests;
    private static View viewProfile;
    private static View viewProperty;
    private static View viewDashboard;
    /**
     * Tab icons, swapped between active and inactive drawables by selectTab and clearSelection.
     */
    private static ImageView imgJobs;
    private static ImageView imgRequests;
    private static ImageView imgProfile;
    private static ImageView imgProperty;
    private static ImageView imgDashboard;
    /**
     * Tab labels, turned orange when selected and set to the not-selected colour otherwise.
     */
    private static TextView txtJobs;
    private static TextView txtRequests;
    private static TextView txtProfile;
    private static TextView txtProperty;
    private static TextView txtDashboard;

    // Content
    private static FrameLayout frameJob;
    /**
     * One content frame per tab; selectTab brings the chosen frame to the front, so its fragment
     * sits above the others.
     */
    private static FrameLayout frameRequest;
    private static FrameLayout frameProfile;
    private static FrameLayout frameDashboard;
    private static FrameLayout frameProperty;


    // Font
    public static Typeface fontMedium;
    /**
     * Public static so other screens can reuse the typefaces loaded in initFonts; they stay null
     * until an OwnerMain has been created with user info.
     */
    public static Typeface fontRegular;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("OwnerMain", "onCreate");

        // The locale is applied before super.onCreate and before any layout is inflated or string
        // is read.
        mLocale.setLocale(this);

        // Without cached user info this screen cannot run, so it reports the last fragment name
        // and hands over to login instead of building the UI.
        if (SingletonCache_UserInfo.getReference() == null) {     
        	 // SingletonCache_UserInfo data is null

            // Restart and track app
            super.onCreate(null);
            resetFragments();

            SharedPreferences preferences = getSharedPreferences("lastFragment", MODE_PRIVATE);
            // "N/A" is what gets reported when no fragment name was ever stored.
            String restoredText = preferences.getString("fragmentName", "N/A");

            AppRestartingCallBack.parseCallBack(restoredText);

            Intent LoginActivity = new Intent(this, LoginMain.class);
            startActivity(LoginActivity);
            // Finishing removes this activity, so back from login does not return to an empty
            // owner screen.
            finish();//kill Owner mainactivity
        }
        
        else {
        	// SingletonCache_UserInfo data is not empty

            super.onCreate(null);
            instance = this;
            // requestWindowFeature must come before setContentView; Android throws if a window
            // feature is requested after content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.mainactivity_ownermain);

            // Order matters: views must be found before fonts are set and listeners attached, and
            // initVar's tab selection uses those views. Loader listeners are registered before
            // loadParseData, so no completion arrives before this activity is listening.
            resetFragments();
            initViews();
            initFonts();
            setFonts();
            initListeners();
            initVar();
            parseTrackActivity();
            loadParseData();  
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mLocale.setLocale(this);

        Log.d("OwnerMain", "onResume");
        // Static helpers such as showTab and selectTab take their colours from App.getContext(),
        // so the context is set again each time this screen resumes.
        App.setContext(this);
    }

    @Override
    protected void onPause() {
        Log.d("OwnerMain", "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("OwnerMain", "onDestroy");
        super.onDestroy();
    }

    /**
     * Starts the "trackActivity" cloud function in the background with no parameters and no
     * callback, so its result and any failure are ignored.
     */
    public static void parseTrackActivity() {
        // Invoke cloud function
        final Map<String, Object> params = new HashMap<String, Object>();
        ParseCloud.callFunctionInBackground("trackActivity", params);
    }

    /**
     * Clears the cache's retrieved flags before starting the property, job, contact and request
     * queries; the loaders report back through the *LoadingDone callbacks. Without a connection it
     * only shows a toast and leaves the flags and lists untouched.
     */
    private void loadParseData() {
        if(CheckNetwork.CheckInternet(this)) {
            SingletonCache_Owner.setProgressRetrieved(false);
            SingletonCache_Owner.setPropertyRetrieved(false);
            SingletonCache_Owner.setRequestRetrieved(false);
            SingletonCache_Owner.setContactRetrieved(false);
            SingletonCache_Owner.setJobRetrieved(false);

            ParseLoading_HostProperty.parseGetOwnerProperty();
            ParseLoading_HostJob.parseGetOwnerJobs(false);
            ParseLoading_HostContact.parseGetOwnerContacts();
            ParseLoading_HostRequest.parseGetOwnerRequest();
        } else {
            Toast.makeText(this, getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Nulls all five tab fragments so the next selectTab creates each one anew.
     */
    private void resetFragments() {
        fragmentProperty = null;
        fragmentJobs = null;
        fragmentDashboard = null;
        fragmentProfile = null;
        fragmentRequests = null;
    }
    /**
     * Caches every bottom bar view and content frame in the static fields; hideTab, showTab,
     * selectTab and clearSelection all fail with null views until this has run.
     */
    private void initViews() {
        Log.d("OwnerMain", "initViews");
        // Bottom Buttons
        llBottomTab = (LinearLayout) findViewById(R.id.lny_tab);
        viewJobs = findViewById(R.id.jobs_layout);
        viewRequests = findViewById(R.id.requests_layout);
        viewProfile = findViewById(R.id.profile_layout);
        viewProperty = findViewById(R.id.property_layout);
        viewDashboard = findViewById(R.id.dashboard_layout);

        // ImageViews
        imgJobs = (ImageView) findViewById(R.id.jobs_image);
        imgRequests = (ImageView) findViewById(R.id.requests_image);
        imgProfile = (ImageView) findViewById(R.id.profile_image);
        imgProperty = (ImageView) findViewById(R.id.property_image);
        imgDashboard = (ImageView) findViewById(R.id.dashboard_image);

        // TextViews
        txtJobs = (TextView) findViewById(R.id.jobs_text);
        txtRequests = (TextView) findViewById(R.id.requests_text);
        txtProfile = (TextView) findViewById(R.id.profile_text);
        txtProperty = (TextView) findViewById(R.id.property_text);
        txtDashboard = (TextView) findViewById(R.id.dashboard_text);

        // Content frames of the tabs
        frameJob = (FrameLayout) findViewById(R.id.contentJob);
        frameRequest = (FrameLayout) findViewById(R.id.contentRequest);
        frameProfile = (FrameLayout) findViewById(R.id.contentProfile);
        frameDashboard = (FrameLayout) findViewById(R.id.contentDashboard);
        frameProperty = (FrameLayout) findViewById(R.id.contentProperty);

    }
    /**
     * Loads both typefaces from the app's assets; each call creates new Typeface objects and
     * replaces the static ones.
     */
    private void initFonts() {
        Log.d("OwnerMain", "initFonts");
        fontRegular = Typeface.createFromAsset(getAssets(), "fonts/graphikapp_regular.ttf");
        fontMedium = Typeface.createFromAsset(getAssets(), "fonts/graphikapp_medium.ttf");
    }
    private void setFonts() {
        txtJobs.setTypeface(fontRegular);
        txtRequests.setTypeface(fontRegular);
        txtProfile.setTypeface(fontRegular);
        txtProperty.setTypeface(fontRegular);
        txtDashboard.setTypeface(fontRegular);
    }
    /**
     * Registers this activity with all five Parse loaders before attaching the tab click handlers.
     */
    private void initListeners() {

        ParseLoading_HostProperty.addRequestListener(this);
        ParseLoading_HostJob.addRequestListener(this);
        ParseLoading_HostContact.addRequestListener(this);
        ParseLoading_HostRequest.addRequestListener(this);
        ParseLoading_HostjobProgress.addRequestListener(this);

        // Tabs
        viewJobs.setOnClickListener(this);
        viewRequests.setOnClickListener(this);
        viewProfile.setOnClickListener(this);
        viewProperty.setOnClickListener(this);
        viewDashboard.setOnClickListener(this);
    }
    /**
     * fragmentManager must be set before setTabSelection, which begins its transaction from it.
     */
    private void initVar() {
        fragmentManager = getSupportFragmentManager();
        setTabSelection(TAB_PROPERTY);
    }


    /**
     * Clicks on views with any other id are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jobs_layout:
                Log.d("OwnerMain","Tab: Jobs");
                setTabSelection(TAB_JOBS);
                break;
            case R.id.requests_layout:
                Log.d("OwnerMain","Tab: Requests");
                setTabSelection(TAB_REQUESTS);
                break;
            case R.id.profile_layout:
                Log.d("OwnerMain","Tab: Profile");
                setTabSelection(TAB_PROFILE);
                break;
            case R.id.property_layout:
                Log.d("OwnerMain","Tab: Property");
                setTabSelection(TAB_PROPERTY);
                break;
            case R.id.dashboard_layout:
                Log.d("OwnerMain","Tab: Dashboard");
                setTabSelection(TAB_DASHBOARD);
                break;
        }
    }

    /**
     * Static, so fragments can hide the bottom bar; it relies on llBottomTab having been set by
     * initViews.
     */
    public static void hideTab() {
        Log.d("OwnerMain","hideTab");
        llBottomTab.setVisibility(View.GONE);
    }

    /**
     * Besides showing the bar, this resets every tab's background to white.
     */
    public static void showTab() {
        Log.d("OwnerMain","showTab");
        llBottomTab.setVisibility(View.VISIBLE);

        viewJobs.setBackgroundColor(App.getContext().getResources().getColor(R.color.white));
        viewRequests.setBackgroundColor(App.getContext().getResources().getColor(R.color.white));
        viewProfile.setBackgroundColor(App.getContext().getResources().getColor(R.color.white));
        viewProperty.setBackgroundColor(App.getContext().getResources().getColor(R.color.white));
        viewDashboard.setBackgroundColor(App.getContext().getResources().getColor(R.color.white));
    }

    /**
     * Clears all highlights, hides every fragment that exists, then shows or adds the chosen one,
     * all in one transaction. An unknown index leaves every fragment hidden and every tab
     * unhighlighted, and still commits.
     */
    public void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case TAB_JOBS:
                Log.d("OwnerMain","setTabSelection: Jobs");
                selectTab(transaction,TAB_JOBS,frameJob);
                break;
            case TAB_REQUESTS:
                Log.d("OwnerMain","setTabSelection: Requests");
                selectTab(transaction,TAB_REQUESTS,frameRequest);
                break;
            case TAB_PROFILE:
                Log.d("OwnerMain","setTabSelection: Profile");
                selectTab(transaction,TAB_PROFILE,frameProfile);
                break;
            case TAB_PROPERTY:
                Log.d("OwnerMain","setTabSelection: Property");
                selectTab(transaction,TAB_PROPERTY,frameProperty);
                break;
            case TAB_DASHBOARD:
                Log.d("OwnerMain","setTabSelection: Dashboard");
                selectTab(transaction,TAB_DASHBOARD,frameDashboard);
                break;
            default:
                break;
        }
        // commit is asynchronous, so a fragment added here cannot be found by tag until the
        // transaction runs; callbacks that arrive before then throw and are reported inside their
        // own try blocks.
        transaction.commit();
    }

    /**
     * For the given tab it highlights the icon and label, then shows the existing fragment if it
     * is added. If the fragment is null or not added, it adds one to the tab's frame under the tag
     * that the loader callbacks later look up. Every branch shows the bar, and the frame passed in
     * is raised last.
     */
    public static void selectTab(FragmentTransaction transaction, int tab, FrameLayout frame) {
        switch (tab) {
            case TAB_JOBS:
                imgJobs.setImageResource(R.drawable.tab_ic_jobs_active);
                txtJobs.setTextColor(App.getContext().getResources().getColor(R.color.ProperlyOrange));
                if (fragmentJobs == null) {
                    fragmentJobs = new OwnerFragment_Job();
                    // The tag "Job" is the name that JobLoadingDone, PropertyLoadingDone and
                    // updateOwnerFragment_Job use to find this fragment.
                    transaction.add(R.id.contentJob, fragmentJobs, "Job");
                } else {
                    // A reference that is not attached to this manager is replaced with a new
                    // instance rather than shown.
                    if (fragmentJobs.isAdded()) {
                        transaction.show(fragmentJobs);
                    } else {
                        fragmentJobs = new OwnerFragment_Job();
                        transaction.add(R.id.contentJob, fragmentJobs, "Job");
                    }
                }
                showTab();
                break;
            case TAB_REQUESTS:
                imgRequests.setImageResource(R.drawable.tab_ic_contacts_active);
                txtRequests.setTextColor(App.getContext().getResources().getColor(R.color.ProperlyOrange));
                if (fragmentRequests == null) {
                    fragmentRequests = new OwnerFragment_Contacts();
                    transaction.add(R.id.contentRequest, fragmentRequests, "Contacts");
                } else {
                    if (fragmentRequests.isAdded()) {
                        transaction.show(fragmentRequests);
                    } else {
                        fragmentRequests = new OwnerFragment_Contacts();
                        transaction.add(R.id.contentRequest, fragmentRequests, "Contacts");
                    }
                }
                showTab();
                break;
            case TAB_PROFILE:
                imgProfile.setImageResource(R.drawable.tab_ic_settings_active);
                txtProfile.setTextColor(App.getContext().getResources().getColor(R.color.ProperlyOrange));
                if (fragmentProfile == null) {
                    fragmentProfile = new SharedFragment_Profile();
                    // "Profile" is also the tag onActivityResult uses to forward
                    // PROFILE_REQUEST_CODE results, and a name that popBackToMain treats as a tab.
                    transaction.add(R.id.contentProfile, fragmentProfile,"Profile");
                } else {
                    if (fragmentProfile.isAdded()) {
                        transaction.show(fragmentProfile);
                    } else {
                        fragmentProfile = new SharedFragment_Profile();
                        transaction.add(R.id.contentProfile, fragmentProfile ,"Profile");
                    }
                }
                showTab();
                break;
            case TAB_PROPERTY:
                imgProperty.setImageResource(R.drawable.tab_ic_properties_active);
                txtProperty.setTextColor(App.getContext().getResources().getColor(R.color.ProperlyOrange));
                if (fragmentProperty == null) {
                    fragmentProperty = new OwnerFragment_Property();
                    transaction.add(R.id.contentProperty, fragmentProperty ,"Property");
                } else {
                    if (fragmentProperty.isAdded()) {
                        transaction.show(fragmentProperty);
                    } else {
                        // Unlike the other tabs, the Property tab re-adds the same instance when
                        // it is not added instead of creating a new one.
                        transaction.add(R.id.contentProperty, fragmentProperty ,"Property");
                    }
                }
                showTab();
                break;
            case TAB_DASHBOARD:
                imgDashboard.setImageResource(R.drawable.tab_ic_activity_active);
                txtDashboard.setTextColor(App.getContext().getResources().getColor(R.color.ProperlyOrange));
                if (fragmentDashboard == null) {
                    fragmentDashboard = new OwnerFragment_Dashboard();
                    transaction.add(R.id.contentDashboard, fragmentDashboard ,"Dashboard");
                } else {
                    if (fragmentDashboard.isAdded()) {
                        transaction.show(fragmentDashboard);
                    } else {
                        fragmentDashboard = new OwnerFragment_Dashboard();
                        transaction.add(R.id.contentDashboard, fragmentDashboard,"Dashboard");
                    }
                }
                showTab();
                break;
        }
        // bringToFront moves the chosen frame to the end of its parent's child order, so it is
        // drawn above the other tab frames.
        frame.bringToFront();
    }

    /**
     * Puts all five tabs back to their inactive icon and grey label before selectTab highlights
     * one.
     */
    private void clearSelection() {
        imgJobs.setImageResource(R.drawable.tab_ic_jobs_inactive);
        txtJobs.setTextColor(getResources().getColor(R.color.Text_Tab_NotSelected));
        imgRequests.setImageResource(R.drawable.tab_ic_requests_inactive);
        txtRequests.setTextColor(getResources().getColor(R.color.Text_Tab_NotSelected));
        imgProfile.setImageResource(R.drawable.tab_ic_settings_inactive);
        txtProfile.setTextColor(getResources().getColor(R.color.Text_Tab_NotSelected));
        imgDashboard.setImageResource(R.drawable.tab_ic_activity_inactive);
        txtDashboard.setTextColor(getResources().getColor(R.color.Text_Tab_NotSelected));
        imgProperty.setImageResource(R.drawable.tab_ic_properties_inactive);
        txtProperty.setTextColor(getResources().getColor(R.color.Text_Tab_NotSelected));
    }

    /**
     * Tabs that were never opened have null references and are skipped.
     */
    private static void hideFragments(FragmentTransaction transaction) {
        if (fragmentJobs != null){
            transaction.hide(fragmentJobs);
        }
        if (fragmentRequests != null) {
            transaction.hide(fragmentRequests);
        }
        if (fragmentProfile != null) {
            transaction.hide(fragmentProfile);
        }
        if (fragmentProperty != null) {
            transaction.hide(fragmentProperty);
        }
        if (fragmentDashboard != null) {
            transaction.hide(fragmentDashboard);
        }
    }

    /**
     * Results are forwarded by request code to fragments looked up by tag, so the matching
     * fragment must exist under that tag when the result arrives. super still runs afterwards for
     * every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OwnerFragment_Property_NewEditProperty.NEWEDITPROPERTY_REQUEST_CODE){
            getSupportFragmentManager().findFragmentByTag("newEditPropertyFragment").onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == OwnerFragment_Job_JobDetail_IndividualProcess.INDIVIDUALPROCESS_REQUEST_CODE ||  requestCode == OwnerFragment_Job_JobDetail_IndividualProcess.CROPIMAGE_REQUEST_CODE){
            getSupportFragmentManager().findFragmentByTag("individaulJobProcessFragment").onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == SharedFragment_Profile.PROFILE_REQUEST_CODE){
            getSupportFragmentManager().findFragmentByTag("Profile").onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Property completion refreshes both the property list and the job list. Each refresh has its
     * own try, so a missing fragment (null from the lookup) in one does not skip the other, and
     * the failure is reported through AppTryCatchCallBack.
     */
    @Override
    public void PropertyLoadingDone() {
        try{
            Log.d("OwnerMain","PropertyLoadingDone");
            OwnerFragment_Property propertyFragment =  (OwnerFragment_Property) getSupportFragmentManager().findFragmentByTag("Property");
            propertyFragment.updateList();
        } catch (Exception e){
            AppTryCatchCallBack.parseCallBack("OwnerMain","PropertyLoadingDone / PropertyLoadingDone",e.toString());
        }
        try {
            Log.d("OwnerMain","JobLoadingDone");
            OwnerFragment_Job jobFragment = (OwnerFragment_Job) getSupportFragmentManager().findFragmentByTag("Job");
            jobFragment.updateList();
        } catch (Exception e){
            AppTryCatchCallBack.parseCallBack("OwnerMain","PropertyLoadingDone / JobLoadingDone",e.toString());
        }

    }
    /**
     * Also called by updateContact to refresh the contacts tab after a contact change.
     */
    @Override
    public void ContactLoadingDone() {
        try {
            Log.d("OwnerMain","ContactLoadingDone");
            OwnerFragment_Contacts requestFragment = (OwnerFragment_Contacts) getSupportFragmentManager().findFragmentByTag("Contacts");
            requestFragment.updateContactList();
        } catch (Exception e){
            AppTryCatchCallBack.parseCallBack("OwnerMain","ContactLoadingDone",e.toString());
        }
    }
    @Override
    public void JobLoadingDone() {
        try {
            Log.d("OwnerMain","JobLoadingDone");
            OwnerFragment_Job jobFragment = (OwnerFragment_Job) getSupportFragmentManager().findFragmentByTag("Job");
            jobFragment.updateList();
        } catch (Exception e){
            AppTryCatchCallBack.parseCallBack("OwnerMain","JobLoadingDone",e.toString());
        }
    }
    /**
     * Request completion and progress completion both refresh the same dashboard list.
     */
    @Override
    public void jobRequestLoadingDone() {
        try {
            Log.d("OwnerMain","jobRequestLoadingDone");
            OwnerFragment_Dashboard dashboardFragment = (OwnerFragment_Dashboard) getSupportFragmentManager().findFragmentByTag("Dashboard");
            dashboardFragment.updateList();
        } catch (Exception e){
            AppTryCatchCallBack.parseCallBack("OwnerMain","jobRequestLoadingDone",e.toString());
        }
    }
    @Override
    public void jobProgressLoadingDone() {

        try {
            Log.d("OwnerMain","jobProgressLoadingDone");
            OwnerFragment_Dashboard dashboardFragment = (OwnerFragment_Dashboard) getSupportFragmentManager().findFragmentByTag("Dashboard");
            dashboardFragment.updateList();
        } catch (Exception e){
            AppTryCatchCallBack.parseCallBack("OwnerMain","jobProgressLoadingDone",e.toString());
        }
    }
    /**
     * When shouldSave is false, nothing changes in the cache or the UI.
     */
    @Override
    public void updateJob(OwnerObject_Jobs job, boolean saveNewJob, boolean shouldSave, boolean isDeleteJob) {
        Log.d("OwnerMain","updateJob");
        if (shouldSave){
            updateSingletonCache_Job(job,saveNewJob,isDeleteJob);
            updateOwnerFragment_Job();
        }
    }
    /**
     * Three modes. saveNewJob appends to the cache's own list in place. Otherwise it builds a new
     * list, copying each cached job and dropping (delete) or replacing (update) the one whose id
     * matches. Example: cache [A, B, C] with incoming id B gives [A, C] on delete and [A, B', C]
     * on update. If no id matches, the update leaves the contents unchanged.
     */
    private void updateSingletonCache_Job(OwnerObject_Jobs job, boolean saveNewJob, boolean isDeleteJob) {

        List<OwnerObject_Jobs> jobList = new ArrayList<>();
        if (saveNewJob){                                        // SaveJob
            Log.d("OwnerMain","updateSingletonCache_Job saveJob");
            jobList = SingletonCache_Owner.JobList;
            jobList.add(job);

        } else {
            for (OwnerObject_Jobs Job: SingletonCache_Owner.getJobList()) {
                // String.matches takes the incoming id as a regular expression that has to match
                // the whole cached id.
                if (Job.getJobId().matches(job.getJobId())) {
                    if(isDeleteJob) {                           // DeleteJob
                        Log.d("OwnerMain","updateSingletonCache_Job deleteJob");
                    } else {                                    // UpdateJob
                        Log.d("OwnerMain","updateSingletonCache_Job updateJob");
                        jobList.add(job);
                    }
                } else{
                    jobList.add(Job);
                }
            }
        }
        // In the save case this assigns the same list that was just appended to.
        SingletonCache_Owner.JobList = jobList;
    }
    /**
     * Asks the fragment tagged "Job" to redraw from the cache; if it is not present, the exception
     * is reported and nothing else happens.
     */
    private void updateOwnerFragment_Job() {
        try {
            OwnerFragment_Job Job = (OwnerFragment_Job) getSupportFragmentManager().findFragmentByTag("Job");
            Job.updateJob();
        } catch (Exception e){
            AppTryCatchCallBack.parseCallBack("OwnerMain","updateOwnerFragment_Job",e.toString());
        }
    }

    @Override
    public void updateProperty(OwnerObject_Properties property) {
        Log.d("OwnerMain","updateProperty");
        updateSingletonCache_Property(property);
        updateOwnerFragment_Property();
    }
    /**
     * An updated property with a null or empty id leaves the cache untouched. Otherwise the cached
     * entry with the same id is replaced in place, or the property is appended if none matches.
     * Example: cache [P1, P2] and updated P2 gives [P1, P2']; updated P3 gives [P1, P2, P3].
     */
    private void updateSingletonCache_Property(OwnerObject_Properties updatedProperty) {
        List<OwnerObject_Properties> propertyList = new ArrayList<>();

        if (updatedProperty.getPropertyId() != null && updatedProperty.getPropertyId().length() != 0){
            boolean isNewProperty = true;
            for (OwnerObject_Properties Property: SingletonCache_Owner.getPropertyList()) {
                if (Property.getPropertyId().matches(updatedProperty.getPropertyId())) {
                    propertyList.add(updatedProperty);
                    isNewProperty = false;
                } else{
                    propertyList.add(Property);
                }
            }
            if (isNewProperty) {
                propertyList.add(updatedProperty);
            }
            SingletonCache_Owner.PropertyList = propertyList;
        }

    }
    /**
     * Same pattern as the job refresh: the fragment tagged "Property" redraws, and a missing
     * fragment is reported.
     */
    private void updateOwnerFragment_Property(){
       try {
           OwnerFragment_Property Property = (OwnerFragment_Property) getSupportFragmentManager().findFragmentByTag("Property");
           Property.updateProperty();
       } catch (Exception e){
           AppTryCatchCallBack.parseCallBack("OwnerMain","updateOwnerFragment_Property",e.toString());
       }
    }

    @Override
    public void requestCancelled(OwnerObject_JobRequests cancelledRequest) {
        Log.d("OwnerMain","requestCancelled");
        updateSingletonCache_Request(cancelledRequest);
        updateOwnerFragment_Activity();
    }
    /**
     * Rebuilds the request list without any entry whose id matches the cancelled request, keeping
     * the others in their order; an empty cache gives an empty list.
     */
    private void updateSingletonCache_Request(OwnerObject_JobRequests cancelledRequest) {
        List<OwnerObject_JobRequests> requestList = new ArrayList<>();

        for (OwnerObject_JobRequests request: SingletonCache_Owner.getRequestList()) {
            if (!request.getJobRequestId().matches(cancelledRequest.getJobRequestId())) {
                requestList.add(request);
            }
        }

        SingletonCache_Owner.RequestList = requestList;
    }
    /**
     * Refreshes requests through the static updateRequest on the dashboard class; failures are
     * reported.
     */
    private void updateOwnerFragment_Activity() {
       try {
           OwnerFragment_Dashboard dashboard = (OwnerFragment_Dashboard) getSupportFragmentManager().findFragmentByTag("Dashboard");
           OwnerFragment_Dashboard.updateRequest();
       } catch (Exception e){
           AppTryCatchCallBack.parseCallBack("OwnerMain","updateOwnerFragment_Activity",e.toString());
       }
    }

    @Override
    public void newRequestAdded() {
    }

    /**
     * Stores the edited frame list for one section of one job, then asks the jobs fragment to
     * redraw.
     */
    @Override
    public void updateProcess(String jobId, String type, ArrayList<OwnerObject_CleaningFrame> process) {
        Log.d("OwnerMain","updateProcess");
        updateSingletonCache_Job(jobId, type, process);
        updateOwnerFragment_Job();
    }
    /**
     * Edits the cached job objects in place rather than building a new list. type picks one of
     * four sections; any other value changes no section but still recomputes the totals. Example:
     * Access with two frames holding 3 and 1 pins and the other sections empty gives 2 frames and
     * 4 tasks.
     */
    private void updateSingletonCache_Job(String jobId, String type, ArrayList<OwnerObject_CleaningFrame> processList) {
        List<OwnerObject_Jobs> jobList = SingletonCache_Owner.getJobList();
        for (OwnerObject_Jobs job : jobList) {
            if (job.getJobId().matches(jobId)) {
                switch (type){
                    case "Access":
                        job.setAccessList(processList);
                        break;
                    case "Preparation":
                        job.setPreparationList(processList);
                        break;
                    case "Cleaning":
                        job.setCleaningList(processList);
                        break;
                    case "Finish":
                        job.setFinishList(processList);
                        break;
                }
                // Update total count of frames
                job.setJobFrames(job.getAccess().size() + job.getPreparation().size() + job.getCleaning().size() + job.getFinish().size());
                // Update total count of tasks
                job.setJobTasks(calculateTotalTasks(job.getAccess()) + calculateTotalTasks(job.getPreparation()) + calculateTotalTasks(job.getCleaning()) + calculateTotalTasks(job.getFinish()));
            }
        }
    }
    /**
     * Sums each frame's pin count; an empty list gives 0.
     */
    private int calculateTotalTasks(List<OwnerObject_CleaningFrame> processList) {
        int totalTasks =  0;

        for (int i = 0; i < processList.size(); i++){
             totalTasks += processList.get(i).getPins().size();
        }
        return totalTasks;
    }

    /**
     * Passes a newly added contact on to the job-assignment screen that is open under the tag
     * "assignJobFragment".
     */
    @Override
    public void addContact(OwnerObject_Contacts contact) {
        Log.d("OwnerMain","addContact");
        updateAssignJobContact(contact);
    }
    private void updateAssignJobContact(OwnerObject_Contacts contact) {
        try {
            OwnerFragment_Job_AssignJob assignJobFragment = (OwnerFragment_Job_AssignJob) getSupportFragmentManager().findFragmentByTag("assignJobFragment");
            assignJobFragment.updateContacts(contact);
        } catch (Exception e){
            AppTryCatchCallBack.parseCallBack("OwnerMain","updateAssignJobContact",e.toString());
        }
    }

    /**
     * Only refreshes the contacts tab from the cache; the cache itself is not changed here.
     */
    @Override
    public void updateContact() {
        Log.d("OwnerMain","updateContact");
        ContactLoadingDone();
    }
    private void updateSingletonCache_Contact() {
    }
    
	/**
	 * Back handling, in order. An empty back stack goes to the default behaviour, and every later
	 * branch needs a count above zero. While an individual process is being edited, back does
	 * nothing. Leaving a new or edit property screen may set the discard flag. Leaving a property
	 * detail clears the whole stack back to the tabs. Otherwise, on a new job's detail, a pending designatedPopBack is
	 * used once. Otherwise it is an ordinary back press.
	 */
	@Override
	public void onBackPressed() {

        // This branch does not return, so with an empty stack the default back runs and the count
        // check below then skips the rest.
        if(fragmentManager.getBackStackEntryCount() == 0){
            super.onBackPressed();
        }
        
        // This static flag, set by the individual process screen, blocks back for as long as it is
        // true.
        if (OwnerFragment_Job_JobDetail_IndividualProcess.isEditing) {
        	return;
        }

        if ((fragmentManager.getBackStackEntryCount() > 0)) {
        	
        	// Only the name of the top back-stack entry is compared in each of the checks below.
        	if ((fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Property_NewProperty")) 
        			|| (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("PropertyDetail_EditProperty"))) {
        		// The flag is read with a default of true, so discard is written only when the
        		// stored value is false.
        		if (!isSharedPrefsDiscard()) {
	        		discardPropertySharedPrefs();
            	}
        	}
        	
        	if ((fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("NewEditProperty_PropertyDetail")) 
        			|| (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Property_PropertyDetail"))){
        			// "Property" is one of the five tab names, so this clears the whole back stack
        			// and shows the bar.
        			popBackToMain("Property");
        	
        	} else if ((designatedPopBack != null) && (designatedPopBack.length() > 0)
        			&& fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("NewEditJob_JobDetail")) {
        		// pop back to the designated destination page
        		popBackToMain(designatedPopBack);
        		// Cleared so the next back from the same entry name takes the normal path.
        		designatedPopBack = "";
        		
        	} else {
	        	// normal back press
	            try {
		            // For these entry names the bottom bar is shown before the entry is popped; an
		            // exception while comparing names is reported and the pop still happens.
		            if ((fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Property_NewProperty"))                          // NewProperty
		            || (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Property_PropertyDetail"))                     // PropertyDetail
		            || (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Job_NewJob"))                                  // NewJob
		            || (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Job_JobDetail"))                               // JobDetail
		            || (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Contact_ContactDetail"))                       // ContactDetail
		            || (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Contact_NewContact"))                           // NewContact
		            || (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Activity_ProgressReport"))                      // ProgressReport
		            || (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Profile"))                                      // Profile
		            ) {
		                showTab();
		            }
	            } catch (Exception e){
	                AppTryCatchCallBack.parseCallBack("OwnerMain","onBackPressed",e.toString());
	            }
	            super.onBackPressed();	
        	}       	
        }

	}

	/**
	 * commit writes synchronously and returns once the flag is stored, so a later read in this
	 * process sees it.
	 */
	public void discardPropertySharedPrefs() {
		SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("property_sharedpreference", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putBoolean("discard", true);
        prefsEditor.commit();
	}
	
    /**
     * A missing key reads as true, so only an explicitly stored false returns false.
     */
    private boolean isSharedPrefsDiscard(){       
        return getApplicationContext().getSharedPreferences("property_sharedpreference", MODE_PRIVATE).getBoolean("discard", true);        
    }
    
    /**
     * A tab name such as "Job" pops every entry (a null name with the inclusive flag) and shows
     * the bar again. Any other name pops that named entry and everything above it. Both pops are
     * asynchronous and run after this method returns.
     */
    private void popBackToMain(String fragment) {   	     	
    	FragmentManager fm = getSupportFragmentManager();
		if (fragment.equals("Contacts") || fragment.equals("Dashboard") || fragment.equals("Profile") || fragment.equals("Property") || fragment.equals("Job")) {
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			showTab();
		} else {
			fm.popBackStack(fragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
    }
}
