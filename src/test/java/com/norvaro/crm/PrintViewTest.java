/*
 * Checks the print view under Robolectric: setUp starts a StubServer, sets the licence, adds the
 * two parties and one product through ReportTest.parties, and stores a sales order numbered 5 for
 * today with transporter id 2. The first test reaches the view from the sales order report, picks
 * the Standard format in the format dialog, reads the PDF the view wrote with PDFBox, and checks
 * the print and share intents. The second test sets the print formats in MySession and the voucher
 * in TempData, starts the view directly, and covers one format, no formats and an order number the
 * server lacks.
 */
package com.norvaro.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.norvaro.stubs.StubServer;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.MySession;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J37 the print view: a saved voucher as the stand-in's PDF, written, shown, printed and shared. */
@RunWith(RobolectricTestRunner.class)
public class PrintViewTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        Screens.licensed();
        ReportTest.parties(server);
        // Order 5 for party 901, quantity 3 at rate 50, amount 150; order() leaves TransporterId
        // empty, so it is set to 2 here.
        server.insert("DEMO01", "orders", ReportTest.order("5", ConvertDate.getCurrendDateYMD2(), "901", "3", "150", "deliver by noon").put("TransporterId", "2"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The text of the PDF the print view wrote. Its pages would then be drawn by PdfRenderer, which
     * can't run under Robolectric (its constructor fails), so the test reads the file with PDFBox.
     */
    static String pdf(PrintView_Activity v) throws Exception {
        File f = new File(v.filePath);
        assertTrue(f.exists());
        try (PDDocument doc = Loader.loadPDF(f)) {
            // Every voucher checked here fits on one page.
            assertEquals(1, doc.getNumberOfPages());
            return new PDFTextStripper().getText(doc);
        }
    }

    @Test
    public void aReportRowOpensItsVoucherAsAPdfInTheChosenFormatToPrintAndShare() throws Exception {
        Activity home = Screens.home(server, "admin", "admin123");
        // Drawer report 0 opened with one row: the order stored in setUp.
        Report_Activity report = ReportTest.report(home, 0, 1);
        ReportTest.clickRow(report, 0);
        PrintView_Activity v = (PrintView_Activity) Screens.start(shadowOf(report).getNextStartedActivity());

        Dialog formats = Screens.dialogWith(R.id.listViewPrint);
        assertNotNull(formats);
        ListView list = formats.findViewById(R.id.listViewPrint);
        // Each format row shows the format name and then its page size.
        assertEquals("Standard\nSizeA4\n", Screens.text(list.getAdapter().getView(0, null, list)));
        assertEquals("Quantity Only\nSizeA4\n", Screens.text(list.getAdapter().getView(1, null, list)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(formats.isShowing());
        // Picking a format closes the dialog and leaves no other dialog showing.
        assertTrue(Screens.noDialog());

        String text = pdf(v);
        // PDFTextStripper joins a table row's cells with spaces, so a line reads quantity 3, rate
        // 50.00 and amount 3 × 50 = 150.00.
        for (String s : new String[]{"Demo Traders", "Sales Order", "Order No: 5", "Party: Sharma Stores", "Transporter: Gati Ltd", "Product Qty Rate Amount",
                "Steel Pipe 3 50.00 150.00", "Narration: deliver by noon"})
            assertTrue(s + " in " + text, text.contains(s));
        // The file sits in RootPrintPath and is named from the page name, the order number and the
        // voucher date.
        assertEquals(new File(com.norvaro.utils.URLString.RootPrintPath, "salesorder 5 " + ConvertDate.getCurrendDateYMD2() + ".pdf").getPath(), v.filePath);

        Screens.click(v.getWindow().getDecorView(), R.id.imgPrint);
        Intent print = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, print.getAction());
        assertEquals("application/pdf", print.getType());
        // Print hands the file to another app as a PDF view through a file URI.
        assertEquals(Uri.fromFile(new File(v.filePath)), print.getData());

        Screens.click(v.getWindow().getDecorView(), R.id.imgShare);
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + v.filePath), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private PrintView_Activity printView(String formats, String ref) {
        MySession.setPrintFormats(ctx, formats);
        // Points the print data at voucher type 16 under its page name, with ref as the order
        // number.
        TempData.setPrintData(ref, Pagename.getPageName("16"), Pagename.getPageName("16"), "16");
        PrintView_Activity v = (PrintView_Activity) Screens.start(new Intent(ctx, PrintView_Activity.class));
        // No format dialog may show when the session holds one format or none.
        assertTrue(Screens.noDialog());
        return v;
    }

    @Test
    public void oneFormatIsUsedWithoutAskingNoneGivesTheDefaultAndAMissingVoucherLeavesNoFile() throws Exception {
        Screens.home(server, "admin", "admin123");
        String one = pdf(printView("[{\"PrintingId\":\"2\",\"PrintingName\":\"Quantity Only\",\"ReportFileName\":\"SalesOrderQty\",\"PageSize\":\"A4\"}]", "5"));
        // With one format saved, it is used without asking; the quantity-only layout leaves out
        // the rate and amount columns.
        assertTrue(one, one.contains("Product Qty") && one.contains("Steel Pipe 3") && !one.contains("Rate") && !one.contains("150.00"));

        String none = pdf(printView("[]", "5"));
        // An empty format list gives the default layout, with rate and amount.
        assertTrue(none, none.contains("Product Qty Rate Amount") && none.contains("Steel Pipe 3 50.00 150.00"));

        PrintView_Activity missing = printView("[]", "999");
        // Number 999 matches no stored order, so no file is written and filePath stays empty;
        // print and share then only show toasts and start nothing.
        assertEquals("", missing.filePath);
        Screens.click(missing.getWindow().getDecorView(), R.id.imgPrint);
        assertEquals("No File For Print", Screens.toast());
        Screens.click(missing.getWindow().getDecorView(), R.id.imgShare);
        assertEquals("No File For Share", Screens.toast());
        assertEquals("", Screens.started(missing));
    }
}
