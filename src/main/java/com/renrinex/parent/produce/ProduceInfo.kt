/*
 * Bundles a form position, a child position, a list of CheckInfo entries and a URL parameter
 * string, all set through its only constructor.
 */
package com.renrinex.parent.produce

class ProduceInfo {
    var formPosition=-1
    var formChildPosition=-1
    var formChildCheck: ArrayList<CheckInfo> = ArrayList()
    var urlParameter=""
    constructor(formPosition: Int,formChildPosition: Int,urlParameter: String, formChildCheck: ArrayList<CheckInfo>){
        this.formPosition=formPosition
        this.formChildPosition=formChildPosition
        this.formChildCheck=formChildCheck
        this.urlParameter=urlParameter
    }
}
