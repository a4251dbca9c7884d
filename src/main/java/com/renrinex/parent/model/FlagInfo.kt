/*
 * Holds a flag's position, id and name, plus a checked state. The constructor sets the checked
 * state, and it stays private to the class.
 */
package com.renrinex.parent.model

class FlagInfo {
    var flagPosition: Int? = null
    var flagId: String? = null
    var flagName: String? = null
    private var flagCheck: Boolean = false

    constructor(flagPosition: Int, flagId: String, flagName: String, flagCheck: Boolean) {
        this.flagPosition = flagPosition
        this.flagId = flagId
        this.flagName = flagName
        this.flagCheck = flagCheck
    }
}
