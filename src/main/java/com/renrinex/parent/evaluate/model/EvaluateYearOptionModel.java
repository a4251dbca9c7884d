/*
 * A picker item that holds a school year and a term, and shows them joined with no separator as
 * its picker text.
 */
package com.renrinex.parent.evaluate.model;

import com.contrarywind.interfaces.IPickerViewData;

public class EvaluateYearOptionModel implements IPickerViewData {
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
        // Java string concatenation turns an unset field into the text "null" here.
        return SchoolYear + Term;
    }
}
