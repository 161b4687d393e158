/*
 * Runs a form for creating a new property or editing an existing one, showing its nickname, photo,
 * address and note, and writing the result to the Parse "Property" class. One of two factory
 * methods sets the mode in the arguments, then onActivityCreated reads them, finds the views,
 * wires the listeners and has setViews() paint the shared property object. That object is also
 * handed to the address and note screens, and whether it has an address decides if Save is
 * enabled. In new mode, unsaved fields are parked in a private SharedPreferences file before the
 * photo picker opens, and are read back on the next open unless the discard flag is set. Uploaded
 * photos, edits and newly created objects are reported to the host activity through
 * PropertyChangeListener.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.ImageProcessing.BitmapProcessing;
import com.obrilix.properly.ImageProcessing.PhotoPicker;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.OwnerFragmentListeners.PropertyChangeListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OwnerFragment_Property_NewEditProperty extends Fragment {

    /**
     * The single object that every view refresh and save path reads; in new mode it starts as the
     * empty object from newInstance() and initVar() may fill it from the parked preferences.
     */
    private OwnerObject_Properties property;
    /**
     * Request code handed to PhotoPicker when the photo row is tapped; the picked result comes
     * back through onActivityResult.
     */
    public static int NEWEDITPROPERTY_REQUEST_CODE=12;

    //  Assemble For Sharedpreferences
    private SharedPreferences mPrefs;
    /**
     * Name of the private preferences file that holds a new property's unsaved fields between
     * opens of this screen.
     */
    private static final String PROPERTY_SHAREDPREFERENCE = "property_sharedpreference";

    /**
     * Keys inside that file; the ADDRESS_* keys double as keys of the property's address HashMap,
     * both when parking and restoring fields and when setViews builds the street line.
     */
    private static final String PROPERTY_ID="property_id";
    private static final String NICKNAME="property_nickname";
    private static final String PROPERTY_NOTE="property_note";
    private static final String ADDRESS_CITY="city";
    private static final String ADDRESS_STATE="state";
    private static final String ADDRESS_STREET="street";
    private static final String ADDRESS_COUNTRY="country";
    private static final String ADDRESS_APT="apt";
    private static final String ADDRESS_ZIP="zip";
    /**
     * Flag key: true means the parked fields are stale, and isSharedPrefsDiscard() reads it with a
     * default of true, so a file that was never written counts as discarded.
     */
    private static final String DISCARD="discard";


    /**
     * Read from the arguments; chooses the header and photo label texts, whether preferences are
     * read and written, and which Parse save path runs.
     */
    private boolean isNewProperty;

    private Typeface fontRegular;

    private EditText edtPropertyNickname;
    private TextView txtPropertyStatus, txtCancel, txtSave, txtPhotoLabel;
    private RelativeLayout rlChangePhoto, rlSetExistingAddress, rlSetNewAddress, rlSetNote;
    private ImageView imgPropertyPhoto, imgClearName;

    private TextView txtPropertyStreet,txtPropertyNoteCount;
    private ProgressDialog progressDialog;

    /**
     * ParseFile of the photo uploaded in this session; it stays null until processImageURI
     * succeeds in building it, and both save paths attach it under "photo" only when it is set.
     */
    private ParseFile image;


    private View.OnClickListener Cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backToPreviousFragment();
        }
    };

    /**
     * With a connection it starts the save and then marks the parked fields discarded at once,
     * since the Parse calls inside SaveProperty run in the background; without one it shows a
     * toast and leaves, which also discards them through backToPreviousFragment.
     */
    private View.OnClickListener Save = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CheckNetwork.CheckInternet(getActivity())) {
                SaveProperty();
                discardPropertySharedPrefs();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                backToPreviousFragment();
            }
        }
    };

    /**
     * The picker opens another activity, so in new mode the typed nickname and the current address
     * and note are parked first; initVar() restores them if the screen opens again before a save
     * or cancel.
     */
    private View.OnClickListener ChangePhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(edtPropertyNickname);
            if (isNewProperty) {
                savePropertySharedPrefs();
            }
            PhotoPicker.startImagePickerActivity(getActivity(), 1, NEWEDITPROPERTY_REQUEST_CODE);
        }
    };

    /**
     * Slides the address screen in over this one with add rather than replace, so this fragment
     * and its typed nickname stay in place underneath and come back on pop.
     */
    private View.OnClickListener editAddress=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(edtPropertyNickname);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
            OwnerFragment_Property_SetAddress propertyAddressFragment= OwnerFragment_Property_SetAddress.newInstance(property);
            ft.add(R.id.contentProperty, propertyAddressFragment, "propertyAddressFragment");
            ft.addToBackStack("NewEditProperty_SetAddress");

            ft.commit();
            // This runs setViews() again when the address screen is popped, so the changed address
            // and Save state show here. It is removed first so it is registered once.
            getFragmentManager().removeOnBackStackChangedListener(editAddressListener);
            getFragmentManager().addOnBackStackChangedListener(editAddressListener);

        }
    };
    /**
     * Back stack listeners run on every change of the manager's stack, pushes included, and the
     * isAdded() check keeps setViews from using resources after this fragment has been detached.
     */
    private FragmentManager.OnBackStackChangedListener editAddressListener=new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if (isAdded()) {
                setViews();
            }
        }
    };

    /**
     * Same flow as editAddress but for the note screen; on return setViews shows or hides the note
     * indicator from the possibly changed note.
     */
    private View.OnClickListener editNote=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(edtPropertyNickname);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
            OwnerFragment_Property_SetNote propertyNoteFragment= OwnerFragment_Property_SetNote.newInstance(property);
            ft.add(R.id.contentProperty, propertyNoteFragment, "propertyNoteFragment");
            ft.addToBackStack("NewEditProperty_SetNote");

            ft.commit();
            getFragmentManager().removeOnBackStackChangedListener(editNoteListener);
            getFragmentManager().addOnBackStackChangedListener(editNoteListener);

        }
    };
    private FragmentManager.OnBackStackChangedListener editNoteListener=new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if (isAdded()) {
                setViews();
            }
        }
    };

    /**
     * Save depends only on the address, not on the nickname, so clearing the name never disables
     * Save; the TextWatcher also fires on setText and hides the clear button.
     */
    private View.OnClickListener ClearName =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edtPropertyNickname.setText("");
            checkSavable();
        }
    };


    /**
     * Records this fragment's name under "fragmentName" in the "lastFragment" file on every pause;
     * commit() writes synchronously before onPause returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("OwnerFragment_Property_NewEditProperty", "onPause");
        SharedPreferences mPrefs=getActivity().getSharedPreferences("lastFragment",Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor= mPrefs.edit();
        prefsEditor.putString("fragmentName","OwnerFragment_Property_NewEditProperty");
        prefsEditor.commit();
    }


    /**
     * New mode: an empty property plus isNewProperty=true, whose fields initVar() may replace with
     * parked ones.
     */
    public static OwnerFragment_Property_NewEditProperty newInstance(){
        OwnerFragment_Property_NewEditProperty f =
                new OwnerFragment_Property_NewEditProperty();
        Bundle bundle=new Bundle(2);
        bundle.putSerializable("Property",new OwnerObject_Properties());
        bundle.putBoolean("isNewProperty",true);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Edit mode: the given property is stored under "Property" with isNewProperty=false, so
     * preferences are neither read nor written for it.
     */
    public static OwnerFragment_Property_NewEditProperty newInstance(OwnerObject_Properties temProperty) {
        OwnerFragment_Property_NewEditProperty f =
                new OwnerFragment_Property_NewEditProperty();
        Bundle bundle=new Bundle(2);
        bundle.putSerializable("Property",temProperty);
        bundle.putBoolean("isNewProperty", false);
        f.setArguments(bundle);
        return f;
    }

    public OwnerFragment_Property_NewEditProperty() {
        // Required empty public constructor
    }

    /**
     * Only inflates the layout; the views are looked up later in onActivityCreated through
     * getView(), which returns this inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ownerfragment_properties_new_editproperty, container, false);
        Log.d("Owner_PropertyFragment_NewEditProperty", "onCreateView");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are registered on the manager, which outlives this fragment.
        getFragmentManager().removeOnBackStackChangedListener(editAddressListener);
        getFragmentManager().removeOnBackStackChangedListener(editNoteListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("Owner_PropertyFragment_NewEditProperty", "onActivityCreated");
        initVar();
        initViews();
        initFonts();
        setFonts();
        initListeners();
        // The stored nickname fills the field once, when the form opens. setViews() runs again on
        // every back stack change and must not overwrite what was typed since.
        if (property.getPropertyNickname()!=null) {
            // The TextWatcher is already attached here, so this setText also runs checkSavable and
            // shows the clear button for a non-empty name.
            edtPropertyNickname.setText(property.getPropertyNickname());
        }
        setViews();
    }

    /**
     * Runs after onActivityCreated on first show and again when returning from the photo picker,
     * so the Save state is re-checked each time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Owner_PropertyFragment_NewEditProperty", "onResume");
        checkSavable();
    }


    /**
     * Parked fields are used only in new mode and only when the discard flag is false; for
     * example, a typed "Lake house" parked before the picker reappears in the name field on the
     * next open.
     */
    private void initVar() {
        isNewProperty = getArguments().getBoolean("isNewProperty");
        property = (OwnerObject_Properties) getArguments().getSerializable("Property");
        // Grab from sharedpreferences instead
        if (isNewProperty && !isSharedPrefsDiscard()) {
            property = getPropertySharedPrefs(property);
        }
    }

    private void initViews() {
        edtPropertyNickname=(EditText) getView().findViewById(R.id.edtOwner_NewEditProperty_nickname);
        txtPropertyStatus=(TextView) getView().findViewById(R.id.txtOwner_NewEditProperty_status);
        txtPropertyStreet =(TextView) getView().findViewById(R.id.txtOwner_NewEditProperty_street);
        txtCancel=(TextView) getView().findViewById(R.id.txtOwner_NewEditProperty_cancel);
        txtSave =(TextView) getView().findViewById(R.id.txtOwner_NewEditProperty_Save);
        txtPhotoLabel=(TextView) getView().findViewById(R.id.txtOwner_NewEditProperty_PhotoLabel);
        txtPropertyNoteCount = (TextView) getView().findViewById(R.id.txtNewEditProperty_PropertyAccessCount);

        imgPropertyPhoto =(ImageView) getView().findViewById(R.id.imgOwner_NewEditProperty_photo);
        imgClearName=(ImageView)getView().findViewById(R.id.imgOwner_NewEditProperty_clearName);

        rlChangePhoto=(RelativeLayout) getView().findViewById(R.id.rlvChangePhoto);
        rlSetExistingAddress =(RelativeLayout) getView().findViewById(R.id.rlvAddress);
        rlSetNewAddress=(RelativeLayout) getView().findViewById(R.id.rlvSetAddress);
        rlSetNote=(RelativeLayout) getView().findViewById(R.id.rlvSetNote);

    }

    /**
     * Takes the regular typeface held statically by OwnerMain; only the nickname field is given
     * it.
     */
    private void initFonts() {
        fontRegular=OwnerMain.fontRegular;
    }

    private void setFonts() {
        edtPropertyNickname.setTypeface(fontRegular);
    }

    private void initListeners() {
        txtCancel.setOnClickListener(Cancel);
        txtSave.setOnClickListener(Save);
        rlChangePhoto.setOnClickListener(ChangePhoto);
        rlSetNote.setOnClickListener(editNote);
        imgClearName.setOnClickListener(ClearName);

        edtPropertyNicknameListener();

    }

    /**
     * Greys out Save and blocks taps on it.
     */
    private void disableSave() {
        txtSave.setEnabled(false);
        txtSave.setTextColor(getResources().getColor(R.color.Nav_Btn_Disable_Gray));
    }
    /**
     * Save is enabled exactly when the property has an address map; nickname, note and photo are
     * optional, so a new property with no address keeps Save disabled.
     */
    private void checkSavable() {
        if (property.getPropertyAddress()!=null) {
            txtSave.setEnabled(true);
            txtSave.setTextColor(getResources().getColor(R.color.OwnerProperty_SaveProperty_Valid));
        }
        else {
            disableSave();
        }

    }

    /**
     * A length above zero shows the clear button; zero hides it with GONE so it takes no layout
     * space.
     */
    private void shouldClearName(int numLetter) {
        if (numLetter>0) {
            imgClearName.setVisibility(View.VISIBLE);
        }
        else {
            imgClearName.setVisibility(View.GONE);
        }
    }
    /**
     * Re-checks Save and the clear button on every edit, using the field's current length rather
     * than the count passed to the callback.
     */
    private void edtPropertyNicknameListener() {
        edtPropertyNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSavable();
                shouldClearName(edtPropertyNickname.length());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

    }

    // Assemble Views strings with existing property container
    private void setViews() {

        // A remote photo is loaded only for a non-empty URL; otherwise the image view keeps what
        // it already shows, such as a local file set in onActivityResult.
        if (property.getPropertyPhotoURL()!=null && property.getPropertyPhotoURL().length()>0) {
            Picasso.with(getActivity())
                    .load(property.getPropertyPhotoURL())
                    .fit()
                    .centerCrop()
                    .into(imgPropertyPhoto);
        }

        // The note indicator is visible only for a non-null, non-empty note.
        if (property.getPropertyNotes()!=null && property.getPropertyNotes().length()>0) {
            txtPropertyNoteCount.setVisibility(View.VISIBLE);
        }
        else {
            txtPropertyNoteCount.setVisibility(View.GONE);
        }

        if (property.getPropertyAddress()!=null) {
            // The street line is built by GetAddressByHashmap from five keys of the address map,
            // street, apt, city, state and zip; the country is not passed.
            txtPropertyStreet.setText(GetAddressByHashmap.getAddress(property.getPropertyAddress(), GetAddressByHashmap.assembleStringItems(ADDRESS_STREET, ADDRESS_APT, ADDRESS_CITY, ADDRESS_STATE, ADDRESS_ZIP)));
            rlSetNewAddress.setVisibility(View.GONE);
            rlSetExistingAddress.setVisibility(View.VISIBLE);
        }
        else {
            rlSetExistingAddress.setVisibility(View.GONE);
            rlSetNewAddress.setVisibility(View.VISIBLE);
        }

        // Edit mode gets the edit header and a change-photo label, new mode the new-property
        // header and an add-photo label.
        if (!isNewProperty) {
            txtPropertyStatus.setText(getResources().getText(R.string.edit_property));
            txtPhotoLabel.setText(getResources().getText(R.string.Change_Photo));
        }
        else {
            txtPropertyStatus.setText(getResources().getText(R.string.new_property));
            txtPhotoLabel.setText(getResources().getText(R.string.Add_Photo));
        }
        // Photo row height is nine sixteenths of the device height in integer math, multiplied
        // first; a height of 1920 gives 17280 / 16 = 1080, and requestLayout applies the changed
        // params.
        rlChangePhoto.getLayoutParams().height= (CoordinateConversion.getDEVICE_HEIGHT())*9/16;
        rlChangePhoto.requestLayout();

        // Both address rows open the same address screen; the one shown depends on whether an
        // address exists.
        rlSetNewAddress.setOnClickListener(editAddress);
        rlSetExistingAddress.setOnClickListener(editAddress);
        // Repeated on each call because setViews runs again after the sub-screens return and the
        // address may have changed.
        shouldClearName(edtPropertyNickname.length());
        checkSavable();

    }

    /**
     * Marks the parked fields discarded so the next new form starts empty, hides the keyboard,
     * then pops this screen through the activity's back handling.
     */
    private void backToPreviousFragment() {
        discardPropertySharedPrefs();
        hideKeyboard(edtPropertyNickname);
        getActivity().onBackPressed();
    }

    /**
     * On RESULT_OK the first path of the "pickedImagesKey" array is shown at once from the local
     * file, then uploaded; in new mode the label switches to the change-photo text because
     * setViews would keep the add-photo text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String[]picturePath= data.getStringArrayExtra("pickedImagesKey");
            File imgFile= new  File(picturePath[0]);
            Picasso.with(getActivity())
                    .load(imgFile)
                    .fit()
                    .centerCrop()
                    .into(imgPropertyPhoto);
            processImageURI(picturePath[0]);
            if (isNewProperty) {
                txtPhotoLabel.setText(getActivity().getResources().getString(R.string.Change_Photo));
            }
        }
    }

    /**
     * The progress dialog stays up until the upload callback runs or an exception is caught; on
     * success the file's URL and name go into property and the host is told, in new mode too,
     * before the property has an id.
     */
    private void processImageURI(String selectedImageUriList) {
        initProgressDialog();
        try{
            // Downscale the picked image and upload it to Parse as the property photo
            Bitmap bitmap = BitmapProcessing.getBitmap(BitmapProcessing.readBytes(getActivity().getContentResolver().openInputStream(Uri.parse("file://" + selectedImageUriList))), selectedImageUriList, BitmapProcessing.BITMAP_LIMITATION_HD);
            byte byteParse[]= BitmapProcessing.getByteArrayForParse(bitmap, BitmapProcessing.JPEG_QUALITY_MEDIUM);
            // Named "image.jpg"; the save paths attach this ParseFile object itself, so a photo is
            // only linked to the property when Save runs.
            image=new ParseFile("image.jpg", byteParse);
            image.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e==null) {
                        property.setPropertyPhotoURL(image.getUrl());
                        property.setPropertyPhotoName(image.getName());
                        try {
                            PropertyChangeListener changeListener= (PropertyChangeListener) getActivity();
                            changeListener.updateProperty(property);
                        } catch (Exception x) { Log.d("parseUpdateExistingProperty", "PropertyChangeListener Error: " + x); }
                    }
                    dismissProgressDialog();
                }
            });

        }catch(Exception e){
            Log.d("OwnerFragment_Property_NewEditProperty thread exception", e.toString());
            dismissProgressDialog();
        }
        // Asks the VM for a collection after the bitmap work; the upload continues in the
        // background.
        System.gc();
    }

    // Saving new/edited properties back to Parse.com
    private void SaveProperty() {
        initProgressDialog();
        if (!isNewProperty) {
            property.setPropertyNickname(edtPropertyNickname.getText().toString());
            for (OwnerObject_Properties Property: SingletonCache_Owner.getPropertyList()) {
                if (Property.getPropertyId().matches(property.getPropertyId())) {
                    Property.setPropertyNickname(edtPropertyNickname.getText().toString());
                    Property.setPropertyAddress(property.getPropertyAddress());
                    Property.setPropertyNotes(property.getPropertyNotes());
                    Property.setPropertyPhotoName(property.getPropertyPhotoName());
                    Property.setPropertyPhotoURL(property.getPropertyPhotoURL());
                    parseUpdateExistingProperty(property);
                }
            }
            backToPreviousFragment();
        }
        else {
            property.setPropertyNickname(edtPropertyNickname.getText().toString());
            parseSavingNewProperty(property);
        }
    }

    // Save editted property to Parse.com
    private void parseUpdateExistingProperty( final OwnerObject_Properties property) {
        // Fetches the stored object by id, then writes Address and Nickname always, Note only when
        // not null and photo only when a new image was uploaded in this session.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Property");
        // The screen pops before Parse answers, so the activity is kept for the callback.
        final Activity activity = getActivity();

        // Retrieve the object by id
        query.getInBackground(property.getPropertyId(), new GetCallback<ParseObject>() {
            public void done(final ParseObject savingProperty, ParseException e) {
                // Dismissed first, on success and failure alike, since the user has already left
                // the form.
                dismissProgressDialog();
                if (e == null) {
                    savingProperty.put("Address", property.getPropertyAddress());
                    savingProperty.put("Nickname", property.getPropertyNickname());
                    if (property.getPropertyNotes()!=null) {
                        savingProperty.put("Note",property.getPropertyNotes());
                    }
                    if (image!=null) {
                        savingProperty.put("photo", image);
                    }
                    // Saved without a callback, so the host is told about the change right away,
                    // before the server confirms it.
                    savingProperty.saveInBackground();

                    try {
                        PropertyChangeListener changeListener= (PropertyChangeListener) activity;
                        // Passes the fragment's own property field; SaveProperty hands in that
                        // same object, so both refer to the edited values.
                        changeListener.updateProperty(OwnerFragment_Property_NewEditProperty.this.property);
                    } catch (Exception x) { Log.d("parseUpdateExistingProperty", "PropertyChangeListener Error: " + x); }
                } else {
                    // A timeout is recognised only by this text in the exception message. All
                    // other errors are shown as a toast.
                    if (e.toString().contains("Connection timed out")) {
                        SessionTimeOutDialog.setDialog(activity);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.sorry_something_went_wrong_please_try_again_later), Toast.LENGTH_LONG).show();
                    }
                    Log.d("parseUpdateExistingProperty", e.toString());
                }
            }
        });

    }

    /**
     * Builds a new Property object with an empty Jobs list and the cached username as OwnerId; on
     * success the server's objectId is written back into the property, the host is told and the
     * detail screen is pushed, while on failure only a timeout gets a dialog.
     */
    private void parseSavingNewProperty(final OwnerObject_Properties Property) {
        final List job=new ArrayList();
        final ParseObject newProperty = new ParseObject("Property");
        newProperty.put("Address",Property.getPropertyAddress());
        // Not null here, because SaveProperty set it from the field text just before.
        newProperty.put("Nickname",Property.getPropertyNickname().toString());
        try {
            newProperty.put("Note",Property.getPropertyNotes());
        } catch (Exception e) {}
        newProperty.put("Jobs",job);
        newProperty.put("OwnerId", SingletonCache_UserInfo.getUsername());
        if (image!=null) {
            newProperty.put("photo", image);
        }
        newProperty.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Property.setPropertyId(newProperty.getObjectId());
                    try {
                        PropertyChangeListener changeListener= (PropertyChangeListener) getActivity();
                        changeListener.updateProperty(Property);
                    } catch (Exception x) { System.out.println("updateProperty: " + x); }
                    presentPropertyDetail(Property);
                }
                else {
                    if (e.toString().contains("Connection timed out")) {
                        SessionTimeOutDialog.setDialog(getActivity());
                    }
                }
                // Runs after both outcomes so the non-cancelable dialog never stays up after the
                // callback.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Adds the detail screen above this form with add, so pressing back returns to the form.
     */
    private void presentPropertyDetail(OwnerObject_Properties property) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
        OwnerFragment_Property_PropertyDetail propertyDetailFragment = OwnerFragment_Property_PropertyDetail.newInstance(property);
        ft.add(R.id.contentProperty, propertyDetailFragment, "propertyDetailFragment");
        ft.addToBackStack("NewEditProperty_PropertyDetail");
        ft.commit();
    }

    /**
     * Creates a fresh dialog on each call and overwrites the field; it cannot be cancelled by back
     * or outside touch, so each call needs a matching dismissProgressDialog.
     */
    private void initProgressDialog() {
        progressDialog=new ProgressDialog(getActivity());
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
     * Hides the soft keyboard using the given field's window token.
     */
    private void hideKeyboard(EditText edtHide) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtHide.getWindowToken(), 0);

    }

    /**
     *
     * BELOW ARE ALL SHAREDPREFERENCES METHODS TO TEMPORARILY HOLD PROPERTY FIELDS UNSAVED.
     *
     */

    //  Saving property fields as Sharedpreferences
    private void savePropertySharedPrefs() {
        // Clears the discard flag in the same commit as the values; putString with null removes a
        // key, so a missing id, note or address leaves those keys absent.
        mPrefs=getActivity().getApplicationContext().getSharedPreferences(PROPERTY_SHAREDPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor=mPrefs.edit();

        prefsEditor.putBoolean(DISCARD, false);
        prefsEditor.putString(PROPERTY_ID, property.getPropertyId()!=null?property.getPropertyId():null);
        prefsEditor.putString(PROPERTY_NOTE, property.getPropertyNotes()!=null?property.getPropertyNotes():null);

        // The nickname comes from the field's live text, not from property, because typing does
        // not update the object.
        prefsEditor.putString(NICKNAME, edtPropertyNickname.getText().toString());
        // With no address map all six address keys are removed, which getPropertySharedPrefs then
        // reads as no address at all.
        prefsEditor.putString(ADDRESS_STREET, property.getPropertyAddress()!=null?property.getPropertyAddress().get(ADDRESS_STREET).toString():null);
        prefsEditor.putString(ADDRESS_APT, property.getPropertyAddress()!=null?property.getPropertyAddress().get(ADDRESS_APT).toString():null);
        prefsEditor.putString(ADDRESS_CITY, property.getPropertyAddress()!=null?property.getPropertyAddress().get(ADDRESS_CITY).toString():null);
        prefsEditor.putString(ADDRESS_STATE, property.getPropertyAddress()!=null? property.getPropertyAddress().get(ADDRESS_STATE).toString():null);
        prefsEditor.putString(ADDRESS_ZIP, property.getPropertyAddress()!=null? property.getPropertyAddress().get(ADDRESS_ZIP).toString():null);
        prefsEditor.putString(ADDRESS_COUNTRY, property.getPropertyAddress()!=null?property.getPropertyAddress().get(ADDRESS_COUNTRY).toString():null);

        prefsEditor.commit();
    }

    // Fetching saved property fields from Sharedpreferences
    private OwnerObject_Properties getPropertySharedPrefs(OwnerObject_Properties property) {
        // Fills and returns the passed object; a missing nickname becomes "" and the id and note
        // stay null when absent.
        mPrefs=getActivity().getApplicationContext().getSharedPreferences(PROPERTY_SHAREDPREFERENCE, Context.MODE_PRIVATE);
        property.setPropertyId(mPrefs.getString(PROPERTY_ID, null));
        property.setPropertyNickname(mPrefs.getString(NICKNAME, ""));
        property.setPropertyNotes(mPrefs.getString(PROPERTY_NOTE, null));

        // The address is rebuilt only when at least one of the six keys is present; otherwise
        // property has no address and Save stays disabled.
        if (mPrefs.getString(ADDRESS_STREET,null)==null && mPrefs.getString(ADDRESS_STATE,null)==null && mPrefs.getString(ADDRESS_CITY,null)==null && mPrefs.getString(ADDRESS_COUNTRY,null)==null && mPrefs.getString(ADDRESS_APT,null)==null && mPrefs.getString(ADDRESS_ZIP,null)==null) {
            property.setPropertyAddress(null);
        }
        else {
            // Three display lines with missing parts read as ""; street "12 Oak St", apt "4B",
            // city "Ames", state "IA", zip "50010", country "US" give ["12 Oak St 4B", "Ames IA
            // 50010", "US"].
            List propertyAddressArray=new ArrayList();
            propertyAddressArray.add(mPrefs.getString(ADDRESS_STREET,"")+" "+mPrefs.getString(ADDRESS_APT,""));
            propertyAddressArray.add(mPrefs.getString(ADDRESS_CITY,"")+" "+mPrefs.getString(ADDRESS_STATE,"")+" "+mPrefs.getString(ADDRESS_ZIP,""));
            propertyAddressArray.add(mPrefs.getString(ADDRESS_COUNTRY,""));

            // Individual parts keep null for missing keys and sit next to the "AddressArray" list
            // in the same map.
            HashMap propertyAddress=new HashMap();
            propertyAddress.put(ADDRESS_STREET, mPrefs.getString(ADDRESS_STREET,null));
            propertyAddress.put(ADDRESS_STATE, mPrefs.getString(ADDRESS_STATE,null));
            propertyAddress.put(ADDRESS_CITY, mPrefs.getString(ADDRESS_CITY,null));
            propertyAddress.put(ADDRESS_COUNTRY, mPrefs.getString(ADDRESS_COUNTRY,null));
            propertyAddress.put(ADDRESS_APT, mPrefs.getString(ADDRESS_APT,null));
            propertyAddress.put(ADDRESS_ZIP, mPrefs.getString(ADDRESS_ZIP,null));
            propertyAddress.put("AddressArray", propertyAddressArray);
            property.setPropertyAddress(propertyAddress);
        }
        return property;
    }

    // Discarding property fields from Sharedpreferences
    public void discardPropertySharedPrefs() {
        // Sets only the flag; the stored values remain until the next savePropertySharedPrefs
        // overwrites them, and initVar ignores them while the flag is true.
        mPrefs=getActivity().getApplicationContext().getSharedPreferences(PROPERTY_SHAREDPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor=mPrefs.edit();
        prefsEditor.putBoolean(DISCARD, true);
        prefsEditor.commit();
    }

    // Checking if shared prefs is discarded
    private boolean isSharedPrefsDiscard() {
        // Reads through the application context, like the write methods, so both use the same
        // private file.
        return getActivity().getApplicationContext().getSharedPreferences(PROPERTY_SHAREDPREFERENCE, Context.MODE_PRIVATE).getBoolean(DISCARD, true);

    }

}
