package com.renrinex.parent.clock

import android.app.Dialog
import android.view.View

/**
 * Click listener that closes the dialog it was given when tapped.
 */
internal class DialogPatchSuccessListener(private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
