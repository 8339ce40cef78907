/*
 * Drives the order screen under Robolectric against a StubServer that setUp starts after the
 * licence is set, and tearDown stops. The helpers catch each list screen the order page starts for
 * a result, tap a row by its text and pass that screen's result back with receiveResult, so the
 * order page gets the pick much as Android would deliver it. The tests cover saving an order with
 * a party, a transporter, an LR number and date, and items; the checks each step makes and the
 * preview path; the product list's search, group and category filters; lists that are paused and
 * resumed; and taps that land while a search is still running.
 */
package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvaro.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** J29, J30: a sales order on Order_Page with its pickers, and the product list, against the company server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Created anew in each setUp and stopped in tearDown; tests read what the app stored with
     * row(company, table, index).
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Screens.server();
        Screens.licensed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts the view to TextView, so an id for another kind of view throws ClassCastException and
     * an id not on screen throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen the caller started for a result, taps the row showing name there and hands the result back. */
    static Activity pick(Activity caller, int listId, String name) {
        // getNextStartedActivityForResult takes the next pending result request off the caller's
        // queue, so each call pairs with one startActivityForResult the caller made, oldest first.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        return choose(caller, request, Screens.start(request), listId, name);
    }

    /** Taps the row showing name on a list screen the caller started with request and hands its result back. */
    static Activity choose(Activity caller, Intent request, Activity list, int listId, String name) {
        ListView lv = list.findViewById(listId);
        // A one-element array lets the polling lambda keep the row it found, since a lambda cannot
        // assign a local variable.
        int[] row = {-1};
        // The list may fill after the screen starts, so rowOf is polled; if the row never shows,
        // the failure message is the name that was looked for.
        assertTrue(name, Screens.waitFor(() -> (row[0] = rowOf(lv, name)) >= 0));
        // Passing the adapter's own view for that position fires the list's item click listener as
        // a real tap would; the row id given is 0.
        lv.performItemClick(lv.getAdapter().getView(row[0], null, lv), row[0], 0);
        // The result reaches the caller only when the tap made the list finish; a tap that leaves
        // the list open delivers nothing.
        if (list.isFinishing())
            shadowOf(caller).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return list;
    }

    /** The list screen the caller started for a result, started as Android does. */
    static Activity listFor(Activity caller) {
        // Consumes the caller's next result request, like pick, but taps nothing so the test can
        // act on the list itself.
        return Screens.start(shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    /**
     * Types text into a list screen's search and, before that search ends, taps the row shown
     * first: the screen must return that row's key.
     */
    static void tapFirstWhileSearching(Activity list, String text, String key) {
        ListView lv = list.findViewById(R.id.listView);
        // Waits for more than one row, so that row 0 is known before the search and the search has
        // something to narrow.
        assertTrue(Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1));
        // Row 0's text is read before typing, because the typed search may change which row sits
        // at position 0.
        String shown = Screens.text(lv.getAdapter().getView(0, null, lv));
        Screens.type(list.getWindow().getDecorView(), R.id.edSearch, text);
        // The tap comes straight after typing, before the search has shown its rows, so it hits
        // what was on screen before the search.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        String picked = shadowOf(list).getResultIntent().getStringExtra(key);
        // A row's text starts with its key and a newline, so the key returned must be exactly that
        // first line; for example a row "X\nmore" passes only when the key is "X".
        assertTrue(shown + " / " + picked, shown.startsWith(picked + "\n"));
    }

    /** The position of the row of a list showing name, or -1. */
    static int rowOf(ListView lv, String name) {
        // The adapter is checked on every pass, so a list with no adapter yet gives -1; the match
        // uses contains, so the first row whose text includes name wins.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            if (Screens.text(lv.getAdapter().getView(i, null, lv)).contains(name))
                return i;
        return -1;
    }

    /** Order_Page opened from Home's order tile. */
    private Activity orderPage() {
        // Logs in with the admin account; the order tile starts Order_Page with a plain start, not
        // for a result, hence getNextStartedActivity.
        Activity home = Screens.home(server, "admin", "admin123");
        Screens.click(home.getWindow().getDecorView(), R.id.layORDER);
        return Screens.start(shadowOf(home).getNextStartedActivity());
    }

    /** Adds an order line through the item dialog and the product list. */
    private static void addItem(Activity order, String product, String qty) {
        Screens.click(order.getWindow().getDecorView(), R.id.layAddItems);
        // The item dialog is found by its quantity field; opening it also starts the product list
        // for a result, which pick takes next.
        Dialog d = Screens.dialogWith(R.id.edQty);
        pick(order, R.id.listView, product);
        // Only the quantity is typed, after the product pick; the rate keeps whatever the dialog
        // holds by then.
        Screens.type(d.getWindow().getDecorView(), R.id.edQty, qty);
        Screens.click(d.getWindow().getDecorView(), R.id.layAdd);
    }

    /** Picks a date in the date dialog the view opens and taps Ok. */
    private static void pickDate(Activity a, int id, Calendar date) {
        Screens.click(a.getWindow().getDecorView(), id);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(d).getView()).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets the date handler run before the caller goes on.
        assertTrue(Screens.waitFor(() -> !d.isShowing()));
    }

    @Test
    public void aSalesOrderIsSavedWithPartyTransporterLrAndItemsAndShowsItsNumber() throws Exception {
        Activity order = orderPage();
        Screens.click(order.getWindow().getDecorView(), R.id.layAccountName);
        pick(order, R.id.listView, "SHAH ENTERPRISES");
        assertEquals("SHAH ENTERPRISES", text(order, R.id.txtAccountName));
        assertEquals("GSTNo.: 27ABCDE1234F1Z5,  Mobile: 9822012345", text(order, R.id.txtGst));
        // The party's closing balance is shown after the pick, not with it, so it is polled.
        assertTrue(Screens.waitFor(() -> text(order, R.id.txtACClosing).equals("Closing: 1000 DB")));

        Screens.click(order.getWindow().getDecorView(), R.id.layTransporterName);
        pick(order, R.id.listView, "Gati Ltd");
        assertEquals("Gati Ltd", text(order, R.id.txtTransporterName));
        Screens.type(order.getWindow().getDecorView(), R.id.edLRNo, "LR-778");
        // Today's date goes in as the LR date; the stored order later has to show the same value
        // for Lr_date and Vch_date.
        pickDate(order, R.id.layLRDate, Calendar.getInstance());

        addItem(order, "Ball Pen", "4");
        // The total reads 42 after the first line and 72 after the second, so the second line is
        // worth 30, as the stored item shows; the quantity total is 4 + 2 = 6.
        assertTrue(Screens.waitFor(() -> text(order, R.id.txtAmountTT).equals("42")));
        addItem(order, "Gel Pen", "2");
        assertTrue(Screens.waitFor(() -> text(order, R.id.txtAmountTT).equals("72")));
        assertEquals("6", text(order, R.id.txtQtyTT));
        Screens.type(order.getWindow().getDecorView(), R.id.edNarration, "Deliver by Friday");

        Screens.click(order.getWindow().getDecorView(), R.id.laySave);
        // The saved dialog is found through its exit button, and its title holds the new order
        // number; it is polled because the save finishes later.
        assertTrue(Screens.waitFor(() -> shown(R.id.layExit) != null && text(shown(R.id.layExit), R.id.txtDTitle).equals("1")));
        Dialog saved = shown(R.id.layExit);
        assertEquals("Sales Order Successfully Saved", ((TextView) saved.findViewById(R.id.txtDText)).getText().toString());

        // The first stored order for company DEMO01; AccountId 4 and TransporterId 2 are the
        // server's ids for the party and transporter picked above.
        JSONObject o = server.row("DEMO01", "orders", 0);
        assertEquals("4", o.getString("AccountId"));
        assertEquals("2", o.getString("TransporterId"));
        assertEquals("LR-778", o.getString("Lr_no"));
        assertEquals(o.getString("Vch_date"), o.getString("Lr_date"));
        assertEquals("Deliver by Friday", o.getString("Narration"));
        JSONArray items = o.getJSONArray("Items");
        // Items are stored in the order they were added, so index 1 is the second line.
        assertEquals("Gel Pen", items.getJSONObject(1).getString("ProductName"));
        assertEquals("30", items.getJSONObject(1).getString("Amount"));

        // Exit starts a fresh order page; the party's closing now holds the order.
        Screens.click(saved.getWindow().getDecorView(), R.id.layExit);
        Activity next = Screens.start(shadowOf(order).getNextStartedActivity());
        assertTrue(order.isFinishing());
        Screens.click(next.getWindow().getDecorView(), R.id.layAccountName);
        pick(next, R.id.listView, "SHAH ENTERPRISES");
        // The closing went from 1000 DB to 1072 DB, which is the 72 order total added to the
        // party's debit.
        assertTrue(Screens.waitFor(() -> text(next, R.id.txtACClosing).equals("Closing: 1072 DB")));
    }

    @Test
    public void anOrderNeedsAPartyItemsAQuantityARateAndADateInTheYearThenPreviews() throws Exception {
        Activity order = orderPage();
        View root = order.getWindow().getDecorView();
        // Kept to check that a rejected date leaves the shown date as it was.
        String today = text(order, R.id.txtDate);
        Calendar outside = Calendar.getInstance();
        // Two years ahead is past the range the page accepts, so the pick is refused with a toast.
        outside.add(Calendar.YEAR, 2);
        pickDate(order, R.id.layDate, outside);
        assertEquals("Please Select Valid Date", Screens.toast());
        assertEquals(today, text(order, R.id.txtDate));

        // Save checks the party before anything else.
        Screens.click(root, R.id.laySave);
        assertEquals("Please select Customer Acount", Screens.toast());
        Screens.click(root, R.id.layAccountName);
        pick(order, R.id.listView, "MEHTA SUPPLIERS");
        assertTrue(Screens.waitFor(() -> text(order, R.id.txtACClosing).equals("Closing: 2000 CR")));
        // Preview, with a party now set, stops at the empty item list.
        Screens.click(root, R.id.laySavePreview);
        assertEquals("Please add at least one item.", Screens.toast());

        Screens.click(root, R.id.layAddItems);
        Dialog d = Screens.dialogWith(R.id.edQty);
        View dv = d.getWindow().getDecorView();
        // Throws away the product list request the dialog made on opening, so Add can be tried
        // with no product and the later pick takes the request layProductName makes.
        shadowOf(order).getNextStartedActivityForResult();
        Screens.click(dv, R.id.layAdd);
        assertEquals("Please Select Product", Screens.toast());
        Screens.click(dv, R.id.layProductName);
        pick(order, R.id.listView, "Stapler");
        Screens.click(dv, R.id.layAdd);
        // Quantity and rate problems are shown as errors on their fields, not as toasts.
        assertEquals("Please Enter Quantity", ((EditText) d.findViewById(R.id.edQty)).getError().toString());
        Screens.type(dv, R.id.edQty, "1.5");
        // The rate is cleared to reach the rate check.
        Screens.type(dv, R.id.edRate, "");
        Screens.click(dv, R.id.layAdd);
        assertEquals("Please Enter Rate", ((EditText) d.findViewById(R.id.edRate)).getError().toString());
        Screens.type(dv, R.id.edRate, "99.99");
        // 1.5 × 99.99 = 149.985, shown to two places as 149.99; the order total then carries the
        // same figure.
        assertEquals("Amount: 149.99", ((TextView) d.findViewById(R.id.txtAmountD)).getText().toString());
        Screens.click(dv, R.id.layAdd);
        assertTrue(Screens.waitFor(() -> text(order, R.id.txtAmountTT).equals("149.99")));

        Screens.click(root, R.id.laySavePreview);
        // Preview saves the order, finishes this page and starts PrintView_Activity with
        // TempData.sPrintID set to the saved order's T_id.
        assertTrue(Screens.waitFor(order::isFinishing));
        assertEquals("PrintView_Activity", Screens.started(order));
        JSONObject o = server.row("DEMO01", "orders", 0);
        assertEquals(o.getString("T_id"), TempData.sPrintID);
        assertEquals("149.99", o.getString("TotalAmount"));
        // With no transporter picked, TransporterId is stored as an empty string.
        assertEquals("", o.getString("TransporterId"));
    }

    @Test
    public void theProductListSearchesFiltersByGroupAndCategoryAndZoomsAnImage() {
        Activity order = orderPage();
        Screens.click(order.getWindow().getDecorView(), R.id.layAddItems);
        Activity products = Screens.start(shadowOf(order).getNextStartedActivityForResult().intent);
        ListView lv = products.findViewById(R.id.listView);
        // Six products in all; the group label shows the count next to its name.
        assertTrue(Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6));
        assertEquals("All Groups (6)", text(products, R.id.txtGroup));

        Screens.type(products.getWindow().getDecorView(), R.id.edSearch, "PEN");
        assertTrue(Screens.waitFor(() -> lv.getAdapter().getCount() == 2));
        // The search is cleared first, so the group filter below works on all rows.
        Screens.type(products.getWindow().getDecorView(), R.id.edSearch, "");
        Screens.click(products.getWindow().getDecorView(), R.id.txtGroup);
        chooseInDialog("Office Supplies (2)");
        assertTrue(Screens.waitFor(() -> lv.getAdapter().getCount() == 2 && rowOf(lv, "Stapler") >= 0));
        Screens.click(products.getWindow().getDecorView(), R.id.txtCategory);
        chooseInDialog("Pens (3)");
        assertTrue(Screens.waitFor(() -> lv.getAdapter().getCount() == 3 && rowOf(lv, "Stapler") < 0));
        // Picking a category sets the group back to All Groups (6): group and category do not
        // narrow together, and the three rows of the category leave out Stapler.
        assertEquals("All Groups (6)", text(products, R.id.txtGroup));

        View row = lv.getAdapter().getView(rowOf(lv, "Ball Pen"), null, lv);
        // Tapping a row's image opens a zoom dialog, found by its view pager.
        row.findViewById(R.id.img).performClick();
        Dialog zoom = Screens.dialogWith(R.id.viewPagerBanner);
        assertNotNull(zoom);
    }

    @Test
    public void theTransporterAndProductListsStillSearchTheirRowsWhenTheyComeBack() {
        Activity order = orderPage();
        Screens.click(order.getWindow().getDecorView(), R.id.layTransporterName);
        // A controller is built so the test can drive the list's lifecycle; setup creates, starts
        // and resumes it.
        ActivityController<Transporter_list_ecount> c = Robolectric.buildActivity(Transporter_list_ecount.class,
                shadowOf(order).getNextStartedActivityForResult().intent).setup();
        ListView lv = c.get().findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
        // Leaving and coming back must not break the search over the rows loaded before; the
        // lowercase text shows the search ignores case.
        c.pause().stop().start().resume();
        Screens.type(c.get().getWindow().getDecorView(), R.id.edSearch, "gati");
        assertTrue(Screens.waitFor(() -> lv.getAdapter().getCount() == 1 && rowOf(lv, "Gati Ltd") == 0));

        Screens.click(order.getWindow().getDecorView(), R.id.layAddItems);
        ActivityController<Product_List> p = Robolectric.buildActivity(Product_List.class,
                shadowOf(order).getNextStartedActivityForResult().intent).setup();
        ListView pl = p.get().findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> pl.getAdapter() != null && pl.getAdapter().getCount() == 6));
        p.pause().stop().start().resume();
        Screens.type(p.get().getWindow().getDecorView(), R.id.edSearch, "stap");
        assertTrue(Screens.waitFor(() -> pl.getAdapter().getCount() == 1 && rowOf(pl, "Stapler") == 0));
    }

    @Test
    public void aRowTappedWhileASearchRunsIsTheRowShown() {
        Activity order = orderPage();
        Screens.click(order.getWindow().getDecorView(), R.id.layTransporterName);
        tapFirstWhileSearching(listFor(order), "gati", Transporter_list_ecount.Key_TransportName);

        Screens.click(order.getWindow().getDecorView(), R.id.layAddItems);
        Activity products = listFor(order);
        ListView lv = products.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6));
        // The group pick list: "office" first matches the group shown second.
        Screens.click(products.getWindow().getDecorView(), R.id.txtGroup);
        Dialog d = Screens.dialogWith(R.id.listViewD);
        ListView dl = d.findViewById(R.id.listViewD);
        // Unfiltered, the group list has Office Supplies (2) at position 2.
        assertTrue(Screens.waitFor(() -> rowOf(dl, "Office Supplies (2)") == 2));
        Screens.type(d.getWindow().getDecorView(), R.id.edDSearch, "office");
        // The tap comes before the filter applies, so position 0 is still the All Groups entry;
        // the label keeps All Groups (6) and the dialog closes.
        dl.performItemClick(dl.getAdapter().getView(0, null, dl), 0, 0);
        assertEquals("All Groups (6)", text(products, R.id.txtGroup));
        assertFalse(d.isShowing());
        // The next check starts only after the product search the group tap set off has finished,
        // so its row 0 comes from a settled list.
        AsyncTask<?, ?, ?> search = ((Product_List) products).searchAsync;
        assertTrue(Screens.waitFor(() -> search.getStatus() == AsyncTask.Status.FINISHED));
        tapFirstWhileSearching(products, "stap", Product_List.Key_ProductName);
    }

    /** The showing dialog holding the view with that id (another dialog may have shown later), or null. */
    static Dialog shown(int id) {
        // Dialogs that were shown and closed stay in the shadow's list, so each is checked for
        // isShowing; the first one holding the id is returned.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null)
                return d;
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps the row of the shown pick list (DynamicListDialog) with that text. */
    private static void chooseInDialog(String label) {
        Dialog d = Screens.dialogWith(R.id.listViewD);
        ListView lv = d.findViewById(R.id.listViewD);
        assertTrue(label, Screens.waitFor(() -> rowOf(lv, label) >= 0));
        // rowOf runs again because the value the polling lambda found is not kept.
        int i = rowOf(lv, label);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
    }
}
