/*
 * Drives the home screen, its navigation drawer, the change-password dialog and the company
 * profile under Robolectric, each test signing in through the shared Screens helpers against a new
 * StubServer. setUp starts the server and stores a licence record before any screen opens, and
 * tearDown stops the server so the next test can start its own. Tests read views by id, wait on
 * background loads with Screens.waitFor, and afterwards check the rows the server stored or the
 * values left in MySession.
 */
package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvaro.stubs.StubServer;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MySession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** J13, J15-J17: Home, the drawer, the password and the company profile, against the company server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The application context that MySession reads and writes, so values the screens store can be
     * read back here.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        // A new server per test, so rows inserted by one test never reach the next.
        server = Screens.server();
        // Stores a licence record in the session before any screen is started.
        Screens.licensed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the current text of the view with this id; it must be a TextView or the cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheCompanyItsCountersAndOpensEachTile() throws Exception {
        // Uses the app's own date formatter so the inserted StartDate has the same form as the day
        // Home counts as today.
        String today = ConvertDate.getCurrendDateYMD2();
        // One Task and one Tour for user 1 and a Tour for user 2, all today: a tour count of 1
        // from two Tours shows that the row assigned to the other user is left out.
        server.insert("DEMO01", "schedule", new JSONObject().put("Type", "Task").put("AssignUID", "1").put("StartDate", today));
        server.insert("DEMO01", "schedule", new JSONObject().put("Type", "Tour").put("AssignUID", "1").put("StartDate", today));
        server.insert("DEMO01", "schedule", new JSONObject().put("Type", "Tour").put("AssignUID", "2").put("StartDate", today));
        Activity home = Screens.home(server, "admin", "admin123");
        // The counters fill in after a background request, so the test waits on the tour count and
        // then reads the other two directly.
        assertTrue(Screens.waitFor(() -> text(home, R.id.txtTourCount).equals("1")));
        assertEquals("1", text(home, R.id.txtTaskCount));
        assertEquals("0", text(home, R.id.txtActivityCount));
        assertEquals("Demo Traders", text(home, R.id.txtCompanyName));
        // Home also caches lookup lists in the session; the expense list is awaited, and each of
        // the others only has to hold a JSON array of objects.
        assertTrue(Screens.waitFor(() -> MySession.get(ctx, "expanseResult").contains("Travel Expense")));
        for (String key : new String[]{"PurposeResult", "AreaResult", "LeadSourceResult", "LeadStatusResult", "StateResult",
                "CityResult", "StatusResult", "UserMaster"})
            assertTrue(key, MySession.get(ctx, key).startsWith("[{"));

        // Tiles and the expected screen names are paired by index, so both arrays must keep the
        // same length and order.
        int[] tiles = {R.id.layTask, R.id.layTour, R.id.layActivity, R.id.laySCHEDULE, R.id.layLEADS, R.id.layORDER, R.id.layExpanse};
        String[] screens = {"Add_Task", "Add_Tour", "Add_Activity", "Schedule_Activity", "Leads_List", "Order_Page", "Expanse_Activity"};
        for (int i = 0; i < tiles.length; i++) {
            // Each tile is checked straight after its click, so each click must start exactly one
            // screen.
            Screens.click(home.getWindow().getDecorView(), tiles[i]);
            assertEquals(screens[i], Screens.started(home));
        }
    }

    @Test
    public void anExpiredTokenIsRenewedByASilentReLogin() {
        Screens.home(server, "admin", "admin123");
        // A token the server refuses; restarting Home must sign in again by itself, which shows as
        // the counters loading and the stored token being replaced.
        MySession.setToken(ctx, "no-longer-valid");
        Activity home = Screens.start(new Intent(ctx, Home_Activity.class));
        assertTrue(Screens.waitFor(() -> text(home, R.id.txtTaskCount).equals("0")));
        assertNotEquals("no-longer-valid", MySession.getToken(ctx));
    }

    @Test
    public void theDrawerShowsTheUserAndOpensTheMenuItemsTheRightsAllow() {
        Activity home = Screens.home(server, "admin", "admin123");
        assertEquals("Demo Traders", text(home, R.id.txtMCompanyName));
        assertEquals("admin", text(home, R.id.txtMPersonName));
        ExpandableListView menu = home.findViewById(R.id.expandableList);
        // Child positions below follow the menu order: group 0 child 0 and child 6 open two
        // Accounts and master screens, and group 2 child 0 opens the profile.
        assertEquals(3, menu.getExpandableListAdapter().getGroupCount());
        Screens.clickChild(menu, 0, 0);
        assertEquals("ACLedger", Screens.started(home));
        Screens.clickChild(menu, 0, 6);
        assertEquals("City_List", Screens.started(home));
        Screens.clickChild(menu, 2, 0);
        assertEquals("CompanyProfile", Screens.started(home));

        // Back on Home finishes it rather than starting another screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPageWithoutRightsDoesNotOpen() {
        // This user lacks the right to the profile item, so the tap only shows a toast and
        // Screens.started returns an empty string.
        Activity home = Screens.home(server, "sales", "sales123");
        Screens.clickChild(home.findViewById(R.id.expandableList), 2, 0);
        assertEquals("You have Not Right To Access This", Screens.toast());
        assertEquals("", Screens.started(home));
    }

    @Test
    public void changingThePasswordLetsOnlyTheNewOneLogIn() throws Exception {
        Activity home = Screens.home(server, "admin", "admin123");
        Screens.clickChild(home.findViewById(R.id.expandableList), 2, 1);
        // The change-password form is a dialog on Home, found by a view it contains.
        Dialog d = Screens.dialogWith(R.id.edOldPassword);
        // A wrong old password comes first: the field gets an error and the dialog stays open, so
        // the same dialog is used for the second try.
        Screens.type(d.getWindow().getDecorView(), R.id.edOldPassword, "wrong");
        Screens.type(d.getWindow().getDecorView(), R.id.edNewPassword, "admin456");
        Screens.type(d.getWindow().getDecorView(), R.id.edConfirmPassword, "admin456");
        Screens.click(d.getWindow().getDecorView(), R.id.laySave);
        assertEquals("Your Old Password Not Match", ((EditText) d.findViewById(R.id.edOldPassword)).getError().toString());
        // Only the old password is retyped; the new and confirm fields still hold admin456.
        Screens.type(d.getWindow().getDecorView(), R.id.edOldPassword, "admin123");
        Screens.click(d.getWindow().getDecorView(), R.id.laySave);
        assertTrue(Screens.waitFor(() -> "Successfully Changed Password".equals(Screens.toast())));

        // Screens.login returns null when the server refuses and the Home activity when it
        // accepts.
        assertEquals(null, Screens.login("admin", "admin123"));
        assertTrue(Screens.login("admin", "admin456") instanceof Home_Activity);
    }

    @Test
    public void theCompanyProfileLoadsSavesAndUploadsALogo() throws Exception {
        Screens.home(server, "admin", "admin123");
        // Opened directly, relying on the session left by the sign-in above.
        Activity profile = Screens.start(new Intent(ctx, CompanyProfile.class));
        assertTrue(Screens.waitFor(() -> text(profile, R.id.edCompanyName).equals("Demo Traders")));

        // The photo comes before the edit, so the save carries the path the upload returned.
        takePhoto(profile);
        Screens.type(profile.getWindow().getDecorView(), R.id.edAddressName1, "7 New Road");
        // No dialog may be showing before the save click.
        assertTrue(Screens.noDialog());
        Screens.click(profile.getWindow().getDecorView(), R.id.laySave);
        assertTrue(Screens.waitFor(() -> "Successfully saved".equals(Screens.toast())));

        // The first reportsetup row of the company holds the profile.
        JSONObject saved = server.row("DEMO01", "reportsetup", 0);
        assertEquals("7 New Road", saved.getString("Line1"));
        // The stored path begins with a slash so it can be appended straight after the company
        // folder.
        assertTrue(saved.getString("ImagePath").startsWith("/"));
        // The logo is served where Home and the profile build its address.
        try (InputStream in = new URL("https://" + server.dataCenter() + "/files/DEMO01" + saved.getString("ImagePath")).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void aFailedLogoUploadKeepsTheStoredLogo() throws Exception {
        Screens.home(server, "admin", "admin123");
        // A stored logo path put in place before the profile loads.
        server.row("DEMO01", "reportsetup", 0).put("ImagePath", "/Upload/logo.png");
        Activity profile = Screens.start(new Intent(ctx, CompanyProfile.class));
        assertTrue(Screens.waitFor(() -> text(profile, R.id.edCompanyName).equals("Demo Traders")));
        // The port is kept so the server can come back at the same address the app already uses.
        int port = server.port();
        // With the server down, the upload fails.
        server.stop();
        takePhoto(profile);
        assertTrue(Screens.waitFor(() -> "Error On Image Upload".equals(Screens.toast())));
        // The server returns before the save, so only the upload fails.
        server.start(port);
        Screens.click(profile.getWindow().getDecorView(), R.id.laySave);
        assertTrue(Screens.waitFor(() -> "Successfully saved".equals(Screens.toast())));
        // The save wrote back the logo path that was already stored, not an empty one.
        assertEquals("/Upload/logo.png", server.row("DEMO01", "reportsetup", 0).getString("ImagePath"));
    }

    /** A camera photo handed back to the screen, as the camera app returns it. */
    private void takePhoto(Activity screen) throws Exception {
        // Writes a real 40 by 30 JPEG into the cache folder so the upload has a file to read.
        File photo = new File(ctx.getCacheDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen reads the photo path from this static field on a camera result, so it must be
        // set before onActivityResult; the result carries null data.
        MyImagePicker.sPath = photo.getAbsolutePath();
        ((CompanyProfile) screen).onActivityResult(MyImagePicker.CAMERA, Activity.RESULT_OK, null);
    }
}
