/*
 * Picker item pairing an education id with a name, where the picker displays only the name.
 */
package com.renrinex.parent.pickview;

import com.bigkoo.pickerview.model.IPickerViewData;

public class Education  implements IPickerViewData {

    private String EducationName;

    public String getEducationId() {
        return EducationId;
    }

    public void setEducationId(String educationId) {
        EducationId = educationId;
    }

    private String EducationId;

    public String getEducationName() {
        return EducationName;
    }

    public void setEducationName(String educationName) {
        EducationName = educationName;
    }

    /**
     * Picker label; returns null until setEducationName is called.
     */
    public String getPickerViewText() {
        return this.EducationName;

    }

}
