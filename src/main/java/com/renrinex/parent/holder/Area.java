/*
 * Holds an id and name pair for a picker, which shows the name as the item's text; both fields
 * start as empty strings rather than null.
 */
package com.renrinex.parent.holder;

import com.contrarywind.interfaces.IPickerViewData;

public class Area implements IPickerViewData{
    private  String Id = "";
    private String Name = "";

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    @Override
    public String getPickerViewText() {
        return Name;
    }
}
