package com.norvaro.stubs;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The company server stand-in's procedures for reports and printing: the report columns (seed
 * table reportcolumns by the menu item's FormatId), the report rows computed from the saved orders
 * and expenses, and storePrintData, which makes a PDF of a saved voucher with PDFBox.
 */
class ReportProcedures {

    /** The reply to proc, or null when proc is not one of these. */
    static String run(StubServer s, StubServer.Company c, String proc, Map<String, String> p) throws Exception {
        switch (proc) {
            case "sqlspA_GetReportColumn":
                return columns(c, p.get("FormatId")).toString();
            case "sqlspA_SalesOrderReport":
                return orderReport(c, p).toString();
            case "sqlspA_ExpenseReport":
                return expenseReport(c, p).toString();
            case "storePrintData":
                return printData(c, new JSONObject(p.get("")));
            default:
                return null;
        }
    }

    /** The report format's columns in SeqNo order. */
    static JSONArray columns(StubServer.Company c, String formatId) throws JSONException {
        List<JSONObject> cols = new ArrayList<>();
        JSONArray all = c.table("reportcolumns");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optString("FormatId").equals(formatId))
                cols.add(all.getJSONObject(i));
        cols.sort((a, b) -> Integer.compare(a.optInt("SeqNo"), b.optInt("SeqNo")));
        return new JSONArray(cols);
    }

    /** True when the stored row is of the branch asked for and dated (dateKey) within StartDate..EndDate. */
    static boolean inReport(JSONObject r, String dateKey, Map<String, String> p) {
        String day = Procedures.day(r.optString(dateKey));
        String bid = p.get("BID");
        return (bid == null || bid.equals("") || r.optString("BID", bid).equals(bid))
                && day.compareTo("" + p.get("StartDate")) >= 0 && day.compareTo("" + p.get("EndDate")) <= 0;
    }

    /** The saved orders of the range (of the menu's Vch_id when given), oldest first, with their party's name. */
    static JSONArray orderReport(StubServer.Company c, Map<String, String> p) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray orders = c.table("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (!inReport(o, "Vch_date", p) || (p.containsKey("Vch_id") && !o.optString("Vch_id").equals(p.get("Vch_id"))))
                continue;
            out.add(new JSONObject().put("Vch_id", o.optString("Vch_id")).put("T_id", o.optString("T_id"))
                    .put("Ref", o.optString("T_id")).put("Vch_no", vchNo(o)).put("Vch_date", o.optString("Vch_date"))
                    .put("AccountName", name(c, "party", "AccountId", o.optString("AccountId"), "AccountName"))
                    .put("TotalQty", o.optString("TotalQty")).put("TotalAmount", o.optString("TotalAmount"))
                    .put("Narration", o.optString("Narration")));
        }
        out.sort((a, b) -> a.optString("Vch_date").compareTo(b.optString("Vch_date")));
        return new JSONArray(out);
    }

    /** The saved expenses of the range, oldest first; an expense is no voucher, so it opens no print. */
    static JSONArray expenseReport(StubServer.Company c, Map<String, String> p) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray expenses = c.table("expenses");
        for (int i = 0; i < expenses.length(); i++) {
            JSONObject e = expenses.getJSONObject(i);
            if (!inReport(e, "ExpDate", p))
                continue;
            out.add(new JSONObject().put("Vch_id", "0").put("T_id", "0").put("Ref", "")
                    .put("ExpDate", e.optString("ExpDate"))
                    .put("AccountName", name(c, "expanseaccount", "AccountId", e.optString("AccountId"), "AccountName"))
                    .put("FirstName", name(c, "users", "UID", e.optString("UID"), "FirstName"))
                    .put("Narration", e.optString("Narration")).put("TotalExp", e.optString("TotalExp")));
        }
        out.sort((a, b) -> a.optString("ExpDate").compareTo(b.optString("ExpDate")));
        return new JSONArray(out);
    }

    /** The voucher number the order got when saved (Vch_no, or VchNo), else its T_id. */
    static String vchNo(JSONObject o) {
        String no = o.optString("Vch_no");
        if (no.equals("") || no.equals("0"))
            no = o.optString("VchNo");
        return no.equals("") || no.equals("0") ? o.optString("T_id") : no;
    }

    /** nameKey of the row whose idKey is id: looked for in table first, then in any stored table; "" if none. */
    static String name(StubServer.Company c, String table, String idKey, String id, String nameKey) throws JSONException {
        if (id.equals(""))
            return "";
        List<JSONArray> tables = new ArrayList<>();
        tables.add(c.table(table));
        tables.addAll(c.tables.values());
        for (JSONArray t : tables)
            for (int i = 0; i < t.length(); i++) {
                JSONObject r = t.optJSONObject(i);
                if (r != null && r.optString(idKey).equals(id) && !r.optString(nameKey).equals(""))
                    return r.optString(nameKey);
            }
        return "";
    }

    /** A [{"ColumnName":..,"ColumnData":..}] list of the export request as a map. */
    static Map<String, String> pairs(JSONArray a) throws JSONException {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; a != null && i < a.length(); i++)
            m.put(a.getJSONObject(i).optString("ColumnName"), a.getJSONObject(i).optString("ColumnData"));
        return m;
    }

    /**
     * FileExport: the voucher that PageName and Ref name, as a PDF in DocumentBytes (base64, no
     * line breaks). Report "SalesOrderQty" leaves out rates and amounts; any other or none prints
     * them. A voucher not stored gets a Message and no document.
     */
    static String printData(StubServer.Company c, JSONObject req) throws Exception {
        Map<String, String> q = pairs(req.optJSONArray("rptSqlQueryPara"));
        Map<String, String> setup = pairs(req.optJSONArray("rptReportSetupPara"));
        Map<String, String> op = pairs(req.optJSONArray("rptOperationPara"));
        JSONObject order = null;
        if ("salesorder".equalsIgnoreCase(q.get("PageName"))) {
            JSONArray orders = c.table("orders");
            for (int i = 0; i < orders.length(); i++)
                if (orders.getJSONObject(i).optString("T_id").equals(q.get("Ref")))
                    order = orders.getJSONObject(i);
        }
        if (order == null)
            return new JSONObject().put("Message", "No voucher " + q.get("PageName") + " " + q.get("Ref")).toString();
        boolean amounts = !"SalesOrderQty".equals(req.optString("Report"));
        byte[] pdf = orderPdf(c, order, setup, amounts, "A5".equals(op.get("PageSize")) ? PDRectangle.A5 : PDRectangle.A4);
        return new JSONObject().put("DocumentBytes", Base64.getEncoder().encodeToString(pdf)).toString();
    }

    /** One printed line: cells at x positions (a negative x right-aligns the cell at -x). */
    static class Line {
        final String[] cells;
        final float[] xs;
        final boolean bold;

        Line(boolean bold, float[] xs, String... cells) {
            this.bold = bold;
            this.xs = xs;
            this.cells = cells;
        }
    }

    static byte[] orderPdf(StubServer.Company c, JSONObject o, Map<String, String> setup, boolean amounts, PDRectangle size) throws Exception {
        float w = size.getWidth(), left = 40, right = w - 40;
        boolean center = "center".equalsIgnoreCase(setup.get("TextAlign"));
        float[] head = {center ? -1 : left};
        List<Line> lines = new ArrayList<>();
        lines.add(new Line(true, head, "" + setup.get("CompanyName")));
        for (int i = 1; i <= 6; i++)
            if (!"".equals(setup.getOrDefault("Line" + i, "")) && !"null".equals(setup.get("Line" + i)))
                lines.add(new Line(false, head, setup.get("Line" + i)));
        lines.add(new Line(true, new float[]{left}, ""));
        lines.add(new Line(true, new float[]{left}, "Sales Order"));
        lines.add(new Line(false, new float[]{left, -right}, "Order No: " + vchNo(o), "Date: " + dmy(o.optString("Vch_date"))));
        lines.add(new Line(false, new float[]{left}, "Party: " + name(c, "party", "AccountId", o.optString("AccountId"), "AccountName")));
        if (!o.optString("Lr_no").equals(""))
            lines.add(new Line(false, new float[]{left}, "LR No: " + o.optString("Lr_no") + "  LR Date: " + dmy(o.optString("Lr_date"))));
        if (!o.optString("TransporterId").equals(""))
            lines.add(new Line(false, new float[]{left}, "Transporter: "
                    + name(c, "transportmaster", "TransportId", o.optString("TransporterId"), "TransportName")));
        lines.add(new Line(false, new float[]{left}, ""));
        float[] cols = amounts ? new float[]{left, -(right - 170), -(right - 85), -right} : new float[]{left, -right};
        lines.add(amounts ? new Line(true, cols, "Product", "Qty", "Rate", "Amount") : new Line(true, cols, "Product", "Qty"));
        JSONArray items = items(o);
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            String product = name(c, "product", "ProductId", it.optString("ProductId"), "ProductName");
            lines.add(amounts ? new Line(false, cols, product, it.optString("Quantity"), money(it.optString("Rate")), money(it.optString("Amount")))
                    : new Line(false, cols, product, it.optString("Quantity")));
        }
        lines.add(amounts ? new Line(true, cols, "Total", o.optString("TotalQty"), "", money(o.optString("TotalAmount")))
                : new Line(true, cols, "Total", o.optString("TotalQty")));
        if (!o.optString("Narration").equals(""))
            lines.add(new Line(false, new float[]{left}, "Narration: " + o.optString("Narration")));
        return pdf(lines, size);
    }

    /** The order's item rows: its nested list, whatever the save named it. */
    static JSONArray items(JSONObject o) {
        for (java.util.Iterator<String> k = o.keys(); k.hasNext(); ) {
            JSONArray a = o.optJSONArray(k.next());
            if (a != null)
                return a;
        }
        return new JSONArray();
    }

    /** The lines on pages of that size, 14 points apart, a new page when one is full. */
    static byte[] pdf(List<Line> lines, PDRectangle size) throws Exception {
        PDType1Font plain = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        try (PDDocument doc = new PDDocument()) {
            PDPageContentStream cs = null;
            float y = 0;
            for (Line line : lines) {
                if (cs == null || y < 40) {
                    if (cs != null)
                        cs.close();
                    PDPage page = new PDPage(size);
                    doc.addPage(page);
                    cs = new PDPageContentStream(doc, page);
                    y = size.getHeight() - 50;
                }
                PDType1Font font = line.bold ? bold : plain;
                for (int i = 0; i < line.cells.length; i++) {
                    // The standard fonts have Latin-1 glyphs only.
                    String text = line.cells[i].replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?");
                    float x = line.xs[i];
                    float tw = font.getStringWidth(text) / 1000 * 10;
                    if (x == -1)
                        x = (size.getWidth() - tw) / 2;
                    else if (x < 0)
                        x = -x - tw;
                    cs.beginText();
                    cs.setFont(font, 10);
                    cs.newLineAtOffset(x, y);
                    cs.showText(text);
                    cs.endText();
                }
                y -= 14;
            }
            if (cs != null)
                cs.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    static String money(String v) {
        try {
            return String.format(java.util.Locale.US, "%.2f", Double.parseDouble(v));
        } catch (NumberFormatException e) {
            return v;
        }
    }

    /** yyyy-MM-dd... as dd-MM-yyyy. */
    static String dmy(String ymd) {
        String d = Procedures.day(ymd);
        return d.length() == 10 ? d.substring(8) + "-" + d.substring(5, 7) + "-" + d.substring(0, 4) : d;
    }
}
