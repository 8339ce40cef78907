package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

/** J8-J12: companies and login against the company server stand-in, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class CompanyLoginTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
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
        connect(Screens.dialog(), name, accessCode, dataCenter);
        return launcher;
    }

    static int companies(Activity launcher) {
        ListView list = launcher.findViewById(R.id.listView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void addingACompanyTheServerKnowsListsIt() {
        Activity launcher = addCompany("Demo Traders", "DEMO01", server.dataCenter());
        assertTrue(Screens.waitFor(() -> companies(launcher) == 1));
        assertTrue(Screens.text(launcher.findViewById(R.id.listView)).contains("Demo Traders"));
        assertEquals(1, MySession.getCompanyList(ctx).size());
    }

    @Test
    public void anUnknownAccessCodeOrEmptyFieldsAddNothing() {
        Activity launcher = Screens.launch();
        Screens.click(launcher.getWindow().getDecorView(), R.id.layAddNew);
        Dialog d = Screens.dialog();
        connect(d, "Nobody", "NOPE", server.dataCenter());
        Screens.settle();
        assertEquals(0, MySession.getCompanyList(ctx).size());

        connect(d, "", "NOPE", server.dataCenter());
        assertEquals("Please enter company name", ((EditText) d.findViewById(R.id.edCompanyName)).getError().toString());
        connect(d, "Nobody", "", server.dataCenter());
        assertEquals("Please enter access code", ((EditText) d.findViewById(R.id.edAccessCode)).getError().toString());
        connect(d, "Nobody", "NOPE", "");
        assertEquals("Please enter data center", Screens.toast());
        assertEquals(0, companies(launcher));
    }
}
