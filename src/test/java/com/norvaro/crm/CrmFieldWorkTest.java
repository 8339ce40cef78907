/*
 * Exercises the expense form and list, check-in and check-out with GPS uploads, and the signature
 * screen. Each test runs against a fresh server and a licensed state. Static helpers from
 * CrmScheduleTest supply the context, date arithmetic (day, ymd), screen opening, pickers and
 * snackbar checks. Server tables are read back with row and rows, keyed by company code DEMO01 and
 * table name. The rule tests at the end check validation messages and that nothing is sent when
 * input is rejected.
 */
package com.norvaro.crm;

import static com.norvaro.crm.CrmScheduleTest.ctx;
import static com.norvaro.crm.CrmScheduleTest.day;
import static com.norvaro.crm.CrmScheduleTest.open;
import static com.norvaro.crm.CrmScheduleTest.pick;
import static com.norvaro.crm.CrmScheduleTest.row;
import static com.norvaro.crm.CrmScheduleTest.setDate;
import static com.norvaro.crm.CrmScheduleTest.text;
import static com.norvaro.crm.CrmScheduleTest.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norvaro.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/** J26, J27, J14, J28: expenses, check in / check out with location tracking, the signature screen. */
@RunWith(RobolectricTestRunner.class)
public class CrmFieldWorkTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        Screens.licensed();
        // Runs before every test; the rule tests later check messages through
        // CrmScheduleTest.snack.
        CrmScheduleTest.freshSnackbars();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An expense as Expanse_Activity saves it, with the id the server gave it. */
    private JSONObject expense(String id, String uid, String accountId, String date, String amount, String note) throws Exception {
        // Uses the same keys the saving test reads back from the server. UID and AssignUID get the
        // same value, and ImagePath is built from the id, so id "2" gives "/Upload/2.jpg".
        return new JSONObject().put("Id", id).put("AccountId", accountId).put("ExpDate", date).put("TotalExp", amount)
                .put("Narration", note).put("UID", uid).put("AssignUID", uid).put("BID", "1").put("ImagePath", "/Upload/" + id + ".jpg");
    }

    @Test
    public void anExpenseIsSavedWithItsTypeAmountAndReceipt() throws Exception {
        Activity add = open(CrmScheduleTest.home(server), R.id.layExpanse);
        View root = add.getWindow().getDecorView();
        Screens.click(root, R.id.edExpanseDate);
        // The date chosen here, formatted by ymd, is exactly what the saved row's ExpDate must
        // hold.
        setDate(day(-1));
        Screens.click(root, R.id.edExpanseType);
        // Picking "Food Expense" is stored as AccountId "22", while the list test shows AccountId
        // "21" as Travel Expense.
        pick("Food Expense");
        Screens.type(root, R.id.edAmount, "250.50");
        Screens.type(root, R.id.edRemark, "Lunch with client");
        CrmScheduleTest.photo(add);
        // Submit is clicked only once sImagePathWeb holds a path starting with "/", which the
        // saved ImagePath check at the end relies on.
        assertTrue(Screens.waitFor(() -> ((Expanse_Activity) add).sImagePathWeb.startsWith("/")));
        Screens.click(root, R.id.crdSubmit);
        assertTrue(Screens.waitFor(add::isFinishing));
        assertEquals("Successfully added", Screens.toast());
        JSONObject saved = server.row("DEMO01", "expenses", 0);
        assertEquals("22", saved.getString("AccountId"));
        assertEquals(ymd(day(-1)), saved.getString("ExpDate"));
        assertEquals("250.50", saved.getString("TotalExp"));
        assertEquals("Lunch with client", saved.getString("Narration"));
        assertEquals("1", saved.getString("AssignUID"));
        assertTrue(saved.getString("ImagePath").startsWith("/"));
    }

    @Test
    public void theExpenseListShowsADateRangeSearchesAndZoomsAReceipt() throws Exception {
        // Of these three rows, only row 1 is both dated today and owned by UID 1. Row 2 is three
        // days back, and row 3 belongs to UID 2. So the list first shows 1 row, and 2 once the
        // start date moves back three days; row 3 never appears.
        server.insert("DEMO01", "expenses", expense("1", "1", "21", ymd(day(0)), "120", "Auto fare"));
        server.insert("DEMO01", "expenses", expense("2", "1", "22", ymd(day(-3)), "300", "Team lunch"));
        server.insert("DEMO01", "expenses", expense("3", "2", "21", ymd(day(0)), "80", "Bus"));
        Activity expense = open(CrmScheduleTest.home(server), R.id.layExpanse);
        Activity list = open(expense, R.id.imgRight);
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        String shown = Screens.text(rows.getAdapter().getView(0, null, rows));
        // Row 1 (AccountId 21, UID 1) is shown with its type name, the assignee's name and its
        // narration.
        for (String s : new String[]{"Amount: 120", "Type: Travel Expense", "Assign: Asha Admin", "Note: Auto fare"})
            assertTrue(shown, shown.contains(s));

        Screens.click(list.getWindow().getDecorView(), R.id.layStartDate);
        setDate(day(-3));
        assertTrue(Screens.waitFor(() -> rows.getAdapter().getCount() == 2));
        Screens.type(list.getWindow().getDecorView(), R.id.edSearch, "lunch");
        // Typing "lunch" leaves only "Team lunch", which must sit at position 0.
        assertTrue(Screens.waitFor(() -> rows.getAdapter().getCount() == 1 && row(rows, "Team lunch") == 0));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.img).performClick();
        // Tapping the row's image opens Image_Zoom_Dialog, and it stays showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Image_Zoom_Dialog && ShadowDialog.getLatestDialog().isShowing());

        // A list entry with an empty path gets a page with no image.
        HashMap<String, String> none = new HashMap<>();
        none.put(Product_List.Key_ImagePath, "");
        // Builds the dialog directly over one entry with an empty ImagePath, starting at index 0,
        // to check that it still shows.
        Image_Zoom_Dialog zoom = new Image_Zoom_Dialog(list, 0, new ArrayList<>(Collections.singletonList(none)), Product_List.Key_ImagePath);
        zoom.show();
        Screens.settle();
        assertTrue(zoom.isShowing());
    }

    @Test
    public void checkInTracksTheLocationUntilCheckOut() throws Exception {
        CrmScheduleTest.gpsOn();
        Activity home = CrmScheduleTest.home(server);
        // Before check-in, the toggle reads CheckIn; each click flips both the label and the
        // IsCheckIn value sent.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layCheckIn).getVisibility());
        assertEquals("CheckIn", text(home, R.id.txtCheckIn));
        Screens.click(home.getWindow().getDecorView(), R.id.layCheckIn);
        assertEquals("Start Location Tracking", Screens.toast());
        assertTrue(Screens.waitFor(() -> server.rows("DEMO01", "checkins") == 1));
        assertEquals("true", server.row("DEMO01", "checkins", 0).getString("IsCheckIn"));
        assertEquals("CheckOut", text(home, R.id.txtCheckIn));

        // A fix sent while checked in produces one gps row carrying UID "1" and latitude "18.6".
        CrmScheduleTest.fix(18.6, 73.9);
        assertTrue(Screens.waitFor(() -> server.rows("DEMO01", "gps") == 1));
        JSONObject sent = server.row("DEMO01", "gps", 0);
        assertEquals("1", sent.getString("UID"));
        assertEquals("18.6", sent.getString("Latitude"));

        Screens.click(home.getWindow().getDecorView(), R.id.layCheckIn);
        assertEquals("Stop Location Tracking", Screens.toast());
        assertTrue(Screens.waitFor(() -> server.rows("DEMO01", "checkins") == 2));
        JSONObject out = server.row("DEMO01", "checkins", 1);
        assertEquals("false", out.getString("IsCheckIn"));
        // The check-out row carries the last fix's latitude, 18.6.
        assertEquals("18.6", out.getString("Latitude"));
        assertEquals("CheckIn", text(home, R.id.txtCheckIn));
        // A fix at 18.7 after check-out must not add a gps row, so the count stays at 1.
        CrmScheduleTest.fix(18.7, 73.9);
        Screens.settle();
        assertEquals(1, server.rows("DEMO01", "gps"));
    }

    @Test
    public void theSignatureScreenSavesTheDrawingAndReturnsItsPath() {
        Intent intent = new Intent(ctx(), Sign_Activity.class);
        // A non-null result shows the manifest declares Sign_Activity.
        assertNotNull(ctx().getPackageManager().resolveActivity(intent, 0));
        Activity sign = Screens.start(intent);
        SignCanvas first = CrmScheduleTest.find(sign.findViewById(R.id.laySign), SignCanvas.class);
        Screens.click(sign.getWindow().getDecorView(), R.id.layClear);
        SignCanvas canvas = CrmScheduleTest.find(sign.findViewById(R.id.laySign), SignCanvas.class);
        // Clear puts a new SignCanvas in place of the old one instead of wiping it.
        assertNotSame(first, canvas);
        // Draws one stroke from (10,10) to (80,60) with down, move and up events at times 0, 10
        // and 20.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 60, 0));
        Screens.click(sign.getWindow().getDecorView(), R.id.layDone);
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // The result intent's "path" extra names a non-empty file called sign.jpg.
        File saved = new File(shadowOf(sign).getResultIntent().getStringExtra("path"));
        assertEquals("sign.jpg", saved.getName());
        assertTrue(saved.length() > 0);
    }

    // ---- rules ----

    @Test
    public void anExpenseNeedsATypeAndAnAmount() {
        Activity add = open(CrmScheduleTest.home(server), R.id.layExpanse);
        View root = add.getWindow().getDecorView();
        Screens.type(root, R.id.edAmount, "90");
        Screens.click(root, R.id.crdSubmit);
        // With an amount but no type, the type message comes first, so the type is checked before
        // the amount.
        assertTrue(CrmScheduleTest.snack(add, "Please select your expanse"));
        Screens.click(root, R.id.edExpanseType);
        pick("Travel Expense");
        Screens.type(root, R.id.edAmount, "");
        Screens.click(root, R.id.crdSubmit);
        assertTrue(CrmScheduleTest.snack(add, "Please enter amount"));
        // Neither rejected submit sends an expenses row.
        assertEquals(0, server.rows("DEMO01", "expenses"));
    }

    @Test
    public void theExpenseRangeKeepsItsStartBeforeItsEnd() throws Exception {
        server.insert("DEMO01", "expenses", expense("1", "1", "21", ymd(day(0)), "120", "Auto fare"));
        CrmScheduleTest.home(server);
        Activity list = Screens.start(new Intent(ctx(), ExpanseList.class));
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        // The labels are saved here so the test can show that both rejected picks leave them
        // unchanged.
        String start = text(list, R.id.txtStartDate), end = text(list, R.id.txtEndDate);
        Screens.click(list.getWindow().getDecorView(), R.id.layStartDate);
        // A start date two days ahead is rejected with a toast, and so is an end date two days
        // back.
        setDate(day(2));
        assertEquals("Please select start date less than end Date", Screens.toast());
        Screens.click(list.getWindow().getDecorView(), R.id.layEndDate);
        setDate(day(-2));
        assertEquals("Please select end date greater than start Date", Screens.toast());
        assertEquals(start, text(list, R.id.txtStartDate));
        assertEquals(end, text(list, R.id.txtEndDate));
        // The same day is allowed at either end.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        Screens.click(list.getWindow().getDecorView(), R.id.layEndDate);
        setDate(day(0));
        assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());
    }
}
