/*
 * Drives the launcher's Add Company and login dialogs under Robolectric, then checks what ends up
 * in MySession and in the server's rows. Every test starts licensed, with a server from setUp.
 * Tests that log in call profileSet first so the demo company's setup counts as done.
 * aNewCompanyFirstSetsItsProfileAndAdminPassword leaves it out and expects CompanyProfileFirst to
 * open instead. The validation tests reuse one open dialog and blank one field per attempt, so
 * each field's own message can be checked in turn.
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
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.norvaro.stubs.StubServer;
import com.norvaro.utils.MySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

/** J8-J12: companies and login against the company server stand-in, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class CompanyLoginTest {
    /**
     * Application context used to read back the values the screens stored in MySession.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = Screens.server();
        // Every test here begins past the licence check; only the inactive-licence test changes
        // that, by overwriting the stored user record.
        Screens.licensed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Fills the Add Company dialog and taps Connect. */
    static void connect(Dialog d, String name, String accessCode, String dataCenter) {
        Screens.type(d.getWindow().getDecorView(), R.id.edCompanyName, name);
        Screens.type(d.getWindow().getDecorView(), R.id.edAccessCode, accessCode);
        Screens.type(d.getWindow().getDecorView(), R.id.autoEdDataCenter, dataCenter);
        Screens.click(d.getWindow().getDecorView(), R.id.layConnect);
    }

    /** Adds a company through the Add Company dialog of the launcher screen; returns that screen. */
    static Activity addCompany(String name, String accessCode, String dataCenter) {
        Activity launcher = Screens.launch();
        Screens.click(launcher.getWindow().getDecorView(), R.id.layAddNew);
        // dialogWith finds the showing dialog by a view id it contains, here the Connect button.
        connect(Screens.dialogWith(R.id.layConnect), name, accessCode, dataCenter);
        return launcher;
    }

    static int companies(Activity launcher) {
        ListView list = launcher.findViewById(R.id.listView);
        // A missing adapter counts as zero rows, so this can be polled inside waitFor before the
        // list is first filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void addingACompanyTheServerKnowsListsIt() {
        Activity launcher = addCompany("Demo Traders", "DEMO01", server.dataCenter());
        assertTrue(Screens.waitFor(() -> companies(launcher) == 1));
        ListView list = launcher.findViewById(R.id.listView);
        assertTrue(Screens.text(list.getAdapter().getView(0, null, list)).contains("Demo Traders"));
        // Checks the stored company list too, not just the rows on screen.
        assertEquals(1, MySession.getCompanyList(ctx).size());
    }

    @Test
    public void anUnknownAccessCodeOrEmptyFieldsAddNothing() {
        Activity launcher = Screens.launch();
        Screens.click(launcher.getWindow().getDecorView(), R.id.layAddNew);
        Dialog d = Screens.dialogWith(R.id.layConnect);
        connect(d, "Nobody", "NOPE", server.dataCenter());
        // Lets the rejected connect run to completion before asserting that nothing was stored.
        Screens.settle();
        assertEquals(0, MySession.getCompanyList(ctx).size());

        // Only the company name is blank here; its error is set on the EditText itself, while a
        // blank data center is reported through a toast.
        connect(d, "", "NOPE", server.dataCenter());
        assertEquals("Please enter company name", ((EditText) d.findViewById(R.id.edCompanyName)).getError().toString());
        connect(d, "Nobody", "", server.dataCenter());
        assertEquals("Please enter access code", ((EditText) d.findViewById(R.id.edAccessCode)).getError().toString());
        connect(d, "Nobody", "NOPE", "");
        assertEquals("Please enter data center", Screens.toast());
        // After the unknown code and the three blank-field attempts, the list still has no rows.
        assertEquals(0, companies(launcher));
    }

    @Test
    public void aCompanyCanBeEditedAndRemovedFromItsRowIcons() {
        Screens.savedCompany(server);
        ArrayList<HashMap<String, String>> list = MySession.getCompanyList(ctx);
        // Copies the first saved company and renames it, so the second row has the same access
        // code and data center but a different name.
        HashMap<String, String> second = new HashMap<>(list.get(0));
        second.put(AddCompany.Key_CompanyName, "Second Office");
        list.add(second);
        // The two-entry list is written back before launch, so the launcher starts with rows 0 and
        // 1.
        MySession.addCompanyList(ctx, list);
        Activity launcher = Screens.launch();
        ListView rows = launcher.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> companies(launcher) == 2));

        // getView with a null convertView builds a fresh row for position 1; its edit icon opens
        // the dialog prefilled with that entry.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.imgEditCompany).performClick();
        Dialog d = Screens.dialogWith(R.id.layConnect);
        assertEquals("Second Office", ((EditText) d.findViewById(R.id.edCompanyName)).getText().toString());
        connect(d, "Branch Office", "DEMO01", server.dataCenter());
        // The edit must replace the entry at index 1 rather than append one; get(1) would show the
        // old name otherwise.
        assertTrue(Screens.waitFor(() -> MySession.getCompanyList(ctx).get(1).get(AddCompany.Key_CompanyName).equals("Branch Office")));

        // Waits for two rows again after the edit before building row views from the refreshed
        // adapter.
        assertTrue(Screens.waitFor(() -> companies(launcher) == 2));
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.imgDeleteCompany).performClick();
        // Confirms the delete through the positive button of the most recent alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> MySession.getCompanyList(ctx).size() == 1));
        // Only the edited second entry is removed; the original "Demo Traders" stays at index 0.
        assertEquals("Demo Traders", MySession.getCompanyList(ctx).get(0).get(AddCompany.Key_CompanyName));
    }

    /** The demo company's first run is over (its profile was saved once). */
    private void profileSet() throws Exception {
        // Gives Filter1 an empty value on the first reportsetup row of DEMO01. That is the same
        // value the profile screen saves, as the last test asserts.
        server.row("DEMO01", "reportsetup", 0).put("Filter1", "");
    }

    @Test
    public void loggingInStoresTheSetupAndOpensHome() throws Exception {
        profileSet();
        Screens.savedCompany(server);
        // Screens.login returns the activity the login leads to, which must be Home_Activity for
        // these credentials.
        Activity home = Screens.login("admin", "admin123");
        assertTrue(home instanceof Home_Activity);
        // The branch, city and user values asserted here come from the server's demo data, stored
        // by the login.
        assertEquals("1", MySession.getBID(ctx));
        assertEquals("Head Office", MySession.getBranchName(ctx));
        assertEquals("Pune", MySession.getCityName(ctx));
        assertEquals("1", MySession.getUID(ctx));
        // The reportsetup page flag, menu, tax groups and print formats are all stored during this
        // one login.
        assertTrue(MySession.isAddPage(ctx, "reportsetup"));
        assertTrue(MySession.getMenu(ctx).contains("Account Ledger"));
        assertTrue(MySession.getTaxGroupMaster(ctx).contains("TaxGroupId"));
        assertTrue(MySession.getPrintFormats(ctx).contains("Standard"));
    }

    @Test
    public void aWrongPasswordOrEmptyFieldsDoNotLogIn() throws Exception {
        profileSet();
        Screens.savedCompany(server);
        Activity launcher = Screens.launch();
        Dialog d = Screens.loginDialog(launcher);
        // Clicking Login with both fields empty flags the username first; the password is checked
        // only once a username is present.
        Screens.click(d.getWindow().getDecorView(), R.id.layLogin);
        assertEquals("Please Enter Your Username", ((EditText) d.findViewById(R.id.edUserName)).getError().toString());
        Screens.type(d.getWindow().getDecorView(), R.id.edUserName, "admin");
        Screens.click(d.getWindow().getDecorView(), R.id.layLogin);
        assertEquals("Please Enter Your Password", ((EditText) d.findViewById(R.id.edPassword)).getError().toString());
        Screens.type(d.getWindow().getDecorView(), R.id.edPassword, "wrong");
        Screens.click(d.getWindow().getDecorView(), R.id.layLogin);
        // The server rejects the wrong password; the app shows a generic toast, which is polled
        // because the reply arrives later.
        assertTrue(Screens.waitFor(() -> "!Oops Something Went Wrong Please Try Again.".equals(Screens.toast())));
        assertFalse(launcher.isFinishing());
        // No token is stored on a failed login, so the getter still returns an empty string.
        assertEquals("", MySession.getToken(ctx));
    }

    @Test
    public void anInactiveLicenceShowsTheExpiredDialogInsteadOfHome() throws Exception {
        profileSet();
        Screens.savedCompany(server);
        Activity launcher = Screens.launch();
        Dialog d = Screens.loginDialog(launcher);
        // Overwrites the stored user record after the dialog opens, so the licence check at login
        // sees IsActive false. The Buy Now dialog appears and the launcher stays open.
        MySession.setGetUser(ctx, "{\"ECOUNT\":[{\"IsActive\":false,\"VersionCode\":\"1\"}]}");
        Screens.type(d.getWindow().getDecorView(), R.id.edUserName, "admin");
        Screens.type(d.getWindow().getDecorView(), R.id.edPassword, "admin123");
        Screens.click(d.getWindow().getDecorView(), R.id.layLogin);
        assertNotNull(Screens.dialogWith(R.id.layBuyNow));
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void loggingInBehindTheScreenLockConfirmsTheDeviceCredentialFirst() throws Exception {
        profileSet();
        Screens.savedCompany(server);
        // Both keyguard flags are set to secure, so Direct Login first asks for the device
        // credential.
        shadowOf((KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf((KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        Activity launcher = Screens.launch();
        Dialog d = Screens.loginDialog(launcher);
        Screens.type(d.getWindow().getDecorView(), R.id.edUserName, "admin");
        Screens.type(d.getWindow().getDecorView(), R.id.edPassword, "admin123");
        Screens.click(d.getWindow().getDecorView(), R.id.layDirectLogin);
        // The confirm-credential screen is started for a result; the test checks its action string
        // and answers it directly.
        Intent confirm = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", confirm.getAction());
        // Only after RESULT_OK comes back does the launcher finish and start Home_Activity.
        shadowOf(launcher).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(Screens.waitFor(launcher::isFinishing));
        assertEquals(Home_Activity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The screen-lock choice is stored in MySession after the confirmed login.
        assertTrue(MySession.IsScreenLock(ctx));
    }

    @Test
    public void aNewCompanyFirstSetsItsProfileAndAdminPassword() throws Exception {
        Screens.savedCompany(server);
        Activity launcher = Screens.launch();
        Screens.loginDialog(launcher);
        // Without profileSet, opening the login dialog leads to another activity being started; it
        // is polled because that start comes later.
        assertTrue(Screens.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null));
        // Robolectric only records started activities, so the recorded intent is launched by hand.
        Activity first = Screens.start(shadowOf(launcher).getNextStartedActivity());
        assertTrue(first instanceof CompanyProfileFirst);
        android.view.View v = first.getWindow().getDecorView();
        Screens.type(v, R.id.edPassword, "newpass1");
        Screens.type(v, R.id.edConfirmPassword, "other");
        Screens.type(v, R.id.edCompanyName, "Demo Traders Pvt Ltd");
        Screens.type(v, R.id.edAddressName1, "5 Station Road");
        Screens.click(v, R.id.laySave);
        // A mismatched confirmation blocks the save and sets an error on the confirm field.
        assertEquals("Please Enter Match Password", ((EditText) first.findViewById(R.id.edConfirmPassword)).getError().toString());
        Screens.type(v, R.id.edConfirmPassword, "newpass1");
        Screens.click(v, R.id.laySave);
        assertNotNull(Screens.dialogWith(R.id.txtPassword));
        // The save writes an empty Filter1 (the value profileSet puts in by hand) and stores the
        // address as Line1.
        assertEquals("", server.row("DEMO01", "reportsetup", 0).getString("Filter1"));
        assertEquals("5 Station Road", server.row("DEMO01", "reportsetup", 0).getString("Line1"));
        // The new admin password now logs in to Home.
        assertTrue(Screens.login("admin", "newpass1") instanceof Home_Activity);
    }
}
