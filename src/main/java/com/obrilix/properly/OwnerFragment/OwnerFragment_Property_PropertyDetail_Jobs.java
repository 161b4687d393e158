/*
 * Lists the jobs of one property, taken from the cached job list by matching each job's property
 * id to the id in the arguments. onActivityCreated fills jobList through initVar, binds the views
 * and listeners, and builds the adapter. Tapping a job or the add button pushes a job detail or
 * new-job fragment onto R.id.contentProperty. Before the push, jobEditListener is registered, and
 * it refills jobList and rebuilds the adapter on each back-stack change, so edits and new jobs
 * appear after returning. onDestroy unregisters the listener.
 */
package com.obrilix.properly.OwnerFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilix.properly.Misc.PresentDescriptionWithPlusSign;
import com.obrilix.properly.OwnerFragmentAdapter.OwnerAdapter_PropertyDetail_Jobs;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;

import java.util.ArrayList;
import java.util.List;

public class OwnerFragment_Property_PropertyDetail_Jobs extends ListFragment {

    private ListView listview;
    private ImageView imgAddJob, imgBack;
    private TextView txtEdit;
    private EditText edtEmptyDescription;
    private RelativeLayout rlEmptyBackground;
    private String propertyId;
    /**
     * One list instance for the fragment's lifetime. initVar clears and refills it, and each
     * adapter wraps this same instance.
     */
    private List<OwnerObject_Jobs> jobList = new ArrayList<>();
    /**
     * Passed as the second argument to OwnerFragment_Job_NewEditJob.newInstance when a job is
     * added from this screen.
     */
    private final int NEW_JOB_WITH_PROPERTY = 3;


    /**
     * The "propertyId" key must match the one initVar reads.
     */
    public static OwnerFragment_Property_PropertyDetail_Jobs newInstance(String PropertyId) {
        OwnerFragment_Property_PropertyDetail_Jobs f = new OwnerFragment_Property_PropertyDetail_Jobs();
        Bundle bundle = new Bundle(1);
        bundle.putString("propertyId", PropertyId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("OwnerFragment_Property_PropertyDetail_Jobs", "onPause");

        //    save last fragment page
        SharedPreferences preferences = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fragmentName", "OwnerFragment_Property_PropertyDetail_Jobs");
        // Synchronous write, so this screen's name is stored before onPause returns.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ownerfragment_properties_propertydetail_jobs, container, false);
        Log.d("OwnerFragment_Property_PropertyDetail_Jobs", "onCreateView");
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Property_PropertyDetail_Jobs", "onResume");
        // Runs before setListviewAdapter so jobList is filled when the adapter is built.
        initVar();
        initViews();
        initListeners();

        setListviewAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is registered on the manager, which outlives this fragment.
        getFragmentManager().removeOnBackStackChangedListener(jobEditListener);
    }

    private void initVar() {
        propertyId = getArguments().getString("propertyId");

        // Clearing first keeps repeated calls from the back-stack listener from adding the same
        // jobs twice.
        jobList.clear();

        for (OwnerObject_Jobs job : SingletonCache_Owner.getJobList()) {
            // String.matches treats the job's property id as a pattern that must match the whole
            // of propertyId. For ids of letters and digits this acts as equality, for example
            // "abc" matches "abc" but not "abcd".
            if (propertyId.matches(job.getPropertyId())) {
                jobList.add(job);
            }
        }
    }


    private void initViews() {

        listview = (ListView) getView().findViewById(android.R.id.list);
        imgAddJob = (ImageView) getView().findViewById(R.id.imgOwner_PropertyDetail_Jobs_Add);
        imgBack = (ImageView) getView().findViewById(R.id.imgOwner_PropertyDetail_Jobs_Back);
        txtEdit = (TextView) getView().findViewById(R.id.txtOwner_Property_PropertyDetail_Job_Edit);
        rlEmptyBackground = (RelativeLayout) getView().findViewById(R.id.rlOwner_PropertyJobs_EmptyBackground);
        edtEmptyDescription = (EditText) getView().findViewById(R.id.edtOwner_Property_jobDetail_EmptyDescription);


        // Fills the empty-state field with the tap-plus-to-add-a-job prompt.
        PresentDescriptionWithPlusSign.setDescription(getActivity(), getActivity().getResources().getString(R.string.Tapplustoaddajob), edtEmptyDescription);

    }

    private void initListeners() {
        imgAddJob.setOnClickListener(addNewJob);
        imgBack.setOnClickListener(Back);
        txtEdit.setOnClickListener(Edit);
    }

    public void setListviewAdapter() {
        // A new adapter over the shared jobList on every call, so the list shows whatever initVar
        // last collected.
        OwnerAdapter_PropertyDetail_Jobs adapter = new OwnerAdapter_PropertyDetail_Jobs(getActivity(), R.layout.ownerfragment_jobs_listview, jobList);
        listview.setAdapter(adapter);

        // An empty jobList shows the empty panel instead of the list. For example, a property with
        // no cached jobs shows only the prompt.
        if (jobList.size() > 0) {
            rlEmptyBackground.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            rlEmptyBackground.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListItemClick(ListView listview, View v, int position, long id) {
        Log.d("OwnerFragment_Property_PropertyDetail_Jobs", "onListItemClick");

        // Registered before the job detail is pushed, so the list is reloaded from the cache on
        // each back-stack change, including the pop on return. Removed first so it is registered
        // once.
        getFragmentManager().removeOnBackStackChangedListener(jobEditListener);
        getFragmentManager().addOnBackStackChangedListener(jobEditListener);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        // jobList.get matches the tapped position because the adapter was built over this same
        // list. The container id tells the detail screen where it was placed.
        OwnerFragment_Job_JobDetail jobDetailFragment = OwnerFragment_Job_JobDetail.newInstance(jobList.get(position), R.id.contentProperty, false);
        ft.add(R.id.contentProperty, jobDetailFragment, "jobDetailFragment");
        ft.addToBackStack("PropertyJobs_JobDetail");
        ft.commit();
    }

    private View.OnClickListener addNewJob = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("OwnerFragment_Property_PropertyDetail_Jobs", "addNewJob");


            OwnerObject_Jobs job = new OwnerObject_Jobs();
            // The property id is preset so that the new-job form is tied to this property.
            job.setPropertyId(propertyId);


            // Removed before being added, as in onListItemClick, so the listener is registered
            // only once even after several taps.
            getFragmentManager().removeOnBackStackChangedListener(jobEditListener);
            getFragmentManager().addOnBackStackChangedListener(jobEditListener);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            OwnerFragment_Job_NewEditJob newJobFragment = OwnerFragment_Job_NewEditJob.newInstance(job, NEW_JOB_WITH_PROPERTY, R.id.contentProperty);
            ft.add(R.id.contentProperty, newJobFragment, "newJobFragment");
            ft.addToBackStack("PropertyJobs_NewJob");
            ft.commit();
        }
    };

    private FragmentManager.OnBackStackChangedListener jobEditListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // reload this property's jobs and refresh the list
            if (isAdded()){
                // Refills jobList from the cache before rebuilding the adapter. The isAdded check
                // skips this when the fragment is not attached, because both calls need the
                // activity and the views.
                initVar();
                setListviewAdapter();
            }
        }
    };

    private View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backToPreviousFragment();
        }
    };

    private void backToPreviousFragment() {
        // Takes the same path as the system Back key, returning to the property detail beneath.
        getActivity().onBackPressed();
    }

    private View.OnClickListener Edit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

}
