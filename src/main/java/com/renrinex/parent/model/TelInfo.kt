/*
 * Holds a phone-book contact's name and janeFirst. The constructor leaves tel null, so it must be
 * assigned afterwards.
 */
package com.renrinex.parent.model

/**
 * 类描述：电话簿联系人信息实体类
 */
class TelInfo {
    var name: String? = null
    var janeFirst: String? = null
    var tel: String? = null

    constructor(name: String, janeFirst: String) : super() {
        this.name = name
        this.janeFirst = janeFirst
    }
}
