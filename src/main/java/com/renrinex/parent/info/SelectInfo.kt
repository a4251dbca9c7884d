/*
 * Serializable holder for an id and a display name, both non-null strings that can be changed
 * after construction.
 */
package com.renrinex.parent.info

import java.io.Serializable

class SelectInfo(selectId: String, selectName: String) : Serializable {
    var selectId = ""
    var selectName = ""

    init {
        this.selectId = selectId
        this.selectName = selectName
    }
}
