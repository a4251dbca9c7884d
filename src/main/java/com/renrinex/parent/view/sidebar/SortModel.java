package com.renrinex.parent.view.sidebar;

import com.renrinex.parent.list.model.StudentSortModel;

/**
 * 按拼音首字母排序的列表项，字段见StudentSortModel
 */
public class SortModel extends StudentSortModel {
}
