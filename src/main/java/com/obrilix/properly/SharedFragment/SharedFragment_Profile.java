/*
 * Shows the signed-in user's profile from SingletonCache_UserInfo and lets them edit it, change
 * the photo, open the settings screens or sign out. onActivityCreated wires the views and fills
 * them from the cache with editing locked. Edit unlocks the fields, and Done or any settings row
 * goes through saveUser: it writes to the current ParseUser only when hasProfileChanged, then
 * updates the cache and the UserAccess rows and finally calls moveToFragment. A picked photo
 * returns through onActivityResult, and processImageURI uploads it into `image`, which the next
 * save attaches. Sign out clears the static caches, shared preferences, push link and session,
 * then restarts at Splash.
 */
package com.obrilix.properly.SharedFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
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

import com.obrilix.properly.CleanerFragment.CleanerFragment_Jobs;
import com.obrilix.properly.ImageProcessing.BitmapProcessing;
import com.obrilix.properly.ImageProcessing.ImageRotationInfo;
import com.obrilix.properly.ImageProcessing.PhotoPicker;
import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.MainActivity.Splash;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.OwnerFragment.OwnerFragment_Dashboard;
import com.obrilix.properly.OwnerFragment.OwnerFragment_Job;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Cleaner;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;

/**
 * Implements StandardDialogListener so this fragment can be passed to StandardDialogHandler for
 * its error dialogs; the callback ignores the result.
 */
public class SharedFragment_Profile extends Fragment implements StandardDialogListener {
    /**
     * Names of the SharedPreferences files that clearSharedPrefs wipes on sign-out.
     */
    private static final String SIGNUP_SHAREDPREFERENCE = "signup_sharedpreference";
    private static final String LASTFRAGMENT_SHAREDPREFERENCE = "lastFragment";
    private static final String OWNERPROGRESS_SHAREDPREFERENCE = "OwnerJobProgress";
    private static final String CLEANER_SHAREDPREFERENCE = "jobProgress";

    /**
     * Markers kept in SingletonCache_UserInfo's image rotation. NOT_CHECKED means the photo's EXIF
     * data has not been read yet, and COUNTERCLOCKWISE means the photo is drawn with rotate(90).
     */
    private final int NO_ROTATION = 0;
    private final int COUNTERCLOCKWISE = 1;
    private final int NOT_CHECKED = -1;

    /**
     * Compared with SingletonCache_UserInfo.getRole(). Only HOST is tested, so any other role
     * takes the cleaner branch for the title, hideTab and the notification screen.
     */
    private final int HOST = 1;
    private final int CLEANER = 2;

    /**
     * Passed to PhotoPicker as the request code. onActivityResult switches only on resultCode and
     * does not check this value.
     */
    public static int PROFILE_REQUEST_CODE = 38;

    /**
     * Static, so it is shared by every instance; each initViews call overwrites it with the
     * current view's label.
     */
    private static TextView txtLanguage;
    private TextView txtCancel, txtEdit, txtTitle, txtVersion;
    private TextView btnSignout;
    private EditText edtFirstName, edtLastName, edtEmail, edtPhone;
    private RelativeLayout rlNotification, rlChangePassword, rlHelp;

    private ImageView imgPhoto;

    private Typeface fontMedium, fontRegular;
    /**
     * Decides what the Edit/Done button does. When false a tap unlocks the fields; when true a tap
     * saves with "save-only".
     */
    private boolean isEditing;
    private ProgressDialog progressDialog;

    /**
     * Photo uploaded by processImageURI; saveUser puts it on the user and in the cache only while
     * isPhotoChanged is true.
     */
    private ParseFile image;
    /**
     * Email and phone captured from the cache in initVar. parseUserAccessEdit compares the saved
     * values against these to decide which UserAccess rows to touch.
     */
    private String userEmail, userPhone;

    /**
     * Set as soon as the picker returns RESULT_OK and set back to false if decoding or the upload
     * fails; hasProfileChanged treats true as a pending change.
     */
    private boolean isPhotoChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sharedfragment_profile, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must run first because every later step dereferences the view fields. setViews
        // ends by locking editing, and initVar runs after it to snapshot the cached email and
        // phone.
        initViews();
        initFonts();
        setFonts();
        initListeners();
        setViews();
        initVar();

        setVersionNumber();
        ParseUser.getCurrentUser();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        edtFirstName = (EditText) getView().findViewById(R.id.edtProfile_firstname);
        edtLastName = (EditText) getView().findViewById(R.id.edtProfile_lastname);
        edtEmail = (EditText) getView().findViewById(R.id.edtProfile_email);
        // Shows the email keyboard and turns off suggestions, so addresses are not autocorrected.
        edtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtPhone = (EditText) getView().findViewById(R.id.edtProfile_phone);

        txtEdit = (TextView) getView().findViewById(R.id.txtEdit);
        txtCancel = (TextView) getView().findViewById(R.id.txtCancel);
        txtTitle = (TextView) getView().findViewById(R.id.txtProfile_page);
        txtLanguage = (TextView) getView().findViewById(R.id.txtProfile_language);
        txtVersion = (TextView) getView().findViewById(R.id.txtProfile_Version);

        btnSignout = (TextView) getView().findViewById(R.id.btn_signout);

        imgPhoto = (ImageView) getView().findViewById(R.id.imgProfile_userphoto);

        rlNotification = (RelativeLayout) getView().findViewById(R.id.rlv_notification);
        rlChangePassword = (RelativeLayout) getView().findViewById(R.id.rlv_change_password);
        rlHelp = (RelativeLayout) getView().findViewById(R.id.rlvProfile_Help);
    }

    /**
     * The listener fields are assigned by field initializers when the fragment is constructed, so
     * they are non-null here.
     */
    private void initListeners() {
        rlNotification.setOnClickListener(Notification);
        rlChangePassword.setOnClickListener(ChangePassword);
        rlHelp.setOnClickListener(Help);

        btnSignout.setOnClickListener(SignOut);
        txtEdit.setOnClickListener(Edit);
        txtCancel.setOnClickListener(Cancel);
        txtLanguage.setOnClickListener(ChangeLanguage);
        imgPhoto.setOnClickListener(ChangePhoto);
    }

    private void initFonts() {
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/graphikapp_regular.ttf");
        fontMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/graphikapp_medium.ttf");
    }

    private void setFonts() {
        btnSignout.setTypeface(fontMedium);
        edtFirstName.setTypeface(fontRegular);
        edtLastName.setTypeface(fontRegular);
        edtEmail.setTypeface(fontRegular);
        edtPhone.setTypeface(fontRegular);

        txtEdit.setTypeface(fontRegular);
    }

    /**
     * Fills every field from the cache. Cancel calls it to throw away edits, and a successful save
     * calls it to refresh, so it also relocks editing through disableEdit.
     */
    private void setViews() {
        edtFirstName.setText(SingletonCache_UserInfo.getFirstname());
        edtLastName.setText(SingletonCache_UserInfo.getLastname());

        if (SingletonCache_UserInfo.getRole() == HOST)
            txtTitle.setText(getResources().getString(R.string.Settings));
        else
            txtTitle.setText(getResources().getString(R.string.Profile));

        // A null or empty cached email or phone leaves the field's current text as it is rather
        // than clearing it.
        if (SingletonCache_UserInfo.getEmail() != null) {
            if (SingletonCache_UserInfo.getEmail().length() != 0) {
                edtEmail.setText(SingletonCache_UserInfo.getEmail());
            }
        }

        if (SingletonCache_UserInfo.getPhone() != null) {
            if (SingletonCache_UserInfo.getPhone().length() != 0) {
                edtPhone.setText(SingletonCache_UserInfo.getPhone());
            }
        }

        // A photo is loaded only when it has a non-empty URL. A null photo shows the generic
        // placeholder, and a photo with an empty URL changes nothing.
        if (SingletonCache_UserInfo.getUserphoto() != null && SingletonCache_UserInfo.getUserphoto().getUrl().length() > 0) {
            // only load the photo when nothing is shown yet
            if (imgPhoto.getDrawable() == null) {
                // The EXIF tag is read only once, and the result is cached, so later calls choose
                // the rotation without reading it again. A tag result of 1 loads with rotate(90)
                // and records COUNTERCLOCKWISE; any other result loads unrotated and records
                // NO_ROTATION.
                if (SingletonCache_UserInfo.getImageRotation() == NOT_CHECKED) {
                    // check for rotation
                    int checkRotation = ImageRotationInfo.getExifRotationTag(SingletonCache_UserInfo.getUserphoto().getUrl());

                    if (checkRotation == 1) {
                        Picasso.with(getActivity()).load(SingletonCache_UserInfo.getUserphoto().getUrl()).rotate(90).fit().centerCrop().into(imgPhoto);

                        SingletonCache_UserInfo.setImageRotation(COUNTERCLOCKWISE);
                    } else {
                        Picasso.with(getActivity()).load(SingletonCache_UserInfo.getUserphoto().getUrl()).fit().centerCrop().into(imgPhoto);

                        SingletonCache_UserInfo.setImageRotation(NO_ROTATION);
                    }
                } else {
                    if (SingletonCache_UserInfo.getImageRotation() == COUNTERCLOCKWISE)
                        Picasso.with(getActivity()).load(SingletonCache_UserInfo.getUserphoto().getUrl()).rotate(90).fit().centerCrop().into(imgPhoto);
                    else
                        Picasso.with(getActivity()).load(SingletonCache_UserInfo.getUserphoto().getUrl()).fit().centerCrop().into(imgPhoto);
                }
            }
        } else if (SingletonCache_UserInfo.getUserphoto() == null) {
            imgPhoto.setImageResource(R.drawable.iclggenericprofilepic);
        }

        // setLanguage runs before disableEdit. disableEdit leaves the photo disabled until the
        // Edit listener enables it.
        setLanguage();

        disableEdit();
    }

    /**
     * Shows the app's versionName after a "v. " prefix, and hides the label if the package lookup
     * throws NameNotFoundException.
     */
    private void setVersionNumber() {
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

            txtVersion.setText("v. " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersion.setVisibility(View.GONE);
        }
    }

    /**
     * The stored code "default" shows the Default string followed by the system language in
     * parentheses; any other code is shown as its language name through LanguageCodeConversion.
     */
    public void setLanguage() {
        if (SingletonCache_UserInfo.getLanguage().matches("default")) {
            String Default = getActivity().getResources().getString(R.string.Default);
            txtLanguage.setText(Default + " (" + mLocale.getLocalSystemLanguage(getActivity()) + ")");
        } else {
            txtLanguage.setText(LanguageCodeConversion.ParseCodeToName(SingletonCache_UserInfo.getLanguage(), App.getContext()));
        }
    }

    /**
     * Called once, after the views are filled. userEmail and userPhone keep these starting values
     * for the UserAccess comparison.
     */
    private void initVar() {
        isEditing = false;
        isPhotoChanged = false;
        userEmail = SingletonCache_UserInfo.getEmail();
        userPhone = SingletonCache_UserInfo.getPhone();
    }

    /**
     * Also disables the photo so it can only be changed in edit mode. enableEdit does not
     * re-enable it; the Edit listener does that itself.
     */
    private void disableEdit() {
        edtPhone.setEnabled(false);
        edtEmail.setEnabled(false);
        edtLastName.setEnabled(false);
        edtFirstName.setEnabled(false);
        txtCancel.setVisibility(View.GONE);
        imgPhoto.setEnabled(false);
    }

    private void enableEdit() {
        edtPhone.setEnabled(true);
        edtEmail.setEnabled(true);
        edtLastName.setEnabled(true);
        edtFirstName.setEnabled(true);
        txtCancel.setVisibility(View.VISIBLE);

        // Focuses the first name and asks for the soft keyboard with SHOW_IMPLICIT, so the user
        // can type straight away.
        edtFirstName.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtFirstName, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the bottom tab of whichever main activity matches the role, so the pushed sub-screen
     * fills the view.
     */
    private void hideTab() {
        if (SingletonCache_UserInfo.getRole() == HOST) {
            OwnerMain.hideTab();
        } else {
            CleanerMain.hideTab();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is treated as a photo pick. Only the first path in the
        // "pickedImagesKey" array is used, and any others are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                isPhotoChanged = true;
                String[] selectedImageUriList = data.getStringArrayExtra("pickedImagesKey");
                processImageURI(selectedImageUriList[0]);

                break;
        }
    }

    private void processImageURI(final String selectedImageUriList) {
        try {
            InputStream inputStream = getActivity().getContentResolver().openInputStream(Uri.parse("file://" + selectedImageUriList));
            byte[] bytearray = BitmapProcessing.readBytes(inputStream);
            inputStream.close();
            Bitmap bmp = BitmapProcessing.getBitmap(bytearray, selectedImageUriList, 0);
            // A null bitmap means decoding failed, so the pick is dropped and nothing is uploaded.
            if (bmp == null) {
                isPhotoChanged = false;
            } else {
                byte[] byteParse = BitmapProcessing.getByteArrayForParse(bmp, 60);

                image = new ParseFile("image.jpg", byteParse);

                // The upload finishes later on a callback. The preview is drawn from the local
                // file only after a successful upload, so the image shown matches what was stored.
                image.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            // parse file successfully saved
                            File f = new File(selectedImageUriList);
                            Picasso.with(getActivity()).load(f).fit().centerCrop().into(imgPhoto);

                            Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "thread saveInBackground success: ");
                        } else {
                            isPhotoChanged = false;
                            // parse file fail to save
                            Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "thread saveInBackground error: " + e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppTryCatchCallBack.parseCallBack("SharedFragment_Profile", "processImageURI", e.toString());
            Log.d("OwnerFragment_Job_JobDetail_IndividualProcess thread exception", "error: " + e.toString());
        } catch (OutOfMemoryError e) {
            String[] uriSegments = selectedImageUriList.split("/");
            final String errorImageName = uriSegments[uriSegments.length - 1];
            Log.e("OOM-ERROR: ", errorImageName + " could not be loaded! Image too big!");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StandardDialogHandler.setDialog(
                            getResources().getString(R.string.oops_sorry), null,
                            errorImageName + " is too big, it could not be loaded!",
                            getResources().getString(R.string.Okay), null, SharedFragment_Profile.this);
                }
            });
        }
    }

    /**
     * Runs during sign-out. It restores the locale, empties the cleaner and host caches, resets
     * their retrieved flags to false, nulls the fragment references held by the main activities,
     * saves the language preference as "null" and drops the push link.
     */
    private void resetData() {
        mLocale.setLocale(getActivity());

        //clear cleaner cache
        SingletonCache_Cleaner.fullJobRequestList.clear();
        SingletonCache_Cleaner.acceptedJobRequestList.clear();
        SingletonCache_Cleaner.ownerList.clear();

        SingletonCache_Cleaner.setJobRetrieved(false);
        SingletonCache_Cleaner.setFullJobRequestRetrieved(false);
        //clear host cache
        SingletonCache_Owner.JobList.clear();
        SingletonCache_Owner.ContactList.clear();
        SingletonCache_Owner.OwnerIndiviudalProcessImage.clear();
        SingletonCache_Owner.ProgressList.clear();
        SingletonCache_Owner.PropertyList.clear();
        SingletonCache_Owner.RequestList.clear();

        SingletonCache_Owner.setContactRetrieved(false);
        SingletonCache_Owner.setJobRetrieved(false);
        SingletonCache_Owner.setRequestRetrieved(false);
        SingletonCache_Owner.setPropertyRetrieved(false);


        //clear fragment variable
        OwnerMain.fragmentJobs = null;
        CleanerMain.fragmentJobs = null;
        CleanerMain.fragmentRequests = null;
        CleanerMain.fragmentProfile = null;

        //clear sharedprefs for default
        mLocale.saveLanguagePref(getActivity(), "null");

        unregisterParseUserToPush();
    }

    private void clearSharedPrefs() {
        // commit() writes synchronously, so the preferences are empty before Splash starts.
        getActivity().getSharedPreferences(SIGNUP_SHAREDPREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences(LASTFRAGMENT_SHAREDPREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences(OWNERPROGRESS_SHAREDPREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences(CLEANER_SHAREDPREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private void unregisterParseUserToPush() {
        // Only removes the "user" key from the local installation. SignOut saves the installation
        // right after its first call.
        ParseInstallation.getCurrentInstallation().remove("user");
    }

    /**
     * The first tap unlocks the fields and photo and relabels the button Done. The second tap
     * saves with "save-only", and moveToFragment then relocks the fields and relabels the button
     * Edit.
     */
    private View.OnClickListener Edit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isEditing) {
                isEditing = true;
                enableEdit();
                txtEdit.setText(getString(R.string.Done));
                imgPhoto.setEnabled(true);
            } else {
                saveUser("save-only");
            }
        }
    };

    /**
     * Each settings row first saves any pending edits through saveUser. It moves on right away
     * when nothing changed, and only after the save succeeds otherwise.
     */
    private View.OnClickListener Help = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveUser("help");
        }
    };


    private View.OnClickListener Notification = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveUser("notificationFragment");
        }
    };

    private View.OnClickListener ChangePassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveUser("changePasswordFragment");
        }
    };

    private View.OnClickListener ChangeLanguage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveUser("changeLanguageFragment");
        }
    };

    /**
     * Order: clear the static header lists, unlink the push installation and save it, log out,
     * reset caches and locale, wipe preferences, then start Splash and finish this activity so the
     * back button cannot return here.
     */
    private View.OnClickListener SignOut = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearVariables();
            unregisterParseUserToPush();
            ParseInstallation.getCurrentInstallation().saveInBackground();
            ParseUser.logOut();
            resetData();
            clearSharedPrefs();

            Intent splash = new Intent(getActivity(), Splash.class);
            startActivity(splash);
            getActivity().finish();
        }
    };

    /**
     * Throws away edits by reloading the fields from the cache, which was only updated by
     * successful saves.
     */
    private View.OnClickListener Cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isEditing = false;
            disableEdit();
            setViews();
            txtEdit.setText(getString(R.string.Edit));
        }
    };

    /**
     * The result comes back through onActivityResult.
     */
    private View.OnClickListener ChangePhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            PhotoPicker.startImagePickerActivity(getActivity(), 1, PROFILE_REQUEST_CODE);
        }
    };

    /**
     * fragmentID is a destination key that moveToFragment understands. The email is trimmed and
     * lowercased, the phone is trimmed, and the names are stored as typed. These values are set on
     * the current ParseUser before the connection check.
     */
    private void saveUser(final String fragmentID) {
        hideKeyboard();
        if (hasProfileChanged()) {
                initProgressDialog();
                final ParseUser user = ParseUser.getCurrentUser();
                user.setEmail(edtEmail.getText().toString().trim().toLowerCase());
                user.put("firstName", edtFirstName.getText().toString());
                user.put("lastName", edtLastName.getText().toString());
                user.put("phone", edtPhone.getText().toString().trim());
                if (isPhotoChanged) {
                    user.put("photo", image);
                }
                if (CheckNetwork.CheckInternet(getActivity()) == true) {

                    user.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {

                            // On success the cache gets the same normalised values, the UserAccess
                            // rows are synced, and only then does the screen move on and refresh.
                            if (e == null) {
                                SingletonCache_UserInfo.setEmail(edtEmail.getText().toString().toLowerCase().trim());
                                SingletonCache_UserInfo.setFirstname(edtFirstName.getText().toString());
                                SingletonCache_UserInfo.setLastname(edtLastName.getText().toString());
                                SingletonCache_UserInfo.setPhone(edtPhone.getText().toString().trim());


                                if (isPhotoChanged) {
                                    SingletonCache_UserInfo.setUserphoto(image);
                                }
                                parseUserAccessEdit(edtEmail.getText().toString().toLowerCase().trim(), edtPhone.getText().toString().trim(), SingletonCache_UserInfo.getUsername());
                                dismissProgressDialog();
                                moveToFragment(fragmentID);
                                setViews();
                            } else {
                                // A message containing "Connection timed out" shows the session
                                // dialog; any other failure shows its message. The cached values
                                // are then written back to the user and saved, so the local user
                                // matches the cache again.
                                if (e.toString().contains("Connection timed out")) {
                                    SessionTimeOutDialog.setDialog(getActivity());
                                } else {
                                    promptErrorDialog(e.getMessage());
                                }

                                final ParseUser user = ParseUser.getCurrentUser();
                                user.setEmail(SingletonCache_UserInfo.getEmail());
                                user.put("firstName", SingletonCache_UserInfo.getFirstname());
                                user.put("lastName", SingletonCache_UserInfo.getLastname());
                                user.put("phone", SingletonCache_UserInfo.getPhone());
                                user.saveInBackground();
                                dismissProgressDialog();
                            }
                        }
                    });
                } else {
                    // Offline: the spinner is closed and a toast shown. The cache is not touched,
                    // and no navigation happens.
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                }
        } else {
            moveToFragment(fragmentID);
        }
    }

    public void moveToFragment(String fragmentID) {
        hideKeyboard();
        if (fragmentID.equals("help")) {
            String url = getResources().getString(R.string.HelpURL);
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            // The fragment tag is the same key, for example "changePasswordFragment". The
            // notification screen depends on the role: HOST gets the owner screen, and every other
            // role gets the cleaner screen.
            switch (fragmentID) {
                case "notificationFragment":
                    if (SingletonCache_UserInfo.getRole() == HOST) {
                        SharedFragment_NotificationOwner notificantionFragment = SharedFragment_NotificationOwner.newInstance();
                        ft.add(R.id.contentProfile, notificantionFragment, fragmentID);
                    } else {
                        SharedFragment_NotificationCleaner notificantionFragment = SharedFragment_NotificationCleaner.newInstance();
                        ft.add(R.id.contentProfile, notificantionFragment, fragmentID);
                    }
                    break;
                case "changeLanguageFragment":
                    SharedFragment_ChangeLanguage changeLanguageFragment = SharedFragment_ChangeLanguage.newInstance();
                    ft.add(R.id.contentProfile, changeLanguageFragment, fragmentID);
                    break;
                case "changePasswordFragment":
                    SharedFragment_ChangePassword changePasswordFragment = SharedFragment_ChangePassword.newInstance();
                    ft.add(R.id.contentProfile, changePasswordFragment, fragmentID);
                    break;
                // "save-only" opens no screen. It only leaves edit mode, and the check below skips
                // the commit and hideTab for it.
                case "save-only":
                    ft = null;
                    isEditing = false;
                    disableEdit();
                    txtEdit.setText(getString(R.string.Edit));
                    break;
            }

            if (!fragmentID.equals("save-only")) {
                ft.addToBackStack("Profile");
                ft.commit();
                hideTab();
            }
        }

    }

    /**
     * The phone field's window token is used; any view in the same window would close the keyboard
     * equally.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtPhone.getWindowToken(), 0);
    }

    /**
     * Updates the matching UserAccess row (first match by username and type) only for the values
     * that differ from the ones captured in initVar. A missing phone row is made; any other lookup
     * error shows the message in a dialog.
     */
    private void parseUserAccessEdit(final String email, final String phone, final String username) {
        Log.d("SharedFragment_Profile", "parseUserAccessEdit");
        // The email and phone lookups run independently in the background, so both can be in
        // flight at once and each can raise its own dialog. A null starting value always counts as
        // changed.
        if (userEmail == null || !userEmail.equals(email)) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("UserAccess");
            query.whereEqualTo("username", username);
            query.whereEqualTo("type", 2); // type 2 is email
            // getFirstInBackground reports a missing row as an error. Unlike the phone branch, the
            // email branch does not create a row and shows that error instead.
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject userAccess, ParseException e) {
                    if (e == null) {
                        userAccess.put("value", email);
                        userAccess.saveInBackground();
                    } else {
                        promptErrorDialog(e.getMessage());
                    }
                }
            });
        }

        if (userPhone == null || !userPhone.equals(phone)) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("UserAccess");
            query.whereEqualTo("username", username);
            query.whereEqualTo("type", 1); // type 1 is phone
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject userAccess, ParseException e) {
                    if (e == null) {
                        userAccess.put("value", phone);
                        userAccess.saveInBackground();
                    } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        // A user who had no phone has no phone row yet.
                        ParseObject newAccess = new ParseObject("UserAccess");
                        newAccess.put("username", username);
                        newAccess.put("type", 1);
                        newAccess.put("value", phone);
                        newAccess.saveInBackground();
                    } else {
                        promptErrorDialog(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The spinner cannot be cancelled, so the screen stays blocked until a save callback or the
     * offline branch dismisses it. dismissProgressDialog closes the spinner created most recently.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Shows the given message under the standard "oops" title with a single Okay button, and
     * passes this fragment as the listener.
     */
    private void promptErrorDialog(String errorMessage) {
        StandardDialogHandler.setDialog(getResources().getString(R.string.oops_sorry), null,
                errorMessage, getResources().getString(R.string.Okay), null, this);
    }

    /**
     * No dialog outcome is acted on here.
     */
    @Override
    public void done(String type, boolean isPositive) {
        //Remember to override this listener when using the StandardDialogHandler
    }

    private boolean hasProfileChanged() {
        if (SingletonCache_UserInfo.getEmail() == null) {
            if (edtEmail.getText().length() != 0
                    || !edtPhone.getText().toString().trim().equals(SingletonCache_UserInfo.getPhone())
                    || !edtFirstName.getText().toString().equals(SingletonCache_UserInfo.getFirstname())
                    || !edtLastName.getText().toString().equals(SingletonCache_UserInfo.getLastname())
                    || isPhotoChanged) {
                return true;
            } else {
                return false;
            }
        } else {
            if (!edtEmail.getText().toString().toLowerCase().trim().equals(SingletonCache_UserInfo.getEmail().toLowerCase())
                    || !edtPhone.getText().toString().trim().equals(SingletonCache_UserInfo.getPhone())
                    || !edtFirstName.getText().toString().equals(SingletonCache_UserInfo.getFirstname())
                    || !edtLastName.getText().toString().equals(SingletonCache_UserInfo.getLastname())
                    || isPhotoChanged) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Empties the static section header lists of the owner job, dashboard and cleaner job lists
     * during sign-out.
     */
    private static void clearVariables() {
        OwnerFragment_Job.mHeaderPositions.clear();
        OwnerFragment_Job.mHeaderPropertyId.clear();
        OwnerFragment_Job.mHeaderSections.clear();
        OwnerFragment_Dashboard.mHeaderCategory.clear();
        OwnerFragment_Dashboard.mHeaderPositions.clear();
        OwnerFragment_Dashboard.mHeaderSections.clear();
        CleanerFragment_Jobs.mHeaderDates.clear();
        CleanerFragment_Jobs.mHeaderPositions.clear();
        CleanerFragment_Jobs.mHeaderSections.clear();
    }
}
