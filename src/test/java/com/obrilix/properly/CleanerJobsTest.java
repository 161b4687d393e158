package com.obrilix.properly;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.SingletonCache.SingletonCache_Cleaner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CleanerJobsTest extends AppTestBase {
    static final long DAY = 24L * 3600 * 1000;

    @Before
    public void freshProcess() {
        // A new login in a fresh process: the cleaner's caches are not loaded yet.
        SingletonCache_Cleaner.setFullJobRequestRetrieved(false);
    }

    static JSONObject user(String email) throws Exception {
        return server("GET", "/users?where=" + URLEncoder.encode(new JSONObject().put("email", email).toString(), "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
    }

    static JSONObject pin(String mark, String note) throws Exception {
        JSONObject pin = new JSONObject().put("Center", "{284, 160}").put("Done", false).put("DoneImageName", "")
                .put("ImageName", mark).put("Note", "").put("Verify", false);
        return note == null ? pin : pin.put("Attachment", new JSONObject().put("string", note).put("images", new JSONArray()));
    }

    static JSONObject frame(String title, boolean verify, JSONObject... pins) throws Exception {
        return new JSONObject().put("ALAssetURL", "").put("IsVerificationNeeded", verify).put("ImageFile", photo())
                .put("FullScreenImage", "").put("Thumbnail", "").put("Title", title).put("Done", false)
                .put("Pins", new JSONArray(pins));
    }

    /** An owner's property, job (one Cleaning frame with a pin unless frames are given) and request to the cleaners. */
    static String requestJob(String ownerEmail, String title, long start, JSONObject job, String... cleaners) throws Exception {
        String owner = username(ownerEmail, 1);
        String property = server("POST", "/classes/Property", new JSONObject().put("OwnerId", owner).put("Nickname", "Beach house")
                .put("Note", "Key under the mat").put("Address", new JSONObject().put("street", "12 Main St").put("apt", "4B")
                        .put("city", "Springfield").put("state", "IL").put("zip", "62701"))).getString("objectId");
        if (job == null) job = new JSONObject().put("Access", new JSONArray()).put("Preparation", new JSONArray())
                .put("Cleaning", new JSONArray().put(frame("Kitchen", false, pin("lock", null)))).put("Finish", new JSONArray());
        String jobId = server("POST", "/classes/Job", job.put("ownername", owner).put("JobTitle", title).put("PropertyId", property))
                .getString("objectId");
        String jobRequest = server("POST", "/classes/JobRequest", new JSONObject().put("jobId", jobId).put("StartDate", date(start))
                .put("EndDate", date(start + 2 * 3600 * 1000)).put("note", "Please water the plants")).getString("objectId");
        server("POST", "/functions/requestCleaner", new JSONObject().put("jobRequestId", jobRequest).put("email", "").put("phone", "")
                .put("cleaners", new JSONArray(cleaners)), session(ownerEmail, 1));
        return jobRequest;
    }

    static JSONObject cleanerRequest(String jobRequest, String cleaner) throws Exception {
        String where = URLEncoder.encode(new JSONObject().put("jobRequestId", jobRequest).put("cleanername", cleaner).toString(), "UTF-8");
        return server("GET", "/classes/CleanerRequest?where=" + where, null).getJSONArray("results").getJSONObject(0);
    }

    static void accept(String cleanerEmail, String jobRequest, boolean accept) throws Exception {
        server("POST", "/functions/acceptCleanerRequest", new JSONObject().put("cleanerRequestId",
                cleanerRequest(jobRequest, username(cleanerEmail, 2)).getString("objectId")).put("note", "").put("accept", accept),
                session(cleanerEmail, 2));
    }

    static Fragment fragment(CleanerMain main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the list row at a position, as the user would. */
    static void tapRow(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The cleaner that two owners asked for three jobs: tomorrow, in three days (both owner 1) and in two days (owner 2). */
    String cleaner, owner1, owner2, request1, request2, request3;

    void threeRequests() throws Exception {
        cleaner = newCleaner();
        owner1 = newOwner();
        owner2 = newOwner();
        String name = newContact(owner1, cleaner);
        newContact(owner2, cleaner);
        long now = System.currentTimeMillis();
        request1 = requestJob(owner1, "Turnover", now + DAY, null, name);
        request2 = requestJob(owner2, "Deep clean", now + 2 * DAY, null, name);
        request3 = requestJob(owner1, "Windows", now + 3 * DAY, null, name);
    }

    /** Waits until the opened request is saved as viewed, as it is before a user answers it. */
    void viewed(String jobRequest) {
        waitFor(() -> { try { return cleanerRequest(jobRequest, username(cleaner, 2)).getInt("status") == 6; }
                        catch (Exception e) { throw new RuntimeException(e); } });
    }

    CleanerMain logInLoaded(String email) {
        CleanerMain main = logIn(email, CleanerMain.class);
        waitFor(() -> SingletonCache_Cleaner.isFullJobRequestRetrieved());
        idle();
        return main;
    }

    @Test
    public void theCleanersHomeOpensOnJobsWithTheRequestBadgeAndSwitchesTabs() throws Exception {
        threeRequests();
        String before = user(cleaner).optString("lastSeen");
        CleanerMain main = logInLoaded(cleaner);
        assertTrue(fragment(main, "Jobs").isVisible());
        assertEquals("3", text(main, R.id.txtCleanerRequest_Notification));
        assertTrue(main.findViewById(R.id.txtCleanerRequest_Notification).isShown());
        click(main, R.id.requests_layout);
        assertTrue(fragment(main, "Requests").isVisible());
        assertFalse(fragment(main, "Jobs").isVisible());
        click(main, R.id.profile_layout);
        assertTrue(fragment(main, "Profile").isVisible());
        click(main, R.id.jobs_layout);
        assertTrue(fragment(main, "Jobs").isVisible());
        waitFor(() -> { try { return !user(cleaner).optString("lastSeen").equals(before); } catch (Exception e) { throw new RuntimeException(e); } });
        CleanerMain signedUp = launch(CleanerMain.class, new Intent().putExtra("isNewSignup", true));
        assertTrue(fragment(signedUp, "Requests").isVisible());
    }

    /** The dialog on top (a spinner that came and went after it does not count). */
    static Dialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        throw new AssertionError("no dialog");
    }

    static void tapInDialog(int id) {
        assertTrue(dialog().findViewById(id).performClick());
        idle();
    }

    static ListView list(CleanerMain main, String tag) {
        return (ListView) fragment(main, tag).getView().findViewById(android.R.id.list);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The icon of a request row as the list shows it. */
    static int rowIcon(ListView list, int position) {
        return shadowOf(((android.widget.ImageView) list.getChildAt(position)
                .findViewById(R.id.imgCleaner_Request_ListView_Image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aNewRequestIsViewedThenAcceptedIntoTheJobViewAndTheSchedule() throws Exception {
        threeRequests();
        CleanerMain main = logInLoaded(cleaner);
        click(main, R.id.requests_layout);
        ListView requests = list(main, "Requests");
        assertEquals(3, requests.getCount());
        assertEquals("Windows", rowText(requests, 0, R.id.txtCleaner_Request_ListView_JobTitle));
        assertEquals("Deep clean", rowText(requests, 1, R.id.txtCleaner_Request_ListView_JobTitle));
        assertEquals("Olive Owner", rowText(requests, 0, R.id.txtCleaner_Request_ListView_OwnerName));
        assertEquals("12 Main St 4B Springfield IL 62701", rowText(requests, 0, R.id.txtCleaner_Request_ListView_Address).trim());
        assertTrue(rowText(requests, 0, R.id.txtCleaner_Request_ListView_Time).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(R.drawable.orangedot, rowIcon(requests, 0));

        tapRow(requests, 0);
        assertEquals("Please water the plants", text(main, R.id.txtCleaner_request_activity_message));
        assertEquals("Windows", text(main, R.id.txtCleaner_request_activity_jobtitle));
        assertEquals("2", text(main, R.id.txtCleanerRequest_Notification));
        viewed(request3);

        click(main, R.id.txtCleaner_accept);
        tapInDialog(R.id.btnCamera);
        waitFor(() -> fragment(main, "jobViewFragment") != null);
        assertEquals("Windows", text(main, R.id.txtCleaner_JobView_JobTitle));
        assertEquals(R.drawable.iccheck, rowIcon(list(main, "Requests"), 0));
        JSONObject jobRequest = server("GET", "/classes/JobRequest/" + request3, null);
        assertEquals("Accepted", jobRequest.getString("Status"));
        assertEquals(username(cleaner, 2), jobRequest.getString("AssignedTo"));
        main.onBackPressed();
        idle();
        click(main, R.id.jobs_layout);
        ListView jobs = list(main, "Jobs");
        assertEquals(2, jobs.getCount());
        assertEquals("Windows", rowText(jobs, 1, R.id.txtCleaner_Schedule_ListView_JobTitle));
    }

    @Test
    public void declineAndReplySendsTheNoteTheOwnerSees() throws Exception {
        threeRequests();
        CleanerMain main = logInLoaded(cleaner);
        click(main, R.id.requests_layout);
        tapRow(list(main, "Requests"), 1);
        viewed(request2);
        click(main, R.id.txtCleaner_decline);
        tapInDialog(R.id.btnGallery);
        assertEquals("Deep clean", text(main, R.id.txtCleaner_Accept_Decline_JobTitle));
        type(main, R.id.edtCleaner_Accept_Decline_Response, "Sorry, I am away that week");
        click(main, R.id.txtCleaner_Accept_Decline_send);
        waitFor(() -> fragment(main, "requestResponseFragment") == null);
        assertEquals(R.drawable.icselect, rowIcon(list(main, "Requests"), 1));
        JSONObject answer = null;
        JSONArray entries = server("POST", "/functions/getCleanerRequests2", new JSONObject().put("username", username(owner2, 1)),
                session(owner2, 1)).getJSONArray("result");
        for (int i = 0; i < entries.length(); i++) answer = entries.getJSONObject(i).getJSONObject("cleanerRequest");
        assertEquals(2, answer.getInt("status"));
        assertEquals("Sorry, I am away that week", answer.getString("note"));
    }

    @Test
    public void aRequestTheOwnerCancelledOrAnotherCleanerTookIsRefusedWithItsOwnToast() throws Exception {
        threeRequests();
        String other = newCleaner();
        newContact(owner1, other);
        String taken = requestJob(owner1, "Laundry", System.currentTimeMillis() + 4 * DAY, null, username(cleaner, 2), username(other, 2));
        CleanerMain main = logInLoaded(cleaner);
        accept(other, taken, true);
        server("POST", "/functions/cancelJobRequest", new JSONObject().put("jobRequestId", request1), session(owner1, 1));
        click(main, R.id.requests_layout);
        ListView requests = list(main, "Requests");
        assertEquals("Laundry", rowText(requests, 0, R.id.txtCleaner_Request_ListView_JobTitle));
        tapRow(requests, 0);
        click(main, R.id.txtCleaner_accept);
        tapInDialog(R.id.btnCamera);
        waitFor(() -> main.getString(R.string.sorry_request_is_accepted_by_other_cleaner).equals(ShadowToast.getTextOfLatestToast()));
        click(main, R.id.imgBack);
        tapRow(list(main, "Requests"), 3);
        assertEquals("Turnover", text(main, R.id.txtCleaner_request_activity_jobtitle));
        assertTrue(main.findViewById(R.id.txtCleaner_accept).isShown());
        click(main, R.id.txtCleaner_accept);
        tapInDialog(R.id.btnCamera);
        waitFor(() -> main.getString(R.string.request_cancelled_by_owner).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Whether the first request row still offers Accept when opened, as an unanswered request does. */
    static boolean stillOpenToAnswer(CleanerMain main) {
        click(main, R.id.imgBack);
        tapRow(list(main, "Requests"), 0);
        return fragment(main, "jobViewFragment") == null && main.findViewById(R.id.txtCleaner_accept).isShown();
    }

    /** The cleaner opens the first (viewed) request, whose JobRequest is then deleted, so the server refuses an answer. */
    CleanerMain firstRequestOpenWhileItsJobRequestIsDeleted() throws Exception {
        threeRequests();
        CleanerMain main = logInLoaded(cleaner);
        click(main, R.id.requests_layout);
        tapRow(list(main, "Requests"), 0);
        viewed(request3);
        server("DELETE", "/classes/JobRequest/" + request3, null);
        return main;
    }

    @Test
    public void anAcceptTheServerNeverRecordedLeavesTheRequestOpen() throws Exception {
        CleanerMain main = firstRequestOpenWhileItsJobRequestIsDeleted();
        click(main, R.id.txtCleaner_accept);
        tapInDialog(R.id.btnCamera);
        waitFor(() -> main.getString(R.string.nointernetconnection).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stillOpenToAnswer(main));
        OwnerPropertyTest.offline();
        click(main, R.id.txtCleaner_accept);
        tapInDialog(R.id.btnCamera);
        assertTrue(stillOpenToAnswer(main));
    }

    @Test
    public void aReplyTheServerNeverRecordedLeavesTheRequestOpen() throws Exception {
        CleanerMain main = firstRequestOpenWhileItsJobRequestIsDeleted();
        click(main, R.id.txtCleaner_accept);
        tapInDialog(R.id.btnGallery);
        click(main, R.id.txtCleaner_Accept_Decline_send);
        waitFor(() -> main.getString(R.string.nointernetconnection).equals(ShadowToast.getTextOfLatestToast()));
        click(main, R.id.txtCleaner_Accept_Decline_cancel);
        assertTrue(stillOpenToAnswer(main));
        OwnerPropertyTest.offline();
        click(main, R.id.txtCleaner_accept);
        tapInDialog(R.id.btnGallery);
        click(main, R.id.txtCleaner_Accept_Decline_send);
        click(main, R.id.txtCleaner_Accept_Decline_cancel);
        assertTrue(stillOpenToAnswer(main));
    }

    static long utc(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day, 12, 0);
        return c.getTimeInMillis();
    }

    /** A cleaner with accepted jobs at these times, all from one owner. */
    String acceptedJobs(long... starts) throws Exception {
        String email = newCleaner();
        owner1 = newOwner();
        String name = newContact(owner1, email);
        for (int i = 0; i < starts.length; i++) accept(email, requestJob(owner1, "Job " + i, starts[i], null, name), true);
        return email;
    }

    @Test
    public void theScheduleListsAcceptedJobsUnderDayHeadersScrollsToTodayAndRefreshes() throws Exception {
        long now = System.currentTimeMillis();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DATE, 1);
        day.set(java.util.Calendar.HOUR_OF_DAY, 10);
        long t = day.getTimeInMillis();
        String email = acceptedJobs(utc(2020, 1, 6), utc(2020, 1, 7), t, t + 3600 * 1000, now + 3 * DAY);
        CleanerMain main = logInLoaded(email);
        ListView jobs = list(main, "Jobs");
        assertEquals(9, jobs.getCount());
        assertEquals("Monday, Jan 6th", rowText(jobs, 7, R.id.txtCleaner_jobs_header_listview_date));
        assertEquals("Tuesday, Jan 7th", rowText(jobs, 5, R.id.txtCleaner_jobs_header_listview_date));
        assertEquals("Contact Olive Owner", rowText(jobs, 1, R.id.txtCleaner_Schedule_ListView_HostName));
        assertEquals("Job 4", rowText(jobs, 1, R.id.txtCleaner_Schedule_ListView_JobTitle));
        assertEquals("12 Main St 4B Springfield IL 62701", rowText(jobs, 1, R.id.txtCleaner_Schedule_ListView_Address).trim());

        click(main, R.id.txtCleaner_Schedule_Today);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Tomorrow's header (list position 2) is at the top, give or take the dividers above it.
        View tomorrow = jobs.getChildAt(2 - jobs.getFirstVisiblePosition());
        assertEquals(rowText(jobs, 2, R.id.txtCleaner_jobs_header_listview_date),
                ((TextView) tomorrow.findViewById(R.id.txtCleaner_jobs_header_listview_date)).getText().toString());
        assertTrue(tomorrow.getTop() >= 0 && tomorrow.getTop() <= 2 * jobs.getDividerHeight());

        accept(email, requestJob(owner1, "Job 5", now + 5 * DAY, null, username(email, 2)), true);
        pull(main, R.id.swipeContainer_CleanerJob);
        waitFor(() -> jobs.getCount() == 11);
        assertEquals("Job 5", rowText(jobs, 1, R.id.txtCleaner_Schedule_ListView_JobTitle));
    }

    @Test
    public void withNoJobsTheScheduleShowsTheEmptyPanel() throws Exception {
        CleanerMain main = logInLoaded(newCleaner());
        assertTrue(main.findViewById(R.id.rlNoJob).isShown());
        assertFalse(main.findViewById(R.id.txtCleaner_Schedule_Today).isEnabled());
    }

    static Intent tapForIntent(CleanerMain main, int id) {
        click(main, id);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The job started, as the cleaner's app records it (on another device). */
    static void startedElsewhere(String jobRequest) throws Exception {
        server("POST", "/classes/JobProgress", new JSONObject().put("JobRequestId", jobRequest).put("IsJobStarted", true)
                .put("StartTime", date(System.currentTimeMillis())).put("IsJobDone", false).put("Access", new JSONArray())
                .put("Preparation", new JSONArray()).put("Cleaning", new JSONArray()).put("Finish", new JSONArray()));
    }

    /** Opens the first scheduled job and waits for its progress check. */
    static void openScheduledJob(CleanerMain main) {
        tapRow(list(main, "Jobs"), 1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aScheduledJobShowsItsDetailsMapNoteAndTheOwnersContact() throws Exception {
        CleanerMain main = logInLoaded(acceptedJobs(utc(2031, 3, 3)));
        openScheduledJob(main);
        assertEquals("Job 0", text(main, R.id.txtCleaner_JobView_JobTitle));
        assertEquals("Olive Owner", text(main, R.id.txtCleaner_JobView_OwnerName));
        assertEquals("12 Main St 4B", text(main, R.id.txtCleaner_JobView_Street).trim());
        assertEquals("Springfield IL 62701", text(main, R.id.txtCleaner_JobView_City).trim());
        assertEquals("Monday, March 03, 2031", text(main, R.id.txtCleaner_JobView_Date));
        android.widget.ImageView photo = (android.widget.ImageView) main.findViewById(R.id.img_cleaner_request_propertyphoto);
        // Without a property photo, the frame's photo loads (Picasso hands results over 200 ms apart on the clock).
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250)); return photo.getDrawable() != null; });

        click(main, R.id.rlv_address);
        android.webkit.WebView map = (android.webkit.WebView) main.findViewById(R.id.webGoogleMap);
        assertEquals("file:///android_asset/GoogleMap.html", shadowOf(map).getLastLoadedUrl());
        Object bridge = shadowOf(map).getJavascriptInterface("android");
        assertEquals("4B 12 Main St Springfield", bridge.getClass().getMethod("getAddress").invoke(bridge).toString().trim());
        click(main, R.id.imgMapBack);

        click(main, R.id.rlv_note);
        assertEquals("Key under the mat", text(main, R.id.txtCleaner_request_activity_notescontent));
        click(main, R.id.imgNoteBack);

        click(main, R.id.rlCleaner_JobView_Contact);
        assertEquals("Olive Owner", text(main, R.id.txtOwner_Contacts_ContactDetail_CleanerName));
        assertEquals(owner1, text(main, R.id.txtOwner_Contacts_ContactDetail_CleanerEmail));
        String phone = text(main, R.id.txtOwner_Contacts_ContactDetail_CleanerNumber);
        assertEquals("smsto:" + phone, tapForIntent(main, R.id.imgOwner_Contacts_ContactDetail_TextMessage).getData().toString());
        Intent call = tapForIntent(main, R.id.imgOwner_Contacts_ContactDetail_CallPhone);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + phone, call.getData().toString());
        assertEquals("mailto:" + owner1, tapForIntent(main, R.id.imgOwner_Contacts_ContactDetail_SendEmail).getData().toString());
    }

    @Test
    public void withNoMailAppTheOwnersMailButtonSaysSo() throws Exception {
        CleanerMain main = logInLoaded(acceptedJobs(utc(2031, 3, 3)));
        openScheduledJob(main);
        click(main, R.id.rlCleaner_JobView_Contact);
        shadowOf(main.getApplication()).checkActivities(true);
        click(main, R.id.imgOwner_Contacts_ContactDetail_SendEmail);
        assertEquals("Sorry! your device does not support email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aJobWithNoFramesAndNoPropertyPhotoShowsItsDetails() throws Exception {
        String email = newCleaner();
        owner1 = newOwner();
        JSONObject empty = new JSONObject().put("Access", new JSONArray()).put("Preparation", new JSONArray())
                .put("Cleaning", new JSONArray()).put("Finish", new JSONArray());
        accept(email, requestJob(owner1, "Empty", utc(2031, 3, 3), empty, newContact(owner1, email)), true);
        CleanerMain main = logInLoaded(email);
        openScheduledJob(main);
        waitFor(() -> com.parse.ParseReset.idle());
        idle();
        assertEquals("Empty", text(main, R.id.txtCleaner_JobView_JobTitle));
    }

    @Test
    public void anAcceptedJobNotStartedCanBeGivenBackButAStartedOneCannot() throws Exception {
        long now = System.currentTimeMillis();
        String email = acceptedJobs(now + DAY, now + 2 * DAY);
        CleanerMain main = logInLoaded(email);
        openScheduledJob(main);
        String given = text(main, R.id.txtCleaner_JobView_JobTitle);
        click(main, R.id.imgCleaner_JobView_CancelJob);
        tapInDialog(R.id.btnCamera);
        tapInDialog(R.id.btnCleaner_JobDone_Positive);
        waitFor(() -> fragment(main, "jobViewFragment") == null && list(main, "Jobs").getCount() == 2);
        assertFalse(given.equals(rowText(list(main, "Jobs"), 1, R.id.txtCleaner_Schedule_ListView_JobTitle)));
        click(main, R.id.requests_layout);
        ListView requests = list(main, "Requests");
        int declined = given.equals("Job 1") ? 0 : 1;
        assertEquals(given, rowText(requests, declined, R.id.txtCleaner_Request_ListView_JobTitle));
        assertEquals(R.drawable.icselect, rowIcon(requests, declined));

        click(main, R.id.jobs_layout);
        String started = rowText(list(main, "Jobs"), 1, R.id.txtCleaner_Schedule_ListView_JobTitle);
        startedElsewhere(((com.obrilix.properly.CleanerObjects.CleanerObject_Request) requests.getAdapter().getItem(1 - declined)).getJobRequestId());
        openScheduledJob(main);
        assertEquals(started, text(main, R.id.txtCleaner_JobView_JobTitle));
        assertFalse(main.findViewById(R.id.imgCleaner_JobView_CancelJob).isEnabled());
    }

    @Test
    public void givingBackAJobThatStartedMeanwhileSaysItCannotBeCancelled() throws Exception {
        String email = acceptedJobs(System.currentTimeMillis() + DAY);
        CleanerMain main = logInLoaded(email);
        openScheduledJob(main);
        String jobRequest = SingletonCache_Cleaner.getAcceptedJobRequestList().get(0).getJobRequestId();
        startedElsewhere(jobRequest);
        click(main, R.id.imgCleaner_JobView_CancelJob);
        tapInDialog(R.id.btnCamera);
        tapInDialog(R.id.btnCleaner_JobDone_Positive);
        waitFor(() -> main.getString(R.string.startedjobcannotbecancelled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(username(email, 2), server("GET", "/classes/JobRequest/" + jobRequest, null).getString("AssignedTo"));
    }
}
