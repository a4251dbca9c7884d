/*
 * Mutable record of one leave entry, every field a nullable string that starts as null.
 */
package com.renrinex.parent.leave.model

class LeaveModel {
    var leaveId: String? = null
    var leaveType: String? = null
    var leaveReason: String? = null
    var studentName: String? = null
    var studentClass: String? = null
    var studentAvatar: String? = null
    var leaveTime: String? = null
    var letters: String? = null
}
