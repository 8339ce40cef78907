/*
 * Tests the schedule screens (activities, tours, tasks, the month calendar and a day's visit list)
 * against the StubServer, and provides the static helpers the other Crm tests import. The helpers
 * drive Robolectric: open taps a view and starts the intent it recorded; row, tap and pick find
 * list rows by shown text; setDate and select work the date picker and spinners; gpsOn and fix
 * feed the LocationManager; photo delivers a camera result; activity and contact build server
 * rows. Each test seeds rows, logs in through home, drives a form or the calendar, then checks the
 * saved rows, Home's counts or the marker codes that marker reads once the calendar's two
 * AsyncTasks finish.
 */
package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvaro.stubs.StubServer;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.MyImagePicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** J18-J22: activities, tours, tasks, the schedule calendar and a day's visits, against the company server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrmScheduleTest {
    private StubServer server;
    /**
     * Static, so it keeps counting across tests in the same JVM. Each fix adds 60000 before use,
     * giving times 61000, 121000 and so on, so every fix is later than the one before.
     */
    private static long fixTime = 1000;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        Screens.licensed();
        // Empties Material's process-wide snackbar queue, which the rules tests below depend on.
        freshSnackbars();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers, also used by the other Crm tests ----

    /** The application of the running test (each test has its own). */
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(Activity a, int id) {
        // Any view id that is not a TextView, or is missing from the screen, throws here rather
        // than returning text.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a view of a screen and starts the screen it opens. */
    static Activity open(Activity from, int id) {
        Screens.click(from.getWindow().getDecorView(), id);
        // The click only records the intent, and Screens.start brings the new screen up.
        return Screens.start(shadowOf(from).getNextStartedActivity());
    }

    /** The first row of a list whose shown text contains text, or -1. */
    static int row(ListView l, String text) {
        // Returns -1 instead of throwing for a missing list or adapter, so waitFor conditions can
        // call it before a list loads.
        if (l == null || l.getAdapter() == null)
            return -1;
        // Builds each row with a null convertView and matches by substring, so a short text such
        // as a city name matches the first row that contains it anywhere.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (Screens.text(l.getAdapter().getView(i, null, l)).contains(text))
                return i;
        return -1;
    }

    /** Taps the row showing text in a list, once it is there. */
    static void tap(ListView l, String text) {
        // The condition's result is not kept, so the row is searched again after the wait; the
        // text doubles as the failure message.
        assertTrue(text, Screens.waitFor(() -> row(l, text) >= 0));
        int i = row(l, text);
        // The position is passed as both position and id.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
    }

    /** Picks the row showing text in the pick list (DynamicListDialog) shown last. */
    static void pick(String text) {
        Dialog d = Screens.dialogWith(R.id.listViewD);
        tap(d.findViewById(R.id.listViewD), text);
    }

    /** Sets the date picker of the dialog shown last to day and taps Ok. */
    static void setDate(Calendar day) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // find takes the first DatePicker in the dialog's view tree. Calendar months and
        // updateDate months are both zero-based, so no offset is needed.
        find(d.getWindow().getDecorView(), DatePicker.class)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The Ok button commits the date; updateDate alone only moves the picker.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> true);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first and pre-order: the view itself is checked before its children, children are
        // checked in index order, and null means no match anywhere below.
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Chooses a spinner item as a tap does; the spinner reports it when laid out. */
    static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // Advances the paused main looper by 100 ms so the spinner's posted selection callback
        // runs before the test reads or submits the form.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Material's snackbar queue is process-wide: one left on an earlier test's screen would hold up the next. */
    static void freshSnackbars() throws Exception {
        // Reflection clears the static SnackbarManager instance field, which drops any queue left
        // by an earlier test.
        java.lang.reflect.Field f = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Waits for a snackbar with that message on the screen, then lets it time out as a user sees it
     * go before the next tap. Material keeps a queued snackbar only weakly, so one queued behind
     * another can be collected and never shown.
     */
    static boolean snack(Activity a, String msg) {
        // First waits for the snackbar to appear. Three seconds of looper time then cover
        // Material's long duration, and the final wait checks it is gone. The result is true only
        // if it both appeared and left.
        boolean shown = Screens.waitFor(() -> hasSnack(a.getWindow().getDecorView(), msg));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return shown && Screens.waitFor(() -> !hasSnack(a.getWindow().getDecorView(), msg));
    }

    private static boolean hasSnack(View v, String msg) {
        // Matches Material's snackbar_text id with exact message text; any view carrying that id
        // is cast to TextView.
        if (v.getId() == com.google.android.material.R.id.snackbar_text && ((TextView) v).getText().toString().equals(msg))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasSnack(((ViewGroup) v).getChildAt(i), msg))
                    return true;
        return false;
    }

    /** Location permission granted and the GPS provider on, as on a device with location on. */
    static LocationManager gpsOn() {
        // Grants both fine and coarse location, and enables only the GPS provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** A GPS fix through the LocationManager. */
    static void fix(double lat, double lng) {
        // Accuracy 5 and the time from fixTime are set on each fix, alongside the coordinates.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(fixTime += 60000);
        shadowOf((LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        Screens.waitFor(() -> true);
    }

    /** A camera photo handed to a screen as MyImagePicker's camera result. */
    static void photo(Activity a) throws Exception {
        // The same cache file is overwritten on every call, and the 40 by 30 bitmap keeps the
        // upload small.
        File f = new File(ctx().getCacheDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries a null Intent, so MyImagePicker.sPath is the only reference to
        // the file.
        MyImagePicker.sPath = f.getAbsolutePath();
        // getMethod sees only public methods, so each screen passed here must override
        // onActivityResult as public or the lookup throws NoSuchMethodException.
        a.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class).invoke(a, MyImagePicker.CAMERA, Activity.RESULT_OK, null);
    }

    static String ymd(Calendar c) {
        // Calendar months are zero-based, hence the +1: month index 2 with day 5 gives "-03-05"
        // after the year.
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static Calendar day(int addDays) {
        Calendar c = Calendar.getInstance();
        // Adding days rolls over month and year ends, so day(1) on a month's last day falls in the
        // next month.
        c.add(Calendar.DAY_OF_MONTH, addDays);
        return c;
    }

    /** A schedule row as Add_Activity / Add_Tour / Add_Task save it. */
    static JSONObject activity(String id, String type, String date, String contactId, String purposeId) throws Exception {
        // Title, AreaId and StatusId are empty, and UID and AssignUID are "1" for the admin login.
        // Tests chain put to make a row belong to user "2".
        return new JSONObject().put("ActivityId", id).put("Type", type).put("Vch_Date", date).put("Title", "").put("UID", "1")
                .put("AssignUID", "1").put("ContactId", contactId).put("PurposeId", purposeId).put("AreaId", "").put("StatusId", "");
    }

    /** A contact as Add_Contact saves it, with the id the server gave it. */
    static JSONObject contact(String id, String name, String mobile, String statusId, String cityId) throws Exception {
        // AccountId repeats ContactId, and every contact gets the same CreatedTime and lead source
        // "1".
        return new JSONObject().put("ContactId", id).put("AccountId", id).put("FullName", name).put("NickName", "")
                .put("MobilePhone", mobile).put("LeadSourceId", "1").put("LeadStatusId", statusId).put("Homecityid", cityId)
                .put("AreaId", "").put("AreaName", "").put("ImagePath", "").put("CreatedTime", "2025-01-10T10:00:00").put("UID", "1");
    }

    /** Android brings a screen back to the front (onStart) when the one it opened finishes. */
    static void back(Activity a) {
        // Calls onStart directly through the instrumentation; the screens tested here reload their
        // data then.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(a);
    }

    /** The calendar cell of a date: its marker code (EventType). */
    static String marker(Schedule_Activity s, String date) {
        // Returns null while either task is unfinished, so a waitFor condition keeps polling
        // instead of reading a half-built grid.
        if (((AsyncTask<?, ?, ?>) s.dataAsync).getStatus() != AsyncTask.Status.FINISHED
                || ((AsyncTask<?, ?, ?>) s.calendarAsync).getStatus() != AsyncTask.Status.FINISHED)
            return null;
        for (HashMap<String, String> cell : s.CalendarArray)
            if (date.equals(cell.get(Schedule_Activity.Key_Date)))
                return cell.get(Schedule_Activity.Key_EventType);
        return null;
    }

    /** Taps the calendar cell of a date. */
    static void tapDay(Schedule_Activity s, String date) {
        // Has no bound: a date absent from CalendarArray makes get throw
        // IndexOutOfBoundsException.
        int cell = 0;
        while (!date.equals(s.CalendarArray.get(cell).get(Schedule_Activity.Key_Date)))
            cell++;
        ((GridView) s.findViewById(R.id.calendarView)).performItemClick(null, cell, cell);
    }

    private Activity home() {
        return home(server);
    }

    /** Logs in as admin; returns Home once it has cached the lookup lists (expense accounts come last). */
    static Activity home(StubServer server) {
        Activity home = Screens.home(server, "admin", "admin123");
        // Waits until the session key "expanseResult" holds an AccountId, so later pickers find
        // their lookup lists.
        assertTrue(Screens.waitFor(() -> com.norvaro.utils.MySession.get(ctx(), "expanseResult").contains("AccountId")));
        return home;
    }

    // ---- jobs ----

    @Test
    public void anActivityIsSavedCountsOnHomeAndMarksItsDay() throws Exception {
        Activity home = home();
        Activity add = open(home, R.id.layActivity);
        // Picks the Leave type, which is stored as Type "Leave".
        Screens.click(add.getWindow().getDecorView(), R.id.layLeave);
        Calendar tomorrow = day(1);
        Screens.click(add.getWindow().getDecorView(), R.id.edActivityDate);
        setDate(tomorrow);
        // The field shows the date converted by ConvertDate.yyTOdd2, while the saved Vch_Date
        // stays in ymd form.
        assertEquals(ConvertDate.yyTOdd2(ymd(tomorrow)), text(add, R.id.edActivityDate));
        Screens.type(add.getWindow().getDecorView(), R.id.edNotes, "Family function");
        Screens.click(add.getWindow().getDecorView(), R.id.crdSubmit);
        assertTrue(Screens.waitFor(add::isFinishing));
        assertEquals("Successfully added", Screens.toast());
        JSONObject saved = server.row("DEMO01", "schedule", 0);
        assertEquals("Leave", saved.getString("Type"));
        assertEquals(ymd(tomorrow), saved.getString("Vch_Date"));
        assertEquals("Family function", saved.getString("Notes"));

        back(home);
        // back reruns Home's onStart, which refreshes the count to the one saved activity.
        assertTrue(Screens.waitFor(() -> text(home, R.id.txtActivityCount).equals("1")));
        Schedule_Activity calendar = (Schedule_Activity) open(home, R.id.laySCHEDULE);
        // When tomorrow is in the next month, the test waits for the current grid to load before
        // pressing next month; otherwise tomorrow's cell would never appear.
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            assertTrue(Screens.waitFor(() -> marker(calendar, ymd(day(0))) != null));
            Screens.click(calendar.getWindow().getDecorView(), R.id.imgNextMonth);
        }
        assertTrue(Screens.waitFor(() -> "0".equals(marker(calendar, ymd(tomorrow)))));
    }

    @Test
    public void anActivityGoesToTheUserPickedToDoIt() throws Exception {
        Add_Activity add = (Add_Activity) open(home(), R.id.layActivity);
        // Waits for the assignee list to load first, so the picker has the sales user to choose.
        assertTrue(Screens.waitFor(() -> !add.assignToArray.isEmpty()));
        Screens.click(add.getWindow().getDecorView(), R.id.edAssignTo);
        pick("Ravi Sales");
        Screens.click(add.getWindow().getDecorView(), R.id.crdSubmit);
        assertTrue(Screens.waitFor(add::isFinishing));
        // AssignUID takes the picked user's id "2", while FirstUID stays the logged-in admin's
        // "1".
        assertEquals("2", server.row("DEMO01", "schedule", 0).getString("AssignUID"));
        assertEquals("1", server.row("DEMO01", "schedule", 0).getString("FirstUID"));
    }

    /** A geocoder that knows nothing of a point: its one address has no parts and no feature name. */
    @Implements(Geocoder.class)
    public static class BareGeocoder {
        /**
         * Returns one empty Address whatever the point or max, so every part of the lookup comes
         * back unset.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return Collections.singletonList(new Address(Locale.getDefault()));
        }
    }

    @Test
    @Config(shadows = BareGeocoder.class)
    public void aFixWhereTheGeocoderKnowsNoAddressIsKeptWithNoAreaName() throws Exception {
        gpsOn();
        open(home(), R.id.layTour);
        fix(18.52, 73.85);
        // The fix is still stored despite the bare address, with an empty AreaName.
        assertTrue(Screens.waitFor(() -> LocationData.getL(ctx(), "Latitude").equals("18.52")));
        assertEquals("", LocationData.getL(ctx(), "AreaName"));
    }

    @Test
    public void aTourAtAPickedClientIsSavedWithItsPurposeAndLocation() throws Exception {
        server.insert("DEMO01", "contacts", contact("7", "Acme Corp", "9876500001", "1", "1"));
        gpsOn();
        Activity home = home();
        Activity add = open(home, R.id.layTour);
        fix(18.52, 73.85);
        // The submit needs a stored fix; without one the form shows the location error checked in
        // the tour rules test.
        assertTrue(Screens.waitFor(() -> !LocationData.getL(ctx(), "Latitude").equals("")));

        Screens.click(add.getWindow().getDecorView(), R.id.edClient);
        Intent pickIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity contacts = Screens.start(pickIntent);
        tap(contacts.findViewById(R.id.listView), "Acme Corp");
        assertTrue(contacts.isFinishing());
        // Delivers the picker's result to Add_Tour with the same intent, so the request codes
        // match.
        shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("Acme Corp", text(add, R.id.edClient));
        Screens.click(add.getWindow().getDecorView(), R.id.edPurpose);
        pick("Follow Up");
        Screens.type(add.getWindow().getDecorView(), R.id.edNotes, "Quarterly review");
        Screens.click(add.getWindow().getDecorView(), R.id.crdSubmit);
        assertTrue(Screens.waitFor(add::isFinishing));

        JSONObject saved = server.row("DEMO01", "schedule", 0);
        assertEquals("Tour", saved.getString("Type"));
        assertEquals("Client", saved.getString("TourAt"));
        assertEquals("7", saved.getString("ContactId"));
        // The picked "Follow Up" purpose is expected to be stored as PurposeId "2".
        assertEquals("2", saved.getString("PurposeId"));
        assertEquals("18.52", saved.getString("Latitude"));
        back(home);
        assertTrue(Screens.waitFor(() -> text(home, R.id.txtTourCount).equals("1")));
    }

    @Test
    public void aRepeatingTaskIsSavedWithItsRules() throws Exception {
        server.insert("DEMO01", "contacts", contact("7", "Acme Corp", "9876500001", "1", "1"));
        Activity home = home();
        Activity add = open(home, R.id.layTask);
        Screens.click(add.getWindow().getDecorView(), R.id.edClient);
        Intent pickIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity contacts = Screens.start(pickIntent);
        tap(contacts.findViewById(R.id.listView), "Acme Corp");
        shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        Screens.type(add.getWindow().getDecorView(), R.id.edTitle, "Send quotation");
        Screens.type(add.getWindow().getDecorView(), R.id.edTaskDetails, "Price list for 2025");
        // Repeat position 5 saves "Customize" and shows the frequency fields. Frequency position 2
        // saves "Week(s)", and Every position 2 saves "2".
        select(add, R.id.spnRepeat, 5);
        select(add, R.id.spnFrequency, 2);
        select(add, R.id.spnEvery, 2);
        Screens.click(add.getWindow().getDecorView(), R.id.edEndsOn);
        setDate(day(60));
        ((CheckBox) add.findViewById(R.id.chkByEmail)).setChecked(true);
        Screens.click(add.getWindow().getDecorView(), R.id.crdSubmit);
        assertTrue(Screens.waitFor(add::isFinishing));

        JSONObject saved = server.row("DEMO01", "schedule", 0);
        assertEquals("Task", saved.getString("Type"));
        assertEquals("Send quotation", saved.getString("Title"));
        assertEquals("Customize", saved.getString("Repeat"));
        assertEquals("Week(s)", saved.getString("Frequence"));
        assertEquals("2", saved.getString("Every"));
        assertEquals(ymd(day(60)), saved.getString("EndsOn"));
        // The checkbox state is stored as the string "true".
        assertEquals("true", saved.getString("IsByEmail"));
        back(home);
        assertTrue(Screens.waitFor(() -> text(home, R.id.txtTaskCount).equals("1")));
    }

    @Test
    public void theCalendarMarksTheSavedDaysAndItsArrowsChangeMonth() throws Exception {
        Calendar now = Calendar.getInstance(), next = Calendar.getInstance();
        // Setting day 1 before adding a month keeps next at the start of the following month.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        String d2 = String.format("%04d-%02d-02", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        // substring(0, 8) keeps the year-month prefix with its trailing dash, so d3 and n5 are
        // days 3 and 5.
        String d3 = d2.substring(0, 8) + "03", n5 = ymd(next).substring(0, 8) + "05";
        server.insert("DEMO01", "schedule", activity("1", "Tour", d2, "", "1"));
        server.insert("DEMO01", "schedule", activity("2", "Office Work", d3, "", ""));
        server.insert("DEMO01", "schedule", activity("3", "Holiday", n5, "", ""));
        Activity home = home();
        Schedule_Activity calendar = (Schedule_Activity) open(home, R.id.laySCHEDULE);
        assertTrue(Screens.waitFor(() -> "1".equals(marker(calendar, d2))));
        assertEquals("2", marker(calendar, d3));
        // The grid holds whole weeks, so its cell count is a multiple of 7.
        assertEquals(0, calendar.CalendarArray.size() % 7);

        Screens.click(calendar.getWindow().getDecorView(), R.id.imgNextMonth);
        assertTrue(Screens.waitFor(() -> "0".equals(marker(calendar, n5))));
        Screens.click(calendar.getWindow().getDecorView(), R.id.imgPrevMonth);
        // Returning to the first month must mark its days again after the next month was shown.
        assertTrue(Screens.waitFor(() -> "2".equals(marker(calendar, d3))));

        tapDay(calendar, d3);
        // Tapping a cell stores the date in the static sSelectedDate and starts Schedule_Details.
        assertEquals(d3, Schedule_Activity.sSelectedDate);
        assertEquals("Schedule_Details", Screens.started(calendar));
    }

    @Test
    public void theArrowsReachALeapDayAndAnotherUserSeesOnlyTheirOwnMarkers() throws Exception {
        // other is day 1 of the current month, or day 2 when today is the 1st, so it never equals
        // today.
        String today = ymd(day(0)), other = today.substring(0, 8) + (today.endsWith("-01") ? "02" : "01");
        server.insert("DEMO01", "schedule", activity("1", "Leave", "2028-02-29", "", ""));
        server.insert("DEMO01", "schedule", activity("2", "Tour", today, "", "1"));
        // UID and AssignUID "2" make this row the sales user's alone.
        server.insert("DEMO01", "schedule", activity("3", "Holiday", other, "", "").put("UID", "2").put("AssignUID", "2"));
        Schedule_Activity calendar = (Schedule_Activity) open(home(), R.id.laySCHEDULE);
        assertTrue(Screens.waitFor(() -> "1".equals(marker(calendar, today))));

        // As on the last day of a month: the arrows then pass months with fewer days.
        calendar._calendar.set(Calendar.DAY_OF_MONTH, calendar._calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // shown tracks the month the calendar should display, always on its first day.
        Calendar shown = new GregorianCalendar(day(0).get(Calendar.YEAR), day(0).get(Calendar.MONTH), 1);
        Calendar leap = new GregorianCalendar(2028, Calendar.FEBRUARY, 1);
        // The leap month may lie before or after today, so the arrow direction is chosen once.
        int step = shown.before(leap) ? 1 : -1;
        while (shown.compareTo(leap) != 0) {
            Screens.click(calendar.getWindow().getDecorView(), step > 0 ? R.id.imgNextMonth : R.id.imgPrevMonth);
            shown.add(Calendar.MONTH, step);
            // After every click the header must name the expected month, and the next wait needs
            // that month's first-day cell before the test clicks again.
            assertEquals(DateFormat.format("MMMM yyyy", shown).toString(), text(calendar, R.id.txtCalanderMonth) + " " + text(calendar, R.id.txtCalanderYear));
            assertTrue(Screens.waitFor(() -> marker(calendar, ymd(shown)) != null));
        }
        // The leave on the leap day marks that cell "0".
        assertEquals("0", marker(calendar, "2028-02-29"));

        // Logs in as the sales user for a second calendar.
        Schedule_Activity sales = (Schedule_Activity) open(Screens.home(server, "sales", "sales123"), R.id.laySCHEDULE);
        assertTrue(Screens.waitFor(() -> "0".equals(marker(sales, other))));
        // The admin's tour leaves today's cell present but unmarked for this user.
        assertEquals("", marker(sales, today));
    }

    @Test
    public void aDayShowsItsToursTakesAVisitStatusAndAddsATour() throws Exception {
        String today = ymd(day(0));
        server.insert("DEMO01", "contacts", contact("7", "Acme Corp", "9876500001", "1", "1"));
        server.insert("DEMO01", "schedule", activity("1", "Tour", today, "7", "1"));
        gpsOn();
        Activity home = home();
        Schedule_Activity calendar = (Schedule_Activity) open(home, R.id.laySCHEDULE);
        assertTrue(Screens.waitFor(() -> "1".equals(marker(calendar, today))));
        tapDay(calendar, today);
        Activity details = Screens.start(shadowOf(calendar).getNextStartedActivity());
        ListView list = details.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> row(list, "Acme Corp") == 0));
        View tour = list.getAdapter().getView(0, null, list);
        // The tour's purpose id 1 is shown by name, "Demo".
        assertTrue(Screens.text(tour).contains("Demo"));
        // An unvisited tour offers the visit action.
        assertEquals(View.VISIBLE, tour.findViewById(R.id.layVisit).getVisibility());

        tour.findViewById(R.id.layVisit).performClick();
        Dialog visit = Screens.dialogWith(R.id.crdDSubmit);
        visit.findViewById(R.id.edStatus).performClick();
        pick("Visited");
        Screens.type(visit.getWindow().getDecorView(), R.id.edNotes, "Met the buyer");
        // The fix is taken while the dialog is open, and the saved Latitude asserted below comes
        // from this fix.
        fix(18.53, 73.86);
        photo(details);
        // The result of this wait is not asserted; the submit then runs whether or not the upload
        // has finished.
        Screens.waitFor(() -> !((Schedule_Details) details).statusDialog.sImagePathServer.equals(""));
        visit.findViewById(R.id.crdDSubmit).performClick();
        assertTrue(Screens.waitFor(() -> "Successfully updated".equals(Screens.toast())));
        assertFalse(visit.isShowing());
        JSONObject saved = server.row("DEMO01", "schedule", 0);
        // Picking "Visited" stores StatusId "1".
        assertEquals("1", saved.getString("StatusId"));
        assertEquals("Met the buyer", saved.getString("StatusNote"));
        assertTrue(saved.getString("ImagePath").startsWith("/"));
        assertEquals("18.53", saved.getString("Latitude"));
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1
                && Screens.text(list.getAdapter().getView(0, null, list)).contains("Visited")));
        // Once a status is stored, the row no longer offers the visit action.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.layVisit).getVisibility());

        // + opens Add_Tour (dated today); the tour saved there joins the day on return.
        Activity add = open(details, R.id.fabAdd);
        // Type position 1 switches Add_Tour to an area tour, so an area replaces the client.
        select(add, R.id.spnType, 1);
        Screens.click(add.getWindow().getDecorView(), R.id.edArea);
        pick("Andheri, Mumbai");
        Screens.click(add.getWindow().getDecorView(), R.id.edPurpose);
        pick("Demo");
        Screens.click(add.getWindow().getDecorView(), R.id.crdSubmit);
        assertTrue(Screens.waitFor(add::isFinishing));
        back(details);
        // The new tour joins the day's list when the details screen's onStart runs again, making
        // two rows.
        assertTrue(Screens.waitFor(() -> row(list, "Andheri, Mumbai") >= 0 && list.getAdapter().getCount() == 2));
    }

    // ---- rules ----

    @Test
    public void theTourFormNamesWhatIsMissing() {
        // Shows the tour form's messages in check order: client, then area once the type needs
        // one, then purpose, then location.
        Activity home = home();
        Activity add = open(home, R.id.layTour);
        View root = add.getWindow().getDecorView();
        Screens.click(root, R.id.crdSubmit);
        assertTrue(snack(add, "Please Select client"));
        select(add, R.id.spnType, 1);
        // The area type shows the area field and hides the client field.
        assertEquals(View.VISIBLE, add.findViewById(R.id.tilArea).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.tilClient).getVisibility());
        Screens.click(root, R.id.crdSubmit);
        assertTrue(snack(add, "Please Select Area"));
        Screens.click(root, R.id.edArea);
        pick("Shivaji Nagar, Pune");
        Screens.click(root, R.id.crdSubmit);
        assertTrue(snack(add, "Please Select Purpose"));
        Screens.click(root, R.id.edPurpose);
        pick("Demo");
        Screens.click(root, R.id.crdSubmit);
        // No fix was ever stored (location is off here), so nothing is sent.
        assertTrue(snack(add, "Your location not able get. please restart app and try again."));
        Screens.settle();
        // None of the failed submits sends a row, and the screen stays open.
        assertEquals(0, server.rows("DEMO01", "schedule"));
        assertFalse(add.isFinishing());
    }

    @Test
    public void theTaskFormNamesWhatIsMissing() throws Exception {
        server.insert("DEMO01", "contacts", contact("7", "Acme Corp", "9876500001", "1", "1"));
        Activity home = home();
        Activity add = open(home, R.id.layTask);
        View root = add.getWindow().getDecorView();
        // End date and frequency stay hidden until Repeat is set to position 5.
        assertEquals(View.GONE, add.findViewById(R.id.tilEndsOn).getVisibility());
        select(add, R.id.spnRepeat, 5);
        assertEquals(View.VISIBLE, add.findViewById(R.id.tilEndsOn).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.layFrequency).getVisibility());
        Screens.click(root, R.id.crdSubmit);
        assertTrue(snack(add, "Please select Frequency"));
        // With a frequency now chosen, the next missing rule is Every.
        select(add, R.id.spnFrequency, 1);
        Screens.click(root, R.id.crdSubmit);
        assertTrue(snack(add, "Please select Every"));
        // Setting Repeat back to position 0 hides the frequency fields and drops their checks, so
        // the client check comes next.
        select(add, R.id.spnRepeat, 0);
        assertEquals(View.GONE, add.findViewById(R.id.layFrequency).getVisibility());
        Screens.click(root, R.id.crdSubmit);
        assertTrue(snack(add, "Please select client"));
        Screens.click(root, R.id.edClient);
        Intent pickIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity contacts = Screens.start(pickIntent);
        tap(contacts.findViewById(R.id.listView), "Acme Corp");
        shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        Screens.click(root, R.id.crdSubmit);
        assertTrue(snack(add, "Please enter title"));
        Screens.type(root, R.id.edTitle, "Call back");
        Screens.click(root, R.id.crdSubmit);
        assertTrue(snack(add, "Please enter details"));
        // Title and details are checked last, and no row is sent at any step.
        assertEquals(0, server.rows("DEMO01", "schedule"));
    }

    @Test
    public void aDayMarkerFollowsItsTypesAndAVisitNeedsAStatus() throws Exception {
        String today = ymd(day(0));
        Calendar now = Calendar.getInstance();
        String ym = today.substring(0, 8);
        // day1 is the 1st, or the 2nd when today is the 1st, so it differs from today within the
        // same month.
        int other = now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        String day1 = ym + String.format("%02d", other);
        // Today: a tour and office work (mixed); another day: office work alone (blue).
        server.insert("DEMO01", "schedule", activity("1", "Tour", today, "", "1"));
        server.insert("DEMO01", "schedule", activity("2", "Office Work", today, "", ""));
        server.insert("DEMO01", "schedule", activity("3", "Office Work", day1, "", ""));
        // Another user's leave marks nothing here.
        server.insert("DEMO01", "schedule", activity("4", "Leave", day1, "", "").put("UID", "2").put("AssignUID", "2"));
        Activity home = home();
        Schedule_Activity calendar = (Schedule_Activity) open(home, R.id.laySCHEDULE);
        assertTrue(Screens.waitFor(() -> "3".equals(marker(calendar, today))));
        assertEquals("2", marker(calendar, day1));

        // Sets the selected date directly instead of tapping the calendar, then starts the details
        // screen itself.
        Schedule_Activity.sSelectedDate = today;
        Activity details = Screens.start(new Intent(ctx(), Schedule_Details.class));
        ListView list = details.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        int office = row(list, "Office Work");
        // An office-work row uses the round_blue2 drawable for its type mark and offers no visit
        // action.
        assertEquals(R.drawable.round_blue2, shadowOf(list.getAdapter().getView(office, null, list)
                .findViewById(R.id.vType).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, list.getAdapter().getView(office, null, list).findViewById(R.id.layVisit).getVisibility());

        ((Schedule_Details) details).openVisitStatus(row(list, "Tour"));
        Dialog visit = Screens.dialogWith(R.id.crdDSubmit);
        visit.findViewById(R.id.crdDSubmit).performClick();
        // Submitting without a status shows a toast, keeps the dialog open and leaves the stored
        // StatusId empty.
        assertEquals("Please select a status", Screens.toast());
        assertTrue(visit.isShowing());
        assertEquals("", server.row("DEMO01", "schedule", 0).getString("StatusId"));
    }
}
