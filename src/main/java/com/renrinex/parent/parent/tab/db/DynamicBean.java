/*
 * Holds one dynamic entry as five String fields, each with a getter and setter. The xUtils @Column
 * annotations map each field to a column that has the same name.
 */
package com.renrinex.parent.parent.tab.db;

import org.xutils.db.annotation.Column;

public class DynamicBean {
    /**
     * Column names are given explicitly, so renaming a field does not change the stored column
     * name.
     */
    @Column(name = "DynamicLogo")
    private String DynamicLogo;


    @Column(name = "DynamicType")
    private String DynamicType;

    @Column(name = "DynamicTime")
    private String DynamicTime;

    @Column(name = "DynamicContent")
    private String DynamicContent;

    @Column(name = "DynamicRemarks")
    private String DynamicRemarks;

    public String getDynamicLogo() {
        return DynamicLogo;
    }

    public void setDynamicLogo(String dynamicLogo) {
        DynamicLogo = dynamicLogo;
    }

    public String getDynamicType() {
        return DynamicType;
    }

    public void setDynamicType(String dynamicType) {
        DynamicType = dynamicType;
    }

    public String getDynamicTime() {
        return DynamicTime;
    }

    public void setDynamicTime(String dynamicTime) {
        DynamicTime = dynamicTime;
    }

    public String getDynamicContent() {
        return DynamicContent;
    }

    public void setDynamicContent(String dynamicContent) {
        DynamicContent = dynamicContent;
    }

    public String getDynamicRemarks() {
        return DynamicRemarks;
    }

    public void setDynamicRemarks(String dynamicRemarks) {
        DynamicRemarks = dynamicRemarks;
    }
}
