package com.norvaro.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The company server stand-in's stored procedures: each answers from the company's stored rows in
 * the shape the app's callers parse (JSON arrays of flat rows; saves answer text with "saved",
 * ES commands "success").
 */
class Procedures {

    static String run(StubServer s, StubServer.Company c, String proc, Map<String, String> p) throws Exception {
        switch (proc) {
            case "checkonline":
                return "[{\"LoginReq\":true}]";
            case "sqlspA_PageOperation":
                return rows(c.table("pageoperation"), "RID", p.get("RID")).toString();
            case "sqlspA_ReportSetup":
            case "sqlspA_GetReportSetup":
                return new JSONArray().put(c.first("reportsetup")).toString();
            case "sqlspA_SaveReportSetup":
                return saveReportSetup(c, p);
            case "sqlspA_BranchSetup":
                return c.table("branchsetup").toString();
            case "sqlspA_setup":
                return c.table("setup").toString();
            case "sqlspA_VouSetup":
                return rows(c.table("vousetup"), "BID", p.get("BID")).toString();
            case "sqlspA_LoadTaxGroupMaster":
                return c.table("taxgroup").toString();
            case "sqlspA_MyMenu":
                return c.table("menu").toString();
            case "sqlspA_PrintFormats":
                return c.table("printformats").toString();
            case "sqlspA_MyQuery":
            case "storeMyQuery":
                if ("party".equals(p.get("QueryName")))
                    return AccountProcedures.party(c, p).toString();
                return query(c, "" + p.get("QueryName")).toString();
            case "storeGetCounterForCRM":
                return counter(c, p);
            case "sqlspA_ChangePassword":
                return changePassword(c, p);
            default:
                String r = CrmProcedures.run(s, c, proc, p);
                if (r == null)
                    r = AccountProcedures.run(s, c, proc, p);
                if (r == null)
                    r = ReportProcedures.run(s, c, proc, p);
                return r == null ? "Unknown procedure " + proc : r;
        }
    }

    /** The rows whose key equals value; all rows when value is null. */
    static JSONArray rows(JSONArray table, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < table.length(); i++)
            if (value == null || table.getJSONObject(i).optString(key).equals(value))
                out.put(table.getJSONObject(i));
        return out;
    }

    /** The lookup lists sqlspA_MyQuery / storeMyQuery give by QueryName. */
    static JSONArray query(StubServer.Company c, String name) throws JSONException {
        if (name.equals("usermaster")) {
            JSONArray out = new JSONArray();
            JSONArray users = c.table("users");
            for (int i = 0; i < users.length(); i++)
                out.put(new JSONObject().put("UID", users.getJSONObject(i).getString("UID"))
                        .put("FirstName", users.getJSONObject(i).getString("FirstName")));
            return out;
        }
        if (name.equals("crmcontactmaster"))
            return CrmProcedures.contacts(c);
        return c.table(name);
    }

    /** The profile lines of the first-run and profile screens. */
    static String saveReportSetup(StubServer.Company c, Map<String, String> p) throws JSONException {
        JSONObject r = c.first("reportsetup");
        for (String k : new String[]{"ImagePath", "CompanyName", "Line1", "Line2", "Line3", "Line4", "GSTNO", "BankName", "BankBranch", "IFSCCode"})
            if (p.containsKey(k))
                r.put(k, p.get(k));
        return "Saved Successfully";
    }

    /**
     * UID "0" (the first-run screen, which saves the profile first) is the company's admin, the
     * first seed user; setting that password ends the first run.
     */
    static String changePassword(StubServer.Company c, Map<String, String> p) throws JSONException {
        String uid = p.get("UID");
        String password = p.get("NewPassword");
        if (password == null || password.equals(""))
            return "Failed: no password";
        JSONArray users = c.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("UID").equals(uid) || ("0".equals(uid) && i == 0)) {
                u.put("Password", password);
                if ("0".equals(uid))
                    c.first("reportsetup").put("Filter1", "");
                return "Success";
            }
        }
        return "Failed: no such user";
    }

    /** The user's tasks, tours and other activities saved for StartDate or later (all without StartDate); a row's date is its Vch_Date. */
    static String counter(StubServer.Company c, Map<String, String> p) throws JSONException {
        int tasks = 0, tours = 0, activities = 0;
        String from = p.containsKey("StartDate") ? p.get("StartDate") : "";
        JSONArray rows = c.table("schedule");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if (!r.optString("AssignUID").equals(p.get("UID")) || day(r.optString("Vch_Date", r.optString("StartDate"))).compareTo(from) < 0)
                continue;
            String type = r.optString("Type");
            if (type.equals("Task"))
                tasks++;
            else if (type.equals("Tour"))
                tours++;
            else
                activities++;
        }
        return new JSONArray().put(new JSONObject().put("TaskCount", "" + tasks).put("TourCount", "" + tours)
                .put("ActivityCount", "" + activities)).toString();
    }

    /** The yyyy-MM-dd part of a stored date. */
    static String day(String date) {
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }
}
