/*
 * Holds an approver's user id and name with a check flag; each argument is copied into a mutable
 * property.
 */
package com.renrinex.parent.clock.model

class ApproverModel(userId: String, userName: String, check: Boolean) {
    var userId = ""
    var userName = ""
    var check = false

    init {
        this.userId = userId
        this.userName = userName
        this.check = check
    }
}
