/*
 * A class entry for a picker. getPickerViewText supplies the shown text from Name, while Id and
 * Num stay with the entry for the caller to read after a choice. Name has only a setter, so it is
 * read only as the picker text.
 */
package com.renrinex.parent.quality.model;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * Picker entry for a class; Num is the class_number the server sends.
 */
public class QualityClassesOptionModel implements IPickerViewData {
    private String Id;
    private String Name;
    private int Num;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int num) {
        Num = num;
    }

    @Override
    public String getPickerViewText() {
        return Name;
    }
}
