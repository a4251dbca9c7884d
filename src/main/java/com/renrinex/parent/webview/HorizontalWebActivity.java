package com.renrinex.parent.webview;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.renrinex.parent.web.WebActivity;

/**
 * The web page screen held in landscape; it reads the same "Url" extra.
 */
public class HorizontalWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }
}
