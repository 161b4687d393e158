/*
 * A form for adding one contact: a first name, a last name, and at least one of email or phone.
 * Done is clickable only while the email or phone field holds non-blank text. Tapping it validates
 * the input and checks the cached contact list for a duplicate. It then queries Parse "UserAccess"
 * for the email or phone. A match calls the "addContact2" cloud function straight away with
 * sendInvite false; no match stores the parameters in ContactParams and shows a dialog, whose
 * answer returns through done() and triggers the same call. On success the contact is cached, the
 * host activity is notified, and navigation follows the popBackTo argument and the call type.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.EmailValidator;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.OwnerFragmentListeners.AddNewContactListener;
import com.obrilix.properly.OwnerFragmentListeners.JobAssign_AddContactListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements StandardDialogListener so the prompt dialog reports its button through done(type,
 * isButtonPositive), with type being the tag passed to StandardDialogHandler.setDialog.
 */
public class OwnerFragment_Contacts_NewContact extends Fragment implements StandardDialogListener {

    private TextView txtCancel, txtDone;
    private EditText edtFirstName, edtLastName, edtEmailAddress, edtPhoneNumber;
    private ProgressDialog progressDialog;
    private OwnerObject_Contacts newContact;
    /**
     * Each flag is true while its field holds non-blank text; both text watchers read both flags
     * to decide whether Done is enabled.
     */
    private boolean isEmailEntered, isPhoneEntered;
    /**
     * Read from the arguments; only "Contact_NewContact" and "AddContact_AddNewContact" are
     * compared against, and any other value takes the onBackPressed path.
     */
    private String popBackTo;
    /**
     * Carries the request parameters from the query callback to done(); it is only set when no
     * UserAccess row matched, which is also the only case that shows the dialog.
     */
    private Map ContactParams;
    /**
     * Tags passed as the type to parseCreateContact and as the dialog tag; each constant's value
     * is what the switch in parseCreateContact matches.
     */
    private final String NEWCONTACT_ASSIGJOB = "NEWCONTACT_ASSIGNJOB";
    private final String NEWCONTACT_CONTACT = "NEWCONTACT_CONTACT";
    private final String CONTACT_EXISTS = "CONTACT_EXISTS";

    public OwnerFragment_Contacts_NewContact() {
    }

    /**
     * The fragment must be built here rather than with the bare constructor, because initVar reads
     * the arguments bundle without a null check.
     */
    public static OwnerFragment_Contacts_NewContact newInstance(String popBackTo) {
        OwnerFragment_Contacts_NewContact f = new OwnerFragment_Contacts_NewContact();
        Bundle bundle = new Bundle(1);
        bundle.putString("popBackTo", popBackTo);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("OwnerFragment_Contacts_NewContact", "onPause");
        // Records this fragment's name under "fragmentName" in the "lastFragment" preferences;
        // commit writes synchronously before the pause completes.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE).edit();
        editor.putString("fragmentName", "OwnerFragment_Contacts_NewContact");
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ownerfragment_contacts_addcontact, container, false);
        Log.d("OwnerFragment_Contacts_NewContact", "onCreateView");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("OwnerFragment_Contacts_NewContact", "onCreate");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Contacts_NewContact", "onActivityCreated");
        // Runs here rather than in onCreateView because getView() is only non-null after the view
        // has been returned; views must be found before listeners are attached to them.
        initVar();
        initViews();
        initListeners();
        // Must come after initListeners: setOnClickListener makes a view clickable again, so
        // calling disableDone earlier would leave Done active with both fields empty.
        disableDone();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initVar() {
        popBackTo = getArguments().getString("popBackTo");
    }

    private void initViews() {
        txtCancel = (TextView) getView().findViewById(R.id.txtOwner_Contacts_NewContact_Cancel);
        txtDone = (TextView) getView().findViewById(R.id.txtOwner_Contacts_NewContact_Done);
        edtFirstName = (EditText) getView().findViewById(R.id.edtOwner_Contacts_NewContacts_FirstName);
        edtLastName = (EditText) getView().findViewById(R.id.edtOwner_Contacts_NewContacts_LastName);
        edtEmailAddress = (EditText) getView().findViewById(R.id.edtOwner_Contacts_NewContacts_EmailAddress);
        // The no-suggestions flag is added to the layout's input type, so the email and phone
        // keyboards are kept.
        edtEmailAddress.setInputType(edtEmailAddress.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtPhoneNumber = (EditText) getView().findViewById(R.id.edtOwner_Contacts_NewContacts_PhoneNumber);
        edtPhoneNumber.setInputType(edtPhoneNumber.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    }

    private void initListeners() {
        txtCancel.setOnClickListener(Cancel);
        txtDone.setOnClickListener(Done);
        edtEmailAddressListener();
        edtPhoneNumberListener();
    }

    /**
     * Clickability and colour change together so the look of Done always matches whether a tap
     * does anything.
     */
    private void enableDone() {
        txtDone.setClickable(true);
        txtDone.setTextColor(getResources().getColor(R.color.Text_LightOrange));
    }

    private void disableDone() {
        txtDone.setClickable(false);
        txtDone.setTextColor(getResources().getColor(R.color.Text_Gray));
    }

    private void edtEmailAddressListener() {
        edtEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers share the two flags, so Done stays enabled while either field has
                // text. Length is trimmed, so spaces alone do not enable it.
                if (edtEmailAddress.getText().toString().trim().length() != 0) {
                    isEmailEntered = true;
                } else {
                    isEmailEntered = false;
                }
                if (isEmailEntered == false && isPhoneEntered == false) {
                    disableDone();
                } else {
                    enableDone();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void edtPhoneNumberListener() {
        edtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same trimmed check as the email watcher, so a phone of only spaces leaves
                // isPhoneEntered false.
                if (edtPhoneNumber.getText().toString().trim().length() != 0) {
                    isPhoneEntered = true;
                } else {
                    isPhoneEntered = false;
                }
                if (isEmailEntered == false && isPhoneEntered == false) {
                    disableDone();
                } else {
                    enableDone();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private View.OnClickListener Cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("OwnerFragment_Contacts_NewContact", "Cancel");
            // Any view in the window supplies a usable window token, so the email field serves for
            // hiding the keyboard whichever field has focus.
            hideKeyboard(edtEmailAddress);
            backToPreviousFragment();
        }
    };

    private View.OnClickListener Done = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("OwnerFragment_Contacts_NewContact", "Done");
            // Validation runs in order and stops at the first failure. The name checks use
            // untrimmed length, so a name of spaces passes; the email is checked only when
            // non-blank, and the phone is not format-checked.
            hideKeyboard(edtEmailAddress);
            EmailValidator emailValidator = new EmailValidator();
            if (edtFirstName.getText().length() == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.please_type_cleaners_firstname), Toast.LENGTH_LONG).show();
            } else if (edtLastName.getText().length() == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.please_type_cleaners_lastname), Toast.LENGTH_LONG).show();
            } else if ((edtEmailAddress.getText().toString().trim().length() > 0) && !emailValidator.validate(edtEmailAddress.getText().toString().trim().toLowerCase())) {
                Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_a_valid_email), Toast.LENGTH_LONG).show();
            } else {
                boolean contactExist = false;
                for (OwnerObject_Contacts contact : SingletonCache_Owner.ContactList) {
                    if ((contact.getCleanerEmail().equals(edtEmailAddress.getText().toString().trim().toLowerCase()) && edtEmailAddress.getText().toString().trim().length() != 0)
                            || (contact.getCleanerPhone().equals(edtPhoneNumber.getText().toString().trim()) && edtPhoneNumber.getText().toString().trim().length() != 0)
                            ) {
                        contactExist = true;
                        break;
                    }
                }
                if (contactExist == false) {
                    // Names are sent as typed, the email trimmed and lowercased, the phone
                    // trimmed; a blank email or phone is sent as an empty string, which
                    // parseSearchContactExistes uses to pick its query.
                    Map contactParams = new HashMap();
                    contactParams.put("firstName", edtFirstName.getText().toString());
                    contactParams.put("lastName", edtLastName.getText().toString());
                    contactParams.put("email", edtEmailAddress.getText().toString().trim().toLowerCase());
                    contactParams.put("phone", edtPhoneNumber.getText().toString().trim());
                    // The network check comes before any server call; the progress dialog is only
                    // opened inside parseSearchContactExistes.
                    if (CheckNetwork.CheckInternet(getActivity())) {
                        parseSearchContactExistes(contactParams);
                    } else
                        Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.the_cleaner_is_already_a_contact), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Builds a query on the "value" column: with both email and phone present it matches either
     * through whereContainedIn, otherwise it matches the one present. Done is only clickable when
     * one of them is non-blank, and the same trimmed text goes into the parameters.
     */
    private void parseSearchContactExistes(final Map contactParams) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserAccess");
        // The progress dialog opened here is dismissed either in the query's error branch or in
        // the parseCreateContact callback.
        initProgressDialog();
        if (contactParams.get("email").toString().length() > 0 && contactParams.get("phone").toString().length() > 0) { //check if email and phone are there
            String[] values = {contactParams.get("email").toString(), contactParams.get("phone").toString()};
            query.whereContainedIn("value", Arrays.asList(values));
        }
        else if (contactParams.get("email").toString().length() > 0) {  //only check if email is there


            query.whereEqualTo("value", contactParams.get("email").toString());
        } else if (contactParams.get("phone").toString().length() > 0) {//only check if phone is there
            query.whereEqualTo("value", contactParams.get("phone").toString());
        }
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> queryReturn, com.parse.ParseException e) {
                if (e == null) {
                    // Any matching row skips the dialog: the contact is created at once with
                    // sendInvite false and type CONTACT_EXISTS.
                    if (queryReturn.size() > 0) { //the email/phone exists, means user already has account.
                        contactParams.put("sendInvite", false);
                        parseCreateContact(contactParams, CONTACT_EXISTS);
                    } else { // User does not have account, so only add the contact
                        // The progress dialog stays up while the prompt is shown;
                        // parseCreateContact dismisses it once the user answers and the cloud call
                        // returns.
                        ContactParams = contactParams;
                        promptAddContactDialog();
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sorry_something_went_wrong_please_try_again_later), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void parseCreateContact(Map params, final String type) {
        // Calls the "addContact2" cloud function with the parameter map; a successful result is
        // expected to hold the new ParseUser under "user".
        ParseCloud.callFunctionInBackground("addContact2", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap returnContact, com.parse.ParseException e) {
                // Dismissed before branching, so both success and failure release the spinner.
                dismissProgressDialog();
                if (e == null) {
                    addContactToLocalDatebase(returnContact);
                    Toast.makeText(getActivity(), getResources().getString(R.string.contact_added), Toast.LENGTH_LONG).show();
                    // ASSIGJOB returns through popBackTo(), CONTACT goes straight back, and
                    // CONTACT_EXISTS picks between the two using popBackTo, the same test
                    // promptAddContactDialog uses to choose its dialog.
                    switch (type) {
                        case NEWCONTACT_ASSIGJOB:
                            popBackTo();
                            break;
                        case NEWCONTACT_CONTACT:
                            backToPreviousFragment();
                            break;
                        case CONTACT_EXISTS:
                            if (popBackTo.equals("Contact_NewContact")) {
                                backToPreviousFragment();
                            } else {
                                popBackTo();
                            }
                            break;
                    }
                } else {
                    Log.d("addContact Error: ", e.toString());
                    // An error whose text contains "Connection timed out" opens the session
                    // timeout dialog; any other error shows its message in a toast.
                    if (e.toString().contains("Connection timed out")) {
                        SessionTimeOutDialog.setDialog(getActivity());
                    } else {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void addContactToLocalDatebase(HashMap hashReturn) {
        // Wraps the returned user in an OwnerObject_Contacts and appends it to the shared cache.
        // It is also kept in newContact, which popBackTo() later passes to the host activity.
        ParseUser user = (ParseUser) hashReturn.get("user");
        newContact = new OwnerObject_Contacts(user);
        SingletonCache_Owner.ContactList.add(newContact);
        //Sending notification to Activity, for text updates.
        try {
            ((AddNewContactListener) getActivity()).updateContact();
        } catch (Exception e) {
            // A host that does not implement AddNewContactListener throws ClassCastException on
            // the cast; it is caught and reported here, and the contact stays in the cache.
            AppTryCatchCallBack.parseCallBack("OwnerFragment_Contacts_NewContact", "processPopBack", e.toString());
        }
    }

    private void promptAddContactDialog() {
        // The contacts screen gets a two-button dialog tagged NEWCONTACT_CONTACT; any other caller
        // gets a single Okay button tagged NEWCONTACT_ASSIGJOB, with null for the second button.
        if (popBackTo.equals("Contact_NewContact")) {
            StandardDialogHandler.setDialog(NEWCONTACT_CONTACT, getResources().getString(R.string.contact_added), getResources().getString(R.string.cleaner_will_be_added_as_a_contact_or_invited_to_download_and_register_for_properly_when_the_first_j), getResources().getString(R.string.invite_later), getResources().getString(R.string.invite_now), this);
        } else {
            StandardDialogHandler.setDialog(NEWCONTACT_ASSIGJOB, getResources().getString(R.string.contact_added), getResources().getString(R.string.we_ll_invite_them_to_properly_when_you_submit_your_job_request), getResources().getString(R.string.Okay), null, this);
        }
    }

    private void backToPreviousFragment() {
        getActivity().onBackPressed();
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Hands the contact just created to the host through JobAssign_AddContactListener, then leaves
     * this screen; it relies on newContact having been set by addContactToLocalDatebase first.
     */
    private void popBackTo() {
        //Sending notification to Activity, for text updates.
        try {
            ((JobAssign_AddContactListener) getActivity()).addContact(newContact);
        } catch (Exception e) {
            AppTryCatchCallBack.parseCallBack("OwnerFragment_Contacts_NewContact", "processPopBack", e.toString());
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (popBackTo.equals("AddContact_AddNewContact")) {
            // POP_BACK_STACK_INCLUSIVE pops the "AssignJob_AddContact" entry
            // along with everything above it. This returns past the assign-job contact picker in
            // one step.
            fm.popBackStack("AssignJob_AddContact", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Any other popBackTo value steps back one entry, the same as pressing back.
            getActivity().onBackPressed();
        }
    }

    /**
     * Receives the prompt's answer and completes the creation started in
     * parseSearchContactExistes. The positive button sends sendInvite false and the other button
     * sends true. The tag then selects the navigation in parseCreateContact.
     */
    @Override  // NEWCONTACT_ASSIGJOB, NEWCONTACT_CONTACT
    public void done(String type, boolean isButtonPositive) {
        Log.i("OwnerFragment_Contacts_NewContact", "done, sendInvite: " + !isButtonPositive);
        ContactParams.put("sendInvite", !isButtonPositive);
        parseCreateContact(ContactParams, type);
    }

    private void hideKeyboard(EditText edtHide) {
        // Hides the soft keyboard for the window owning the given field; flag 0 means no special
        // hide conditions.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtHide.getWindowToken(), 0);
    }
}
