/*
 * Holds a class's id and name as one picker option. Both start empty, and Name has a setter but no
 * getter, so only getPickerViewText returns it.
 */
package com.renrinex.parent.czone.option;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * Picker entry for a class. The picker shows Name.
 */
public class ClassesOptionModel implements IPickerViewData {
    private String Id = "";
    private String Name = "";

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    @Override
    public String getPickerViewText() {
        return Name;
    }
}
