/*
 * Hosts the cleaner's three tabs (jobs, requests, profile) as fragments in three stacked frames,
 * and switches tabs by hiding every fragment and then showing or adding one in a single
 * transaction. onCreate sends the user back to LoginMain when no cached user info exists.
 * Otherwise it builds the views, starts a request load from Parse, registers itself as a loading
 * listener and picks the first tab from the "isNewSignup" extra. The loading callbacks look up
 * fragments by their tags and ask them to refresh, and failures are reported through
 * AppTryCatchCallBack. The fragments, fragment manager, tab bar and badge view are static so that
 * static methods can reach them, and they refer to the most recently created activity.
 */
package com.obrilix.properly.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.CleanerFragment.CleanerFragment_Jobs;
import com.obrilix.properly.CleanerFragment.CleanerFragment_Requests;
import com.obrilix.properly.CleanerListeners.ParseLoadingListener_CleanerJob;
import com.obrilix.properly.CleanerListeners.ParseLoadingListener_CleanerReqeust;
import com.obrilix.properly.CleanerListeners.ParseLoadingListener_LatestJob;
import com.obrilix.properly.CleanerListeners.RequestRespondListener;
import com.obrilix.properly.CleanerObjects.CleanerObject_Request;
import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.Misc.AppRestartingCallBack;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.ParseMethods.ParseLoading_CleanerLatestJob;
import com.obrilix.properly.ParseMethods.ParseLoading_CleanerRequest;
import com.obrilix.properly.R;
import com.obrilix.properly.SharedFragment.SharedFragment_Profile;
import com.obrilix.properly.SingletonCache.SingletonCache_Cleaner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.ParseCloud;

import java.util.HashMap;

public class CleanerMain extends FragmentActivity implements View.OnClickListener, RequestRespondListener, ParseLoadingListener_CleanerJob, ParseLoadingListener_CleanerReqeust,ParseLoadingListener_LatestJob {

    /**
     * Public and static so other classes can reuse the typefaces; initFonts replaces them on every
     * onCreate.
     */
    public static Typeface fontRegular;
    public static Typeface fontMedium;
    private View viewJobs;
    private View viewRequests;
    private View viewProfile;
    private ImageView imgJobs;
    private ImageView imgRequests;
    private ImageView imgProfile;
    private TextView txtJobs;
    private TextView txtRequests;
    private TextView txtProfile;
    private FrameLayout frameJob;
    private FrameLayout frameRequest;
    private FrameLayout frameProfile;
    private boolean isNewSignup;
    /**
     * Set in initVar; setTabSelection and onBackPressed depend on it, so both need initVar to have
     * run first.
     */
    private static FragmentManager fragmentManager;
    /**
     * Static fragment references that hideFragments and the select methods test for null;
     * resetFragments clears them on each onCreate.
     */
    public static CleanerFragment_Jobs fragmentJobs;
    public static CleanerFragment_Requests fragmentRequests;
    public static SharedFragment_Profile fragmentProfile;

    /**
     * Static so hideTab, showTab and setNotification work without an instance; both stay null
     * until initViews runs.
     */
    private static LinearLayout llBottomTab;
    private static TextView txtRequestNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("CleanerMain","onCreate");
        // The stored language is applied before the layout is inflated.
        mLocale.setLocale(this);

        if (SingletonCache_UserInfo.getReference() == null) {
            // Passing null instead of savedInstanceState stops the fragment manager from restoring
            // old fragments, so the tabs are always built fresh.
            super.onCreate(null);
            SharedPreferences prefs = getSharedPreferences("lastFragment",
                    Context.MODE_PRIVATE);
            // "N/A" is reported when no last fragment name was stored.
            String restoredText = prefs.getString("fragmentName", "N/A");
            // No cached user: report the restart and return to login
            AppRestartingCallBack.parseCallBack(restoredText);
            Intent LoginActivity = new Intent(CleanerMain.this,
                    LoginMain.class);
            finish();
            startActivity(LoginActivity);
        } else {
            super.onCreate(null);
            setContentView(R.layout.mainactivity_cleanermain);

            // Clearing the static fragments before initVar makes setTabSelection add new
            // fragments, not show ones left from an earlier instance.
            resetFragments();
            loadParseData();

            // View initialization
            initViews();
            initFonts();
            setFonts();
            initListeners();

            initVar();

            parseTrackActivity();
        }
    }

    /**
     * Calls the "trackActivity" cloud function with an empty parameter map and no callback, so its
     * result and any error are not observed here.
     */
    public static void parseTrackActivity() {

        HashMap<String, Object> params1 = new HashMap<String, Object>();
        ParseCloud.callFunctionInBackground("trackActivity", params1);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the fragment tagged "Profile", the tag selectProfileTab adds it
        // under.
        if (requestCode == SharedFragment_Profile.PROFILE_REQUEST_CODE) {
            Fragment profileFragment = getSupportFragmentManager().findFragmentByTag("Profile");
            profileFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onResume(){
        super.onResume();
        // Marks this activity as the App context and applies the stored language again, so a
        // language saved elsewhere takes effect when returning here.
        App.setContext(this);
        mLocale.setLocale(this);
    }

    private void loadParseData(){

        // A fetch starts only when either cache flag is still false; without a network it shows a
        // toast and fetches nothing.
        if (SingletonCache_Cleaner.isAcceptedJobRequestRetrieved() == false
                || SingletonCache_Cleaner.isFullJobRequestRetrieved() == false) {
            Log.d("Cleaner_JobFragment", "onCreate NotRetrieved");

            if (CheckNetwork.CheckInternet(this)){

                ParseLoading_CleanerRequest.parseGetRequest(true);
            }else {
                Toast.makeText(this, this.getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * One request load refreshes both the Requests and Jobs fragments, each in its own try block,
     * so a failure in one does not skip the other; a tab not yet added has no fragment under its
     * tag, and the resulting exception is caught and reported.
     */
    public void RequestLoadingDone() {

        Log.d("CleanerMain", "RequestLoadingDone");

        try{

            Log.d("CleanerMain", "RequestLoadingDone");

            CleanerFragment_Requests requestFragment = (CleanerFragment_Requests) getSupportFragmentManager()
                    .findFragmentByTag("Requests");
            requestFragment.updateList();


        }catch (Exception e){
            AppTryCatchCallBack.parseCallBack("CleanerMain", "RequestLoadingDone / RequestLoadingDone", e.toString());
        }

        try{

            Log.d("CleanerMain", "JobLoadingDone");

            CleanerFragment_Jobs jobFragment = (CleanerFragment_Jobs) getSupportFragmentManager()
                    .findFragmentByTag("Jobs");
            jobFragment.updateList();

        }catch (Exception e){
            AppTryCatchCallBack.parseCallBack("CleanerMain", "RequestLoadingDone / JobLoadingDone", e.toString());

        }
    }

    @Override
    public void updateRequest(CleanerObject_Request object) {
        Log.d("CleanerMain", "updateRequest");
        try{
            CleanerFragment_Requests fragmentRequests = (CleanerFragment_Requests) getSupportFragmentManager().findFragmentByTag("Requests");
            fragmentRequests.updateRequest();
        }
        catch (Exception e){
            AppTryCatchCallBack.parseCallBack("CleanerMain", "updateRequest", e.toString());
        }
    }

    /**
     * JobUpdatingDone and LatestJobUpdatingDone both rebuild the Jobs fragment's list adapter, so
     * either callback refreshes the same list.
     */
    public void JobUpdatingDone() {

        try{

            Log.d("CleanerMain", "JobUpdatingDone");
            CleanerFragment_Jobs jobFragment = (CleanerFragment_Jobs) getSupportFragmentManager()
                    .findFragmentByTag("Jobs");
            jobFragment.setListviewAdapter();
        }catch (Exception e){
            Log.d("CleanerMain", "JobLoadingDone Error: "+e.toString());
            AppTryCatchCallBack.parseCallBack("CleanerMain", "JobUpdatingDone", e.toString());
        }
    }

    public void LatestJobUpdatingDone() {

        try{

            Log.d("CleanerMain", "LatestJobUpdatingDone");
            CleanerFragment_Jobs jobFragment = (CleanerFragment_Jobs) getSupportFragmentManager()
                    .findFragmentByTag("Jobs");
            jobFragment.setListviewAdapter();
        }catch (Exception e){
            Log.d("CleanerMain", "LatestJobUpdatingDone Error: "+e.toString());
            AppTryCatchCallBack.parseCallBack("CleanerMain", "LatestJobUpdatingDone", e.toString());
        }
    }

    private void resetFragments(){

        fragmentJobs = null;
        fragmentProfile = null;
        fragmentRequests = null;
    }

    private void initFonts() {
        fontRegular = Typeface.createFromAsset(getAssets(),
                "fonts/graphikapp_regular.ttf");
        fontMedium = Typeface.createFromAsset(getAssets(),
                "fonts/graphikapp_medium.ttf");
    }

    private void initViews(){

        Log.d("CleanerMain", "initViews");

        llBottomTab = (LinearLayout) findViewById(R.id.lny_tab);

        viewJobs = findViewById(R.id.jobs_layout);
        viewRequests = findViewById(R.id.requests_layout);
        viewProfile = findViewById(R.id.profile_layout);

        imgJobs = (ImageView) findViewById(R.id.jobs_image);
        imgRequests = (ImageView) findViewById(R.id.requests_image);
        imgProfile = (ImageView) findViewById(R.id.profile_image);

        txtJobs = (TextView) findViewById(R.id.jobs_text);
        txtRequests = (TextView) findViewById(R.id.requests_text);
        txtProfile = (TextView) findViewById(R.id.profile_text);

        txtRequestNotification = (TextView) findViewById(R.id.txtCleanerRequest_Notification);

        frameJob = (FrameLayout) findViewById(R.id.contentJob);
        frameRequest = (FrameLayout) findViewById(R.id.contentRequest);
        frameProfile = (FrameLayout) findViewById(R.id.contentProfile);
    }

    private void initListeners(){

        // Registers this activity with both loaders, which is how RequestLoadingDone,
        // JobUpdatingDone and LatestJobUpdatingDone get called.
        ParseLoading_CleanerRequest.addRequestListener(this);
        ParseLoading_CleanerLatestJob.addRequestListener(this);

        viewRequests.setOnClickListener(this);
        viewProfile.setOnClickListener(this);
        viewJobs.setOnClickListener(this);
    }

    private void initVar() {

        // A new signup opens the Requests tab (index 1); otherwise the Jobs tab (index 0).
        // fragmentManager is assigned first because setTabSelection uses it.
        isNewSignup = getIntent().getExtras().getBoolean("isNewSignup");
        fragmentManager = getSupportFragmentManager();

        if (isNewSignup) {
            setTabSelection(1);
        } else {
            setTabSelection(0);
        }
    }

    private void setFonts(){

        txtJobs.setTypeface(fontRegular);
        txtRequests.setTypeface(fontRegular);
        txtProfile.setTypeface(fontRegular);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jobs_layout: {
                Log.d("CleanerMain", "Tab: Jobs");
                // Opening Jobs or Requests triggers a new request fetch, while Profile does not.
                ParseLoading_CleanerRequest.parseGetRequest(false);
                setTabSelection(0);
                break;
            }
            case R.id.requests_layout: {
                Log.d("CleanerMain", "Tab: Requests");
                ParseLoading_CleanerRequest.parseGetRequest(false);
                setTabSelection(1);
                break;
            }
            case R.id.profile_layout: {
                Log.d("CleanerMain", "Tab: Profile");
                setTabSelection(2);
                break;
            }
        }
    }

    public static void hideTab() {
        Log.d("CleanerMain", "hideTab");
        llBottomTab.setVisibility(View.GONE);
    }

    public static void showTab() {
        Log.d("CleanerMain", "showTab");
        llBottomTab.setVisibility(View.VISIBLE);
    }

    /**
     * Resets all three tab buttons and hides every existing fragment, then selects one tab, all in
     * one committed transaction; an index other than 0, 1 or 2 leaves every tab unselected and
     * every fragment hidden.
     */
    private void setTabSelection(int index) {

        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (index) {
            case 0: {
                Log.d("CleanerMain", "setTabSelection: Jobs");
                selectJobTab(transaction);
                break;
            }
            case 1: {
                Log.d("CleanerMain", "setTabSelection: Requests");
                selectRequestTab(transaction);
                break;
            }
            case 2: {
                Log.d("CleanerMain", "setTabSelection: Profile");
                selectProfileTab(transaction);
                break;
            }
        }
        transaction.commit();
    }

    private void selectJobTab(FragmentTransaction transaction) {
        Log.d("CleanerMain", "selectJobTab");
        imgJobs.setImageResource(R.drawable.calendaron);
        txtJobs.setTextColor(getResources().getColor(
                R.color.Text_Tab_Selected));

        // Three cases: no fragment yet, so one is created and added under the tag the callbacks
        // look up; already added, so it is shown; or it exists but is not added, so a fresh one
        // replaces it.
        if (fragmentJobs == null) {
            fragmentJobs = new CleanerFragment_Jobs();
            transaction.add(R.id.contentJob, fragmentJobs, "Jobs");
        } else if (fragmentJobs.isAdded()) {
            transaction.show(fragmentJobs);
        } else {
            fragmentJobs = new CleanerFragment_Jobs();
            transaction.add(R.id.contentJob, fragmentJobs, "Jobs");
        }

        showTab();
        // The frames are stacked, so bringing this one to the front draws it above the other two.
        frameJob.bringToFront();
    }

    private void selectRequestTab(FragmentTransaction transaction) {
        Log.d("CleanerMain", "selectRequestTab");
        imgRequests.setImageResource(R.drawable.cleanerrequestson);
        txtRequests.setTextColor(getResources().getColor(
                R.color.Text_Tab_Selected));

        if (fragmentRequests == null) {
            fragmentRequests = new CleanerFragment_Requests();
            transaction.add(R.id.contentRequest, fragmentRequests, "Requests");
        } else if (fragmentRequests.isAdded()) {
            transaction.show(fragmentRequests);
        } else {
            fragmentRequests = new CleanerFragment_Requests();
            transaction.add(R.id.contentRequest, fragmentRequests, "Requests");
        }

        showTab();
        frameRequest.bringToFront();
    }

    private void selectProfileTab(FragmentTransaction transaction) {
        Log.d("CleanerMain", "selectProfileTab");
        imgProfile.setImageResource(R.drawable.profile_on);
        txtProfile.setTextColor(getResources().getColor(
                R.color.Text_Tab_Selected));

        if (fragmentProfile == null) {
            fragmentProfile = new SharedFragment_Profile();
            transaction.add(R.id.contentProfile, fragmentProfile, "Profile");
        } else if (fragmentProfile.isAdded()) {
            transaction.show(fragmentProfile);
        } else {
            fragmentProfile = new SharedFragment_Profile();
            transaction.add(R.id.contentProfile, fragmentProfile, "Profile");
        }

        showTab();
        frameProfile.bringToFront();
    }

    private void clearSelection() {
        imgJobs.setImageResource(R.drawable.calendaroff);
        txtJobs.setTextColor(getResources().getColor(
                R.color.Text_Tab_NotSelected));

        imgRequests.setImageResource(R.drawable.cleanerrequestsoff);
        txtRequests.setTextColor(getResources().getColor(
                R.color.Text_Tab_NotSelected));

        imgProfile.setImageResource(R.drawable.profile_off);
        txtProfile.setTextColor(getResources().getColor(
                R.color.Text_Tab_NotSelected));
    }

    private static void hideFragments(FragmentTransaction transaction) {
		       /*
		        * hide all fragments to avoid more than one fragment is
				* displayed at the same time
				*/

        if (fragmentJobs != null) {
            transaction.hide(fragmentJobs);
        }

        if (fragmentRequests != null) {
            transaction.hide(fragmentRequests);
        }

        if (fragmentProfile != null) {
            transaction.hide(fragmentProfile);
        }
    }

    /**
     * A nonzero count is shown as the badge text, for example 3 shows "3"; zero hides the badge.
     */
    public static void setNotification(int number){
        if(number != 0){
            txtRequestNotification.setText(String.valueOf(number));
            txtRequestNotification.setVisibility(View.VISIBLE);
        }
        if(number == 0){
            txtRequestNotification.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed(){

        // When the top back-stack entry is named "BackToRequests", the whole stack is cleared
        // instead of popping one entry.
        if (fragmentManager.getBackStackEntryCount() > 0 &&
                fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName()
                        .equals("BackToRequests")) {
            popBackTo("Requests");
        } else {

            try{
                // If the top entry is named after a tab, the tab bar is shown before the default
                // back action. With an empty back stack the index is -1 and the lookup throws; the
                // catch reports it and super.onBackPressed still runs.
                if (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Jobs") ||
                        fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Requests") ||
                        fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("Profile") ){
                    showTab();
                }
            }catch (Exception e){
                AppTryCatchCallBack.parseCallBack("CleanerMain", "onBackPressed", e.toString());
            }

            super.onBackPressed();
        }
    }

    private void popBackTo(String layout){
        // With a null name POP_BACK_STACK_INCLUSIVE pops every entry, and the pop runs
        // asynchronously.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The layout argument only decides whether the tab bar is shown again; it does not change
        // which entries are popped.
        if(layout.equals("Requests") || layout.equals("Jobs")){
            showTab();
        }
    }
}
