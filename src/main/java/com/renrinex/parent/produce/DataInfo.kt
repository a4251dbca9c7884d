/*
 * A checkable list row with only a title, which ProduceDataConditionListUI builds from JSON
 * titles.
 */
package com.renrinex.parent.produce

class DataInfo {

    //推荐TITLE
    var dataName: String = ""
    //推荐选择
    var dataCheck: Boolean = false

    constructor(dataName: String, dataCheck: Boolean) {
        this.dataName = dataName
        this.dataCheck = dataCheck
    }
}
