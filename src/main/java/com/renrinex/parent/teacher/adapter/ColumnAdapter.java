/*
 * Shows a mixed list of column entries, where each ColumnHolder's column type picks one of four
 * row layouts: a title row, a checked tile, an unchecked tile or a divider. getItemViewType passes
 * the model's type straight to RecyclerView, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it and wires the clicks. Tapping a tile first flips the entry's check
 * flag and column type in place, then reports the change to OnItemClickListener with a code of 0
 * (now unchecked), 1 (now checked) or 2 (title close button). The adapter itself never calls a
 * notify method, so a row only switches layout when it is rebound.
 */
package com.renrinex.parent.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.teacher.holder.ColumnHolder;
import com.renrinex.parent.view.SquareLinearLayout;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * View type codes; they must match the values ColumnHolder.getColumnType returns, because
     * getItemViewType passes that value through unchanged.
     */
    private final int ColumnTitle = 0;
    private final int ColumnChecked = 1;
    private final int ColumnUnChecked = 2;
    private final int ColumnDivider = 3;
    /**
     * After the constructor this is the caller's own list, not a copy, so edits the caller makes
     * to it show up once the adapter is notified; the empty list created here is discarded.
     */
    private ArrayList<ColumnHolder> mColumnList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ColumnAdapter(ArrayList<ColumnHolder> columnList, Context mContext) {
        this.mContext = mContext;
        this.mColumnList = columnList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mViewHolder;
        // Any type outside 0 to 3 falls back to the title layout, but onBindViewHolder has no case
        // for it, so such a row is shown unbound.
        switch (viewType) {
            case ColumnTitle:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_column_dialog_title, parent, false);
                mViewHolder = new ColumnTitleHolder(view);
                break;
            case ColumnChecked:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_column_dialog_checked, parent, false);
                mViewHolder = new ColumnCheckedHolder(view);
                break;
            case ColumnUnChecked:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_column_dialog_unchecked, parent, false);
                mViewHolder = new ColumnUnCheckedHolder(view);
                break;
            case ColumnDivider:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_column_divider, parent, false);
                mViewHolder = new ColumnDividerdHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_column_dialog_title, parent, false);
                mViewHolder = new ColumnTitleHolder(view);
                break;
        }
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The model is looked up at the holder's current adapter position, and the final local is
        // captured by the click listeners below, so every click acts on the entry bound here.
        final ColumnHolder mColumnHolder = mColumnList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case ColumnTitle:
                ColumnTitleHolder columnTitleHolder = (ColumnTitleHolder) holder;
                columnTitleHolder.tv_column_title.setText(mColumnHolder.getColumnTitle());
                // When the title entry's check flag is false the close button is made INVISIBLE
                // rather than GONE, so it still takes up its space in the row.
                if (mColumnHolder.isColumnCheck()) {
                    columnTitleHolder.tv_column_close.setVisibility(View.VISIBLE);
                } else {
                    columnTitleHolder.tv_column_close.setVisibility(View.INVISIBLE);
                }
                columnTitleHolder.tv_column_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 2 reports a tap on the close button; setOnItemClickListener must
                        // have been called before any tap, because the listener is used without a
                        // null check.
                        mOnItemClickListener.onClick(2, mColumnHolder);
                    }
                });
                break;
            case ColumnChecked:
                ColumnCheckedHolder columnCheckedHolder = (ColumnCheckedHolder) holder;
                columnCheckedHolder.img_column_logo_checked.setImageURI(mColumnHolder.getColumnLogo());
                columnCheckedHolder.tv_column_title_checked.setText(mColumnHolder.getColumnTitle());
                columnCheckedHolder.slin_column_checked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 makes this entry bind with the unchecked layout the next time it
                        // is bound, and code 0 tells the listener it was unchecked; both fields
                        // are set before the callback so the listener sees the new state.
                        mColumnHolder.setColumnCheck(false);
                        mColumnHolder.setColumnType(2);
                        mOnItemClickListener.onClick(0, mColumnHolder);
                    }
                });
                break;
            case ColumnUnChecked:
                ColumnUnCheckedHolder columnUnCheckedHolder = (ColumnUnCheckedHolder) holder;
                columnUnCheckedHolder.img_column_logo_unchecked.setImageURI(mColumnHolder.getColumnLogo());
                columnUnCheckedHolder.tv_column_title_unchecked.setText(mColumnHolder.getColumnTitle());
                columnUnCheckedHolder.slin_column_unchecked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of the checked case: type 1 selects the checked layout on the
                        // next bind, and code 1 reports the change after the flag and type are
                        // updated.
                        mColumnHolder.setColumnCheck(true);
                        mColumnHolder.setColumnType(1);
                        mOnItemClickListener.onClick(1, mColumnHolder);
                    }
                });
                break;
            case ColumnDivider:
                // Divider rows carry no data, so nothing is bound.
                ColumnDividerdHolder columnDividerdHolder = (ColumnDividerdHolder) holder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mColumnList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an entry whose getColumnType returns 1 is inflated from
        // item_column_dialog_checked and bound in the ColumnChecked case.
        return mColumnList.get(position).getColumnType();
    }

    private class ColumnTitleHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_column_title)
        private TextView tv_column_title;
        @ViewInject(R.id.tv_column_close)
        private TextView tv_column_close;

        public ColumnTitleHolder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject fields by looking up their ids inside itemView; this
            // must run in the constructor so the fields are set before any bind reads them.
            x.view().inject(ColumnTitleHolder.this, itemView);
        }
    }

    private class ColumnCheckedHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_column_logo_checked)
        private SimpleDraweeView img_column_logo_checked;
        @ViewInject(R.id.tv_column_title_checked)
        private TextView tv_column_title_checked;
        @ViewInject(R.id.slin_column_checked)
        private SquareLinearLayout slin_column_checked;

        public ColumnCheckedHolder(View itemView) {
            super(itemView);
            x.view().inject(ColumnCheckedHolder.this, itemView);
        }
    }

    private class ColumnUnCheckedHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_column_logo_unchecked)
        private SimpleDraweeView img_column_logo_unchecked;
        @ViewInject(R.id.tv_column_title_unchecked)
        private TextView tv_column_title_unchecked;
        @ViewInject(R.id.slin_column_unchecked)
        private SquareLinearLayout slin_column_unchecked;

        public ColumnUnCheckedHolder(View itemView) {
            super(itemView);
            x.view().inject(ColumnUnCheckedHolder.this, itemView);
        }
    }

    private class ColumnDividerdHolder extends RecyclerView.ViewHolder {

        public ColumnDividerdHolder(View itemView) {
            super(itemView);
            // This holder has no annotated fields, so the inject call has nothing to fill.
            x.view().inject(ColumnDividerdHolder.this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Receives the code (0 unchecked, 1 checked, 2 title close) together with the entry, whose
     * flag and type have already been updated.
     */
    public interface OnItemClickListener {
        public void onClick(int type, ColumnHolder columnHolder);
    }
}
