package com.norvaro.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvaro.stubs.StubServer;
import com.norvaro.utils.MySession;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Test helpers: start screens as Android does, wait for their background tasks, read what they show. */
public class Screens {

    /**
     * Starts the company and licence server stand-in on a free port of this machine and points the
     * app's licence-server setting at it.
     */
    public static StubServer server() {
        try {
            StubServer s = new StubServer(new File("stubs/server")).start(0);
            System.setProperty("norvaro.licence.url", "https://" + s.dataCenter() + "/licence");
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The session a licensed user has: a stored licence record whose IsActive is true. */
    public static void licensed() {
        MySession.setGetUser(RuntimeEnvironment.getApplication(), "{\"ECOUNT\":[{\"IsActive\":true,\"VersionCode\":\"1\","
                + "\"CompanyName\":\"Demo Traders\",\"CustomerId\":\"C-1001\",\"Mobile\":\"9876543210\","
                + "\"Email\":\"owner@demo.example\",\"Version\":\"CRM Basic\",\"ExpiryDate\":\"2027-03-31T00:00:00\"}]}");
    }

    /** The demo company of the stand-in, saved in the company list as the Add Company dialog saves it. */
    public static void savedCompany(StubServer server) {
        HashMap<String, String> c = new HashMap<>();
        c.put(AddCompany.Key_CompanyName, "Demo Traders");
        c.put(AddCompany.Key_AccessCode, "DEMO01");
        c.put(AddCompany.Key_DataCenter, server.dataCenter());
        c.put(AddCompany.Key_Password, "");
        c.put(AddCompany.Key_Type, "1");
        c.put(AddCompany.Key_isDemo, "0");
        c.put(AddCompany.Key_isAutoAdded, "0");
        c.put(AddCompany.Key_LoginUserName, "");
        c.put(AddCompany.Key_LoginPassword, "");
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        list.add(c);
        MySession.addCompanyList(RuntimeEnvironment.getApplication(), list);
    }

    /** Taps the saved company on the launcher screen; returns the login dialog. */
    public static Dialog loginDialog(Activity launcher) {
        // The launcher refreshes the licence on start and then reloads the company list; a user
        // taps a company once that is over.
        AddCompany a = (AddCompany) launcher;
        AsyncTask<?, ?, ?> refresh = a.dataAsync;
        waitFor(() -> refresh.getStatus() == AsyncTask.Status.FINISHED);
        AsyncTask<?, ?, ?> reload = a.companyListAsync;
        waitFor(() -> reload.getStatus() == AsyncTask.Status.FINISHED);
        ListView list = launcher.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return dialogWith(R.id.layLogin);
    }

    /** Logs in to the saved demo company from the launcher as a user would; returns the screen opened next. */
    public static Activity login(String user, String password) {
        Activity launcher = launch();
        Dialog d = loginDialog(launcher);
        type(d.getWindow().getDecorView(), R.id.edUserName, user);
        type(d.getWindow().getDecorView(), R.id.edPassword, password);
        int toasts = ShadowToast.shownToastCount();
        click(d.getWindow().getDecorView(), R.id.layLogin);
        waitFor(() -> launcher.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return launcher.isFinishing() ? start(shadowOf(launcher).getNextStartedActivity()) : null;
    }

    /** Logs in to the demo company, its first run over, as that user; returns Home. */
    public static Activity home(StubServer server, String user, String password) {
        try {
            server.row("DEMO01", "reportsetup", 0).put("Filter1", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        savedCompany(server);
        return login(user, password);
    }

    /** Clicks a child row of an expandable list (the drawer menu), as a tap does. */
    public static void clickChild(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** The class name of the screen an activity started last, or "". */
    public static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null || next.getComponent() == null ? "" : next.getComponent().getShortClassName().replaceFirst("^\\.", "");
    }

    /** Types text into the view with that id of a screen or dialog root. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Clicks the view with that id of a screen or dialog root. */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The dialog shown last, once it is showing and holds the view with that id; else null. */
    public static Dialog dialogWith(int id) {
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        }) ? ShadowDialog.getLatestDialog() : null;
    }

    /** Waits until no dialog (a progress dialog, say) is showing any more. */
    public static boolean noDialog() {
        return waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The text of the toast shown last, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The launcher activity of the app, started from its launch intent as the home screen does. */
    public static Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch);
    }

    /** Starts the activity an intent names, through its whole start (create, start, resume). */
    public static Activity start(Intent intent) {
        return startAndHold(intent).get();
    }

    /** The same start; returns the activity's controller, to take it on through its life. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> startAndHold(Intent intent) {
        // Android creates the manifest's providers before any screen; Robolectric only registers them.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Android hands a bound service's binder to its client; Robolectric needs to be given it.
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LocationUpdatesService.class), service.onBind(intent));
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, letting AsyncTasks finish on their threads, until done holds (at most 20 s). */
    public static boolean waitFor(BooleanSupplier done) {
        return waitFor(done, 20000);
    }

    /** Lets the screen's background tasks run for a while. */
    public static void settle() {
        waitFor(() -> false, 1500);
    }

    private static boolean waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The shown texts (and the hints of empty inputs) of a view tree, in order, one per line. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null)
                t = "[" + ((EditText) v).getHint() + "]";
            if (t.length() > 0)
                sb.append(t).append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
