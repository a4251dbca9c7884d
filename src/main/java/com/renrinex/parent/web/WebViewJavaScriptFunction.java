/*
 * Callback type for the web view's JavaScript bridge object.
 */
package com.renrinex.parent.web;

public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
