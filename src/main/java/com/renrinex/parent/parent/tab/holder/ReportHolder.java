/*
 * Holds one report entry's settings: two integer type codes, a title, an icon number, a title
 * remark and an optional JSON object payload, each with a plain getter and setter.
 */
package com.renrinex.parent.parent.tab.holder;

import org.json.JSONObject;

public class ReportHolder {
    /**
     * Both type codes start at -1 until their setters run, so a reader can tell "never set" from
     * any code of zero or more.
     */
    private int ReportType = -1;
    private int ReportTypeClick = -1;
    /**
     * Title and remark start empty, not null, so their getters return non-null text unless a
     * setter is passed null.
     */
    private String ReportTitle = "";
    /**
     * Starts at -1 like the type codes; JsonData alone starts null.
     */
    private int ReportIcon = -1;
    private String ReportTitleRemark = "";
    private JSONObject JsonData;

    public int getReportType() {
        return ReportType;
    }

    public void setReportType(int reportType) {
        this.ReportType = reportType;
    }

    public int getReportTypeClick() {
        return ReportTypeClick;
    }

    public void setReportTypeClick(int reportTypeClick) {
        this.ReportTypeClick = reportTypeClick;
    }

    public String getReportTitle() {
        return ReportTitle;
    }

    public void setReportTitle(String ReportTitle) {
        this.ReportTitle = ReportTitle;
    }

    public int getReportIcon() {
        return ReportIcon;
    }

    public void setReportIcon(int reportIcon) {
        this.ReportIcon = reportIcon;
    }

    public String getReportTitleRemark() {
        return ReportTitleRemark;
    }

    public void setReportTitleRemark(String reportTitleRemark) {
        this.ReportTitleRemark = reportTitleRemark;
    }

    public JSONObject getJsonData() {
        return JsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        JsonData = jsonData;
    }
}
