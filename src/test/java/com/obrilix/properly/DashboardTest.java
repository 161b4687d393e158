/*
 * Tests the owner's dashboard end to end. Each test first builds its server data through REST and
 * cloud-function calls: request() creates a JobRequest and sends it to cleaners, answer() has a
 * cleaner accept or decline it, and progress() saves the cleaner's started JobProgress. These
 * steps must run in that order, because each one reads the object the previous one made. The test
 * then logs the owner in, opens the dashboard with dashboard(), reads its rows through the list
 * adapter with rows(), opens a job card with open(), and checks the views the card fills in.
 */
package com.obrilix.properly;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.OwnerActivities.Owner_Incomplete_FullScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.obrilix.properly.AssignJobTest.newJob;
import static com.obrilix.properly.ContactsTest.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTestBase {
    /**
     * Declared long, so products such as 50 * HOUR and sums with System.currentTimeMillis() are
     * done in long arithmetic.
     */
    static final long HOUR = 3600 * 1000L;

    /** The owner's JobRequest for a new job, sent to these cleaners as AssignJob does; returns its id. */
    static String request(String owner, String title, long start, String... cleaners) throws Exception {
        // Owner calls here open their session with 1 as the second argument, while answer() opens
        // the cleaner's session with 2.
        String session = session(owner, 1);
        // The request covers a two-hour window from start. For example, start = now + 24 h gives
        // an end of now + 26 h, which the dashboard shows as the start and end times of the row's
        // date text.
        String id = server("POST", "/classes/JobRequest", new JSONObject().put("jobId", newJob(owner, title))
                .put("StartDate", date(start)).put("EndDate", date(start + 2 * HOUR)).put("note", "Please"), session).getString("objectId");
        // This must come after the JobRequest POST because it needs that objectId. answer() later
        // finds the cleaner's CleanerRequest by this request id and the cleaner's username.
        server("POST", "/functions/requestCleaner", new JSONObject().put("jobRequestId", id).put("email", false).put("phone", false)
                .put("cleaners", new JSONArray(cleaners)), session);
        return id;
    }

    /** The cleaner answers the request (Cloud acceptCleanerRequest). */
    static void answer(String cleanerEmail, String cleaner, String requestId, boolean accept) throws Exception {
        // getJSONObject(0) throws when nothing matches, so answering for a cleaner who was not in
        // the request's list fails here.
        String id = find("CleanerRequest", new JSONObject().put("jobRequestId", requestId).put("cleanername", cleaner))
                .getJSONObject(0).getString("objectId");
        // The note "On my way" is the text that aCleanersResponseShowsItsAnswerAndContacts expects
        // on the response screen. accept = false is how the declined cases are built.
        server("POST", "/functions/acceptCleanerRequest", new JSONObject().put("cleanerRequestId", id)
                .put("note", "On my way").put("accept", accept), session(cleanerEmail, 2));
    }

    /**
     * A pin in the stored shape: Center is a "{x, y}" string, and Done decides whether the pin
     * counts as finished.
     */
    static JSONObject pin(boolean done) throws Exception {
        return new JSONObject().put("Center", "{100, 100}").put("ImageName", "pin").put("DoneImageName", "pinchecked")
                .put("Note", "").put("Done", done).put("Verify", false);
    }

    /** The started JobProgress of a request, as the cleaner's app saves it; returns its id. */
    static String progress(String requestId, long start, boolean done) throws Exception {
        return progress(requestId, start, done, true);
    }

    /**
     * Builds one frame in each of three processes, and leaves Cleaning empty. Door (Access) is
     * done and verified, with one done pin. Kitchen (Preparation) is not done, has two pins, and
     * carries the optional problem report. Lock (Finish) is not done and needs verification but
     * has no VerificationImage. With this data the card's bars read 1 of 1, 0 of 1, 0 of 0 and 0
     * of 1.
     */
    static String progress(String requestId, long start, boolean done, boolean problem) throws Exception {
        JSONObject door = new JSONObject().put("Title", "Door").put("Done", true).put("IsVerificationNeeded", true)
                .put("VerificationImage", photo()).put("ImageFile", photo()).put("Pins", new JSONArray().put(pin(true)));
        JSONObject kitchen = new JSONObject().put("Title", "Kitchen").put("Done", false).put("ImageFile", photo())
                .put("VerificationImage", photo()).put("Pins", new JSONArray().put(pin(false)).put(pin(true)));
        // The string holds U+FFFC where the photo goes. The problems screen is expected to split
        // it into "Broken ", an image and " glass", giving three children.
        if (problem) kitchen.put("ReportProblems", new JSONObject().put("string", "Broken \uFFFC glass").put("timestamp", date(start))
                .put("images", new JSONArray().put(photo())));
        // Lock has IsVerificationNeeded but no VerificationImage. The incomplete-tasks pager
        // therefore shows its missing-verification icon, and only Door and Kitchen count as
        // verification pictures (2).
        JSONObject lock = new JSONObject().put("Title", "Lock").put("Done", false).put("IsVerificationNeeded", true)
                .put("ImageFile", photo()).put("Pins", new JSONArray());
        // Reads the JobRequest back so the progress points at the same Job that request() created.
        JSONObject jobRequest = find("JobRequest", new JSONObject().put("objectId", requestId)).getJSONObject(0);
        JSONObject p = new JSONObject().put("JobRequestId", requestId).put("JobId", jobRequest.getString("jobId"))
                .put("Access", new JSONArray().put(door)).put("Preparation", new JSONArray().put(kitchen))
                .put("Cleaning", new JSONArray()).put("Finish", new JSONArray().put(lock))
                .put("StartTime", date(start)).put("IsJobStarted", true).put("IsJobDone", done).put("IncompleteTasksCount", 2);
        // Without FinishTime the card's actual-time text ends in " - ", as
        // aJobCardShowsItsProgressCountsAndCleaners expects.
        if (done) p.put("FinishTime", date(start + HOUR));
        return server("POST", "/classes/JobProgress", p).getString("objectId");
    }

    /**
     * first and second are the contacts' usernames, the *Email and secondPhone fields are their
     * login and contact details, and pending, started and finished are JobRequest ids.
     */
    static class Data {
        String owner, firstEmail, first, secondEmail, secondPhone, second, pending, started, finished;
    }

    /** An owner with two contacts, a pending request, a started job and a finished one. */
    static Data data() throws Exception {
        Data d = new Data();
        d.owner = newOwner();
        d.firstEmail = newCleaner();
        d.first = newContact(d.owner, d.firstEmail);
        // Both the email and the phone are made unique per run. The phone is later checked in the
        // smsto: and tel: intents.
        d.secondEmail = unique("carl") + "@example.com";
        d.secondPhone = unique("+1");
        // Adds Carl Cole as a contact without an invite and takes the new username from
        // result.user.username.
        d.second = server("POST", "/functions/addContact2", new JSONObject().put("firstName", "Carl").put("lastName", "Cole")
                .put("email", d.secondEmail).put("phone", d.secondPhone).put("sendInvite", false), session(d.owner, 1))
                .getJSONObject("result").getJSONObject("user").getString("username");
        // Activates that contact with the shared password, so that answer() can later act as this
        // cleaner through session(d.secondEmail, 2).
        server("POST", "/functions/activateCleaner", new JSONObject().put("username", d.second).put("password", PASSWORD)
                .put("firstName", "Carl").put("lastName", "Cole").put("email", d.secondEmail).put("phone", d.secondPhone));
        // One timestamp anchors every relative time below, so the sections stay consistent however
        // long setup takes.
        long now = System.currentTimeMillis();
        // Pending: starts tomorrow, goes to both contacts and is never answered. It lands under
        // Requests with the sent icon.
        d.pending = request(d.owner, "Pending job", now + 24 * HOUR, d.first, d.second);
        // Started: began an hour ago, the first contact accepts and the second declines, and
        // progress began 30 minutes ago with a problem. It lands under In progress with the
        // attention icon.
        d.started = request(d.owner, "Started job", now - HOUR, d.first, d.second);
        answer(d.firstEmail, d.first, d.started, true);
        answer(d.secondEmail, d.second, d.started, false);
        progress(d.started, now - HOUR / 2, false);
        // Finished: 30 hours ago, sent to the first contact only, and its progress is done with
        // FinishTime one hour after start. It lands under History.
        d.finished = request(d.owner, "Finished job", now - 30 * HOUR, d.first);
        answer(d.firstEmail, d.first, d.finished, true);
        progress(d.finished, now - 30 * HOUR, true);
        return d;
    }

    /**
     * Logs the owner in, opens the dashboard tab, and returns once loading has ended.
     */
    static OwnerMain dashboard(String owner) {
        OwnerMain main = logIn(owner, OwnerMain.class);
        // The dashboard lists only the requests of contacts, so the contacts load first, as while a user looks around.
        waitFor(SingletonCache_Owner::isContactRetrieved);
        click(main, R.id.dashboard_layout);
        // The progress spinner going GONE marks the end of the dashboard's load. Rows read before
        // that could miss entries.
        waitFor(() -> main.findViewById(R.id.pgbOwner_Dashboard).getVisibility() == View.GONE);
        return main;
    }

    /** The dashboard's rows as "title" for headers and "title|icon resource" for jobs. */
    static List<String> rows(OwnerMain main) {
        ListView list = (ListView) main.findViewById(R.id.contentDashboard).findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.txtOwner_Dashboard_Listview_JobTitle);
            // Header rows are the ones without a job-title view. Their text sits in the header
            // layout's date TextView.
            if (title == null) {
                rows.add(((TextView) row.findViewById(R.id.txtCleaner_jobs_header_listview_date)).getText().toString());
            } else {
                ImageView icon = (ImageView) row.findViewById(R.id.imgOwner_Dashboard_Listview_AttentionIcon);
                rows.add(title.getText() + "|" + shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
        return rows;
    }

    /** Taps the dashboard row whose job has this title. */
    static void open(OwnerMain main, String title) {
        ListView list = (ListView) main.findViewById(R.id.contentDashboard).findViewById(android.R.id.list);
        // The list can still be refilling, so this waits for the title before looking it up.
        waitFor(() -> rows(main).stream().anyMatch(r -> r.startsWith(title + "|")));
        // If two rows share a title, the first one is used.
        int position = rows(main).indexOf(rows(main).stream().filter(r -> r.startsWith(title + "|")).findFirst().get());
        // The position is passed as both position and id, and the row view is a fresh one from the
        // adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs the work the click posted, so the card is on screen when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDashboardShowsRequestsInProgressAndHistoryAndRefreshes() throws Exception {
        Data d = data();
        OwnerMain main = dashboard(d.owner);
        // Exact order: each section header, then its single job row. The expected icons show that
        // a job with a problem report carries the attention icon even after it is finished.
        assertEquals(List.of(main.getString(R.string.Requests), "Pending job|" + R.drawable.ic_sm_sent,
                main.getString(R.string.in_progress), "Started job|" + R.drawable.ic_sm_attenion,
                main.getString(R.string.History), "Finished job|" + R.drawable.ic_sm_attenion), rows(main));
        ListView list = (ListView) main.findViewById(R.id.contentDashboard).findViewById(android.R.id.list);
        // Position 1 is the pending job's row, just under the Requests header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("1 Shore Rd 2 Malibu CA 90265", ((TextView) row.findViewById(R.id.txtOwner_Dashboard_Listview_Address)).getText().toString().trim());
        // The expected form is a three-letter month, a two-digit day, a four-digit year, then the
        // start and end times, each with AM or PM.
        assertTrue(((TextView) row.findViewById(R.id.txtOwner_Dashboard_Listview_Date)).getText().toString().matches("\\w{3} \\d\\d, \\d{4}, \\d+:\\d\\d [AP]M - \\d+:\\d\\d [AP]M"));

        // The cleaner accepts only after the dashboard is shown, so the new icon can come only
        // from the pull-to-refresh.
        answer(d.firstEmail, d.first, d.pending, true);
        pull(main, R.id.swipeContainer_OwnerDashboard);
        // The accepted request without a problem changes to the check icon.
        waitFor(() -> rows(main).get(1).equals("Pending job|" + R.drawable.ic_check));
    }

    /**
     * Reads the number badge of the card's n-th item row. Row 0 opens verification pictures, row 1
     * opens problems and row 2 opens incomplete tasks, as the last card test shows.
     */
    static String rowNumber(OwnerMain main, int row) {
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.llOwner_Dashboard_InProgress_ItemContainer);
        return ((TextView) rows.getChildAt(row).findViewById(R.id.txtOwner_Dashboard_InProgress_Sublayout_Number)).getText().toString();
    }

    /**
     * Reads the "done of total" label of the n-th progress bar. With progress() data the bars read
     * in the order of the Access, Preparation, Cleaning and Finish frame counts.
     */
    static String score(OwnerMain main, int bar) {
        ViewGroup bars = (ViewGroup) main.findViewById(R.id.llOwner_Dashboard_InProgress_ProgressContainer);
        return ((TextView) bars.getChildAt(bar).findViewById(R.id.txtOwner_Dashboard_InProgress_ProgressBar_SubLayout_Score)).getText().toString();
    }

    @Test
    public void aJobCardShowsItsProgressCountsAndCleaners() throws Exception {
        Data d = data();
        OwnerMain main = dashboard(d.owner);
        open(main, "Started job");
        assertEquals(main.getString(R.string.in_progress), text(main, R.id.txtOwner_Dashboard_InProgress_Title));
        assertEquals("Started job", text(main, R.id.txtOwner_Dashboard_InProgress_JobTitle));
        assertEquals("1 Shore Rd 2", text(main, R.id.txtOwner_Dashboard_InProgress_Street).trim());
        assertEquals("Malibu CA 90265", text(main, R.id.txtOwner_Dashboard_InProgress_City).trim());
        assertTrue(text(main, R.id.txtOwner_Dashboard_InProgress_Date).matches("\\w+, \\w+ \\d\\d, \\d{4}"));
        assertTrue(text(main, R.id.txtOwner_Dashboard_InProgress_ScheduledTime).matches("\\d+:\\d\\d [AP]M - \\d+:\\d\\d [AP]M"));
        assertTrue(text(main, R.id.txtOwner_Dashboard_InProgress_ActualTime).matches("\\d+:\\d\\d [AP]M - "));
        // Access has 1 of 1 frames done, Preparation 0 of 1, Cleaning 0 of 0 and Finish 0 of 1.
        assertEquals(List.of("1 of 1", "0 of 1", "0 of 0", "0 of 1"), List.of(score(main, 0), score(main, 1), score(main, 2), score(main, 3)));
        // 2 verification pictures (Door, Kitchen), 1 problem report (Kitchen) and 2 incomplete
        // tasks.
        assertEquals(List.of("2", "1", "2"), List.of(rowNumber(main, 0), rowNumber(main, 1), rowNumber(main, 2)));
        assertEquals("Clara Cleaner", text(main, R.id.txtOwner_Dashboard_AcceptedOwner_CleanerName));
        // The accepted cleaner has a view of its own, so this container holds only the others;
        // here that is the one who declined.
        ViewGroup others = (ViewGroup) main.findViewById(R.id.llOwner_Dashboard_InProgress_CleanerContainer);
        assertEquals(1, others.getChildCount());
        assertEquals("Carl Cole", ((TextView) others.getChildAt(0).findViewById(R.id.txtOwner_Request_RequestDetails_Listview_CleanerName)).getText().toString());
        assertEquals(main.getString(R.string.Declined), ((TextView) others.getChildAt(0).findViewById(R.id.txtOwner_Request_RequestDetails_Listview_Status)).getText().toString());
    }

    @Test
    public void pullingACardShowsItsNewStateAndMovesItsDashboardRow() throws Exception {
        Data d = data();
        OwnerMain main = dashboard(d.owner);
        open(main, "Started job");
        // Finds the started job's progress and marks it done directly on the server, behind the
        // open card's back.
        String id = find("JobProgress", new JSONObject().put("JobRequestId", d.started)).getJSONObject(0).getString("objectId");
        server("PUT", "/classes/JobProgress/" + id, new JSONObject().put("IsJobDone", true).put("FinishTime", date(System.currentTimeMillis())));
        // Pulls the card's own refresh, not the dashboard's. The card title is expected to change
        // from In progress to History.
        pull(main, R.id.swipeContainer_OwnerDashboard_InProgress);
        waitFor(() -> text(main, R.id.txtOwner_Dashboard_InProgress_Title).equals(main.getString(R.string.History)));
        click(main, R.id.imgOwner_Dashboard_InProgress_Back);
        List<String> rows = rows(main);
        // The message carries the rows, so a failure shows the whole list. The row must now come
        // after the History header.
        assertTrue(rows.toString(), rows.indexOf("Started job|" + R.drawable.ic_sm_attenion) > rows.indexOf(main.getString(R.string.History)));

        open(main, "Pending job");
        assertEquals(main.getString(R.string.Pending), text(main, R.id.txtOwner_Dashboard_InProgress_Title));
        // The accept and the progress without a problem both happen while the Pending card is
        // open. Only the pull below can reveal them.
        answer(d.firstEmail, d.first, d.pending, true);
        progress(d.pending, System.currentTimeMillis(), false, false);
        pull(main, R.id.swipeContainer_OwnerDashboard_InProgress);
        waitFor(() -> text(main, R.id.txtOwner_Dashboard_InProgress_Title).equals(main.getString(R.string.in_progress)));
        // The actual-time label and value show only once the job has started.
        assertTrue(main.findViewById(R.id.txtOwner_Dashboard_InProgress_ActualTime).isShown());
        assertTrue(main.findViewById(R.id.txtOwner_Dashboard_InProgress_Actual).isShown());
        click(main, R.id.imgOwner_Dashboard_InProgress_Back);
        rows = rows(main);
        // The pending job moves to directly under the In progress header, with the check icon.
        assertEquals(rows.toString(), rows.indexOf(main.getString(R.string.in_progress)) + 1, rows.indexOf("Pending job|" + R.drawable.ic_check));
    }

    /** The card's more icon, cancel job, then Okay on the warning. */
    static void cancel(OwnerMain main) {
        // The options dialog reuses the btnCamera id for its cancel entry. Each idle lets the next
        // dialog appear before dialogWith looks for it.
        click(main, R.id.imgOwner_Dashboard_InProgress_More);
        dialogWith(R.id.btnCamera).findViewById(R.id.btnCamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogWith(R.id.btnCleaner_JobDone_Positive).findViewById(R.id.btnCleaner_JobDone_Positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancellingARequestRemovesItUnlessTheJobHasStarted() throws Exception {
        Data d = data();
        // A second request, 48 hours ahead and sent only to Carl. The cancel-after-start case
        // needs a request that no other test step touches.
        String other = request(d.owner, "Other job", System.currentTimeMillis() + 48 * HOUR, d.second);
        OwnerMain main = dashboard(d.owner);
        open(main, "Pending job");
        cancel(main);
        // Cancelling a request nobody has started closes the card, so the title view disappears
        // from the activity.
        waitFor(() -> main.findViewById(R.id.txtOwner_Dashboard_InProgress_Title) == null);
        assertTrue(rows(main).stream().noneMatch(r -> r.startsWith("Pending job")));
        JSONArray cleanerRequests = find("CleanerRequest", new JSONObject().put("jobRequestId", d.pending));
        // Every CleanerRequest of the cancelled request is expected to carry status 5.
        for (int i = 0; i < cleanerRequests.length(); i++) assertEquals(5, cleanerRequests.getJSONObject(i).getInt("status"));

        open(main, "Other job");
        // Carl accepts and starts the job after the card is already open, so the card still offers
        // a cancel.
        answer(d.secondEmail, d.second, other, true);
        progress(other, System.currentTimeMillis(), false, false);
        cancel(main);
        // A started job refuses the cancel with this toast, the card stays open, and Carl's
        // CleanerRequest keeps status 3.
        waitFor(() -> "Sorry! the cleaner has started the job".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.findViewById(R.id.txtOwner_Dashboard_InProgress_Title).isShown());
        assertEquals(3, find("CleanerRequest", new JSONObject().put("jobRequestId", other)).getJSONObject(0).getInt("status"));
    }

    @Test
    public void aCleanersResponseShowsItsAnswerAndContacts() throws Exception {
        Data d = data();
        OwnerMain main = dashboard(d.owner);
        open(main, "Started job");
        ViewGroup others = (ViewGroup) main.findViewById(R.id.llOwner_Dashboard_InProgress_CleanerContainer);
        // Child 0 is Carl Cole, the only cleaner besides the accepted one.
        others.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.Declined), text(main, R.id.txtOwner_Request_RequestDetails_Response_CleanerStatus));
        assertEquals("On my way", text(main, R.id.txtOwner_Request_RequestDetail_Response_CleanerNote));
        assertEquals("Carl Cole", text(main, R.id.txtOwner_Request_RequestDetails_Response_CleanerName));
        click(main, R.id.imgSMS);
        // Each contact icon starts an intent built from Carl's stored phone or email.
        // getNextStartedActivity consumes the intents in order, so the SMS, dial and email checks
        // must stay in this sequence.
        assertEquals("smsto:" + d.secondPhone, shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.imgDial);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + d.secondPhone, dial.getDataString());
        click(main, R.id.imgEmail);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + d.secondEmail, mail.getDataString());
    }

    /**
     * Taps an item row of the card and returns the content container of the fragment it opens.
     */
    static ViewGroup openItem(OwnerMain main, int row) {
        ((ViewGroup) main.findViewById(R.id.llOwner_Dashboard_InProgress_ItemContainer)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by this tag exactly as spelled. If the tap has not added it by
        // the time the looper is idle, this throws.
        ViewGroup content = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("verificationReportProplemFragment").getView()
                .findViewById(R.id.llOwner_Dashboard_VerificationAndProblems_Content);
        // The screen builds its content from a thread of its own, through runOnUiThread.
        waitFor(() -> content.getChildCount() > 0);
        return content;
    }

    @Test
    public void verificationPicturesProblemsAndIncompleteTasksOpenFromTheCard() throws Exception {
        Data d = data();
        OwnerMain main = dashboard(d.owner);
        open(main, "Started job");
        ViewGroup pictures = openItem(main, 0);
        // Door and Kitchen have verification images; Lock has none.
        assertEquals(2, pictures.getChildCount());
        click(main, R.id.imgOwner_Dashboard_VerificationAndProblems_Back);

        ViewGroup problems = openItem(main, 1);
        assertEquals(1, problems.getChildCount());
        assertTrue(((TextView) problems.getChildAt(0).findViewById(R.id.txtOwner_Dashboard_ReportProblem_Item_Date)).getText().toString()
                .matches("\\w{3} \\d\\d, \\d{4}, \\d+:\\d\\d [AP]M"));
        ViewGroup text = (ViewGroup) problems.getChildAt(0).findViewById(R.id.llOwner_Dashboard_ReportProblem);
        // The U+FFFC in the problem text becomes an ImageView between the two text pieces.
        assertEquals(3, text.getChildCount());
        assertEquals("Broken ", ((TextView) text.getChildAt(0)).getText().toString());
        assertTrue(text.getChildAt(1) instanceof ImageView);
        assertEquals(" glass", ((TextView) text.getChildAt(2)).getText().toString());
        click(main, R.id.imgOwner_Dashboard_VerificationAndProblems_Back);

        ((ViewGroup) main.findViewById(R.id.llOwner_Dashboard_InProgress_ItemContainer)).getChildAt(2).performClick();
        Owner_Incomplete_FullScreen incomplete = next(main, Owner_Incomplete_FullScreen.class);
        ViewPager pager = (ViewPager) incomplete.findViewById(R.id.viewpager);
        // Two pages, one for each frame that is not done: Kitchen, then Lock.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Kitchen", ((TextView) pager.getChildAt(0).findViewById(R.id.txtOwner_IncompleteTasks_SkinTitle)).getText().toString());
        // The jump is made without smooth scrolling, and then the looper is idled so the pager
        // builds the page for position 1.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View lock = null;
        // The pager's children are not kept in position order, so the Lock page is found by its
        // title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.txtOwner_IncompleteTasks_SkinTitle)).getText().toString().equals("Lock")) lock = page;
        }
        // Lock needs verification but has no image, so its missing-verification mark shows.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.imgOwner_IncompleteTasks_MissingVerify).getVisibility());
        click(incomplete, R.id.txtOwner_IncompleteTaks_Done);
        assertTrue(incomplete.isFinishing());
    }

    @Test
    public void sectionsFollowProgressAndTheFortyEightHourRuleAndIconsFollowRequests() throws Exception {
        String owner = newOwner();
        String cleanerEmail = newCleaner();
        String cleaner = newContact(owner, cleanerEmail);
        long now = System.currentTimeMillis();
        // Declined: sent to the only contact, who declines. It stays under Requests with the
        // attention icon, and its card is titled Declined.
        String declined = request(owner, "Declined job", now + 5 * HOUR, cleaner);
        answer(cleanerEmail, cleaner, declined, false);
        // Recent and Old differ only in start time, 47 against 50 hours ago, and neither is done.
        // The 48-hour rule keeps Recent in progress and moves Old to History.
        String recent = request(owner, "Recent job", now - 47 * HOUR, cleaner);
        answer(cleanerEmail, cleaner, recent, true);
        progress(recent, now - 47 * HOUR, false, false);
        String old = request(owner, "Old job", now - 50 * HOUR, cleaner);
        answer(cleanerEmail, cleaner, old, true);
        progress(old, now - 50 * HOUR, false, false);
        // A request from this owner to a contact of some other owner. The expected rows show that
        // it is left off the dashboard.
        request(owner, "Stranger job", now + 6 * HOUR, newContact(newOwner(), newCleaner()));

        OwnerMain main = dashboard(owner);
        assertEquals(List.of(main.getString(R.string.Requests), "Declined job|" + R.drawable.ic_sm_attenion,
                main.getString(R.string.in_progress), "Recent job|" + R.drawable.ic_check,
                main.getString(R.string.History), "Old job|" + R.drawable.ic_check), rows(main));
        open(main, "Declined job");
        assertEquals(main.getString(R.string.Declined), text(main, R.id.txtOwner_Dashboard_InProgress_Title));
    }

    @Test
    public void anOwnerWithNothingSeesTheEmptyDashboard() throws Exception {
        OwnerMain main = dashboard(newOwner());
        // With no requests at all, the empty background is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlOwner_Dashboard_EmptyBackground).getVisibility());
    }
}
