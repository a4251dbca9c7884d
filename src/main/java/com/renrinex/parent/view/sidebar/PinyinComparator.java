package com.renrinex.parent.view.sidebar;

import com.renrinex.parent.list.model.StudentPinyinComparator;

/**
 * "@"排最前，"#"排最后，其余按字母排序
 */
public class PinyinComparator extends StudentPinyinComparator {
}
