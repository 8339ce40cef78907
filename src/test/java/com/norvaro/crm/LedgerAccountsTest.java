/*
 * Opens the Accounts entries of the home drawer, namely the ledger list, cash book, bank book,
 * receivable and payable, and checks their rows, totals, branch switching and the ledger detail a
 * row opens. setUp signs in as admin, so menu() can tap the drawer on that home activity and start
 * whatever screen it requested. rows() flattens a list into one string so a whole list can be
 * matched at once, zoom() taps a row and waits for its detail to finish loading, and branches are
 * chosen through OrderTest.pick on the branch list screen.
 */
package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvaro.stubs.StubServer;
import com.norvaro.utils.MySession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J34, J35: ledgers, cash and bank book per branch, receivable and payable, each row opening its ledger detail. */
@RunWith(RobolectricTestRunner.class)
public class LedgerAccountsTest {
    private StubServer server;
    /**
     * The home screen signed in by setUp, shared by every menu() call in the test.
     */
    private Activity home;

    @Before
    public void setUp() {
        server = Screens.server();
        Screens.licensed();
        home = Screens.home(server, "admin", "admin123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The drawer's Accounts item at that position, opened. */
    private Activity menu(int child) {
        // The position counts within group 0 of the drawer.
        ExpandableListView menu = home.findViewById(R.id.expandableList);
        Screens.clickChild(menu, 0, child);
        // Starts the requested activity so the caller gets the live screen, not only its intent.
        return Screens.start(shadowOf(home).getNextStartedActivity());
    }

    /** The rows a list shows, one text per row. */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // The adapter is null until a load finishes, giving an empty string then; newlines inside
        // a row become spaces and each row ends with a bar.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            sb.append(Screens.text(lv.getAdapter().getView(i, null, lv)).trim().replace('\n', ' ')).append('|');
        return sb.toString();
    }

    /** Taps the row showing name and opens the ledger detail it starts. */
    private static Activity zoom(Activity a, ListView lv, String name) {
        // OrderTest.rowOf finds the index of the row showing this name.
        int i = OrderTest.rowOf(lv, name);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The detail screen gets the account name as the extra NM.
        assertEquals(name, intent.getStringExtra("NM"));
        Activity z = Screens.start(intent);
        // The detail is ready once its closing line starts with Closing.
        assertTrue(Screens.waitFor(() -> text(z, R.id.txtClosing).startsWith("Closing")));
        return z;
    }

    @Test
    public void theLedgersListBalancesPerBranchSearchAndOpenAnAccountsEntries() throws Exception {
        Activity ledger = menu(0);
        ListView lv = ledger.findViewById(R.id.ledgerList);
        assertEquals("Account Ledger", text(ledger, R.id.txtTitle));
        // Eight accounts load before any row is read.
        assertTrue(Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 8));
        // Balances are per branch: the account matching agencies shows 0.00 here and 800.00 once
        // Mumbai Branch is picked, while the first-checked party goes from 1000.00 to 0.00.
        assertTrue(rows(lv), rows(lv).contains("SHAH ENTERPRISES Pune / 9822012345 1000.00 Db|"));
        assertTrue(rows(lv), rows(lv).contains("MEHTA SUPPLIERS Mumbai / 9820022222 2000.00 Cr|"));
        assertTrue(rows(lv), rows(lv).contains("RAO AGENCIES Mumbai / 9833033333 0.00 Db|"));

        // This opens the search field; agencies in lower case still matches one upper-case name.
        Screens.click(ledger.getWindow().getDecorView(), R.id.imgRight);
        Screens.type(ledger.getWindow().getDecorView(), R.id.edSearch, "agencies");
        assertTrue(Screens.waitFor(() -> lv.getAdapter().getCount() == 1));

        Screens.click(ledger.getWindow().getDecorView(), R.id.layHeader);
        OrderTest.pick(ledger, R.id.listView, "Mumbai Branch");
        assertTrue(Screens.waitFor(() -> rows(lv).contains("RAO AGENCIES Mumbai / 9833033333 800.00 Db|")));
        assertEquals("Mumbai Branch", text(ledger, R.id.txtHeader));
        assertTrue(rows(lv).contains("SHAH ENTERPRISES Pune / 9822012345 0.00 Db|"));

        Activity cash = menu(1);
        ListView cl = cash.findViewById(R.id.ledgerList);
        // The cash book shows one cash account; its detail below starts at 5000.00 Db and a 250.50
        // receipt brings it to 5250.50 Db.
        assertTrue(Screens.waitFor(() -> rows(cl).equals("CASH Pune 5250.50 Db|")));
        assertEquals("CashBook", text(cash, R.id.txtTitle));
        Activity z = zoom(cash, cl, "CASH");
        assertEquals("Opening 5000.00 Db", text(z, R.id.txtOpBal));
        ListView zl = z.findViewById(R.id.zoomList);
        View row = zl.getAdapter().getView(0, null, zl);
        // The date is matched with any four-digit year so the test does not depend on the year the
        // data was made; the reference column is blank and the voucher number is 1.
        assertTrue(Screens.text(row), Screens.text(row).matches("SHAH ENTERPRISES\n01-04-\\d{4} \\|   \\| 1\nCash Receipt\n250.50\n"));
        // A receipt into cash shows in the debit column.
        assertEquals("250.50", ((TextView) row.findViewById(R.id.txt_DB_Ledger_Zoom_Adptr)).getText().toString());
        assertEquals("Db 5250.50", text(z, R.id.txtTotalDB));
        assertEquals("Closing 5250.50 Db", text(z, R.id.txtClosing));

        Activity bank = menu(2);
        ListView bl = bank.findViewById(R.id.ledgerList);
        assertTrue(Screens.waitFor(() -> rows(bl).equals("HDFC BANK Pune 24000.00 Db|")));
    }

    /** The account name a ledger list shows in its first row. */
    private static String firstName(ListView lv) {
        // Reads the name view of row 0 only, without the other columns.
        return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txtAcName_Ledger)).getText().toString();
    }

    @Test
    public void aTapRightAfterTypingTakesTheRowShownAndAFailedBranchRefreshKeepsTheList() throws Exception {
        Activity ledger = menu(0);
        ListView lv = ledger.findViewById(R.id.ledgerList);
        assertTrue(Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 8));
        String first = firstName(lv);
        // Row 0 must differ from the one the search keeps, so the started extra tells the two
        // lists apart.
        assertTrue(first, !first.equals("RAO AGENCIES"));
        // The search starts as the text changes; the tap comes before it has shown its rows.
        Screens.type(ledger.getWindow().getDecorView(), R.id.edSearch, "agencies");
        // Row 0 is tapped before the filtered rows arrive, so the detail started is for the row
        // shown before typing.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(first, shadowOf(ledger).getNextStartedActivity().getStringExtra("NM"));
        // The filtered list then arrives, with the balance of the starting branch.
        assertTrue(Screens.waitFor(() -> rows(lv).equals("RAO AGENCIES Mumbai / 9833033333 0.00 Db|")));

        Screens.click(ledger.getWindow().getDecorView(), R.id.layHeader);
        // The branch list is opened for a result; its request is kept to start it again later.
        Intent request = shadowOf(ledger).getNextStartedActivityForResult().intent;
        Activity branches = Screens.start(request);
        ListView bl = branches.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> bl.getAdapter() != null && bl.getAdapter().getCount() == 2));
        Screens.type(branches.getWindow().getDecorView(), R.id.edSearch, "mumbai");
        // Tapped before the filter has shown its rows, so the result is Head Office, the row first
        // shown, not Mumbai.
        bl.performItemClick(bl.getAdapter().getView(0, null, bl), 0, 0);
        assertEquals("Head Office", shadowOf(branches).getResultIntent().getStringExtra(BranchList.Key_BranchName));

        // A refresh refused (an expired token) leaves the cached branches to search.
        MySession.setToken(ledger, "expired");
        Activity again = Screens.start(request);
        ListView al = again.findViewById(R.id.listView);
        // The two cached branches still show though the refresh is refused.
        assertTrue(Screens.waitFor(() -> al.getAdapter() != null && al.getAdapter().getCount() == 2));
        // Lets the refused request finish first, so the filter runs on the final list.
        Screens.settle();
        Screens.type(again.getWindow().getDecorView(), R.id.edSearch, "mum");
        assertTrue(Screens.waitFor(() -> al.getAdapter().getCount() == 1 && rows(al).contains("Mumbai Branch")));
    }

    @Test
    public void receivableAndPayableTotalTheBranchsBalancesAndOpenTheirLedgers() throws Exception {
        // Receivable lists the parties owing (Db balances), Payable those owed (Cr balances).
        Activity receivable = menu(3);
        ListView rl = receivable.findViewById(R.id.recivableList);
        assertTrue(Screens.waitFor(() -> rl.getAdapter() != null && rl.getAdapter().getCount() == 2));
        assertTrue(rows(rl), rows(rl).contains("SHAH ENTERPRISES Pune / 9822012345 1000.00 Db|"));
        assertTrue(rows(rl), rows(rl).contains("PATEL TRADING CO Ahmedabad / 9898011111 430.25 Db|"));
        // 1000.00 plus 430.25 gives 1430.25; the total is shown without forced decimals, as 800
        // below shows.
        assertEquals("1430.25", text(receivable, R.id.txtTotalReceivable));
        Screens.click(receivable.getWindow().getDecorView(), R.id.layHeader);
        OrderTest.pick(receivable, R.id.listView, "Mumbai Branch");
        assertTrue(Screens.waitFor(() -> rows(rl).equals("RAO AGENCIES Mumbai / 9833033333 800.00 Db|")));
        assertEquals("800", text(receivable, R.id.txtTotalReceivable));

        // An order of the branch adds to its party's balance; a party paid in full drops out.
        server.insert("DEMO01", "orders", new JSONObject().put("T_id", "9").put("Vch_id", "16").put("Vch_no", "1")
                .put("BID", "2").put("Fyrid", "1").put("Vch_date", "").put("AccountId", "8").put("TotalAmount", "99.75")
                .put("Items", new JSONArray()));
        // A 430.25 receipt credited to account 5 in branch 1 cancels the 430.25 balance, so that
        // party leaves the receivable list.
        server.insert("DEMO01", "ledger", new JSONObject().put("T_id", "10").put("Vch_id", "4").put("Voucher", "Cash Receipt")
                .put("BID", "1").put("Fyrid", "1").put("Vch_date", "").put("DrAccountId", "2").put("CrAccountId", "5")
                .put("Amount", "430.25"));
        // A new screen, so the data is loaded again.
        Activity again = menu(3);
        ListView al = again.findViewById(R.id.recivableList);
        assertTrue(Screens.waitFor(() -> rows(al).equals("SHAH ENTERPRISES Pune / 9822012345 1000.00 Db|")));
        Screens.click(again.getWindow().getDecorView(), R.id.layHeader);
        OrderTest.pick(again, R.id.listView, "Mumbai Branch");
        assertTrue(Screens.waitFor(() -> text(again, R.id.txtTotalReceivable).equals("899.75")));
        // A receipt of exactly 899.75 credited to account 8 in branch 2 clears the last Mumbai
        // balance.
        server.insert("DEMO01", "ledger", new JSONObject().put("T_id", "11").put("Vch_id", "4").put("Voucher", "Cash Receipt")
                .put("BID", "2").put("Fyrid", "1").put("Vch_date", "").put("DrAccountId", "2").put("CrAccountId", "8")
                .put("Amount", "899.75"));
        // Picking the branch again reloads the list.
        Screens.click(again.getWindow().getDecorView(), R.id.layHeader);
        OrderTest.pick(again, R.id.listView, "Mumbai Branch");
        assertTrue(Screens.waitFor(() -> al.getAdapter().getCount() == 0));
        // The bottom total bar hides when no party is listed.
        assertEquals(View.GONE, again.findViewById(R.id.layReceivableBot).getVisibility());

        Activity payable = menu(4);
        ListView pl = payable.findViewById(R.id.payableList);
        assertTrue(Screens.waitFor(() -> rows(pl).equals("MEHTA SUPPLIERS Mumbai / 9820022222 2000.00 Cr|")));
        assertEquals("2000", text(payable, R.id.txtTotalPayable));
        // The detail is opened before the list switches branch and checked after, so its figures
        // stay those of the branch it opened with.
        Activity z = zoom(payable, pl, "MEHTA SUPPLIERS");
        Screens.click(payable.getWindow().getDecorView(), R.id.layHeader);
        OrderTest.pick(payable, R.id.listView, "Mumbai Branch");
        assertTrue(Screens.waitFor(() -> pl.getAdapter().getCount() == 0));
        assertEquals(View.GONE, payable.findViewById(R.id.layPayabaleBot).getVisibility());
        View row;
        // An opening 3000.00 Cr less a 1000.00 bank payment on the debit side leaves a closing
        // 2000.00 Cr.
        assertEquals("Opening 3000.00 Cr", text(z, R.id.txtOpBal));
        assertEquals("Cr 3000.00", text(z, R.id.txtTotalCR));
        assertEquals("Db 1000.00", text(z, R.id.txtTotalDB));
        assertEquals("Closing 2000.00 Cr", text(z, R.id.txtClosing));
        ListView zl = z.findViewById(R.id.zoomList);
        row = zl.getAdapter().getView(0, null, zl);
        assertTrue(Screens.text(row).contains("HDFC BANK\n01-04-"));
        // The reference column carries the cheque number and the voucher number is 1.
        assertTrue(Screens.text(row).endsWith(" | CHQ 100231 | 1\nBank Payment\n1000.00\n"));
        assertEquals("1000.00", ((TextView) row.findViewById(R.id.txt_DB_Ledger_Zoom_Adptr)).getText().toString());
    }
}
