/*
 * A WebView from the X5 SDK that turns JavaScript on in its settings as soon as it is constructed
 * from layout attributes.
 */
package com.renrinex.parent.web;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 腾讯X5内核WebView，默认开启JavaScript
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
