/*
 * Shows the owner's contacts as a picker for assigning a job. It builds a list from
 * SingletonCache_Owner: a header row, up to the first three cached contacts, a blank header, then
 * every cached contact. Tapping a contact row hands that contact to the host activity through
 * JobAssign_AddContactListener and then leaves through the activity's back handling; Cancel leaves
 * the same way. The add icon pushes a new-contact fragment into the container whose id arrives
 * through the newInstance arguments. Setup in onActivityCreated looks up the views before the
 * fonts, the adapter and the listeners use them.
 */
package com.obrilix.properly.OwnerFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.HeaderSection;
import com.obrilix.properly.OwnerFragmentAdapter.OwnerAdapter_Contacts;
import com.obrilix.properly.OwnerFragmentListeners.JobAssign_AddContactListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.OwnerSectionHeader.OwnerContactContent;
import com.obrilix.properly.OwnerSectionHeader.OwnerContactHeader;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;

import java.util.ArrayList;

public class OwnerFragment_Job_AssignJob_AddContact extends ListFragment {

    /**
     * Rows fed to the adapter, mixing OwnerContactHeader and OwnerContactContent entries; rebuilt
     * from scratch on each setContactsListviewAdapter call.
     */
    private ArrayList<HeaderSection> mHeaderItems = new ArrayList<>();

    private ListView listview;
    private TextView txtCancel;
    private ImageView imgNewContact;

    private Typeface fontRegular;

    /**
     * Id of the container this fragment sits in, read from the arguments in initVar; the
     * new-contact fragment is added to this same container.
     */
    private int contentFrame;

    //***** App Life Cycle Start *****
    //Instance Constructor
    public static OwnerFragment_Job_AssignJob_AddContact newInstance(int contentFrame) {
        OwnerFragment_Job_AssignJob_AddContact f = new OwnerFragment_Job_AssignJob_AddContact();
        // Keeping the id in the arguments bundle makes it available again when the system
        // recreates the fragment.
        Bundle bundle = new Bundle(1);

        //Store the frame the fragment is placed in
        bundle.putInt("contentFrame", contentFrame);

        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("OwnerFragment_Job_AssignJob_AddContact", "onPause");

        //Store the current fragment's name in the shared preferences: lastFragment
        SharedPreferences settings = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("fragmentName", "OwnerFragment_Job_AssignJob_AddContact");
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ownerfragment_jobs_assignjob_addcontact, container, false);
        Log.d("OwnerFragment_Job_AssignJob_AddContact", "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Job_AssignJob_AddContact", "onResume");

        // Order matters: setFonts, setContactsListviewAdapter and initListeners all dereference
        // the view fields that initViews fills.
        initVar();
        initViews();
        initFonts();
        setFonts();

        setContactsListviewAdapter();

        //Listeners
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    //***** App Life Cycle End *****

    //***** Private Functions Start *****
    private void initVar() {
        contentFrame = getArguments().getInt("contentFrame");
    }

    private void initViews() {
        listview = (ListView)getView().findViewById(android.R.id.list);
        txtCancel = (TextView)getView().findViewById(R.id.txtOwner_Jobs_AssignJob_AddContact_Cancel);
        imgNewContact = (ImageView)getView().findViewById(R.id.imgOwner_Jobs_AssignJob_AddContact_AddNewContact);
    }

    private void initFonts() {
        // Reuses the typeface held in a static field of OwnerMain instead of loading one here.
        fontRegular = OwnerMain.fontRegular;
    }

    private void setFonts() {
        txtCancel.setTypeface(fontRegular);
    }

    private void setContactsListviewAdapter() {
        //Init Var
        mHeaderItems.clear();

        //Add header on top of listview
        mHeaderItems.add(new OwnerContactHeader(getResources().getString(R.string.top_three)));

        //Load the first 3 contacts
        for (int i=0; i<SingletonCache_Owner.getContactList().size(); i++) {
            mHeaderItems.add(new OwnerContactContent(SingletonCache_Owner.getContactList().get(i)));
            if (i>=2) {
                break;
            }
        }

        //Add header on top of listview
        mHeaderItems.add(new OwnerContactHeader(""));

        //Load all the contacts
        for (OwnerObject_Contacts mContact : SingletonCache_Owner.getContactList()) {
            mHeaderItems.add(new OwnerContactContent(mContact));
        }

        //Init Adapter
        OwnerAdapter_Contacts adapter = new OwnerAdapter_Contacts(getActivity(), mHeaderItems);
        listview.setAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView listview, View v, int position, long id) {
        super.onListItemClick(listview, v, position, id);
        //Retrieve the contact selected
        try {
            ((JobAssign_AddContactListener)getActivity()).addContact(((OwnerContactContent)listview.getAdapter().getItem(position)).getContacts());
        } catch (Exception e) {
            AppTryCatchCallBack.parseCallBack("OwnerFragment_Job_AssignJob_AddContact", "onListItemClick", e.toString());
        }

        // Runs whether or not the contact was delivered, so any tap closes this picker.
        backToPreviousFragment();
    }

    private void initListeners() {
        txtCancel.setOnClickListener(Cancel);
        imgNewContact.setOnClickListener(NewContact);
    }

    private View.OnClickListener Cancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            backToPreviousFragment();
        }
    };

    private View.OnClickListener NewContact = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //Switch to add new contact fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Four animations: enter and exit for this push, then the reverse pair used when the
            // back stack pops it.
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            // Create an instance of the Fragment
            OwnerFragment_Contacts_NewContact newContactFragment = OwnerFragment_Contacts_NewContact.newInstance("AddContact_AddNewContact");

            // Add the fragment to the activity, pushing this transaction
            // on to the back stack.
            ft.add(contentFrame, newContactFragment, "newContactFragment");
            // Using add leaves this fragment in place beneath the new one. Recording the
            // transaction on the back stack lets back navigation remove it and show this list
            // again.
            ft.addToBackStack("AddContact_AddNewContact");
            ft.commit();
        }
    };

    private void backToPreviousFragment() {
        // Closing goes through the host activity's back handling rather than this fragment's own
        // manager, so that activity decides where the user lands.
        getActivity().onBackPressed();
    }
    //***** Private Functions End *****
}
