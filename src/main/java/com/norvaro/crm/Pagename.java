package com.norvaro.crm;

/**
 * Maps numeric form codes, given as strings, to a page name and a display title. The two switches
 * below cover the same set of codes, so a code added to one needs a matching case in the other.
 */
public class Pagename {

    /**
     * Returns the lower-cased page name for a form code, for example "9" gives "purchinvoice".
     * Several codes share a name, so the result cannot be turned back into a single code.
     */
    public static String getPageName(String formcode){

        String str = "";
        // Switching on a String throws NullPointerException when formcode is null. Matching is
        // exact and case-sensitive, so "01" or " 1" fall through to the default.
        switch (formcode){
            case "1" :
                str = "BankPayment";
                break;
            case "2" :
                str = "BankReceipt";
                break;
            case "3" :
                str = "CashPayment";
                break;
            case "4" :
                str = "CashReceipt";
                break;
            case "5" :
                str = "JournalVou";
                break;
            case "6" :
                str = "Contra";
                break;
            case "7" :
                str = "DebitNote";
                break;
            case "8" :
                str = "CreditNote";
                break;
            case "9" :
                str = "PurchInvoice";
                break;
            case "10" :
                str = "PurchsReturn";
                break;
            case "11" :
                str = "PurchaseChallan";
                break;
            case "12" :
                str = "PurchaseOrder";
                break;
            // Codes 13 and 23 both give "SalesInvoice". Likewise 17 and 34 share "Production", 46,
            // 71 and 72 share "MaterialBooking", and 73 and 74 share "TripEntry".
            case "13" :
                str = "SalesInvoice";
                break;
            case "14" :
                str = "SalesReturn";
                break;
            case "15" :
                str = "SalesChallan";
                break;
            case "16" :
                str = "SalesOrder";
                break;
            case "17" :
                str = "Production";
                break;
            // Unused numbers such as 18 or 26 to 29 have no case here and end up in the default
            // branch.
            case "19" :
                str = "LrEntry";
                break;
            case "20" :
                str = "Memo";
                break;
            case "21" :
                str = "MemoReceive";
                break;
            case "22" :
                str = "DeliveryLR";
                break;
            case "23" :
                str = "SalesInvoice";
                break;
            case "24" :
                str = "TransportBill";
                break;
            case "25" :
                str = "SuppBill";
                break;
            case "30" :
                str = "CrossingLr";
                break;
            case "31" :
                str = "Quotation";
                break;
            case "32" :
                str = "ChallansReturn";
                break;
            case "33" :
                str = "StockTransfer";
                break;
            case "34" :
                str = "Production";
                break;
            case "35" :
                str = "JobWork";
                break;
            case "36" :
                str = "ComplainForm";
                break;
            case "39" :
                str = "PurchaseQuotation";
                break;
            case "41" :
                str = "SpareOrder";
                break;
            case "46" :
                str = "MaterialBooking";
                break;
            case "47" :
                str = "InwardMemo";
                break;
            case "55" :
                str = "CevEntry";
                break;
            case "61" :
                str = "GSTRCMEntry";
                break;
            case "62" :
                str = "GSTExpenseEntry";
                break;
            case "63" :
                str = "AMemoTrans";
                break;
            case "66" :
                str = "GOrder";
                break;
            case "71" :
                str = "MaterialBooking";
                break;
            case "72" :
                str = "MaterialBooking";
                break;
            case "73" :
                str = "TripEntry";
                break;
            case "74" :
                str = "TripEntry";
                break;
            case "77" :
                str = "TierRemovalEntry";
                break;
            case "78" :
                str = "FundTransfer";
                break;
            case "79" :
                str = "FreightMemo";
                break;
            case "80" :
                str = "ADieselEntry";
                break;
            case "81" :
                str = "CNEntryWoStock";
                break;
            case "82" :
                str = "DNEntryWoStock";
                break;
            case "100" :
                str = "ExpenseEntry";
                break;
            case "101" :
                str = "TruckExpanse";
                break;
            // An unknown code is not an error: it yields "none" after lower-casing, so callers
            // must check for that value themselves.
            default :
                str = "None";

        }

        // Every name is lower-cased on the way out, so the mixed case in the literals above only
        // matters for reading. toLowerCase() without an argument uses the default locale.
        return str.toLowerCase();
    }

    /**
     * Returns the display title for a form code, with the same null and exact-match behaviour as
     * getPageName. Titles often differ from page names only by spacing, for example "9" gives
     * "Purchase Invoice".
     */
    public static String getPageTitle(String formcode) {
        String str = "";
        switch (formcode){
            case "1" :
                str = "Bank Payment";
                break;
            case "2" :
                str = "Bank Receipt";
                break;
            case "3" :
                str = "Cash Payment";
                break;
            case "4" :
                str = "Cash Receipt";
                break;
            case "5" :
                str = "Journal Vou";
                break;
            case "6" :
                str = "Contra";
                break;
            case "7" :
                str = "Debit Note";
                break;
            case "8" :
                str = "Credit Note";
                break;
            case "9" :
                str = "Purchase Invoice";
                break;
            case "10" :
                str = "Purchase Return";
                break;
            case "11" :
                str = "Purchase Challan";
                break;
            case "12" :
                str = "Purchase Order";
                break;
            case "13" :
                str = "Sales Invoice";
                break;
            case "14" :
                str = "Sales Return";
                break;
            case "15" :
                str = "Sales Challan";
                break;
            case "16" :
                str = "Sales Order";
                break;
            case "17" :
                str = "Production";
                break;
            case "19" :
                str = "LrEntry";
                break;
            case "20" :
                str = "Memo";
                break;
            case "21" :
                str = "Memo Receive";
                break;
            case "22" :
                str = "DeliveryLR";
                break;
            case "23" :
                str = "Sales Invoice";
                break;
            case "24" :
                str = "Transport Bill";
                break;
            case "25" :
                str = "SuppBill";
                break;
            case "30" :
                str = "CrossingLr";
                break;
            case "31" :
                str = "Quotation";
                break;
            case "32" :
                str = "Challans Return";
                break;
            case "33" :
                str = "Stock Transfer";
                break;
            case "34" :
                str = "Production";
                break;
            case "35" :
                str = "JobWork";
                break;
            case "36" :
                str = "Complain Form";
                break;
            case "39" :
                str = "Purchase Quotation";
                break;
            case "41" :
                str = "Spare Order";
                break;
            case "46" :
                str = "Material Booking";
                break;
            case "47" :
                str = "Inward Memo";
                break;
            case "55" :
                str = "CevEntry";
                break;
            case "61" :
                str = "GSTRCMEntry";
                break;
            case "62" :
                str = "GSTExpenseEntry";
                break;
            case "63" :
                str = "AMemoTrans";
                break;
            case "66" :
                str = "GOrder";
                break;
            case "71" :
                str = "Material Booking";
                break;
            case "72" :
                str = "Material Booking";
                break;
            case "73" :
                str = "Trip Entry";
                break;
            case "74" :
                str = "TripEntry";
                break;
            case "77" :
                str = "TierRemovalEntry";
                break;
            case "78" :
                str = "Fund Transfer";
                break;
            case "79" :
                str = "Freight Memo";
                break;
            case "80" :
                str = "ADieselEntry";
                break;
            case "81" :
                str = "CNEntryWoStock";
                break;
            case "82" :
                str = "DNEntryWoStock";
                break;
            case "100" :
                str = "ExpenseEntry";
                break;
            case "101" :
                str = "Truck Expanse";
                break;
            // An unknown code gives "None" with a capital N here, unlike the lower-cased "none"
            // from getPageName.
            default :
                str = "None";

        }
        // The title is returned as written, with no case change.
        return str;
    }
}
