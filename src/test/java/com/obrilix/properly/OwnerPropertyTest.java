/*
 * Robolectric tests that drive the owner's property screens in OwnerMain end to end. Each test
 * seeds users, properties or jobs through REST calls to the backend. It then logs in with home,
 * which blocks until the SingletonCache_Owner loaders finish, and works the UI with click, type,
 * back and row. Both the views and the server records are checked afterwards. SingletonCache_Owner
 * and SingletonCache_UserInfo are static, so a test may read lists or the username only after home
 * has returned for the current user.
 */
package com.obrilix.properly;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilix.properly.MainActivity.LoginMain;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OwnerPropertyTest extends AppTestBase {

    /** Logs an owner in and waits until the loaders have filled the caches. */
    static OwnerMain home(String email) {
        // The property and job flags are both awaited because callers read SingletonCache_Owner
        // lists and the empty-list background right away; asserting earlier would see the screen
        // mid-load.
        OwnerMain main = logIn(email, OwnerMain.class);
        waitFor(() -> SingletonCache_Owner.isPropertyRetrieved() && SingletonCache_Owner.isJobRetrieved());
        return main;
    }

    /**
     * The apt is always "2B", so AddressArray's first line is street plus " 2B" (for "1 Shore Rd"
     * that gives "1 Shore Rd 2B", which the detail test expects). The returned objectId is what
     * later GET, DELETE and Job records refer to.
     */
    static String newProperty(String owner, String nickname, String street) throws Exception {
        JSONObject address = new JSONObject().put("street", street).put("apt", "2B").put("city", "Austin").put("state", "TX")
                .put("zip", "78701").put("country", "US").put("AddressArray", new JSONArray().put(street + " 2B").put("Austin TX 78701").put("US"));
        return server("POST", "/classes/Property", new JSONObject().put("Nickname", nickname).put("Address", address)
                .put("Note", "Key under the mat").put("OwnerId", owner)).getString("objectId");
    }

    static boolean shown(OwnerMain main, String tag) {
        // findFragmentByTag gives null for a screen never added, and isVisible is false for one
        // that is added but hidden. That lets the tab test require exactly one visible tab.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row at position of the list in the screen tagged tag, after a layout pass. */
    static View row(OwnerMain main, String tag, int position) {
        // A ListView creates its row views only during layout. Without this exact 1080x1920
        // measure and layout pass, getChildAt would return null. The position counts visible
        // children, so it matches the data position only while every row fits on screen.
        ListView list = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    static void back(OwnerMain main) {
        // onBackPressed only queues the fragment back-stack pop; idling the main looper runs it
        // before the caller asserts on what is shown.
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void offline() {
        // Both Wi-Fi and mobile are marked DISCONNECTED on the application's shared
        // ConnectivityManager, so the app sees no connection whichever type it checks. The state
        // lasts for the rest of the test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
    }

    static void setAddress(OwnerMain main, String street) {
        click(main, R.id.rlvSetAddress);
        // Save on the address screen must start disabled; all six fields are filled before it is
        // pressed. The apt "4" makes the first AddressArray line street plus " 4", e.g. "9 Dune St
        // 4".
        assertFalse(main.findViewById(R.id.txtOwner_PropertyAddress_Save).isEnabled());
        type(main, R.id.edtOwner_PropertyAddress_Street, street);
        type(main, R.id.edtOwner_PropertyAddress_Apt, "4");
        type(main, R.id.edtOwner_PropertyAddress_City, "Austin");
        type(main, R.id.edtOwner_PropertyAddress_State, "TX");
        type(main, R.id.edtOwner_PropertyAddress_Zip, "78701");
        type(main, R.id.edtOwner_PropertyAddress_Country, "US");
        click(main, R.id.txtOwner_PropertyAddress_Save);
    }

    @Test
    public void theOwnerHomeShowsEachTabAndLoadsTheLists() throws Exception {
        String email = newOwner();
        OwnerMain main = home(email);
        assertTrue(shown(main, "Property"));
        assertTrue(main.findViewById(R.id.rlOwner_Properties_EmptyBackground).isShown());
        int orange = main.getResources().getColor(R.color.ProperlyOrange);
        String[] tags = {"Job", "Dashboard", "Contacts", "Profile", "Property"};
        int[] tabs = {R.id.jobs_layout, R.id.dashboard_layout, R.id.requests_layout, R.id.profile_layout, R.id.property_layout};
        int[] texts = {R.id.jobs_text, R.id.dashboard_text, R.id.requests_text, R.id.profile_text, R.id.property_text};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(tags[j], i == j, shown(main, tags[j]));
                assertEquals(tags[j], i == j, ((TextView) main.findViewById(texts[j])).getCurrentTextColor() == orange);
            }
        }
        // The contacts and requests loaders are awaited too. The owner is then looked up by email
        // with a URL-encoded where clause, and the test expects the login to have stored lastSeen.
        waitFor(() -> SingletonCache_Owner.isContactRetrieved() && SingletonCache_Owner.isRequestRetrieved());
        JSONObject user = server("GET", "/users?where=" + URLEncoder.encode(new JSONObject().put("email", email).toString(), "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
        assertTrue(user.has("lastSeen"));

        // The property is created after the home screen loaded, so it reaches the list only
        // through pull-to-refresh; the wait on a size of 1 covers the refetch.
        newProperty(SingletonCache_UserInfo.getUsername(), "Lake House", "1 Shore Rd");
        pull(main, R.id.swipeContainer_OwnerProperty);
        waitFor(() -> SingletonCache_Owner.getPropertyList().size() == 1);
        assertFalse(main.findViewById(R.id.rlOwner_Properties_EmptyBackground).isShown());
        assertEquals("Lake House", text(row(main, "Property", 0), R.id.txt_owner_properties_list_item_name));
    }

    @Test
    public void anOwnerAddsAPropertyOnceItHasAnAddress() throws Exception {
        OwnerMain main = home(newOwner());
        click(main, R.id.imgOwnerNewProperty);
        type(main, R.id.edtOwner_NewEditProperty_nickname, "Beach Flat");
        // A nickname alone leaves Save disabled; the address set below is what enables it.
        assertFalse(main.findViewById(R.id.txtOwner_NewEditProperty_Save).isEnabled());
        click(main, R.id.rlvChangePhoto);
        pickPhotos(main, 1);
        // Picking a photo shows a progress dialog, and the test continues only after it closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        setAddress(main, "9 Dune St");
        click(main, R.id.rlvSetNote);
        type(main, R.id.edtOwner_PropertyNote_Note, "Code 1234");
        click(main, R.id.txtOwner_PropertyNote_Save);
        assertTrue(main.findViewById(R.id.txtNewEditProperty_PropertyAccessCount).isShown());
        click(main, R.id.txtOwner_NewEditProperty_Save);
        waitFor(() -> shown(main, "propertyDetailFragment"));
        assertEquals("Beach Flat", ((TextView) main.findViewById(R.id.txtOwner_PropertyDetail_PropertyNickname)).getText().toString());

        // The record is found by OwnerId. The photo URL must start with http, so the picked image
        // is expected to be stored as a server file before Save completes.
        JSONObject saved = find("Property", new JSONObject().put("OwnerId", SingletonCache_UserInfo.getUsername())).getJSONObject(0);
        assertEquals("Beach Flat", saved.getString("Nickname"));
        assertEquals("Code 1234", saved.getString("Note"));
        assertEquals("9 Dune St 4", saved.getJSONObject("Address").getJSONArray("AddressArray").getString(0));
        assertTrue(saved.getJSONObject("photo").getString("url").startsWith("http"));
        // Back from the new property's detail must restore the tab bar, and the list must already
        // hold the new row without a refresh.
        back(main);
        assertTrue(main.findViewById(R.id.lny_tab).isShown());
        assertEquals("Beach Flat", text(row(main, "Property", 0), R.id.txt_owner_properties_list_item_name));
    }

    @Test
    public void tappingAPropertyShowsItsDetail() throws Exception {
        String email = newOwner(), owner = username(email, 1);
        String id = newProperty(owner, "Lake House", "1 Shore Rd");
        // A Job pointing at the property id is posted before login, so the detail's job count is
        // expected to read "1".
        server("POST", "/classes/Job", new JSONObject().put("PropertyId", id).put("JobTitle", "Weekly").put("ownername", owner)
                .put("Access", new JSONArray()).put("Preparation", new JSONArray()).put("Cleaning", new JSONArray()).put("Finish", new JSONArray()));
        OwnerMain main = home(email);
        // The row's parent is the ListView itself. performItemClick runs the list's item listener,
        // and idling lets the detail fragment transaction finish.
        ListView list = (ListView) row(main, "Property", 0).getParent();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(main.findViewById(R.id.lny_tab).isShown());
        // expected and ids are parallel arrays; trim drops any padding the views add around the
        // text.
        String[] expected = {"Lake House", "1 Shore Rd 2B", "Austin TX 78701", "Key under the mat", "1"};
        int[] ids = {R.id.txtOwner_PropertyDetail_PropertyNickname, R.id.txtOwner_PropertyDetail_street, R.id.txtOwner_PropertyDetail_city,
                R.id.txtOwner_PropertyDetail_notes, R.id.txtOwner_PropertyDetail_JobCount};
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], ((TextView) main.findViewById(ids[i])).getText().toString().trim());
    }

    @Test
    public void anEditedPropertyReachesTheServerAndTheList() throws Exception {
        String email = newOwner(), owner = username(email, 1);
        newProperty(owner, "Alpha", "1 A St");
        String id = newProperty(owner, "Beta", "2 B St");
        OwnerMain main = home(email);
        ListView list = (ListView) row(main, "Property", 1).getParent();
        // Alpha is created first and Beta second, so row 1 is expected to be Beta. After the
        // rename the test expects the renamed property at row 0 and Alpha at row 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.txtOwner_PropertyDetail_edit);
        type(main, R.id.edtOwner_NewEditProperty_nickname, "Aardvark");
        // The address screen is opened and left with back, unchanged, so the edit screen must keep
        // the typed nickname across that round trip.
        click(main, R.id.rlvAddress);
        back(main);
        click(main, R.id.rlvSetNote);
        type(main, R.id.edtOwner_PropertyNote_Note, "Ring twice");
        click(main, R.id.txtOwner_PropertyNote_Save);
        click(main, R.id.txtOwner_NewEditProperty_Save);
        // The save shows a progress dialog; the detail text is read only after it closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Aardvark", ((TextView) main.findViewById(R.id.txtOwner_PropertyDetail_PropertyNickname)).getText().toString());
        back(main);
        assertEquals("Aardvark", text(row(main, "Property", 0), R.id.txt_owner_properties_list_item_name));
        assertEquals("Alpha", text(row(main, "Property", 1), R.id.txt_owner_properties_list_item_name));
        JSONObject saved = server("GET", "/classes/Property/" + id, null);
        assertEquals("Aardvark", saved.getString("Nickname"));
        assertEquals("Ring twice", saved.getString("Note"));
    }

    @Test
    public void aNoteOrEditTheServerCannotSaveShowsTheToast() throws Exception {
        String email = newOwner();
        String id = newProperty(username(email, 1), "Lake House", "1 Shore Rd");
        OwnerMain main = home(email);
        ListView list = (ListView) row(main, "Property", 0).getParent();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.txtOwner_PropertyDetail_edit);
        // The record is deleted on the server after the edit screen has loaded it. The note save
        // and the property save then both hit a missing object and must each show the error toast.
        server("DELETE", "/classes/Property/" + id, null);
        click(main, R.id.rlvSetNote);
        type(main, R.id.edtOwner_PropertyNote_Note, "Ring twice");
        click(main, R.id.txtOwner_PropertyNote_Save);
        ContactsTest.toast(main, R.string.sorry_something_went_wrong_please_try_again_later);
        // The toast is reset between the two checks so the second one cannot pass on the first
        // toast.
        ShadowToast.reset();
        click(main, R.id.txtOwner_NewEditProperty_Save);
        ContactsTest.toast(main, R.string.sorry_something_went_wrong_please_try_again_later);
    }

    @Test
    public void aNewPropertyDraftComesBackUntilCancelled() throws Exception {
        OwnerMain main = home(newOwner());
        click(main, R.id.imgOwnerNewProperty);
        type(main, R.id.edtOwner_NewEditProperty_nickname, "Draft Villa");
        setAddress(main, "5 Elm St");
        click(main, R.id.rlvChangePhoto);
        // A fresh OwnerMain is launched while the draft is unfinished. The nickname and address
        // must come back, and Save must be enabled because both are present. Cancel then discards
        // the draft, so the next new-property screen is empty with Save disabled.
        OwnerMain again = launch(OwnerMain.class, null);
        click(again, R.id.imgOwnerNewProperty);
        assertEquals("Draft Villa", ((EditText) again.findViewById(R.id.edtOwner_NewEditProperty_nickname)).getText().toString());
        assertTrue(((TextView) again.findViewById(R.id.txtOwner_NewEditProperty_street)).getText().toString().startsWith("5 Elm St"));
        assertTrue(again.findViewById(R.id.txtOwner_NewEditProperty_Save).isEnabled());
        click(again, R.id.txtOwner_NewEditProperty_cancel);
        click(again, R.id.imgOwnerNewProperty);
        assertEquals("", ((EditText) again.findViewById(R.id.edtOwner_NewEditProperty_nickname)).getText().toString());
        assertFalse(again.findViewById(R.id.txtOwner_NewEditProperty_Save).isEnabled());
    }

    @Test
    public void backReturnsScreenByScreenToTheTab() throws Exception {
        String email = newOwner();
        newProperty(username(email, 1), "Lake House", "1 Shore Rd");
        OwnerMain main = home(email);
        ListView list = (ListView) row(main, "Property", 0).getParent();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.txtOwner_PropertyDetail_edit);
        click(main, R.id.rlvAddress);
        assertTrue(shown(main, "propertyAddressFragment"));
        back(main);
        assertTrue(shown(main, "newEditPropertyFragment") && !shown(main, "propertyAddressFragment"));
        back(main);
        assertTrue(shown(main, "propertyDetailFragment") && !shown(main, "newEditPropertyFragment"));
        assertFalse(main.findViewById(R.id.lny_tab).isShown());
        click(main, R.id.imgOwner_PropertyDetail_back);
        assertTrue(shown(main, "Property") && !shown(main, "propertyDetailFragment"));
        assertTrue(main.findViewById(R.id.lny_tab).isShown());
        click(main, R.id.imgOwnerNewProperty);
        assertFalse(main.findViewById(R.id.lny_tab).isShown());
        back(main);
        assertTrue(shown(main, "Property") && main.findViewById(R.id.lny_tab).isShown());
    }

    @Test
    public void offlineSaveShowsTheToastAndSavesNothing() throws Exception {
        OwnerMain main = home(newOwner());
        click(main, R.id.imgOwnerNewProperty);
        setAddress(main, "7 Oak St");
        // Connectivity is cut only after the address is set, so only the save meets the check. It
        // must show the no-connection toast, return to the Property tab and create no server
        // record.
        offline();
        click(main, R.id.txtOwner_NewEditProperty_Save);
        assertEquals(main.getString(R.string.nointernetconnection), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, "Property") && main.findViewById(R.id.lny_tab).isShown());
        assertEquals(0, find("Property", new JSONObject().put("OwnerId", SingletonCache_UserInfo.getUsername())).length());
    }

    @Test
    public void restartsAndCaughtErrorsAreLogged() throws Exception {
        // The static reference in SingletonCache_UserInfo is cleared by reflection, as if the
        // process had restarted with an empty cache. With a screen name stored in lastFragment,
        // OwnerMain must finish, start LoginMain and log one AndroidRestart row with that name.
        // unique makes the count of 1 match only this run.
        Field reference = SingletonCache_UserInfo.class.getDeclaredField("reference");
        reference.setAccessible(true);
        reference.set(null, null);
        String at = unique("Screen");
        RuntimeEnvironment.getApplication().getSharedPreferences("lastFragment", 0).edit().putString("fragmentName", at).commit();
        OwnerMain restarted = launch(OwnerMain.class, null);
        assertTrue(restarted.isFinishing());
        assertEquals(LoginMain.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> count("AndroidRestart", "RestartAt", at) == 1);

        // The count is taken before logging in, so rows from earlier tests don't matter. Loading a
        // fresh owner's home must add at least one AndroidTryCatch row for this function.
        String function = "PropertyLoadingDone / JobLoadingDone";
        int before = count("AndroidTryCatch", "Function", function);
        home(newOwner());
        waitFor(() -> count("AndroidTryCatch", "Function", function) > before);
    }

    /** 0 too while the stand-in is still adding the class or column that the app's first row makes. */
    static int count(String className, String key, String value) {
        try {
            // count=1 with limit=0 asks only for the number of matches. Other failures are
            // rethrown unchecked so count can be called inside waitFor lambdas.
            return server("GET", "/classes/" + className + "?count=1&limit=0&where=" + URLEncoder.encode(new JSONObject().put(key, value).toString(), "UTF-8"), null).getInt("count");
        } catch (IllegalStateException e) {
            return 0;
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
