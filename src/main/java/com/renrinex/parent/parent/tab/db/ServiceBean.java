/*
 * Plain data holder for one service entry made of four strings: background, icon, title and
 * content, each with a getter and setter.
 */
package com.renrinex.parent.parent.tab.db;

import org.xutils.db.annotation.Column;

public class ServiceBean {
    @Column(name = "ServiceBackground")
    private String ServiceBackground;
    @Column(name = "ServiceIcon")
    private String ServiceIcon;
    @Column(name = "ServiceTitle")
    private String ServiceTitle;
    @Column(name = "ServiceContent")
    private String ServiceContent;

    public String getServiceBackground() {
        return ServiceBackground;
    }

    public void setServiceBackground(String serviceBackground) {
        ServiceBackground = serviceBackground;
    }

    public String getServiceIcon() {
        return ServiceIcon;
    }

    public void setServiceIcon(String serviceIcon) {
        ServiceIcon = serviceIcon;
    }

    public String getServiceTitle() {
        return ServiceTitle;
    }

    public void setServiceTitle(String serviceTitle) {
        ServiceTitle = serviceTitle;
    }

    public String getServiceContent() {
        return ServiceContent;
    }

    public void setServiceContent(String serviceContent) {
        ServiceContent = serviceContent;
    }
}
