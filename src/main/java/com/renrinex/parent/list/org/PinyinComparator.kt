/*
 * Orders OrgModel entries by their letters string: "@" sorts first, "#" sorts last, and all other
 * letters sort alphabetically.
 */
package com.renrinex.parent.list.org

import java.util.Comparator

class PinyinComparator: Comparator<OrgModel> {
    override fun compare(o1: OrgModel, o2: OrgModel): Int {
        return if (o1.letters==o2.letters){
            0
        }else if (o1.letters=="@" || o2.letters=="#"){
            -1
        }else if (o1.letters=="#"||o2.letters=="@"){
            1
        }else{
            o1.letters.compareTo(o2.letters)
        }
    }
}
