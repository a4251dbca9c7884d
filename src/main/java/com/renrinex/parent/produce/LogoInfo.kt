/*
 * A checkable recommendation option with a key, an icon value, a display title and a checked flag,
 * all four given at construction.
 */
package com.renrinex.parent.produce

class LogoInfo {

    //推荐KEY
    var dataKey: String = ""
    //推荐图标
    var dataLogo: String = ""
    //推荐TITLE
    var dataName: String = ""
    //推荐选择
    var dataCheck: Boolean = false

    constructor(dataKey: String, dataLogo: String, dataName: String, dataCheck: Boolean) {
        this.dataKey = dataKey
        this.dataLogo = dataLogo
        this.dataName = dataName
        this.dataCheck = dataCheck
    }
}
