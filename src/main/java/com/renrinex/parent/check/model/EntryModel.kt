package com.renrinex.parent.check.model

/**
 * Every field is a nullable string and stays null until it is assigned.
 */
class EntryModel {
    var letters: String? = null//显示的数据
    var studentId: String? = null//id
    var studentName: String? = null//姓名
    var studentAvatar: String? = null//头像
    var studentClassId: String? = null//班级id
    var studentClass: String? = null//班级
    var entryType: String? = null//进入类型
    var entryTime: String? = null//进入时间
    var entryState: String? = null//进入状态
    var entryWaring: String? = null//进入警告
    var entryCode: String? = null//邀请码
}
