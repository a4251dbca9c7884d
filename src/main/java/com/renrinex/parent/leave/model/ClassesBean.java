/*
 * Holds one class entry for a picker wheel: an id, a display name and an optional list of child
 * entries of the same type, so entries can nest into levels. The picker reads each entry's label
 * through getPickerViewText.
 */
package com.renrinex.parent.leave.model;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class ClassesBean implements IPickerViewData {

    private String ClassesId;
    private String ClassesName;
    private List<ClassesBean> ClassesList;

    public String getClassesId() {
        return ClassesId;
    }

    public void setClassesId(String ClassesId) {
        this.ClassesId = ClassesId;
    }

    public String getClassesName() {
        return ClassesName;
    }

    public void setClassesName(String ClassesName) {
        this.ClassesName = ClassesName;
    }

    public List<ClassesBean> getClassesList() {
        return ClassesList;
    }

    public void setClassesList(List<ClassesBean> ClassesList) {
        this.ClassesList = ClassesList;
    }

    @Override
    public String getPickerViewText() {
        // The label is the name exactly as set, and null if setClassesName was never called.
        return ClassesName;
    }

}
