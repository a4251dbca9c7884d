/*
 * An empty Activity subclass placed in the wxapi package.
 */
package com.renrinex.parent.wxapi

import android.app.Activity

class WXEntryActivity: Activity() {
}
