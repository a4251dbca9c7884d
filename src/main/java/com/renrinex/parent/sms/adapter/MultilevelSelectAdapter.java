/*
 * Flattens a forest of TreeNode objects into ListView rows, indenting each node by its level and
 * showing children only under expanded nodes. setOldTree stores the roots and collects every node
 * depth-first into mListNode for lookup by id. It also builds mListTree, the visible rows that
 * getCount and getItem read, and until it is called the adapter has no rows. A tap on a group row
 * goes through OnClickListener, which flips expansion and rebuilds mListTree. A tap on the select
 * icon passes the node unchanged to the listener, and the icon drawn follows the node's isSelect
 * flag.
 */
package com.renrinex.parent.sms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.parent.R;
import com.renrinex.parent.tel.info.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class MultilevelSelectAdapter extends BaseAdapter {
    /**
     * Must be set before any select icon is tapped, since that click handler calls it directly.
     */
    private MultilevelSelectAdapterListener listener;
    private Context mContext;
    private ArrayList<TreeNode> oldTree;
    /**
     * Every node in pre-order, shown or not, used to find nodes by id.
     */
    private ArrayList<TreeNode> mListNode = new ArrayList<>();
    /**
     * Rows now shown: the roots plus descendants reachable through expanded nodes, in pre-order;
     * rebuilt from scratch on each change.
     */
    private ArrayList<TreeNode> mListTree = new ArrayList<>();
    /**
     * 0 leaves the mobile text empty on person rows; any other value shows the node's mobile.
     */
    private int type = 0;
    private LayoutInflater mInflater;

    public void setOldTree(ArrayList<TreeNode> oldTree) {
        this.oldTree = oldTree;
        setTreeNode1();
        setTreeNodeToShow(false, false, "");
        notifyDataSetChanged();
    }

    public void setListener(MultilevelSelectAdapterListener listener) {
        this.listener = listener;
    }

    public MultilevelSelectAdapter(Context context, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.type = type;
    }

    /**
     * Appends the node, then recurses into its children unless it is a leaf or has no child list.
     * Root A with children B (child D) and C gives A, B, D, C.
     */
    public void setTreeNode(TreeNode treeNodes) {
        mListNode.add(treeNodes);
        if (treeNodes.isLeaf()) return;
        List<TreeNode> childList = treeNodes.getChildList();
        if (childList == null) return;
        for (int i = 0; i < childList.size(); i++) {
            setTreeNode(childList.get(i));
        }
    }

    /**
     * Appends to mListNode without clearing it first.
     */
    public void setTreeNode1() {
        for (int i = 0; i < oldTree.size(); i++) {
            setTreeNode(oldTree.get(i));
        }
    }

    private void setTreeNodeToShow(boolean checkModel, boolean cascade, String id) {
        mListTree.clear();
        for (int i = 0; i < oldTree.size(); i++) {
            treeNodeToShow(oldTree.get(i), checkModel, cascade, id);
        }
    }

    /**
     * Adds the node and visits its children only when it is expanded, not a leaf, and has a child
     * list. With cascade set, a node whose id equals id gives checkModel to itself and each child,
     * and changceCheck then pushes it down before the child is visited.
     */
    private void treeNodeToShow(TreeNode treeNode, boolean checkModel, boolean cascade, String id) {
        mListTree.add(treeNode);
        if (treeNode.isExpanded() && !treeNode.isLeaf() && treeNode.getChildList() != null) {
            List<TreeNode> childList = treeNode.getChildList();
            for (int i = 0; i < childList.size(); i++) {
                if (cascade) {
                    if (treeNode.getId().equals(id)) {
                        treeNode.setCheck(checkModel);
                        childList.get(i).setCheck(checkModel);
                        changceCheck(childList.get(i), cascade);
                    }
                }
                treeNodeToShow(childList.get(i), checkModel, cascade, id);
            }
        }
    }

    /**
     * Copies the node's check state to every descendant, depth-first; does nothing when cascade is
     * false.
     */
    public void changceCheck(TreeNode node, boolean cascade) {
        if (cascade) {
            List<TreeNode> list = node.getChildList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setCheck(node.isCheck());
                    changceCheck(list.get(i), cascade);
                }
            }
        }
    }

    /**
     * Acts on every node in mListNode whose id matches, so nodes that share an id change together:
     * cascade sets check, otherwise expansion flips.
     */
    public void changceExpandedTree(TreeNode treeNode, boolean checkModel, boolean cascade) {
        for (int i = 0; i < mListNode.size(); i++) {
            if (treeNode.getId().equals(mListNode.get(i).getId())) {
                if (cascade) {
                    mListNode.get(i).setCheck(checkModel);
                } else {
                    boolean isExpanded = mListNode.get(i).isExpanded();
                    mListNode.get(i).setExpanded(!isExpanded);
                }
            }
        }
    }

    /**
     * getView always passes cascade false, so a leaf tap does nothing and a group tap flips
     * expansion, rebuilds rows and redraws. With cascade true a leaf's check is set on matching
     * nodes without a redraw, and a group's check cascades through the rebuild.
     */
    public void OnClickListener(int postion, boolean checkModel, boolean cascade, String id) {
        TreeNode node = mListTree.get(postion);
        if (node.isLeaf()) {
            if (cascade) {
                for (int i = 0; i < mListNode.size(); i++) {
                    if (node.getId().equals(mListNode.get(i).getId())) {
                        mListNode.get(i).setCheck(checkModel);
                    }
                }
            }
        } else {
            changceExpandedTree(node, checkModel, cascade);
            setTreeNodeToShow(checkModel, cascade, id);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mListTree.size();
    }

    @Override
    public TreeNode getItem(int i) {
        return mListTree.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is the id, so ids shift whenever expansion changes the visible rows.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_multilevel_select, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TreeNode node = getItem(position);
        holder.checkBox.setChecked(node.isCheck());
        // Leaves and nodes with a mobile are person rows: the expand checkbox turns INVISIBLE,
        // which keeps its space in the layout.
        if (node.isLeaf() || node.getMobile() != null) {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.tv.setText(node.getName());
            if (type == 0) {
                holder.selectIv.setVisibility(View.VISIBLE);
                holder.mobileTv.setText("");
            } else {
                holder.selectIv.setVisibility(View.VISIBLE);
                holder.mobileTv.setText(node.getMobile());
            }
        } else {
            // On group rows the checkbox acts only as an expand indicator whose button image
            // switches with the expansion state.
            holder.checkBox.setVisibility(View.VISIBLE);
            if (node.isExpanded()) {
                holder.checkBox.setButtonDrawable(R.mipmap.ic_sub_blue);
            } else {
                holder.checkBox.setButtonDrawable(R.mipmap.ic_add_blue);
            }
            holder.tv.setText(node.getName());
            holder.mobileTv.setText("");
            holder.selectIv.setVisibility(View.VISIBLE);
        }

        if (node.isSelect) {
            holder.selectIv.setImageResource(R.mipmap.icon_checkbox_checked);
        } else {
            holder.selectIv.setImageResource(R.mipmap.icon_checkbox_unchecked);
        }

        // Row and checkbox taps act only for nodes without a mobile, and they pass cascade false,
        // so they toggle expansion and never change check.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (node.getMobile() == null) {
                    OnClickListener(position, false, false, node.getId());
                }
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (node.getMobile() == null) {
                    OnClickListener(position, false, false, node.getId());
                }
            }
        });

        holder.selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelect(node);
            }
        });
        // Indents 50 pixels per level: a level-2 node gets 100 pixels of left padding.
        convertView.setPadding(node.getLevel() * 50, 0, 0, 0);
        return convertView;
    }

    public interface MultilevelSelectAdapterListener {
        void onSelect(TreeNode node);
    }

    class ViewHolder {
        private TextView tv;
        private CheckBox checkBox;
        private View layout;
        private TextView mobileTv;
        private ImageView selectIv;

        ViewHolder(View view) {
            tv = (TextView) view.findViewById(R.id.item_multilevelSelect_tv);
            layout = view.findViewById(R.id.item_multilevelSelect_layout);
            checkBox = (CheckBox) view.findViewById(R.id.item_multilevelSelect_cBox);
            mobileTv = (TextView) view.findViewById(R.id.item_multilevelSelect_mobileTv);
            selectIv = (ImageView) view.findViewById(R.id.item_multilevelSelect_selectIv);
        }
    }
}
