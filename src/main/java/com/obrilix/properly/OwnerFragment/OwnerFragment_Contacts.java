/*
 * Shows the owner's contacts as a sectioned list read from SingletonCache_Owner, with an
 * empty-state panel when there are none. onActivityCreated finds the views and wires the
 * listeners, and it builds the list only if the cache reports the contacts as retrieved; until
 * then the progress bar stays visible. A swipe-to-refresh starts
 * ParseLoading_HostContact.parseGetOwnerContacts, and the public updateContactList redraws from
 * the cache and stops the spinner. Tapping the plus icon or a row pushes a child fragment onto the
 * back stack and hides the tab bar, and a back-stack listener rebuilds the rows from the cache on
 * each back-stack change.
 */
package com.obrilix.properly.OwnerFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.HeaderSection;
import com.obrilix.properly.Misc.PresentDescriptionWithPlusSign;
import com.obrilix.properly.OwnerFragmentAdapter.OwnerAdapter_Contacts;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.OwnerSectionHeader.OwnerContactContent;
import com.obrilix.properly.OwnerSectionHeader.OwnerContactHeader;
import com.obrilix.properly.ParseMethods.ParseLoading_HostContact;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;

import java.util.ArrayList;

public class OwnerFragment_Contacts extends ListFragment {

	private TextView txtTabTitle;
	private ListView listviewContact;
	/**
	 * Static, so the refresh container is shared by every instance of this fragment; initViews
	 * reassigns it each time a view is created.
	 */
	private static SwipeRefreshLayout swipeContainerContact;
	private ImageView imgAddContact;
	private ProgressBar pgbLoading;
	private RelativeLayout rlEmptyBackground;
	private ImageView imgEmptyImage;
	private TextView txtEmptyTitle;
	private EditText edtEmptyDescription;

	/**
	 * Static adapter, replaced by populateListview; it stays null until a non-empty contact list
	 * has been shown once, which the back-stack listener checks for.
	 */
	private static OwnerAdapter_Contacts contactAdapter;
	/**
	 * Row model handed to the adapter: section headers and contact entries in one flat list,
	 * cleared and refilled in place by setContactsListviewAdapter.
	 */
	private ArrayList<HeaderSection> mHeaderItems = new ArrayList<>();

	private SwipeRefreshLayout.OnRefreshListener refreshContact = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// With a connection the spinner keeps running until updateContactList is called;
			// without one it is stopped here, because no load was started.
			if ((CheckNetwork.CheckInternet(getActivity()))) {
				ParseLoading_HostContact.parseGetOwnerContacts();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
				dismissContactSwipteContainer();
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		Log.d("OwnerFragment_Contacts", "onPause");

		// Records this fragment's name in the "lastFragment" preferences on every pause; commit
		// writes synchronously, so the value is stored before onPause returns.
		SharedPreferences preferences = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("fragmentName",  "OwnerFragment_Contacts");
		editor.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ownerfragment_contacts, container, false);
		Log.d("OwnerFragment_Contacts", "onCreateView");
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("OwnerFragment_Contacts", "onCreate");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("OwnerFragment_Contacts", "onActivityCreated");

		// Runs here, not in onCreateView, because initViews looks up views through getView(),
		// which is only set once onCreateView has returned.
		initViews();
		initListeners();

		if (SingletonCache_Owner.isContactRetrieved() == true) {
			setContactsView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

//  Initialize all views
	private void initViews() {
        Log.d("OwnerFragment_Contacts", "initViews");

		// Initial state: list, empty panel and refresh container hidden and the progress bar
		// shown; setContactsView reverses this once data is available.
		listviewContact = (ListView) getView().findViewById(android.R.id.list);
		listviewContact.setVisibility(View.GONE);

		imgAddContact = (ImageView) getView().findViewById(R.id.imgOwner_Request_AddContact);
		imgAddContact.setVisibility(View.VISIBLE);

		pgbLoading = (ProgressBar) getView().findViewById(R.id.pgbOwner_Request);
		pgbLoading.setVisibility(View.VISIBLE);

		rlEmptyBackground = (RelativeLayout) getView().findViewById(R.id.rlOwner_Requests_EmptyBackground);
		rlEmptyBackground.setVisibility(View.GONE);

		imgEmptyImage = (ImageView) getView().findViewById(R.id.imgOwner_Dashboard_EmptyImage);
		txtEmptyTitle = (TextView) getView().findViewById(R.id.imgOwner_Dashboard_EmptyTitle);
		txtTabTitle = (TextView) getView().findViewById(R.id.txtOwner_Contacts_Title);
		txtTabTitle.setText(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.Contacts));

		edtEmptyDescription = (EditText) getView().findViewById(R.id.edtOwner_Request_EmptyDescription);
		edtEmptyDescription.setTypeface(OwnerMain.fontRegular);

		// The refresh container starts hidden and is revealed by setContactsView, so a
		// pull-to-refresh is not possible while the first load is pending.
		swipeContainerContact = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer_OwnerContact);
		swipeContainerContact.setRefreshing(false);
		swipeContainerContact.setColorSchemeColors(getResources().getColor(R.color.white));
		swipeContainerContact.setProgressBackgroundColor(android.R.color.holo_orange_dark);
		swipeContainerContact.setVisibility(View.GONE);

		// Puts the "tap plus to add a new contact" text into the empty-state EditText.
		PresentDescriptionWithPlusSign.setDescription(getActivity(),
                getActivity().getResources().getString(R.string.tap_plus_to_add_a_new_contact),
                edtEmptyDescription);
	}

//  Initialize all listeners
	private void initListeners() {
		// Called after initViews, since every listener is attached to a view that initViews looked
		// up.
		swipeContainerContact.setOnRefreshListener(refreshContact);
		imgAddContact.setOnClickListener(AddContact);
		listviewContact.setOnItemClickListener(showContactDetail);
	}

//  Dismiss swipe container
	private void dismissContactSwipteContainer() {
		Log.d("OwnerFragment_Contacts", "dismissSwipteContainer");
        // Called both when a refresh fails with no network and after a reload, so the spinner
        // never stays on.
        swipeContainerContact.setRefreshing(false);
	}

//	Set all the view components when contacts list has already retrieved
	private void setContactsView() {
		imgAddContact.setVisibility(View.VISIBLE);
		// With at least one contact the rows are rebuilt and a new adapter is set; with none the
		// empty panel is shown. In both cases the progress bar is hidden and the refresh container
		// becomes visible.
		if (SingletonCache_Owner.getContactList().size() > 0) {
			setContactsListviewAdapter();
			populateListview();
			listviewContact.setVisibility(View.VISIBLE);
			rlEmptyBackground.setVisibility(View.GONE);
		} else {
			rlEmptyBackground.setVisibility(View.VISIBLE);
			listviewContact.setVisibility(View.GONE);
			imgEmptyImage.setImageResource(R.drawable.icemptycontacts);
			txtEmptyTitle.setText(getResources().getString(R.string.no_contacts));
		}
		pgbLoading.setVisibility(View.GONE);
		swipeContainerContact.setVisibility(View.VISIBLE);
		// Raises the refresh container above its siblings in the parent's z-order.
		swipeContainerContact.bringToFront();
	}

//  Set data for the header and array list
	private void setContactsListviewAdapter() {
		Log.d("OwnerFragment_Contacts", "setContactsListviewAdapter");

		// Clearing first makes rebuilding idempotent; the back-stack listener calls this
		// repeatedly on the same list.
		mHeaderItems.clear();

//      Set section header if exists
        if (SingletonCache_Owner.getContactList().size() != 0) {
            mHeaderItems.add(new OwnerContactHeader(getResources().getString(R.string.top_three)));
        }

//      Add at most the first three contacts
		for (int i = 0; i < SingletonCache_Owner.getContactList().size(); i++) {
			mHeaderItems.add(new OwnerContactContent(SingletonCache_Owner.getContactList().get(i)));
			if (i >= 2) {
				break;
			}
		}

        if (SingletonCache_Owner.getContactList().size() != 0) {
            // A header with empty text separates the top-three section from the full list.
            mHeaderItems.add(new OwnerContactHeader(""));
        }

		for (OwnerObject_Contacts object : SingletonCache_Owner.getContactList()) {
			mHeaderItems.add(new OwnerContactContent(object));
		}
	}

//  Populate listview with adapter
	private void populateListview() {
		// The adapter is built over mHeaderItems itself, and the back-stack listener later refills
		// that list before calling notifyDataSetChanged.
		contactAdapter = new OwnerAdapter_Contacts(getActivity(), mHeaderItems);
		listviewContact.setAdapter(contactAdapter);
	}

//  Update contact list
	public void updateContactList() {
		// Entry point for redrawing after a load completes; it rereads the cache and then stops
		// the refresh spinner.
		setContactsView();
		dismissContactSwipteContainer();
	}

//	Add Contacts
	private View.OnClickListener AddContact = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("OwnerFragment_Contacts", "AddContact");

			// When the pushed fragment is popped, the list is rebuilt from the cache, which picks
			// up a newly added contact. Removed first so it is registered once.
			getFragmentManager().removeOnBackStackChangedListener(editContactListener);
			getFragmentManager().addOnBackStackChangedListener(editContactListener);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			OwnerFragment_Contacts_NewContact newContactFragment = OwnerFragment_Contacts_NewContact.newInstance("Contact_NewContact");
			// add rather than replace keeps this list fragment underneath in the
			// R.id.contentRequest container; popping the entry reveals it again.
			ft.add(R.id.contentRequest, newContactFragment, "newContactFragment");
			ft.addToBackStack("Contact_NewContact");
			ft.commit();
			hideTab();
		}
	};

	private void hideTab() {
		OwnerMain.hideTab();
	}

//  Fragment Listener
//  =================

//  Refresh listview after pressing back button
	private FragmentManager.OnBackStackChangedListener editContactListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			// The listener stays registered on the fragment manager, and rebuilding calls
			// getResources(), which needs the fragment to be attached.
			if (isAdded()) {
				setContactsListviewAdapter();
				// If no adapter exists yet (the list was empty when first shown), only
				// mHeaderItems is refilled and the empty panel stays until setContactsView runs
				// again.
				if (contactAdapter != null) {
					contactAdapter.notifyDataSetChanged();
				}
			}
		}
	};

//  Show selected contact detail
	private AdapterView.OnItemClickListener showContactDetail = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("OwnerFragment_Contacts", "showContactDetail");

			// Same remove-then-add as for adding a contact, so an edit made from the detail screen
			// shows up when it is popped.
			getFragmentManager().removeOnBackStackChangedListener(editContactListener);
			getFragmentManager().addOnBackStackChangedListener(editContactListener);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			// The row at the tapped position is cast to OwnerContactContent and its contact is
			// passed on, with true so the detail screen offers editing.
			OwnerFragment_Contacts_ContactDetail contactDetailFragment = OwnerFragment_Contacts_ContactDetail.newInstance(((OwnerContactContent)listviewContact.getAdapter().getItem(position)).getContacts(), true);
			ft.add(R.id.contentRequest, contactDetailFragment, "contactDetailFragment");
			ft.addToBackStack("Contact_ContactDetail");
			ft.commit();
			hideTab();
		}
	};
}
