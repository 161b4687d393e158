/*
 * Lets an owner edit a property's postal address. The six fields are filled from the property's
 * address map, and Save is enabled only while the street field has text. Save writes a keyed map
 * and a three-line display array back into the property and passes the updated object to the
 * hosting activity through PropertyChangeListener. It then starts a background Parse
 * fetch-and-save of the "Address" column and leaves the screen at once. The property arrives
 * serialized in the fragment arguments and is read back in onActivityCreated, which also fixes the
 * setup order of views, fonts, listeners and field values.
 */
package com.obrilix.properly.OwnerFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.OwnerFragmentListeners.PropertyChangeListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OwnerFragment_Property_SetAddress extends Fragment {

    // Objects
    private OwnerObject_Properties property;

    // Layout
    private EditText edtStreet, edtApt, edtCity, edtState, edtZip, edtCountry;
    private TextView txtCancel, txtSave;


    // Variables
    private List propertyAddressArray;
    /**
     * Map written to the property on Save; its keys "street", "apt", "city", "state", "zip" and
     * "country" are the same ones setViews reads back.
     */
    private HashMap propertyAddress;
    
    private Typeface fontReqular;

    /**
     * Packs the property under the "Property" key that initVar reads back, so it must be
     * Serializable; the framework keeps the arguments when it recreates the fragment.
     */
    public static OwnerFragment_Property_SetAddress newInstance(OwnerObject_Properties property) {
        OwnerFragment_Property_SetAddress f = new OwnerFragment_Property_SetAddress();
        Bundle args = new Bundle(1);
        // 1. Определяем что будет храниться в виде пары: ключ-значение
        args.putSerializable("Property", property);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("OwnerFragment_Property_SetAddress", "onPause");

        // Each pause records this screen's name under "fragmentName" in the private "lastFragment"
        // preferences; commit writes synchronously.
        SharedPreferences lastFragment = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = lastFragment.edit();
        edit.putString("fragmentName", "OwnerFragment_Property_SetAddress");
        edit.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ownerfragment_properties_address, container, false);
        Log.d("OwnerFragment_Property_SetAddress", "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Property_SetAddress", "onActivityCreated");
        // Order matters: initVar must run before setViews reads property, and the views must exist
        // before fonts and listeners touch them. The street watcher is attached before setViews,
        // so filling the street field already sets the Save button's state.
        initVar();
        initViews();
        initFonts();
        setFonts();
        initListeners();
        setViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    private void initViews() {
        txtCancel = (TextView) getView().findViewById(R.id.txtOwner_PropertyAddress_Cancel);
        txtSave = (TextView) getView().findViewById(R.id.txtOwner_PropertyAddress_Save);
        edtStreet = (EditText) getView().findViewById(R.id.edtOwner_PropertyAddress_Street);
        edtApt = (EditText) getView().findViewById(R.id.edtOwner_PropertyAddress_Apt);
        edtCity = (EditText) getView().findViewById(R.id.edtOwner_PropertyAddress_City);
        edtState = (EditText) getView().findViewById(R.id.edtOwner_PropertyAddress_State);
        edtZip = (EditText) getView().findViewById(R.id.edtOwner_PropertyAddress_Zip);
        edtCountry = (EditText) getView().findViewById(R.id.edtOwner_PropertyAddress_Country);
    }

    private void initFonts(){
        fontReqular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/graphikapp_regular.ttf" );
    }

    private void setFonts(){
        edtStreet.setTypeface(fontReqular);
        edtApt.setTypeface(fontReqular);
        edtCity.setTypeface(fontReqular);
        edtState.setTypeface(fontReqular);
        edtZip.setTypeface(fontReqular);
        edtCountry.setTypeface(fontReqular);
    }

    private void initListeners() {
        txtCancel.setOnClickListener(Back);
        txtSave.setOnClickListener(Save);
        edtStreetListener();
    }

    private void initVar() {
        property = (OwnerObject_Properties) getArguments().getSerializable("Property");
        propertyAddressArray = new ArrayList();
        propertyAddress = new HashMap();
    }

    private void setViews() {
        try{
            // Each line calls toString on the value for its key, so a missing address map or any
            // missing key throws. The catch then greys out and disables Save, and fields set
            // before the failing key keep their text. When the street value loads, the attached
            // watcher enables Save through onTextChanged.
            edtStreet.setText(property.getPropertyAddress().get("street").toString());
            edtApt.setText(property.getPropertyAddress().get("apt").toString());
            edtCity.setText(property.getPropertyAddress().get("city").toString());
            edtState.setText(property.getPropertyAddress().get("state").toString());
            edtZip.setText(property.getPropertyAddress().get("zip").toString());
            edtCountry.setText(property.getPropertyAddress().get("country").toString());
        }catch (Exception e){
            txtSave.setTextColor(getResources().getColor(R.color.Text_LightGray));
            txtSave.setEnabled(false);
        }
    }

    /**
     * The keyboard is hidden before the back press because the window token comes from edtStreet,
     * which is detached once the fragment is popped.
     */
    private void backToPreviousFragment() {
        // Скрываем текущую клавиатуру
        hideKeyboard(edtStreet);
        // Возвращаемся к предыдущему фрагменту на стеке с помощью нативного метода
        getActivity().onBackPressed();
    }

    private View.OnClickListener Back = new View.OnClickListener() {

        public void onClick(View v) {
            Log.d("Owner_PropertyFragment_NewEditProperty", "Back");
            backToPreviousFragment();
        }
    };


    private View.OnClickListener Save = new View.OnClickListener() {

        public void onClick(View v) {
            Log.d("OwnerFragment_Property_SetAddress", "Save");

            // Joins the fields with single spaces into three lines; for example street "S", apt
            // "A", city "C", state "T", zip "Z" and country "N" give ["S A", "C T Z", "N"].
            propertyAddressArray.add(edtStreet.getText().toString() + " " + edtApt.getText().toString());
            propertyAddressArray.add(edtCity.getText().toString() + " " + edtState.getText().toString() + " " + edtZip.getText().toString());
            propertyAddressArray.add(edtCountry.getText().toString());

            //Details in HashMap
            propertyAddress.put("street", edtStreet.getText().toString());
            propertyAddress.put("state", edtState.getText().toString());
            propertyAddress.put("city", edtCity.getText().toString());
            propertyAddress.put("country", edtCountry.getText().toString());
            propertyAddress.put("apt", edtApt.getText().toString());
            propertyAddress.put("zip", edtZip.getText().toString());

            //Address in Array
            propertyAddress.put("AddressArray", propertyAddressArray);

            property.setPropertyAddress(propertyAddress);

            try{
                // The activity must implement PropertyChangeListener; a failed cast or an
                // exception from updateProperty is passed as text to
                // AppTryCatchCallBack.parseCallBack, and saving still continues.
                PropertyChangeListener listener = (PropertyChangeListener) getActivity();
                listener.updateProperty(property);
            }catch (Exception e){
                AppTryCatchCallBack.parseCallBack("OwnerFragment_Property_SetAddress", "Save",e.toString() );
            }

            ParseQuery<ParseObject> query = ParseQuery.getQuery("Property");
            // Fetches the Parse "Property" row by id and, only when the fetch succeeds, overwrites
            // its "Address" column and saves in the background; a failed fetch is ignored here.
            // The screen closes below without waiting for either step.
            query.getInBackground(property.getPropertyId(), new GetCallback<ParseObject>() {
                public void done(ParseObject savingProperty, ParseException e) {
                    if (e == null) {
                        savingProperty.put("Address", property.getPropertyAddress());
                        savingProperty.saveInBackground();
                    }
                }
            });
            backToPreviousFragment();

        }
    };

    private void edtStreetListener(){
        edtStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText call in setViews: an empty street
                // greys out and disables Save, and any other length shows it in orange and enables
                // it.
                if(edtStreet.getText().length()==0){
                    txtSave.setTextColor(getResources().getColor(R.color.Text_LightGray));
                    txtSave.setEnabled(false);
                }else{
                    txtSave.setTextColor(getResources().getColor(R.color.Text_LightOrange));
                    txtSave.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    // Скрываем клавиатуру
    private void hideKeyboard(EditText edtHide) {
        // The window token ties the request to the window holding edtHide; flags 0 add no extra
        // hide conditions.
        InputMethodManager imm;
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtHide.getWindowToken(), 0);

    }
}
