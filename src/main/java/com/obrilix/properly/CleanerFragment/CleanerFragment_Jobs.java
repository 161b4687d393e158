/*
 * Shows the cleaner's accepted jobs as a list grouped under one header per day, read from
 * SingletonCache_Cleaner. onActivityCreated builds the localized header formats, finds the views
 * and starts in a loading state. If the cache already holds the jobs it fills the list at once;
 * otherwise the loading state stays until setListviewAdapter or updateList is called. Filling
 * sorts the cached jobs, lets initHeader record where each day begins, turns those into labeled
 * sections and wraps the row adapter in a sectioned adapter. Views and header lists are static, so
 * every instance shares them and the latest onActivityCreated wins. Tapping a job opens its detail
 * fragment, and pull-to-refresh asks ParseLoading_CleanerRequest to reload.
 */
package com.obrilix.properly.CleanerFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.CleanerFragmentAdapter.CleanerAdapter_Schedule;
import com.obrilix.properly.CleanerObjects.CleanerObject_Request;
import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.GetDateTH;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.ParseMethods.ParseLoading_CleanerRequest;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Cleaner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.obrilix.properly.StickyHeader.PinnedSectionListView;
import com.obrilix.properly.StickyHeader.SimpleSectionedListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CleanerFragment_Jobs extends ListFragment {

    /**
     * Views are static fields that initViews reassigns on each onActivityCreated; the static
     * dismissSwipeContainer relies on swipeContainer having been set by then.
     */
    private static ListView listview;
    private static RelativeLayout rlEmptyBackground;
    private static ProgressBar pgbLoading;
    private static TextView txtToday;
    private static SwipeRefreshLayout swipeContainer;

    /**
     * adapter holds the job rows and simpleSectionedGridAdapter wraps it with day headers;
     * setListviewAdapter replaces both on each call, and updateList reads adapter only to test it
     * for null.
     */
    private static CleanerAdapter_Schedule adapter;
    private static SimpleSectionedListAdapter simpleSectionedGridAdapter;
    /**
     * Only Comparison is built here. It groups jobs by day, so it uses the default locale. Month,
     * date and Weekday stay null until onActivityCreated builds them in the user's language.
     */
    private static SimpleDateFormat Month, date, Weekday, Comparison = new SimpleDateFormat("MMM dd EEEE");
    /**
     * Parallel lists: mHeaderDates.get(i) is the start date of the first job at list index
     * mHeaderPositions.get(i), and mHeaderSections is rebuilt from both. Being public static, they
     * always reflect the last initHeader call.
     */
    public static ArrayList<SimpleSectionedListAdapter.Section> mHeaderSections = new ArrayList<SimpleSectionedListAdapter.Section>();
    public static List<Date> mHeaderDates = new ArrayList<Date>();
    public static List<Integer> mHeaderPositions = new ArrayList<Integer>();

    private SwipeRefreshLayout.OnRefreshListener RefreshListview = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh() {
            // With a connection the spinner is left running, and setListviewAdapter or updateList
            // stops it when they run; true marks this load as coming from a swipe.
            if(CheckNetwork.CheckInternet(getActivity())) {
                boolean fromSwipe = true;
                ParseLoading_CleanerRequest.parseGetRequest(fromSwipe);
            }
            else {
                Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                // Without a connection no load starts, so the spinner is stopped here or it would
                // keep spinning.
                dismissSwipeContainer();
            }
        }
    };

    private View.OnClickListener Today = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // findTodayInListview reads mHeaderDates.get(0), so it runs only when the list has
            // rows; setNoJobView also disables this button when there are no jobs.
            if(listview.getCount() > 0) {
                // The scroll starts from the top of position 0 with an offset of minus
                // getTodayRowHeight(todayPosition), where todayPosition is an index into
                // mHeaderDates rather than a list position.
                final int todayPosition = findTodayInListview();
                ((PinnedSectionListView) listview).smoothScrollToPositionFromTop(0, -((SimpleSectionedListAdapter)listview.getAdapter()).getTodayRowHeight(todayPosition));
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CleanerFragment_Jobs", "onPause");
        // Records this fragment's name under "fragmentName" in the "lastFragment" preferences on
        // every pause; commit writes the value before returning.
        SharedPreferences prefs = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fragmentName", "CleanerFragment_Jobs");
        editor.commit();
    }

    //**-------------------------------------------------------------**\\

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cleanerfragment_jobs, container, false);
        Log.d("CleanerFragment_Jobs", "onCreateView");
        return view;
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CleanerFragment_Jobs", "onCreate");

    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("CleanerFragment_Jobs", "onActivityCreated");

        // The header text is built from three formats in the user's language: Month gives the
        // month name, date the day of month, and Weekday the weekday name.
        Month = new SimpleDateFormat("MMM", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), getActivity())));
        date = new SimpleDateFormat("dd", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), getActivity())));
        Weekday = new SimpleDateFormat("EEEE", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), getActivity())));

        // initViews must come before initListeners, which attaches to the views it finds. Both
        // must come before setListviewAdapter, which uses those views and the three formats above.
        initViews();
        initListeners();

        // If the jobs have not been retrieved yet, the fragment stays in the loading state that
        // initViews set up.
        if(SingletonCache_Cleaner.isAcceptedJobRequestRetrieved()) {
            Log.d("CleanerFragment_Jobs", "onActivityCreated; isAcceptedJobRequestRetrieved");
            setListviewAdapter();
        }
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CleanerFragment_Jobs", "onResume");
    }

    //**-------------------------------------------------------------**\\

    private void initViews()
    {
        // Sets the loading state: the progress bar is shown, while the list, the empty background
        // and the swipe container stay hidden until setListviewAdapter swaps them.
        Log.d("CleanerFragment_Jobs", "initViews");

        //find by id
        rlEmptyBackground = (RelativeLayout) getView().findViewById(R.id.rlNoJob);
        rlEmptyBackground.setVisibility(View.GONE);

        pgbLoading = (ProgressBar) getView().findViewById(R.id.pgbCleaner_Jobs);
        pgbLoading.setVisibility(View.VISIBLE);

        listview = (ListView) getView().findViewById(android.R.id.list);
        listview.setVisibility(View.GONE);

        txtToday = (TextView) getView().findViewById(R.id.txtCleaner_Schedule_Today);

        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer_CleanerJob);
        swipeContainer.setRefreshing(false);
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.white));
        swipeContainer.setProgressBackgroundColor(android.R.color.holo_orange_dark);
        swipeContainer.setVisibility(View.GONE);
    }

    //**-------------------------------------------------------------**\\

    private void initListeners()
    {
        Log.d("CleanerFragment_Jobs", "initListeners");
        swipeContainer.setOnRefreshListener(RefreshListview);
        txtToday.setOnClickListener(Today);
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onListItemClick(ListView listview, View v, int position, long id) {
        Log.d("CleanerFragment_Jobs", "onListItemClick "+position);
        // Only rows whose item is a CleanerObject_Request open details; tapping any other row does
        // nothing.
        if (listview.getAdapter().getItem(position) instanceof CleanerObject_Request) {
            // Clearing first keeps a single detail fragment on the back stack instead of stacking
            // one per tap.
            clearBackStack();

            // Starts an instance of CleanerFragment_JobView to display the
            // request details

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The four animations are enter and exit, then the reverse pair played when back pops
            // this transaction.
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            CleanerFragment_JobView JobViewFragment = CleanerFragment_JobView.newInstance((CleanerObject_Request) listview.getAdapter().getItem(position), R.id.contentJob);
            // add keeps whatever already sits in R.id.contentJob in place under the detail, and
            // the back stack entry lets back remove the detail again.
            ft.add(R.id.contentJob, JobViewFragment,"jobViewFragment");
            ft.addToBackStack("Jobs");
            ft.commit();

            hideTab();
        }
    }

    //**-------------------------------------------------------------**\\

    private void hideTab(){
        CleanerMain.hideTab();
    }

    //**-------------------------------------------------------------**\\

    private int findTodayInListview()
    {
        // Walks the header dates from the start and keeps the last one before the first date
        // earlier than now; if the first date is already past, the result is 0. Example: headers
        // Mar 5, Mar 6 and Mar 7, all after now, give index 2; if Mar 5 is past, the loop breaks
        // at once and returns 0. It needs mHeaderDates to be non-empty.
        Log.d("CleanerFragment_Jobs", "findTodayInListview");
        // 'closestDate' defaults to the first header date.
        Date today = new Date();
        Date closestDate = mHeaderDates.get(0);
        for (Date d : mHeaderDates) {
        // if d is earlier than today, then stop searching.
            if(d.compareTo(today)<0) break;
            closestDate = d;
        }
        return mHeaderDates.indexOf(closestDate);
    }

    //**-------------------------------------------------------------**\\

    private static void dismissSwipeContainer(){
        Log.d("CleanerFragment_Jobs", "dismissSwipeContainer");
        swipeContainer.setRefreshing(false);
    }

    //**-------------------------------------------------------------**\\

    public void setListviewAdapter()
    {
        Log.d("CleanerFragment_Jobs", "setListviewAdapter");
        // Stops any running refresh spinner first, whichever branch follows.
        dismissSwipeContainer();

        if(SingletonCache_Cleaner.getAcceptedJobRequestList().size() > 0) {
            // Sorts in place before initHeader, which only starts a new header where a job's day
            // differs from the one before it, so jobs of one day must sit together.
            Collections.sort(SingletonCache_Cleaner.acceptedJobRequestList, CleanerObject_Request.StartDateComparator);
            setRegularView();
            initHeader();
            // Cleared so that repeated calls don't pile up sections from earlier loads.
            mHeaderSections.clear();
            for (int i = 0; i < mHeaderPositions.size(); i++) {
                // Each label is weekday, month and day number; for an English locale that is
                // "Tuesday, Mar " followed by GetDateTH.getDate("05"). Each section sits at the
                // list position of its day's first job.
                mHeaderSections.add(new SimpleSectionedListAdapter.Section(mHeaderPositions.get(i), Weekday.format(mHeaderDates.get(i)).toString() + ", " + Month.format(mHeaderDates.get(i)).toString() + " " + GetDateTH.getDate(date.format(mHeaderDates.get(i)).toString())));
            }
            // Rows come from the cached list. The sectioned adapter inserts headers from layout
            // cleanerfragment_jobs_header and writes each label into
            // txtCleaner_jobs_header_listview_date.
            adapter = new CleanerAdapter_Schedule(getActivity(), R.layout.cleanerfragment_schedule_listview, SingletonCache_Cleaner.getAcceptedJobRequestList());
            simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getActivity(), adapter, R.layout.cleanerfragment_jobs_header, R.id.txtCleaner_jobs_header_listview_date);
            simpleSectionedGridAdapter.setSections(mHeaderSections.toArray(new SimpleSectionedListAdapter.Section[0]));
            listview.setAdapter(simpleSectionedGridAdapter);
        }
        else{
            setNoJobView();
        }

        // Both branches end here: the loading bar goes away and the swipe container is shown.
        pgbLoading.setVisibility(View.GONE);
        swipeContainer.setVisibility(View.VISIBLE);
    }

    //**-------------------------------------------------------------**\\

    public void updateList()
    {
        // Both branches rebuild the list from the cache; when an adapter already exists, the
        // spinner is also stopped once more after the rebuild.
        if(adapter == null){
            setListviewAdapter();
        }
        else {
            setListviewAdapter();
            dismissSwipeContainer();
        }
    }

    //**-------------------------------------------------------------**\\

    private void setNoJobView()
    {
        // Empty state: the background is shown, the list is hidden, and the Today button is
        // disabled and grayed so it cannot act on an empty list.
        rlEmptyBackground.setVisibility(View.VISIBLE);
        txtToday.setEnabled(false);
        txtToday.setTextColor(getActivity().getResources().getColor(R.color.Text_Gray));
        listview.setVisibility(View.GONE);
    }

    //**-------------------------------------------------------------**\\

    private void setRegularView()
    {
        // Reverse of setNoJobView; it runs before the new adapter is set.
        rlEmptyBackground.setVisibility(View.GONE);
        txtToday.setEnabled(true);
        txtToday.setTextColor(getActivity().getResources().getColor(R.color.ProperlyOrange));
        listview.setVisibility(View.VISIBLE);
    }

    //**-------------------------------------------------------------**\\

    public static void initHeader() {
        // Requires at least one cached job, since get(0) is read; setListviewAdapter checks this
        // before calling. Example: jobs at 09:00 Mar 5, 14:00 Mar 5 and 10:00 Mar 6 give positions
        // [0, 2] and dates [09:00 Mar 5, 10:00 Mar 6].
        mHeaderDates.clear();
        mHeaderPositions.clear();
        if (mHeaderDates.isEmpty() && mHeaderPositions.isEmpty()) {
            mHeaderDates.add(SingletonCache_Cleaner.getAcceptedJobRequestList().get(0).getStartDate());
            mHeaderPositions.add(0);
            for (int j = 1; j < SingletonCache_Cleaner.getAcceptedJobRequestList().size(); j++) {
                // A new day begins where the "MMM dd EEEE" text of job j differs from that of job
                // j-1. The year is not part of it, so the same date a year apart counts as one day
                // when the two jobs are adjacent.
                if (!Comparison.format(SingletonCache_Cleaner.getAcceptedJobRequestList().get(j).getStartDate()).toString().matches(Comparison.format(SingletonCache_Cleaner.getAcceptedJobRequestList().get(j - 1).getStartDate()).toString())) {
                    mHeaderDates.add(SingletonCache_Cleaner.getAcceptedJobRequestList().get(j).getStartDate());
                    mHeaderPositions.add(j);
                }
            }
        }
    }

    //**-------------------------------------------------------------**\\

    private void clearBackStack() {
        // Pops back to and including the first entry, which empties the whole back stack;
        // popBackStack is asynchronous, so the pop happens after this returns.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    //**-------------------------------------------------------------**\\

}
