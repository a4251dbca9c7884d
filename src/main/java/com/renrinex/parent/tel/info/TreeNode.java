package com.renrinex.parent.tel.info;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a tree list (departments and people). A node is a leaf until a child is added;
 * getChildList() stays null until then. A person carries a mobile, a department none.
 */
public class TreeNode {

    private TreeNode parent;
    private String name;
    private String id;
    private String mobile;
    private boolean isExpanded;
    private boolean isCheck;
    private List<TreeNode> childList;

    /**
     * Read and written as a field by the selection screens.
     */
    public boolean isSelect;

    public TreeNode(TreeNode parent, String name, String id, boolean isExpanded) {
        this.parent = parent;
        this.name = name;
        this.id = id;
        this.isExpanded = isExpanded;
    }

    public void addChildNode(TreeNode node) {
        if (childList == null) {
            childList = new ArrayList<>();
        }
        childList.add(node);
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    public boolean isLeaf() {
        return childList == null || childList.isEmpty();
    }

    /**
     * Depth below the root: 0 for a root, 1 for its children, and so on.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
