/*
 * Wraps one picker option with its id, display name and source JSON. getPickerViewText returns the
 * name, which is null if the name is later cleared.
 */
package com.renrinex.parent.model

import com.contrarywind.interfaces.IPickerViewData

import org.json.JSONObject

/**
 * 类描述：PickerView选择器工具类，文字信息类
 */
class PickerInfo(pickerId: String, pickerName: String, pickerJson: JSONObject) : IPickerViewData {

    var pickerId: String? = pickerId
    var pickerName: String? = pickerName
    var pickerJson: JSONObject? = pickerJson

    override fun getPickerViewText(): String? {
        return pickerName
    }
}
