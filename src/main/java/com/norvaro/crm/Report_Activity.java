/*
 * Shows a server-defined report for the menu entry held in TempData.mapMenu, with a date range, a
 * text filter, a totals row, row taps that open a print view, and a CSV export. Loading is a chain
 * of AsyncTasks: ColumnAsync fetches the column definitions and builds the header, DataAsync
 * fetches the rows for the chosen dates into TempArray, SearchAsync filters them into DataArray
 * and sets the list adapter, and TotalAsync builds the totals row from DataArray. Columns must be
 * in place before rows are parsed, because each row is read and formatted by the columns' names
 * and types. Each call* method cancels the previous task of its kind and starts a fresh one. The
 * row and column lists are static, so every instance of the activity shares them.
 */
package com.norvaro.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConverPIXtoDPI;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.GetResources;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;
import com.norvaro.utils.URLString;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-screen state in instance fields and report data in the static lists below; the async
 * tasks are inner classes that read and replace both.
 */
public class Report_Activity extends AppCompatActivity {


	/**
	 * Column definitions, one map per column keyed by the Key_C_ names. ColumnAsync replaces the
	 * list and appends the three hidden id columns, and setHeader rewrites each shown column's
	 * width in place.
	 */
	public static ArrayList<HashMap<String, String>> ColumnArray = new ArrayList<>();
	/**
	 * Cells of the totals row, replaced by each TotalAsync that reaches onPostExecute; each cell
	 * is a copy of a shown column's map with Title set to the total text.
	 */
	public static ArrayList<HashMap<String, String>> TotalArray = new ArrayList<>();
	/**
	 * Every row of the last load, keyed by column name; each search filters this list.
	 */
	public static ArrayList<HashMap<String, String>> TempArray = new ArrayList<>();
	/**
	 * Rows currently listed and exported, which is the search result over TempArray. Row taps
	 * index into it by list position, so it must stay the list the adapter shows.
	 */
	public static ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();
	/**
	 * Keys of a column map; the three hidden columns built in ColumnAsync use the same keys.
	 */
	public static final String Key_C_Title = "Title";
	public static final String Key_C_ColumnName = "ColumnName";
	public static final String Key_C_ColumnType = "ColumnType";
	public static final String Key_C_ColumnWidth = "ColumnWidth";
	public static final String Key_C_ColumnNameForTotal = "ColumnNameForTotal";
	public static final String Key_C_TotalRequired = "TotalRequired";
	public static final String Key_C_SeqNo = "SeqNo";

	/**
	 * Names of the hidden columns, so each row map carries these ids under these keys for row
	 * taps.
	 */
	public static final String Key_Vch_id = "Vch_id";
	public static final String Key_T_id = "T_id";
	public static final String Key_Ref = "Ref";
	/**
	 * Per-row field read from the server reply into FullLoadArray rather than into the row map.
	 */
	public static final String Key_IsFullLoad = "IsFullLoad";


	LinearLayout layStartDate, layEndDate, layGo, layHeader, layTotal;
	TextView txtStartDate, txtEndDate;
	ListView listView;
	EditText edSearch;
	Date dStartDate, dEndDate;
	String sStartDate = "", sEndDate = "";
	ColumnAsync columnAsync;
	DataAsync dataAsync;
	SearchAsync searchAsync;
	TotalAsync totalAsync;
	DeleteDataAsync deleteDataAsync;
	Report_list_Adapter report_list_adapter;

	/**
	 * One entry per row of TempArray, in the same order, since DataAsync appends to both together;
	 * a JSON null or a missing field becomes an empty string.
	 */
	ArrayList<String> FullLoadArray=new ArrayList<>();

	/**
	 * Id of the last tapped row (T_id, else Ref), also sent as the Id of a delete.
	 */
	String sID = "";
	String strVch_id = "";
	String strRef = "";
	/**
	 * sPageNameMenu is the menu's page name, used for report permissions; sPageName is derived
	 * from the tapped row's voucher id and used for printing and deleting.
	 */
	String sPageNameMenu = "",sPageName = "";
	/**
	 * Two minimum integer digits: 5 becomes "05.00" and 123.456 becomes "123.46". The decimal
	 * point is a dot in every locale, since the totals parse these texts back.
	 */
	DecimalFormat decimalFormatTwo = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * Same rule with four decimals, used for unitdecimal columns: 0.125 becomes "00.1250".
	 */
	DecimalFormat decimalFormatFour = new DecimalFormat("00.0000", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * Lower-cased search text, copied before each search runs.
	 */
	String strSearch = "";

	/**
	 * Position in DataArray of the last tapped row.
	 */
	int selectedPoss = 0;
	/**
	 * Gates callColumn and callData; neither starts a task while this is false.
	 */
	boolean isDataShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity);

		TempData.Activity_Array.add(Report_Activity.this);

		TextView txtTitle = findViewById(R.id.txtTitle);
		ImageView imgLeft = findViewById(R.id.imgLeft);
		ImageView imgRight = findViewById(R.id.imgRight);

		imgRight.setImageResource(R.drawable.excel_icon);

		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The export icon writes the current DataArray to CSV; an IOException is only printed.
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					exportEmailInCSV();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		txtTitle.setText(TempData.mapMenu.get("Header") + " Report");
		txtStartDate = findViewById(R.id.txtStartDate);
		txtEndDate = findViewById(R.id.txtEndDate);
		layStartDate = findViewById(R.id.layStartDate);
		layEndDate = findViewById(R.id.layEndDate);
		layGo = findViewById(R.id.layGo);
		layHeader = findViewById(R.id.layHeader);
		layTotal = findViewById(R.id.layTotal);
		listView = findViewById(R.id.listView);
		edSearch = findViewById(R.id.edSearch);


		dataAsync = new DataAsync();
		columnAsync = new ColumnAsync();
		searchAsync = new SearchAsync();
		totalAsync = new TotalAsync();
		deleteDataAsync = new DeleteDataAsync();


		// The initial range comes from DrawerAction's shared start and end values. The
		// year-month-day strings are what DataAsync sends, and the day-month-year text is what the
		// screen shows.
		dStartDate = ConvertDate.isValidDate(getApplicationContext(), DrawerAction.startDate, "");
		dEndDate = ConvertDate.isValidDate(getApplicationContext(), DrawerAction.endDate, "");
		sStartDate = ConvertDate.getDateToYMD(dStartDate);
		txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));
		sEndDate = ConvertDate.getDateToYMD(dEndDate);
		txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));

		layStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDatePicker(txtStartDate, true);
			}
		});
		layEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDatePicker(txtEndDate, false);
			}
		});
		// Go reloads the rows for the chosen range without refetching the columns.
		layGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callData();
			}
		});


		// Each edit restarts the search, cancelling any search still running, so only the latest
		// text updates the list.
		edSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				callSearch();
			}
		});
		sPageNameMenu = TempData.mapMenu.get("PageName");
		// Resolves the tapped row's ids and opens the print view when the user holds a permission.
		// Example: T_id "0", Ref "45" and Vch_id "7" give sID "45", and Vch_id "7" is mapped to
		// sPageName. A row with no usable Vch_id or sID does nothing. The ids were formatted as
		// int columns by DataAsync, so they arrive as whole-number text.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				selectedPoss = position;
				// Shares the tapped row map through TempData.
				TempData.mapReport = DataArray.get(position);

				String tid=DataArray.get(position).get(Key_T_id);
				strVch_id=DataArray.get(position).get(Key_Vch_id);
				strRef=DataArray.get(position).get(Key_Ref);

				// Missing keys become empty strings so the equals checks below cannot throw.
				if (tid == null) {
					tid = "";
				}
				if (strVch_id == null) {
					strVch_id = "";
				}
				if (strRef == null) {
					strRef = "";
				}
				sID = "";

				if (!tid.equals("") && !tid.equals("0")
						&& !tid.toLowerCase().equals("null")) {
					sID = tid;
				}
				// fall back to the reference when there is no transaction id
				if (sID.equals("") || sID.equals("0") || sID.toLowerCase().equals("null")) {
					sID = strRef;
				}


				if (strVch_id.equals("") || strVch_id.equals("0")
						|| strVch_id.toLowerCase().equals("null")) {

				} else 	if (sID.equals("") || sID.equals("0")
						|| sID.toLowerCase().equals("null")) {

				} else {

					sPageName = Pagename.getPageName(strVch_id);

					Log.e("strVch_id","-"+strVch_id);

					boolean isPrint = false;

					// Edit, view or delete rights on the voucher's page each allow printing; they
					// are checked only when Pagename returned a real name.
					if (!sPageName.equals("") && !sPageName.equals("none") && !sPageName.toLowerCase().equals("null")) {
						if (MySession.isEditPage(getApplicationContext(), sPageName)) {
							isPrint = true;
						}
						if (MySession.isViewPage(getApplicationContext(), sPageName)) {
							isPrint = true;
						}
						if (MySession.isDeletePage(getApplicationContext(), sPageName)) {
							isPrint = true;
						}
					}
					// Report rights on the menu page also allow printing, even when the voucher's
					// page name is unknown.
					if (MySession.isReportPage(getApplicationContext(), sPageNameMenu)) {
						isPrint = true;
					}

					if (isPrint) {
						callPrint(sID, sPageName, strVch_id);
					}
				}
			}
		});

		// With report rights, the export icon is hidden unless CSV rights are also granted;
		// without report rights the icon stays visible.
		if (MySession.isReportPage(getApplicationContext(), sPageNameMenu)) {
			if (!MySession.isCSVPage(getApplicationContext(), sPageNameMenu)) {
				imgRight.setVisibility(View.GONE);
			}
			if (!MySession.isEnablePage(getApplicationContext(), sPageNameMenu)) {
				isDataShow = true;
			}
		}
		// Starts the load chain: columns, header, rows, search, totals.
		callColumn();
	}

	/**
	 * Stores the id, the page name (passed twice) and the voucher id in TempData, then opens
	 * PrintView_Activity.
	 */
	public void callPrint(String strId, String strPageName, String strVch_id) {
		TempData.setPrintData(strId, strPageName, strPageName, strVch_id);
		MyIntent.Goto(this, PrintView_Activity.class);
	}


	/**
	 * Cancels all five tasks so that none reaches onPostExecute on a destroyed screen;
	 * cancel(true) also interrupts a worker thread that is still running. A task that has already
	 * ended is unaffected.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}
		if (!columnAsync.isCancelled()) {
			columnAsync.cancel(true);
		}
		if (!searchAsync.isCancelled()) {
			searchAsync.cancel(true);
		}
		if (!totalAsync.isCancelled()) {
			totalAsync.cancel(true);
		}
		if (!deleteDataAsync.isCancelled()) {
			deleteDataAsync.cancel(true);
		}
	}

	/**
	 * Replaces the running DataAsync with a new one. A cancelled run never reaches onPostExecute,
	 * so only the newest reply fills the list.
	 */
	public void callData() {
		if (isDataShow) {
			if (!dataAsync.isCancelled()) {
				dataAsync.cancel(true);
			}
			dataAsync = new DataAsync();
			MyAsync.callAsync(dataAsync);
		}
	}

	/**
	 * Starts a delete of the record in sID with page name sPageName. Both are set by a row tap, so
	 * a tap must come first.
	 */
	public void callDelete() {
		if (!deleteDataAsync.isCancelled()) {
			deleteDataAsync.cancel(true);
		}
		deleteDataAsync = new DeleteDataAsync();
		MyAsync.callAsync(deleteDataAsync);
	}

	/**
	 * Rebuilds the totals row; SearchAsync calls this after each search.
	 */
	public void callTotal() {
		if (!totalAsync.isCancelled()) {
			totalAsync.cancel(true);
		}
		totalAsync = new TotalAsync();
		MyAsync.callAsync(totalAsync);
	}

	public void callSearch() {
		if (!searchAsync.isCancelled()) {
			searchAsync.cancel(true);
		}
		searchAsync = new SearchAsync();
		MyAsync.callAsync(searchAsync);
	}

	/**
	 * Called from onCreate. ColumnAsync's onPostExecute then chains into callData.
	 */
	public void callColumn() {
		if (isDataShow) {
			if (!columnAsync.isCancelled()) {
				columnAsync.cancel(true);
			}
			columnAsync = new ColumnAsync();
			MyAsync.callAsync(columnAsync);
		}
	}

	/**
	 * Shows a DatePicker in a dialog; on Ok, the chosen day is checked and stored as the range
	 * start or end. DatePicker months start at 0, hence month + 1. A start later than the end is
	 * refused unless it is the same day or no end is set, and the end is checked against the start
	 * the same way; a refused pick leaves the old value. Closing the dialog without Ok changes
	 * nothing.
	 */
	public void myDatePicker(final TextView txt, final boolean isStartDate) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final DatePicker datePicker = new DatePicker(this);

		builder.setTitle("Set Date");
		builder.setView(datePicker);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				String stringDate = day + "-" + (month + 1) + "-" + year;
				Date d = ConvertDate.getDateFromDMY(stringDate);

				boolean isValid = ConvertDate.isValidDate(getApplicationContext(), d);
				if (isValid) {

					if (isStartDate) {
						// With the end on the 10th, a start on the 12th shows the toast, while a
						// start on the 10th passes through the year-month-day equality check.
						if (d.getTime() > dEndDate.getTime() && !ConvertDate.getDateToYMD(d).equals(sEndDate) && !sEndDate.equals("")) {
							ToastMsg.mToastMsg(getApplicationContext(), "Please select start date less than end Date", 1);
						} else {
							sStartDate = ConvertDate.getDateToYMD(d);
							txt.setText(ConvertDate.getDateToDMY(d));
							dStartDate = d;
						}
					} else {
						if (d.getTime() < dStartDate.getTime() && !ConvertDate.getDateToYMD(d).equals(sStartDate) && !sStartDate.equals("")) {
							ToastMsg.mToastMsg(getApplicationContext(), "Please select end date greater than start Date", 1);
						} else {

							sEndDate = ConvertDate.getDateToYMD(d);
							txt.setText(ConvertDate.getDateToDMY(d));
							dEndDate = d;
						}
					}
				} else {
					ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", 1);
				}

			}
		});
		builder.show();
	}


	/**
	 * Builds the header row from ColumnArray. First it sums the widths of the shown columns (any
	 * width not "0", "" or "null") and allots 130 units per shown column. It then rescales each
	 * width to its share of that space and writes it back into ColumnArray, so TotalAsync, which
	 * copies these maps, gets the scaled widths. Last, it adds one titled cell per shown column.
	 * Example: widths 1 and 3 give fTotal 4 and fSpace 260, so the 25% and 75% shares become 65
	 * and 195.
	 */
	public void setHeader() {

		float fTotal = 0;
		float fSpace = 0;
		for (int i = 0; i < ColumnArray.size(); i++) {
			String strColumnwidth = ColumnArray.get(i).get(Key_C_ColumnWidth);
			if (!strColumnwidth.equals("0") && !strColumnwidth.equals("") && !strColumnwidth.equals("null")) {
				float fWidth = 0;
				try {
					// A width that does not parse counts as 0 but still adds 130 to the space.
					fWidth = Float.parseFloat(strColumnwidth);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				fTotal = fTotal + fWidth;
				fSpace = fSpace + 130;
			}
		}

		// scale each visible column's width to its share of the available space
		for (int i = 0; i < ColumnArray.size(); i++) {
			HashMap<String, String> mapTemp = ColumnArray.get(i);
			String strColumnwidth = ColumnArray.get(i).get(Key_C_ColumnWidth);
			if (!strColumnwidth.equals("0") && !strColumnwidth.equals("") && !strColumnwidth.equals("null")) {
				float fWidth = 0;
				try {
					fWidth = Float.parseFloat(strColumnwidth);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				float f100Per = 100 * fWidth / fTotal;
				float float2Per = f100Per * fSpace / 100;
				mapTemp.put(Key_C_ColumnWidth, "" + Math.round(float2Per));
				ColumnArray.set(i, mapTemp);
			}
		}
		for (int i = 0; i < ColumnArray.size(); i++) {
			String strColumnWidth = ColumnArray.get(i).get(Key_C_ColumnWidth);
			String strColumnTitle = ColumnArray.get(i).get(Key_C_Title);
			String strColumnType = ColumnArray.get(i).get(Key_C_ColumnType);
			if (!strColumnWidth.equals("0") && !strColumnWidth.equals("") && !strColumnWidth.equals("null")) {
				// 100 is the fallback when the scaled width does not parse.
				int iColumnWidth = 100;
				try {
					iColumnWidth = Integer.parseInt(strColumnWidth);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				LinearLayout layLay = new LinearLayout(this);
				LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(getApplicationContext(), iColumnWidth, strColumnType), LinearLayout.LayoutParams.WRAP_CONTENT);
				layLay.setLayoutParams(layParams);
				layLay.setOrientation(LinearLayout.HORIZONTAL);
				layLay.setGravity(Gravity.CENTER);

				TextView txt = new TextView(this);
				txt.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));
				txt.setTextSize(16.0f);
				LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				txtParam.setMargins(10, 10, 10, 10);
				txt.setLayoutParams(txtParam);
				txt.setText(strColumnTitle);
				layLay.addView(txt);

				layHeader.addView(layLay);

				// A 2-unit dark divider follows each shown cell unless its index is the last in
				// ColumnArray.
				if ((ColumnArray.size() - 1) != i) {
					View view = new View(this);
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(getApplicationContext(), 2, ""), LinearLayout.LayoutParams.MATCH_PARENT);
					view.setLayoutParams(lineParams);
					view.setBackgroundColor(GetResources.getColor(getApplicationContext(), R.color.clr_Dark_Gray));
					layHeader.addView(view);
				}
			}
		}

	}

	private void showFile() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(uriFile, "text/csv");
			startActivity(intent);
		} catch (Exception e) {
			ToastMsg.mToastMsg(getApplicationContext(), "No app found for view CSV file", 1);
			e.printStackTrace();
		}


	}

	/**
	 * Action of the snackbar's "Open" button: opens the file from the last completed export scan.
	 */
	public class MyUndoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showFile();
		}
	}

	/**
	 * uriFile stays null until a scan of an export file reports back; filename is the full path
	 * being written.
	 */
	Uri uriFile;
	String filename = "";

	/**
	 * Writes DataArray, the rows left after the current search, to a CSV file named after the menu
	 * page and the current time in milliseconds, under URLString.RootPrintPath, which is created
	 * if missing. Writing runs on a plain thread behind a progress dialog. The header line holds
	 * every column name, hidden id columns included, and every field, in the header or the data,
	 * is followed by a comma. Any exception while writing is swallowed, and the dialog is
	 * dismissed either way.
	 */
	public void exportEmailInCSV() throws IOException {

		filename = "";
		File csvFolder = new File(URLString.RootPrintPath);
		if (!csvFolder.exists()) {
			csvFolder.mkdirs();
		}
		final String sFileName =TempData.mapMenu.get("PageName")+"_"+ new Date().getTime() + ".csv";

		filename = csvFolder.toString() + "/" + sFileName;

		final ProgressDialog progDailog = ProgressDialog.show(this, "Excel Generating", "Please Wait...", true);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};

		new Thread() {
			public void run() {

				try {

					// A new FileWriter truncates any file at that path; the timestamp in the name
					// keeps exports apart.
					FileWriter fw = new FileWriter(filename);
					for (int i = 0; i < ColumnArray.size(); i++) {
						fw.append(ColumnArray.get(i).get(Key_C_ColumnName));
						fw.append(',');
					}
					fw.append('\n');

					for (int i = 0; i < DataArray.size(); i++) {
						HashMap<String, String> mapData = DataArray.get(i);
						for (int j = 0; j < ColumnArray.size(); j++) {
							String strColumnName = ColumnArray.get(j).get(Key_C_ColumnName);
							String strData = String.valueOf(mapData.get(strColumnName));
							// A cell absent from the row map is written as the text "null". A cell
							// holding a comma, quote or line break is quoted, its quotes doubled.
							if (strData.contains(",") || strData.contains("\"") || strData.contains("\n") || strData.contains("\r")) {
								strData = "\"" + strData.replace("\"", "\"\"") + "\"";
							}
							fw.append(strData);
							fw.append(',');
						}
						fw.append('\n');
					}
					fw.close();

					final String msg = "Saved To: " + URLString.RootPrintPathOnlyName + "/" + sFileName;

					// Once the file is closed, it is handed to the media scanner; the scanner's
					// callback runs later, and that is where the snackbar appears.
					MediaScannerConnection.scanFile(Report_Activity.this,
							new String[]{filename}, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									Log.e("ExternalStorage", "Scanned " + path + ":");
									Log.e("strDownloadedFile","--"+filename);
									Log.e("ExternalStorage", "-> uri=" + uri);
									// Only the scan of this export's file shows the snackbar.
									// uriFile is what showFile later opens.
									if(path.equals(filename)){
										uriFile = uri;

										Snackbar snackbar = Snackbar.make(findViewById(R.id.layMainLay), msg, Snackbar.LENGTH_LONG);
										snackbar.setAction("Open", new MyUndoListener());
										snackbar.show();
									}
								}

							});
				} catch (Exception e) {

				}
				handler.sendEmptyMessage(0);
				progDailog.dismiss();
			}
		}.start();

	}

	/**
	 * Builds the totals row from the current DataArray, one cell per shown column in ColumnArray
	 * order. It runs after every search, so the totals follow the filter.
	 */
	private class TotalAsync extends AsyncTask<Void, Void, Void> {
		// Each pass fills a list of its own, which becomes TotalArray when it is shown, so a
		// cancelled pass's cells are dropped.
		ArrayList<HashMap<String, String>> SumArray = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The old total cells are removed before new ones are computed.
			layTotal.removeAllViewsInLayout();
			layTotal.removeAllViews();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < ColumnArray.size(); i++) {
				HashMap<String, String> mapData = ColumnArray.get(i);
				String strColumnName = mapData.get(Key_C_ColumnName);
				String strColumnType = mapData.get(Key_C_ColumnType);
				String strColumnWidth = mapData.get(Key_C_ColumnWidth);

				// Hidden columns (width "0", "" or "null") get no cell, matching the header.
				if (!strColumnWidth.equals("0") && !strColumnWidth.equals("") && !strColumnWidth.equals("null")) {

					// the first column shows the row count, numeric columns show their sum
					String strTitle = "";
					if (i == 0) {
						strTitle = strTitle + DataArray.size();
					}
					if (i != 0) {
						if (strColumnType.equals("int") || strColumnType.equals("decimal") || strColumnType.equals("unitdecimal")) {

							double fTotal = 0;
							// A cell that does not parse adds 0. Example: "12.50", "x" and "3.00"
							// sum to 15.5.
							for (int k = 0; k < DataArray.size(); k++) {
								String strData = DataArray.get(k).get(strColumnName);
								double fVal = 0;
								try {
									fVal = Double.parseDouble(strData);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								fTotal = fTotal + fVal;
							}
							// Columns that are not int, decimal or unitdecimal, other than the
							// first, get an empty cell.
							strTitle = strTitle + fTotal;

							// The sum is turned into text and parsed back before formatting.
							// An int column summing to 7.0 shows "7", and a decimal one summing to
							// 3.5 shows "03.50".
							try {
								if (strColumnType.equals("int")) {
									double data = 0;
									try {
										data = Double.parseDouble(strTitle);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									strTitle = "" + Math.round(data);
								} else if (strColumnType.equals("decimal")) {
									double data = 0;
									try {
										data = Double.parseDouble(strTitle);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									strTitle = decimalFormatTwo.format(data);
								} else if (strColumnType.equals("unitdecimal")) {
									double data = 0;
									try {
										data = Double.parseDouble(strTitle);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									strTitle = decimalFormatFour.format(data);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// A copy of the ColumnArray entry whose Title holds the total text rather than
					// the heading, so another pass never writes into this pass's cells.
					HashMap<String, String> mapTotal = new HashMap<>(mapData);
					mapTotal.put("Title", strTitle);
					SumArray.add(mapTotal);
				}
			}
			return null;
		}

		/**
		 * Publishes this pass's cells as TotalArray and lays them out with the same widths as the
		 * header. Date columns are centred and numeric columns right-aligned; other types keep the
		 * layout's default gravity.
		 */
		@Override
		protected void onPostExecute(Void result) {
			TotalArray = SumArray;
			for (int i = 0; i < TotalArray.size(); i++) {
				String strColumnWidth = TotalArray.get(i).get(Key_C_ColumnWidth);
				String strColumnTitle = TotalArray.get(i).get(Key_C_Title);
				String strColumnType = TotalArray.get(i).get(Key_C_ColumnType);

				int iColumnWidth = 100;
				try {
					iColumnWidth = Integer.parseInt(strColumnWidth);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				LinearLayout layLay = new LinearLayout(Report_Activity.this);
				LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(getApplicationContext(), iColumnWidth, strColumnType), LinearLayout.LayoutParams.WRAP_CONTENT);
				layLay.setLayoutParams(layParams);
				layLay.setOrientation(LinearLayout.HORIZONTAL);
				if (strColumnType.equals("date") || strColumnType.equals("datetime")) {
					layLay.setGravity(Gravity.CENTER);
				} else if (strColumnType.equals("int")) {
					layLay.setGravity(Gravity.RIGHT);
				} else if (strColumnType.equals("decimal")) {
					layLay.setGravity(Gravity.RIGHT);
				} else if (strColumnType.equals("unitdecimal")) {
					layLay.setGravity(Gravity.RIGHT);
				}

				TextView txt = new TextView(Report_Activity.this);
				txt.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Black));
				txt.setTextSize(16.0f);
				LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				txtParam.setMargins(10, 10, 10, 10);
				txt.setLayoutParams(txtParam);
				txt.setText(strColumnTitle);

				layLay.addView(txt);
				layTotal.addView(layLay);
				// A 2-unit white divider follows each cell unless i equals the last index of
				// ColumnArray.
				if ((ColumnArray.size() - 1) != i) {
					View view = new View(Report_Activity.this);
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(getApplicationContext(), 2, ""), LinearLayout.LayoutParams.MATCH_PARENT);
					view.setLayoutParams(lineParams);
					view.setBackgroundColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));
					layTotal.addView(view);
				}
			}
		}
	}

	/**
	 * Filters TempArray into a list of its own on the search text, which becomes DataArray when it
	 * is shown (a cancelled search's rows are dropped), then rebuilds the adapter and recomputes
	 * the totals.
	 */
	private class SearchAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the same row maps as TempArray rather than copies, so both lists point at one set
		 * of rows.
		 */
		ArrayList<HashMap<String, String>> FoundArray = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Taken in onPreExecute, which runs on the UI thread, so the background loop works
			// from a fixed copy of the text.
			strSearch = edSearch.getText().toString().toLowerCase();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < TempArray.size(); i++) {
				HashMap<String, String> mapData = TempArray.get(i);

				// The row text is built only when there is a search: a space and then each
				// column's value, hidden id columns included, with "null" for a missing cell.
				// Example: the search "05.0" matches a row whose decimal cell reads "05.00".
				String sRowText = "";
				if (!strSearch.equals("") && !strSearch.toLowerCase().equals("null")) {
					for (int k = 0; k < ColumnArray.size(); k++) {
						String strColumnName = ColumnArray.get(k).get(Key_C_ColumnName);
						String strData = mapData.get(strColumnName);
						sRowText = sRowText + " " + strData;
					}

				}
				// An empty or "null" search keeps every row.
				if (sRowText.toLowerCase().contains(strSearch) || strSearch.equals("") || strSearch.toLowerCase().equals("null")) {
					FoundArray.add(mapData);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter is rebuilt with the new rows on each search.
			DataArray = FoundArray;
			report_list_adapter = new Report_list_Adapter(Report_Activity.this, ColumnArray, DataArray);
			report_list_adapter.notifyDataSetChanged();
			listView.setAdapter(report_list_adapter);
			callTotal();
		}
	}

	/**
	 * Posts a delete of sID under page sPageName to "storeDeleteMe" behind a progress dialog that
	 * cannot be dismissed. The reply is checked only as text.
	 */
	private class DeleteDataAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		String ResultDelete = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Report_Activity.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			List nvp = new ArrayList<>();
			try {
				nvp.add(OB.SetData("Id", sID));
				nvp.add(OB.SetData("BID", DrawerAction.BID));
				if (MySession.isTFyrid(getApplicationContext())) {
					nvp.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
				}
				nvp.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
				nvp.add(OB.SetData("Case", sPageName));
				nvp.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

				Log.e("Delete Para", "-" + nvp.toString());
				ResultDelete = GetDataFromUrl.postData(getApplicationContext(), "EN", nvp.toString(), "storeDeleteMe");

				Log.e("Delete Result", "-" + ResultDelete);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			// A reply containing "saved" counts as handled. If it also contains "#-", the record
			// is reported as in use; otherwise the rows reload. Any other reply, or the empty
			// string left by a failed request, shows nothing.
			if (ResultDelete.toLowerCase().contains("saved")) {
				if (ResultDelete.toLowerCase().contains("#-")) {
					ToastMsg.mToastMsg(getApplicationContext(), "Can't be delete, this is used some where else.", 1);
				} else {
					callData();
					ToastMsg.mToastMsg(getApplicationContext(), "Delete Successfully", 1);
				}
			}
		}
	}

	/**
	 * Fetches the report rows for the current date range and menu, parses them against
	 * ColumnArray, and fills TempArray and FullLoadArray; then hands off to callSearch.
	 */
	private class DataAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Report_Activity.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// The lists are emptied before the request, and clearing edSearch makes the search
			// after this load keep every row.
			TempArray = new ArrayList<>();
			FullLoadArray=new ArrayList<>();
			edSearch.setText("");
		}

		@Override
		protected Void doInBackground(Void... params) {
			List nvp = new ArrayList<>();

			// menu query parameters come as 'key=value' pairs separated by commas
			try {
				String qryPara = TempData.mapMenu.get("QryPara");
				Log.e("QryPara", "-" + qryPara);
				// Example: "'Type'='S',Mode=1" becomes Type=S and Mode=1. A part with no "=" gets
				// an empty value, text after a second "=" is dropped, and a missing QryPara adds
				// no pairs.
				String sPairs = qryPara.replaceAll("'", "");
				String[] pairs = sPairs.split(",");
				for (int i = 0; i < pairs.length; i++) {
					String pair = pairs[i];
					String[] keyValue = pair.split("=");
					String key = "";
					if (keyValue.length >= 1) {
						key = keyValue[0];
					}
					String value = "";
					if (keyValue.length >= 2) {
						value = keyValue[1];
					}
					if (!key.equals("") && !key.toLowerCase().equals("null")) {
						nvp.add(OB.SetData(key, value));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Session and range values follow the menu pairs; TFyrid is sent only when the session
			// reports one.
			try {
				nvp.add(OB.SetData("BID", DrawerAction.BID));
				if (MySession.isTFyrid(getApplicationContext())) {
					nvp.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
				}
				nvp.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
				nvp.add(OB.SetData("PageName", TempData.mapMenu.get("PageName")));
				nvp.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

				nvp.add(OB.SetData("StartDate", sStartDate));
				nvp.add(OB.SetData("EndDate", sEndDate));
				nvp.add(OB.SetData("Fyrtodt", MySession.getFyrtodt(getApplicationContext())));
				nvp.add(OB.SetData("Fyrfrdt", MySession.getFyrfrdt(getApplicationContext())));
				nvp.add(OB.SetData("CompanyType", "ATRANS"));
				nvp.add(OB.SetData("FormatId", TempData.mapMenu.get("FormatId")));

				Log.e("ReportData Para", "-" + nvp.toString());
				// The endpoint is the menu's Qry value, and the reply is parsed as a JSON array of
				// row objects.
				String strResult = GetDataFromUrl.postData(getApplicationContext(), "ED", nvp.toString(), TempData.mapMenu.get("Qry"));

				Log.e("ReportData Result", "-" + strResult);
				try {
					JSONArray jsonarray = new JSONArray(strResult);
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						HashMap<String, String> mapData = new HashMap<>();
						for (int j = 0; j < ColumnArray.size(); j++) {
							String strColumnName = ColumnArray.get(j).get(Key_C_ColumnName);
							String strColumnType = ColumnArray.get(j).get(Key_C_ColumnType);
							String strValue = "";
							try {
								// The JSON field name is the column name with backticks removed,
								// while the row map keeps the name as given. A field missing from
								// the object throws here, so that column is left out of the row
								// map.
								strValue = jsonobject.getString(strColumnName.replaceAll("`", ""));
								if (strColumnType.equals("date") || strColumnType.equals("datetime")) {
									strValue = ConvertDate.yyTOdd2(strValue);
								} else if (strColumnType.equals("int")) {
									float data = 0;
									try {
										data = Float.parseFloat(strValue);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									strValue = "" + Math.round(data);

								} else if (strColumnType.equals("decimal")) {
									double data = 0;
									try {
										data = Double.parseDouble(strValue);
									} catch (NumberFormatException e) {
									}
									strValue = decimalFormatTwo.format(data);

								} else if (strColumnType.equals("unitdecimal")) {
									double data = 0;
									try {
										data = Double.parseDouble(strValue);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									strValue = decimalFormatFour.format(data);

								}
								mapData.put(strColumnName, strValue);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						String isFullLoad="";
						try {
							// getString gives the text "null" for a JSON null, which is mapped to
							// empty below; a missing field leaves the value empty.
							isFullLoad = isFullLoad + jsonobject.getString(Key_IsFullLoad);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(isFullLoad.toLowerCase().equals("null")){
							isFullLoad="";
						}
						FullLoadArray.add(isFullLoad);
						TempArray.add(mapData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The search rebuilds DataArray and the adapter, and in turn refreshes the totals.
			callSearch();
		}
	}

	/**
	 * Fetches the column definitions for the menu's FormatId from "sqlspA_GetReportColumn", parses
	 * them into ColumnArray with GetJsonData.getData, and appends three hidden columns; then
	 * builds the header and loads the rows.
	 */
	private class ColumnAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Report_Activity.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			ColumnArray = new ArrayList<>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If the request or GetJsonData throws, ColumnArray stays the empty list from
			// onPreExecute and no hidden columns are added, so the header stays empty.
			try {
				List nvp = new ArrayList<>();
				nvp.add(OB.SetData("FormatId", TempData.mapMenu.get("FormatId")));
				nvp.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
				Log.e("ReportColumn Para", "-" + nvp.toString());
				String strResult = GetDataFromUrl.postData(getApplicationContext(), "ED", nvp.toString(), "sqlspA_GetReportColumn");
				Log.e("ReportColumn Result", "-" + strResult);
				ColumnArray = GetJsonData.getData(strResult);

				// hidden zero-width columns carrying the ids used when a row is clicked
				try {
					HashMap<String, String> map = new HashMap<>();
					// Width "0" keeps the column out of the header and the totals, but DataAsync
					// still reads it, the search still scans it and the CSV still writes it. It is
					// typed int, so its value is rounded, and text that does not parse becomes
					// "0".
					map.put(Key_C_Title, Key_Vch_id);
					map.put(Key_C_ColumnName, Key_Vch_id);
					map.put(Key_C_SeqNo, "0");
					map.put(Key_C_ColumnType, "int");
					map.put(Key_C_ColumnWidth, "0");
					map.put(Key_C_ColumnNameForTotal, "0");
					map.put(Key_C_TotalRequired, "");
					ColumnArray.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					HashMap<String, String> map = new HashMap<>();
					map.put(Key_C_Title, Key_T_id);
					map.put(Key_C_ColumnName, Key_T_id);
					map.put(Key_C_SeqNo, "0");
					map.put(Key_C_ColumnType, "int");
					map.put(Key_C_ColumnWidth, "0");
					map.put(Key_C_ColumnNameForTotal, "0");
					map.put(Key_C_TotalRequired, "");
					ColumnArray.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					HashMap<String, String> map = new HashMap<>();
					map.put(Key_C_Title, Key_Ref);
					map.put(Key_C_ColumnName, Key_Ref);
					map.put(Key_C_SeqNo, "0");
					map.put(Key_C_ColumnType, "int");
					map.put(Key_C_ColumnWidth, "0");
					map.put(Key_C_ColumnNameForTotal, "0");
					map.put(Key_C_TotalRequired, "");
					ColumnArray.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The header needs the finished ColumnArray, and callData must come after it so that
			// rows are parsed by these columns.
			setHeader();
			callData();
		}
	}

}
