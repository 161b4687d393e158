/*
 * Shows one contact's name, photo, phone and email, and starts the SMS, dialer or email app for
 * it. newInstance stores the contact and an editable flag in the arguments bundle.
 * onActivityCreated then looks up the views, reads the arguments, attaches the click listeners and
 * fills the views, in an order where setViews needs both the views and the contact. The Edit
 * action pushes an edit fragment onto the same back stack, and Back goes through the activity's
 * back handling.
 */
package com.obrilix.properly.OwnerFragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.R;
import com.squareup.picasso.Picasso;

public class OwnerFragment_Contacts_ContactDetail extends Fragment {

	private ImageView imgBack;
	private ImageView imgTextMessage;
	private ImageView imgCleanerPhoto;
	private ImageView imgCallPhone;
	private ImageView imgSendEmail;

	private TextView txtCleanerName;
	private TextView txtCleanerNumber;
	private TextView txtCleanerEmail;
	private TextView txtEdit;

	private RelativeLayout rlTextMessage;
	private RelativeLayout rlCallPhone;
	private RelativeLayout rlSendEmail;

	/**
	 * Rotation codes for the contact's image; only COUNTERCLOCKWISE is compared, in setViews.
	 */
	private static final int NOT_CHECKED = -1;
	private static final int NO_ROTATION = 0;
	private static final int COUNTERCLOCKWISE = 1;

	/**
	 * Read from the arguments by initVar; every handler and setViews dereference it, so initVar
	 * must run before they are used.
	 */
	private OwnerObject_Contacts contact;
	private boolean isEditable;

	/**
	 * The contact is stored as a Serializable and isEditable as a boolean; the capacity 1 passed
	 * to Bundle is only an initial size, and the bundle grows to hold both entries.
	 */
	public static OwnerFragment_Contacts_ContactDetail newInstance(OwnerObject_Contacts Contact, boolean isEditable) {
		OwnerFragment_Contacts_ContactDetail f = new OwnerFragment_Contacts_ContactDetail();
		// Supply input value as an argument
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("Contact", Contact);
		bundle.putBoolean("isEditable", isEditable);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("OwnerFragment_Contacts_ContactDetail", "onPause");

		// Same "lastFragment" preference the contacts list writes, so the last paused screen's
		// name overwrites the previous one.
		SharedPreferences preferences = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("fragmentName",  "OwnerFragment_Contacts_ContactDetail");
		editor.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ownerfragment_contacts_contactdetail, container, false);
		Log.d("OwnerFragment_Contacts_ContactDetail", "onCreateView");
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("OwnerFragment_Contacts_ContactDetail", "onCreate");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("OwnerFragment_Contacts_ContactDetail", "onResume");

		// Order matters: setViews dereferences both the looked-up views and the contact that
		// initVar reads, so it must come last.
		initViews();
		initVar();
		initListeners();
		setViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

//  Initialize
    private void initViews() {
        txtCleanerName = (TextView) getView().findViewById(R.id.txtOwner_Contacts_ContactDetail_CleanerName);
        txtCleanerNumber = (TextView) getView().findViewById(R.id.txtOwner_Contacts_ContactDetail_CleanerNumber);
        txtCleanerEmail = (TextView) getView().findViewById(R.id.txtOwner_Contacts_ContactDetail_CleanerEmail);
        txtEdit = (TextView) getView().findViewById(R.id.txtOwner_Contacts_ContactDetail_Edit);
        imgBack = (ImageView) getView().findViewById(R.id.imgOwner_Contacts_ContactDetail_Back);
        imgTextMessage = (ImageView) getView().findViewById(R.id.imgOwner_Contacts_ContactDetail_TextMessage);
        imgCallPhone = (ImageView) getView().findViewById(R.id.imgOwner_Contacts_ContactDetail_CallPhone);
        imgSendEmail = (ImageView) getView().findViewById(R.id.imgOwner_Contacts_ContactDetail_SendEmail);
        imgCleanerPhoto = (ImageView) getView().findViewById(R.id.imgOwner_Contacts_ContactDetail_Photo);

        rlTextMessage = (RelativeLayout) getView().findViewById(R.id.rlContact_TextMessage);
        rlCallPhone = (RelativeLayout) getView().findViewById(R.id.rlContact_Phone);
        rlSendEmail = (RelativeLayout) getView().findViewById(R.id.rlContact_Email);
    }

//  Initialize all listeners
    private void initListeners() {
        imgBack.setOnClickListener(Back);
        imgTextMessage.setOnClickListener(TextMessage);
        imgCallPhone.setOnClickListener(CallPhone);
        imgSendEmail.setOnClickListener(SendEmail);
        txtEdit.setOnClickListener(Edit);
    }

//  Set views base on the contact properties
    private void setViews() {
        // A missing first or last name still gets the separating space.
        txtCleanerName.setText(contact.getCleanerFirstname() + " "
                + contact.getCleanerLastname());

        if (contact.getCleanerEmail() != null && contact.getCleanerEmail().length() != 0 && contact.getCleanerEmail().matches("null") != true) {
            rlSendEmail.setVisibility(View.VISIBLE);
            txtCleanerEmail.setText(contact.getCleanerEmail());
        } else {
            rlSendEmail.setVisibility(View.GONE);
            txtCleanerEmail.setVisibility(View.GONE);
        }

        // Call and text rows share one check, so they are shown or hidden together, always along
        // with the number label.
        if (contact.getCleanerPhone() != null && contact.getCleanerPhone().length() != 0 && contact.getCleanerPhone().matches("null") != true) {
            rlCallPhone.setVisibility(View.VISIBLE);
            rlTextMessage.setVisibility(View.VISIBLE);
            txtCleanerNumber.setText(contact.getCleanerPhone());
        } else {
            rlCallPhone.setVisibility(View.GONE);
            rlTextMessage.setVisibility(View.GONE);
            txtCleanerNumber.setVisibility(View.GONE);
        }

        // Only the false case is handled, leaving the Edit label at its layout visibility when
        // editing is allowed.
        if (isEditable != true) {
            txtEdit.setVisibility(View.GONE);
        }

        // No photo URL leaves the image view with its layout default; a rotation code of 1 rotates
        // the loaded image by 90 degrees before it is fitted and center-cropped.
        if (contact.getCleanerImageURL() != null && contact.getCleanerImageURL().length() > 0) {
            if (contact.getCleanerImageRotation() == COUNTERCLOCKWISE) {
                Picasso.with(getActivity()).load(contact.getCleanerImageURL()).rotate(90).fit().centerCrop().into(imgCleanerPhoto);
            } else {
                Picasso.with(getActivity()).load(contact.getCleanerImageURL()).fit().centerCrop().into(imgCleanerPhoto);
            }
        }
    }

//  Initialize variables
    private void initVar() {
        // Both keys must match those written by newInstance; getBoolean returns false when the key
        // is absent.
        contact = (OwnerObject_Contacts) getArguments().getSerializable("Contact");
        isEditable = getArguments().getBoolean("isEditable");
    }

//	Go back to previous fragment
	private View.OnClickListener Back = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("OwnerFragment_Contacts_ContactDetail", "Back");
			backToPreviousFragment();
		}
	};

//	Text message cleaner
	private View.OnClickListener TextMessage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("OwnerFragment_Contacts_ContactDetail", "TextMessage");

			// Opens the messaging app at an smsto: URI with a preset message body; if no app can
			// handle it, startActivity throws, and that is shown as a toast and reported through
			// AppTryCatchCallBack.
			if (contact.getCleanerPhone() != null && contact.getCleanerPhone().length() != 0) {
                Uri uri = Uri.parse("smsto:" + contact.getCleanerPhone());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.putExtra("sms_body", "Properly: ");
				try {
                    startActivity(it);
                } catch(Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.your_device_doesnt_support_sms), Toast.LENGTH_LONG).show();
					AppTryCatchCallBack.parseCallBack("OwnerFragment_Contacts_ContactDetail", "TextMessage", e.toString());
                }
			}
		}
	};

//	Call cleaner
	private View.OnClickListener CallPhone = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("OwnerFragment_Contacts_ContactDetail", "CallPhone");
			if (contact.getCleanerPhone() != null && contact.getCleanerPhone().length() != 0) {
				Uri uri = Uri.parse("tel:" + contact.getCleanerPhone());
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Intent it = new Intent(Intent.ACTION_DIAL, uri);

                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                int phoneType = tm.getPhoneType();
                // PHONE_TYPE_NONE means the device has no telephony radio, so the dialer is never
                // started on such a device.
                if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.cannot_make_a_phone_call_with_your_device), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        startActivity(it);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.cannot_make_a_phone_call_with_your_device), Toast.LENGTH_LONG).show();
						AppTryCatchCallBack.parseCallBack("OwnerFragment_Contacts_ContactDetail", "CallPhone", e.toString());
                    }
                }
			}
		}
	};

//	Send email cleaner
	private View.OnClickListener SendEmail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("OwnerFragment_Contacts_ContactDetail", "SendEmail");
			// Same test as in setViews, so the handler acts only when the email row would have
			// been visible.
			if (contact.getCleanerEmail() != null && contact.getCleanerEmail().length() != 0 && contact.getCleanerEmail().matches("null") != true) {
				Uri uri = Uri.parse("mailto:" + contact.getCleanerEmail());
				// ACTION_SENDTO with a mailto: URI targets email apps only; with none installed,
				// startActivity throws and is reported like the other handlers.
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				try {
					startActivity(it);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Sorry! your device does not support email", Toast.LENGTH_LONG).show();
					AppTryCatchCallBack.parseCallBack("OwnerFragment_Contacts_ContactDetail", "SendEmail", e.toString());
				}
			}
		}
	};

//	Go to edit contact
	private View.OnClickListener Edit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			OwnerFragment_Contacts_EditContact editContactFragment = OwnerFragment_Contacts_EditContact.newInstance(contact);
			// add keeps this detail screen underneath; the back-stack change also reaches any
			// listener the contacts list registered on the same fragment manager.
			ft.add(R.id.contentRequest, editContactFragment, "editContactFragment");
			ft.addToBackStack("ContactDetail_EditContact");
			ft.commit();
		}
	};

//	Back to previous fragment
	private void backToPreviousFragment() {
		// Goes through the activity's back handling, so tapping the back icon does the same as the
		// system Back key.
		getActivity().onBackPressed();
	}
}
