/*
 * Holds one approval entry: its title, id and name strings plus a JSON object. The constructor
 * copies each argument into a mutable property.
 */
package com.renrinex.parent.clock.model

import org.json.JSONObject

class ApprovalDepartModel(approvalTitle: String,
                          approvalId: String,
                          approvalName: String,
                          approvalJson: JSONObject) {
    var approvalTitle: String = ""
    var approvalId: String = ""
    var approvalName: String = ""
    /**
     * Nullable although the constructor requires a value, so it can be cleared to null later.
     */
    var approvalJson: JSONObject? = null

    init {
        this.approvalTitle = approvalTitle
        this.approvalId = approvalId
        this.approvalName = approvalName
        this.approvalJson = approvalJson
    }
}
