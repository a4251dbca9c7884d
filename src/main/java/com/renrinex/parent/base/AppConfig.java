/*
 * Holds the WeChat app credentials as static constants.
 */
package com.renrinex.parent.base;

public class AppConfig {
    //微信appid
    public static final String WX_APPID = "YOUR_WX_APPID";
    public static final  String WX_APPSECRET ="" ;
}
