/*
 * Picker item pairing a profession id with a name, where the picker displays the name only.
 */
package com.renrinex.parent.pickview;

import com.bigkoo.pickerview.model.IPickerViewData;

public class Profession implements IPickerViewData {

    private String ProfessionName;

    public String getProfessionId() {
        return ProfessionId;
    }

    public void setProfessionId(String professionId) {
        ProfessionId = professionId;
    }

    private String ProfessionId;

    public String getProfessionName() {
        return ProfessionName;
    }

    public void setProfessionName(String professionName) {
        ProfessionName = professionName;
    }

    /**
     * Text shown in the picker row; returns null until setProfessionName is called.
     */
    public String getPickerViewText() {
        return this.ProfessionName;

    }

}
