/*
 * Wraps an inflated row view and caches its child views by id, so repeated lookups skip
 * findViewById. Each chainable setter fetches a child through getView, casts it to the widget type
 * it needs and returns this. An optional view type number is stored with the holder and read back
 * unchanged.
 */
package com.renrinex.parent.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Adapter通用ViewHolder
 */

public class BaseHolderView {

    public View rootView;
    /**
     * Child views keyed by resource id, filled lazily by getView.
     */
    private SparseArray<View> mViews;
    private int viewType;

    public BaseHolderView(View rootView) {
        this(rootView,0);
    }

    public BaseHolderView(View rootView,int viewType) {
        this.rootView = rootView;
        this.viewType = viewType;
        this.mViews = new SparseArray();
    }

    public int getViewType() {
        return viewType;
    }

    public View findViewById(int id) {
        return this.rootView.findViewById(id);
    }

    /**
     * Returns the cached child, or looks it up and caches it. A missing id stores null, so it is
     * looked up again on every call. The cast is unchecked, so a wrong target type fails with
     * ClassCastException where the result is used.
     */
    public <T extends View> T getView(int id) {
        View view = this.mViews.get(id);
        if(view == null) {
            view = this.findViewById(id);
            this.mViews.put(id, view);
        }

        return (T) view;
    }

    public BaseHolderView setText(int id, String string) {
        ((TextView)this.getView(id)).setText(string);
        return this;
    }

    public BaseHolderView setImageResource(int viewId, int drawableId){
        ((ImageView)this.getView(viewId)).setImageResource(drawableId);
        return this;
    }
    public BaseHolderView setImageBitmap(int viewId, Bitmap bitmap){
        ((ImageView)this.getView(viewId)).setImageBitmap(bitmap);
        return this;
    }
    public BaseHolderView setImageDrawable(int viewId, Drawable drawable){
        ((ImageView)this.getView(viewId)).setImageDrawable(drawable);
        return this;
    }
    public BaseHolderView setBackgroundColor(int viewId, int color){
        this.getView(viewId).setBackgroundColor(color);
        return this;
    }
    public BaseHolderView setBackgroundRes(int viewId, int backgroundRes){
        this.getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }
    public BaseHolderView setTextColor(int viewId, int textColor){
        ((TextView)this.getView(viewId)).setTextColor(textColor);
        return this;
    }
    /**
     * Takes a colour resource id and resolves it against the root view's context, unlike
     * setTextColor, which takes a ready colour value.
     */
    public BaseHolderView setTextColorRes(int viewId, int textColorRes){
        ((TextView)this.getView(viewId)).setTextColor(ContextCompat.getColor(rootView.getContext(),textColorRes));
        return this;

    }
    @SuppressLint("NewApi")
    public BaseHolderView setAlpha(int viewId, float value){
        // From API 11 the view's alpha property is set directly. Older versions get a zero-length
        // animation whose fillAfter keeps the value applied.
        if (Build.VERSION.SDK_INT >= 11){
            this.getView(viewId).setAlpha(value);
        }else {
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            this.getView(viewId).startAnimation(alpha);
        }
        return this;
    }
    public BaseHolderView setVisible(int viewId, boolean visible){
        View view = this.getView(viewId);
        // A hidden view becomes GONE, not INVISIBLE, so it stops taking up layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
    public BaseHolderView linkify(int viewId) {
        // Web, email, phone and map links.
        Linkify.addLinks((TextView)this.getView(viewId), Linkify.ALL);
        return this;
    }
    /**
     * Applies the typeface to each listed text view; an empty id list does nothing.
     */
    public BaseHolderView setTypeface(Typeface typeface, int... viewIds) {
        for(int viewId : viewIds) {
            TextView view = (TextView)this.getView(viewId);
            view.setTypeface(typeface);
            // Added to the existing flags rather than replacing them.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }
    public BaseHolderView setProgress(int viewId, int progress){
        ((ProgressBar)this.getView(viewId)).setProgress(progress);
        return this;
    }
    public BaseHolderView setProgress(int viewId, int progress, int max){
        // Sets max before progress because ProgressBar clamps progress to the current max. For
        // example, with an old max of 100, setting progress 150 under a new max of 200 would
        // otherwise end at 100.
        ProgressBar view = (ProgressBar)this.getView(viewId);
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }
    public BaseHolderView setMax(int viewId, int max){
        ((ProgressBar)this.getView(viewId)).setMax(max);
        return this;
    }

    public BaseHolderView setRating(int viewId, float rating) {
        ((RatingBar)this.getView(viewId)).setRating(rating);
        return this;
    }
    public BaseHolderView setRating(int viewId, float rating, int max) {
        // Applies the new max before the rating, so the rating is measured against the new max.
        RatingBar view = (RatingBar)this.getView(viewId);
        view.setMax(max);
        view.setRating(rating);
        return this;
    }
    public BaseHolderView setTag(int viewId, Object tag) {
        this.getView(viewId).setTag(tag);
        return this;
    }
    public BaseHolderView setTag(int viewId, int key, Object tag) {
        // Android requires the key to be an application resource id and throws
        // IllegalArgumentException otherwise.
        this.getView(viewId).setTag(key, tag);
        return this;
    }
    public BaseHolderView setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, as a CheckBox or Switch does, or the cast throws.
        Checkable view = (Checkable)this.getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public BaseHolderView setOnClickListener(int viewId, View.OnClickListener listener) {
        this.getView(viewId).setOnClickListener(listener);
        return this;
    }
    public BaseHolderView setOnTouchListener(int viewId, View.OnTouchListener listener) {
        this.getView(viewId).setOnTouchListener(listener);
        return this;
    }
    public BaseHolderView setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        this.getView(viewId).setOnLongClickListener(listener);
        return this;
    }

}
