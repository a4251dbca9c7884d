/*
 * Holds one school-year and term pair as a picker option, labelled by the two values joined with a
 * space.
 */
package com.renrinex.parent.quality.model;

import com.contrarywind.interfaces.IPickerViewData;

public class QualitySchoolYearOptionModel implements IPickerViewData {
    private String SchoolYear;
    private String Term;

    public String getSchoolYear() {
        return SchoolYear;
    }

    public void setSchoolYear(String schoolYear) {
        SchoolYear = schoolYear;
    }

    public String getTerm() {
        return Term;
    }

    public void setTerm(String term) {
        Term = term;
    }

    @Override
    public String getPickerViewText() {
        // A null field shows up as the text null in the label.
        return SchoolYear + " " + Term;
    }
}
