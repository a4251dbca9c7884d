package com.renrinex.parent.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView adapter with one layout for every item. Subclasses supply the layout id and
 * fill each row in onBindData.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> mList;

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolderView holder;
        // Rows are inflated from the parent's context, since the adapter's context may be null.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(onResultLayoutResId(), parent, false);
            holder = new BaseHolderView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseHolderView) convertView.getTag();
        }
        onBindData(holder, position, getItem(position));
        return convertView;
    }

    public abstract int onResultLayoutResId();

    public abstract void onBindData(BaseHolderView holder, int position, T itemData);
}
