/*
 * Mutable holder pairing a student name and letters with raw JSON data.
 */
package com.renrinex.parent.inout.model

import org.json.JSONObject

class InOutTodayModel {
    var studentName: String? = null
    var letters: String? = null
    var jsonData: JSONObject? = null
}
