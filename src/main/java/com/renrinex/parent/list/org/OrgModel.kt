/*
 * Holds one selectable entry: id, display name, index letter and check state.
 */
package com.renrinex.parent.list.org

import java.io.Serializable

class OrgModel : Serializable {
    var id:String=""
    var name:String=""
    var letters:String=""
    var check:Boolean=false
}
