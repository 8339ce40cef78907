/*
 * Maps a numeric form code, passed as a string, to two labels for the same form. getPageName
 * returns a lowercase page key, and getPageTitle returns a human-readable title. Both methods are
 * independent static lookups with no shared state, so they can be called in any order. They
 * recognise exactly the same set of codes, and any other code yields "none" or "None"
 * respectively, so a code added to one switch needs a matching case in the other to keep the pair
 * consistent.
 */
package com.norvaro.crm;

/**
 * Holds only static methods and no fields, so callers use it without creating an instance.
 */
public class Pagename {

    /**
     * Returns the page key for a form code by exact, case-sensitive string matching, then
     * lowercasing the chosen name. For example "9" selects "PurchInvoice" and returns
     * "purchinvoice". Padded or reformatted codes such as "09" or " 9" match no case and return
     * "none". A null code makes the string switch throw NullPointerException before any case is
     * tested.
     */
    public static String getPageName(String formcode){

        // The empty initial value is never returned, because every path through the switch,
        // including default, assigns a name.
        String pageName = "";
        // Codes are not contiguous, so values such as "18", "26" to "29" or "37" fall to the
        // default branch.
        switch (formcode){
            case "1" :
                pageName = "BankPayment";
                break;
            case "2" :
                pageName = "BankReceipt";
                break;
            case "3" :
                pageName = "CashPayment";
                break;
            case "4" :
                pageName = "CashReceipt";
                break;
            case "5" :
                pageName = "JournalVou";
                break;
            case "6" :
                pageName = "Contra";
                break;
            case "7" :
                pageName = "DebitNote";
                break;
            case "8" :
                pageName = "CreditNote";
                break;
            case "9" :
                pageName = "PurchInvoice";
                break;
            case "10" :
                pageName = "PurchsReturn";
                break;
            case "11" :
                pageName = "PurchaseChallan";
                break;
            case "12" :
                pageName = "PurchaseOrder";
                break;
            case "13" :
                pageName = "SalesInvoice";
                break;
            case "14" :
                pageName = "SalesReturn";
                break;
            case "15" :
                pageName = "SalesChallan";
                break;
            case "16" :
                pageName = "SalesOrder";
                break;
            case "17" :
                pageName = "Production";
                break;
            case "19" :
                pageName = "LrEntry";
                break;
            case "20" :
                pageName = "Memo";
                break;
            case "21" :
                pageName = "MemoReceive";
                break;
            case "22" :
                pageName = "DeliveryLR";
                break;
            case "23" :
                // Codes "13" and "23" both resolve to "salesinvoice", so the key alone does not
                // tell which of the two codes was given.
                pageName = "SalesInvoice";
                break;
            case "24" :
                pageName = "TransportBill";
                break;
            case "25" :
                pageName = "SuppBill";
                break;
            case "30" :
                pageName = "CrossingLr";
                break;
            case "31" :
                pageName = "Quotation";
                break;
            case "32" :
                pageName = "ChallansReturn";
                break;
            case "33" :
                pageName = "StockTransfer";
                break;
            case "34" :
                // Shares its key with code "17". Likewise "46", "71" and "72" all give
                // "materialbooking", and "73" and "74" both give "tripentry".
                pageName = "Production";
                break;
            case "35" :
                pageName = "JobWork";
                break;
            case "36" :
                pageName = "ComplainForm";
                break;
            case "39" :
                pageName = "PurchaseQuotation";
                break;
            case "41" :
                pageName = "SpareOrder";
                break;
            case "46" :
                pageName = "MaterialBooking";
                break;
            case "47" :
                pageName = "InwardMemo";
                break;
            case "55" :
                pageName = "CevEntry";
                break;
            case "61" :
                pageName = "GSTRCMEntry";
                break;
            case "62" :
                pageName = "GSTExpenseEntry";
                break;
            case "63" :
                pageName = "AMemoTrans";
                break;
            case "66" :
                pageName = "GOrder";
                break;
            case "71" :
                pageName = "MaterialBooking";
                break;
            case "72" :
                pageName = "MaterialBooking";
                break;
            case "73" :
                pageName = "TripEntry";
                break;
            case "74" :
                pageName = "TripEntry";
                break;
            case "77" :
                pageName = "TierRemovalEntry";
                break;
            case "78" :
                pageName = "FundTransfer";
                break;
            case "79" :
                pageName = "FreightMemo";
                break;
            case "80" :
                pageName = "ADieselEntry";
                break;
            case "81" :
                pageName = "CNEntryWoStock";
                break;
            case "82" :
                pageName = "DNEntryWoStock";
                break;
            case "100" :
                pageName = "ExpenseEntry";
                break;
            case "101" :
                pageName = "TruckExpanse";
                break;
            // Unknown codes raise no error here; the caller receives "none" and must treat it as
            // the no-match result.
            default :
                pageName = "None";

        }

        // Lowercasing happens once here rather than in each case, so the names above can keep
        // mixed case. toLowerCase() with no argument uses the JVM default locale, so names
        // containing "I", such as "PurchInvoice", can lowercase differently under some locales.
        return pageName.toLowerCase();
    }

    /**
     * Returns the display title for a form code, using the same exact string matching and the same
     * set of codes as getPageName, but without lowercasing, so the default "None" keeps its
     * capital. A null code again throws NullPointerException from the switch.
     */
    public static String getPageTitle(String formcode) {
        // As with pageName, this starting value is overwritten on every path.
        String pageTitle = "";
        switch (formcode){
            case "1" :
                pageTitle = "Bank Payment";
                break;
            case "2" :
                pageTitle = "Bank Receipt";
                break;
            case "3" :
                pageTitle = "Cash Payment";
                break;
            case "4" :
                pageTitle = "Cash Receipt";
                break;
            case "5" :
                pageTitle = "Journal Vou";
                break;
            case "6" :
                pageTitle = "Contra";
                break;
            case "7" :
                pageTitle = "Debit Note";
                break;
            case "8" :
                pageTitle = "Credit Note";
                break;
            case "9" :
                pageTitle = "Purchase Invoice";
                break;
            case "10" :
                pageTitle = "Purchase Return";
                break;
            case "11" :
                pageTitle = "Purchase Challan";
                break;
            case "12" :
                pageTitle = "Purchase Order";
                break;
            case "13" :
                pageTitle = "Sales Invoice";
                break;
            case "14" :
                pageTitle = "Sales Return";
                break;
            case "15" :
                pageTitle = "Sales Challan";
                break;
            case "16" :
                pageTitle = "Sales Order";
                break;
            case "17" :
                pageTitle = "Production";
                break;
            case "19" :
                // Some titles keep the joined form of the page name instead of spaced words, so a
                // title cannot be derived from the key by splitting on case.
                pageTitle = "LrEntry";
                break;
            case "20" :
                pageTitle = "Memo";
                break;
            case "21" :
                pageTitle = "Memo Receive";
                break;
            case "22" :
                pageTitle = "DeliveryLR";
                break;
            case "23" :
                // Codes "13" and "23" share this title just as they share a page key, so the title
                // cannot distinguish them either.
                pageTitle = "Sales Invoice";
                break;
            case "24" :
                pageTitle = "Transport Bill";
                break;
            case "25" :
                pageTitle = "SuppBill";
                break;
            case "30" :
                pageTitle = "CrossingLr";
                break;
            case "31" :
                pageTitle = "Quotation";
                break;
            case "32" :
                pageTitle = "Challans Return";
                break;
            case "33" :
                pageTitle = "Stock Transfer";
                break;
            case "34" :
                pageTitle = "Production";
                break;
            case "35" :
                pageTitle = "JobWork";
                break;
            case "36" :
                pageTitle = "Complain Form";
                break;
            case "39" :
                pageTitle = "Purchase Quotation";
                break;
            case "41" :
                pageTitle = "Spare Order";
                break;
            case "46" :
                pageTitle = "Material Booking";
                break;
            case "47" :
                pageTitle = "Inward Memo";
                break;
            case "55" :
                pageTitle = "CevEntry";
                break;
            case "61" :
                pageTitle = "GSTRCMEntry";
                break;
            case "62" :
                pageTitle = "GSTExpenseEntry";
                break;
            case "63" :
                pageTitle = "AMemoTrans";
                break;
            case "66" :
                pageTitle = "GOrder";
                break;
            case "71" :
                pageTitle = "Material Booking";
                break;
            case "72" :
                pageTitle = "Material Booking";
                break;
            case "73" :
                pageTitle = "Trip Entry";
                break;
            case "74" :
                // Code "73" yields "Trip Entry" while this code yields "TripEntry", so two codes
                // with the same page key can still return different titles.
                pageTitle = "TripEntry";
                break;
            case "77" :
                pageTitle = "TierRemovalEntry";
                break;
            case "78" :
                pageTitle = "Fund Transfer";
                break;
            case "79" :
                pageTitle = "Freight Memo";
                break;
            case "80" :
                pageTitle = "ADieselEntry";
                break;
            case "81" :
                pageTitle = "CNEntryWoStock";
                break;
            case "82" :
                pageTitle = "DNEntryWoStock";
                break;
            case "100" :
                pageTitle = "ExpenseEntry";
                break;
            case "101" :
                pageTitle = "Truck Expanse";
                break;
            // Returned with a capital N, whereas getPageName returns lowercase "none" for the same
            // unknown code.
            default :
                pageTitle = "None";

        }
        return pageTitle;
    }
}
