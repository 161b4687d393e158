/*
 * Shows the owner's properties from SingletonCache_Owner in a list, with a loading spinner, an
 * empty-state panel, pull-to-refresh, and navigation to a property detail screen or a new-property
 * form. onActivityCreated binds the views and listeners, then builds the list only if the cache
 * reports that properties were retrieved. Otherwise the loading state stays until the public
 * updateProperty or updateList runs. setListviewAdapter is the single place that ends the loading
 * state and chooses between the list and the empty panel. onPause stores this screen's name under
 * "fragmentName" in the "lastFragment" preferences, the same key the detail screens write.
 */
package com.obrilix.properly.OwnerFragment;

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
import com.obrilix.properly.Misc.PresentDescriptionWithPlusSign;
import com.obrilix.properly.OwnerFragmentAdapter.OwnerAdapter_Property;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.ParseMethods.ParseLoading_HostProperty;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;

public class OwnerFragment_Property extends ListFragment {

    /**
     * Null until the first setListviewAdapter call, then replaced by a new instance on every call.
     */
    private OwnerAdapter_Property adapter;
    private ListView listview;
    private ProgressBar pgbLoading;
    private SwipeRefreshLayout swipeContainer;
    private EditText edtEmptyDescription;
    private ImageView imgAddProperty;
    private RelativeLayout rlEmptyBackground;
    private TextView txtEdit;


    /**
     * Rebuilds the list from the cache but leaves the pull-to-refresh indicator as it is, unlike
     * updateList.
     */
    public void updateProperty() {
        Log.d("OwnerFragment_Property", "updateProperty");
        setListviewAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("OwnerFragment_Property", "onPause");

        //    save last fragment page
        SharedPreferences preferences = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fragmentName", "OwnerFragment_Property");
        // commit() writes synchronously on the calling thread, so the name is stored before
        // onPause returns.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ownerfragment_properties, container, false);
        Log.d("OwnerFragment_Property", "onCreateView");
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Log.d("OwnerFragment_Property", "onCreate");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Property", "onResume");
        initViews();
        initListeners();

        // If the cache is not filled yet, the spinner stays visible and the list and refresh
        // container stay hidden until updateProperty or updateList calls setListviewAdapter.
        if (SingletonCache_Owner.isPropertyRetrieved()) {
            Log.d("OwnerFragment_Property", "onActivityCreated; isAcceptedJobRequestRetrieved");
            setListviewAdapter();
        }

    }

    public void updateList(){
        if (adapter == null){
            setListviewAdapter();
        }else {
            setListviewAdapter();
        }
        // Ends a refresh started from the Refresh listener once the list has been rebuilt.
        dismissSwipteContainer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        Log.d("OwnerFragment_Property", "initViews");


        pgbLoading = (ProgressBar) getView().findViewById(R.id.pgbOwner_Property);
        // Starts in the loading state: spinner shown, and list, refresh container and empty panel
        // hidden. setListviewAdapter reverses this once there is data to show.
        pgbLoading.setVisibility(View.VISIBLE);

        listview = (ListView) getView().findViewById(android.R.id.list);
        listview.setVisibility(View.GONE);

        imgAddProperty = (ImageView) getView().findViewById(R.id.imgOwnerNewProperty);
        txtEdit = (TextView) getView().findViewById(R.id.txtOwner_Property_Edit);

        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer_OwnerProperty);
        swipeContainer.setRefreshing(false);
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.white));
        swipeContainer.setProgressBackgroundColor(android.R.color.holo_orange_dark);
        swipeContainer.setVisibility(View.GONE);

        rlEmptyBackground = (RelativeLayout) getView().findViewById(R.id.rlOwner_Properties_EmptyBackground);
        rlEmptyBackground.setVisibility(View.GONE);

        edtEmptyDescription = (EditText) getView().findViewById(R.id.edtOwner_Property_EmptyDescription);
        edtEmptyDescription.setTypeface(OwnerMain.fontRegular);

        // Fills the empty-state field with the add-a-property prompt through
        // PresentDescriptionWithPlusSign.
        PresentDescriptionWithPlusSign.setDescription(getActivity(), getResources().getString(R.string.Beforeyoubeginbuildingyourfirstjobplustaptoaddaproperty), edtEmptyDescription);


    }

    private void initListeners() {

        swipeContainer.setOnRefreshListener(Refresh);

        imgAddProperty.setOnClickListener(addNewProperty);

        txtEdit.setOnClickListener(Edit);

    }

    private SwipeRefreshLayout.OnRefreshListener Refresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Log.d("OwnerFragment_Property", "Refresh");

            // Offline, the toast is shown and the indicator stops at once. Online, only the fetch
            // is started, and the indicator keeps spinning until updateList calls
            // dismissSwipteContainer.
            if (CheckNetwork.CheckInternet(getActivity())){
                ParseLoading_HostProperty.parseGetOwnerProperty();
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection) , Toast.LENGTH_LONG).show();
                dismissSwipteContainer();
            }


        }
    };

    private void dismissSwipteContainer() {
        Log.d("OwnerFragment_Property", "dismissSwipteContainer");
        swipeContainer.setRefreshing(false);
    }

    private void setListviewAdapter() {
        Log.d("OwnerFragment_Property", "setListviewAdapter");
        // A fresh adapter over the cached list on every call, so the screen reflects the cache at
        // the moment of the call.
        adapter = new OwnerAdapter_Property(getActivity(), R.layout.ownerfragment_properties_listview, SingletonCache_Owner.getPropertyList());
        listview.setAdapter(adapter);

        // The list is shown only when both hold. For example, three cached properties with the
        // retrieved flag still false show the empty panel, and a retrieved but empty list does
        // too.
        if (SingletonCache_Owner.getPropertyList().size() > 0 && SingletonCache_Owner.isPropertyRetrieved()){
            rlEmptyBackground.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }else {
            rlEmptyBackground.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
        // Runs on both branches, so the spinner always goes away and pull-to-refresh becomes
        // reachable even over the empty panel.
        pgbLoading.setVisibility(View.GONE);
        swipeContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListItemClick(ListView listview, View v, int position, long id) {
        Log.d("OwnerFragment_Property", "onListItemClick");


        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The first pair animates entering the detail screen, and the second pair animates the
        // reverse when the back stack pops.
        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
       // The item comes from the ListView's own adapter at the tapped position and is cast to the
       // property type the detail screen expects.
       OwnerFragment_Property_PropertyDetail  propertyDetailFragment = OwnerFragment_Property_PropertyDetail.newInstance( (OwnerObject_Properties) listview.getAdapter().getItem(position));
        // add keeps this list underneath the detail. The back-stack entry lets Back remove only
        // the detail.
        ft.add(R.id.contentProperty, propertyDetailFragment, "propertyDetailFragment");
        ft.addToBackStack("Property_PropertyDetail");
        ft.commit();


        // Delegates to the static OwnerMain.hideTab, as the add-property path does after its
        // transaction.
        hideTab();
    }

    private View.OnClickListener addNewProperty = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("OwnerFragment_Property", "addNewProperty");

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            OwnerFragment_Property_NewEditProperty newEditPropertyFragment = OwnerFragment_Property_NewEditProperty.newInstance();
            // replace, unlike the detail path's add, removes the fragments currently in
            // R.id.contentProperty until this back-stack entry is popped.
            ft.replace(R.id.contentProperty, newEditPropertyFragment, "newEditPropertyFragment");
            ft.addToBackStack("Property_NewProperty");
            ft.commit();

            hideTab();

        }
    };

    private void hideTab() {
        OwnerMain.hideTab();
    }

    private View.OnClickListener Edit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("OwnerFragment_Property", "onViewCreated");
    }


}
