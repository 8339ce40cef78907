/*
 * Checks which screen the launcher shows, depending on whether Screens.licensed() ran first.
 * Without it, AddCompany finishes and starts Signup. With it and one saved company, the list fills
 * with that company's row. Each test gets its own server in setUp, and tearDown stops it.
 */
package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.norvaro.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher opens Signup without a stored licence record, and lists the saved companies with one. */
@RunWith(RobolectricTestRunner.class)
public class AddCompanyStartTest {
    /**
     * Replaced in every setUp and stopped in tearDown, so no server outlives its test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Screens.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutLicenceRecordTheLauncherOpensSignup() {
        Activity launcher = Screens.launch();
        assertTrue(launcher instanceof AddCompany);
        assertTrue(launcher.isFinishing());
        assertEquals(Signup.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withALicenceRecordTheLauncherListsTheSavedCompanies() {
        Screens.licensed();
        Screens.savedCompany(server);
        Activity launcher = Screens.launch();
        ListView companies = launcher.findViewById(R.id.listView);
        // Polled with waitFor because the adapter may be absent or empty right after launch; the
        // null check keeps getCount off a missing adapter.
        assertTrue(Screens.waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 1));
        assertTrue(Screens.text(companies.getAdapter().getView(0, null, companies)).contains("Demo Traders"));
    }
}
