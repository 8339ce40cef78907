package com.norvaro.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The company server stand-in's procedures for orders and accounts: parties, products, transporters, cities, ledgers, outstanding.
 *
 * Stored tables: "accounts" (seed and storeSaveAccount rows: the app's column names, OpBalance with dbCr
 * "Db"/"Cr", the group's MainId and flags "1"/"0", BID the branch the opening balance belongs to),
 * "orders" (storeSaveOrder rows: the app's columns as sent, T_id and Vch_no assigned here, and
 * "Items", one row per order line split from the '#'-joined columns), "ledger" (seed vouchers:
 * DrAccountId, CrAccountId, Amount; an empty Vch_date is the first day of the current financial year)
 * and "city". Balances are the opening balance plus every stored posting: a voucher debits
 * DrAccountId and credits CrAccountId; a sales order debits its party and credits the sales account.
 */
class AccountProcedures {

    /** The reply to proc, or null when proc is not one of these. */
    static String run(StubServer s, StubServer.Company c, String proc, Map<String, String> p) throws Exception {
        switch (proc) {
            case "sqlspA_GetClosing":
                return new JSONArray().put(balance(closing(c, p.get("AccountId"), p))).toString();
            case "storeSaveOrder":
                return saveOrder(c, p);
            case "sqlspA_GetVchNo":
                return vchNo(c, p).toString();
            case "sqlspA_UniqName":
                return uniqName(c, p);
            case "storeSaveAccount":
                return saveAccount(c, p);
            case "sqlspA_SaveCity":
                return saveCity(c, p);
            case "storeGetAccounts":
                return accounts(c, p).toString();
            case "storeOutStanding":
                return outstanding(c, p).toString();
            case "storeAcLedgerView":
                return ledgerView(c, p).toString();
            default:
                return null;
        }
    }

    /**
     * sqlspA_MyQuery "party": Type "" the party accounts (a group with the Party flag), "Consignee"
     * and "Cosigner" those of that account type (saved as "Consignor"), "ledger" every account.
     */
    static JSONArray party(StubServer.Company c, Map<String, String> p) throws JSONException {
        String type = "" + p.get("Type");
        JSONArray out = new JSONArray();
        JSONArray accounts = c.table("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            boolean in = type.equals("ledger")
                    || (type.equals("Consignee") && a.optString("AccountType").equalsIgnoreCase("Consignee"))
                    || (type.equals("Cosigner") && a.optString("AccountType").equalsIgnoreCase("Consignor"))
                    || (type.equals("") && a.optString("Party").equals("1"));
            if (in)
                out.put(new JSONObject().put("AccountId", a.optString("AccountId")).put("AccountName", a.optString("AccountName"))
                        .put("Address", a.optString("Address")).put("Mobile", a.optString("Mobile"))
                        .put("city", cityName(c, a.optString("CityId"))).put("GSTNO", a.optString("GSTNO"))
                        .put("AccountType", a.optString("AccountType")));
        }
        return out;
    }

    /** Stores the order with its lines and answers "#saved#T_id"; the number counts per branch, year and voucher type. */
    static String saveOrder(StubServer.Company c, Map<String, String> p) throws JSONException {
        JSONObject order = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet())
            order.put(e.getKey(), e.getValue());
        String tId = "" + nextTid(c);
        int no = 1;
        JSONArray orders = c.table("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.optString("BID").equals(p.get("BID")) && o.optString("Fyrid").equals(p.get("Fyrid"))
                    && o.optString("Vch_id").equals(p.get("Vch_id")))
                no = Math.max(no, num(o.optString("Vch_no")) + 1);
        }
        order.put("T_id", tId).put("Vch_no", "" + no);
        JSONArray items = new JSONArray();
        String[] ids = ("" + p.get("ProductId")).split("#", -1);
        String[] cols = {"Quantity", "Rate", "Discrate", "Amount", "Qty2"};
        for (int i = 0; i < ids.length && !ids[i].equals(""); i++) {
            JSONObject item = new JSONObject().put("ProductId", ids[i])
                    .put("ProductName", find(c.table("product"), "ProductId", ids[i]).optString("ProductName"));
            for (String col : cols) {
                String[] v = ("" + p.get(col)).split("#", -1);
                item.put(col, i < v.length ? v[i] : "");
            }
            items.put(item);
        }
        order.put("Items", items);
        orders.put(order);
        return "#saved#" + tId;
    }

    static JSONArray vchNo(StubServer.Company c, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray orders = c.table("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.optString("T_id").equals(p.get("T_id")) && o.optString("Vch_id").equals(p.get("Vch_id")))
                out.put(new JSONObject().put("VchNo", o.optString("Vch_no")));
        }
        return out;
    }

    /** "0" when no other account (Type "account") or city (Type "city") has the name, ignoring case; else "1". */
    static String uniqName(StubServer.Company c, Map<String, String> p) throws JSONException {
        boolean city = "city".equals(p.get("Type"));
        JSONArray rows = c.table(city ? "city" : "accounts");
        String name = ("" + p.get("ItemName")).trim();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if (r.optString(city ? "city" : "AccountName").trim().equalsIgnoreCase(name)
                    && !r.optString(city ? "cityid" : "AccountId").equals(p.get("Id")))
                return "1";
        }
        return "0";
    }

    /** A new account (AccountId "") gets the next id; a known AccountId is updated. */
    static String saveAccount(StubServer.Company c, Map<String, String> p) throws JSONException {
        JSONArray accounts = c.table("accounts");
        String id = "" + p.get("AccountId");
        JSONObject a = id.equals("") ? null : find(accounts, "AccountId", id);
        if (a == null || a.length() == 0) {
            a = new JSONObject();
            id = "" + (max(accounts, "AccountId") + 1);
            accounts.put(a);
        }
        for (Map.Entry<String, String> e : p.entrySet())
            a.put(e.getKey(), e.getValue());
        a.put("AccountId", id);
        return "#saved#" + id;
    }

    static String saveCity(StubServer.Company c, Map<String, String> p) throws JSONException {
        JSONArray cities = c.table("city");
        String id = "" + p.get("cityid");
        JSONObject r = id.equals("") ? null : find(cities, "cityid", id);
        if (r == null || r.length() == 0) {
            r = new JSONObject();
            id = "" + (max(cities, "cityid") + 1);
            cities.put(r);
        }
        String stateId = "" + p.get("stateid");
        r.put("cityid", id).put("city", "" + p.get("city")).put("stateid", stateId)
                .put("state_name", find(c.table("state"), "stateid", stateId).optString("state_name"));
        return "Success";
    }

    /** storeGetAccounts: MainId "0" every account, else the accounts of groups with that MainId ("1" bank, "4" cash). */
    static JSONArray accounts(StubServer.Company c, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray accounts = c.table("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if ("0".equals(p.get("MainId")) || a.optString("MainId").equals(p.get("MainId")))
                out.put(accountRow(c, a, p));
        }
        return out;
    }

    /**
     * Party accounts with a balance on one side: IsPayable "true" (what Payable sends) the credit
     * balances, "false" (what Receivable sends) the debit balances.
     */
    static JSONArray outstanding(StubServer.Company c, Map<String, String> p) throws JSONException {
        boolean debit = !"true".equals(p.get("IsPayable"));
        JSONArray out = new JSONArray();
        JSONArray accounts = c.table("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (!a.optString("Party").equals("1"))
                continue;
            int sign = closing(c, a.optString("AccountId"), p).signum();
            if (debit ? sign > 0 : sign < 0)
                out.put(accountRow(c, a, p));
        }
        return out;
    }

    /** {"Opening":{AcClBl, AcClCrDb}, "Rows":[the account's postings by date]}, as Zooming reads it. */
    static JSONObject ledgerView(StubServer.Company c, Map<String, String> p) throws JSONException {
        String id = p.get("AccountId");
        JSONObject a = find(c.table("accounts"), "AccountId", id);
        JSONArray rows = new JSONArray();
        List<JSONObject> entries = postings(c, p);
        entries.sort((x, y) -> (x.optString("Vch_date") + String.format("%9s", x.optString("T_id")))
                .compareTo(y.optString("Vch_date") + String.format("%9s", y.optString("T_id"))));
        for (JSONObject e : entries) {
            boolean dr = e.getString("Dr").equals(id);
            if (!dr && !e.getString("Cr").equals(id))
                continue;
            BigDecimal amount = amount(e.getString("Amount"));
            rows.put(new JSONObject().put("OppAccountName", find(c.table("accounts"), "AccountId", e.getString(dr ? "Cr" : "Dr")).optString("AccountName"))
                    .put("Dbamt", money(dr ? amount : BigDecimal.ZERO)).put("Cramt", money(dr ? BigDecimal.ZERO : amount))
                    .put("Vch_date", e.getString("Vch_date")).put("Docno", e.getString("Docno")).put("BVch_no", e.getString("Vch_no"))
                    .put("Voucher", e.getString("Voucher")).put("Vch_id", e.getString("Vch_id")).put("T_id", e.getString("T_id")));
        }
        return new JSONObject().put("Opening", balance(opening(a, p))).put("Rows", rows);
    }

    /** The flat row ACLedger, Receivable and Payable read. */
    static JSONObject accountRow(StubServer.Company c, JSONObject a, Map<String, String> p) throws JSONException {
        return balance(closing(c, a.optString("AccountId"), p)).put("AccountId", a.optString("AccountId"))
                .put("AccountName", a.optString("AccountName")).put("city", cityName(c, a.optString("CityId")))
                .put("MistryMobile", a.optString("Mobile"));
    }

    /** The signed balance (debit positive) as {AcClBl: unsigned, two decimals; AcClCrDb: "Db"/"Cr"}. */
    static JSONObject balance(BigDecimal signed) throws JSONException {
        return new JSONObject().put("AcClBl", money(signed.abs())).put("AcClCrDb", signed.signum() < 0 ? "Cr" : "Db");
    }

    /** Opening balance plus the postings of the branch and year asked for. */
    static BigDecimal closing(StubServer.Company c, String accountId, Map<String, String> p) throws JSONException {
        BigDecimal total = opening(find(c.table("accounts"), "AccountId", accountId), p);
        for (JSONObject e : postings(c, p)) {
            if (e.getString("Dr").equals(accountId))
                total = total.add(amount(e.getString("Amount")));
            if (e.getString("Cr").equals(accountId))
                total = total.subtract(amount(e.getString("Amount")));
        }
        return total;
    }

    /** The account's signed opening balance, counted in the branch it belongs to (all branches: always). */
    static BigDecimal opening(JSONObject a, Map<String, String> p) {
        if (a.length() == 0 || !inBranch(a, p))
            return BigDecimal.ZERO;
        BigDecimal op = amount(a.optString("OpBalance"));
        return a.optString("dbCr").equalsIgnoreCase("Cr") ? op.negate() : op;
    }

    /** The stored vouchers and orders of the branch and year asked for, each as {Dr, Cr, Amount, Vch_date, Docno, Vch_no, Voucher, Vch_id, T_id}. */
    static List<JSONObject> postings(StubServer.Company c, Map<String, String> p) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ledger = c.table("ledger");
        for (int i = 0; i < ledger.length(); i++) {
            JSONObject v = ledger.getJSONObject(i);
            if (inBranch(v, p) && inYear(v, p))
                add(out, v.optString("DrAccountId"), v.optString("CrAccountId"), v.optString("Amount"), v, v.optString("Voucher"));
        }
        String sales = "";
        JSONArray accounts = c.table("accounts");
        for (int i = 0; i < accounts.length() && sales.equals(""); i++)
            if (accounts.getJSONObject(i).optString("Sale").equals("1"))
                sales = accounts.getJSONObject(i).optString("AccountId");
        JSONArray orders = c.table("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (inBranch(o, p) && inYear(o, p))
                add(out, o.optString("AccountId"), sales, o.optString("TotalAmount"),
                        new JSONObject(o.toString()).put("Docno", o.optString("Lr_no")), "Sales Order");
        }
        return out;
    }

    static void add(List<JSONObject> out, String dr, String cr, String amount, JSONObject v, String voucher) throws JSONException {
        String date = v.optString("Vch_date");
        if (date.equals("")) {
            Calendar now = Calendar.getInstance();
            date = (now.get(Calendar.MONTH) >= Calendar.APRIL ? now.get(Calendar.YEAR) : now.get(Calendar.YEAR) - 1) + "-04-01";
        }
        out.add(new JSONObject().put("Dr", dr).put("Cr", cr).put("Amount", amount).put("Vch_date", date)
                .put("Docno", v.optString("Docno")).put("Vch_no", v.optString("Vch_no")).put("Voucher", voucher)
                .put("Vch_id", v.optString("Vch_id")).put("T_id", v.optString("T_id")));
    }

    /** BID "0", "" or MergeBranch "true" ask for all branches. */
    static boolean inBranch(JSONObject row, Map<String, String> p) {
        String bid = p.get("BID");
        return bid == null || bid.equals("") || bid.equals("0") || "true".equals(p.get("MergeBranch"))
                || row.optString("BID").equals(bid);
    }

    static boolean inYear(JSONObject row, Map<String, String> p) {
        String fyrid = p.get("Fyrid");
        return fyrid == null || fyrid.equals("") || row.optString("Fyrid").equals("") || row.optString("Fyrid").equals(fyrid);
    }

    /** T_ids are shared by orders and vouchers. */
    static int nextTid(StubServer.Company c) throws JSONException {
        return Math.max(max(c.table("orders"), "T_id"), max(c.table("ledger"), "T_id")) + 1;
    }

    static int max(JSONArray rows, String key) throws JSONException {
        int m = 0;
        for (int i = 0; i < rows.length(); i++)
            m = Math.max(m, num(rows.getJSONObject(i).optString(key)));
        return m;
    }

    /** The whole number s holds, 0 when it holds none. */
    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The first row whose key equals value, or an empty object. */
    static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).optString(key).equals(value))
                return rows.getJSONObject(i);
        return new JSONObject();
    }

    static String cityName(StubServer.Company c, String cityId) throws JSONException {
        return cityId.equals("") ? "" : find(c.table("city"), "cityid", cityId).optString("city");
    }

    static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
