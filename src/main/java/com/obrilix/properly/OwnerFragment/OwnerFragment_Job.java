/*
 * Shows the owner's jobs in a list grouped under property headers, with pull-to-refresh, an
 * add-job button and an Edit/Done toggle. Jobs and properties come from SingletonCache_Owner;
 * setListviewAdapter sorts the job list, drops jobs whose property is no longer cached, builds
 * headers with initHeader and wraps the job adapter in a sectioned adapter. The views and header
 * lists are static, so they are shared by every instance and point at whichever view initViews
 * bound last. initViews must run before setListviewAdapter, updateList or updateJob, because those
 * touch the views directly.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.FindObjectByObjectId;
import com.obrilix.properly.Misc.PresentDescriptionWithPlusSign;
import com.obrilix.properly.OwnerFragmentAdapter.OwnerAdapter_Jobs;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.ParseMethods.ParseLoading_HostJob;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.StickyHeader.SimpleSectionedListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OwnerFragment_Job extends ListFragment {
    // Variables
    private List<OwnerObject_Jobs> deleteObjects;

    // View items initiation
    private static ListView listview;
    private static ProgressBar pgbLoading;
    private static SwipeRefreshLayout swipeContainer;
    private static ImageView imgAddJob;
    private static TextView txtEdit;
    /**
     * The three header lists run in parallel: index i of the positions and of the titles together
     * make section i.
     */
    public static ArrayList<SimpleSectionedListAdapter.Section> mHeaderSections = new ArrayList<>();
    public static List<String> mHeaderPropertyId = new ArrayList<>();
    public static List<Integer> mHeaderPositions = new ArrayList<>();
    // Empty description
    private static RelativeLayout rlEmptyBackground;
    private static EditText edtEmptyDescription;

    // Adapter
    private static OwnerAdapter_Jobs adapter;
    private static SimpleSectionedListAdapter simpleSectionedGridAdapter;

    // Constants
    private final int NEW_JOB = 1;
    /**
     * Passed to the new/edit job fragment as its mode so it opens an empty job for creation.
     */
    private static ProgressDialog progressDialog;

    /**
     * Clears all header state before rebuilding the list, so initHeader starts from empty lists.
     */
    public void updateJob(){
        mHeaderSections.clear();
        mHeaderPositions.clear();
        mHeaderPropertyId.clear();
        setListviewAdapter();
    }



    @Override
    public void onPause() {
        super.onPause();
        Log.d("OwnerFragment_Job", "onPause");

        // Records this fragment's name under "fragmentName" in the "lastFragment" preferences;
        // commit writes synchronously, so the value is stored before onPause returns.
        SharedPreferences pref = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("fragmentName", "OwnerFragment_Job");
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("OwnerFragment_Job", "onCreateView");

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.ownerfragment_jobs, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Job", "onResume");

        initVar();
        initViews();
        initListeners();

        // If jobs are not retrieved yet, the progress bar from initViews stays visible and the
        // list hidden until setListviewAdapter runs later through updateList or updateJob.
        if(SingletonCache_Owner.isJobRetrieved()){
            setListviewAdapter();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void updateList(){
        if(adapter == null){
            setListviewAdapter();
        }else{
            setListviewAdapter();
        }

        // Stops the pull-to-refresh spinner started by the Refresh listener once the list is
        // rebuilt.
        dismissSwipteContainer();

    }

    private void dismissSwipteContainer(){
        Log.d("OwnerFragment_Job", "dismissSwipteContainer");

        swipeContainer.setRefreshing(false);
    }

    private void initVar(){


    }

    private void initViews(){
        Log.d("OwnerFragment_Job", "initViews");

        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer_OwnerJob);
        swipeContainer.setRefreshing(false);
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.white));
        swipeContainer.setProgressBackgroundColor(android.R.color.holo_orange_dark);
        // The list area stays hidden behind the progress bar until setListviewAdapter makes the
        // swipe container visible.
        swipeContainer.setVisibility(View.GONE);

        listview = (ListView) getView().findViewById(android.R.id.list);
        listview.setVisibility(View.GONE);

        imgAddJob = (ImageView) getView().findViewById(R.id.imgAdd);
        txtEdit = (TextView) getView().findViewById(R.id.txtOwner_Job_Edit);

        pgbLoading = (ProgressBar) getView().findViewById(R.id.pgbOwner_Job);
        pgbLoading.setVisibility(View.VISIBLE);

        // Initiate empty description
        rlEmptyBackground = (RelativeLayout) getView().findViewById(R.id.rlOwner_Jobs_EmptyBackground);
        rlEmptyBackground.setVisibility(View.GONE);
        edtEmptyDescription = (EditText) getView().findViewById(R.id.edtOwner_Jobs_EmptyDescription);
        edtEmptyDescription.setTypeface(OwnerMain.fontRegular);
        // Fills the empty-state text shown when there are no jobs or no properties to list.
        PresentDescriptionWithPlusSign.setDescription(getActivity(), getActivity().getResources().getString(R.string.Tapplustoaddajob), edtEmptyDescription);

    }

    private void initListeners(){
        swipeContainer.setOnRefreshListener(Refresh);
        imgAddJob.setOnClickListener(addNewJob);
        txtEdit.setOnClickListener(Edit);
    }
    private SwipeRefreshLayout.OnRefreshListener Refresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Log.d("OwnerFragment_Job", "Refresh");

            // With a connection, the spinner keeps turning until updateList calls
            // dismissSwipteContainer; without one, the toast is shown and the spinner stops right
            // away.
            if (CheckNetwork.CheckInternet(getActivity())) {
                ParseLoading_HostJob.parseGetOwnerJobs(true);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                dismissSwipteContainer();
            }
        }
    };
    private View.OnClickListener addNewJob = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("OwnerFragment_Job", "addNewJob");

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            // An empty job object plus the NEW_JOB mode makes the target fragment create a job
            // rather than edit one.
            OwnerFragment_Job_NewEditJob ownerFragment_job_newEditJob = OwnerFragment_Job_NewEditJob.newInstance(new OwnerObject_Jobs(), NEW_JOB, R.id.contentJob);

            ft.replace(R.id.contentJob, ownerFragment_job_newEditJob, "newEditJobFragment");

            // Adding to the back stack lets the back button return to this list.
            ft.addToBackStack("Job_NewJob");

            ft.commit();

            hideTab();
        }
    };
    private View.OnClickListener Edit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compares against the literal text "Edit"; any other text is treated as Done and
            // switches editing off.
            if (txtEdit.getText().toString().matches("Edit")) {
                txtEdit.setText(getActivity().getResources().getString(R.string.Done));

                // Pull-to-refresh is disabled while editing and re-enabled when editing ends.
                swipeContainer.setEnabled(false);

                deleteObjects = new ArrayList<>();
            } else {
                txtEdit.setText(getActivity().getResources().getString(R.string.Edit));

                swipeContainer.setEnabled(true);
            }
        }
    };



    public void setListviewAdapter(){
        Log.d("OwnerFragment_Job", "setListviewAdapter");

        // Both caches must be non-empty; otherwise the empty-state background is shown instead of
        // the list.
        if(SingletonCache_Owner.JobList.size() > 0 && SingletonCache_Owner.PropertyList.size() > 0) {
            // Collections.sort is stable, so sorting by title first and then by property displayed
            // name leaves jobs grouped by property name with titles in order within each group.
            Collections.sort(SingletonCache_Owner.JobList, OwnerObject_Jobs.JobTitleComparator);
            Collections.sort(SingletonCache_Owner.JobList, OwnerObject_Jobs.PropertyDisplayedNameComparator);

            // Orphaned jobs must be removed before headers are built, since header positions are
            // indexes into the final job list.
            reassembleJobList();
            // initHeader builds only when both lists are empty, so they are cleared here to force
            // fresh headers.
            mHeaderPositions.clear();
            mHeaderPropertyId.clear();
            initHeader();

            // Build the header sections from the header positions and titles
            mHeaderSections.clear();

            for (int i = 0; i < mHeaderPositions.size(); i++) {
                mHeaderSections.add(new SimpleSectionedListAdapter.Section(mHeaderPositions.get(i), mHeaderPropertyId.get(i)));

            }

            adapter = new OwnerAdapter_Jobs(getActivity(), R.layout.ownerfragment_jobs_listview, SingletonCache_Owner.getJobList());

            simpleSectionedGridAdapter = new SimpleSectionedListAdapter(
                    getActivity(), adapter, R.layout.cleanerfragment_jobs_header, R.id.txtCleaner_jobs_header_listview_date);
            // Sections are handed over in list order, matching the ascending positions initHeader
            // produced.
            simpleSectionedGridAdapter.setSections(mHeaderSections.toArray(new SimpleSectionedListAdapter.Section[0]));

            listview.setAdapter(simpleSectionedGridAdapter);

            rlEmptyBackground.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }else{
            rlEmptyBackground.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);

        }

        // Runs on both branches, so the loading bar always gives way to the list or the empty
        // background.
        pgbLoading.setVisibility(View.GONE);
        swipeContainer.setVisibility(View.VISIBLE);
    }

    private static void reassembleJobList() {
        // Jobs are collected first and removed after the loop; removing inside the for-each over
        // the same list would throw ConcurrentModificationException.
        List<OwnerObject_Jobs> JobsToRemove = new ArrayList<>();
        // Check for jobs that's property doesn't exist, add to delete list
        for (OwnerObject_Jobs job: SingletonCache_Owner.getJobList()) {
            boolean shouldRemove = true;
            for (OwnerObject_Properties property : SingletonCache_Owner.getPropertyList()) {
                // A job is kept if any cached property id matches its property id; the loop keeps
                // scanning after a match, which does not change the result.
                if (job.getPropertyId().matches(property.getPropertyId())) {
                    shouldRemove = false;
                }
            }
            if (shouldRemove) {
                JobsToRemove.add(job);
            }
        }

        // Delete from the job list
        for (OwnerObject_Jobs removeJob : JobsToRemove) {
            // Removes by equality from the shared cache list, so every fragment reading JobList
            // sees the shorter list.
            SingletonCache_Owner.JobList.remove(removeJob);
        }
        JobsToRemove.clear();
    }

    /**
     * Builds no header for an empty job list, which reassembleJobList leaves when no job's property
     * is cached. Headers are built only when both header lists are empty, so callers must clear
     * them first to get fresh headers.
     */
    public static void initHeader() {
        if(mHeaderPropertyId.isEmpty() && mHeaderPositions.isEmpty() && !SingletonCache_Owner.getJobList().isEmpty()){
            // The first header is titled with the first job's property displayed name, trimmed, or
            // its address when that name is blank.
            String propertyNickname = FindObjectByObjectId.findPropertyDisplayedNameByPropertyId(SingletonCache_Owner.getJobList().get(0).getPropertyId()).trim();
            if(propertyNickname.equals("")){
                mHeaderPropertyId.add(FindObjectByObjectId.findPropertyAddressByPropertyId(SingletonCache_Owner.getJobList().get(0).getPropertyId()));

            }else{
                mHeaderPropertyId.add(propertyNickname);

            }

            // The first section always starts at row 0.
            mHeaderPositions.add(0);

            // Compares each job with the next one; a change of property id starts a new section.
            // For property ids [A, A, B, C], positions become [0, 2, 3] with three titles.
            for(int j = 0; j < SingletonCache_Owner.getJobList().size() - 1; j++){
                if(!SingletonCache_Owner.getJobList().get(j).getPropertyId().matches(SingletonCache_Owner.getJobList().get(j+1).getPropertyId())){
                    // A blank name falls back to the address, as for the first header.
                    propertyNickname = FindObjectByObjectId.findPropertyDisplayedNameByPropertyId(SingletonCache_Owner.getJobList().get(j + 1).getPropertyId()).trim();
                    if(propertyNickname.equals("")){
                        mHeaderPropertyId.add(FindObjectByObjectId.findPropertyAddressByPropertyId(SingletonCache_Owner.getJobList().get(j + 1).getPropertyId()));
                    }else{
                        mHeaderPropertyId.add(propertyNickname);
                    }

                    // j + 1 is the index of the first job of the new property.
                    mHeaderPositions.add(j + 1);
                }
            }
        }

    }




    @Override
    public void onListItemClick(ListView listview, View view, int position, long id){
        Log.d("OwnerFragment_Job", "onListItemClick");

        // Only rows whose item is a job open the detail; any other row does nothing.
        if(listview.getAdapter().getItem(position) instanceof OwnerObject_Jobs){
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            OwnerFragment_Job_JobDetail ownerfragment_job_jobdetail = OwnerFragment_Job_JobDetail.newInstance((OwnerObject_Jobs) listview.getAdapter().getItem(position), R.id.contentJob, false);

            // The detail is added on top rather than replacing the list, so the list stays under
            // it and reappears when the back stack pops.
            ft.add(R.id.contentJob, ownerfragment_job_jobdetail, "jobDetailFragment");

            ft.addToBackStack("Job_JobDetail");

            ft.commit();

            hideTab();
        }
    }

    private void hideTab(){
        OwnerMain.hideTab();
    }
}
