package com.renrinex.parent.clock

import android.content.DialogInterface

/**
 * Singleton dialog button listener whose handler takes no action.
 */
internal object ShowMissingPermissionListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
