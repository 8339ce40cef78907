package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.norvaro.utils.MySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** J1: the launcher opens Signup without a stored licence record, and lists the saved companies with one. */
@RunWith(RobolectricTestRunner.class)
public class AddCompanyStartTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void withoutLicenceRecordTheLauncherOpensSignup() {
        Activity launcher = Screens.launch();
        assertTrue(launcher instanceof AddCompany);
        assertTrue(launcher.isFinishing());
        assertEquals(Signup.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withALicenceRecordTheLauncherListsTheSavedCompanies() {
        MySession.setGetUser(ctx, "{\"ECOUNT\":[{\"IsActive\":true,\"VersionCode\":\"1\",\"CompanyName\":\"Acme\"}]}");
        HashMap<String, String> company = new HashMap<>();
        company.put(AddCompany.Key_CompanyName, "Acme Traders");
        company.put(AddCompany.Key_AccessCode, "ACME");
        company.put(AddCompany.Key_DataCenter, "127.0.0.1:1");
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        list.add(company);
        MySession.addCompanyList(ctx, list);

        Activity launcher = Screens.launch();
        ListView companies = launcher.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 1));
        assertTrue(Screens.text(companies).contains("Acme Traders"));
    }
}
