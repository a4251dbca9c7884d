// Stand-in for Umeng U-Share (not served by any registry; sharing is a remote service): open() shows the board's buttons in a dialog; share() reports onError, as no platform is available.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;

public class ShareAction {
    private final Activity activity;
    private final ArrayList<SHARE_MEDIA> platforms = new ArrayList<>();
    private final ArrayList<String> buttons = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        platforms.clear();
        platforms.addAll(Arrays.asList(list));
        return this;
    }

    /** Adds a board button labelled by its show word; the icon names are not used. */
    public ShareAction addButton(String showWord, String keyWord, String icon, String grayIcon) {
        buttons.add(showWord);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /**
     * The text is dropped here, where U-Share would send it with the share.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Only ever reports onError, never onStart or onResult, where U-Share would hand the content
     * to the chosen platform.
     */
    public void share() {
        if (callback != null) {
            callback.onError(platform, new Throwable("no share service in this build"));
        }
    }

    public void open() {
        final int count = platforms.size();
        String[] labels = new String[count + buttons.size()];
        for (int i = 0; i < count; i++) labels[i] = platforms.get(i).name();
        for (int i = 0; i < buttons.size(); i++) labels[count + i] = buttons.get(i);
        // A plain list dialog, naming each platform by its enum constant, takes the place of
        // U-Share's board of platform icons.
        new AlertDialog.Builder(activity)
                .setTitle("分享")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener == null) return;
                        if (which < count) {
                            boardListener.onclick(new SnsPlatform(platforms.get(which).name()), platforms.get(which));
                        } else {
                            boardListener.onclick(new SnsPlatform(buttons.get(which - count)), null);
                        }
                    }
                })
                .show();
    }
}
