// Stand-in for the Hyphenate IM SDK (not served by any registry): the result callback of a call.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);
}
