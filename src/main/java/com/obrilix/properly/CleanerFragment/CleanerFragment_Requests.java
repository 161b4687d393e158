/*
 * Shows the cleaner's job requests as a list fragment, taking its rows from the job request list
 * held in SingletonCache_Cleaner. onActivityCreated binds the views and starts in a loading state
 * with only the progress bar showing. The list is built right away only when the cache reports the
 * full request list as retrieved; otherwise the public updateRequest or updateList builds it
 * later. Pull-to-refresh asks ParseLoading_CleanerRequest for the requests again when there is a
 * connection. Tapping a row stacks a detail fragment, chosen by the job's status, over
 * R.id.contentRequest and hides the main tabs.
 */
package com.obrilix.properly.CleanerFragment;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrilix.properly.CleanerFragmentAdapter.CleanerAdapter_Requests;
import com.obrilix.properly.CleanerObjects.CleanerObject_Request;
import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.ParseMethods.ParseLoading_CleanerRequest;
import com.obrilix.properly.ParseMethods.Parse_Status;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Cleaner;

public class CleanerFragment_Requests extends ListFragment{
    /**
     * Each instance holds the views bound by its own initViews call.
     */
    private SwipeRefreshLayout swipeContainer;
    private ProgressBar pgdLoading;
    private RelativeLayout rlEmptyBackground;
    private ListView listview;
    private CleanerAdapter_Requests adapter;

    public void updateRequest(){
        Log.d("CleanerFragment_Requests", "updateReqeust");
        setListviewAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CleanerFragment_Requests", "onPause");

        // Stores this fragment's name under "fragmentName" in the private "lastFragment"
        // preferences each time it pauses; commit writes the value before returning.
        SharedPreferences.Editor pref = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE).edit();
        pref.putString("fragmentName", "CleanerFragment_Requests");
        pref.commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cleanerfragment_requests, container, false);
        Log.d("CleanerFragment_Requests", "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first: initListeners attaches to swipeContainer, and
        // setListviewAdapter touches every view field, and all of these are null until initViews
        // looks them up.
        initViews();
        initListeners();
        // When the cache is not full yet, the views stay in the loading state set by initViews:
        // progress bar shown, list, swipe container and empty background hidden.
        if (SingletonCache_Cleaner.isFullJobRequestRetrieved()) {
            setListviewAdapter();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d("CleanerFragment_Requests", "onResume");
    }

    private void initViews(){
        Log.d("CleanerFragment_Requests", "initViews");

        // ListFragment looks for its list under android.R.id.list, so the layout's ListView must
        // use that id.
        listview = (ListView)getView().findViewById(android.R.id.list);
        listview.setVisibility(View.GONE);

        swipeContainer = (SwipeRefreshLayout)getView().findViewById(R.id.swipeContainer_CleanerRequest);
        swipeContainer.setRefreshing(false);
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.white));
        swipeContainer.setProgressBackgroundColor(android.R.color.holo_orange_dark);
        swipeContainer.setVisibility(View.GONE);

        rlEmptyBackground = (RelativeLayout)getView().findViewById(R.id.rlCleanerEmptyRequest);
        rlEmptyBackground.setVisibility(View.GONE);

        pgdLoading = (ProgressBar)getView().findViewById(R.id.pgbCleanerRequest);
        pgdLoading.setVisibility(View.VISIBLE);
    }

    private void initListeners(){
        swipeContainer.setOnRefreshListener(Refresh);
    }

    /**
     * With a connection, the spinner keeps turning after parseGetRequest(true) is called, because
     * only dismissSwipeContainer stops it, for example through setListviewAdapter. Without a
     * connection, a toast appears and the spinner stops at once.
     */
    private SwipeRefreshLayout.OnRefreshListener Refresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Log.d("CleanerFragment_Requests", "Refresh");
            if (CheckNetwork.CheckInternet(getActivity())) {
                ParseLoading_CleanerRequest.parseGetRequest(true);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                dismissSwipeContainer();
            }
        }
    };

    private void dismissSwipeContainer(){
        swipeContainer.setRefreshing(false);
    }

    /**
     * Rebuilds the list from the cache. When there are requests, it shows the list with a new
     * adapter. When the list size is 0, it shows the empty background and hides the list. Either
     * way it leaves the loading state by hiding the progress bar and showing the swipe container,
     * and it stops any refresh spinner.
     */
    public void setListviewAdapter(){
        Log.d("CleanerFragment_Requests", "setListviewAdapter");

        dismissSwipeContainer();
        if(SingletonCache_Cleaner.getFullJobRequestList().size() >  0){
            rlEmptyBackground.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            listview.setBackgroundColor(getResources().getColor(R.color.white));
            // A new adapter is built on every call instead of notifying the old one, so the rows
            // always reflect the cache list passed in at this moment.
            adapter = new CleanerAdapter_Requests(getActivity(), R.layout.cleanerfragment_requests_listview, SingletonCache_Cleaner.getFullJobRequestList());
            listview.setAdapter(adapter);
        } else{
            rlEmptyBackground.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
        pgdLoading.setVisibility(View.GONE);
        swipeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Both branches rebuild the adapter from the cache, so this can be called before or after the
     * first build.
     */
    public void updateList(){
        if(adapter == null){
            setListviewAdapter();
        } else{
            setListviewAdapter();
            dismissSwipeContainer();
        }
    }

    @Override
    public void onListItemClick(ListView listview, View v, int position, long id){
        Log.d("CleanerFragment_Requests", "onListItemClick");

        // Runs any queued fragment transactions first, so the detail fragment added below stacks
        // on top of them.
        getFragmentManager().executePendingTransactions();
        // ACCEPTED jobs open CleanerFragment_JobView, which is also given the container id. Any
        // other status opens CleanerFragment_RequestStatus. Both are added over this list, not
        // replaced, under back stack name "Requests", so Back removes them and shows this list
        // again.
        if(((CleanerObject_Request) listview.getAdapter().getItem(position)).getJobStatus() == Parse_Status.ACCEPTED) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The four animations are, in order, enter, exit, pop enter and pop exit.
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            CleanerFragment_JobView jobViewFragment = CleanerFragment_JobView.newInstance((CleanerObject_Request) listview.getAdapter().getItem(position), R.id.contentRequest);
            ft.add(R.id.contentRequest, jobViewFragment, "jobViewFragment");
            ft.addToBackStack("Requests");
            ft.commit();
            hideTab();
        } else{
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            CleanerFragment_RequestStatus statusFragment = CleanerFragment_RequestStatus.newInstance((CleanerObject_Request) listview.getAdapter().getItem(position));
            ft.add(R.id.contentRequest, statusFragment, "statusFragment");
            ft.addToBackStack("Requests");
            ft.commit();
            hideTab();
        }
    }

    private void hideTab(){
        CleanerMain.hideTab();
    }
}
