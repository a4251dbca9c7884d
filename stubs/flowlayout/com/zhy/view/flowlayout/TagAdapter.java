// Stand-in for FlowLayout's TagAdapter (not served by any registry): makes one tag view per item of its list.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    private final List<T> data;
    /** Set by the TagFlowLayout showing this adapter's tags. */
    Runnable observer;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (observer != null) {
            observer.run();
        }
    }
}
