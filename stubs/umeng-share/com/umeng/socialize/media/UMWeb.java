// Stand-in for Umeng U-Share (not served by any registry; sharing is a remote service): a web link to share; nothing is sent, so its parts are not kept.
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
