/*
 * Shows one contact's name, photo, phone and email, and offers buttons to text, call or email that
 * contact through the system's apps. The contact travels in the fragment's arguments: newInstance
 * serialises it, and onActivityCreated reads it back before filling the views. Rows for missing
 * phone or email details are hidden, and each action button checks the same value again before it
 * launches an intent. On pause, the fragment records its own name in shared preferences as the
 * last fragment shown.
 */
package com.obrilix.properly.CleanerFragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.CleanerObjects.CleanerObject_Owners;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.R;
import com.squareup.picasso.Picasso;

public class CleanerFragment_ContactDetail extends Fragment {
    private CleanerObject_Owners Contact;
    private TextView txtCleanerName;
    private TextView txtCleanerNumber;
    private TextView txtCleanerEmail;
    private TextView txtEdit;
    private ImageView imgBack;
    private ImageView imgTextMessage;
    private ImageView imgCallPhone;
    private ImageView imgSendEmail;
    private ImageView imgCleanerPhoto;
    private RelativeLayout rlTextMessage;
    private RelativeLayout rlPhone;
    private RelativeLayout rlEmail;
    /**
     * Use this factory rather than the constructor, because initVar reads the contact only from
     * the "Contact" argument and would find nothing otherwise.
     */
    public static CleanerFragment_ContactDetail newInstance(CleanerObject_Owners Contact)
    {
        CleanerFragment_ContactDetail f = new CleanerFragment_ContactDetail();
        Bundle bdl = new Bundle(1);
        bdl.putSerializable("Contact", Contact);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d("CleanerFragment_ContactDetail", "onPause");
        // Writes the name under "fragmentName" in the private "lastFragment" file; commit writes
        // synchronously, so the value is stored before onPause returns.
        SharedPreferences pref = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("fragmentName", "CleanerFragment_ContactDetail");
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.ownerfragment_contacts_contactdetail, container, false);
        Log.d("CleanerFragment_ContactDetail", "onCreateView");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("CleanerFragment_ContactDetail", "onCreate");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The order matters here: setViews needs both the view fields from initViews and Contact
        // from initVar, so it must run last.
        initViews();
        initVar();
        initListeners();
        setViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("CleanerFragment_ContactDetail", "onResume");
    }

    private void initViews()
    {
        Log.d("CleanerFragment_ContactDetail", "initViews");
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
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
        rlPhone = (RelativeLayout) getView().findViewById(R.id.rlContact_Phone);
        rlEmail = (RelativeLayout) getView().findViewById(R.id.rlContact_Email);
    }

    private void initListeners()
    {
        Log.d("CleanerFragment_ContactDetail", "initListeners");
        imgBack.setOnClickListener(Back);
        imgTextMessage.setOnClickListener(TextMessage);
        imgCallPhone.setOnClickListener(CallPhone);
        imgSendEmail.setOnClickListener(SendEmail);
    }

    private void setViews()
    {
        Log.d("CleanerFragment_ContactDetail", "setViews");
        // The shared contact-detail layout includes an Edit label that this screen does not use,
        // so it is hidden.
        txtEdit.setVisibility(View.GONE);

        txtCleanerName.setText(Contact.getFirstName() + " " + Contact.getLastName());

        // The tag is set even when the photo is null or empty, so the tag always reflects the
        // current contact.
        imgCleanerPhoto.setTag(Contact.getPhoto());
        // With no photo URL, the image the layout declares stays in place; otherwise, Picasso
        // shows the generic profile picture until the load finishes.
        if (Contact.getPhoto() != null && Contact.getPhoto().length() > 0) {
            Picasso.with(getActivity()).load(Contact.getPhoto()).placeholder(getResources().getDrawable(R.drawable.iclggenericprofilepic)).fit().centerCrop().into(imgCleanerPhoto);
        }
        setEmail();
        setPhone();
    }

    private void setEmail()
    {
        // matches("null") is true only when the whole string is exactly "null", which catches a
        // literal "null" text value as well as a real null.
        if(Contact.getEmail() == null || Contact.getEmail().length() == 0 || Contact.getEmail().matches("null"))
        {
            rlEmail.setVisibility(View.GONE);
        }
        else
        {
            txtCleanerEmail.setText(Contact.getEmail());
        }
    }

    private void setPhone()
    {
        if(Contact.getPhone() == null || Contact.getPhone().length() == 0)
        {
            // Without a phone number, the number label and both the call and text rows are hidden,
            // since neither action can work.
            txtCleanerNumber.setVisibility(View.GONE);
            rlPhone.setVisibility(View.GONE);
            rlTextMessage.setVisibility(View.GONE);
        }
        else
        {
            txtCleanerNumber.setText(Contact.getPhone());
        }
    }

    private void initVar()
    {
        Contact = (CleanerObject_Owners) getArguments().getSerializable("Contact");
    }

    private void backToPreviousFragment()
    {
        Log.d("CleanerFragment_ContactDetail", "backToPreviousFragment");
        // Returns to whatever fragment transaction was pushed before this one; if the back stack
        // is empty, nothing happens.
        getFragmentManager().popBackStack();
    }

    private View.OnClickListener Back = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_ContactDetail", "Back");
            backToPreviousFragment();
        }
    };

    private View.OnClickListener TextMessage = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_ContactDetail", "TextMessage");
            // The phone check is repeated here so that a click can never build an intent from a
            // missing number.
            if(Contact.getPhone() != null && Contact.getPhone().length() != 0) {
                Uri uri = Uri.parse("smsto:" + Contact.getPhone());
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
                // "sms_body" pre-fills the message with a fixed prefix that the user can edit
                // before sending.
                smsIntent.putExtra("sms_body", "ObriLix: ");
                try {
                    startActivity(smsIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.your_device_doesnt_support_sms), Toast.LENGTH_LONG).show();
                    AppTryCatchCallBack.parseCallBack("CleanerFragment_ContactDetail", "TextMessage", e.toString());
                }
            }
        }
    };

    private View.OnClickListener CallPhone = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_ContactDetail", "CallPhone");
            if(Contact.getPhone() != null && Contact.getPhone().length() != 0) {
                Uri number = Uri.parse("tel:" + Contact.getPhone());
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent dial = new Intent(Intent.ACTION_DIAL, number);
                try {
                    startActivity(dial);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Sorry! your device does not support GSM", Toast.LENGTH_LONG).show();
                    AppTryCatchCallBack.parseCallBack("CleanerFragment_ContactDetail", "CallPhone", e.toString());
                }
            }
        }
    };

    private View.OnClickListener SendEmail = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            Log.d("CleanerFragment_ContactDetail", "SendEmail");
            // Uses the same three-part emptiness test as setEmail, so the button acts only when
            // the email row is shown.
            if(Contact.getEmail() != null && Contact.getEmail().length() != 0 && !Contact.getEmail().matches("null")) {
                Uri uri = Uri.parse("mailto:" + Contact.getEmail());
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                try {
                    startActivity(smsIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Sorry! your device does not support email", Toast.LENGTH_LONG).show();
                    AppTryCatchCallBack.parseCallBack("CleanerFragment_ContactDetail", "SendEmail", e.toString());
                }
            }
        }
    };
}
