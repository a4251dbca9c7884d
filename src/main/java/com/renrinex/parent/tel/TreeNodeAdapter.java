/*
 * Shows a tree of nodes as a flat, indented list. setOldTree takes the root nodes and records
 * every node depth-first in mListNode. It then builds mListTree, the rows actually shown, by
 * walking down only through expanded branches. Tapping a row that has a mobile number hands the
 * node to TreeNodeAdapterListener; tapping any other row goes through OnClickListener, which flips
 * that node's expanded flag in place and rebuilds the rows. setOldTree must run before the list is
 * drawn or clicked, since every rebuild walks oldTree.
 */
package com.renrinex.parent.tel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrinex.parent.R;
import com.renrinex.parent.tel.info.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class TreeNodeAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Rows currently visible, in display order; getCount, getItem and click positions all index
     * into this list.
     */
    private ArrayList<TreeNode> mListTree = new ArrayList<>();
    /**
     * Every node of the tree, flattened depth-first whatever its expansion; used to find nodes by
     * id when a click changes them.
     */
    private ArrayList<TreeNode> mListNode = new ArrayList<>();
    /**
     * Root nodes supplied by setOldTree; both flattening and the visible-row rebuild start from
     * here.
     */
    private ArrayList<TreeNode> oldTree;
    private TreeNodeAdapterListener listener;

    public TreeNodeAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOldTree(ArrayList<TreeNode> oldTree) {
        this.oldTree = oldTree;
        setTreeNode1();
        // Passing false, false and an empty id rebuilds the rows without any cascading check
        // changes.
        setTreeNodeToShow(false, false, "");
        notifyDataSetChanged();
    }

    public void setListener(TreeNodeAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Appends the node, then recurses into its children unless it is a leaf or has no child list,
     * so a root with children A and B, where A has child A1, yields root, A, A1, B.
     */
    public void setTreeNode(TreeNode treeNode) {
        mListNode.add(treeNode);
        if (treeNode.isLeaf() == true) {
            return;
        }
        List<TreeNode> listNode = treeNode.getChildList();
        if (listNode == null) {
            return;
        }
        for (int i = 0; i < listNode.size(); i++) {
            setTreeNode(listNode.get(i));
        }
    }

    /**
     * 顺序加载树节点
     */
    public void setTreeNode1() {
        for (int i = 0; i < oldTree.size(); i++) {
            setTreeNode(oldTree.get(i));
        }
    }

    /**
     * 获取设置的树节点
     */
    private void setTreeNodeToShow(boolean ischack, boolean isCascade, String id) {
        // Cleared first so each rebuild starts empty; the rows are then regenerated from the
        // current expanded flags, from the roots downward.
        mListTree.clear();
        for (int i = 0; i < oldTree.size(); i++) {
            TreeNode item = oldTree.get(i);
            treeNodeToShow(item, ischack, isCascade, id);
        }
    }

    /**
     * 判断每个节点的展开 和 层级
     */
    private void treeNodeToShow(TreeNode treeNode, boolean ischack, boolean isCascade, String id) {
        mListTree.add(treeNode);
        // Children of a collapsed node are skipped entirely, so collapsing a parent hides all its
        // descendants even when they are expanded themselves.
        if (treeNode.isExpanded() == true && treeNode.isLeaf() != true) {
            if (treeNode.getChildList() == null) {
                return;
            }
            List<TreeNode> list = treeNode.getChildList();
            for (int i = 0; i < list.size(); i++) {
                // Cascade happens only while walking the children of the node whose id matches;
                // that node, each child and, through changceCheck, every deeper descendant get the
                // same check value.
                if (isCascade == true && treeNode.getId().equals(id)) {
                    treeNode.setCheck(ischack);
                    list.get(i).setCheck(ischack);
                    changceCheck(list.get(i), isCascade);
                }
                treeNodeToShow(list.get(i), ischack, isCascade, id);
            }
        }
    }

    /**
     * 串联，集体赋值。
     */
    public void changceCheck(TreeNode treeNode, boolean isCascade) {
        // Copies the node's own check state onto each child, then recurses so the value reaches
        // every descendant; a null child list ends the recursion.
        if (isCascade == true) {
            List<TreeNode> list = treeNode.getChildList();
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setCheck(treeNode.isCheck());
                changceCheck(list.get(i), isCascade);
            }
        }
    }

    /**
     * 把发生变化的树节点更新入新的布尔值节点
     */
    public void changceExpandedTree(TreeNode treeNode, boolean ischack, boolean check) {
        //点击发生在哪个子节点中
        for (int i = 0; i < mListNode.size(); i++) {
            //判断在那个树中
            if (treeNode.getId().equals(mListNode.get(i).getId())) {
                // With check true the check value is set; otherwise the expanded flag is inverted.
                // mListNode holds the tree's own node references, so the next rebuild sees the
                // change.
                if (check == true) {
                    mListNode.get(i).setCheck(ischack);
                } else {
                    boolean isExpanded = mListNode.get(i).isExpanded();
                    mListNode.get(i).setExpanded(!isExpanded);
                }
            }
        }
    }

    /**
     * 点击展开时判断
     *
     * @param ischack  复选框状态
     * @param isCheck  是否是复选操作
     */
    public void OnClickListener(int position, boolean ischack, boolean isCheck, String id) {
        TreeNode treeNode = mListTree.get(position);
        // A leaf only changes its check state, and only when isCheck is true; its rows are not
        // rebuilt or redrawn. The row clicks in getView pass isCheck false, so tapping a leaf
        // without a mobile number changes nothing.
        if (treeNode.isLeaf()) {
            if (isCheck) {
                for (int i = 0; i < mListNode.size(); i++) {
                    if (treeNode.getId().equals(mListNode.get(i).getId())) {
                        mListNode.get(i).setCheck(ischack);
                    }
                }
            }
        } else {
            // Toggles the matched node, then rebuilds the rows; with isCheck true the same call
            // also cascades ischack down from the node whose id equals id.
            changceExpandedTree(treeNode, ischack, isCheck);
            setTreeNodeToShow(ischack, isCheck, id);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mListTree.size();
    }

    @Override
    public TreeNode getItem(int position) {
        return mListTree.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever a branch expands or collapses.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parant) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_inside_out, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final TreeNode treeNode = getItem(position);
        holder.checkBox.setChecked(treeNode.isCheck());
        // Rows for leaves and for any node with a mobile number hide the box but keep its space,
        // and show the number beside the name; branch rows use the box as an expand indicator
        // instead.
        if (treeNode.isLeaf() || treeNode.getMobile() != null) {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.tv.setText(treeNode.getName());
            holder.mobileTv.setText(treeNode.getMobile());
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The minus icon marks an expanded branch, the plus icon a collapsed one.
            if (treeNode.isExpanded()) {
                holder.checkBox.setButtonDrawable(R.mipmap.ic_sub_blue);
            } else {
                holder.checkBox.setButtonDrawable(R.mipmap.ic_add_blue);
            }
            holder.tv.setText(treeNode.getName());
            holder.mobileTv.setText("");
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nodes with a mobile number go to the listener; all others toggle expansion
                // through OnClickListener with no check change. The box click below routes the
                // same way.
                if (treeNode.getMobile() != null) {
                    listener.onItemClick(treeNode);
                } else {
                    OnClickListener(position, false, false, treeNode.getId());
                }
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (treeNode.getMobile() != null) {
                    listener.onItemClick(treeNode);
                } else {
                    OnClickListener(position, false, false, treeNode.getId());
                }
            }
        });
        // Indent is 50 pixels per level, so a node at level 2 starts 100 pixels in.
        view.setPadding(treeNode.getLevel() * 50, 0, 0, 0);
        return view;
    }

    /**
     * Caches the four views found in the inflated row so recycled rows skip the lookups.
     */
    class ViewHolder {
        private CheckBox checkBox;
        private TextView tv, mobileTv;
        private View layout;

        ViewHolder(View view) {
            tv = (TextView) view.findViewById(R.id.item_insideOut_tv);
            layout = view.findViewById(R.id.item_insideOut_layout);
            checkBox = (CheckBox) view.findViewById(R.id.item_insideOut_cBox);
            mobileTv = (TextView) view.findViewById(R.id.item_insideOut_mobileTv);
        }
    }

    /**
     * Receives the node of a tapped row that carries a mobile number.
     */
    public interface TreeNodeAdapterListener {
        void onItemClick(TreeNode treeNode);
    }
}
