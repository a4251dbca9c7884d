/*
 * Extends DataBean with a single public list of strings named data.
 */
package com.renrinex.parent.repair.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

public class UploadRepairBean extends DataBean {
    public List<String> data;
}
