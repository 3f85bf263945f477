// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base;

import androidx.annotation.NonNull;

/**
 * A renderer whose holders are {@link DataBindableViewHolder}s: binding hands the item to the
 * holder's setData, after sizing the view as {@code viewWidth} asks.
 */
public abstract class DataBindableViewRenderer<T> extends ViewRenderer<T, DataBindableViewHolder<T>> {

    private final int viewWidth;

    public DataBindableViewRenderer(@NonNull Class<T> modelClass) {
        this(modelClass, ViewWidthApplier.NOT_SET);
    }

    public DataBindableViewRenderer(@NonNull Class<T> modelClass, @ViewWidth int viewWidth) {
        super(modelClass);
        this.viewWidth = viewWidth;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public void bindView(T item, DataBindableViewHolder<T> holder) {
        super.bindView(item, holder);
        if (holder == null) {
            return;
        }
        ViewWidthApplier.apply(holder.itemView, item, viewWidth);
        holder.setData(item);
    }
}
