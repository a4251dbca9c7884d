/*
 * Abstract RecyclerView adapter over a list of items of type M. Subclasses supply one layout id
 * through onResultLayoutResId and fill rows in onBindData. This class inflates that layout for
 * every view type, wires whole-row clicks to the item click listener and serves items from the
 * list. setDataList swaps in a new list and triggers a full rebind. The nested BaseViewHolder
 * caches child views by id and offers chainable setters and typed getters for them.
 */
package com.renrinex.parent.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<M> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseViewHolder>{

    /**
     * Set from the parent in onCreateViewHolder, so it stays null until the first row is created.
     */
    public Context mContext;
    public int[] clickResId;
    public OnClickListener mOnClickListener;
    private List<M> dataList = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;

    @Override
    public int getItemCount() {
        // A null list, as left by setDataList(null), counts as empty, so RecyclerView requests no
        // rows and getItem is not reached through binding.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View root = LayoutInflater.from(mContext).inflate(onResultLayoutResId(),parent,false);
        return new BaseViewHolder(root);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // The click listener is replaced on every bind and captures that bind's position, so a
        // click reports the position from the latest bind. The item listener itself is read at
        // click time, so it can be set after rows already exist.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onClick(position,getItem(position));
                }
            }
        });
        onBindData(holder,position,getItem(position));
    }

    /**
     * Called on every bind after the row click listener is attached; item is the list element at
     * position.
     */
    public abstract void onBindData(BaseViewHolder holder, int position, M item);

    /**
     * Must return a layout resource id; the same layout is inflated for every row regardless of
     * view type.
     */
    public abstract int onResultLayoutResId();

    /**
     * Returns the live list, not a copy; a change to it shows only after a notify call.
     */
    public List<M> getDataList() {
        return dataList;
    }

    public M getItem(int position){
        return getDataList().get(position);
    }

    /**
     * Stores the given list by reference and rebinds everything, since notifyDataSetChanged
     * carries no details of what changed.
     */
    public void setDataList(List<M> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener listener, int... resIds) {
        this.clickResId = resIds;
        this.mOnClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener<M> listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnClickListener {
        void onClicked(View view, BaseViewHolder holder, int position);
    }
    public interface OnItemClickListener<M> {
        void onClick(int position, M item);
    }
    public interface OnItemLongClickListener{
        boolean onLongClick(View view, int position);
    }

    public interface OnItemActionListener {
        void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position);
        void onItemSwiping(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int direction, boolean drop);
        void onItemSwipeEnd(RecyclerView.ViewHolder viewHolder, int position);
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(View childView, int position, boolean checked);
    }
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        private SparseArray<View> mViews = new SparseArray();
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
        /**
         * Uses the same lazy cache as BaseHolderView. The lookup result is stored per id, a
         * missing id is looked up again on every call, and the unchecked cast fails at the caller
         * if the type is wrong.
         */
        public  <T extends View> T getView(@IdRes int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (T) view;
        }
        public BaseViewHolder setText(@IdRes int viewId, CharSequence text) {
            return setText(viewId, text, null);
        }

        /**
         * A null listener leaves any listener already on the view in place rather than clearing
         * it.
         */
        public BaseViewHolder setText(@IdRes int viewId, CharSequence text, View.OnClickListener listener) {
            TextView view = getView(viewId);
            view.setText(text);
            if (listener != null) {
                view.setOnClickListener(listener);
            }
            return this;
        }
        public BaseViewHolder setImgRes(@IdRes int viewId, @DrawableRes int res) {
            return setImg(viewId, false, 0, "", res, null);
        }
        public BaseViewHolder setImgRes(@IdRes int viewId, @DrawableRes int res, View.OnClickListener listener) {
            return setImg(viewId, false, 0, "", res, listener);
        }
        public  BaseViewHolder setImgUrl(@IdRes int viewId, CharSequence imgUrl) {
            return setImg(viewId, false, 0, imgUrl, 0, null);
        }
        public BaseViewHolder setImgUrl(@IdRes int viewId, int radius, CharSequence imgUrl) {
            return setImg(viewId, false, radius, imgUrl, 0, null);
        }
        public BaseViewHolder setImgUrl(@IdRes int viewId, boolean isCircle, CharSequence imgUrl) {
            return setImg(viewId, isCircle, 0, imgUrl, 0, null);
        }
        public  BaseViewHolder setImgUrl(@IdRes int viewId, boolean isCircle, CharSequence imgUrl, View.OnClickListener listener) {
            return setImg(viewId, isCircle, 0, imgUrl, 0, listener);
        }

        @Deprecated
        public  BaseViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
            getView(viewId).setOnClickListener(listener);
            return this;
        }
        /**
         * Each id resolves to the single-View overload. Any exception, such as a null view for an
         * id not in this row, is caught and logged, and the ids after the failing one are skipped.
         */
        public  BaseViewHolder setOnClickListener(View.OnClickListener listener, @IdRes int... viewIds) {
            try {
                for (int viewId : viewIds) {
                    setOnClickListener(listener, getView(viewId));
                }
            } catch (Exception ex) {
                Log.e( BaseRecyclerViewAdapter.class.getSimpleName(), "需要设置item项的id错误");
            }
            return this;
        }
        /**
         * Java picks this fixed-arity overload over the varargs one when exactly one id is passed.
         */
        public  BaseViewHolder setOnClickListener(View.OnClickListener listener, @IdRes int viewId) {
            View view = getView(viewId);
            view.setOnClickListener(listener);
            return this;
        }

        public  BaseViewHolder setOnClickListener(View.OnClickListener listener, View... views) {
            for (View view : views) {
                view.setOnClickListener(listener);
            }
            return this;
        }
        public  BaseViewHolder setOnClickListener(View.OnClickListener listener, View view) {
            view.setOnClickListener(listener);
            return this;
        }
        public  BaseViewHolder setBackgroundResource(@IdRes int viewId, @DrawableRes int resId) {
            View view = getView(viewId);
            view.setBackgroundResource(resId);
            return this;
        }
        /**
         * View.setBackground exists only from API 16. The annotation silences lint but adds no
         * runtime check, so this must only run on API 16 or later.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public  BaseViewHolder setBackground(@IdRes int viewId, Drawable drawable) {
            View view = getView(viewId);
            view.setBackground(drawable);
            return this;
        }

        /**
         * Takes a packed ARGB colour value, not a colour resource id.
         */
        public  BaseViewHolder setBackgroundColor(@IdRes int viewId, @ColorInt int colorId) {
            View view = getView(viewId);
            view.setBackgroundColor(colorId);
            return this;
        }
        /**
         * Each typed getter casts the cached view and throws ClassCastException if the layout
         * holds a different widget type under that id.
         */
        public  TextView getTextView(@IdRes int viewId) {
            return (TextView) getView(viewId);
        }

        public  Button getButton(@IdRes int viewId) {
            return (Button) getView(viewId);
        }

        public  ImageView getImageView(@IdRes int viewId) {
            return (ImageView) getView(viewId);
        }

        public  LinearLayout getLinearLayout(@IdRes int viewId) {
            return (LinearLayout) getView(viewId);
        }

        public  RelativeLayout getRelativeLayout(@IdRes int viewId) {
            return (RelativeLayout) getView(viewId);
        }

        public  FrameLayout getFramLayout(@IdRes int viewId) {
            return (FrameLayout) getView(viewId);
        }

        public  CheckBox getCheckBox(@IdRes int viewId) {
            return (CheckBox) getView(viewId);
        }

        public  EditText getEditText(@IdRes int viewId) {
            return (EditText) getView(viewId);
        }
        /**
         * Expects View.VISIBLE, INVISIBLE or GONE and applies it to every listed view.
         */
        public  BaseViewHolder setVisibility(int visibility, @IdRes int... viewIds) {
            for (int id : viewIds) {
                getView(id).setVisibility(visibility);
            }
            return this;
        }

        // 图片加载未实现，直接返回
        private synchronized BaseViewHolder setImg(@IdRes int viewId, boolean isCircle, int radius, CharSequence imgUrl, @DrawableRes int drawable, View.OnClickListener listener) {
            return this;
        }

    }
}
