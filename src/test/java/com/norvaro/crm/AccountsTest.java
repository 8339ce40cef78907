/*
 * Drives the party list, the new-account screen and the city page through their real screens under
 * Robolectric, against a server started afresh for each test on a free port. Each test logs in
 * through Screens.home, moves on by drawer clicks or the order screen's account field, and polls
 * with Screens.waitFor until background loads land. It then checks what the screens show and the
 * rows the server holds. setUp also resets static flags on TempData and SaveAccount, so no test
 * begins with values an earlier one left.
 */
package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvaro.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J31-J33: the party list, creating an account, and cities with their states, against the company server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Created in each setUp and stopped in each tearDown; tests edit and read its tables by access
     * code and row index, as in server.row("DEMO01", "accounts", i).
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Screens.server();
        // Stores an active licence record in the session before any screen is started by this
        // test.
        Screens.licensed();
        // A new app process: the screens' shared flags as the app starts with them.
        TempData.isSelectParty = false;
        TempData.isSelectCity = false;
        // These are assigned through the class, so they are static and outlive a single activity;
        // each is set back to the value a newly started app holds.
        SaveAccount.isSundyDeptur = false;
        SaveAccount.accountType = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts, so the id must name a TextView or a subclass such as EditText; any other view throws
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next intent the activity started and runs it through Screens.start; if the
     * activity started nothing, the intent is null and the call fails.
     */
    private static Activity open(Activity from) {
        return Screens.start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Returns -1 while no adapter is set, so a wait such as rows(a) == 8 keeps polling until the
     * load has installed one, rather than stopping on an empty list.
     */
    private static int rows(Activity a) {
        ListView lv = a.findViewById(R.id.listView);
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    @Test
    public void theAccountsPageListsItsTypeAndTheOrderPageThenPicksAParty() throws Exception {
        // Edited before Screens.home logs in, so the menu the app loads carries the ledger query;
        // the page then lists all 8 accounts, where the order screen's picker shows 4.
        server.row("DEMO01", "menu", 6).put("Qry", "ledger");
        Activity home = Screens.home(server, "admin", "admin123");
        ExpandableListView menu = home.findViewById(R.id.expandableList);
        Screens.clickChild(menu, 0, 5);
        Activity accounts = open(home);
        // The ledger page lists every account.
        assertTrue(Screens.waitFor(() -> rows(accounts) == 8));
        ListView lv = accounts.findViewById(R.id.listView);
        assertTrue(OrderTest.rowOf(lv, "PATEL TRADING CO") >= 0);
        // Tapping a row here leaves the page open, unlike the picker below, which finishes once a
        // party is chosen.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertFalse(accounts.isFinishing());
        // A row's edit icon opens its action menu.
        View icon = lv.getAdapter().getView(0, null, lv).findViewById(R.id.imgEdit);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // Waits for the latest shown dialog that contains the delete entry, which identifies it as
        // the row's action menu.
        Dialog actions = Screens.dialogWith(R.id.layDelete);
        assertEquals(View.VISIBLE, actions.findViewById(R.id.layView).getVisibility());
        actions.dismiss();

        Screens.click(home.getWindow().getDecorView(), R.id.layORDER);
        Activity order = open(home);
        Screens.click(order.getWindow().getDecorView(), R.id.layAccountName);
        Activity parties = OrderTest.pick(order, R.id.listView, "RAO AGENCIES");
        // The picker lists 4 of the 8 accounts, none of them the cash account, then finishes and
        // writes the chosen name into the order screen.
        assertEquals(4, rows(parties));
        assertEquals(-1, OrderTest.rowOf(parties.findViewById(R.id.listView), "CASH"));
        assertTrue(parties.isFinishing());
        assertEquals("RAO AGENCIES", text(order, R.id.txtAccountName));
    }

    @Test
    public void anAccountAddedFromThePartyListIsStoredAndListed() throws Exception {
        Activity home = Screens.home(server, "admin", "admin123");
        Screens.click(home.getWindow().getDecorView(), R.id.layORDER);
        Activity order = open(home);
        Screens.click(order.getWindow().getDecorView(), R.id.layAccountName);
        Intent request = shadowOf(order).getNextStartedActivityForResult().intent;
        // Built from the for-result intent and held as a controller, so the test can stop the list
        // while the save screen covers it and restart it later.
        ActivityController<Clients_List> list = Robolectric.buildActivity(Clients_List.class, request).setup();
        Activity parties = list.get();
        assertTrue(Screens.waitFor(() -> rows(parties) == 4));

        Screens.click(parties.getWindow().getDecorView(), R.id.fabAdd);
        // Mirrors Android stopping the list beneath the screen it opens; the start and resume
        // further down are what make it reload.
        list.pause().stop();
        Activity save = open(parties);
        View root = save.getWindow().getDecorView();
        // Polled, not asserted, so the check holds whether the default group label is set at once
        // or after a load.
        assertTrue(Screens.waitFor(() -> text(save, R.id.txtSelectGroup).equals("Sundry Debtors")));
        Screens.type(root, R.id.edAccountName, "Joshi Distributors");
        Screens.type(root, R.id.edGSTNo, "24AAAPJ1234K1Z9");
        Screens.type(root, R.id.edMobile, "9811100000");
        Screens.type(root, R.id.edOpBalance, "150");
        ((Spinner) save.findViewById(R.id.spCrDb)).setSelection(1);
        Screens.click(root, R.id.laySelectCity);
        OrderTest.pick(save, R.id.listView, "Ahmedabad");
        assertEquals("Ahmedabad", text(save, R.id.txtSelectCity));
        Screens.click(root, R.id.laySaveAC);
        assertTrue(Screens.waitFor(save::isFinishing));
        assertEquals("Save Online Account", Screens.toast());
        // rows - 1 is the row just appended; with 8 accounts before the save, that is index 8.
        JSONObject a = server.row("DEMO01", "accounts", server.rows("DEMO01", "accounts") - 1);
        // The name typed in mixed case is stored upper-cased, and the picked city and default
        // group are stored as ids.
        assertEquals("JOSHI DISTRIBUTORS", a.getString("AccountName"));
        assertEquals("3", a.getString("CityId"));
        assertEquals("1", a.getString("AccGroupId"));
        assertEquals("TBB", a.getString("AccountType"));

        list.start().resume();
        // Restarting the list reloads it, so the new account is the fifth row.
        assertTrue(Screens.waitFor(() -> rows(parties) == 5));
        OrderTest.choose(order, request, parties, R.id.listView, "JOSHI DISTRIBUTORS");
        assertTrue(Screens.waitFor(() -> text(order, R.id.txtACClosing).equals("Closing: 150 CR")));
        assertEquals("GSTNo.: 24AAAPJ1234K1Z9,  Mobile: 9811100000", text(order, R.id.txtGst));
    }

    @Test
    public void anAccountNeedsANameAValidGstNumberAGroupAndANameNotYetHeld() {
        Activity home = Screens.home(server, "admin", "admin123");
        Screens.clickChild(home.findViewById(R.id.expandableList), 0, 5);
        Activity parties = open(home);
        Screens.click(parties.getWindow().getDecorView(), R.id.fabAdd);
        Activity save = open(parties);
        View root = save.getWindow().getDecorView();
        // Saving with everything empty shows only the first failing check; the steps below trace
        // the order name, GST number, group, then duplicate name.
        Screens.click(root, R.id.laySaveAC);
        assertEquals("Please Enter Account Name", Screens.toast());
        Screens.type(root, R.id.edAccountName, "shah enterprises");
        // The number under test is the assertion message, so a failure names the one that got
        // through.
        for (String gst : new String[]{"36ABCDE1234F1Z5", "27ABCDE1234F1A5", "27ABCDE1234F1Z"}) {
            Screens.type(root, R.id.edGSTNo, gst);
            Screens.click(root, R.id.laySaveAC);
            assertEquals(gst, "Please Enter Valid GST Number", Screens.toast());
        }
        // An empty GST number passes, as the next message is about the group, so the field is
        // optional.
        Screens.type(root, R.id.edGSTNo, "");
        Screens.click(root, R.id.laySaveAC);
        assertEquals("Please Select Group Name", Screens.toast());
        Screens.click(root, R.id.laySelectGroup);
        OrderTest.pick(save, R.id.listView, "Sundry Creditors");
        Screens.click(root, R.id.laySaveAC);
        // The name matches an existing account once stored; the message is matched exactly,
        // leading space included, and the unchanged count of 8 shows nothing was appended.
        assertTrue(Screens.waitFor(() -> " Account Can't be saved, Account Name Already Exits.".equals(Screens.toast())));
        assertFalse(save.isFinishing());
        assertEquals(8, server.rows("DEMO01", "accounts"));
    }

    @Test
    public void aRowTappedWhileASearchRunsIsTheRowShown() {
        Activity home = Screens.home(server, "admin", "admin123");
        Screens.click(home.getWindow().getDecorView(), R.id.layORDER);
        Activity order = open(home);
        Screens.click(order.getWindow().getDecorView(), R.id.layAccountName);
        // The same check is made on the four pickers: party, account group, city and state.
        OrderTest.tapFirstWhileSearching(OrderTest.listFor(order), "rao", Clients_List.Key_AccountName);

        Screens.clickChild(home.findViewById(R.id.expandableList), 0, 5);
        Activity parties = open(home);
        Screens.click(parties.getWindow().getDecorView(), R.id.fabAdd);
        Activity save = open(parties);
        Screens.click(save.getWindow().getDecorView(), R.id.laySelectGroup);
        OrderTest.tapFirstWhileSearching(OrderTest.listFor(save), "cred", Account_Group_List.Key_AccGroupName);
        Screens.click(save.getWindow().getDecorView(), R.id.laySelectCity);
        OrderTest.tapFirstWhileSearching(OrderTest.listFor(save), "mum", City_List.Key_city);

        Screens.clickChild(home.findViewById(R.id.expandableList), 0, 6);
        Activity cities = open(home);
        Screens.click(cities.getWindow().getDecorView(), R.id.fabAdd);
        Screens.click(Screens.dialogWith(R.id.edCity).getWindow().getDecorView(), R.id.layState);
        OrderTest.tapFirstWhileSearching(OrderTest.listFor(cities), "guj", StateList.Key_state_name);
    }

    @Test
    public void aPartyListRestartedInItsFirstLoadClosesItsDialogAndAFailedRefreshKeepsItsRows() {
        Activity home = Screens.home(server, "admin", "admin123");
        Screens.click(home.getWindow().getDecorView(), R.id.layORDER);
        Activity order = open(home);
        Screens.click(order.getWindow().getDecorView(), R.id.layAccountName);
        ActivityController<Clients_List> list;
        synchronized (server) {
            // The server answers nothing meanwhile: the first load is still running at the restart.
            list = Robolectric.buildActivity(Clients_List.class, shadowOf(order).getNextStartedActivityForResult().intent).setup();
            // The whole restart runs inside the lock, so onStart and onResume happen while the
            // first request is still unanswered.
            list.pause().stop().start().resume();
        }
        Activity parties = list.get();
        // Once the lock is released the first load still fills the list and leaves no progress
        // dialog showing.
        assertTrue(Screens.waitFor(() -> rows(parties) == 4));
        assertTrue(Screens.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing())));

        // With the server gone, the refresh started by the next restart fails.
        server.stop();
        list.pause().stop().start().resume();
        // Captured before waiting, so the same task is watched even if the field is later set to
        // another one.
        AsyncTask<?, ?, ?> refresh = list.get().dataAsync;
        assertTrue(Screens.waitFor(() -> refresh.getStatus() == AsyncTask.Status.FINISHED));
        // Searching still narrows the 4 rows kept from the first load to 1, showing the failed
        // refresh did not clear them.
        Screens.type(parties.getWindow().getDecorView(), R.id.edSearch, "rao");
        assertTrue(Screens.waitFor(() -> rows(parties) == 1));
    }

    @Test
    public void aStateIsPickedForANewCityWhichIsThenListedAndTheNextStartsWithoutIt() throws Exception {
        Activity home = Screens.home(server, "admin", "admin123");
        Screens.clickChild(home.findViewById(R.id.expandableList), 0, 6);
        Activity cities = open(home);
        // The city page starts with 3 cities, and a search narrows them to 1.
        assertTrue(Screens.waitFor(() -> rows(cities) == 3));
        Screens.type(cities.getWindow().getDecorView(), R.id.edSearch, "mum");
        assertTrue(Screens.waitFor(() -> rows(cities) == 1));

        Screens.click(cities.getWindow().getDecorView(), R.id.fabAdd);
        Dialog d = Screens.dialogWith(R.id.edCity);
        View dv = d.getWindow().getDecorView();
        Screens.click(dv, R.id.laySave);
        // An empty name is reported as an error on the field itself, not as a toast.
        assertEquals("Please Enter City Name", ((EditText) d.findViewById(R.id.edCity)).getError().toString());
        Screens.type(dv, R.id.edCity, "pune");
        Screens.click(dv, R.id.laySave);
        // The duplicate check runs before any state is picked.
        assertTrue(Screens.waitFor(() -> "City Name Already Exits".equals(Screens.toast())));
        Screens.click(dv, R.id.layState);
        OrderTest.pick(cities, R.id.listView, "Karnataka");
        assertEquals("Karnataka", ((TextView) d.findViewById(R.id.txtState)).getText().toString());
        Screens.type(dv, R.id.edCity, "Mysuru");
        Screens.click(dv, R.id.laySave);
        assertTrue(Screens.waitFor(() -> "Successfully Saved".equals(Screens.toast())));
        assertFalse(d.isShowing());
        // Index 3 is the fourth city, the one just saved, with the picked state stored beside it.
        JSONObject city = server.row("DEMO01", "city", 3);
        assertEquals("Mysuru", city.getString("city"));
        assertEquals("Karnataka", city.getString("state_name"));

        Screens.type(cities.getWindow().getDecorView(), R.id.edSearch, "");
        // Clearing the search lists all 4 cities, the new one included.
        assertTrue(Screens.waitFor(() -> rows(cities) == 4));
        // The drawer's city page only lists; picking is for the account screen's city field.
        ListView lv = cities.findViewById(R.id.listView);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertFalse(cities.isFinishing());

        // The next new city starts with no state: the one picked before stays with Mysuru.
        Screens.click(cities.getWindow().getDecorView(), R.id.fabAdd);
        Dialog next = Screens.dialogWith(R.id.edCity);
        Screens.type(next.getWindow().getDecorView(), R.id.edCity, "Hubli");
        Screens.click(next.getWindow().getDecorView(), R.id.laySave);
        assertTrue(Screens.waitFor(() -> server.rows("DEMO01", "city") == 5));
        // Index 4 is the fifth city; its empty state name shows the dialog did not keep the state
        // chosen for the previous city.
        assertEquals("", server.row("DEMO01", "city", 4).getString("state_name"));
    }
}
