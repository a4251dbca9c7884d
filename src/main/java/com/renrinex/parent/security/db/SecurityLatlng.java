/*
 * Maps a row of the local SecurityLatlng table through xUtils column annotations. It holds one
 * position sample, with an optional video path, tied to a patrol record id and a day string. It
 * has no logic beyond plain getters and setters, so every value comes from the code that builds or
 * loads it.
 */
package com.renrinex.parent.security.db;

import com.amap.api.maps2d.model.LatLng;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 表名：SecurityLatlng
 * 字段：
 * Security_Id      巡检记录id
 * Security_Date    当天日期
 * Security_LatLng  经纬度
 * Security_Video   视频地址
 * Security_Type    类型，默认0
 */
@Table(name = "SecurityLatlng")
public class SecurityLatlng {
    /**
     * Holds the same patrol record id string that the list rows use, so samples can be grouped per
     * record.
     */
    @Column(name = "Security_Id")
    private String Security_Id;

    @Column(name = "Security_Date")
    private String Security_Date;

    @Column(name = "Security_LatLng")
    private LatLng Security_LatLng;

    @Column(name = "Security_Video")
    private String Security_Video;

    /**
     * A new instance starts at type 0 until setSecurity_Type changes it.
     */
    @Column(name = "Security_Type")
    private int Security_Type = 0;

    /**
     * The public no-argument constructor lets the reflection-based table mapping create an
     * instance before it fills the columns.
     */
    public SecurityLatlng() {

    }

    public String getSecurity_Id() {
        return Security_Id;
    }

    public void setSecurity_Id(String security_Id) {
        Security_Id = security_Id;
    }

    public String getSecurity_Date() {
        return Security_Date;
    }

    public void setSecurity_Date(String security_Date) {
        Security_Date = security_Date;
    }

    public LatLng getSecurity_LatLng() {
        return Security_LatLng;
    }

    public void setSecurity_LatLng(LatLng security_LatLng) {
        Security_LatLng = security_LatLng;
    }

    public String getSecurity_Video() {
        return Security_Video;
    }

    public void setSecurity_Video(String security_Video) {
        Security_Video = security_Video;
    }

    public int getSecurity_Type() {
        return Security_Type;
    }

    public void setSecurity_Type(int security_Type) {
        Security_Type = security_Type;
    }
}
