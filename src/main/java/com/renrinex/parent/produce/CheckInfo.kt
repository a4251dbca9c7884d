/*
 * One selectable recommendation option, made of an ID, a display title and whether it is checked.
 */
package com.renrinex.parent.produce

class CheckInfo {

    //推荐KEY
    var dataId: String = ""
    //推荐TITLE
    var dataName: String = ""
    //推荐选择
    var dataCheck: Boolean = false

    constructor(dataId: String, dataName: String, dataCheck: Boolean) {
        this.dataId = dataId
        this.dataName = dataName
        this.dataCheck = dataCheck
    }
}
