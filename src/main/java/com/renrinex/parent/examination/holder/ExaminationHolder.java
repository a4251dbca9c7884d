/*
 * Holds one examination type code in a mutable field, which stays -1 until it is set.
 */
package com.renrinex.parent.examination.holder;

public class ExaminationHolder {
    private int ExaminationType = -1;

    public int getExaminationType() {
        return ExaminationType;
    }

    public void setExaminationType(int examinationType) {
        ExaminationType = examinationType;
    }
}
