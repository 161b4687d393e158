/*
 * Shows one saved contact (name, email, phone, photo) and lets the owner delete it or leave the
 * screen. newInstance puts the contact into the arguments bundle. onActivityCreated reads it back,
 * finds the views, wires the two click listeners and fills the views. Delete calls the
 * "removeContact" Parse cloud function in the background behind a spinner. On success it reloads
 * the owner's contacts, empties the back stack and shows the main tab. onPause records this
 * screen's name in the "lastFragment" preferences.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.ParseMethods.ParseLoading_HostContact;
import com.obrilix.properly.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class OwnerFragment_Contacts_EditContact extends Fragment {

    /**
     * Null until initVar runs in onActivityCreated, so setViews and the Delete listener can only
     * use it after that point.
     */
    private OwnerObject_Contacts contact;

    private TextView txtCleanerName;
    private TextView txtCleanerNumber;
    private TextView txtCleanerEmail;
    private TextView txtCancel;
    private ImageView imgCleanerPhoto;
    private RelativeLayout rlDelete;

    /**
     * A new dialog is created on each Delete press; dismissProgressDialog dismisses whichever one
     * was created last.
     */
    private ProgressDialog progressDialog;

    private static final int NO_ROTATION = 0;
    /**
     * Compared with the contact's image rotation: a value of 1 makes setViews rotate the photo by
     * 90 degrees before display.
     */
    private static final int COUNTERCLOCKWISE = 1;
    private static final int NOT_CHECKED = -1;

    /**
     * Goes back through the activity's back handling, which normally leaves one screen, unlike a
     * successful delete, which clears the whole back stack.
     */
    private View.OnClickListener Cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("OwnerFragment_Contacts_EditContact", "Cancel");
            backToPreviousFragment();
        }
    };

    private View.OnClickListener Delete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("OwnerFragment_Contacts_EditContact", "Delete");
            // Check internet connection
            if (CheckNetwork.CheckInternet(getActivity())){
                // The spinner cannot be cancelled, so the screen stays blocked until the callback
                // below dismisses it.
                initProgressDialog();
                // Send cloud function
                HashMap<String, String> ResponseParams = new HashMap<>();
                // The server receives the contact's cleaner id under the "cleanername" key.
                ResponseParams.put("cleanername", contact.getCleanerId());
                // The callback runs after the request finishes, possibly after the fragment has
                // been detached, which is why isAdded is checked before touching the activity.
                ParseCloud.callFunctionInBackground("removeContact", ResponseParams, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, ParseException e) {
                        if (e == null){
                            // Runs before the isAdded check, so the contact list reloads after a
                            // successful delete even if this screen is already gone.
                            ParseLoading_HostContact.parseGetOwnerContacts();
                        }
                        // A recreated activity has its own copy of this screen; this detached one
                        // has no activity or spinner left to update.
                        if (!isAdded()) {
                            return;
                        }
                        if (e == null){
                            backToMainTab();
                            Toast.makeText(getActivity(), "Contact deleted", Toast.LENGTH_LONG).show();
                        } else {
                            // Only errors whose text contains "Connection timed out" open the
                            // session dialog; any other error is just logged and the screen stays
                            // open.
                            if (e.toString().contains("Connection timed out")){
                                SessionTimeOutDialog.setDialog(getActivity());
                            }
                            Log.d("OwnerFragment_Contacts_EditContact", "Error: " + e.toString());
                        }
                        dismissProgressDialog();
                    }
                });
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The contact must be Serializable, and it is stored under the "Contact" key that initVar
     * reads back; the Bundle is sized for that single entry.
     */
    public static OwnerFragment_Contacts_EditContact newInstance(OwnerObject_Contacts Contact) {
        OwnerFragment_Contacts_EditContact f = new OwnerFragment_Contacts_EditContact();
        Bundle bdl = new Bundle(1);
        bdl.putSerializable("Contact", Contact);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ownerfragment_contacts_editcontact, container, false);
        Log.d("OwnerFragment_Contacts_EditContact", "onCreateView");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("OwnerFragment_Contacts_EditContact", "onCreate");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Contacts_EditContact", "onResume");
        // Order matters: the views and the contact must both exist before setViews fills them and
        // before a click can reach the Delete listener.
        initViews();
        initVar();
        initListeners();
        setViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(){
        txtCleanerName = (TextView) getView().findViewById(R.id.txtOwner_Contacts_EditContact_CleanerName);
        txtCleanerNumber = (TextView) getView().findViewById(R.id.txtOwner_Contacts_EditContact_CleanerNumber);
        txtCleanerEmail = (TextView) getView().findViewById(R.id.txtOwner_Contacts_EditContact_CleanerEmail);
        txtCancel = (TextView) getView().findViewById(R.id.txtOwner_Contacts_EditContact_Cancel);
        imgCleanerPhoto = (ImageView) getView().findViewById(R.id.imgOwner_Contacts_EditContact_Photo);
        rlDelete = (RelativeLayout) getView().findViewById(R.id.rlOwner_Contacts_EditContact_Delete);
    }
    private void initListeners(){
        txtCancel.setOnClickListener(Cancel);
        rlDelete.setOnClickListener(Delete);
    }
    private void setViews(){
        txtCleanerName.setText(contact.getCleanerFirstname() + " " + contact.getCleanerLastname());
        // matches("null") needs the whole string to equal "null". For example, "null" hides the
        // email while "nullx" is shown. The phone check below only tests for null or empty.
        if (contact.getCleanerEmail() == null || contact.getCleanerEmail().length() == 0 || contact.getCleanerEmail().matches("null")){
            txtCleanerEmail.setVisibility(View.GONE);
        } else {
            txtCleanerEmail.setText(contact.getCleanerEmail());
        }
        if (contact.getCleanerPhone() == null || contact.getCleanerPhone().length() == 0){
            txtCleanerNumber.setVisibility(View.GONE);
        } else {
            txtCleanerNumber.setText(contact.getCleanerPhone());
        }

        // Load the photo only when an image URL is present
        if (contact.getCleanerImageURL() != null && contact.getCleanerImageURL().length() > 0) {
            // With rotation 1 the image is turned 90 degrees; any other value loads it unrotated.
            // In both cases fit().centerCrop() scales it to the view's size and crops the
            // overflow.
            if (contact.getCleanerImageRotation() == COUNTERCLOCKWISE) {
                Picasso.with(getActivity()).load(contact.getCleanerImageURL()).rotate(90).fit().centerCrop().into(imgCleanerPhoto);
            } else {
                Picasso.with(getActivity()).load(contact.getCleanerImageURL()).fit().centerCrop().into(imgCleanerPhoto);
            }
        }
    }

    private void initVar(){
        // Because the contact comes from the arguments, a recreated fragment gets the same contact
        // back without any saved instance state.
        contact = (OwnerObject_Contacts) getArguments().getSerializable("Contact");
    }

    private void initProgressDialog(){
        Log.d("OwnerFragment_Contacts_EditContact", "initProgressDialog");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog(){
        Log.d("OwnerFragment_Contacts_EditContact", "dismissProgressDialog");
        progressDialog.dismiss();
    }


    private void backToPreviousFragment(){
        // Uses the activity's back handling instead of popping the fragment manager directly.
        getActivity().onBackPressed();
    }
    private void backToMainTab(){
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, not just this
        // screen, before showTab is called.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        OwnerMain.showTab();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("OwnerFragment_Contacts_EditContact", "onPause");
        // Runs on every pause, so the stored name always reflects the most recent screen paused.
        // commit() writes synchronously before onPause returns.
        SharedPreferences lastFragmentRef = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = lastFragmentRef.edit();
        editor.putString("fragmentName", "OwnerFragment_Contacts_EditContact");
        editor.commit();
    }
}
