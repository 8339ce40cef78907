/*
 * Exercises the leads screens under Robolectric, checking both what each screen shows and which
 * rows the StubServer ends up holding. Each test logs in through CrmScheduleTest.home, seeds or
 * reads contacts under the DEMO01 key, and moves between screens by tapping views and starting the
 * intent each tap recorded. setUp gives every test its own server, the licence and an emptied
 * snackbar queue, and tearDown stops the server. The row, pick, open and text helpers come from
 * CrmScheduleTest, so the lookup names these tests expect come from the same login flow used
 * there.
 */
package com.norvaro.crm;

import static com.norvaro.crm.CrmScheduleTest.contact;
import static com.norvaro.crm.CrmScheduleTest.ctx;
import static com.norvaro.crm.CrmScheduleTest.open;
import static com.norvaro.crm.CrmScheduleTest.pick;
import static com.norvaro.crm.CrmScheduleTest.row;
import static com.norvaro.crm.CrmScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.norvaro.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** J23-J25: leads, adding a contact and its map point, against the company server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrmLeadsTest {
    /**
     * Built fresh in setUp and stopped in tearDown, so rows inserted by one test never reach
     * another.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        Screens.licensed();
        // The snackbar queue is process-wide, so it is emptied here before any screen of this test
        // shows one.
        CrmScheduleTest.freshSnackbars();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Ids 7 and 9 get status 1 and city 1, and id 8 gets status 2 and city 2. This split yields
     * the filter counts asserted below: two leads in Pune and one Interested.
     */
    private void threeLeads() throws Exception {
        server.insert("DEMO01", "contacts", contact("7", "Acme Corp", "9876500001", "1", "1"));
        server.insert("DEMO01", "contacts", contact("8", "Bright Ltd", "9876500002", "2", "2"));
        server.insert("DEMO01", "contacts", contact("9", "Cosmo Foods", "9876500003", "1", "1"));
    }

    @Test
    public void leadsListTheSavedContactsFilterAndSearchThem() throws Exception {
        threeLeads();
        Activity leads = open(CrmScheduleTest.home(server), R.id.layLEADS);
        ListView list = leads.findViewById(R.id.listView);
        // The list fills only after its fetch completes, so the wait covers both a missing adapter
        // and a partly loaded one.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        // The row is found by name rather than by position, so the test does not depend on list
        // order; getView with a null convertView builds a fresh row to read.
        String acme = Screens.text(list.getAdapter().getView(row(list, "Acme Corp"), null, list));
        // Each shown value must appear in the row: mobile, status name, lead source name, city and
        // the reformatted creation date; the value itself is passed as the failure message.
        for (String shown : new String[]{"9876500001", "New", "Website", "Pune", "10-01-2025"})
            assertTrue(shown, acme.contains(shown));
        // The city label counts every lead, including ones with no city.
        assertEquals("All City (3)", text(leads, R.id.txtCity));

        Screens.click(leads.getWindow().getDecorView(), R.id.txtStatus);
        // Status 2 belongs only to the second seeded lead, so exactly one row remains, at position
        // 0.
        pick("Interested (1)");
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1 && row(list, "Bright Ltd") == 0));
        Screens.click(leads.getWindow().getDecorView(), R.id.txtCity);
        pick("Pune (2)");
        // Picking a city resets the status filter to All. Had the Interested filter stayed, Pune
        // would show zero rows instead of the two expected.
        assertEquals("All Status (3)", text(leads, R.id.txtStatus));
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 2));
        // The search narrows the city-filtered list and matches regardless of case: the lowercase
        // text still finds the capitalised name.
        Screens.type(leads.getWindow().getDecorView(), R.id.edSearch, "cosmo");
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1 && row(list, "Cosmo Foods") == 0));

        Screens.click(leads.getWindow().getDecorView(), R.id.fabAdd);
        // The add button must start Add_Contact; the test only checks which screen was requested
        // and does not open it.
        assertEquals("Add_Contact", Screens.started(leads));
    }

    /**
     * Runs a contact through the whole add flow: form fields, lookup pickers and a camera photo,
     * then the stored row, the refreshed leads list and Add_Task's client picker.
     */
    @Test
    public void aContactAddedFromLeadsShowsThereAndInTheContactPicker() throws Exception {
        Activity home = CrmScheduleTest.home(server);
        Activity leads = open(home, R.id.layLEADS);
        Activity add = open(leads, R.id.fabAdd);
        View root = add.getWindow().getDecorView();
        Screens.type(root, R.id.edCompanyName, "Delta Traders");
        Screens.type(root, R.id.edContactPerson, "Mr Rao");
        Screens.type(root, R.id.edMobilePhone, "9822012345");
        Screens.type(root, R.id.edEmailAddress, "rao@delta.example");
        Screens.click(root, R.id.edLeadSource);
        pick("Referral");
        Screens.click(root, R.id.edLeadStatus);
        pick("Interested");
        Screens.click(root, R.id.edState);
        pick("Maharashtra");
        Screens.click(root, R.id.edCity);
        pick("Mumbai");
        Screens.click(root, R.id.edArea);
        pick("Andheri, Mumbai");
        // Hands Add_Contact a small JPEG through its onActivityResult as a camera result.
        CrmScheduleTest.photo(add);
        // sImagePathServer stays empty until the photo upload returns a server path. Waiting for
        // it keeps the submit from racing the upload, and the ImagePath assertion below depends on
        // that.
        assertTrue(Screens.waitFor(() -> !((Add_Contact) add).sImagePathServer.equals("")));
        Screens.click(root, R.id.crdSubmit);
        assertTrue(Screens.waitFor(add::isFinishing));
        assertEquals("Successfully added", Screens.toast());
        JSONObject saved = server.row("DEMO01", "contacts", 0);
        assertEquals("Delta Traders", saved.getString("FullName"));
        // The picked city is expected to be stored as city id "2".
        assertEquals("2", saved.getString("Homecityid"));
        assertTrue(saved.getString("ImagePath").startsWith("/"));

        // Back on Leads the list is fetched again.
        CrmScheduleTest.back(leads);
        // CrmScheduleTest.back reruns onStart, which is when the leads screen fetches its list
        // again.
        ListView list = leads.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> row(list, "Delta Traders") == 0));
        String shown = Screens.text(list.getAdapter().getView(0, null, list));
        // The area name already includes its city, so the row must not repeat the city after it;
        // the check rules out the doubled form.
        assertTrue(shown, shown.contains("Interested") && shown.contains("Andheri, Mumbai") && !shown.contains("Mumbai, Mumbai") && shown.contains("Referral"));

        // Add_Task's client picker (Contact_List) lists it and hands it back.
        Activity task = open(home, R.id.layTask);
        Screens.click(task.getWindow().getDecorView(), R.id.edClient);
        // Robolectric records the picker's intent without starting it. The test starts
        // Contact_List itself and later feeds its result back.
        Intent pickIntent = shadowOf(task).getNextStartedActivityForResult().intent;
        Activity contacts = Screens.start(pickIntent);
        CrmScheduleTest.tap(contacts.findViewById(R.id.listView), "Delta Traders");
        // The same intent is passed back so that the request code matches the one Add_Task used to
        // start the picker.
        shadowOf(task).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("Delta Traders", text(task, R.id.edClient));
        // Add_Task must keep the ContactId the server assigned, read here from the saved row.
        assertEquals(saved.getString("ContactId"), ((Add_Task) task).sContactId);
    }

    /**
     * A tap made after the search text changes but before the filtered rows appear must return the
     * row that was actually shown, not a row from the pending search result.
     */
    @Test
    public void theContactPickerReturnsTheRowTappedWhileASearchRuns() throws Exception {
        threeLeads();
        CrmScheduleTest.home(server);
        Activity contacts = Screens.start(new Intent(ctx(), Contact_List.class));
        ListView list = contacts.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && row(list, "Acme Corp") == 0));
        // The search starts as the text changes; the tap comes before it has shown its rows.
        Screens.type(contacts.getWindow().getDecorView(), R.id.edSearch, "cosmo");
        // Position 0 of the unfiltered list is the first seeded contact. The filtered list would
        // put a different contact there, so the expected name proves which list the tap used.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(contacts.isFinishing());
        assertEquals("Acme Corp", shadowOf(contacts).getResultIntent().getStringExtra(Contact_List.key_FullName));
    }

    @Test
    public void thePointPickedOnTheMapIsSavedWithTheContact() throws Exception {
        CrmScheduleTest.home(server);
        Activity add = Screens.start(new Intent(ctx(), Add_Contact.class));
        Screens.click(add.getWindow().getDecorView(), R.id.layClientLocation);
        // Tapping the location row starts MyGoogleMap for a result, using that class's request
        // code.
        ShadowActivity.IntentForResult map = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MyGoogleMap.requestCode, map.requestCode);

        // The picker keeps Google's map; without Play services its map never gets ready, so it
        // has no marker yet and Done returns no point.
        Activity picker = Screens.start(map.intent);
        // The picker hosts a SupportMapFragment at R.id.map even though its map never becomes
        // ready in this environment.
        assertTrue(((AppCompatActivity) picker).getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        assertEquals("Drag Marker To Pick Location", text(picker, R.id.txtLocation));
        Screens.click(picker.getWindow().getDecorView(), R.id.layDone);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(add).receiveResult(map.intent, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        // A cancelled result must leave cLatitude at its default 0.0.
        assertEquals(0.0, ((Add_Contact) add).cLatitude, 0);

        // With a marker, pickedLocation returns its point as LAT / LONG.
        shadowOf(add).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("LAT", 19.1136).putExtra("LONG", 72.8697));
        // Company name and a ten-digit mobile are the only fields filled, matching the two fields
        // the rules test below requires.
        Screens.type(add.getWindow().getDecorView(), R.id.edCompanyName, "Echo Pharma");
        Screens.type(add.getWindow().getDecorView(), R.id.edMobilePhone, "9822099999");
        Screens.click(add.getWindow().getDecorView(), R.id.crdSubmit);
        assertTrue(Screens.waitFor(add::isFinishing));
        JSONObject saved = server.row("DEMO01", "contacts", 0);
        // The double 19.1136 is stored as the string "19.1136", so no rounding or reformatting
        // happens between the result intent and the saved row.
        assertEquals("19.1136", saved.getString("Latitude"));
        assertEquals("72.8697", saved.getString("Longitude"));
    }

    // ---- rules ----

    @Test
    public void aContactNeedsACompanyNameAndATenDigitMobile() {
        CrmScheduleTest.home(server);
        Activity add = Screens.start(new Intent(ctx(), Add_Contact.class));
        View root = add.getWindow().getDecorView();
        // With an empty form, the company name error is the one reported.
        Screens.click(root, R.id.crdSubmit);
        assertEquals("Please enter your company name", ((EditText) add.findViewById(R.id.edCompanyName)).getError().toString());
        Screens.type(root, R.id.edCompanyName, "Foxtrot");
        // Five digits fail the ten-digit mobile rule even though a company name is now present.
        Screens.type(root, R.id.edMobilePhone, "98220");
        Screens.click(root, R.id.crdSubmit);
        assertEquals("Please enter your valid mobile number.", ((EditText) add.findViewById(R.id.edMobilePhone)).getError().toString());
        // Lets pending work finish, so that a zero row count means nothing was sent rather than
        // nothing sent yet.
        Screens.settle();
        assertEquals(0, server.rows("DEMO01", "contacts"));
    }

    @Test
    public void theLeadFiltersCountEachCityAndStatus() throws Exception {
        threeLeads();
        // A lead without a city or status counts only in the "All" entries.
        server.insert("DEMO01", "contacts", contact("10", "Gamma Inc", "9876500004", "", ""));
        // Cast to Leads_List to read its cityArray and statusArray filter lists directly.
        Leads_List leads = (Leads_List) open(CrmScheduleTest.home(server), R.id.layLEADS);
        ListView list = leads.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        // The blank-city lead raises the All count to 4 but adds no city entry: 2 + 1 = 3 leads
        // carry a city. Status works the same way.
        assertEquals("[All City (4), Pune (2), Mumbai (1)]", texts(leads.cityArray));
        assertEquals("[All Status (4), New (2), Interested (1)]", texts(leads.statusArray));

        Screens.click(leads.getWindow().getDecorView(), R.id.txtCity);
        pick("Mumbai (1)");
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1));
        Screens.click(leads.getWindow().getDecorView(), R.id.txtStatus);
        // Picking a status resets the city filter to All. The two leads with status 1 then show,
        // and the lead with status 2 is excluded.
        pick("New (2)");
        assertEquals("All City (4)", text(leads, R.id.txtCity));
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 2 && row(list, "Bright Ltd") < 0));
        Screens.click(leads.getWindow().getDecorView(), R.id.txtStatus);
        pick("All Status (4)");
        // The All Status entry clears the status filter and brings back all four leads, including
        // the one with no status.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 4));
    }

    /**
     * Collects each filter entry's key_Text in list order and joins them with List.toString into
     * "[a, b]", so the assertions check both labels and order.
     */
    private static String texts(List<HashMap<String, String>> filters) {
        List<String> t = new ArrayList<>();
        for (HashMap<String, String> f : filters)
            t.add(f.get(Leads_List.key_Text));
        return t.toString();
    }
}
