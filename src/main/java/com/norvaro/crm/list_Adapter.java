/*
 * Backs a list screen with rows built from string maps, each showing up to three text fields and a
 * colored letter badge made from the first field. When the page named at construction has its
 * TempData selection flag set, rows show an edit icon. Clicking it records the row position and
 * opens AddEditDialog, a view/delete menu gated by MySession permission checks. DeleteAsync sends
 * strUpdateID, session values and pageNameDelete to the storeDeleteMe service off the UI thread.
 * On a success reply it removes the row at selectedPoss from the shared list and refreshes.
 * pageName, pageNameDelete, selectedPoss and the activity are shared by the adapter, its dialog
 * and its task.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class list_Adapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter's constructor replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;

    /**
     * Map keys read by getView: Text1 fills txt1 and the badge, Text2 fills txt2, and TextR1 fills
     * txtR1, so a caller's rows must use these keys.
     */
    public static String Key_Text1 = "Text1";
    public static String Key_Text2 = "Text2";
    public static String Key_TextR1 = "TextR1";
    /**
     * pageName decides edit mode and whether View is offered; pageNameDelete is sent as the Case
     * value and strUpdateID as the Id value by DeleteAsync.
     */
    String pageName = "", pageNameDelete = "", strUpdateID = "";
    /**
     * Position of the last row whose edit icon was clicked; DeleteAsync removes this index on
     * success, so it must still point at that row when the reply arrives.
     */
    int selectedPoss;
    boolean isEdit = false;

    /**
     * The caller's list is held, not copied, so later removals also change it. pageName is the
     * caller's page; edit mode turns on only when it names one of the pages below and the matching
     * TempData flag is set; otherwise rows show no action icons.
     */
    public list_Adapter(Activity a, ArrayList<HashMap<String, String>> d, String page) {
        activity = a;
        data = d;
        pageName = page;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // At most one block fires because pageName holds a single value. Each block maps the page
        // to the Case name sent on delete; for example, truckmaster gives "truck" and truckdriver
        // gives "driver". The productmaster block is gated by TempData.isSelectCity.
        if (pageName.equals("account") && TempData.isSelectParty && page.equals("account")) {
            isEdit = true;
            pageNameDelete = "account";
        }
        if (pageName.equals("truckmaster") && TempData.isSelectTruck && page.equals("truckmaster")) {
            isEdit = true;
            pageNameDelete = "truck";
        }
        if (pageName.equals("truckdriver") && TempData.isSelectDriver && page.equals("truckdriver")) {
            isEdit = true;
            pageNameDelete = "driver";
        }
        if (pageName.equals("citymaster") && TempData.isSelectCity && page.equals("citymaster")) {
            isEdit = true;
            pageNameDelete = "citymaster";
        }
        if (pageName.equals("productmaster") && TempData.isSelectCity && page.equals("productmaster")) {
            isEdit = true;
            pageNameDelete = "productmaster";
        }
    }

    public int getCount() {
        // The count reads the held list directly, so a removal in DeleteAsync shows once
        // notifyDataSetChanged runs.
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the row map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        MyHolderView holder;

        // A holder is built only for a freshly inflated row; recycled rows reuse the holder in
        // their tag. Each branch below therefore sets visibility both ways, clearing whatever the
        // previous row left.
        if (vi == null) {
            vi = inflater.inflate(R.layout.list_adapter, null);

            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        final HashMap<String, String> mData = data.get(position);

        // Concatenating with "" turns a missing key into the text "null", so a missing, "null"
        // (any case) or empty value hides the field. For example, a row with no Text1 entry hides
        // both txt1 and the badge.
        String strTxt1 = "" + mData.get(Key_Text1);
        if (!strTxt1.toLowerCase().equals("null") && !strTxt1.toLowerCase().equals("")) {
            holder.txt1.setVisibility(View.VISIBLE);
            holder.txt1.setText(strTxt1);
            holder.img.setVisibility(View.VISIBLE);
            // The badge is built from the same text, so it shares txt1's visibility.
            holder.img.setImageDrawable(getDrawable(strTxt1));
        } else {
            holder.txt1.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
        }

        String strTxt2 = "" + mData.get(Key_Text2);
        if (!strTxt2.toLowerCase().equals("null") && !strTxt2.toLowerCase().equals("")) {
            holder.txt2.setVisibility(View.VISIBLE);
            holder.txt2.setText(strTxt2);
        } else {
            holder.txt2.setVisibility(View.GONE);
        }

        String strTxtR1 = "" + mData.get(Key_TextR1);
        if (!strTxtR1.toLowerCase().equals("null") && !strTxtR1.toLowerCase().equals("")) {
            holder.txtR1.setVisibility(View.VISIBLE);
            holder.txtR1.setText(strTxtR1);
        } else {
            holder.txtR1.setVisibility(View.GONE);
        }

        if (isEdit) {
            // The call icon stays hidden in both modes.
            holder.imgCall.setVisibility(View.GONE);
            // productmaster is not in this list, so its rows get no edit listener here.
            if (pageName.equals("account") || pageName.equals("truckmaster") ||
                    pageName.equals("truckdriver") || pageName.equals("citymaster")) {

                holder.imgEdit.setVisibility(View.VISIBLE);
                holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded before the dialog opens so a later delete knows which list
                        // index to remove; the listener captures this row's final position and its
                        // map.
                        selectedPoss = position;
                        AddEditDialog cdd = new AddEditDialog(activity, mData);
                        // A transparent window background leaves only the dialog layout's own
                        // background visible. Outside taps and back cancel the dialog, and the
                        // keyboard stays hidden when it opens.
                        cdd.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));
                        cdd.setCanceledOnTouchOutside(true);
                        cdd.setCancelable(true);
                        cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        cdd.show();
                    }
                });
            }
        } else {
            holder.imgCall.setVisibility(View.GONE);
            holder.imgEdit.setVisibility(View.GONE);
        }

        return vi;
    }

    public void callPhone(String number) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
        // number is appended to "tel:" as given.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        activity.startActivity(callIntent);
    }

    /**
     * Caches the six row views once per inflated row, so getView avoids repeated findViewById
     * lookups.
     */
    class MyHolderView {
        TextView txt1, txt2, txtR1;
        ImageView img, imgCall, imgEdit;

        MyHolderView(View vi) {
            txt1 = (TextView) vi.findViewById(R.id.txt1);
            txt2 = (TextView) vi.findViewById(R.id.txt2);
            txtR1 = (TextView) vi.findViewById(R.id.txtR1);

            img = (ImageView) vi.findViewById(R.id.img);
            imgCall = (ImageView) vi.findViewById(R.id.imgCall);
            imgEdit = (ImageView) vi.findViewById(R.id.imgEdit);
        }
    }

    /**
     * Uses the first character as the badge letter and a material palette color keyed on the whole
     * string, so the same text always gets the same color; for example, "Delhi" gives "D". Empty
     * input leaves the letter empty. 100 is the corner radius passed to buildRoundRect.
     */
    public TextDrawable getDrawable(String str) {
        String strTxt = "";
        try {
            if (str.length() > 0) {
                strTxt = "" + str.substring(0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int color = ColorGenerator.MATERIAL.getColor(str);
        return TextDrawable.builder().buildRoundRect(strTxt, color, 100);
    }

    /**
     * Per-row menu dialog; it reads the enclosing adapter's pageName and activity.
     */
    public class AddEditDialog extends Dialog {
        public Context c;

        RelativeLayout layMain;
        LinearLayout layView, layEdit, layDelete;
        View vView;
        /**
         * Replaced in the constructor by the row's own map, the same object the adapter's list
         * holds.
         */
        HashMap<String, String> mData = new HashMap();

        public AddEditDialog(Activity activity, HashMap<String, String> mData) {
            super(activity, R.style.MYDIALOG);
            this.c = activity;
            this.mData = mData;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_edit_delete_dialog);

            layMain = (RelativeLayout) findViewById(R.id.layMain);
            layView = (LinearLayout) findViewById(R.id.layView);
            layEdit = (LinearLayout) findViewById(R.id.layEdit);
            layDelete = (LinearLayout) findViewById(R.id.layDelete);
            vView = (View) findViewById(R.id.vView);

            // Only the account page offers View; vView is hidden along with it.
            if (pageName.equals("account")) {
                layView.setVisibility(View.VISIBLE);
                vView.setVisibility(View.VISIBLE);
            } else {
                layView.setVisibility(View.GONE);
                vView.setVisibility(View.GONE);
            }
            // A tap on layMain that no option row handles dismisses the dialog.
            layMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // view
            layView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Permission is checked per page through MySession; a denied user gets a toast
                    // and the dialog stays open.
                    if (MySession.isViewPage(activity, pageName)) {
                        dismiss();

                        if (pageName.equals("account")) {
                            // Hands the row map on through the static TempData.mapEdit; it is the
                            // same map object, so any change made through it also changes the list
                            // row.
                            TempData.mapEdit = mData;

                        } else if (pageName.equals("truckmaster")) {


                        } else if (pageName.equals("truckdriver")) {


                        } else if (pageName.equals("citymaster")) {


                        } else if (pageName.equals("productmaster")) {

                        } else {

                        }

                    } else {
                        ToastMsg.mToastMsg(activity, "You have not right to view.", Toast.LENGTH_LONG);
                    }
                }
            });

            // edit
            layEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // delete
            layDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same per-page gate as View, using the delete right. The menu closes before
                    // the confirmation appears, so only one dialog is on screen.
                    if (MySession.isDeletePage(activity, pageName)) {
                        dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Are You Sure Do You Want To Delete?").setTitle("Delete");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        // "No" only closes the confirmation; the row stays.
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();

                    } else {
                        ToastMsg.mToastMsg(activity, "You have not right to delete.", Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Only doInBackground runs off the UI thread; the progress dialog and the list change happen
     * in onPreExecute and onPostExecute, which run on the UI thread.
     */
    private class DeleteAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the list cannot be touched until the reply arrives.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Id, the three session values and the Case name are joined by toString() into one
            // string, which is sent to the storeDeleteMe method.
            List Para_Array = new ArrayList<>();
            Para_Array.add(OB.SetData("Id", strUpdateID));
            Para_Array.add(OB.SetData("BID", MySession.getBID(activity)));
            Para_Array.add(OB.SetData("UID", MySession.getUID(activity)));
            Para_Array.add(OB.SetData("Fyrid", MySession.getFyrid(activity)));
            Para_Array.add(OB.SetData("Case", pageNameDelete));
            Log.e("Edit Para", "-" + Para_Array.toString());
            Result = GetDataFromSVC.GetData(activity, "EN", Para_Array.toString(), "storeDeleteMe");
            Log.e("Edit Result", "-" + Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Guards dismissal so that a failure there does not skip the result handling below.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Success is a case-insensitive substring match, so a reply containing "Saved" or
            // "SUCCESS" counts. The removal also changes the caller's list, since data is the same
            // list object.
            if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("saved")) {
                ToastMsg.mToastMsg(activity, "Successfully Deleted", Toast.LENGTH_LONG);
                data.remove(selectedPoss);
                notifyDataSetChanged();
            } else {
                ToastMsg.mToastMsg(activity, "!Oops something went wrong, please try again.", Toast.LENGTH_LONG);
            }
        }
    }
}
