/*
 * Base screen that checks the four permissions in needPermissions each time it resumes, until its
 * request is answered, and asks only for those not yet granted. If the answer contains any
 * refusal, a dialog appears whose positive button opens this app's page in the system settings,
 * while the other button only closes it. Once an answer arrives, isNeedCheck is false, so later
 * resumes of this instance ask nothing more. Subclasses can replace needPermissions before
 * onResume runs.
 */
package com.renrinex.parent.security;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import java.util.ArrayList;

/**
 * Base of the screens that locate the user: asks once for the location and storage permissions
 * when the screen is first shown, and offers the app settings if any is refused.
 */
public class CheckPermissionsActivity extends BaseActivity {

    /**
     * onRequestPermissionsResult matches on this code, so answers to other requests leave
     * isNeedCheck unchanged.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Cleared after the first answer, so a refusal is not asked again on every resume.
     */
    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    private void checkPermissions(String... permissions) {
        ArrayList<String> needRequestList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestList.add(perm);
            }
        }
        // When everything is already granted, no request is made and no answer comes back.
        // isNeedCheck then stays true, and each resume repeats the check without asking anything.
        if (needRequestList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestList.toArray(new String[needRequestList.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // One refusal is enough to show the dialog. The break keeps it from appearing once for
            // each refusal.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showMissingPermissionDialog();
                    break;
                }
            }
            // The flag is cleared whatever the answers were, including when all were granted or
            // when grantResults is empty.
            isNeedCheck = false;
        }
    }

    /**
     * 显示缺少权限对话框
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI makes the settings screen open this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
