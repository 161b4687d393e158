/*
 * Robolectric tests that drive an owner's contacts tab and check both the screen and the server's
 * stored contacts. contactsTab logs an owner in, opens the tab and waits for its progress bar to
 * hide; every test starts there. The remaining helpers read list rows, fill and submit the
 * new-contact form, find a showing dialog and wait for a toast, all by polling through waitFor.
 * Each test reads the server's contact list back through listContacts to confirm what the UI
 * reported.
 */
package com.obrilix.properly;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilix.properly.MainActivity.OwnerMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTestBase {

    static OwnerMain contactsTab(String owner) {
        OwnerMain main = logIn(owner, OwnerMain.class);
        click(main, R.id.requests_layout);
        // Waiting for the progress bar to go away means the first contacts load has finished, so
        // callers can read the list straight away.
        waitFor(() -> main.findViewById(R.id.pgbOwner_Request).getVisibility() == View.GONE);
        return main;
    }

    static ListView list(OwnerMain main, int frame) {
        return (ListView) main.findViewById(frame).findViewById(android.R.id.list);
    }

    static String rowText(ListAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    static boolean listed(OwnerMain main, String name) {
        ListView list = list(main, R.id.contentRequest);
        // A hidden list or one with no adapter counts as not listed, so a waitFor on listed keeps
        // polling, while the negated wait after a delete passes.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with the list as parent, so the check works even for rows
            // that are not on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.txt_owner_contact_name);
            if (text != null && text.getText().toString().equals(name)) return true;
        }
        return false;
    }

    static JSONArray listContacts(String owner) throws Exception {
        return server("POST", "/functions/listContacts", new JSONObject(), session(owner, 1)).getJSONArray("result");
    }

    /** Fills the new-contact form and taps Done, which must be tappable. */
    static void newContactForm(OwnerMain main, String first, String last, String email, String phone) {
        type(main, R.id.edtOwner_Contacts_NewContacts_FirstName, first);
        type(main, R.id.edtOwner_Contacts_NewContacts_LastName, last);
        type(main, R.id.edtOwner_Contacts_NewContacts_EmailAddress, email);
        type(main, R.id.edtOwner_Contacts_NewContacts_PhoneNumber, phone);
        // Callers that expect a validation toast still need Done tappable, so each such call
        // passes at least an email.
        assertTrue(main.findViewById(R.id.txtOwner_Contacts_NewContact_Done).isClickable());
        click(main, R.id.txtOwner_Contacts_NewContact_Done);
    }

    /** Waits for the showing dialog that has this view. */
    static Dialog dialogWith(int id) {
        // The single-element array lets the lambda store its result, since it may only capture
        // effectively final locals.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // The isShowing check skips dialogs that were shown earlier and have since been
            // dismissed; if several match, the last one wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    static void toast(Activity a, int text) {
        // Only the latest toast is compared, so a message repeated from the previous step would
        // match at once.
        waitFor(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theContactsTabListsTopThreeThenAllAndRefreshes() throws Exception {
        String owner = newOwner();
        for (int i = 0; i < 4; i++) newContact(owner, unique("c") + "@example.com");

        OwnerMain main = contactsTab(owner);
        ListAdapter adapter = list(main, R.id.contentRequest).getAdapter();
        // With four contacts the count is 9: the header at position 0, three top rows, a second
        // header, then all four contacts, so position 5 is the first row of the full list.
        assertEquals(1 + 3 + 1 + 4, adapter.getCount());
        assertEquals(main.getString(R.string.top_three), rowText(adapter, 0, R.id.txtOwner_Contacts_Listview_Header_Status));
        assertEquals("Clara Cleaner", rowText(adapter, 5, R.id.txt_owner_contact_name));

        newContact(owner, unique("c") + "@example.com");
        pull(main, R.id.swipeContainer_OwnerContact);
        // After one more contact and a pull to refresh, the top section still holds three rows and
        // the full section holds five, giving 10.
        waitFor(() -> list(main, R.id.contentRequest).getAdapter().getCount() == 1 + 3 + 1 + 5);
    }

    @Test
    public void aFirstContactWithoutAccountIsInvitedNowAndListed() throws Exception {
        String owner = newOwner();
        String email = unique("new") + "@example.com";
        OwnerMain main = contactsTab(owner);
        // A new owner has no contacts, so the empty-state background shows until the first one is
        // added.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlOwner_Requests_EmptyBackground).getVisibility());
        click(main, R.id.imgOwner_Request_AddContact);
        newContactForm(main, "Nina", "New", email, "");
        // The invite dialog is found by its negative button, which this flow labels invite_now.
        Dialog invite = dialogWith(R.id.btnCleaner_JobDone_Negative);
        assertEquals(main.getString(R.string.invite_now), ((TextView) invite.findViewById(R.id.btnCleaner_JobDone_Negative)).getText().toString());
        invite.findViewById(R.id.btnCleaner_JobDone_Negative).performClick();
        toast(main, R.string.contact_added);
        waitFor(() -> listed(main, "Nina New"));
        assertEquals(View.GONE, main.findViewById(R.id.rlOwner_Requests_EmptyBackground).getVisibility());

        JSONObject user = listContacts(owner).getJSONObject(0);
        assertEquals(email, user.getString("email"));
        // The contact saved by the invite path is expected to have role value 2 and to be
        // inactive.
        assertEquals(2, user.getInt("role"));
        assertFalse(user.getBoolean("active"));
        // Looks for a mail file whose JSON has a "to" field set to this email.
        assertTrue(fileFor("mail", "\"to\": \"" + email + "\""));
    }

    @Test
    public void aCleanerWithAnAccountIsFoundByEmailOrPhoneAndAddedWithoutInvite() throws Exception {
        String owner = newOwner();
        String cleaner = newCleaner();
        String phone = unique("+1");
        // Registers the phone number under a different new owner, so this owner's later search by
        // phone finds an existing record rather than creating one.
        server("POST", "/functions/addContact2", new JSONObject().put("firstName", "Pia").put("lastName", "Phone")
                .put("phone", phone).put("sendInvite", false), session(newOwner(), 1));
        OwnerMain main = contactsTab(owner);
        click(main, R.id.imgOwner_Request_AddContact);
        // The upper-cased email and the leading space on the phone check that lookups still match
        // despite case and surrounding spaces.
        newContactForm(main, "Clara", "Cleaner", cleaner.toUpperCase(), "");
        toast(main, R.string.contact_added);
        waitFor(() -> listed(main, "Clara Cleaner"));
        click(main, R.id.imgOwner_Request_AddContact);
        newContactForm(main, "Pia", "Phone", "", " " + phone);
        toast(main, R.string.contact_added);
        waitFor(() -> listed(main, "Pia Phone"));
        // Neither add showed the invite dialog, since both contacts already existed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.btnCleaner_JobDone_Negative) != null));
        JSONArray contacts = listContacts(owner);
        assertEquals(2, contacts.length());
        assertTrue(contacts.toString().contains(cleaner) && contacts.toString().contains(phone));
    }

    @Test
    public void theFormRefusesMissingFieldsBadEmailsAndDuplicates() throws Exception {
        String owner = newOwner();
        String email = unique("c") + "@example.com";
        newContact(owner, email);
        OwnerMain main = contactsTab(owner);
        click(main, R.id.imgOwner_Request_AddContact);
        View done = main.findViewById(R.id.txtOwner_Contacts_NewContact_Done);
        type(main, R.id.edtOwner_Contacts_NewContacts_FirstName, "Ann");
        type(main, R.id.edtOwner_Contacts_NewContacts_LastName, "Lee");
        // First and last name alone are not enough: Done stays untappable until an email or phone
        // is typed.
        assertFalse(done.isClickable());
        newContactForm(main, "", "Lee", "ann@example.com", "");
        toast(main, R.string.please_type_cleaners_firstname);
        newContactForm(main, "Ann", "", "ann@example.com", "");
        toast(main, R.string.please_type_cleaners_lastname);
        newContactForm(main, "Ann", "Lee", "ann@example", "");
        toast(main, R.string.please_enter_a_valid_email);
        newContactForm(main, "Ann", "Lee", email, "");
        // The seeded email is refused as a duplicate, so the server keeps one contact.
        toast(main, R.string.the_cleaner_is_already_a_contact);
        type(main, R.id.edtOwner_Contacts_NewContacts_EmailAddress, "");
        // Clearing the only contact field makes Done untappable again.
        assertFalse(done.isClickable());
        assertEquals(1, listContacts(owner).length());
    }

    @Test
    public void spacesAloneInEmailAndPhoneLeaveDoneUntappable() throws Exception {
        OwnerMain main = contactsTab(newOwner());
        click(main, R.id.imgOwner_Request_AddContact);
        type(main, R.id.edtOwner_Contacts_NewContacts_FirstName, "Ann");
        type(main, R.id.edtOwner_Contacts_NewContacts_LastName, "Lee");
        type(main, R.id.edtOwner_Contacts_NewContacts_EmailAddress, "  ");
        type(main, R.id.edtOwner_Contacts_NewContacts_PhoneNumber, " ");
        // Whitespace-only email and phone do not count as filled in.
        assertFalse(main.findViewById(R.id.txtOwner_Contacts_NewContact_Done).isClickable());
    }

    @Test
    public void aContactsDetailTextsCallsAndMailsThenEditDeletesIt() throws Exception {
        String owner = newOwner();
        String email = unique("c") + "@example.com";
        String phone = unique("+1");
        server("POST", "/functions/addContact2", new JSONObject().put("firstName", "Dee").put("lastName", "Tail")
                .put("email", email).put("phone", phone).put("sendInvite", false), session(owner, 1));
        OwnerMain main = contactsTab(owner);
        ListView list = list(main, R.id.contentRequest);
        // With one contact, position 1 is its row just after the top-three header; idling the main
        // looper runs the click's posted work before the detail view is read.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dee Tail", ((TextView) main.findViewById(R.id.txtOwner_Contacts_ContactDetail_CleanerName)).getText().toString());

        click(main, R.id.imgOwner_Contacts_ContactDetail_TextMessage);
        // getNextStartedActivity hands back the started intents one by one in order, so each
        // click's intent is read straight after that click.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:" + phone, sms.getDataString());
        click(main, R.id.imgOwner_Contacts_ContactDetail_CallPhone);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
        click(main, R.id.imgOwner_Contacts_ContactDetail_SendEmail);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + email, mail.getDataString());

        click(main, R.id.txtOwner_Contacts_ContactDetail_Edit);
        click(main, R.id.rlOwner_Contacts_EditContact_Delete);
        // The deletion toast is matched as a literal string, not a resource.
        waitFor(() -> "Contact deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !listed(main, "Dee Tail"));
        // After the delete the tab bar is visible again, meaning the detail and edit screens were
        // closed.
        assertTrue(main.findViewById(R.id.lny_tab).isShown());
        assertEquals(0, listContacts(owner).length());
    }
}
