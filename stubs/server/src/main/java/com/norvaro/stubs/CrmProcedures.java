package com.norvaro.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The company server stand-in's procedures for CRM: activities, tours, tasks, calendar, contacts
 * and leads, expenses, check-in and GPS. Saved rows keep the app's own column names plus the id
 * given here; lists join ids to the names of the seed lookups.
 */
class CrmProcedures {

    /** The reply to proc, or null when proc is not one of these. */
    static String run(StubServer s, StubServer.Company c, String proc, Map<String, String> p) throws Exception {
        switch (proc) {
            case "storeSaveScheduleActivity":
                return save(c, "schedule", "ActivityId", p);
            case "storeGetCalenderViewForActivity":
                return calendar(c, p).toString();
            case "storeUpdateActivity":
                return updateActivity(c, p);
            case "storeSaveContactMaster":
                return save(c, "contacts", "ContactId", p);
            case "storeSaveCRMExp":
                return save(c, "expenses", "Id", p);
            case "storeGetExpanceForCRM":
                return expenses(c, p).toString();
            case "storeSaveUserCheckInOut":
                return save(c, "checkins", "Id", p);
            case "storeContinueUpdateGPS":
                return save(c, "gps", "Id", p);
            default:
                return null;
        }
    }

    /** Stores the sent columns as a new row under a new id (the app sends "0" or no id); a contact is also its account, made now. */
    static String save(StubServer.Company c, String table, String idKey, Map<String, String> p) throws JSONException {
        JSONObject row = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet())
            row.put(e.getKey(), e.getValue());
        String id = "" + c.nextId++;
        row.put(idKey, id);
        if (table.equals("contacts"))
            row.put("AccountId", id).put("CreatedTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        c.table(table).put(row);
        return "Saved Successfully";
    }

    /** Whether a row is the user's (its UID or AssignUID) and its day lies from from to to. */
    static boolean userDay(JSONObject r, String uid, String day, String from, String to) {
        return (uid.equals(r.optString("UID")) || uid.equals(r.optString("AssignUID"))) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
    }

    /** The user's activities, tours and tasks from StartDate to EndDate (sent unpadded, e.g. 2024-3-01), with names for their ids. */
    static JSONArray calendar(StubServer.Company c, Map<String, String> p) throws JSONException {
        String from = ymd(p.get("StartDate")), to = ymd(p.get("EndDate")), uid = "" + p.get("UID");
        JSONArray out = new JSONArray();
        JSONArray rows = c.table("schedule");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            String day = ymd(r.optString("Vch_Date"));
            if (!userDay(r, uid, day, from, to))
                continue;
            JSONObject o = new JSONObject(r.toString());
            o.put("Vch_Date", day + "T00:00:00")
                    .put("FullName", name(c, "contacts", "ContactId", r.optString("ContactId"), "FullName"))
                    .put("AreaName", name(c, "areamaster", "AreaId", r.optString("AreaId"), "AreaWithCity"))
                    .put("Purpose", name(c, "purpose", "PurposeId", r.optString("PurposeId"), "PurposeName"))
                    .put("StatusName", name(c, "status", "StatusId", r.optString("StatusId"), "StatusName"));
            out.put(o);
        }
        return out;
    }

    /** A visit status: the status, its note, photo and the visit's location go on the activity. */
    static String updateActivity(StubServer.Company c, Map<String, String> p) throws JSONException {
        JSONObject r = find(c.table("schedule"), "ActivityId", p.get("ActivityId"));
        if (r == null)
            return "Not found: no such activity";
        for (String k : new String[]{"StatusId", "StatusNote", "ImagePath", "Latitude", "Longitude", "Accuracy", "AreaName", "GPSDate", "BatteryPer"})
            if (p.containsKey(k))
                r.put(k, p.get(k));
        return "Saved Successfully";
    }

    /** The saved contacts as Leads, Contact_List and Home read them (storeMyQuery QueryName crmcontactmaster). */
    static JSONArray contacts(StubServer.Company c) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray rows = c.table("contacts");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            String area = name(c, "areamaster", "AreaId", r.optString("AreaId"), "AreaName");
            out.put(new JSONObject().put("AccountId", r.optString("AccountId")).put("ContactId", r.optString("ContactId"))
                    .put("FullName", r.optString("FullName")).put("AccountName", r.optString("FullName"))
                    .put("NickName", r.optString("NickName")).put("MobilePhone", r.optString("MobilePhone"))
                    .put("EmailAddress", r.optString("EmailAddress"))
                    .put("LeadSource", name(c, "leadsource", "LeadSourceId", r.optString("LeadSourceId"), "LeadSourceName"))
                    .put("LeadStatus", name(c, "leadstatus", "LeadStatusId", r.optString("LeadStatusId"), "LeadStatus"))
                    .put("city", name(c, "city", "cityid", r.optString("Homecityid"), "city"))
                    .put("AreaName", area.equals("") ? r.optString("AreaName") : area)
                    .put("Latitude", r.optString("Latitude")).put("Longitude", r.optString("Longitude"))
                    .put("CreatedTime", r.optString("CreatedTime")).put("ImagePath", r.optString("ImagePath")));
        }
        return out;
    }

    /** The user's expenses from StartDate to EndDate, with the expense type and user names. */
    static JSONArray expenses(StubServer.Company c, Map<String, String> p) throws JSONException {
        String from = ymd(p.get("StartDate")), to = ymd(p.get("EndDate")), uid = "" + p.get("UID");
        JSONArray out = new JSONArray();
        JSONArray rows = c.table("expenses");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            String day = ymd(r.optString("ExpDate"));
            if (!userDay(r, uid, day, from, to))
                continue;
            out.put(new JSONObject().put("Id", r.optString("Id")).put("ExpDate", day + "T00:00:00")
                    .put("ExpTypeName", name(c, "expanseaccount", "AccountId", r.optString("AccountId"), "AccountName"))
                    .put("CashAccountName", "").put("TotalExp", r.optString("TotalExp"))
                    .put("AssignUser", name(c, "users", "UID", r.optString("AssignUID"), "FirstName"))
                    .put("Narration", r.optString("Narration")).put("ImagePath", r.optString("ImagePath")));
        }
        return out;
    }

    static JSONObject find(JSONArray table, String key, String value) throws JSONException {
        for (int i = 0; i < table.length(); i++)
            if (table.getJSONObject(i).optString(key).equals(value))
                return table.getJSONObject(i);
        return null;
    }

    /** The nameKey of the row of table whose idKey is id; "" when there is none. */
    static String name(StubServer.Company c, String table, String idKey, String id, String nameKey) throws JSONException {
        JSONObject r = id.equals("") ? null : find(c.table(table), idKey, id);
        return r == null ? "" : r.optString(nameKey);
    }

    /** A date "y-M-d..." (unpadded, or with a time) as yyyy-MM-dd; "" when it is no date. */
    static String ymd(String date) {
        String[] d = ("" + date).split("[T ]")[0].split("-");
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        } catch (RuntimeException e) {
            return "";
        }
    }
}
