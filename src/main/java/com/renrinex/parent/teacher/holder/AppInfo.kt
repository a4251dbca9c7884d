/*
 * Holds a logo, a title and optional JSON data as mutable properties.
 */
package com.renrinex.parent.teacher.holder

import org.json.JSONObject

class AppInfo(appLogo: String, appTitle: String, appData: JSONObject?) {
    var appLogo: String? = appLogo
    var appTitle: String? = appTitle
    var appData: JSONObject? = appData
}
