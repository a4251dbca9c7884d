/*
 * Shows a list of items of type M in a dialog pinned to the bottom of the screen, where the user
 * toggles several items or picks one in single-select mode. Subclasses supply each row's text
 * through getStringData and learn of each pick or unpick through selectedData. The selection lives
 * in listSelected. The click handler and setListSelected change it, and the inner adapter reads it
 * to show or hide each row's check mark. setSingleSelect should be called before the dialog is
 * first shown, because onCreate reads the flag once to hide listView_dialog_delTv.
 */
package com.renrinex.parent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.parent.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BottomDialog<M> extends Dialog {

    /**
     * Read on every item click, but read only once in onCreate to decide whether
     * listView_dialog_delTv is hidden.
     */
    private boolean isSingleSelect = false;
    private BottomDialog<M>.DataAdapter mDataAdapter;
    /**
     * Raw list handed to the adapter; onCreate calls size() on it, so a null list passed to the
     * constructor throws there.
     */
    private List dataList;

    /**
     * Matched with contains and remove, so M's equals decides whether two items count as the same
     * selection.
     */
    List<M> listSelected = new ArrayList<>();
    private View mCustomView;
    private Context mContext;

    /**
     * A non-null customView replaces the default layout and must contain listView_dialog_delTv,
     * because onCreate looks that view up and attaches a listener without a null check.
     */
    public BottomDialog(Context context, View customView, List<M> list) {
        super(context, R.style.MenuDialogStyle);
        this.mContext = context;
        this.mCustomView = customView;
        this.dataList = list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCustomView == null) {
            setContentView(R.layout.dialog_bottom);
        } else {
            setContentView(mCustomView);
        }

        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Above five items the height is capped at half the display so the list scrolls, e.g. 6
        // items on a 1920-pixel-tall screen give 960 pixels. Five or fewer items wrap their
        // content.
        if (dataList.size() > 5) {
            lp.height = mContext.getResources().getDisplayMetrics().heightPixels / 2;
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        window.setAttributes(lp);

        if (isSingleSelect) {
            findViewById(R.id.listView_dialog_delTv).setVisibility(View.GONE);
        }

        // The listener is attached even when the view is hidden, so the view must exist in either
        // layout.
        findViewById(R.id.listView_dialog_delTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView_dialog);
        // A custom view without listView_dialog leaves mDataAdapter null, which is why
        // setListSelected checks it before refreshing.
        if (listView != null) {

            mDataAdapter = new DataAdapter(mContext, dataList);
            listView.setAdapter(mDataAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    M selectData = mDataAdapter.getItem(position);

                    // In multi-select, or when the clicked item is already chosen in
                    // single-select, the click toggles that item, so clicking the chosen item in
                    // single-select leaves nothing picked. Otherwise single-select replaces the
                    // whole selection with the clicked item, and no selectedData(false, ...) call
                    // is sent for the item it displaces.
                    if (!isSingleSelect || listSelected.contains(selectData)) {
                        if (listSelected.contains(selectData)) {
                            listSelected.remove(selectData);
                            selectedData(false, selectData);
                        } else {
                            listSelected.add(selectData);
                            selectedData(true, selectData);
                        }
                        // Redraws the rows so each one re-reads listSelected for its check mark.
                        mDataAdapter.notifyDataSetChanged();
                    } else if (isSingleSelect) {
                        listSelected.clear();
                        listSelected.add(selectData);
                        selectedData(true, selectData);
                        mDataAdapter.notifyDataSetChanged();
                    }
                }
            });

        }

    }

    public void setSingleSelect(boolean singleSelect) {
        isSingleSelect = singleSelect;
    }

    /**
     * A non-null list is appended to the current selection, not swapped in. Items already selected
     * are skipped. Null clears the selection.
     */
    public void setListSelected(List<M> listSelected) {

        if (listSelected != null) {
            for (M m : listSelected) {
                if (!this.listSelected.contains(m)) {
                    this.listSelected.add(m);
                }
            }
        } else
            this.listSelected.clear();

        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike setListSelected(null), this does not refresh the adapter, so visible check marks stay
     * until the list next redraws.
     */
    public void clearSelectList() {
        this.listSelected.clear();
    }

    /**
     * 取得选中的数据
     *
     * @param isSelect   是否选中
     * @param selectData 选中数据
     */
    public abstract void selectedData(boolean isSelect, M selectData);

    /**
     * 获取选择器需要显示的文字
     *
     * @param data 数据结构
     */
    public abstract String getStringData(M data);

    /**
     * Looks only inside the custom view when one was given, and otherwise in the dialog's own
     * window; onCreate's lookups go through here too.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        if (mCustomView == null) {
            return super.findViewById(id);
        } else {
            return mCustomView.findViewById(id);
        }
    }


    private class DataAdapter extends BaseAdapter {
        List<M> mList;
        Context context;

        public DataAdapter(Context context, List<M> list) {
            this.context = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public M getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id follows the row's place in the list rather than
            // the item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            // Inflates a row only when the ListView has none to recycle, and caches its two child
            // views in a HolderView tag so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_item, null);
                holderView = new HolderView(convertView);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            M m = getItem(position);
            holderView.textView.setText(getStringData(m));
            // Every row sets its mark explicitly to visible or gone, because a recycled row may
            // still carry the previous item's state.
            if (listSelected.size() == 0) {
                holderView.ivSelected.setVisibility(View.GONE);
            } else {
                if (listSelected.contains(m)) {
                    holderView.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    holderView.ivSelected.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    private class HolderView {
        TextView textView;
        ImageView ivSelected;

        public HolderView(View view) {
            textView =(TextView) view.findViewById(R.id.textDialog);
            ivSelected = (ImageView) view.findViewById(R.id.ivSelected);
        }
    }


}
