/*
 * Checks what happens before and around sign-in: the sign-up form, the launcher's use of the
 * stored licence record, the offline screen, the licence plans and their payment page, the contact
 * screen's outgoing intents and the launcher's overflow menu. Each test gets a new StubServer;
 * tests needing an active licence call Screens.licensed first, while one writes its own record
 * into MySession. Intents the screens start are read back from Robolectric shadows rather than
 * run.
 */
package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norvaro.billing.Billing;
import com.norvaro.payumoney.PayUMoney_Home2;
import com.norvaro.stubs.StubServer;
import com.norvaro.utils.MySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** J2-J7: sign-up, the licence refresh and expiry, the licence screen and payment, contact, no internet, the overflow menu. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = Screens.server();
    }

    @After
    public void tearDown() {
        server.stop();
        // The paid flag is static, so a test that sets it would make later payments succeed unless
        // it is reset here.
        Billing.paid = false;
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // Null when the field has no error, so a missing error is told apart from an empty one.
        return e == null ? null : e.toString();
    }

    @Test
    public void signUpChecksEachFieldAndTheRefusalKeepsTheUserOnSignup() {
        Activity signup = Screens.start(new Intent(ctx, Signup.class));
        View v = signup.getWindow().getDecorView();
        // Each click reports only the first failing field, so the fields are filled one at a time
        // in form order.
        Screens.click(v, R.id.laySignup);
        assertEquals("Please Enter Your Company Name", error(signup, R.id.edCompanyName));
        Screens.type(v, R.id.edCompanyName, "Demo Traders");
        Screens.click(v, R.id.laySignup);
        assertEquals("Please Enter Your Name", error(signup, R.id.edContactPerson));
        Screens.type(v, R.id.edContactPerson, "Asha");
        Screens.click(v, R.id.laySignup);
        assertEquals("Please Enter Your Valid Country Code", error(signup, R.id.edCountryCode));
        Screens.type(v, R.id.edCountryCode, "+91");
        // Five digits are refused as a mobile number.
        Screens.type(v, R.id.edMobile, "98765");
        Screens.click(v, R.id.laySignup);
        assertEquals("Please Enter Your Valid Mobile Number", error(signup, R.id.edMobile));
        Screens.type(v, R.id.edMobile, "9876543210");
        Screens.click(v, R.id.laySignup);
        // The server refuses the sign-up: a toast shows, the screen stays open and no user record
        // is stored.
        assertTrue(Screens.waitFor(() -> "!Oops something went wrong please try again.".equals(Screens.toast())));
        assertFalse(signup.isFinishing());
        assertEquals("", MySession.getGetUser(ctx));
    }

    @Test
    public void theRefusedRefreshKeepsTheStoredRecordAndShowsWhatsNewOnce() {
        Screens.licensed();
        // Kept to show that a refused refresh leaves the stored record as it was.
        String record = MySession.getGetUser(ctx);
        Activity launcher = Screens.launch();
        // The what's-new dialog is found by its OK view.
        Dialog whatsNew = Screens.dialogWith(R.id.layOk);
        assertNotNull(whatsNew);
        Screens.settle();
        assertEquals(record, MySession.getGetUser(ctx));
        assertFalse(launcher.isFinishing());
        // The add-company card is hidden for an active record and shown for an inactive one.
        assertEquals(View.GONE, launcher.findViewById(R.id.crdAddYourCompany).getVisibility());
        Screens.launch();
        Screens.settle();
        // A second launch shows no new dialog, since the latest one is still the first.
        assertSame(whatsNew, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anInactiveRecordShowsTheExpiredDialog() {
        // A record whose IsActive is 0.
        MySession.setGetUser(ctx, "{\"ECOUNT\":[{\"IsActive\":\"0\",\"VersionCode\":\"0\"}]}");
        Activity launcher = Screens.launch();
        Dialog expired = Screens.dialogWith(R.id.layBuyNow);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.crdAddYourCompany).getVisibility());
        Screens.click(expired.getWindow().getDecorView(), R.id.layBuyNow);
        assertEquals("LicenseActivity", Screens.started(launcher));
        launcher.findViewById(R.id.crdAddYourCompany).performClick();
        // The card opens the licence screen with ISSND set to 1, the extra tested at the end of
        // this class.
        assertEquals("1", shadowOf(launcher).getNextStartedActivity().getStringExtra("ISSND"));

        Activity again = Screens.launch();
        expired = Screens.dialogWith(R.id.layBuyNow);
        Screens.click(expired.getWindow().getDecorView(), R.id.layContactsUs);
        assertEquals("ContactUs", Screens.started(again));
        Screens.click(expired.getWindow().getDecorView(), R.id.imgClose);
        // Closing the expired dialog finishes the launcher.
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutANetworkNoIntrnetOpensAndItsRetryReturnsOnceOnline() {
        Screens.licensed();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network info counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity launcher = Screens.launch();
        assertEquals("NoIntrnet", Screens.started(launcher));

        // Started directly, since the launcher only requested it.
        Activity noInternet = Screens.start(new Intent(ctx, NoIntrnet.class));
        Screens.click(noInternet.getWindow().getDecorView(), R.id.img2);
        assertEquals("No Internet Found...", Screens.toast());
        assertFalse(noInternet.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the retry finishes the screen instead of showing the toast.
        Screens.click(noInternet.getWindow().getDecorView(), R.id.img2);
        assertTrue(noInternet.isFinishing());
    }

    @Test
    public void theLicenceScreenListsThePlansAndPaymentStaysUnpaid() {
        Screens.licensed();
        Activity licence = Screens.start(new Intent(ctx, LicenseActivity.class));
        assertEquals("Demo Traders", ((TextView) licence.findViewById(R.id.txtCompanyName)).getText().toString());
        assertEquals("31-03-2027", ((TextView) licence.findViewById(R.id.txtExpiryDate)).getText().toString());
        ListView plans = licence.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 2));
        // Pay Now stores the chosen plan in TempData.mapProduct before starting payment.
        plans.getAdapter().getView(0, null, plans).findViewById(R.id.layPayNow).performClick();
        assertEquals("PayUMoney_Home2", Screens.started(licence).replace("com.norvaro.payumoney.", ""));
        assertEquals("CRM Basic", TempData.mapProduct.get("VersionName"));

        Activity pay = Screens.start(new Intent(ctx, PayUMoney_Home2.class));
        // With Billing.paid false the payment fails, the page stays, and the stored record does
        // not gain the plan code.
        Screens.click(pay.getWindow().getDecorView(), R.id.btnPayNow);
        assertEquals("Payment not completed", Screens.toast());
        assertFalse(pay.isFinishing());
        assertFalse(MySession.getGetUser(ctx).contains("111"));
        Billing.paid = true;
        Screens.click(pay.getWindow().getDecorView(), R.id.btnPayNow);
        assertEquals("Payment successful", Screens.toast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void returningToTheLicenceScreenWhileItLoadsLeavesNoDialogAndOneListOfPlans() {
        Screens.licensed();
        // The controller is kept so the lifecycle can be driven while the plans still load.
        ActivityController<? extends Activity> licence = Screens.startAndHold(new Intent(ctx, LicenseActivity.class));
        // Leaving and coming back mid-load must leave no second copy of the plans and no dialog
        // showing.
        licence.pause().stop().restart().start().resume();
        ListView plans = licence.get().findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> plans.getAdapter() != null));
        Screens.settle();
        assertEquals(2, plans.getAdapter().getCount());
        // Every dialog shown during the test must be closed by now.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing());
    }

    @Test
    public void issnd1GoesStraightToPaymentForPlan111() {
        Screens.licensed();
        Activity licence = Screens.start(new Intent(ctx, LicenseActivity.class).putExtra("ISSND", "1"));
        // With ISSND 1 the screen picks the plan itself, shows a toast and finishes without
        // listing.
        assertTrue(Screens.waitFor(licence::isFinishing));
        assertEquals("111", TempData.mapProduct.get("VersionCode"));
        assertEquals("Please pay to active your company.", Screens.toast());
    }

    @Test
    public void contactUsSendsCallEmailAndWebIntents() {
        // A mail app is registered for plain-text sends, so the email button finds a handler.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "Compose";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        Activity contact = Screens.start(new Intent(ctx, ContactUs.class));
        View v = contact.getWindow().getDecorView();
        Screens.click(v, R.id.laySupport1);
        Intent call = shadowOf(contact).getNextStartedActivity();
        // ACTION_DIAL opens the dialler with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+910000000001", call.getDataString());
        Screens.click(v, R.id.layEService);
        Intent email = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("service@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Screens.click(v, R.id.layWMyEpicSoft);
        assertEquals("http://www.vendor.example", shadowOf(contact).getNextStartedActivity().getDataString());
    }

    @Test
    public void theOverflowMenuRatesUpdatesAndShares() {
        Screens.licensed();
        Activity launcher = Screens.launch();
        Screens.click(launcher.getWindow().getDecorView(), R.id.imgMenu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is taken from the shadow and called with each item, without showing the
        // popup.
        PopupMenu.OnMenuItemClickListener l = shadowOf(menu).getOnMenuItemClickListener();
        l.onMenuItemClick(menu.getMenu().findItem(R.id.RatesUs));
        // Rate and Update both open the store page of the app's own package.
        assertEquals("market://details?id=com.norvaro.crm", shadowOf(launcher).getNextStartedActivity().getDataString());
        l.onMenuItemClick(menu.getMenu().findItem(R.id.Update));
        assertEquals("market://details?id=com.norvaro.crm", shadowOf(launcher).getNextStartedActivity().getDataString());
        l.onMenuItemClick(menu.getMenu().findItem(R.id.Sharing));
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        // Sharing goes through a chooser, whose inner send intent is read from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.norvaro.crm"));
    }
}
