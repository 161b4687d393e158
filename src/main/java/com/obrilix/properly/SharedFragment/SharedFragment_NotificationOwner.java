/*
 * Shows an owner's notification settings as ten email and text toggles and saves every change as a
 * digit code. On startup the code is read from SingletonCache_UserInfo. Its first five characters
 * set the five email/text pairs, and the rest is held unchanged. Any toggle change re-reads all
 * ten toggles, turns each pair into one digit and appends the held rest. The result is stored in
 * the cache and on the current Parse user. The back image hands navigation to the host activity.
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

/**
 * Holds no saved-instance state of its own; each time its activity is created it rebuilds the
 * toggles from the cached code.
 */
public class SharedFragment_NotificationOwner extends Fragment {
    /**
     * Builds the fragment with no arguments, because all the data it shows comes from the cache in
     * onActivityCreated.
     */
    public static SharedFragment_NotificationOwner newInstance() {
        SharedFragment_NotificationOwner f = new SharedFragment_NotificationOwner();
        return f;
    }

    /* ----------------------------------------------------
     ***************| INITIALIZE VARIABLES |***************
     ---------------------------------------------------- */
    //App Bar
    private ImageView imgBack;

    //Variables
    private String userNotification;
    /**
     * Each of these five holds one digit of the code: '1' for none, '3' for text only, '5' for
     * email only and '7' for both. They stay null until encodeNotification first runs.
     */
    private String requestAccepted;
    private String requestDeclined;
    private String problemReported;
    private String cleanerStarts;
    private String cleanerFinishes;
    /**
     * This is the sixth character of the saved code, kept as read. No toggle here maps to it.
     */
    private String otherNotification = "1";//Default value


    //Views in Fragment
    private ToggleButton swEmail_RequestAccepted,
            swEmail_RequestDeclined,
            swEmail_ProblemReported,
            swEmail_CleanerStarts,
            swEmail_CleanerFinishes,
            swText_RequestAccepted,
            swText_RequestDeclined,
            swText_ProblemReported,
            swText_CleanerStarts,
            swText_CleanerFinishes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.sharedfragment_notifications_owner, container, false);
        Log.d("Cleaner_MapFragment", "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters here. initVar fills userNotification before setViews reads it, and
        // initViews finds the toggles before listeners are attached to them. Listeners go on
        // before setViews, so each setChecked there that flips a toggle fires encodeNotification
        // and saves the code.
        super.onActivityCreated(savedInstanceState);

        //initVariables
        initVar();

        //initialize views
        initViews();

        //initialize listeners
        initListeners();

        //set up views
        setViews();
    }

    /* ----------------------------------------------------
     *******************| LIFE CYCLE |*******************
     ---------------------------------------------------- */
    @Override
    public void onResume() {
        super.onResume();
    }

    /* ----------------------------------------------------
     *******************| SETUP VIEWS |******************
     ---------------------------------------------------- */
    private void initVar() {
        // The cached code must be non-null and at least five characters long, or the substring
        // below and the charAt calls in setViews throw.
        userNotification = SingletonCache_UserInfo.getOwnerNotification();
        // substring(5) keeps everything from the sixth character on, not just one character. For
        // "713511" it gives "1", and for a code of exactly five characters it gives an empty
        // string.
        otherNotification = userNotification.substring(5);
        System.out.println(userNotification);
    }
    /**
     * getView() is non-null here because onCreateView has already returned the inflated layout.
     * Each id must exist in that layout; otherwise findViewById returns null and initListeners
     * throws on that field.
     */
    private void initViews() {
        //App Bar
        imgBack = (ImageView) getView().findViewById(R.id.imgBack);

        //Toggle Button
        swEmail_RequestAccepted = (ToggleButton) getView().findViewById(R.id.sw_email_requestAccepted);
        swEmail_RequestDeclined = (ToggleButton) getView().findViewById(R.id.sw_email_requestDeclined);
        swEmail_ProblemReported = (ToggleButton) getView().findViewById(R.id.sw_email_problemReported);
        swEmail_CleanerStarts = (ToggleButton) getView().findViewById(R.id.sw_email_cleanerStarts);
        swEmail_CleanerFinishes = (ToggleButton) getView().findViewById(R.id.sw_email_cleanerFinishes);
        swText_RequestAccepted = (ToggleButton) getView().findViewById(R.id.sw_textmessage_requestAccepted);
        swText_RequestDeclined = (ToggleButton) getView().findViewById(R.id.sw_textmessage_requestDeclined);
        swText_ProblemReported = (ToggleButton) getView().findViewById(R.id.sw_textmessage_reportProblem);
        swText_CleanerStarts = (ToggleButton) getView().findViewById(R.id.sw_textmessage_cleanerStarts);
        swText_CleanerFinishes = (ToggleButton) getView().findViewById(R.id.sw_textmessage_cleanerFinishes);

    }
    /**
     * Each toggle gets its own listener, but all ten do the same thing: they re-encode every pair.
     * Which toggle changed therefore never affects the result.
     */
    private void initListeners() {
        //App bar
        imgBack.setOnClickListener(Back);

        //Setting Email Notification
        swEmail_RequestAccepted.setOnCheckedChangeListener(EmailRequestAccepted);
        swEmail_RequestDeclined.setOnCheckedChangeListener(EmailRequestDeclined);
        swEmail_ProblemReported.setOnCheckedChangeListener(EmailProblemReported);
        swEmail_CleanerStarts.setOnCheckedChangeListener(EmailCleanerStarts);
        swEmail_CleanerFinishes.setOnCheckedChangeListener(EmailCleanerFinshed);

        //Setting Text Notification
        swText_RequestAccepted.setOnCheckedChangeListener(TextRequestAccepted);
        swText_RequestDeclined.setOnCheckedChangeListener(TextRequestDeclined);
        swText_ProblemReported.setOnCheckedChangeListener(TextProblemReported);
        swText_CleanerStarts.setOnCheckedChangeListener(TextCleanerStarts);
        swText_CleanerFinishes.setOnCheckedChangeListener(TextCleanerFinishes);
    }
    private void setViews() {
        System.out.println("setViews: " + userNotification);
        // Each of the first five characters drives one event's email and text pair, using the same
        // digits convertEncode writes. A character other than 1, 3, 5 or 7 matches no case and
        // leaves that pair in whatever state it already has. For example, '5' checks email and
        // unchecks text.
        switch (userNotification.charAt(0)) {
            case '1'://do not notify
                swEmail_RequestAccepted.setChecked(false);
                swText_RequestAccepted.setChecked(false);
                break;
            case '3'://just text
                swEmail_RequestAccepted.setChecked(false);
                swText_RequestAccepted.setChecked(true);
                break;
            case '5'://just email
                swEmail_RequestAccepted.setChecked(true);
                swText_RequestAccepted.setChecked(false);
                break;
            case '7'://both email & text sending
                swEmail_RequestAccepted.setChecked(true);
                swText_RequestAccepted.setChecked(true);
                break;
        }
        // The second character decodes the same way for the request-declined pair.
        switch (userNotification.charAt(1)) {
            case '1'://do not notify
                swEmail_RequestDeclined.setChecked(false);
                swText_RequestDeclined.setChecked(false);
                break;
            case '3'://just text
                swEmail_RequestDeclined.setChecked(false);
                swText_RequestDeclined.setChecked(true);
                break;
            case '5'://just email
                swEmail_RequestDeclined.setChecked(true);
                swText_RequestDeclined.setChecked(false);
                break;
            case '7'://both email & text sending
                swEmail_RequestDeclined.setChecked(true);
                swText_RequestDeclined.setChecked(true);
                break;
        }
        // The third character holds the problem-reported pair.
        switch (userNotification.charAt(2)) {
            case '1'://do not notify
                swEmail_ProblemReported.setChecked(false);
                swText_ProblemReported.setChecked(false);
                break;
            case '3'://just text
                swEmail_ProblemReported.setChecked(false);
                swText_ProblemReported.setChecked(true);
                break;
            case '5'://just email
                swEmail_ProblemReported.setChecked(true);
                swText_ProblemReported.setChecked(false);
                break;
            case '7'://both email & text sending
                swEmail_ProblemReported.setChecked(true);
                swText_ProblemReported.setChecked(true);
                break;
        }
        // The fourth character holds the cleaner-starts pair.
        switch (userNotification.charAt(3)) {
            case '1'://do not notify
                swEmail_CleanerStarts.setChecked(false);
                swText_CleanerStarts.setChecked(false);
                break;
            case '3'://just text
                swEmail_CleanerStarts.setChecked(false);
                swText_CleanerStarts.setChecked(true);
                break;
            case '5'://just email
                swEmail_CleanerStarts.setChecked(true);
                swText_CleanerStarts.setChecked(false);
                break;
            case '7'://both email & text sending
                swEmail_CleanerStarts.setChecked(true);
                swText_CleanerStarts.setChecked(true);
                break;
        }
        // The fifth character holds the cleaner-finishes pair, and it is the last one decoded.
        // Anything after it is kept only in otherNotification.
        switch (userNotification.charAt(4)) {
            case '1'://do not notify
                swEmail_CleanerFinishes.setChecked(false);
                swText_CleanerFinishes.setChecked(false);
                break;
            case '3'://just text
                swEmail_CleanerFinishes.setChecked(false);
                swText_CleanerFinishes.setChecked(true);
                break;
            case '5'://just email
                swEmail_CleanerFinishes.setChecked(true);
                swText_CleanerFinishes.setChecked(false);
                break;
            case '7'://both email & text sending
                swEmail_CleanerFinishes.setChecked(true);
                swText_CleanerFinishes.setChecked(true);
                break;
        }
    }
    /* ----------------------------------------------------
     ***************| ACTION LISTENER |********************
     ---------------------------------------------------- */
    private CompoundButton.OnCheckedChangeListener EmailRequestAccepted = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // CompoundButton calls this listener only when the checked state actually changes.
            // Setting a toggle to the state it already has therefore saves nothing.
            encodeNotification();
        }
    };
    private CompoundButton.OnCheckedChangeListener EmailRequestDeclined = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This listener, like the other nine, ignores its arguments and reads every toggle
            // afresh.
            encodeNotification();
        }
    };
    private CompoundButton.OnCheckedChangeListener EmailProblemReported = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };
    private CompoundButton.OnCheckedChangeListener EmailCleanerStarts = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };
    private CompoundButton.OnCheckedChangeListener EmailCleanerFinshed = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };

    private CompoundButton.OnCheckedChangeListener TextRequestAccepted = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The text-side listeners behave the same as the email ones, so a single flip always
            // writes one full new code.
            encodeNotification();
        }
    };
    private CompoundButton.OnCheckedChangeListener TextRequestDeclined = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };
    private CompoundButton.OnCheckedChangeListener TextProblemReported = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };
    private CompoundButton.OnCheckedChangeListener TextCleanerStarts = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };
    private CompoundButton.OnCheckedChangeListener TextCleanerFinishes = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            encodeNotification();
        }
    };

    /* ----------------------------------------------------
     ****************| INTERNAL FUNC |********************
     ---------------------------------------------------- */
    private void encodeNotification() {
        // The loop and switch visit each event once, in a fixed order, reading both toggles of
        // every pair whichever toggle fired. After the loop all five digit fields are set, so none
        // of the five parts of the concatenation below is null.
        for (int i = 0; i < 5; i++) {
            switch (i) {
                case 0:
                    // The email state goes first and the text state second, matching the parameter
                    // order of convertEncode.
                    requestAccepted = convertEncode(swEmail_RequestAccepted.isChecked(), swText_RequestAccepted.isChecked());
                    break;
                case 1:
                    requestDeclined = convertEncode(swEmail_RequestDeclined.isChecked(), swText_RequestDeclined.isChecked());
                    break;
                case 2:
                    problemReported = convertEncode(swEmail_ProblemReported.isChecked(), swText_ProblemReported.isChecked());
                    break;
                case 3:
                    cleanerStarts = convertEncode(swEmail_CleanerStarts.isChecked(), swText_CleanerStarts.isChecked());
                    break;
                case 4:
                    cleanerFinishes = convertEncode(swEmail_CleanerFinishes.isChecked(), swText_CleanerFinishes.isChecked());
                    break;
            }
        }
        System.out.println("Notification code: " + requestAccepted + requestDeclined + problemReported + cleanerStarts + cleanerFinishes + otherNotification);
        // The saved code is always six characters. The sixth comes from otherNotification, as read.
        // Example: accepted both, declined none, problem text, start email, finish none and a
        // sixth "1" gives "713511".
        saveSetting(requestAccepted + requestDeclined + problemReported + cleanerStarts + cleanerFinishes + otherNotification);
    }
    /**
     * The digit is 1, plus 2 when text is on, plus 4 when email is on. This gives four distinct
     * odd digits, the same ones setViews decodes. For example, email on and text off gives 1 + 4 =
     * 5, and both off gives 1.
     */
    private String convertEncode(boolean email, boolean text) {
        if (email && text) {
            return "7";
        } else if (email) {
            return "5";
        } else if (text) {
            return "3";
        } else {
            return "1";
        }
    }

    /* ----------------------------------------------------
     ******************| NAVIGATION |*********************
     ---------------------------------------------------- */
    private void backToPreviousFragment() {
        //Pop current fragment from stack
        getActivity().onBackPressed();
    }

    /* ----------------------------------------------------
     *******************| ON CLICK |*********************
     ---------------------------------------------------- */
    private View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hands the tap to the host activity's back handling, the same path the system back
            // key takes.
            backToPreviousFragment();
        }
    };

    /* ----------------------------------------------------
     ****************| API & DATABASE |*******************
     ---------------------------------------------------- */
    private void saveSetting(String setting) {
        //save into SingletonCache
        SingletonCache_UserInfo.setOwnerNotification(setting);

        //save into Parse Database
        ParseUser user = ParseUser.getCurrentUser();
        // The cache has already been updated at this point, so later reads in the app see the new
        // code at once. The Parse field "notification" stores the same string.
        user.put("notification", setting);
        // saveInBackground returns at once and uploads asynchronously. No callback is passed, so
        // this method learns nothing of whether the save succeeded.
        user.saveInBackground();
    }
}
