/*
 * Lets a user build one order voucher, with voucher id "16" chosen in onCreate, and post it to the
 * server. onCreate reads the voucher-setup flags from MySession, and those flags decide which
 * amount, transporter and LR widgets are shown and which fields are sent. A customer, transporter
 * and products are picked through list screens whose results come back in onActivityResult.
 * ItemDialog collects a product, quantity and rate into itemArray, and CalculateAsync then
 * refreshes the totals and the list. SaveAsynTask joins all rows into '#'-separated strings and
 * posts them, and afterwards either opens the print preview or shows SavedDialog with the voucher
 * number fetched from the server.
 */
package com.norvaro.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.ExpandableHeightListView;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.GetResources;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order_Page extends AppCompatActivity {
    LinearLayout layOrderNumber, layDate, laySave, laySavePreview;
    LinearLayout layAddItems, layLRNoDate;
    TextView txtOrderNumber, txtDate, txtAccountName, txtAddress, txtGst;
    TextView txtRateT, txtQtyT, txtAmountT;
    TextView txtRateTT, txtQtyTT, txtAmountTT, txtTransporterName;
    RelativeLayout layAccountName, layTransporterName;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
     * customer, product and transporter results apart.
     */
    int RequestCodeAccount = 1, RequestCodeProduct = 2, RequestCodeTransport = 3;
    /**
     * The order date is kept in the YMD form produced by ConvertDate for sending, while txtDate
     * shows the DMY form; myDatePicker updates both together.
     */
    String sOrderDate = "", sAccountId = "", sAccountName = "", sAddress = "";
    String sGSTNo = "", sProductName = "", sProductCode = "";
    String sProductId = "", sSale_rate = "";

    RelativeLayout layItemsTap;
    RelativeLayout layItems;
    ExpandableHeightListView listViewItem;
    String scity = "", sMobile = "", sTransName = "", sTransID = "", sTransMobile = "";
    /**
     * One map per order line, keyed by the Product_List keys plus Key_Qty and Key_Amount.
     * ItemDialog appends rows, deleteItem removes them, CalculateAsync rewrites their rate and
     * amount, and SaveAsynTask reads them in list order.
     */
    ArrayList<HashMap<String, String>> itemArray = new ArrayList<>();
    /**
     * Tracks whether layItems is open; the header tap toggles it, and CalculateAsync forces it
     * open when rows exist and closed when none do.
     */
    boolean isShowItem = false;
    RelativeLayout layLRDate;
    AppCompatEditText edRate, edNarration, edLRNo;
    /**
     * Voucher type id; it picks the number label, is the key for the voucher-setup flags, and is
     * sent with the save and the voucher-number lookup.
     */
    String Vch_id = "";
    /**
     * Formatted totals written by CalculateAsync.onPostExecute and read by SaveAsynTask, so a save
     * sends whatever the last finished recalculation produced.
     */
    String sTotalQty = "", sTotalAmount = "", sTotalRate = "";
    TextView txtProductName, txtLRDate, txtACClosing;
    /**
     * Map keys for quantity and line amount in itemArray rows, stored next to the Product_List
     * keys for id, name, code and rate.
     */
    public static String Key_Qty = "Qty";
    public static String Key_Amount = "Amount";
    String sNarration = "";
    /**
     * Pattern with at most two fraction digits and no grouping, so 7.5 prints as "7.5", 3.0 as "3"
     * and 1234.5 as "1234.5"; the digits and separator follow the default locale.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * Set by the save buttons just before callSave; SaveAsynTask.onPostExecute reads it to choose
     * between opening the print preview and showing SavedDialog.
     */
    boolean isPreview = false;
    /**
     * Each task field always holds an instance, created in onCreate and replaced on every run, so
     * the isCancelled checks in onDestroy and in the call methods never meet null.
     */
    CalculateAsync calculateAsync;
    SaveAsynTask saveAsynTask;
    ClosingBalAsync closingBalAsync;
    /**
     * Voucher-setup switches filled in onCreate: amounts and rates, transporter picker, and LR
     * number and date. They control both which views are visible and which fields SaveAsynTask
     * sends.
     */
    boolean isVisibleAmount = false;
    boolean isTransName = false;
    boolean isLRNoDate = false;
    String sLRNo = "", sLRDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_page);
        SetStatusBar.set(Order_Page.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Order_Page.this);
        TextView txtTitle = findViewById(R.id.txtTitle);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);
        txtTitle.setText("Order");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order_Page.this.finish();
            }
        });
        layOrderNumber = findViewById(R.id.layOrderNumber);
        layDate = findViewById(R.id.layDate);
        layAddItems = findViewById(R.id.layAddItems);
        layLRNoDate = findViewById(R.id.layLRNoDate);
        txtOrderNumber = findViewById(R.id.txtOrderNumber);
        txtDate = findViewById(R.id.txtDate);
        txtAccountName = findViewById(R.id.txtAccountName);
        txtRateT = findViewById(R.id.txtRateT);
        txtQtyT = findViewById(R.id.txtQtyT);
        txtAmountT = findViewById(R.id.txtAmountT);
        txtRateTT = findViewById(R.id.txtRateTT);
        txtQtyTT = findViewById(R.id.txtQtyTT);
        txtAmountTT = findViewById(R.id.txtAmountTT);
        txtGst = findViewById(R.id.txtGst);
        txtAddress = findViewById(R.id.txtAddress);
        txtGst.setVisibility(View.GONE);
        txtAddress.setVisibility(View.GONE);
        layAccountName = findViewById(R.id.layAccountName);
        layItemsTap = findViewById(R.id.layItemsTap);
        layItems = findViewById(R.id.layItems);
        listViewItem = findViewById(R.id.listViewItem);
        listViewItem.setExpanded(true);
        edNarration = findViewById(R.id.edNarration);
        edLRNo = findViewById(R.id.edLRNo);
        txtLRDate = findViewById(R.id.txtLRDate);
        txtTransporterName = findViewById(R.id.txtTransporterName);
        layTransporterName = findViewById(R.id.layTransporterName);
        layLRDate = findViewById(R.id.layLRDate);
        txtACClosing = findViewById(R.id.txtACClosing);
        laySave = findViewById(R.id.laySave);
        laySavePreview = findViewById(R.id.laySavePreview);
        // These instances exist only so that the first callCalculate, callClosing or
        // callSaveAsync, and onDestroy, have an object to check and cancel.
        calculateAsync = new CalculateAsync();
        closingBalAsync = new ClosingBalAsync();
        // The same ConvertDate.isValidDate result for today fills both forms: the stored YMD value
        // used for saving and the DMY text shown on screen.
        sOrderDate = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(), new Date(), ""));
        txtDate.setText(ConvertDate.getDateToDMY(ConvertDate.isValidDate(getApplicationContext(), new Date(), "")));
        layItems.setVisibility(View.GONE);
        layAddItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog; its onCreate clears the previous product choice
                // and opens the product list straight away.
                ItemDialog dialog = new ItemDialog(Order_Page.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();
            }
        });
        saveAsynTask = new SaveAsynTask();
        // Because the id is fixed to "16" here, the first branch below runs and the label reads
        // "Auto Order Number".
        Vch_id = "16";
        if (Vch_id.equals("16")) {
            txtOrderNumber.setText("Auto Order Number");
        } else {
            txtOrderNumber.setText("Auto Challan Number");
        }
        txtTitle.setText("Order");
        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtDate, false);
            }
        });
        layLRDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtLRDate, true);
            }
        });
        layAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveAccount.isSundyDeptur = true;
                SaveAccount.accountType = 1;
                TempData.isSelectParty = false;
                Intent intent = new Intent(Order_Page.this, Clients_List.class);
                // The chosen customer arrives in onActivityResult under RequestCodeAccount, which
                // fills the name, GST/mobile and address lines and then loads the closing balance.
                startActivityForResult(intent, RequestCodeAccount);
            }
        });
        layTransporterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveAccount.isSundyDeptur = true;
                SaveAccount.accountType = 1;
                Intent intent = new Intent(Order_Page.this, Transporter_list_ecount.class);
                startActivityForResult(intent, RequestCodeTransport);
            }
        });
        // This only shows or hides the item list; the rows and totals themselves are left
        // untouched.
        layItemsTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowItem) {
                    isShowItem = false;
                    layItems.setVisibility(View.GONE);
                } else {
                    isShowItem = true;
                    layItems.setVisibility(View.VISIBLE);
                }
            }
        });
        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPreview must be set before callSave, because the save task reads it only after
                // the server has replied.
                isPreview = false;
                callSave();
            }
        });
        laySavePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPreview = true;
                callSave();
            }
        });
        // Prefixing with "" turns a null setup value into the text "null". That text does not
        // contain "true", so a missing key leaves its flag off.
        String isAmountDisplay = "" + MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "ShowAmount");
        String TransNameReq = "" + MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "transdetail");
        String DateLRno = "" + MySession.getVouSetupResultKey(getApplicationContext(), Vch_id, "LrDetail");
        Log.e("Vch_id", "-" + Vch_id);
        Log.e("TransNameReq", "-" + TransNameReq);
        Log.e("isAmountDisplay", "-" + isAmountDisplay);
        Log.e("DateLRno", "-" + DateLRno);
        // The check is a case-insensitive substring match, so values such as "True" or "TRUE"
        // switch the flag on.
        if (isAmountDisplay.toLowerCase().contains("true")) {
            isVisibleAmount = true;
        } else {
            isVisibleAmount = false;
        }
        if (TransNameReq.toLowerCase().contains("true")) {
            isTransName = true;
        } else {
            isTransName = false;
        }
        if (DateLRno.toLowerCase().contains("true")) {
            isLRNoDate = true;
        } else {
            isLRNoDate = false;
        }
        // Applies the three flags to the views once the layout is bound; CalculateAsync applies
        // them again after each recalculation.
        setVisibility();
        // Gives the starting focus to edTemp rather than to the narration or LR fields.
        View edTemp = (EditText) findViewById(R.id.edTemp);
        edTemp.requestFocus();
    }

    /**
     * Rates and amounts are shown or hidden in the header row (txtRateT, txtAmountT) and the
     * totals row (txtRateTT, txtAmountTT) together. The transporter picker and the LR block each
     * follow their own flag.
     */
    public void setVisibility() {
        if (isVisibleAmount) {
            txtRateTT.setVisibility(View.VISIBLE);
            txtAmountTT.setVisibility(View.VISIBLE);
            txtRateT.setVisibility(View.VISIBLE);
            txtAmountT.setVisibility(View.VISIBLE);
        } else {
            txtRateTT.setVisibility(View.GONE);
            txtAmountTT.setVisibility(View.GONE);
            txtRateT.setVisibility(View.GONE);
            txtAmountT.setVisibility(View.GONE);
        }

        if (isTransName) {
            Log.e("isTransName", "True");
            layTransporterName.setVisibility(View.VISIBLE);
        } else {
            Log.e("isTransName", "False");
            layTransporterName.setVisibility(View.GONE);
        }
        if (isLRNoDate) {
            Log.e("isLRNoDate", "True");
            layLRNoDate.setVisibility(View.VISIBLE);
        } else {
            Log.e("isLRNoDate", "False");
            layLRNoDate.setVisibility(View.GONE);
        }
    }

    /**
     * Narration and LR number are copied into fields here, on the UI thread, because SaveAsynTask
     * reads those fields from its background thread. The save starts only when a customer is
     * chosen and itemArray has at least one row; otherwise a toast names the missing part.
     */
    public void callSave() {
        sNarration = edNarration.getText().toString();
        sLRNo = edLRNo.getText().toString();
        if (!sAccountId.equals("")) {
            if (itemArray.size() != 0) {
                callSaveAsync();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Please add at least one item.", 1);
            }
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Please select Customer Acount", 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodeAccount && resultCode == RESULT_OK) {
            sAccountId = data.getStringExtra(Clients_List.Key_AccountId);
            sAccountName = data.getStringExtra(Clients_List.Key_AccountName);
            sGSTNo = "" + data.getStringExtra(Clients_List.Key_GSTNO);
            sAddress = "" + data.getStringExtra(Clients_List.Key_Address);
            scity = "" + data.getStringExtra(Clients_List.Key_city);
            sMobile = "" + data.getStringExtra(Clients_List.Key_Mobile);
            txtAccountName.setText(sAccountName);
            String sGstMobile = "" + sGSTNo;
            // Builds the contact line shown in txtGst. With GST "X" and mobile "9" it reads
            // "GSTNo.: X,  Mobile: 9". With no GST it reads "Mobile: 9". With no mobile it stays
            // the bare GST value. A "null" or empty result hides the line.
            if (!sMobile.equals("") && !sMobile.toLowerCase().equals("null")) {
                if (!sGstMobile.equals("") && !sGstMobile.toLowerCase().equals("null")) {
                    sGstMobile = "GSTNo.: " + sGstMobile + ",  Mobile: " + sMobile;
                } else {
                    sGstMobile = "Mobile: " + sMobile;
                }
            }
            if (!sGstMobile.equals("") && !sGstMobile.toLowerCase().equals("null")) {
                txtGst.setText(sGstMobile);
                txtGst.setVisibility(View.VISIBLE);
            } else {
                txtGst.setVisibility(View.GONE);
            }

            // Adds the city to the address only when the address does not already contain it,
            // ignoring case. For example, "12 Main Rd" with city "Springfield" becomes "12 Main
            // Rd, Springfield", and an empty address becomes just the city.
            String sAddress1 = "" + sAddress;
            if (!scity.equals("") && !scity.toLowerCase().equals("null")) {
                if (!sAddress1.toLowerCase().contains(scity.toLowerCase())) {
                    if (!sAddress1.equals("") && !sAddress1.toLowerCase().equals("null")) {
                        sAddress1 = sAddress1 + ", " + scity;
                    } else {
                        sAddress1 = scity;
                    }
                }
            }

            if (!sAddress1.equals("") && !sAddress1.toLowerCase().equals("null")) {
                txtAddress.setText(sAddress1);
                txtAddress.setVisibility(View.VISIBLE);
            } else {
                txtAddress.setVisibility(View.GONE);
            }
            // Each new customer selection starts a fresh closing-balance request, cancelling any
            // request still running.
            callClosing();
        } else if (requestCode == RequestCodeProduct && resultCode == RESULT_OK) {
            sProductName = data.getStringExtra(Product_List.Key_ProductName);
            sProductCode = data.getStringExtra(Product_List.Key_ProductCode);
            sProductId = data.getStringExtra(Product_List.Key_ProductId);
            sSale_rate = data.getStringExtra(Product_List.Key_Sale_rate);
            // txtProductName and edRate are the open ItemDialog's views, which its onCreate
            // assigned to these activity fields; the product result writes straight into that
            // dialog.
            txtProductName.setText(sProductName);
            //Rate
            float temp = 0;
            try {
                temp = Float.parseFloat(sSale_rate);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            if (temp > 0) {
                edRate.setText(decimalFormat.format(temp));
            } else {
                edRate.setText("");
            }
        } else if (requestCode == RequestCodeTransport && resultCode == RESULT_OK) {
            // Only the transporter id is sent on save, and only when isTransName is on; the name
            // is just displayed.
            sTransName = data.getStringExtra(Transporter_list_ecount.Key_TransportName);
            sTransID = data.getStringExtra(Transporter_list_ecount.Key_TransportId);
            sTransMobile = data.getStringExtra(Transporter_list_ecount.Key_Mobile);
            txtTransporterName.setText(sTransName);
        }
    }

    /**
     * One picker serves both dates: isLR decides whether the chosen day goes into sLRDate or into
     * sOrderDate, and txt shows it in DMY form.
     */
    public void myDatePicker(final TextView txt, final Boolean isLR) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Order_Page.this);
        final DatePicker datePicker = new DatePicker(Order_Page.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int y = datePicker.getYear();
                int m = datePicker.getMonth();
                int d = datePicker.getDayOfMonth();
                // DatePicker months start at 0, so a pick of 5 March gives m = 2, and the text
                // built is "5-3-" followed by the year.
                Date date = ConvertDate.getDateFromDMY(d + "-" + (m + 1) + "-" + y);
                // If ConvertDate rejects the date, both the stored value and the displayed text
                // stay unchanged and only a toast is shown.
                if (ConvertDate.isValidDate(getApplicationContext(), date)) {
                    if (isLR) {
                        sLRDate = ConvertDate.getDateToYMD(date);
                    } else {
                        sOrderDate = ConvertDate.getDateToYMD(date);
                    }
                    txt.setText(ConvertDate.getDateToDMY(date));
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", 1);
                }
            }
        });
        builder.show();
    }

    /**
     * Dialog for adding one order line. It shares the activity's product fields, and its views are
     * reached through the activity fields txtProductName and edRate.
     */
    public class ItemDialog extends Dialog {
        public Context c;
        LinearLayout layCancel, layAdd;
        RelativeLayout layProductName;
        TextInputLayout edLayRate;
        String sQty = "", sRate = "";
        TextView txtDTitle, txtAmountD;
        AppCompatEditText edQty;

        public ItemDialog(Activity activity) {
            super(activity, R.style.MYDIALOG);
            this.c = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_order_item_dialog);
            RelativeLayout layMain = findViewById(R.id.layMain);
            layProductName = findViewById(R.id.layProductName);
            layCancel = findViewById(R.id.layCancel);
            layAdd = findViewById(R.id.layAdd);
            edLayRate = findViewById(R.id.edLayRate);
            txtDTitle = findViewById(R.id.txtDTitle);
            txtAmountD = findViewById(R.id.txtAmountD);
            // Stores the dialog's product label and rate box in the activity fields, so that
            // onActivityResult can fill them when the product list returns.
            txtProductName = findViewById(R.id.txtProductName);
            edQty = findViewById(R.id.edQty);
            edRate = findViewById(R.id.edRate);
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemDialog.this.dismiss();
                }
            });
            // Clears the last chosen product, so the Add check below fails until a product is
            // picked in this dialog.
            sProductName = "";
            sProductCode = "";
            sProductId = "";
            sSale_rate = "";
            // The rate box is hidden when amounts are off; the Add check then no longer requires a
            // rate.
            if (isVisibleAmount) {
                edLayRate.setVisibility(View.VISIBLE);
            } else {
                edLayRate.setVisibility(View.GONE);
            }
            // Both watchers recompute the preview amount after every edit of rate or quantity,
            // including the rate that onActivityResult writes in.
            edRate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    callAmount();
                }
            });
            edQty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    callAmount();
                }
            });
            layProductName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Order_Page.this, Product_List.class);
                    startActivityForResult(intent, RequestCodeProduct);
                }
            });
            // Checks run in order: product, then quantity, then rate. A row stores the typed rate
            // and an amount of "0", and CalculateAsync fills in the real amount after the row is
            // added.
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sQty = edQty.getText().toString();
                    sRate = edRate.getText().toString();
                    if (!sProductId.equals("")) {
                        if (!sQty.equals("")) {
                            // A rate is needed only while amounts are visible; with amounts
                            // hidden, a row may be added with an empty rate.
                            if (!sRate.equals("") || !isVisibleAmount) {
                                HashMap<String, String> item_data = new HashMap<>();
                                item_data.put(Product_List.Key_ProductId, sProductId);
                                item_data.put(Product_List.Key_ProductName, sProductName);
                                item_data.put(Product_List.Key_ProductCode, sProductCode);
                                item_data.put(Product_List.Key_Sale_rate, sRate);
                                item_data.put(Key_Qty, sQty);
                                item_data.put(Key_Amount, "0");
                                itemArray.add(item_data);
                                ItemDialog.this.dismiss();
                                // Recalculation runs after the row is appended, so the totals and
                                // list include the new line.
                                callCalculate();
                            } else {
                                edRate.setError("Please Enter Rate");
                                edRate.requestFocus();
                            }
                        } else {
                            edQty.setError("Please Enter Quantity");
                            edQty.requestFocus();
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Product", 1);
                    }
                }
            });
            // Opens the product list as soon as the dialog is created, so choosing a product is
            // the first step of adding a line.
            Intent intent = new Intent(Order_Page.this, Product_List.class);
            startActivityForResult(intent, RequestCodeProduct);
        }

        /**
         * Shows the rate times the quantity as a preview only; it changes no row. Text that is
         * empty or non-numeric counts as 0, and a product of 0 or less clears the label. For
         * example, rate 2.5 and quantity 3 show "Amount: 7.5".
         */
        public void callAmount() {
            String sRate = "", sQty = "";
            try {
                sRate = edRate.getText().toString();
                sQty = edQty.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            float fRate = 0, fQty = 0, fAmount = 0;
            try {
                fRate = Float.parseFloat(sRate);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            try {
                fQty = Float.parseFloat(sQty);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            fAmount = fRate * fQty;
            if (fAmount > 0) {
                txtAmountD.setText("Amount: " + decimalFormat.format(fAmount));
            } else {
                txtAmountD.setText("");
            }
        }
    }

    /**
     * Removes the row at pos and recalculates, which rebuilds the totals and the list adapter. A
     * pos outside the list makes ArrayList throw IndexOutOfBoundsException.
     */
    public void deleteItem(int pos) {
        itemArray.remove(pos);
        callCalculate();
    }

    /**
     * Cancels all three tasks so that none of them goes on to update views or dialogs after the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!calculateAsync.isCancelled()) {
            calculateAsync.cancel(true);
        }
        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        if (!closingBalAsync.isCancelled()) {
            closingBalAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can be executed only once, so every run cancels the previous instance
     * and creates a new one before handing it to MyAsync.callAsync; callCalculate and
     * callSaveAsync follow the same pattern.
     */
    public void callClosing() {
        if (!closingBalAsync.isCancelled()) {
            closingBalAsync.cancel(true);
        }
        closingBalAsync = new ClosingBalAsync();
        MyAsync.callAsync(closingBalAsync);
    }

    public void callCalculate() {
        if (!calculateAsync.isCancelled()) {
            calculateAsync.cancel(true);
        }
        calculateAsync = new CalculateAsync();
        MyAsync.callAsync(calculateAsync);
    }

    public void callSaveAsync() {
        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        saveAsynTask = new SaveAsynTask();
        MyAsync.callAsync(saveAsynTask);
    }

    /**
     * Recomputes each line and the totals from itemArray. The background step writes the formatted
     * rate and amount back into the rows, and onPostExecute publishes the totals and rebuilds the
     * list.
     */
    private class CalculateAsync extends AsyncTask<Void, Void, Void> {
        float fTotalQty = 0, fTotalAmount = 0, fTotalRate = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each row is summed independently. For rows (qty 2, rate 10) and (qty 3, rate 4.5),
            // the totals are quantity 5, rate 14.5 and amount 20 + 13.5 = 33.5.
            for (int i = 0; i < itemArray.size(); i++) {
                HashMap<String, String> item_data = itemArray.get(i);
                String sQty = item_data.get(Key_Qty);
                String sRate = item_data.get(Product_List.Key_Sale_rate);
                float fQty = 0, fRate = 0;
                try {
                    // Float.parseFloat throws NullPointerException on a missing value, so the
                    // second catch handles it; either failure leaves that figure at 0.
                    fQty = Float.parseFloat(sQty);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    fRate = Float.parseFloat(sRate);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fTotalQty = fTotalQty + fQty;
                fTotalRate = fTotalRate + fRate;
                float fAmount = fQty * fRate;
                fTotalAmount = fTotalAmount + fAmount;
                // Rewrites the row in place, so an empty or invalid rate is saved as "0" and
                // Key_Amount holds the formatted product of quantity and rate.
                item_data.put(Product_List.Key_Sale_rate, decimalFormat.format(fRate));
                item_data.put(Key_Amount, decimalFormat.format(fAmount));
                itemArray.set(i, item_data);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Opens the list when rows exist and collapses it when the last row has been deleted.
            if (itemArray.size() > 0) {
                isShowItem = true;
                layItems.setVisibility(View.VISIBLE);
                txtQtyTT.setText(decimalFormat.format(fTotalQty));
                txtRateTT.setText(decimalFormat.format(fTotalRate));
                txtAmountTT.setText(decimalFormat.format(fTotalAmount));
            } else {
                isShowItem = false;
                layItems.setVisibility(View.GONE);
            }
            // setVisibility runs again so that the rate and amount totals set above stay hidden
            // when amounts are switched off.
            setVisibility();
            // These strings are what SaveAsynTask sends as the totals.
            sTotalQty = decimalFormat.format(fTotalQty);
            sTotalAmount = decimalFormat.format(fTotalAmount);
            sTotalRate = decimalFormat.format(fTotalRate);
            // A new adapter is built on every recalculation, so the list reflects the rewritten
            // rows and the current isVisibleAmount.
            Order_Item_List_Adapter listAdapter = new Order_Item_List_Adapter(Order_Page.this, itemArray, isVisibleAmount);
            listAdapter.notifyDataSetChanged();
            listViewItem.setAdapter(listAdapter);
        }
    }

    /**
     * Fetches the chosen customer's closing balance while a blocking progress dialog is shown,
     * then displays it coloured by its credit or debit side.
     */
    private class ClosingBalAsync extends AsyncTask<Void, Void, Void> {
        String scAcClBl = "", scAcClCrDb = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Order_Page.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List nameValuePair = new ArrayList<>();
            nameValuePair.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            nameValuePair.add(OB.SetData("AccountId", sAccountId));
            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePair.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePair.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            // The BID, account, financial-year ids and an optional TFyrid are posted to
            // "sqlspA_GetClosing". GetJsonData turns the reply into rows, and if there are several
            // rows the last one's values are kept.
            String aClosing = GetDataFromUrl.postData(getApplicationContext(), "ED", nameValuePair.toString(), "sqlspA_GetClosing");
            Log.e("Closing Result", "-" + aClosing);
            ArrayList<HashMap<String, String>> data = GetJsonData.getData(aClosing);
            for (int i = 0; i < data.size(); i++) {
                scAcClCrDb = data.get(i).get("AcClCrDb");
                scAcClBl = data.get(i).get("AcClBl");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A balance that cannot be parsed shows as 0. For example, AcClBl "1520.5" with
            // AcClCrDb "Dr" gives "Closing: 1520.5 DR" in green, and "cr" in any case gives red.
            float fClosing = 0;
            try {
                fClosing = Float.parseFloat(scAcClBl);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            DecimalFormat format = new DecimalFormat("##.##");
            txtACClosing.setText("Closing: " + format.format(fClosing) + " " + scAcClCrDb.toUpperCase());
            if (scAcClCrDb.toLowerCase().equals("cr")) {
                txtACClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Red));
            } else {
                txtACClosing.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clrGreen));
            }
        }
    }

    /**
     * Posts the whole order in one request and, on success, sends the user on to the preview or to
     * SavedDialog.
     */
    private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Order_Page.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String sProductId = "", sQuantity = "", sRate = "", sDiscrate = "", sAmount = "";
            String sQty2 = "", sBlank = "";
            // Per-line values are joined with '#' in itemArray order. For two rows with ids 5 and
            // 9 and quantities 2 and 3, ProductId becomes "5#9" and Quantity "2#3", while Qty2 and
            // Discrate become "0#0".
            for (int i = 0; i < itemArray.size(); i++) {
                if (i == 0) {
                    sProductId = itemArray.get(i).get(Product_List.Key_ProductId);
                    sQuantity = itemArray.get(i).get(Key_Qty);
                    sAmount = itemArray.get(i).get(Key_Amount);
                    sRate = itemArray.get(i).get(Product_List.Key_Sale_rate);
                    sBlank = "";
                    sQty2 = "0";
                    sDiscrate = "0";
                } else {
                    sProductId = sProductId + "#" + itemArray.get(i).get(Product_List.Key_ProductId);
                    sQuantity = sQuantity + "#" + itemArray.get(i).get(Key_Qty);
                    sAmount = sAmount + "#" + itemArray.get(i).get(Key_Amount);
                    sRate = sRate + "#" + itemArray.get(i).get(Product_List.Key_Sale_rate);
                    sQty2 = sQty2 + "#" + "0";
                    sBlank = sBlank + "#";
                    sDiscrate = sDiscrate + "#" + "0";
                }
            }
            // T_id and Vch_no are sent as "0". ModDate and Vch_date both carry the chosen order
            // date.
            List nameValuePair = new ArrayList<>();
            nameValuePair.add(OB.SetData("T_id", "0"));
            nameValuePair.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            nameValuePair.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePair.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePair.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            nameValuePair.add(OB.SetData("Vch_id", Vch_id));
            nameValuePair.add(OB.SetData("Book_code", ""));
            nameValuePair.add(OB.SetData("Vch_no", "0"));
            nameValuePair.add(OB.SetData("ModDate", sOrderDate));
            nameValuePair.add(OB.SetData("Vch_date", sOrderDate));
            nameValuePair.add(OB.SetData("AccountId", sAccountId));
            nameValuePair.add(OB.SetData("Item_ParentId", "0"));
            nameValuePair.add(OB.SetData("Narration", sNarration));
            nameValuePair.add(OB.SetData("ProductId", sProductId));
            nameValuePair.add(OB.SetData("Quantity", sQuantity));
            nameValuePair.add(OB.SetData("Rate", sRate));
            nameValuePair.add(OB.SetData("Discrate", sDiscrate));
            nameValuePair.add(OB.SetData("Amount", sAmount));
            nameValuePair.add(OB.SetData("Qty2", sQty2));
            nameValuePair.add(OB.SetData("TotalQty", sTotalQty));
            // The LR fields and the transporter id are sent only when their setup flags are on, so
            // they are left out when those sections are hidden.
            if (isLRNoDate) {
                nameValuePair.add(OB.SetData("Lr_no", sLRNo));
                nameValuePair.add(OB.SetData("Lr_date", sLRDate));
            }
            if (isTransName) {
                nameValuePair.add(OB.SetData("TransporterId", sTransID));
            }
            // With amounts hidden, TotalAmount goes out as "0" whatever the computed total is.
            if (isVisibleAmount) {
                nameValuePair.add(OB.SetData("TotalAmount", sTotalAmount));
            } else {
                nameValuePair.add(OB.SetData("TotalAmount", "0"));
            }
            nameValuePair.add(OB.SetData("LT", ""));
            nameValuePair.add(OB.SetData("AT", ""));
            Log.e("Order Parameter", "Order Save-" + nameValuePair.toString());
            // The reply is stored in Result for onPostExecute. Success is judged only by whether
            // that text contains "saved".
            Result = GetDataFromUrl.postData(getApplicationContext(), "EN", nameValuePair.toString(), "storeSaveOrder");
            Log.e("Order Save Result", "Order Save-" + Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Result.toLowerCase().contains("saved")) {
                // The reply is taken as the transaction id wrapped in markers: "#saved#", line
                // breaks and double quotes are removed, so a reply of "42#saved#" in quotes gives
                // "42".
                String sTId = Result.replaceAll("#saved#", "").replaceAll("\n", "").replaceAll("\r", "").replaceAll("\"", "");
                // Preview stores the print data in TempData, opens PrintView_Activity and closes
                // this screen. Otherwise SavedDialog is shown, and it cannot be dismissed by
                // tapping outside or pressing back.
                if (isPreview) {
                    TempData.setPrintData(sTId, Pagename.getPageName(Vch_id), Pagename.getPageTitle(Vch_id), Vch_id);
                    MyIntent.Goto(Order_Page.this, PrintView_Activity.class);
                    Order_Page.this.finish();
                } else {
                    SavedDialog pDialog = new SavedDialog(Order_Page.this, sTId, Vch_id);
                    pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.setCancelable(false);
                    pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    pDialog.show();
                }
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", 1);
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }

    /**
     * Confirmation shown after a save. It fetches and displays the voucher number, and its two
     * buttons either start a new blank order or open the print preview.
     */
    public class SavedDialog extends Dialog {
        public Context c;
        TextView txtDText, txtDTitle, txtDTitle1;
        LinearLayout layPreview, layExit;
        String sTID = "", sVch_id = "";

        public SavedDialog(Activity activity, String TID, String Vch_id) {
            super(activity, R.style.MYDIALOG);
            this.c = activity;
            this.sTID = TID;
            this.sVch_id = Vch_id;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.saved_dialog);
            layExit = findViewById(R.id.layExit);
            layPreview = findViewById(R.id.layPreview);
            txtDTitle = findViewById(R.id.txtDTitle);
            txtDTitle1 = findViewById(R.id.txtDTitle1);
            txtDText = findViewById(R.id.txtDText);
            txtDTitle1.setText(Pagename.getPageTitle(sVch_id) + " Number:");
            txtDText.setText(Pagename.getPageTitle(sVch_id) + " Successfully Saved");
            layExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SavedDialog.this.dismiss();
                    // Exit replaces this screen with a fresh Order_Page that has an empty item
                    // list. overridePendingTransition(0, 0) suppresses the switch animation.
                    Intent intent = new Intent(Order_Page.this, Order_Page.class);
                    Bundle b = new Bundle();
                    b.putString("VCHID", Vch_id);
                    intent.putExtras(b);
                    startActivity(intent);
                    Order_Page.this.finish();
                    overridePendingTransition(0, 0);
                }
            });
            // Preview stores the transaction id and page details in TempData before opening
            // PrintView_Activity; the dialog and this activity then close.
            layPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TempData.setPrintData(sTID, Pagename.getPageName(sVch_id), Pagename.getPageTitle(Vch_id), sVch_id);
                    MyIntent.Goto(Order_Page.this, PrintView_Activity.class);
                    SavedDialog.this.dismiss();
                    Order_Page.this.finish();
                }
            });
            // The voucher-number lookup starts as soon as the dialog is created.
            new GetDetailsAsync().execute();
        }

        private class GetDetailsAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "", VchNo = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Order_Page.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                List nameValuePair = new ArrayList<>();
                nameValuePair.add(OB.SetData("T_id", sTID));
                nameValuePair.add(OB.SetData("Vch_id", sVch_id));
                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePair.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePair.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePair.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePair.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                // Posts the transaction and voucher ids with the session values to
                // "sqlspA_GetVchNo". The last element's VchNo is kept, and a reply that is not a
                // JSON array leaves VchNo empty.
                Result = GetDataFromUrl.postData(getApplicationContext(), "ED", nameValuePair.toString(), "sqlspA_GetVchNo");
                try {
                    JSONArray jsonArray = new JSONArray(Result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jData1 = jsonArray.getJSONObject(i);
                        VchNo = jData1.getString("VchNo");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shows the fetched voucher number, or an empty title if none came back.
                txtDTitle.setText("" + VchNo);
            }
        }
    }
}
