/*
 * Shows a property address on a page loaded from the app's assets into a WebView. newInstance
 * stores the address in the arguments, and onActivityCreated then finds the views, reads the
 * address into propertyAddress, wires the back button and loads the page with JavaScript enabled.
 * The page reaches the address through the object registered under the name "android", whose
 * getAddress returns propertyAddress. The back button pops the back stack, and every pause records
 * this fragment's name in the "lastFragment" preferences.
 */
package com.obrilix.properly.CleanerFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obrilix.properly.R;

public class CleanerFragment_Map extends Fragment {

    private WebView webviewMap;
    private ImageView imgBack;
    private String propertyAddress;

    private View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("CleanerFragment_Map", "Back");
            backToPreviousFragment();
        }
    };

    //**-------------------------------------------------------------**\\

    public static CleanerFragment_Map newInstance(String address)
    {
        CleanerFragment_Map fragment = new CleanerFragment_Map();

        // The address travels in the arguments bundle under "address", the key initVar reads back;
        // the capacity of 1 fits that single entry.
        Bundle args = new Bundle(1);
        args.putString("address", address);
        fragment.setArguments(args);

        return fragment;
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CleanerFragment_Map", "onPause");
        // Same record as the other cleaner fragments: the name is stored under "fragmentName" and
        // committed before onPause returns.
        SharedPreferences prefs = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fragmentName", "CleanerFragment_Map");
        editor.commit();
    }

    //**-------------------------------------------------------------**\\

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cleanerfragment_map, container, false);
        Log.d("CleanerFragment_Map", "onCreateView");

        return view;
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("CleanerFragment_Map", "onCreate");
        super.onCreate(savedInstanceState);
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views come first, then the address, so that both exist before setViews loads the page
        // that may ask for it.
        initViews();
        initVar();
        initListeners();
        setViews();
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onResume() {
        Log.d("CleanerFragment_Map", "onResume");
        super.onResume();
    }

    //**-------------------------------------------------------------**\\

    private void initViews() {
        //Find by ID
        imgBack = (ImageView) getView().findViewById(R.id.imgMapBack);
        webviewMap = (WebView) getView().findViewById(R.id.webGoogleMap);
    }

    //**-------------------------------------------------------------**\\

    private void initVar()
    {
        propertyAddress = getArguments().getString("address");
        Log.d("CleanerFragment_Map, initVar: ", propertyAddress);
    }

    //**-------------------------------------------------------------**\\

    private void initListeners() {
        imgBack.setOnClickListener(Back);
    }

    //**-------------------------------------------------------------**\\

    private void setViews() {
        Log.d("CleanerFragment_Map", "setViews");

        //initialize google map
        final int padding = 100;
        // The padding of 100 is in pixels on every side.
        webviewMap.setPadding(padding, padding, padding, padding);
        WebSettings webSettings = webviewMap.getSettings();
        // JavaScript must be on before loading, or the page could neither run its script nor call
        // the interface.
        webSettings.setJavaScriptEnabled(true);
        // Exposes a new JS instance to the page as the global object "android".
        webviewMap.addJavascriptInterface(new JS(), "android");
        webviewMap.loadUrl("file:///android_asset/GoogleMap.html");
    }

    //**-------------------------------------------------------------**\\

    private void backToPreviousFragment()
    {
        // Pops the top back stack entry, which returns to the fragment that added this one.
        getFragmentManager().popBackStack();
    }

    //**-------------------------------------------------------------**\\

    public class JS {
        /**
         * Only methods marked with JavascriptInterface can be called from the page. getAddress
         * returns the value set in initVar, and null if the page calls it before initVar has run.
         */
        @JavascriptInterface
        public String getAddress(){
            return propertyAddress;
        }
    }

    //**-------------------------------------------------------------**\\

}
