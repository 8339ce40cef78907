/*
 * Tests the drawer's reports and the expense pick list under Robolectric, against a StubServer
 * started before each test and stopped after it. Static helpers build order rows, add parties and
 * a product, shift dates, open a drawer report and wait for its rows and total, read and tap rows,
 * find views by text and pick dates in the report's date dialog; PrintViewTest reuses several of
 * them. The MediaScanner shadow answers each scanned file with a content URI, so a CSV export can
 * be opened. The tests cover the sales order report's rows, totals, search, export and voucher
 * opening; totals under a German locale; date range checks against the financial year; a user
 * without rights; and the expense pick list.
 */
package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.norvaro.stubs.StubServer;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.MySession;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** J36 reports from the drawer and J38 pick lists, against the company server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportTest.MediaScanner.class)
public class ReportTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;

    /**
     * The device's media scanner: it answers each scanned file with its content URI, as Android
     * does (there from a background thread; here from the main one, where Robolectric's views are
     * made safely).
     */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                Uri uri = Uri.parse("content://media/external/file/" + (i + 7));
                // The callback is posted to the main looper, so it runs after scanFile has
                // returned, not inside it.
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }

    @Before
    public void setUp() {
        server = Screens.server();
        Screens.licensed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An order as Order_Page's storeSaveOrder sends it, stored with its number and its items nested. */
    static JSONObject order(String tid, String date, String accountId, String qty, String amount, String narration) throws Exception {
        // Every value is a string; Vch_id 16 is the voucher type the print view uses, and
        // ProductId 801 at rate 50 is the one product parties() adds.
        JSONObject o = new JSONObject();
        String[][] fields = {{"T_id", tid}, {"BID", "1"}, {"UID", "1"}, {"Fyrid", "1"}, {"Vch_id", "16"}, {"Book_code", ""},
                {"Vch_no", tid}, {"ModDate", date}, {"Vch_date", date}, {"AccountId", accountId}, {"Item_ParentId", "0"},
                {"Narration", narration}, {"ProductId", "801"}, {"Quantity", qty}, {"Rate", "50"}, {"Discrate", "0"},
                {"Amount", amount}, {"Qty2", "0"}, {"TotalQty", qty}, {"Lr_no", ""}, {"Lr_date", ""}, {"TransporterId", ""},
                {"TotalAmount", amount}, {"LT", ""}, {"AT", ""}};
        for (String[] f : fields)
            o.put(f[0], f[1]);
        // One nested item repeats the order's quantity and amount.
        return o.put("Items", new JSONArray().put(new JSONObject().put("ProductId", "801").put("Quantity", qty)
                .put("Rate", "50").put("Discrate", "0").put("Amount", amount).put("Qty2", "0")));
    }

    /**
     * Parties 901 and 902 and product 801 in company DEMO01; the ids match what order() refers to.
     */
    static void parties(StubServer server) throws Exception {
        server.insert("DEMO01", "party", new JSONObject().put("AccountId", "901").put("AccountName", "Sharma Stores"));
        server.insert("DEMO01", "party", new JSONObject().put("AccountId", "902").put("AccountName", "Patel Traders"));
        server.insert("DEMO01", "product", new JSONObject().put("ProductId", "801").put("ProductName", "Steel Pipe"));
    }

    static String ymd(Date d, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Adding through Calendar rolls into the next month or year as needed; days may be
        // negative, and -1 gives the day before.
        c.add(Calendar.DAY_OF_MONTH, days);
        return ConvertDate.getDateToYMD(c.getTime());
    }

    /** The report the drawer's Reports item opens, once its rows (count of them) and total row are shown. */
    static Report_Activity report(Activity home, int item, int rows) {
        // Drawer group 1 holds the reports; item 0 is the sales order report and item 1 the
        // expense report.
        Screens.clickChild(home.findViewById(R.id.expandableList), 1, item);
        Report_Activity r = (Report_Activity) Screens.start(shadowOf(home).getNextStartedActivity());
        // The total row's first line is the row count, so both checks must agree on the number of
        // rows before the report counts as loaded.
        assertTrue(Screens.waitFor(() -> shown(r) == rows && Screens.text(r.findViewById(R.id.layTotal)).startsWith(rows + "\n")));
        Screens.noDialog();
        return r;
    }

    static int shown(Report_Activity r) {
        ListView list = r.findViewById(R.id.listView);
        // -1 means the list has no adapter yet, which is not the same as an empty list (0).
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static String row(Report_Activity r, int i) {
        ListView list = r.findViewById(R.id.listView);
        return Screens.text(list.getAdapter().getView(i, null, list));
    }

    static void clickRow(Report_Activity r, int i) {
        ListView list = r.findViewById(R.id.listView);
        // The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void aSalesOrderReportShowsTheSavedOrdersWithTotalsSearchesExportsAndOpensAVoucher() throws Exception {
        String today = ConvertDate.getCurrendDateYMD2();
        parties(server);
        server.insert("DEMO01", "orders", order("5", today, "901", "3", "150", "urgent"));
        server.insert("DEMO01", "orders", order("6", today, "902", "2.5", "125.5", ""));
        // Order 4 is dated yesterday and stays out of the two rows shown.
        server.insert("DEMO01", "orders", order("4", ymd(new Date(), -1), "902", "9", "450", ""));
        // Party 902 is renamed to a name holding a comma and quotes, to test the CSV quoting.
        server.row("DEMO01", "party", 1).put("AccountName", "Patel Traders, \"PT\"");
        Activity home = Screens.home(server, "admin", "admin123");
        Report_Activity r = report(home, 0, 2);

        assertEquals("Sales Orders Report", ((TextView) r.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Date\nOrder No\nParty\nQty\nAmount\n", Screens.text(r.findViewById(R.id.layHeader)));
        String dmy = ConvertDate.yyTOdd2(today);
        assertEquals(dmy + "\n5\nSharma Stores\n03.00\n150.00\n", row(r, 0));
        // Two rows: quantity 3 + 2.5 = 5.50 and amount 150 + 125.5 = 275.50, with the quantity
        // shown to two whole digits.
        assertEquals("2\n05.50\n275.50\n", Screens.text(r.findViewById(R.id.layTotal)));

        Screens.type(r.getWindow().getDecorView(), R.id.edSearch, "PATEL");
        // The search starts as the text changes; a tap before it shows its rows opens the row shown.
        clickRow(r, 0);
        assertEquals("PrintView_Activity", Screens.started(r));
        assertEquals("5", TempData.sPrintID);
        // Once the search has run, only order 6 is left, and the total follows the filtered rows.
        assertTrue(Screens.waitFor(() -> shown(r) == 1 && Screens.text(r.findViewById(R.id.layTotal)).equals("1\n02.50\n125.50\n")));
        assertEquals(dmy + "\n6\nPatel Traders, \"PT\"\n02.50\n125.50\n", row(r, 0));

        Screens.click(r.getWindow().getDecorView(), R.id.imgRight);
        assertTrue(Screens.waitFor(() -> Screens.text(r.getWindow().getDecorView()).contains("Saved To: /Ledgerly Transport/Print/salesorderreport_")));
        // The name is quoted with its inner quotes doubled, and each line ends in a comma; Ref
        // repeats T_id.
        assertEquals("Vch_date,Vch_no,AccountName,TotalQty,TotalAmount,Vch_id,T_id,Ref,\n" + dmy + ",6,\"Patel Traders, \"\"PT\"\"\",02.50,125.50,16,6,6,\n",
                new String(Files.readAllBytes(Paths.get(r.filename))));
        // The match ignores case and needs a visible view.
        find(r.getWindow().getDecorView(), "Open").performClick();
        Intent view = shadowOf(r).getNextStartedActivity();
        assertEquals("text/csv", view.getType());
        // The URI comes from the MediaScanner shadow: index 0 plus 7.
        assertEquals("content://media/external/file/7", view.getData().toString());

        clickRow(r, 0);
        assertEquals("PrintView_Activity", Screens.started(r));
        // The tapped row is now order 6, opened under page name salesorder and voucher type 16.
        assertEquals("6 salesorder 16", TempData.sPrintID + " " + TempData.sPrintPageName + " " + TempData.sPrintVchID);
    }

    @Test
    public void largeAmountsKeepTheirCentsAndTotalsAddUpWhereTheDecimalMarkIsAComma() throws Exception {
        String today = ConvertDate.getCurrendDateYMD2();
        parties(server);
        server.insert("DEMO01", "orders", order("5", today, "901", "3", "456789.99", ""));
        server.insert("DEMO01", "orders", order("6", today, "902", "2", "123456.78", ""));
        Activity home = Screens.home(server, "admin", "admin123");
        Locale locale = Locale.getDefault();
        // The locale changes after login and before the report loads, and is put back in finally
        // so later tests keep the old default.
        Locale.setDefault(Locale.GERMANY);
        try {
            Report_Activity r = report(home, 0, 2);
            assertTrue(row(r, 0), row(r, 0).endsWith("\n03.00\n456789.99\n"));
            // Under a German locale the decimal mark is a comma, yet the report shows dots:
            // 456789.99 + 123456.78 = 580246.77, and 3 + 2 = 05.00.
            assertEquals("2\n05.00\n580246.77\n", Screens.text(r.findViewById(R.id.layTotal)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The visible view showing exactly that text. */
    static View find(View v, String text) {
        // Searches depth first and returns the first match; isShown requires the view and all its
        // parents to be visible.
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text) && v.isShown())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** Picks a date in the report's date dialog; returns the toast it gave, or "". */
    static String pick(Report_Activity r, int id, String ymd) {
        // The toast count is taken first, so only a toast from this pick is returned and an older
        // one is ignored.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        Screens.click(r.getWindow().getDecorView(), id);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker p = (DatePicker) findPicker(d.getWindow().getDecorView());
        // ymd must have a four-digit year, a month at characters 5 and 6 and the day from
        // character 8; the month is lowered by one for DatePicker.
        p.updateDate(Integer.parseInt(ymd.substring(0, 4)), Integer.parseInt(ymd.substring(5, 7)) - 1, Integer.parseInt(ymd.substring(8)));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> !d.isShowing());
        return org.robolectric.shadows.ShadowToast.shownToastCount() > toasts ? Screens.toast() : "";
    }

    /**
     * The dialog's DatePicker lies inside its view tree, so the tree is searched depth first.
     */
    static View findPicker(View v) {
        if (v instanceof DatePicker)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findPicker(((ViewGroup) v).getChildAt(i));
                if (f != null)
                    return f;
            }
        return null;
    }

    @Test
    public void theDateRangeIsCheckedAgainstTheFinancialYearAndGoLoadsIt() throws Exception {
        Activity home = Screens.home(server, "admin", "admin123");
        Date fy = ConvertDate.getDateFromMDYHMSA2(MySession.getFyrfrdt(ctx));
        Date fyEnd = ConvertDate.getDateFromMDYHMSA2(MySession.getFyrtodt(ctx));
        // Opened with no orders; those inserted after it show only when Go reloads the range.
        Report_Activity r = report(home, 0, 0);
        parties(server);
        server.insert("DEMO01", "orders", order("1", ymd(fy, -1), "901", "1", "50", ""));
        server.insert("DEMO01", "orders", order("2", ymd(fy, 1), "901", "2", "100", ""));
        server.insert("DEMO01", "orders", order("3", ymd(fy, 3), "902", "3", "150", ""));
        // Orders fall one day before the year starts, and then 1, 3 and 6 days into it.
        server.insert("DEMO01", "orders", order("7", ymd(fy, 6), "902", "4", "200", ""));

        assertEquals("", pick(r, R.id.layStartDate, ymd(fy, 0)));
        assertEquals("", pick(r, R.id.layEndDate, ymd(fy, 5)));
        // A start after the chosen end is refused and the old start is kept.
        assertEquals("Please select start date less than end Date", pick(r, R.id.layStartDate, ymd(fy, 6)));
        assertEquals("", pick(r, R.id.layStartDate, ymd(fy, 2)));
        assertEquals("Please select end date greater than start Date", pick(r, R.id.layEndDate, ymd(fy, 1)));
        // Dates before the financial year starts or after it ends are refused.
        assertEquals("Please Select Valid Date", pick(r, R.id.layStartDate, ymd(fy, -1)));
        assertEquals("Please Select Valid Date", pick(r, R.id.layEndDate, ymd(fyEnd, 1)));
        assertEquals(ConvertDate.yyTOdd2(ymd(fy, 2)), ((TextView) r.findViewById(R.id.txtStartDate)).getText().toString());

        Screens.click(r.getWindow().getDecorView(), R.id.layGo);
        // The range now runs from 2 to 5 days in, so only order 3 (quantity 3, amount 150) is
        // loaded.
        assertTrue(Screens.waitFor(() -> shown(r) == 1 && Screens.text(r.findViewById(R.id.layTotal)).equals("1\n03.00\n150.00\n")));
        assertTrue(row(r, 0).contains("Patel Traders"));
    }

    @Test
    public void withoutRightsNoExportAndNoPrintAndExpensesOpenNoVoucher() throws Exception {
        String today = ConvertDate.getCurrendDateYMD2();
        parties(server);
        server.insert("DEMO01", "orders", order("5", today, "901", "3", "150", ""));
        server.insert("DEMO01", "expenses", new JSONObject().put("AccountId", "22").put("ExpDate", today).put("Fyrid", "1")
                .put("TFyrid", "").put("TotalExp", "80").put("Narration", "lunch").put("UID", "2").put("BID", "1")
                .put("AssignUID", "2").put("ImagePath", ""));
        // Role 2 loses edit, view and delete on sales orders and the report right on the sales
        // order report; the sales login then opens both reports.
        for (int i = 0; i < server.rows("DEMO01", "pageoperation"); i++) {
            JSONObject right = server.row("DEMO01", "pageoperation", i);
            if (right.getString("RID").equals("2") && right.getString("PageName").equals("salesorder"))
                right.put("oEdit", "0").put("oView", "0").put("oDelete", "0");
            if (right.getString("RID").equals("2") && right.getString("PageName").equals("salesorderreport"))
                right.put("IsReport", "0");
        }
        Activity home = Screens.home(server, "sales", "sales123");

        Report_Activity expenses = report(home, 1, 1);
        // With these rights the export icon is hidden.
        assertEquals(View.GONE, expenses.findViewById(R.id.imgRight).getVisibility());
        assertEquals(ConvertDate.yyTOdd2(today) + "\nFood Expense\nRavi Sales\nlunch\n80.00\n", row(expenses, 0));
        assertEquals("1\n80.00\n", Screens.text(expenses.findViewById(R.id.layTotal)));
        clickRow(expenses, 0);
        // Expense rows open no voucher.
        assertEquals("", Screens.started(expenses));

        Report_Activity orders = report(home, 0, 1);
        clickRow(orders, 0);
        // Without the view right, a sales order row opens nothing either.
        assertEquals("", Screens.started(orders));
    }

    @Test
    public void thePickListSearchesAndPicksTheExpenseAccount() {
        Activity home = Screens.home(server, "admin", "admin123");
        // The login stores the expense accounts in the session under expanseResult; the test waits
        // until that has happened before opening the expense screen.
        assertTrue(Screens.waitFor(() -> MySession.get(ctx, "expanseResult").contains("Food Expense")));
        Screens.click(home.getWindow().getDecorView(), R.id.layExpanse);
        Activity expense = Screens.start(shadowOf(home).getNextStartedActivity());
        Screens.settle();

        Screens.click(expense.getWindow().getDecorView(), R.id.edExpanseType);
        Dialog d = Screens.dialogWith(R.id.edDSearch);
        assertNotNull(d);
        assertEquals("Expense", ((TextView) d.findViewById(R.id.txtDTitle)).getText().toString());
        ListView list = d.findViewById(R.id.listViewD);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        Screens.type(d.getWindow().getDecorView(), R.id.edDSearch, "FOOD");
        // The uppercase search still finds the account, so the match ignores case.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("Food Expense\n", Screens.text(list.getAdapter().getView(0, null, list)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(!d.isShowing());
        assertEquals("Food Expense", ((TextView) expense.findViewById(R.id.edExpanseType)).getText().toString());

        Screens.click(expense.getWindow().getDecorView(), R.id.edExpanseType);
        Dialog again = Screens.dialogWith(R.id.edDSearch);
        Screens.click(again.getWindow().getDecorView(), R.id.crdDCancel);
        assertTrue(!again.isShowing());
        // Cancel closes the pick list and keeps the earlier choice.
        assertEquals("Food Expense", ((TextView) expense.findViewById(R.id.edExpanseType)).getText().toString());
    }
}
