package com.obrilix.properly;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.UUID;

import static com.obrilix.properly.ContactsTest.dialogWith;
import static com.obrilix.properly.ContactsTest.newContactForm;
import static com.obrilix.properly.ContactsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssignJobTest extends AppTestBase {

    /** A property and a job with one frame of the owner, made as the app stores them; returns the job id. */
    static String newJob(String owner, String title) throws Exception {
        // Role 1 is the owner role everywhere in these tests. The property and the job store the
        // owner's username, not the email.
        String ownername = username(owner, 1);
        // Only the new property's objectId is kept; the job refers to it as a plain PropertyId
        // string.
        String property = server("POST", "/classes/Property", new JSONObject().put("OwnerId", ownername).put("Nickname", "Beach House")
                .put("Address", new JSONObject().put("street", "1 Shore Rd").put("apt", "2").put("city", "Malibu").put("state", "CA").put("zip", "90265")))
                .getString("objectId");
        // The single frame has no pins and needs no verification. It goes into Access, and the
        // other three process lists are sent as empty arrays so the job carries all four keys.
        JSONObject frame = new JSONObject().put("Title", "Front door").put("Pins", new JSONArray()).put("IsVerificationNeeded", false);
        return server("POST", "/classes/Job", new JSONObject().put("ownername", ownername).put("JobTitle", title).put("PropertyId", property)
                .put("Access", new JSONArray().put(frame)).put("Preparation", new JSONArray()).put("Cleaning", new JSONArray())
                .put("Finish", new JSONArray())).getString("objectId");
    }

    /** A device of the cleaner, so that pushes to it go through the push adapter. */
    static String installation(String cleanerUsername) throws Exception {
        // The user's objectId is looked up with the master key; getJSONObject(0) throws if no user
        // has that username.
        String id = find("_User", new JSONObject().put("username", cleanerUsername)).getJSONObject(0).getString("objectId");
        // The installation ids are random or unique per call so devices never collide between
        // tests. The returned objectId is what the first test later looks for in the push file.
        return server("POST", "/installations", new JSONObject().put("installationId", UUID.randomUUID().toString()).put("deviceType", "android")
                .put("deviceToken", unique("token")).put("user", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id))).getString("objectId");
    }

    /** Logs in, opens the job on the Jobs tab and its Assign job screen. */
    static OwnerMain assignJob(String owner) {
        OwnerMain main = logIn(owner, OwnerMain.class);
        click(main, R.id.jobs_layout);
        waitFor(() -> main.findViewById(R.id.contentJob).findViewById(android.R.id.list).isShown());
        ListView jobs = (ListView) main.findViewById(R.id.contentJob).findViewById(android.R.id.list);
        // The adapter builds a view for row 1 so the list's item click listener gets a real row.
        // Each test here gives its owner a single job.
        jobs.performItemClick(jobs.getAdapter().getView(1, null, jobs), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.imgOwner_Jobs_JobDetail_SendRequest);
        // The Send request icon opens a dialog, and its Assign job button leads on to the form.
        dialogWith(R.id.btnOwner_AssignJobDialog_AssignJob).findViewById(R.id.btnOwner_AssignJobDialog_AssignJob).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Send view exists only once the Assign job form has been put in place, so this waits
        // for the form itself.
        waitFor(() -> main.findViewById(R.id.txtOwner_Jobs_AssignJob_Send) != null);
        return main;
    }

    /**
     * The click opens a DialogFragment under the given tag; its dialog is returned. This fails
     * with an exception if no fragment with that tag is shown.
     */
    static Dialog picker(OwnerMain main, int id, String tag) {
        click(main, id);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void pickDate(OwnerMain main, int id, Calendar day) {
        DatePickerDialog d = (DatePickerDialog) picker(main, id, "datePicker");
        // updateDate alone does not notify the app. The positive button press is what runs the
        // app's date listener, and the idle lets the resulting UI updates happen.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(OwnerMain main, int id, int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) picker(main, id, "timePicker");
        // Works the same way as pickDate. The hour is given in 24-hour form, for example 13 for 1
        // PM.
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the contact at this row of the assign-job picker. */
    static void pickContact(OwnerMain main, int row) {
        click(main, R.id.imgOwner_Jobs_AssignJob_AddContact);
        // The picker fragment is found by the tag the app gives it. Rows are counted as in its
        // adapter, so rows 1 and 2 are the two contacts in the first test.
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("addContactFragment");
        ListView list = (ListView) picker.getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOwnerAssignsAJobOnALaterDayToTwoContactsAndANewOne() throws Exception {
        String owner = newOwner();
        String jobId = newJob(owner, "Weekly clean");
        // Each newCleaner is added and activated by an owner of its own. This owner then adds the
        // cleaner as a contact too, which returns the cleaner's username.
        String first = newContact(owner, newCleaner());
        String second = newContact(owner, newCleaner());
        // Only the two existing contacts get devices. The contact made in the app has none, so a
        // mail is expected for it instead of a push.
        String[] devices = {installation(first), installation(second)};
        String newEmail = unique("fresh") + "@example.com";

        OwnerMain main = assignJob(owner);
        Calendar later = Calendar.getInstance();
        // A day three days ahead keeps the start clear of the current day.
        later.add(Calendar.DAY_OF_MONTH, 3);
        pickDate(main, R.id.txtOwner_Jobs_AssignJob_StartDate, later);
        pickTime(main, R.id.txtOwner_Jobs_AssignJob_StartTime, 9, 15);
        pickTime(main, R.id.txtOwner_Jobs_AssignJob_EndTime, 13, 45);
        // The form shows twelve-hour times: 9:15 reads as 9:15 AM, and 13:45 reads as 1:45 PM.
        assertEquals("9:15 AM", text(main, R.id.txtOwner_Jobs_AssignJob_StartTime));
        assertEquals("1:45 PM", text(main, R.id.txtOwner_Jobs_AssignJob_EndTime));
        pickContact(main, 1);
        pickContact(main, 2);
        click(main, R.id.imgOwner_Jobs_AssignJob_AddContact);
        // Adds a third contact through the new-contact form, then dismisses the confirmation
        // dialog's single button.
        click(main, R.id.imgOwner_Jobs_AssignJob_AddContact_AddNewContact);
        newContactForm(main, "Fay", "Fresh", newEmail, "");
        dialogWith(R.id.btnStandardDialog_1btn).findViewById(R.id.btnStandardDialog_1btn).performClick();
        toast(main, R.string.contact_added);
        // The holder's three children are the two picked contacts and the new one.
        waitFor(() -> ((LinearLayout) main.findViewById(R.id.llOwner_Jobs_AssignJob_ContactHolder)).getChildCount() == 3);
        type(main, R.id.edtOwner_Jobs_AssignJob_Message, "Keys under the mat");
        click(main, R.id.txtOwner_Jobs_AssignJob_Send);

        Dialog sent = dialogWith(R.id.txtStandardDialog_1btn_Content);
        assertEquals(main.getString(R.string.your_request_has_been_sent_responses_will_appear_in_your_request_inbox),
                ((TextView) sent.findViewById(R.id.txtStandardDialog_1btn_Content)).getText().toString());
        JSONObject request = find("JobRequest", new JSONObject().put("jobId", jobId)).getJSONObject(0);
        // The expected start is the picked day at 9:15. Values are compared in whole minutes so
        // that the seconds and millis left over from Calendar.getInstance() do not matter.
        later.set(Calendar.HOUR_OF_DAY, 9);
        later.set(Calendar.MINUTE, 15);
        assertEquals(later.getTimeInMillis() / 60000, parseDate(request.getJSONObject("StartDate")) / 60000);
        // The end is 13:45 on the same day: 4 h 30 min after 9:15, which is 270 minutes.
        assertEquals(later.getTimeInMillis() / 60000 + 270, parseDate(request.getJSONObject("EndDate")) / 60000);
        assertEquals("Keys under the mat", request.getString("note"));
        JSONArray cleanerRequests = find("CleanerRequest", new JSONObject().put("jobRequestId", request.getString("objectId")));
        assertEquals(3, cleanerRequests.length());
        // Each of the three CleanerRequests is stored with status 1.
        for (int i = 0; i < 3; i++) assertEquals(1, cleanerRequests.getJSONObject(i).getInt("status"));
        // Besides the server row, the app's cached owner request list must pick up the new
        // request.
        waitFor(() -> SingletonCache_Owner.getRequestList().stream().anyMatch(r -> r.getJobRequestId().equals(request.optString("objectId"))));
        String requestId = request.getString("objectId");
        // A single push file must name the request id and both device ids.
        waitFor(() -> fileFor("push", requestId, devices[0], devices[1]));
        assertTrue(fileFor("mail", newEmail));

        sent.findViewById(R.id.btnStandardDialog_1btn).performClick();
        // Closing the confirmation dialog brings back the job detail screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.txtOwner_Jobs_JobDetail_JobTitle).isShown());
    }

    static long parseDate(JSONObject date) throws Exception {
        // Turns a Parse Date value's iso string into epoch millis.
        return java.time.Instant.parse(date.getString("iso")).toEpochMilli();
    }

    @Test
    public void sendNeedsACleanerAndAnEndAfterTheStartOnATwelveHourClock() throws Exception {
        String owner = newOwner();
        newJob(owner, "Deep clean");
        newContact(owner, newCleaner());
        OwnerMain main = assignJob(owner);
        java.time.format.DateTimeFormatter clock = java.time.format.DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.US);
        // With nothing picked, the end time defaults to the start plus two hours, both shown in
        // the "h:mm a" pattern.
        assertEquals(java.time.LocalTime.parse(text(main, R.id.txtOwner_Jobs_AssignJob_StartTime), clock).plusHours(2).format(clock),
                text(main, R.id.txtOwner_Jobs_AssignJob_EndTime));
        TextView send = (TextView) main.findViewById(R.id.txtOwner_Jobs_AssignJob_Send);
        assertFalse(send.isEnabled());
        pickContact(main, 1);
        // A contact alone does not enable Send; picking the end date, here today, is also needed.
        assertFalse(send.isEnabled());
        pickDate(main, R.id.txtOwner_Jobs_AssignJob_EndDate, Calendar.getInstance());
        assertTrue(send.isEnabled());
        // Removing the only contact disables Send again.
        click(main, R.id.imgOwner_Jobs_AssignJob_DeleteContact);
        assertFalse(send.isEnabled());
        pickContact(main, 1);

        pickTime(main, R.id.txtOwner_Jobs_AssignJob_StartTime, 10, 0);
        pickTime(main, R.id.txtOwner_Jobs_AssignJob_EndTime, 9, 0);
        // An end at 9:00 before a start at 10:00 is refused with a toast, and the form stays open.
        click(main, R.id.txtOwner_Jobs_AssignJob_Send);
        toast(main, R.string.opps_please_set_an_end_time_that_is_after_start_time);
        assertTrue(main.findViewById(R.id.txtOwner_Jobs_AssignJob_Send).isShown());

        // Midnight and noon in the twelve-hour clock: 0:05 shows as 12:05 AM, and 12:00 shows as
        // 12:00 PM.
        pickTime(main, R.id.txtOwner_Jobs_AssignJob_StartTime, 0, 5);
        assertEquals("12:05 AM", text(main, R.id.txtOwner_Jobs_AssignJob_StartTime));
        pickTime(main, R.id.txtOwner_Jobs_AssignJob_EndTime, 12, 0);
        assertEquals("12:00 PM", text(main, R.id.txtOwner_Jobs_AssignJob_EndTime));
        pickTime(main, R.id.txtOwner_Jobs_AssignJob_StartTime, 23, 30);
        assertEquals("11:30 PM", text(main, R.id.txtOwner_Jobs_AssignJob_StartTime));
        // Moving the start to 11:30 PM, past the 12:00 PM end, leaves the end at 1:30 AM. That is
        // two hours after the new start.
        assertEquals("1:30 AM", text(main, R.id.txtOwner_Jobs_AssignJob_EndTime));
    }
}
