/*
 * Lets the owner pick a property for a job. The cached property list from SingletonCache_Owner is
 * shown, and the job's current property id is passed to the adapter. Tapping a row writes that
 * property's id into the job and hands the job to the host activity through
 * JobChangeListener.updateJob. A tap or the back icon then leaves through the activity's back
 * handling.
 */
package com.obrilix.properly.OwnerFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.OwnerFragmentAdapter.OwnerAdapter_Jobs_Address;
import com.obrilix.properly.OwnerFragmentListeners.JobChangeListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;

import java.util.List;

public class OwnerFragment_Job_JobDetail_ChangeLocation extends ListFragment {

    private ListView listview;

    /**
     * Job read from the arguments in initVar; onListItemClick mutates it in place before handing
     * it to the host activity.
     */
    private OwnerObject_Jobs job;

    private ImageView imgBack;

    //***** App Life Cycle Start *****
    //Instance Constructor
    public static OwnerFragment_Job_JobDetail_ChangeLocation newInstance(OwnerObject_Jobs Job) {
        OwnerFragment_Job_JobDetail_ChangeLocation f = new OwnerFragment_Job_JobDetail_ChangeLocation();
        Bundle bundle = new Bundle(1);

        //Store the job being edited
        bundle.putSerializable("Job", Job);

        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("OwnerFragment_Job_JobDetail_ChangeLocation", "onPause");

        //Store the current fragment's name in the shared preferences: lastFragment
        SharedPreferences settings = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Same bookkeeping as the contact picker: the name of the most recently paused screen
        // overwrites fragmentName.
        editor.putString("fragmentName", "OwnerFragment_Job_JobDetail_ChangeLocation");
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ownerfragment_jobs_jobdetail_changelocation, container, false);
        Log.d("OwnerFragment_Job_JobDetail_ChangeLocation", "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Job_JobDetail_ChangeLocation", "onResume");

        //Initialize View
        initViews();
        // initVar must follow initViews because it builds the adapter and sets it on listview.
        initListeners();
        initVar();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    //***** App Life Cycle End *****

    //***** Private Functions Start *****
    private void initViews() {
        listview = (ListView)getView().findViewById(android.R.id.list);
        imgBack = (ImageView)getView().findViewById(R.id.imgOwner_Jobs_JobDetail_ChangeLocation_Back);
    }

    private void initVar(){
        //Initialize the job being passed
        job = (OwnerObject_Jobs)getArguments().getSerializable("Job");
        // Any exception while reading the property id, such as a missing job, still shows the
        // list, with a null id passed to the adapter instead.
        try {
            String propertyId = job.getPropertyId();
            setListviewAdapter(SingletonCache_Owner.getPropertyList(), propertyId);
        } catch (Exception e) {
            setListviewAdapter(SingletonCache_Owner.getPropertyList(), null);
        }
    }

    //Property Listview Adapter
    private void setListviewAdapter(List propertyList, String propertyId) {
        // The adapter gets the same list that onListItemClick indexes, which keeps a row's
        // position equal to its index in the property list.
        OwnerAdapter_Jobs_Address adapter = new OwnerAdapter_Jobs_Address(getActivity(), R.layout.ownerfragment_jobs_jobdetail_changelocation_listview, propertyList, propertyId);
        listview.setAdapter(adapter);
    }

    private void initListeners() {
        imgBack.setOnClickListener(Back);
    }

    @Override
    public void onListItemClick(ListView listview, View v, int position, long id) {
        Log.d("Owner_PropertyFragment", "onListItemClick");
        // Position is used directly as an index into the cached property list, relying on the
        // adapter showing that list in order with no extra rows; tapping the third row assigns the
        // id of getPropertyList().get(2).
        job.setPropertyId(((OwnerObject_Properties)SingletonCache_Owner.getPropertyList().get(position)).getPropertyId());

        // All three flags are false here, so only the changed property id is handed over, and the
        // host's updateJob decides what the flags imply.
        boolean shouldSave = false;
        boolean saveNewJob = false;
        boolean isDeleteJob = false;

        // If the host activity is not a JobChangeListener the cast throws; the error is logged and
        // reported, and the fragment still closes below.
        try {
            ((JobChangeListener)getActivity()).updateJob(job, saveNewJob, shouldSave, isDeleteJob);
        } catch (Exception cce) {
            Log.d("OwnerFragment_Job_JobDetail_ChangeLocation onListItemClick", cce.toString());
            AppTryCatchCallBack.parseCallBack("OwnerFragment_Job_JobDetail_ChangeLocation", "onListItemClick", cce.toString());
        }

        //Close the current fragment
        backToPreviousFragment();
    }

    private View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            backToPreviousFragment();
        }
    };

    private void backToPreviousFragment() {
        // Delegates to the host activity's back handling, both after a pick and for the back icon.
        getActivity().onBackPressed();
    }
    //***** Private Functions End *****
}
