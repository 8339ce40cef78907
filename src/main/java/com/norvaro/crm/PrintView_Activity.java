/*
 * Shows a generated PDF report. It reads the saved print formats and picks a report name: none,
 * the only one, or the user's choice from a dialog. It then posts a report request to the server,
 * decodes the returned Base64 PDF into a file, renders each page to a bitmap and lists the pages
 * in a zoomable list. The tasks run in a fixed chain: callPrintFormat starts PrintFormatAsync,
 * which calls callData (directly or from the dialog); DataAsync then starts PDfRenderAsync. They
 * share state through fields: sReportFileName, printTypeArray, filePath and bitmapArray. The print
 * and share buttons act only once filePath has been set.
 */
package com.norvaro.crm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.norvaro.utils.URLString;
import com.norvaro.utils.ZoomListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class PrintView_Activity extends AppCompatActivity {

    ImageView imgPrint, imgShare;
    /**
     * Stays empty until DataAsync builds a PDF path; the print and share buttons treat an empty
     * value as "no file", and PDfRenderAsync reads the page images from this path.
     */
    String filePath = "";
    /**
     * The current task handles are kept so that callData, callPrintFormat and onDestroy can cancel
     * an earlier run before starting or leaving.
     */
    DataAsync dataAsync;
    PrintFormatAsync printFormatAsync;
    /**
     * Rows parsed from the saved print formats; the dialog's list position i indexes this list
     * directly, so the adapter must be built from this same list.
     */
    ArrayList<HashMap<String, String>> printTypeArray = new ArrayList<>();
    /**
     * Of these keys, only Key_ReportFileName is read here; it picks the report name out of a
     * format row.
     */
    public static String Key_PrintingId = "PrintingId", Key_PrintingName = "PrintingName", Key_ReportFileName = "ReportFileName", Key_PageSize = "PageSize";
    /**
     * An empty value means the request carries no "Report" field.
     */
    String sReportFileName = "";
    ZoomListView listView;
    /**
     * One bitmap per PDF page, in page order; PDfRenderAsync replaces it with a new list before
     * each render.
     */
    ArrayList<Bitmap> bitmapArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_view_activity);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Print View");

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dataAsync = new DataAsync();
        printFormatAsync = new PrintFormatAsync();
        SetStatusBar.set(PrintView_Activity.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(PrintView_Activity.this);
        imgPrint = findViewById(R.id.imgPrint);
        imgShare = findViewById(R.id.imgShare);
        listView = findViewById(R.id.listView);

        imgPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!filePath.equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    File file = new File(filePath);
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setDataAndType(Uri.fromFile(file), "application/pdf");
                    // FLAG_ACTIVITY_NO_HISTORY keeps the external PDF viewer off the back stack.
                    target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(target);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "No File For Print", 1);
                }
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!filePath.equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Intent share = new Intent(Intent.ACTION_SEND);
                    File shareFile = new File(filePath);
                    // If the file is missing, nothing happens and no toast is shown; the toast
                    // below covers only an empty path.
                    if (shareFile.exists()) {
                        share.setType("application/pdf");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                        share.putExtra(Intent.EXTRA_SUBJECT, "");
                        share.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(share, "Share File"));
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "No File For Share", 1);
                }
            }
        });
        // PdfRenderer exists only from API 21 (LOLLIPOP), so older devices leave at once; newer
        // ones start the format lookup that leads to the download and render.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
            ToastMsg.mToastMsg(getApplicationContext(), "Your android version not support PDF viewer", 2);
        } else {
            callPrintFormat();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts a running background thread; calling it on a task that has
        // already finished has no effect.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!printFormatAsync.isCancelled()) {
            printFormatAsync.cancel(true);
        }
    }

    public void callData() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so an earlier request
        // cannot start a second render.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    @SuppressLint("NewApi")
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog cannot be cancelled, which blocks the screen until onPostExecute dismisses
         * it.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PrintView_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                MySession.getAccessCode(getApplicationContext());
                MySession.getDataCenter(getApplicationContext());
                String ans = "";

                JSONObject jsonObject = new JSONObject();
                // The report name is sent only when a format supplied one; the text "null" in any
                // case is treated like empty, since a JSON-derived map value can hold that text.
                if (!sReportFileName.equals("") && !sReportFileName.toLowerCase().equals("null")) {
                    jsonObject.put("Report", sReportFileName);
                }
                jsonObject.put("Query", "storePrintData");
                jsonObject.put("deviceInfoKey", "PDF");

                List<JSONObject> rptOperationPara = new ArrayList<>();
                JSONObject pair;
                pair = OB.SetData1("ReportOn", "PDF");
                rptOperationPara.add(pair);
                pair = OB.SetData1("Copies", "One");
                rptOperationPara.add(pair);
                pair = OB.SetData1("FirstCopy", "Original");
                rptOperationPara.add(pair);
                pair = OB.SetData1("PageSize", "A4");
                rptOperationPara.add(pair);
                pair = OB.SetData1("ReportType", "");
                rptOperationPara.add(pair);
                pair = OB.SetData1("PrintNarration", "false");
                rptOperationPara.add(pair);
                pair = OB.SetData1("PrintHeader", "");
                rptOperationPara.add(pair);
                // The report format comes from the voucher setup stored for the voucher id in
                // TempData.sPrintVchID.
                pair = OB.SetData1("ReportFormat", MySession.getVouSetupResultKey(getApplicationContext(), TempData.sPrintVchID, "ReportFormat"));
                rptOperationPara.add(pair);

                jsonObject.put("rptOperationPara", rptOperationPara);

                List<JSONObject> rptReportSetupPara = new ArrayList<>();

                pair = OB.SetData1("CompanyName", MySession.getReportSetupResultKey(getApplicationContext(), "CompanyName"));
                rptReportSetupPara.add(pair);
                pair = OB.SetData1("Line1", MySession.getReportSetupResultKey(getApplicationContext(), "Line1"));
                rptReportSetupPara.add(pair);
                pair = OB.SetData1("Line2", MySession.getReportSetupResultKey(getApplicationContext(), "Line2"));
                rptReportSetupPara.add(pair);
                pair = OB.SetData1("Line3", MySession.getReportSetupResultKey(getApplicationContext(), "Line3"));
                rptReportSetupPara.add(pair);
                pair = OB.SetData1("Line4", MySession.getReportSetupResultKey(getApplicationContext(), "Line4"));
                rptReportSetupPara.add(pair);
                pair = OB.SetData1("Line5", MySession.getReportSetupResultKey(getApplicationContext(), "Line5"));
                rptReportSetupPara.add(pair);
                pair = OB.SetData1("Line6", MySession.getReportSetupResultKey(getApplicationContext(), "Line6"));
                rptReportSetupPara.add(pair);
                pair = OB.SetData1("TextAlign", MySession.getReportSetupResultKey(getApplicationContext(), "TextAlign"));
                rptReportSetupPara.add(pair);
                pair = OB.SetData1("ImagePath", MySession.getReportSetupResultKey(getApplicationContext(), "ImagePath"));
                rptReportSetupPara.add(pair);
                pair = OB.SetData1("ImageAlign", MySession.getReportSetupResultKey(getApplicationContext(), "ImageAlign"));
                rptReportSetupPara.add(pair);

                jsonObject.put("rptReportSetupPara", rptReportSetupPara);

                List<JSONObject> rptSqlQueryPara = new ArrayList<>();

                pair = OB.SetData1("MainBID", MySession.getBID(getApplicationContext()));
                rptSqlQueryPara.add(pair);
                pair = OB.SetData1("PageName", TempData.sPrintPageName);
                rptSqlQueryPara.add(pair);
                pair = OB.SetData1("Format", "default");
                rptSqlQueryPara.add(pair);
                pair = OB.SetData1("Ref", TempData.sPrintID);
                rptSqlQueryPara.add(pair);
                pair = OB.SetData1("BalRef", TempData.sPrintID);
                rptSqlQueryPara.add(pair);
                pair = OB.SetData1("Fyrid", MySession.getFyrid(getApplicationContext()));
                rptSqlQueryPara.add(pair);
                pair = OB.SetData1("TFyrid", MySession.getTFyrid(getApplicationContext()));
                rptSqlQueryPara.add(pair);
                pair = OB.SetData1("WebPath", "");
                rptSqlQueryPara.add(pair);

                jsonObject.put("rptSqlQueryPara", rptSqlQueryPara);

                List<JSONObject> rptExtraPara = new ArrayList<>();

                pair = OB.SetData1("CompanyCode", MySession.getLoginResultKey(getApplicationContext(), "CompanyCode"));
                rptExtraPara.add(pair);
                pair = OB.SetData1("CompanyType", MySession.getLoginResultKey(getApplicationContext(), "CompanyType"));
                rptExtraPara.add(pair);
                pair = OB.SetData1("UID", MySession.getUID(getApplicationContext()));
                rptExtraPara.add(pair);
                pair = OB.SetData1("CurrentDate", ConvertDate.getCurrendDateYMD2());
                rptExtraPara.add(pair);
                pair = OB.SetData1("Fyrid", MySession.getFyrid(getApplicationContext()));
                rptExtraPara.add(pair);
                pair = OB.SetData1("CurrentBID", MySession.getBID(getApplicationContext()));
                rptExtraPara.add(pair);
                pair = OB.SetData1("City", "");
                rptExtraPara.add(pair);
                // The financial-year start and end dates are read from the session in one date
                // format and rewritten as year-month-day.
                String FrDate = ConvertDate.getDateToYMD(ConvertDate.getDateFromMDYHMSA2(MySession.getFyrfrdt(getApplicationContext())));
                String EndDate = ConvertDate.getDateToYMD(ConvertDate.getDateFromMDYHMSA2(MySession.getFyrtodt(getApplicationContext())));
                pair = OB.SetData1("StartDate", FrDate);
                rptExtraPara.add(pair);
                pair = OB.SetData1("EndDate", EndDate);
                rptExtraPara.add(pair);

                jsonObject.put("rptExtraPara", rptExtraPara);

                // One empty raw list serves three fields, and each is written as an empty array.
                ArrayList arrayList = new ArrayList();
                jsonObject.put("rptEmailPara", arrayList);

                jsonObject.put("rptColumnList", arrayList);

                jsonObject.put("Changes", arrayList);
                String jsReqON = jsonObject.toString();
                // org.json writes a plain List as a quoted string with escaped inner quotes; these
                // replacements drop the quote before "[" and after "]" and remove every backslash,
                // so for example "Changes":"[]" becomes "Changes":[].
                jsReqON = jsReqON.replaceAll("\"\\[", "[").replaceAll("\\]\"", "]").replaceAll("\\\\", "");
                Log.e("PDF Para", "-" + jsReqON);
                ans = "";
                // The string concatenation turns a null response into the text "null"; new
                // JSONObject("null") then throws, and the inner catch logs the error without
                // setting filePath.
                ans = ans + GetDataFromUrl.postData(getApplicationContext(), "FileExport", jsReqON, "storePrintData");
                Log.e("PDF Result", "-" + ans);

                try {
                    JSONObject jsonObjectResult = new JSONObject(ans);
                    // A response without "DocumentBytes" throws here, and the inner catch handles
                    // it the same way as a bad response.
                    String DocumentBytes = jsonObjectResult.getString("DocumentBytes");

                    File printFolder = new File(URLString.RootPrintPath);
                    if (!printFolder.exists()) {
                        printFolder.mkdirs();
                    }
                    // The name joins the print file name, the print id and the current date with
                    // spaces; each "/" becomes "_", so an id like "INV/5" cannot create
                    // subfolders.
                    String FileName = TempData.sPrintFileName + " " + TempData.sPrintID + " " + ConvertDate.getCurrendDateYMD2();
                    FileName = FileName.replaceAll("/", "_");
                    // The path is assigned before the bytes are decoded, and PDfRenderAsync reads
                    // this field after the task finishes.
                    filePath = URLString.RootPrintPath + "/" + FileName + ".pdf";
                    // The stream is closed even when the write fails.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
                        // Invalid Base64 throws IllegalArgumentException, which the enclosing
                        // catch logs.
                        byte[] DecodedBytes = Base64.decode(DocumentBytes, Base64.NO_WRAP);
                        fileOutputStream.write(DecodedBytes);
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The render step starts whether or not the download worked; PDfRenderAsync checks
            // that the file exists and shows an empty list if it does not.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            new PDfRenderAsync().execute();
        }
    }

    public void callPrintFormat() {
        if (!printFormatAsync.isCancelled()) {
            printFormatAsync.cancel(true);
        }
        printFormatAsync = new PrintFormatAsync();
        MyAsync.callAsync(printFormatAsync);
    }

    @SuppressLint("NewApi")
    private class PrintFormatAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PrintView_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // The list is reset on the UI thread, so a parse failure in the background leaves it
            // empty and the zero-format branch runs.
            printTypeArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The formats are read through MySession, not from the server request made by
                // DataAsync.
                String PrintResult = MySession.getPrintFormats(getApplicationContext());
                Log.e("PrintResult", "-" + PrintResult);

                printTypeArray = GetJsonData.getData(PrintResult);
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // No format sends no report name; exactly one format is used without asking; two or
            // more open the picker, and the report is built only after the user chooses.
            if (printTypeArray.size() == 0) {
                sReportFileName = "";
                callData();
            } else if (printTypeArray.size() == 1) {
                sReportFileName = printTypeArray.get(0).get(Key_ReportFileName);
                callData();
            } else {
                sReportFileName = "";
                PrintFormatDialog printFormatDialog = new PrintFormatDialog(PrintView_Activity.this);
                // A transparent window background lets the dialog layout's own shape show instead
                // of the default frame.
                printFormatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                printFormatDialog.setCanceledOnTouchOutside(true);
                printFormatDialog.setCancelable(true);
                printFormatDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                );
                printFormatDialog.show();
            }

        }
    }

    /**
     * A picker over printTypeArray; choosing a row sets sReportFileName and starts DataAsync,
     * while dismissing it without a choice leaves the screen with no PDF.
     */
    public class PrintFormatDialog extends Dialog {

        public Context c;
        ListView listViewPrint;
        TextView txtDTitle;

        public PrintFormatDialog(Activity a) {
            // MYDIALOG is the app's dialog style resource, applied to every picker.
            super(a, R.style.MYDIALOG);
            this.c = a;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.print_format_type_dialog);
            listViewPrint = findViewById(R.id.listViewPrint);
            txtDTitle = findViewById(R.id.txtDTitle);
            listViewPrint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    HashMap<String, String> map = printTypeArray.get(i);
                    // The position from the click indexes printTypeArray, matching the order the
                    // adapter was given.
                    sReportFileName = map.get(Key_ReportFileName);
                    callData();
                    // The dialog closes after the download task has been started.
                    dismiss();
                }
            });

            PrintFormat_List_Adapter pla = new PrintFormat_List_Adapter(PrintView_Activity.this, printTypeArray);
            pla.notifyDataSetChanged();
            listViewPrint.setAdapter(pla);
        }

    }

    /**
     * Turns each page of the PDF at filePath into a bitmap and hands the list to the ZoomListView.
     */
    private class PDfRenderAsync extends AsyncTask<Void, Void, Void> {
        PdfRenderer renderer;
        /**
         * If opening the file fails, the count stays 0 and renderer stays null, so the loop is
         * skipped and the close below is guarded.
         */
        int mPagesCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list is created on the UI thread before background pages are added, so old
            // pages are not mixed into a new render.
            bitmapArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Log.e("FilePath","-"+filePath);
                File file = new File(filePath);
                if (file.exists()) {
                    try {
                        renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                        mPagesCount = renderer.getPageCount();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < mPagesCount; i++) {
                        // PdfRenderer allows only one open page at a time, so each page is closed
                        // before the next one is opened.
                        PdfRenderer.Page page = renderer.openPage(i);
                        // The bitmap matches the page size in points; an A4 page of 595 by 842
                        // points gives 595 × 842 × 4 = 2,003,960 bytes in ARGB_8888.
                        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                        // With no clip and no transform, the whole page is scaled to fill the
                        // bitmap.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        page.close();
                        bitmapArray.add(bitmap);
                    }
                    // Closing the renderer also closes the file it read.
                    if (renderer != null) {
                        renderer.close();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Show_Book_Adapter shows the page bitmaps in order; an empty list leaves the view
            // blank.
            Show_Book_Adapter adapter = new Show_Book_Adapter(PrintView_Activity.this, bitmapArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
