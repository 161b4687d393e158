/*
 * Shows a cleaner's notification settings as four toggles and saves every change as a short digit
 * string. Each of the first two characters of the cached string encodes one event, a new request
 * and a request no longer available: 1 for none, 3 for text, 5 for email, 7 for both; anything
 * from the third character on is kept as read. setViews decodes the string into the toggles, and
 * any toggle change re-encodes all four and writes the result to the cache and the current Parse
 * user.
 */
package com.obrilix.properly.SharedFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.ParseUser;

public class SharedFragment_NotificationCleaner extends Fragment{

    private ToggleButton swEmail_NewReqeust;
    private ToggleButton swEmail_Available;
    private ToggleButton swText_NewRequest;
    private ToggleButton swText_Available;

    /**
     * Must hold at least two characters: charAt(1) and substring(2) throw on anything shorter.
     */
    private String userNotification;
    private String newRequest;
    private String notAvailable;
    /**
     * The third digit is kept as read. Nothing on this screen changes it.
     */
    private String otherNotification = "1";

    private ImageView imgBack;

    public static SharedFragment_NotificationCleaner newInstance(){
        SharedFragment_NotificationCleaner f = new SharedFragment_NotificationCleaner();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sharedfragment_notifications_cleaner, container, false);
        Log.d("SharedFragment_NotificationCleaner", "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("SharedFragment_NotificationCleaner", "onActivityCreated");
        // initVar must run before setViews, which decodes userNotification; listeners are attached
        // before setViews, so each toggle that setViews changes fires encodeNotification and saves
        // the setting again.
        initVar();
        initViews();
        initListeners();
        setViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initVar(){
        userNotification = SingletonCache_UserInfo.getCleanerNotification();
        // Replaces the field's starting value, so a cached 531 keeps 1, and a bare 53 keeps an
        // empty string.
        otherNotification = userNotification.substring(2);
    }

    private void initViews(){
        imgBack = (ImageView)getView().findViewById(R.id.imgBack);
        swEmail_NewReqeust = (ToggleButton)getView().findViewById(R.id.swt_email_new_request);
        swEmail_Available = (ToggleButton)getView().findViewById(R.id.swt_email_request_not_available);
        swText_NewRequest = (ToggleButton)getView().findViewById(R.id.swt_textmessage_new_request);
        swText_Available = (ToggleButton)getView().findViewById(R.id.swt_textmessage_request_not_available);
    }

    private void initListeners(){
        imgBack.setOnClickListener(Back);
        swEmail_NewReqeust.setOnCheckedChangeListener(EmailNewRequest);
        swEmail_Available.setOnCheckedChangeListener(EmailAvailable);
        swText_NewRequest.setOnCheckedChangeListener(TextNewRequest);
        swText_Available.setOnCheckedChangeListener(TextAvailable);

    }

    private void setViews(){

        System.out.println("setViews: " + userNotification);

        // A digit outside 1, 3, 5 and 7 matches no case and leaves both toggles as they were; for
        // 53x, the new-request pair turns on email only.
        switch (userNotification.charAt(0)){
            case '1':
                //no buttons are switched on
                swEmail_NewReqeust.setChecked(false);
                swText_NewRequest.setChecked(false);
                break;
            case '3':
                // text
                swEmail_NewReqeust.setChecked(false);
                swText_NewRequest.setChecked(true);
                break;
            case '5':
                //email
                swEmail_NewReqeust.setChecked(true);
                swText_NewRequest.setChecked(false);
                break;
            case '7':
                //email and text
                swEmail_NewReqeust.setChecked(true);
                swText_NewRequest.setChecked(true);
                break;
        }

        // Same decoding for the request-not-available pair; for 53x this turns on text only.
        switch (userNotification.charAt(1)){
            case '1':
                //no buttons are switched on
                swEmail_Available.setChecked(false);
                swText_Available.setChecked(false);
                break;
            case '3':
                // text
                swEmail_Available.setChecked(false);
                swText_Available.setChecked(true);
                break;
            case '5':
                //email
                swEmail_Available.setChecked(true);
                swText_Available.setChecked(false);
                break;
            case '7':
                //email and text
                swEmail_Available.setChecked(true);
                swText_Available.setChecked(true);
                break;
        }

    }

    private android.widget.CompoundButton.OnCheckedChangeListener EmailNewRequest = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };

    private android.widget.CompoundButton.OnCheckedChangeListener EmailAvailable = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };

    private android.widget.CompoundButton.OnCheckedChangeListener TextNewRequest = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };

    private android.widget.CompoundButton.OnCheckedChangeListener TextAvailable = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };

    /**
     * All four toggles are read on every change, whichever one fired, so both codes are rebuilt
     * together; the loop simply computes the new-request code, then the not-available code.
     */
    private void encodeNotification(){
        for (int i = 0; i < 2; i++){
            switch (i) {
                case 0:
                    newRequest =  convertEncode(swEmail_NewReqeust.isChecked(), swText_NewRequest.isChecked());
                    break;
                case 1:
                    notAvailable =  convertEncode(swEmail_Available.isChecked(), swText_Available.isChecked());
                    break;
            }
        }

        System.out.println(newRequest + notAvailable + otherNotification);

        // For example email on and text off for new requests, both off for not available, and a
        // kept third part of 1 save 511.
        saveSetting(newRequest + notAvailable + otherNotification);


    }

    /**
     * The code is 1 plus 2 for text plus 4 for email, so the four cases give 1, 3, 5 and 7.
     */
    private String convertEncode(boolean email, boolean text){

        if (email && text){
            return "7";
        } else if (email){
            return "5";
        } else if (text){
            return "3";
        } else {
            return "1";
        }
    }

    /**
     * Back leaves through the activity's back handling; settings are already saved on each toggle,
     * so nothing is written here.
     */
    private android.view.View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backToPreviousFragment();
        }
    };

    private void backToPreviousFragment() {
        getActivity().onBackPressed();
    }

    /**
     * Updates the cache first, then starts a Parse save that returns at once with no callback;
     * needs a logged-in Parse user.
     */
    private void saveSetting(String setting){
        SingletonCache_UserInfo.setCleanerNotification(setting);
        ParseUser user = ParseUser.getCurrentUser();
        user.put("notification", setting);
        user.saveInBackground();
    }

}
