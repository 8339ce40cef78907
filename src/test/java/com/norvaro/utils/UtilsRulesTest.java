/*
 * Checks, under Robolectric, rules of the utils code: URLString.calculate fills #tag# placeholders
 * from the text of the edit field with that tag and evaluates the expression. MySession decides
 * from a stored licence record whether the user is active, and reads page rights from stored rows.
 * Each test writes data through the application context and reads it back through MySession's
 * getters.
 */
package com.norvaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules of the first commit's own utils code that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private AppCompatEditText field(String tag, String text) {
        // The AppCompat widget is built in a Theme_AppCompat context so it finds the theme
        // attributes it reads.
        AppCompatEditText ed = new AppCompatEditText(new ContextThemeWrapper(ctx, androidx.appcompat.R.style.Theme_AppCompat));
        // The tag is the name an expression refers to as #tag#.
        ed.setTag(tag);
        ed.setText(text);
        return ed;
    }

    @Test
    public void calculateSubstitutesFieldTagsAndEvaluates() {
        ArrayList<AppCompatEditText> fields = new ArrayList<>();
        fields.add(field("qty", "3"));
        fields.add(field("rate", "2.5"));
        fields.add(field("disc", ""));
        // (3*2.5) gives 7.5, and the result stays 7.5, so the empty disc field takes nothing off.
        assertEquals(7.5f, URLString.calculate("(#qty#*#rate#)-#disc#", fields), 0.0001f);
        // A negative field value is inserted as typed; a broken expression gives 0.
        fields.get(0).setText("-4");
        // -4 times 2.5 gives -10.
        assertEquals(-10f, URLString.calculate("#qty#*#rate#", fields), 0.0001f);
        assertEquals(0f, URLString.calculate("#qty#*", fields), 0f);
    }

    @Test
    public void licenceIsActiveOnlyWithATrueIsActiveRecord() {
        // With no licence record stored, the user is not active.
        assertFalse(MySession.isActiveUser(ctx));
        MySession.setGetUser(ctx, "{\"ECOUNT\":[{\"IsActive\":\"False\",\"VersionCode\":\"0\"}]}");
        assertFalse(MySession.isActiveUser(ctx));
        // VersionCode is read even from an inactive record.
        assertEquals("0", MySession.versionCode(ctx));
        MySession.setGetUser(ctx, "{\"ECOUNT\":[{\"IsActive\":true,\"CompanyName\":null}]}");
        assertTrue(MySession.isActiveUser(ctx));
        // A null field reads as an empty string.
        assertEquals("", MySession.getGetUsertKey(ctx, "CompanyName"));
        MySession.setGetUser(ctx, "{\"ECOUNT\":[]}");
        // An ECOUNT array with no record counts as inactive.
        assertFalse(MySession.isActiveUser(ctx));
    }

    @Test
    public void pageRightsComeFromTheFirstRowWithThatPageName() {
        MySession.setPageOperation(ctx, "[{\"PageName\":\"order\",\"IsEnable\":\"1\",\"oAdd\":\"1\",\"oEdit\":\"0\",\"oDelete\":\"False\",\"oView\":\"true\",\"IsReport\":\"0\",\"oCSV\":\"0\"},"
                + "{\"PageName\":\"order\",\"IsEnable\":\"0\",\"oAdd\":\"0\",\"oEdit\":\"1\",\"oDelete\":\"1\",\"oView\":\"0\",\"IsReport\":\"0\",\"oCSV\":\"0\"}]");
        // "1" and "true" grant a right, while "0" and "False" refuse it; the second order row's
        // oEdit "1" is never used.
        assertTrue(MySession.isEnablePage(ctx, "order"));
        assertTrue(MySession.isAddPage(ctx, "order"));
        assertTrue(MySession.isViewPage(ctx, "order"));
        assertFalse(MySession.isEditPage(ctx, "order"));
        assertFalse(MySession.isDeletePage(ctx, "order"));
        // Page names must match in case.
        assertFalse(MySession.isEnablePage(ctx, "Order"));
        // A row without its keys ends the scan with no rights.
        MySession.setPageOperation(ctx, "[{\"PageName\":\"city\"},{\"PageName\":\"order\",\"IsEnable\":\"1\",\"oAdd\":\"1\"}]");
        assertFalse(MySession.isEnablePage(ctx, "order"));
    }
}
