/*
 * Shows one property's name, address, notes, job count and photo, and opens the job list for that
 * property or an edit form for it. newInstance puts the property in the arguments, and
 * onActivityCreated reads it back, binds the views and listeners, and fills them through setViews.
 * Before pushing the job list or the edit form, the matching back-stack listener is registered,
 * and it calls setViews again on every back-stack change. As a result, the job count and details
 * are recomputed after the user returns. onDestroy unregisters both listeners. onPause records
 * this screen under the shared "lastFragment" preference.
 */
package com.obrilix.properly.OwnerFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.Misc.FindObjectByObjectId;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.R;
import com.squareup.picasso.Picasso;

public class OwnerFragment_Property_PropertyDetail extends Fragment {

    /**
     * Set once in initVar from the arguments. Every setViews call, including those from the
     * back-stack listeners, reads this same object.
     */
    private OwnerObject_Properties property;

    private TextView txtPropertyDisplayedName;
    private TextView txtPropertyStreet;
    private TextView txtPropertyCity;
    private TextView txtPropertyNote;
    private TextView txtPropertyEdit;
    private TextView txtJobCount;
    private ImageView imgPropertyPhoto;
    private ImageView imgBack;
    private RelativeLayout rlJobs;


    /**
     * The "Property" key must match the one initVar reads. Bundle(1) only sizes the bundle for its
     * single entry.
     */
    public static OwnerFragment_Property_PropertyDetail newInstance(OwnerObject_Properties property) {
        OwnerFragment_Property_PropertyDetail f = new OwnerFragment_Property_PropertyDetail();

        Bundle bundle = new Bundle(1);
        bundle.putSerializable("Property", property);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("OwnerFragment_Property_PropertyDetail", "onPause");

        //    save last fragment page
        SharedPreferences preferences = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fragmentName", "OwnerFragment_Property_PropertyDetail");
        // Synchronous write, as in the other screens, so the name is saved before onPause returns.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ownerfragment_properties_propertydetail_noscroll, container, false);
        Log.d("OwnerFragment_Property_PropertyDetail", "onCreateView");
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Property_PropertyDetail", "onActivityCreated");
        // Order matters: initVar must set property before setViews dereferences it, and initViews
        // must bind the views before initListeners and setViews use them.
        initVar();
        initViews();
        initListeners();
        setViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are registered on the manager, which outlives this fragment.
        getFragmentManager().removeOnBackStackChangedListener(editJobListener);
        getFragmentManager().removeOnBackStackChangedListener(editPropertyListener);
    }

    private void initViews() {
        txtPropertyDisplayedName = (TextView) getView().findViewById(R.id.txtOwner_PropertyDetail_PropertyNickname);

        txtPropertyStreet = (TextView) getView().findViewById(R.id.txtOwner_PropertyDetail_street);
        txtPropertyCity = (TextView) getView().findViewById(R.id.txtOwner_PropertyDetail_city);
        txtPropertyNote = (TextView) getView().findViewById(R.id.txtOwner_PropertyDetail_notes);
        txtPropertyEdit = (TextView) getView().findViewById(R.id.txtOwner_PropertyDetail_edit);
        txtJobCount = (TextView) getView().findViewById(R.id.txtOwner_PropertyDetail_JobCount);

        imgPropertyPhoto = (ImageView) getView().findViewById(R.id.imgOwner_PropertyDetail_photo);
        imgBack = (ImageView) getView().findViewById(R.id.imgOwner_PropertyDetail_back);
        rlJobs = (RelativeLayout) getView().findViewById(R.id.rlv_Jobs);

    }

    private void initListeners() {

        txtPropertyEdit.setOnClickListener(editProperty);

        imgBack.setOnClickListener(Back);

        rlJobs.setOnClickListener(viewJobs);

    }

    private View.OnClickListener viewJobs = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Registered before the job list is pushed, so the details, including the job count,
            // are redrawn whenever the back stack changes. Removed first so it is registered once.
            getFragmentManager().removeOnBackStackChangedListener(editJobListener);
            getFragmentManager().addOnBackStackChangedListener(editJobListener);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            // Only the id is passed. The jobs screen finds the matching jobs in the cache itself.
            OwnerFragment_Property_PropertyDetail_Jobs propertyJobListFragment = OwnerFragment_Property_PropertyDetail_Jobs.newInstance(property.getPropertyId());
            ft.add(R.id.contentProperty, propertyJobListFragment, "propertyJobListFragment");
            ft.addToBackStack("PropertyDetail_PropertyJobs");
            ft.commit();

        }
    };

    private View.OnClickListener editProperty = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            OwnerFragment_Property_NewEditProperty newEditPropertyFragment = OwnerFragment_Property_NewEditProperty.newInstance(property);
            // add keeps this detail screen alive beneath the form, so its listener can redraw it
            // when the form is popped.
            ft.add(R.id.contentProperty, newEditPropertyFragment, "newEditPropertyFragment");
            ft.addToBackStack("PropertyDetail_EditProperty");
            ft.commit();

            // commit() only schedules the transaction, so a listener added right after it still
            // sees the push as well as the later pop. Removed first so it is registered once.
            getFragmentManager().removeOnBackStackChangedListener(editPropertyListener);
            getFragmentManager().addOnBackStackChangedListener(editPropertyListener);
        }
    };

    private FragmentManager.OnBackStackChangedListener editPropertyListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // refresh the shown property details
            if (isAdded()){
                // The listener stays on the manager until onDestroy, and setViews needs
                // getActivity and the bound views. The guard skips the redraw whenever the
                // fragment is not attached.
                setViews();
            }
        }
    };

    private FragmentManager.OnBackStackChangedListener editJobListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // refresh the shown property details
            if (isAdded()){
                setViews();
            }
        }
    };

    private View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("OwnerFragment_Property_PropertyDetail", "Back");
            backToPreviousFragment();
        }
    };

    private void setViews() {
        txtPropertyDisplayedName.setText(property.getPropertyDisplayedName());

        // Both address lines come from the property's address map. Street and apt form the first
        // line, and city, state and zip form the second.
        txtPropertyStreet.setText(GetAddressByHashmap.getAddress(property.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("street", "apt")));
        txtPropertyCity.setText(GetAddressByHashmap.getAddress(property.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("city", "state", "zip")));
        txtPropertyNote.setText(property.getPropertyNotes());

        // The count is recomputed from the property id on every call, so a redraw after returning
        // from the job screens picks up added jobs. String.valueOf is needed because setText(int)
        // would treat the number as a string resource id.
        txtJobCount.setText(String.valueOf(FindObjectByObjectId.findJobCountByPropertyId(property.getPropertyId())));

        // The photo is 9/16 of the device height, for example 1920 * 9 / 16 = 1080 pixels.
        // Multiplying before dividing keeps integer division from losing precision.
        imgPropertyPhoto.getLayoutParams().height = CoordinateConversion.getDEVICE_HEIGHT() * 9 / 16;
        // Needed so the changed height in the layout params takes effect.
        imgPropertyPhoto.requestLayout();

        // Nothing is loaded for a null or empty URL, and the view keeps whatever the layout gives
        // it. fit() sizes the image to the view, and centerCrop fills it without distortion.
        if (property.getPropertyPhotoURL() != null && property.getPropertyPhotoURL().length() > 0) {
            Picasso.with(getActivity()).load(property.getPropertyPhotoURL()).fit().centerCrop().into(imgPropertyPhoto);
        }
    }

    private void initVar() {
        // The cast relies on newInstance having stored an OwnerObject_Properties under this key.
        property = (OwnerObject_Properties) getArguments().getSerializable("Property");
    }

    private void backToPreviousFragment() {
        // Takes the same path as the system Back key instead of popping the back stack directly.
        getActivity().onBackPressed();
    }

}
